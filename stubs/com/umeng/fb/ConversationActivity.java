// Stand-in for the Umeng feedback SDK's conversation screen: views built in code; a typed message is
// kept in the stand-in's own preferences ("umeng_fb_standin") and the kept messages are shown again.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationActivity extends Activity {
    private TextView mMessages;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mMessages = new TextView(this);
        mInput = new EditText(this);
        mInput.setHint("请输入您的意见");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    JSONArray messages = load();
                    // The message is only appended to local preferences and shown again. Unlike
                    // the Umeng screen, nothing is sent and no reply from the other side ever
                    // appears in the list.
                    messages.put(text);
                    getSharedPreferences("umeng_fb_standin", MODE_PRIVATE).edit()
                            .putString("messages", messages.toString()).commit();
                    mInput.setText("");
                    show(messages);
                }
            }
        });
        root.addView(mMessages);
        root.addView(mInput);
        root.addView(send);
        setContentView(root);
        show(load());
    }

    private JSONArray load() {
        try {
            return new JSONArray(getSharedPreferences("umeng_fb_standin", MODE_PRIVATE).getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void show(JSONArray messages) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length(); i++) {
            text.append(messages.optString(i)).append('\n');
        }
        mMessages.setText(text);
    }
}
