package com.yy.android.udbopensdk.utils;

/**
 * RC4 of one connection after the key exchange: one stream for what is sent and one for what
 * is received, both keyed with the exchanged key; each call goes on where the last one stopped.
 */
public class EncryptCipher {

    private final Rc4 sendStream;
    private final Rc4 receiveStream;

    /**
     * Both streams start from the same state, but each keeps its own position, so sending and
     * receiving never shift each other.
     */
    public EncryptCipher(byte[] rc4key) {
        sendStream = new Rc4(rc4key);
        receiveStream = new Rc4(rc4key);
    }

    public byte[] encrypt(byte[] data) {
        // Works on a copy; the caller's array is left unchanged.
        byte[] out = data.clone();
        sendStream.apply(out, 0, out.length);
        return out;
    }

    /** Decrypts len bytes of buf from start, in place. */
    public void decrypt(byte[] buf, int start, int len) {
        // Each byte moves the stream one step, so data must be decrypted exactly once and in the
        // order received.
        receiveStream.apply(buf, start, len);
    }

    private static class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        /**
         * key must hold at least one byte, since k % key.length divides by its length.
         */
        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + s[k] + (key[k % key.length] & 0xff)) & 0xff;
                swap(k, m);
            }
        }

        void apply(byte[] buf, int start, int len) {
            for (int k = start; k < start + len; k++) {
                i = (i + 1) & 0xff;
                j = (j + s[i]) & 0xff;
                swap(i, j);
                buf[k] ^= s[(s[i] + s[j]) & 0xff];
            }
        }

        private void swap(int a, int b) {
            int t = s[a];
            s[a] = s[b];
            s[b] = t;
        }
    }
}
