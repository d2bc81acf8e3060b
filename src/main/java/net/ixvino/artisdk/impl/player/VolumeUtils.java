/*
 * Keeps player volumes within 0 to 1; adjustByPercent scales, e.g. 0.5 with -10 gives 0.45, and
 * 0.8 with +50 gives 1.
 */
package net.ixvino.artisdk.impl.player;

public class VolumeUtils {
    public static float clamp(float volume) {

        float newVolume = volume < 0 ? 0 : volume;
        newVolume = volume > 1 ? 1 : newVolume;

        return newVolume;
    }

    public static float adjustByPercent(float volume, float percentageDelta) {
        return clamp(volume * (1 + (percentageDelta/100f)));
    }
}
