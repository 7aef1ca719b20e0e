/*
 * Plays a sound resource once through a new MediaPlayer, so callers need not keep or release a
 * player.
 */
package cn.bratania.sports.plank.helper;

import android.app.Activity;
import android.media.MediaPlayer;

public class MediaPlayerHelper {

    public MediaPlayerHelper(){}

    /**
     * Plays resId once; the player releases itself when the sound has finished.
     */
    public static void playOnce(Activity context, int resId){
        MediaPlayer player = MediaPlayer.create(context, resId);
        // With looping off the completion listener fires, and that is where the player is
        // released.
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }


}
