/*
 * Tracks and drives the mute state of the music stream for one activity, and keeps a sound icon in
 * step with it. The constructor registers a receiver for volume-change broadcasts on the activity,
 * so unregisterVolumeReceiver must be called before the activity goes away. Broadcasts switch the
 * icon through VolumeStateManagerListener and can lift a mute that this manager set. toggleSound,
 * validateSoundState and setDisableMute mute or unmute directly and set the icon on the ImageView
 * passed in, picking the icons by build flavour.
 */
package il.net.sysazo.sharedvod.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

public class VolumeStateManager {
    private AudioManager audioManager;
    /**
     * True only after this manager has muted the stream. The receiver uses it to decide whether to
     * lift the mute.
     */
    private boolean isInMuteMode;
    private Activity activity;
    private VolumeStateManagerListener listener;
    private VolumeStateBroadcastReceiver myReceiver;
    /**
     * The last music volume seen by the receiver, compared against the value in the next
     * broadcast.
     */
    private int currentVolume;

    public void setVolumeStateListener(VolumeStateManagerListener listener) {
        this.listener = listener;
    }


    public VolumeStateManager(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        isInMuteMode = false;
        registerVolumeReceiver();
    }

    //REGISTER AND SET LISTENERS:
    private void registerVolumeReceiver() {
        myReceiver = new VolumeStateBroadcastReceiver();
        myReceiver.setListener(new VolumeStateBroadcastReceiver.OnVolumeStateChangedListener() {
            @Override
            public void onVolumeStateChanged(Context context, Intent intent) {
               try {
                    // Only music stream changes matter. Broadcasts for other streams, or without
                    // the extra (read as -1), return early.
                    if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                        return;
                    }
                    Bundle bundle = intent.getExtras();
                    int volume = 0;
                    // The listener must be set before the first broadcast arrives. Otherwise the
                    // icon call below throws, the catch absorbs it and no icon changes.
                    volume = (int) bundle.get("android.media.EXTRA_VOLUME_STREAM_VALUE");

                    if (volume == 0) {
                        listener.setSoundOffIcon();

                    } else {
                        listener.setSoundOnIcon();
                        // A non-zero volume while this manager holds the mute clears the flag. It
                        // also unmutes when the volume differs from the last one seen or sits at
                        // the maximum. Example: last 5, new 6 unmutes; last 5, new 5 below the
                        // maximum leaves the stream muted.
                        if (isInMuteMode) {
                            isInMuteMode = false;
                            listener.setSoundOnIcon();
                            if (currentVolume != volume || volume == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                        }
                    }
                    // Stored after every music-stream broadcast, including a volume of 0.
                    currentVolume = volume;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        activity.registerReceiver(myReceiver, filter);

    }

    public void unregisterVolumeReceiver()
    {
        if((activity != null) && (myReceiver != null)) {
            // Setting the field to null makes a second call do nothing.
            activity.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    //TOGGLE SOUND
    public void toggleSound(ImageView balloon_sound_indicator_img) {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            isInMuteMode = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            if (AppController.getFlavoreName().equals("tricom")) {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
            } else {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
            }
        } else {
            isInMuteMode = true;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (AppController.getFlavoreName().equals("tricom")) {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
            } else {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
            }
        }
    }


    //SET SOUND STATE
    public void validateSoundState(ImageView balloon_sound_indicator_img) {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            isInMuteMode = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            if (AppController.getFlavoreName().equals("tricom")) {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
            } else {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
            }
        } else {
            isInMuteMode = true;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if (AppController.getFlavoreName().equals("tricom")) {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
            } else {
                balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
            }
        }
    }

    //SET SOUND TO ON
    public void setDisableMute(ImageView balloon_sound_indicator_img) {
        isInMuteMode = false;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        if (AppController.getFlavoreName().equals("tricom")) {
            balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
        } else {
            balloon_sound_indicator_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
        }
    }

    //UNMUTE ON APPLICATION LEVEL WHEN VOLUME IS ZERO
    public static void initApplicationSoundState(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null ) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    public boolean isInMuteMode() {
        return isInMuteMode;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }


    //DEFINES THE SOUND CHANGE LISTENERS INTERFACE
    public interface VolumeStateManagerListener {
        void setSoundOnIcon();

        void setSoundOffIcon();
    }
}
