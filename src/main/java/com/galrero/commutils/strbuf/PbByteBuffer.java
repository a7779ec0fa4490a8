package com.galrero.commutils.strbuf;

/**
 * Reads and writes values in a byte array at a given position, low byte first.
 */
public class PbByteBuffer {
    public static short getShort(byte[] buffer, int pos) {
        return (short) ((buffer[pos] & 0xFF) | ((buffer[pos + 1] & 0xFF) << 8));
    }

    public static void putShort(byte[] buffer, int pos, short value) {
        buffer[pos] = (byte) (value & 0xFF);
        buffer[pos + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /** Copies count bytes from src at srcPos into dst at dstPos. */
    public static void getBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }

    /** Copies count bytes from src at srcPos into dst at dstPos. */
    public static void putBytes(byte[] dst, int dstPos, byte[] src, int srcPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }
}
