/*
 * Stand-in for the login SDK's sign-in server (the maker's can't be had), on 127.0.0.1.
 * Each connection: the client's key exchange (its RSA public key; the reply carries a fresh
 * RC4 key encrypted with it), then with RC4 both ways one request (login, send SMS or new
 * picture code) and one reply, in the format of Wire. Requests are checked against
 * accounts.txt beside this file: password (or a token it gave out), then the account's second
 * check. Tests point the SDK here with UdbConfig's debug address and port.
 */
package stub.signin;

import com.yy.android.udbopensdk.utils.XXTea;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SigninServer {

    /** Port for a run of the app; tests take a free one through shared(). */
    public static final int PORT = 18443;
    // the head of the key of the password's XXTEA, as the SDK's requests use it
    private static final String XXTEA_HEAD = "XXTEA_KEY_HEAD_PLACEHOLDER";
    private static final String[] CHECKS = {"none", "pic", "mobile", "hardware", "sms", "secq"};
    // dynamicStra of each check, and the resCode of a wrong answer to it
    private static final int[] STRA = {0, 1, 2, 4, 8, 16};
    private static final int[] WRONG = {0, 10, 8, 9, 12, 11};
    // 3x5 digits, rows top down
    private static final int[] FONT = {0b111_101_101_101_111, 0b010_110_010_010_111,
            0b111_001_111_100_111, 0b111_001_111_001_111, 0b101_101_111_001_001,
            0b111_100_111_001_111, 0b111_100_111_101_111, 0b111_001_001_001_001,
            0b111_101_111_101_111, 0b111_101_111_001_111};

    private static SigninServer shared;

    private final ServerSocket server;
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> pictures = new ConcurrentHashMap<>(); // picture id -> name
    private final Set<String> smsSent = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pictureCount = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** The server of this test run, started on a free port the first time. */
    public static synchronized SigninServer shared() throws IOException {
        if (shared == null) {
            shared = new SigninServer(0);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        SigninServer s = new SigninServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("sign-in stand-in on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    public SigninServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SigninServer.class.getResourceAsStream("accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    String[] a = line.split("\\|", -1);
                    accounts.put(a[0], a);
                }
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "signin-connection");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "signin-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Wire.Reader key = new Wire.Reader(readFrame(in, null));
            if (key.i32() != Wire.EXCHANGE_KEY_REQ) {
                return;
            }
            BigInteger e = new BigInteger(key.bytes());
            BigInteger n = new BigInteger(key.bytes());
            byte[] rc4 = new byte[16];
            random.nextBytes(rc4);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e)));
            out.write(frame(new Wire.Writer(Wire.EXCHANGE_KEY_ACK).i32(0).bytes(rsa.doFinal(rc4)).done()));
            out.flush();

            Cipher receive = rc4(rc4);
            Cipher send = rc4(rc4);
            byte[] reply = handle(new Wire.Reader(readFrame(in, receive)));
            Wire.Writer ack = new Wire.Writer(Wire.TRANS_MSG_ACK);
            ack = reply == null ? ack.i32(1).bytes(new byte[0]) : ack.i32(0).bytes(reply);
            out.write(send.update(frame(ack.done())));
            out.flush();
            s.shutdownOutput();
            while (in.read() != -1) {
                // until the client has read the reply and closed
            }
        } catch (Exception e) {
            System.err.println("signin stand-in: " + e);
        }
    }

    private byte[] handle(Wire.Reader r) throws Exception {
        switch (r.i32()) {
            case Wire.LOGIN_REQ:
                return login(r);
            case Wire.SEND_SMS_REQ:
                return sendSms(r);
            case Wire.PIC_CODE_REQ:
                return picture(r);
            default:
                return null;
        }
    }

    private byte[] login(Wire.Reader r) throws Exception {
        // context, app id, device id, module, client ip, version int, version text
        r.str(); r.str(); r.str(); r.str(); r.str(); r.i32(); r.str();
        int stt = r.i16();
        r.i16(); // loginType: the answer is told by dynamicStra
        String user = r.str();
        int stra = r.i16();
        byte[] answer = r.bytes();
        String[] a = find(user, stt, r.bytes());
        String[] jumpAppids = r.strs();
        if (a == null) {
            return loginRes(stt == 0 ? 3 : 4, 0, new byte[0], "账号或者密码错误", null, new String[0]);
        }
        int check = Arrays.asList(CHECKS).indexOf(a[3]);
        if (check == 0 || (stra == STRA[check] && answer.length > 0 && answers(a, check, answer))) {
            return loginRes(0, 0, new byte[0], "", a, jumpAppids);
        }
        String[] pending = {a[0], "", a[2]};
        if (stra == STRA[check] && answer.length > 0) {
            byte[] hint = (check == 1 ? "验证码错误，请换一张" : a[5]).getBytes(StandardCharsets.UTF_8);
            return loginRes(WRONG[check], STRA[check], hint, "", pending, new String[0]);
        }
        if (check == 1) {
            String id = newPicture(a[0]);
            byte[] load = new Wire.Writer(Wire.PIC_CODE_LOAD).str(id).bytes(png(a[4])).str("请输入图片中的数字").done();
            return loginRes(1, 1, load, "", pending, new String[0]);
        }
        return loginRes(2, STRA[check], a[5].getBytes(StandardCharsets.UTF_8), "", pending, new String[0]);
    }

    private boolean answers(String[] a, int check, byte[] answer) {
        if (check == 1 || check == 5) {
            Wire.Reader r = new Wire.Reader(answer);
            if (r.i32() != (check == 1 ? Wire.LOGIN_PIC_CODE : Wire.LOGIN_SECQ)) {
                return false;
            }
            String first = r.str();
            String second = r.str();
            return check == 1 ? a[0].equals(pictures.get(first)) && a[4].equals(second)
                    : a[5].equals(first) && a[4].equalsIgnoreCase(second.trim());
        }
        return (check != 4 || smsSent.contains(a[0])) && a[4].equals(new String(answer, StandardCharsets.UTF_8));
    }

    private byte[] sendSms(Wire.Reader r) throws Exception {
        r.str(); r.str(); r.str(); r.str(); r.str(); r.i32(); r.str();
        String user = r.str();
        int stt = r.i16();
        String[] a = find(user, stt, r.bytes());
        Wire.Writer w = new Wire.Writer(Wire.SEND_SMS_RES);
        if (a == null) {
            return w.i32(3).str("").str("").str("账号或者密码错误").done();
        }
        // No text message goes out here: the account is only marked, so that a later SMS-check
        // login is accepted when its answer equals the account's fifth field. The real sign-in
        // server instead sends a code to the account's phone.
        smsSent.add(a[0]);
        return w.i32(0).str("").str("").str("短信验证码已发送至" + mobileMask(a)).done();
    }

    private byte[] picture(Wire.Reader r) throws Exception {
        String seq = r.str();
        r.str(); r.str(); r.str(); r.i32();
        String[] a = byUid(String.valueOf(r.i64()));
        Wire.Writer w = new Wire.Writer(Wire.PIC_CODE_RES).str(seq);
        if (a == null || !"pic".equals(a[3])) {
            return w.str("").bytes(new byte[0]).i32(1).done();
        }
        return w.str(newPicture(a[0])).bytes(png(a[4])).i32(0).done();
    }

    /** The account of a password (stt 0, XXTEA of its SHA-1) or of a token this server gave out. */
    private String[] find(String user, int stt, byte[] sk) throws Exception {
        if (stt == 0) {
            String[] a = accounts.get(user);
            byte[] key = (XXTEA_HEAD + user).getBytes(StandardCharsets.UTF_8);
            return a != null && Arrays.equals(sk, XXTea.encrypt(sha1(a[1]).getBytes(StandardCharsets.UTF_8), key)) ? a : null;
        }
        String[] a = byUid(user);
        String token = new String(sk, StandardCharsets.UTF_8);
        return a != null && (token.equals(sha1("token:" + a[0] + a[1])) || token.equals(sha1("info:" + a[0] + a[1]))) ? a : null;
    }

    private String[] byUid(String uid) {
        for (String[] a : accounts.values()) {
            if (a[2].equals(uid)) {
                return a;
            }
        }
        return null;
    }

    /** a: the account for full login data, {name, "", uid} for the uid only, null for none. */
    private byte[] loginRes(int resCode, int stra, byte[] nextNeed, String reason, String[] a, String[] jumpAppids)
            throws Exception {
        Wire.Writer w = new Wire.Writer(Wire.LOGIN_RES).i32(resCode).str("").bytes(nextNeed).str(reason).i32(stra);
        if (a == null) {
            w.i8(0);
        } else {
            long uid = Long.parseLong(a[2]);
            boolean full = !a[1].isEmpty();
            w.i8(1).i64(uid).i64(full ? uid + 1000000 : 0).i64(full ? uid + 2000000 : 0).str(a[0])
                    .str(full ? sha1("token:" + a[0] + a[1]) : "").str(full ? sha1("info:" + a[0] + a[1]) : "")
                    .str(full ? mobileMask(a) : "");
        }
        w.i32(jumpAppids.length);
        for (String appid : jumpAppids) {
            w.str(appid).str(sha1("jump:" + appid + a[0])).i32(0).str("");
        }
        return w.str("").done();
    }

    private String newPicture(String name) {
        String id = "pic-" + pictureCount.incrementAndGet();
        pictures.put(id, name);
        return id;
    }

    private static String mobileMask(String[] a) {
        return "138****" + a[2].substring(a[2].length() - 4);
    }

    private static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Cipher rc4(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("ARCFOUR");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return c;
    }

    private static byte[] readFrame(DataInputStream in, Cipher cipher) throws Exception {
        byte[] head = new byte[4];
        in.readFully(head);
        if (cipher != null) {
            head = cipher.update(head);
        }
        byte[] body = new byte[ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(body);
        return cipher == null ? body : cipher.update(body);
    }

    private static byte[] frame(byte[] body) {
        return ByteBuffer.allocate(4 + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(body.length).put(body).array();
    }

    /** A grey PNG that shows the digits of code. */
    private static byte[] png(String code) throws IOException {
        int scale = 4, w = (code.length() * 4 + 1) * scale, h = 7 * scale;
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1;
                boolean ink = cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && Character.isDigit(code.charAt(cx / 4))
                        && (FONT[code.charAt(cx / 4) - '0'] >> (14 - cy * 3 - cx % 4) & 1) == 1;
                raw[y * (w + 1) + 1 + x] = (byte) (ink ? 40 : 230);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
