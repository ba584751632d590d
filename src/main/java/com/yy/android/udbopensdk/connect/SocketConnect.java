/*
 * Opens the TCP connection for one login request and hands it to a SocketThread on a new thread.
 * Requests are registered by params.toString(), so a duplicate is ignored while the first is still
 * registered. Outside debug mode the host name is tried first, then each fixed IP in order, with
 * curCon tracking the next IP to try. When the last attempt fails, or the single debug attempt
 * fails, the request is unregistered and onFail is posted to the main looper.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.log.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum SocketConnect {
	INSTANCE;

	private static final String TAG = "SocketConnect";
	private static final String releaseAddress = "login-server.example";
	private static final int releasePort = 443;
	private static final String releaseIp[] = { "203.0.113.10", "203.0.113.11" };
	private static final int releasePorts[] = { 443, 443 };

	/**
	 * Keyed by params.toString(). Within this class an entry is removed only after every attempt
	 * fails; otherwise it stays until removeConnect is called.
	 */
	private Map<String, ISocketParams> ConnectMap = new ConcurrentHashMap<String, ISocketParams>();
	/**
	 * Index of the next fallback IP; it is shared across requests and reset to 0 for each new one.
	 */
	private int curCon = 0;

	public void connect(ISocketParams params, ISocketCallBack iSocketCallBack) {
		if (!isContain(params)) {
			curCon = 0;
			// Registered before connecting, so a repeat call with the same key is dropped by
			// isContain.
			ConnectMap.put(params.toString(), params);
			connect(params, releaseAddress, releasePort, iSocketCallBack);
		}
	}

	private void connect(ISocketParams params, String addressP, int portP, ISocketCallBack iSocketCallBack) {
		LogUtil.i(TAG," connect ");
		String address;
		int port;
		// The Socket constructors connect before returning, so this method blocks the calling
		// thread for each attempt.
		Socket socket = null;
		try {
			if (UdbConfig.INSTANCE.isDebug()) {
				port = UdbConfig.INSTANCE.getDebugPort();
				address = UdbConfig.INSTANCE.getDebugAddress();
				LogUtil.i(TAG, "socket.isConnected(test) , address = %s, port = %s", address, port);
				socket = new Socket(address, port);
			} else {
				address = addressP;
				port = portP;
				LogUtil.e(TAG, "socket.isConnected(online) , address = %s, port = %s", address, port);

				if (firstIsChar(address)) {
					InetAddress ip = InetAddress.getByName(address);
					socket = new Socket(ip, port);
				} else {
					socket = new Socket(address, port);
				}
			}

			LogUtil.i(TAG, "socket.isConnected() = %s", socket.isConnected());

			SocketThread socketThread = new SocketThread(socket, params, iSocketCallBack);
			Thread thread = new Thread(socketThread);
			thread.start();
		} catch (IOException e) {
			LogUtil.i(TAG," connect , IOException ,{%s} ",e.getMessage());
			// no address left to try: tell the caller on the main looper instead of never answering
			if (UdbConfig.INSTANCE.isDebug() || curCon >= releaseIp.length) {
				removeConnect(params);
				final String failMsg = "IOException:" + e.getMessage();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						iSocketCallBack.onFail(failMsg);
					}
				});
			}
		} finally {
			// on failure, fall back to the next fixed release ip
			LogUtil.i(TAG," connect , finally  ,%s",socket != null && !socket.isConnected() && !UdbConfig.INSTANCE.isDebug() && curCon < releaseIp.length);
			// socket is null only when its constructor threw. Trace outside debug: the host name
			// fails with curCon at 0, then IP 0 (curCon becomes 1) and IP 1 (curCon becomes 2) are
			// tried. If that last one fails, the catch reports failure and this check stops the
			// retries, three attempts in all.
			if (socket == null && !UdbConfig.INSTANCE.isDebug() && curCon < releaseIp.length) {
				LogUtil.i(TAG," connect , finally  ,connect field,try change next ip");
				address = releaseIp[curCon];
				port = releasePorts[curCon];
				curCon++;
				connect(params, address, port, iSocketCallBack);
			}
		}
	}

	public static boolean firstIsChar(String s) {
		// Throws on an empty string. Only ASCII letters count: 65 to 90 is A to Z and 97 to 122 is
		// a to z.
		char c = s.charAt(0);
		int i = c;
		if ((i >= 65 && i <= 90) || (i >= 97 && i <= 122)) {
			return true;
		} else {
			return false;
		}
	}


	private boolean isContain(ISocketParams params) {
		String tempKey = params.toString();
		ISocketParams temp = ConnectMap.get(tempKey);
		if (temp != null) {
			return true;
		} else {
			return false;
		}
	}

	public void removeConnect(ISocketParams params) {
		String tempKey = params.toString();
		ConnectMap.remove(tempKey);
	}
}
