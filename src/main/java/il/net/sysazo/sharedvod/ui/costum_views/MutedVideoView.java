/*
 * Plays video silently: every constructor ends in init, which on Android O and later asks for no
 * audio focus and zeroes the volume of the MediaPlayer once it is prepared.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays without sound and leaves the audio focus to others.
 */
public class MutedVideoView extends VideoView {

    public MutedVideoView(Context context) {
        super(context);
        init();
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MutedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setAudioFocusRequest exists only from Android O, so older versions skip this call.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        // A later call to setOnPreparedListener replaces this listener, and the video then plays
        // with sound.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0f, 0f);
            }
        });
    }
}
