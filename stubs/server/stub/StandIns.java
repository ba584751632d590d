/*
 * Brings up the stand-ins for a run of the app (the start): the app server's stand-in on
 * 127.0.0.1:80 and the login SDK's sign-in stand-in on a free port, and points the login SDK at
 * the latter through UdbConfig's debug address and port (the host's setting, nothing else).
 */
package stub;

import com.yy.android.udbopensdk.UdbConfig;

import stub.photo.PhotoServer;
import stub.signin.SigninServer;

public class StandIns {

	public static void start() throws Exception {
		PhotoServer.start(80);
		UdbConfig.INSTANCE.setDebug(true);
		UdbConfig.INSTANCE.setDebugAddress("127.0.0.1");
		UdbConfig.INSTANCE.setDebugPort(SigninServer.shared().getPort());
	}
}
