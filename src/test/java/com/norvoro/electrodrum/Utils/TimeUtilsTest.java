/*
 * Checks the time-label formatters: milliseconds to mm:ss.SSS with the fraction cut rather than
 * rounded (83456.7 gives .456), seconds to mm:ss, and milliseconds to mm:ss with minutes allowed
 * past 59.
 */
package com.norvoro.electrodrum.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void timeLabels() {
        assertEquals("01:23.456", TimeUtils.getStringPosition(83456.7));
        assertEquals("00:00.000", TimeUtils.getStringPosition(0));
        assertEquals("02:05", TimeUtils.getStringPositionSec(125));
        assertEquals("02:05", TimeUtils.msToMS(125400));
        assertEquals("61:01", TimeUtils.msToMS(3661000));
    }
}
