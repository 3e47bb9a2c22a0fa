/*
 * Checks SizeCalc's conversion between a file position and a pixel in a zoomed view, and the
 * snapping of milliseconds to a beat grid.
 */
package com.norvoro.electrodrum.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SizeCalcTest {

    @Test
    public void pixelAndFilePositionUndoEachOther() {
        // The second quarter of the file is zoomed across 800 px.
        assertEquals(400f, SizeCalc.getPositionInGrid(0.25, 0.5, 800, 0.5), 1e-4);
        assertEquals(-400f, SizeCalc.getPositionInGrid(0.25, 0.5, 800, 0), 1e-4);
        assertEquals(0.5, SizeCalc.getPositionFromGrid(0.25, 0.5, 800, 400), 1e-9);
        // A round trip at other values: 123 px to a position and back agrees within 1e-3.
        double position = SizeCalc.getPositionFromGrid(0.1, 0.3, 640, 123);
        assertEquals(123f, SizeCalc.getPositionInGrid(0.1, 0.3, 640, position), 1e-3);
    }

    @Test
    public void msSnapsToTheNearestBeat() {
        // 120 BPM: a 1/16 lasts 125 ms, a dotted 1/8 (3/16) 375 ms.
        assertEquals(125, SizeCalc.getUnitQuantizeMS(120, 1d / 16), 1e-9);
        // Milliseconds are divided by the unit and rounded: 180/125 = 1.44 gives 125, 190/125 =
        // 1.52 gives 250, 60/125 = 0.48 gives 0, and 600/375 = 1.6 gives 750.
        assertEquals(125, SizeCalc.msToBeat(180, 120, 1d / 16), 1e-9);
        assertEquals(250, SizeCalc.msToBeat(190, 120, 1d / 16), 1e-9);
        assertEquals(0, SizeCalc.msToBeat(60, 120, 1d / 16), 1e-9);
        assertEquals(750, SizeCalc.msToBeat(600, 120, 3d / 16), 1e-9);
    }
}
