package com.norvoro.electrodrum.midi;

/**
 * Lengths of MIDI messages by their status byte.
 */
public class MidiConstants {

    /**
     * System message lengths, indexed by the low nibble of 0xF0..0xFF. SysEx (0xF0) has no fixed
     * length and the undefined 0xF4 and 0xF5 have none, so they give 0.
     */
    private static final int[] SYSTEM_BYTE_LENGTHS = {0, 2, 3, 2, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Channel message lengths, indexed by bits 4-6 of 0x80..0xEF: program change (0xC0) and
     * channel pressure (0xD0) carry one data byte, the others two.
     */
    private static final int[] CHANNEL_BYTE_LENGTHS = {3, 3, 3, 3, 2, 2, 3};

    /**
     * Bytes in the message that starts with this status byte, the status byte included: 0x90
     * gives 3, 0xC0 gives 2, 0xF8 gives 1. A data byte (below 0x80) gives 0.
     */
    public static int getBytesPerMessage(byte statusByte) {
        int status = statusByte & 0xff;
        if (status >= 0xf0) {
            return SYSTEM_BYTE_LENGTHS[status & 0x0f];
        } else if (status >= 0x80) {
            return CHANNEL_BYTE_LENGTHS[(status >> 4) - 8];
        }
        return 0;
    }
}
