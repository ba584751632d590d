/*
 * Part of the stand-in sign-in server: the message format that the stand-in for the native
 * codec (stubs/native/udbopensdkjni.c) speaks. Every message: LE32 uri, then its fields;
 * ints LE32, shorts LE16, longs LE64, strings and bytes LE32 length + bytes (UTF-8),
 * string arrays LE32 count + strings, an optional part a byte 0/1 before it.
 */
package stub.signin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class Wire {

    static final int EXCHANGE_KEY_REQ = 1, EXCHANGE_KEY_ACK = 2, LOGIN_REQ = 3, SEND_SMS_REQ = 4,
            PIC_CODE_REQ = 5, TRANS_MSG_ACK = 6, LOGIN_RES = 7, SEND_SMS_RES = 8, PIC_CODE_RES = 9,
            PIC_CODE_LOAD = 10, LOGIN_PIC_CODE = 11, LOGIN_SECQ = 12;

    static final class Reader {
        private final ByteBuffer b;

        Reader(byte[] data) {
            b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        }

        int i32() {
            return b.getInt();
        }

        int i16() {
            return b.getShort();
        }

        long i64() {
            return b.getLong();
        }

        byte[] bytes() {
            byte[] v = new byte[b.getInt()];
            b.get(v);
            return v;
        }

        String str() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        String[] strs() {
            String[] v = new String[b.getInt()];
            for (int i = 0; i < v.length; i++) {
                v[i] = str();
            }
            return v;
        }
    }

    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer(int uri) {
            i32(uri);
        }

        Writer i8(int v) {
            out.write(v);
            return this;
        }

        Writer i32(int v) {
            return le(v, 4);
        }

        Writer i64(long v) {
            return le(v, 8);
        }

        Writer bytes(byte[] v) {
            i32(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        Writer str(String v) {
            return bytes(v.getBytes(StandardCharsets.UTF_8));
        }

        byte[] done() {
            return out.toByteArray();
        }

        private Writer le(long v, int n) {
            for (int i = 0; i < n; i++) {
                out.write((int) (v >>> (8 * i)));
            }
            return this;
        }
    }
}
