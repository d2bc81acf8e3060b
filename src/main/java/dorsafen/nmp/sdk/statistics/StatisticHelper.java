package dorsafen.nmp.sdk.statistics;

/**
 * Housekeeping for the statistics classes.
 */
public final class StatisticHelper {

    private StatisticHelper() {
    }

    /** Drops the figures gathered for the previous source (on player reset and release). */
    public static void dataClear() {
        NetworkStatistics.clear();
        PlaybackStatistics.clear();
    }
}
