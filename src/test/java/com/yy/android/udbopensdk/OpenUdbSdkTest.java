/*
 * Robolectric tests of OpenUdbSdk login: each runs after SigninStandIn.setUp, logs in through
 * staticLogin with an Outcome callback and checks the ack, the login state, the current account
 * and what DbUtils saved. Later tests point UdbConfig's debug port at a local socket that is
 * closed, silent, or answers the key exchange with bytes no client key opens, to check each is
 * reported as a failure.
 */
package com.yy.android.udbopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginAck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class OpenUdbSdkTest {

    @Before
    public void setUp() throws Exception {
        SigninStandIn.setUp();
    }

    /**
     * Starts a password login with a fresh Outcome and returns the Outcome that await hands back,
     * whose result or fail field the tests read.
     */
    private static SigninStandIn.Outcome login(String name, String pwd) throws InterruptedException {
        SigninStandIn.Outcome outcome = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin(name, pwd, outcome);
        return outcome.await();
    }

    @Test
    public void passwordLoginKeepsTheAccountInMemoryAndInTheDatabase() throws Exception {
        LoginAck ack = (LoginAck) login("alice", "alice123").result;

        assertEquals(0, ack.resCode);
        assertEquals(10001, ack.loginData.yyUid);
        assertEquals("alice", OpenUdbSdk.INSTANCE.getAccount().getAccount());
        // Reading back through DbUtils checks that the account was stored, not just held in
        // memory.
        AccountData saved = DbUtils.getAccountDataByName("alice");
        assertEquals("alice123", saved.getPwd());
        assertEquals(10001, saved.getYyUid());
        assertEquals(ack.loginData.accessToken, saved.getAccessToken());
    }

    @Test
    public void stateFollowsLoginAndClearingForgetsSavedAccounts() throws Exception {
        assertFalse(OpenUdbSdk.INSTANCE.isLogin());
        assertNull(OpenUdbSdk.INSTANCE.getAccount());

        login("alice", "alice123");
        assertTrue(OpenUdbSdk.INSTANCE.isLogin());
        assertEquals(10001, OpenUdbSdk.INSTANCE.getAccount().getYyUid());
        assertEquals("alice", OpenUdbSdk.INSTANCE.getSelfLoginList().get(0).getAccount());

        // After clearDbAccount the saved list is empty, so a login by name alone finds no account
        // and fails with the text checked below.
        OpenUdbSdk.INSTANCE.clearDbAccount();
        assertTrue(OpenUdbSdk.INSTANCE.getSelfLoginList().isEmpty());
        SigninStandIn.Outcome byName = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin("alice", byName);
        assertEquals("accountName not exist", byName.fail);
    }

    @Test
    public void wrongPasswordIsRefusedAndNotSaved() throws Exception {
        LoginAck ack = (LoginAck) login("alice", "wrong").result;

        assertEquals(LoginAck.ACCOUNT_OR_PWD_ERROR, ack.resCode);
        assertEquals("账号或者密码错误", ack.getResCodeInfo());
        assertFalse(OpenUdbSdk.INSTANCE.isLogin());
        // A refused login leaves no saved row for alice.
        assertNull(DbUtils.getAccountDataByName("alice"));
    }

    @Test
    public void unreachableServerIsReportedAsFailure() throws Exception {
        // Binding port 0 and then closing frees a port the system picked, so the connect is
        // refused and the failure text starts with IOException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        UdbConfig.INSTANCE.setDebugPort(closed.getLocalPort());

        SigninStandIn.Outcome outcome = login("alice", "alice123");

        assertTrue(outcome.fail, outcome.fail.startsWith("IOException"));
        assertFalse(OpenUdbSdk.INSTANCE.isLogin());
    }

    @Test
    public void aServerThatNeverAnswersTheKeyExchangeIsReportedAsFailure() throws Exception {
        // The OS completes connections to a listening socket without accept being called, so the
        // client connects but never gets a reply.
        try (ServerSocket silent = new ServerSocket(0)) { // connects, but nobody answers
            UdbConfig.INSTANCE.setDebugPort(silent.getLocalPort());

            SigninStandIn.Outcome outcome = login("alice", "alice123");

            assertTrue(outcome.fail != null);
            assertFalse(OpenUdbSdk.INSTANCE.isLogin());
        }
    }

    @Test
    public void aSessionKeyThatCannotBeOpenedEndsTheLoginUnsent() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        // -2 shows the server thread never reached its read.
        final int[] next = {-2};
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                // The first int is the length of the key exchange message, sent little-endian, so
                // reverseBytes turns DataInputStream's big-endian read into it.
                in.readFully(new byte[Integer.reverseBytes(in.readInt())]); // the key exchange
                // its reply: uri 2, result 0 and 16 bytes that no RSA key of the client opens
                s.getOutputStream().write(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(28).putInt(2).putInt(0).putInt(16).array());
                next[0] = in.read(); // -1: closed with no request sent
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        UdbConfig.INSTANCE.setDebugPort(server.getLocalPort());

        SigninStandIn.Outcome outcome = login("alice", "alice123");
        // join waits at most 20 seconds, so a hanging login still lets the asserts run; closing
        // the server afterwards frees its port.
        t.join(20000);
        server.close();

        assertEquals(-1, next[0]);
        assertEquals("RSADECRYPTFAIL", outcome.fail);
    }
}
