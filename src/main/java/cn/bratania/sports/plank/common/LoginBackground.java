package cn.bratania.sports.plank.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The splash picture: cached as files/login_background, its title in "title" of the
 * "login_background" preferences. The splash keeps its default while no cache file exists.
 */
public class LoginBackground {

    private SharedPreferences sp;

    public LoginBackground(Context context) {
        sp = context.getSharedPreferences("login_background", Context.MODE_PRIVATE);
    }

    public PhotoItem getPhoto() {
        return new PhotoItem(sp.getString("title", ""));
    }

    public static class PhotoItem {
        private String title;

        PhotoItem(String title) {
            this.title = title;
        }

        public File getCacheFile(Context context) {
            return new File(context.getFilesDir(), "login_background");
        }

        public String getTitle() {
            return title;
        }
    }
}
