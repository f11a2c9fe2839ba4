/*
 * Shows an animated splash with a sound, then after 2000 ms opens MainActivity and finishes
 * itself. onCreate schedules the delayed runnable and then calls playSound, which creates the
 * SoundPool that the runnable and onDestroy release.
 */
package tw.garvelin.and.earth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.example.launchlibrary.R;

public class SplashActivity extends Activity {
    private SoundPool mSoundPool;
    private final Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        ImageView imageView = findViewById(R.id.imageView);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
        animationDrawable.start();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSoundPool.release();
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
        playSound();
    }

    private void playSound() {
        // The pool allows up to 5 simultaneous streams on the system audio stream.
        mSoundPool= new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        final int soundId = mSoundPool.load(this, R.raw.splash, 1);
        // Playback waits for the load callback, because a sample cannot play before it has loaded.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays at full volume on both channels, with priority 0, no loop, at normal rate.
                mSoundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Left or recreated within the two seconds: the game is not opened from here.
        mHandler.removeCallbacksAndMessages(null);
        mSoundPool.release();
        super.onDestroy();
    }
}
