package com.norvoro.electrodrum.Utils;

import java.util.Locale;

/**
 * Time labels: minutes:seconds, with milliseconds for positions in a sound.
 */
public class TimeUtils {

    /**
     * 83456.7 ms gives "01:23.456".
     */
    public static String getStringPosition(double ms) {
        long millis = (long) ms;
        return String.format(Locale.US, "%02d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }

    /**
     * 125 s gives "02:05".
     */
    public static String getStringPositionSec(long sec) {
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * 125400 ms gives "02:05".
     */
    public static String msToMS(int ms) {
        return getStringPositionSec(ms / 1000);
    }

    public static String getDateFromMs(long ms) {
        return FileUtil.getDate(ms, "dd/MM/yyyy HH:mm");
    }
}
