package com.yy.android.udbopensdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;

import org.robolectric.RuntimeEnvironment;

import stub.signin.SigninServer;

/**
 * For tests of the login SDK and its screens: points the SDK at the stand-in sign-in server
 * and waits for the replies, which the SDK posts to the main looper from its socket thread.
 */
public class SigninStandIn {

    /** Starts the stand-in (once per run), points UdbConfig at it and runs OpenUdbSdk.init. */
    public static void setUp() throws Exception {
        UdbConfig.INSTANCE.setDebug(true);
        UdbConfig.INSTANCE.setDebugAddress("127.0.0.1");
        UdbConfig.INSTANCE.setDebugPort(SigninServer.shared().getPort());
        OpenUdbSdk.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until done() holds, for up to 20 s. */
    public static void await(Done done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s. Each round first idles the main looper, which
        // runs any reply the SDK has posted there.
        for (int i = 0; i < 400 && !done.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Skips the sleep once the reply has arrived, so a quick answer costs no wait.
            if (!done.done()) {
                Thread.sleep(50);
            }
        }
        // Fails the test when time runs out, rather than returning with nothing set.
        assertTrue("no answer from the SDK", done.done());
    }

    public interface Done {
        boolean done();
    }

    /** A listener that keeps what it is told. */
    public static class Outcome implements OnResultListener, Done {
        public IUdbResult result;
        public String fail;

        @Override
        public void onResult(IUdbResult iUdbResult) {
            result = iUdbResult;
        }

        @Override
        public void onFail(String failMsg) {
            fail = failMsg;
        }

        @Override
        public boolean done() {
            // Either callback counts as an answer, so a failure ends the wait just as a result
            // does.
            return result != null || fail != null;
        }

        public Outcome await() throws InterruptedException {
            SigninStandIn.await(this);
            return this;
        }
    }
}
