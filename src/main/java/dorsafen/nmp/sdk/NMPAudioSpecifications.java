package dorsafen.nmp.sdk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * To get the sample rate and frames per buffer of the audio output hardware.
 * Android defined audio constants are obtained from AudioManager, and API 17 is required.
 * For early Android versions, these values are got from functions of AudioTrack.
 */
public class NMPAudioSpecifications
{
    private static final String TAG = "NMPAudioSpecs";
    private static int sSampleRate = 0;
    private static int sFramesPerBuffer = 0;
    private static int sBufferSize = 0;
    private static int sAudioLatency = 0;

    private NMPAudioSpecifications()
    {
        throw new IllegalStateException("Doesn't allow instantiate this class, use static method getAudioInfo.");
    }

    private static void releaseTrack(final AudioTrack toRelease)
    {
        // flush and release run off the calling thread. Their exceptions are only logged.
        new Thread() {
            @Override
            public void run()
            {
                try
                {
                    toRelease.flush();
                    toRelease.release();
                }
                catch (Exception e)
                {
                    NMPLog.w(TAG, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Try to get sample rate form audio manager or audio track.
     * @param context Be used to to get audio manager.
     */
    private static void getInfo(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getInfoFromAudioManager(context);
        }
        else
        {
            getInfoFromAudioTrack();
        }
    }

    private static boolean isAndroidTV(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static AudioTrack generateTrack()
    {
        sBufferSize = calculateBufferSize();
        // AudioTrack.Builder needs API 23. Older systems use the STREAM_MUSIC constructor with the
        // same format and size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return new AudioTrack.Builder().setAudioAttributes(
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                    .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sSampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                    .setBufferSizeInBytes(sBufferSize).setTransferMode(AudioTrack.MODE_STREAM).build();
        }
        else
        {
            return new AudioTrack( AudioManager.STREAM_MUSIC, sSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, sBufferSize, AudioTrack.MODE_STREAM );
        }
    }

    /**
     * The min size of audio buffer.
     * All the data will be drop if audio output buffer overflow.
     * @return The size of buffer which can contain about 1/4 to 3/4 of the duration data will be played in it.
     */
    private static int calculateBufferSize()
    {
        // Both bounds are in bytes for 16-bit stereo, which is 4 bytes per frame. At 48000 Hz the
        // lower bound is 12000*4 = 48000 bytes (0.25 s). Dividing first truncates: at 22050 Hz it
        // gives 5512*4 = 22048.
        final int tooSmallSize = sSampleRate / 4 * 4;
        // Upper bound is 0.75 s. At 48000 Hz that is 48000*3/4*4 = 144000 bytes.
        final int tooBigSize = sSampleRate * 3 / 4 * 4;
        final int minSize = AudioTrack.getMinBufferSize(sSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 4;
        // Four times the platform minimum, clamped into [0.25 s, 0.75 s] of audio.
        return Math.max(tooSmallSize, Math.min(minSize, tooBigSize));
    }

    /**
     * Get audio latency from audio track, only for JellyBean or above Android devices.
     * @param track The audio track in use.
     */
    private static void getLatency(AudioTrack track)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                // getMethod finds only public methods. If the lookup or invoke fails, the failure
                // is only logged and sAudioLatency keeps its previous value.
                Method latencyGetter = AudioTrack.class.getMethod("getLatency");
                sAudioLatency = (Integer) latencyGetter.invoke(track);
                // Subtracts the time the buffer itself holds, in ms. For example, 48000 bytes / 4
                // = 12000 frames, and 12000*1000/48000 = 250 ms. The result is clamped at zero.
                sAudioLatency -= (sBufferSize/4 * 1000 / sSampleRate);
                sAudioLatency = Math.max(0, sAudioLatency);
                NMPLog.d(TAG, "Get latency from audio track, latency = " + sAudioLatency);
            }
            catch (Exception e)
            {
                NMPLog.w(TAG, e.getMessage());
            }
        }
        else
        {
            NMPLog.w(TAG, "Current Android system can not support to get audio latency from Audio Track.");
        }
    }

    private static void getInfoFromAudioTrack()
    {
        sSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        NMPLog.d(TAG, "From audio track: sr: " + sSampleRate);
    }

    /**
     * Get frames per buffer from audio track.
     * @param track The audio track in use.
     */
    private static void getFramesPerBufferFromTrack(AudioTrack track)
    {
        try
        {
            Method method = AudioTrack.class.getDeclaredMethod("getNativeFrameCount");
            method.setAccessible(true);
            // The native frame count is divided by 8. Any failure leaves sFramesPerBuffer at 0.
            sFramesPerBuffer = (Integer) method.invoke(track) / 8;
            NMPLog.d(TAG, "fpb: " + sFramesPerBuffer);
        }
        catch (Exception e)
        {
            NMPLog.w(TAG, e.getMessage());
        }
    }

    /**
     * Get sample rate will frames per buffer from the audio manager.
     * Only for JellyBean or above Android devices.
     * The frames per buffer given by audio manager are not changed by application, so that is correct.
     * @param context Context, used to get system service: audio.
     */
    private static void getInfoFromAudioManager(Context context)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // parseInt throws if a property is missing or not numeric. The exception is not caught
        // here and reaches the getAudioInfo caller.
        sSampleRate = Integer.parseInt(audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        sFramesPerBuffer = Integer.parseInt(audio.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
        NMPLog.d(TAG, "from audio manager: sr: " + sSampleRate + " fpb: " + sFramesPerBuffer);
    }

    /**
     * Get audio specifications static method to API client.
     * @param context callers is needed which is extract audio information
     * @return The sr and fpb in map object with string key-value.
     */
    public static Map<String, String> getAudioInfo(Context context)
    {
        NMPLog.i(TAG, NMPLog.ENTER);
        // A zero sample rate means nothing is cached yet. Results are then kept in statics for the
        // process. If the rate stays 0, this work repeats on every call.
        if (sSampleRate == 0)
        {
            getInfo(context);
            // Must run after getInfo, since the buffer size and the track both depend on
            // sSampleRate.
            AudioTrack track = generateTrack();
            boolean isAndroidTV = isAndroidTV(context);
            // Latency is only measured in television UI mode. Elsewhere it is reported as 0.
            if (isAndroidTV)
            {
                getLatency(track);
            }

            // The AudioManager path normally fills this, so the track is only queried on older
            // systems or when that property read 0.
            if (sFramesPerBuffer == 0)
            {
                getFramesPerBufferFromTrack(track);
            }
            releaseTrack(track);
        }

        // A new map on each call, with fixed keys and decimal string values.
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("Sample_rate", Integer.toString(sSampleRate));
        infoMap.put("Frames_per_buffer", Integer.toString(sFramesPerBuffer));
        infoMap.put("Latency", Integer.toString(sAudioLatency));

        NMPLog.i(TAG, NMPLog.LEAVE + " with audio info: " + infoMap.toString());
        return infoMap;
    }
}
