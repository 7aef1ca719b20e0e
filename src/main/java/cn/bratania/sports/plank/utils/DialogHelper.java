/*
 * Shows a three-item rating dialog and acts on the choice: the first item opens the app's store
 * page, the second opens the Umeng feedback screen, and the third has no case in the switch, so
 * picking it only closes the dialog.
 */
package cn.bratania.sports.plank.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.bratania.sports.plank.R;

import com.umeng.fb.FeedbackAgent;

public class DialogHelper {

    public static void showGradeDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle("我要评分")//设置对话框标题
                .setIcon(R.drawable.ic_launcher)//设置对话框图标
                .setItems(new String[]{"喜欢，五分好评", "不好，我要吐槽", "不再提醒"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // Lets startActivity work when context is not an Activity, such as
                                // an application context.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(goToMarket);
                                } catch (Exception e) {
                                    Toast.makeText(context, "手机没有应用市场，没办法给好评。", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                FeedbackAgent agent = new FeedbackAgent(context);
                                agent.sync();
                                agent.startFeedbackActivity();
                                break;
                        }
                    }
                }).show();
    }
}
