/*
 * Lists one user's maopao posts fetched from the community server. init needs every view field and
 * userId set before it runs. It wires the back, scroll-to-top and compose buttons, then GETs the
 * user's tweets and maps each one to a row of content, creation date and comment count. show then
 * replaces the list adapter and toggles the blank view, whether the reply parsed, failed to parse
 * or never arrived.
 */
package cn.bratania.sports.plank.maopao;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.activitys.bbs.BBSSendActivity;
import cn.bratania.sports.plank.fragment.BaseFragment;
import cn.bratania.sports.plank.utils.DateUtil;
import cn.bratania.sports.plank.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's maopao (forum threads); MaopaoListFragment_ binds the views and arguments, then calls
 * init().
 */
public class MaopaoListFragment extends BaseFragment {

    ListView listView;
    ImageView writeMaoPao;
    ImageView listView_return2top;
    View blankLayout;
    View commonEnterRoot;
    TextView title;
    FrameLayout reback_layout;
    ImageView returnBtn;

    String mType;
    /**
     * Goes straight into the request path, so it must be set before init.
     */
    String userId;

    void init() {
        commonEnterRoot.setVisibility(View.GONE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        listView_return2top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        writeMaoPao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compose starts BBSSendActivity without expecting a result, and nothing here
                // reloads the list when it closes.
                startActivity(new Intent(getActivity(), BBSSendActivity.class));
            }
        });
        HttpUtils.getInstance().get("https://community.example/clans/api/tweet/user/" + userId,
                new HttpUtils.RequestCallBack<String>() {

                    @Override
                    public void onSuccess(HttpUtils.ResponseInfo<String> responseInfo) {
                        // Created outside the try, so rows parsed before a JSON error are still
                        // shown.
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Any code other than 0 leaves the list empty, which brings up the
                            // blank view.
                            if (jsonObject.getInt("code") == 0) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    Map<String, String> row = new HashMap<String, String>();
                                    row.put("content", item.optString("content"));
                                    // created_at is read as a long and formatted by
                                    // DateUtil.getDateString; a missing value comes in as 0.
                                    row.put("created_at", DateUtil.getDateString(item.optLong("created_at")));
                                    // The comment count gets a fixed text prefix; optInt gives 0
                                    // when the field is missing.
                                    row.put("comments", "评论" + item.optInt("comments"));
                                    list.add(row);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        show(list);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        showToast("网络连接不正常，请检查网络");
                        // An empty list is still shown, so a failed load ends in the blank view
                        // and not in a missing or old adapter.
                        show(new ArrayList<Map<String, String>>());
                    }
                });
    }

    private void show(List<Map<String, String>> list) {
        listView.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.maopao_list_item,
                new String[]{"content", "created_at", "comments"},
                new int[]{R.id.maopao_content, R.id.maopao_time, R.id.maopao_comments}));
        // The blank view shows exactly when there are no rows.
        blankLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
