package com.norvoro.electrodrum.Utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen sizes and the tempo grid. A waveform that is zoomed shows the part of the file from
 * startWF to startWF + offsetWF (both fractions of the whole file) across width pixels. Beat values
 * are fractions of a whole note of four quarters, as in EditChannelFragment.beats.
 */
public class SizeCalc {

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * One quarter lasts 60000 / bpm ms, so at 120 BPM a beat of 1/16 is 500 * 4 / 16 = 125 ms.
     */
    public static double getUnitQuantizeMS(int bpm, double beat) {
        return 60000.0 / bpm * beat * 4;
    }

    /**
     * Snaps ms to the nearest multiple of the beat length: at 120 BPM with 1/16, 190 ms gives
     * 250 and 180 ms gives 125.
     */
    public static double msToBeat(double ms, int bpm, double beat) {
        double unit = getUnitQuantizeMS(bpm, beat);
        return Math.round(ms / unit) * unit;
    }

    /**
     * Pixel x of a file fraction: with startWF 0.25, offsetWF 0.5 and width 800, 0.5 lies at 400.
     * Fractions outside the visible part give x below 0 or past the width.
     */
    public static float getPositionInGrid(double startWF, double offsetWF, double width, double position) {
        return (float) ((position - startWF) / offsetWF * width);
    }

    /**
     * File fraction under pixel x; the inverse of getPositionInGrid.
     */
    public static double getPositionFromGrid(double startWF, double offsetWF, double width, double x) {
        return startWF + x / width * offsetWF;
    }
}
