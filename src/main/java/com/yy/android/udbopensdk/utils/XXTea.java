package com.yy.android.udbopensdk.utils;

/**
 * XXTEA (corrected block TEA). The data is taken with its length appended, the key is cut or
 * padded with zeros to 16 bytes.
 */
public class XXTea {

    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        // Empty input is returned as it is; any other input gets a length word, so the block
        // always has at least two words.
        if (data.length == 0) {
            return data;
        }
        byte[] k = new byte[16];
        // key must not be null. A shorter key leaves the rest of k zero.
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        return toBytes(encrypt(toInts(data, true), toInts(k, false)));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Rounds fall as the data grows: 5 bytes make 3 words (n = 2), so q = 6 + 52 / 3 = 23.
        int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            // After the loop p equals n, so the last word takes key index (n & 3) ^ e.
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // + binds before the shifts, and both bind before & and ^. So this is (A + B) ^ (C + D),
        // and the key index (p & 3) ^ e is always 0..3.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    // little-endian words; with includeLength the byte count is added as a last word
    private static int[] toInts(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Little-endian: bytes 01 02 03 04 05 give the words 0x04030201 and 0x05, then the
            // length 5.
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
