/*
 * Assembles 16-bit values from raw bytes, in the device's native byte order unless the caller
 * picks one.
 */
package com.sybefen.plugin.trainhelper.utils;

import java.nio.ByteOrder;

public class ByteUtil {
    //判断当前系统的大端和小端
    public static boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    //array of bytes to short
    public static short bytesToShort(byte[] bytes, boolean bigEndian) {
        // Accepts zero to two bytes; an empty array yields 0, and a single byte yields its
        // unsigned value.
        if (bytes == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (bytes.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        }
        short result = 0;
        // Big-endian shifts in bytes from first to last, little-endian from last to first; for
        // example, {0x01,0x02} gives 258 big-endian and 513 little-endian.
        if (bigEndian) {
            // 大端
            for (int i = 0; i < bytes.length; i++) {
                result = (short) (result << 8);// must cast,避免溢出
                // Masking with 0xff stops a negative byte from sign-extending over the high bits.
                result |= (bytes[i] & 0xff);//两个等号的运算符优先级是最低的
            }
        } else {
            //小端
            for (int i = bytes.length - 1; i >= 0; i--) {
                result = (short) (result << 8);// must cast
                result |= (bytes[i] & 0xff);
            }
        }
        return result;
    }

    public static short bytesToShort(byte[] bytes) {
        return bytesToShort(bytes, isBigEndian());
    }

    public static short[] bytesToShortArray(byte[] bytes) {
        // Reads consecutive byte pairs; with an odd length the final byte is dropped, so 5 bytes
        // yield 2 shorts.
        short[] data = new short[bytes.length / 2];
        for (int i = 0; i < data.length; i++) {
            byte[] here = new byte[2];
            for (int j = 0; j < here.length; j++) {
                here[j] = bytes[j + 2 * (i)];
            }
            data[i] = bytesToShort(here);
        }
        return data;
    }

}
