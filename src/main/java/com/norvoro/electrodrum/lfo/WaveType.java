/*
 * Lists the waveform shapes a low-frequency oscillator can take.
 */
package com.norvoro.electrodrum.lfo;

public enum WaveType {
    SINUS, RECTANGLE, TRIANGLE, SAW;
}
