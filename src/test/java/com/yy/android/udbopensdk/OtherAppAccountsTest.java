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
import android.os.Looper;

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

    private List<AccountData> others;

    @Test
    public void accountsOfAnotherAppAreGatheredAndLoggedInByUid() throws Exception {
        // the other app: one that keeps grace (an account no other test uses, as the SDK keeps
        // the other apps' accounts for the rest of the run) and answers through its MessengerService
        SigninStandIn.setUp();
        SigninStandIn.Outcome first = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.staticLogin("grace", "grace123", first);
        first.await();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(other.packageName, MessengerService.class.getName()),
                service.onBind(new Intent("com.example.other.udb.service")));

        SigninStandIn.setUp();
        shadowOf(Looper.getMainLooper()).idle(); // the binding is told on the main looper
        assertNull(OpenUdbSdk.INSTANCE.getAccount());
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
        assertEquals("grace", others.get(0).getAccount());
        assertEquals("", others.get(0).getPwd());

        SigninStandIn.Outcome fast = new SigninStandIn.Outcome();
        OpenUdbSdk.INSTANCE.fastLogin(String.valueOf(others.get(0).getYyUid()), fast);
        assertEquals(0, ((LoginAck) fast.await().result).resCode);
        assertEquals("grace", OpenUdbSdk.INSTANCE.getAccount().getAccount());
        assertTrue(OpenUdbSdk.INSTANCE.isLogin());
    }

    @Test
    public void withNoOtherAppTheListIsEmpty() throws Exception {
        SigninStandIn.setUp();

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
