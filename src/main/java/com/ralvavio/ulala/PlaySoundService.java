package com.ralvavio.ulala;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that plays a short sound from the app's raw resources, e.g. R.raw.key_sound for
 * a bid.
 */
public class PlaySoundService extends Service {

    private final PlaySoundBinder binder = new PlaySoundBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class PlaySoundBinder extends Binder {
        public void playSound(int rawResId) {
            MediaPlayer player = MediaPlayer.create(PlaySoundService.this, rawResId);
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
