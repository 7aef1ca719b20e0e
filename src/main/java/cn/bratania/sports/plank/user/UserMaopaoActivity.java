package cn.bratania.sports.plank.user;

import android.os.Bundle;

import cn.bratania.sports.plank.activitys.BaseFragmentActivity;
import cn.bratania.sports.plank.maopao.MaopaoListFragment_;

/**
 * The maopao list of the user whose uid comes in the extra id.
 */
public class UserMaopaoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MaopaoListFragment_.builder().userId(getIntent().getStringExtra("id")).build())
                    .commit();
        }
    }
}
