package cn.bratania.sports.plank.helper;

import android.app.Activity;
import android.media.MediaPlayer;

public class MediaPlayerHelper {

    public MediaPlayerHelper(){}

    /**
     * Plays resId once; no reference to the player is kept afterwards.
     */
    public static void playOnce(Activity context, int resId){
        MediaPlayer player = MediaPlayer.create(context, resId);
        player.setLooping(false);
        player.start();
    }


}
