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

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class OpenUdbSdkTest {

    @Before
    public void setUp() throws Exception {
        SigninStandIn.setUp();
    }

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
        assertNull(DbUtils.getAccountDataByName("alice"));
    }

    @Test
    public void unreachableServerIsReportedAsFailure() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        UdbConfig.INSTANCE.setDebugPort(closed.getLocalPort());

        SigninStandIn.Outcome outcome = login("alice", "alice123");

        assertTrue(outcome.fail, outcome.fail.startsWith("IOException"));
        assertFalse(OpenUdbSdk.INSTANCE.isLogin());
    }
}
