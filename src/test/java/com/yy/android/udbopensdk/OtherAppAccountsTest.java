/*
 * Robolectric tests of how OpenUdbSdk gathers the accounts another installed app holds. otherApp
 * saves grace, gives this app signature OURS, installs com.example.other with a chosen signature,
 * binds its MessengerService component to a chosen binder, then reruns SigninStandIn.setUp and
 * idles the main looper. otherAccounts calls getOtherLoginList and waits until onSuc has filled
 * the others field.
 */
package com.yy.android.udbopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.service.MessengerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherAppAccountsTest {

    /**
     * Built from hex strings; the tests give the other app OURS to match this app or THEIRS to
     * differ from it.
     */
    private static final Signature OURS = new Signature("0a0b"), THEIRS = new Signature("0c0d");

    /**
     * Set by onSuc and null until then; each test gets a new instance, so it starts null in each.
     */
    private List<AccountData> others;

    /**
     * Saves grace (an account no other test uses, as the SDK keeps the other apps' accounts for
     * the rest of the run), installs another app signed with signature whose udb service is the
     * one service gives, and starts the SDK again.
     */
    private static void otherApp(Signature signature, IBinder service) throws Exception {
        SigninStandIn.setUp();
        // The login saves grace, so the MessengerService built in this process has an account to
        // answer with.
        SigninStandIn.Outcome first = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin("grace", "grace123", first);
        first.await();
        Application app = RuntimeEnvironment.getApplication();
        // Fixes this app's own signature to OURS, so the other app's signature decides whether the
        // two match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {OURS};
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(other);
        // Binding to the other app's MessengerService component connects to the given binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(other.packageName, MessengerService.class.getName()), service);

        // The first setUp ran before the other app existed, so a second one is needed after the
        // install.
        SigninStandIn.setUp();
        shadowOf(Looper.getMainLooper()).idle(); // the binding is told on the main looper
    }

    private static IBinder messengerService() {
        // Builds and creates a MessengerService in this process and returns the binder its onBind
        // gives.
        return Robolectric.buildService(MessengerService.class).create().get()
                .onBind(new Intent("com.example.other.udb.service"));
    }

    private List<AccountData> otherAccounts() throws InterruptedException {
        OpenUdbSdk.INSTANCE.getOtherLoginList(new IAccountBackListener() {
            @Override
            public void onSuc(List<AccountData> list) {
                others = list;
            }

            @Override
            public void onFail(int failCode) {
            }
        });
        SigninStandIn.await(new SigninStandIn.Done() {
            @Override
            public boolean done() {
                return others != null;
            }
        });
        return others;
    }

    @Test
    public void accountsOfAnotherAppAreGatheredAndLoggedInByUid() throws Exception {
        // the other app, signed as this one, keeps grace and answers through its MessengerService
        otherApp(OURS, messengerService());
        assertNull(OpenUdbSdk.INSTANCE.getAccount());
        otherAccounts();
        assertEquals("grace", others.get(0).getAccount());
        // The other app's account comes back with an empty password, so the next step logs in by
        // uid.
        assertEquals("", others.get(0).getPwd());

        SigninStandIn.Outcome fast = new SigninStandIn.Outcome();
        // fastLogin takes the uid as a string and no password; success makes grace the current
        // account.
        OpenUdbSdk.INSTANCE.fastLogin(String.valueOf(others.get(0).getYyUid()), fast);
        assertEquals(0, ((LoginAck) fast.await().result).resCode);
        assertEquals("grace", OpenUdbSdk.INSTANCE.getAccount().getAccount());
        assertTrue(OpenUdbSdk.INSTANCE.isLogin());
    }

    @Test
    public void anAppSignedByAnotherIsNotAskedForAccounts() throws Exception {
        otherApp(THEIRS, messengerService());
        // A different signature still calls onSuc, with an empty list.
        assertEquals(0, otherAccounts().size());
    }

    @Test
    public void anAnswerWithoutAListGivesAnEmptyList() throws Exception {
        // A Messenger whose handler replies to any message with a what-3 message and no data.
        otherApp(OURS, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    msg.replyTo.send(Message.obtain(null, 3)); // no "accountList"
                } catch (RemoteException e) {
                    // Turned into an error so a failed reply fails the test instead of being lost.
                    throw new AssertionError(e);
                }
            }
        }).getBinder());
        assertTrue(otherAccounts().isEmpty());
    }

    @Test
    public void withNoOtherAppTheListIsEmpty() throws Exception {
        SigninStandIn.setUp();

        // With no other app installed, onSuc has already run when getOtherLoginList returns, so
        // others is checked without waiting.
        OpenUdbSdk.INSTANCE.getOtherLoginList(new IAccountBackListener() {
            @Override
            public void onSuc(List<AccountData> list) {
                others = list;
            }

            @Override
            public void onFail(int failCode) {
            }
        });

        assertTrue(others.isEmpty());
    }
}
