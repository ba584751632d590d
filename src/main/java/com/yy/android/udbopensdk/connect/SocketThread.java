/*
 * Runs one request over an already-open socket, on whichever thread calls run. It sends a
 * length-prefixed key-exchange request and collects the reply into repBuf until a full frame
 * arrives or MAX_INTERVAL passes, then passes the body to ConnectorUtils to get a cipher. With a
 * cipher, it sends the encrypted request from socketParams, reads and decrypts the reply the same
 * way, and parses it through socketParams. Each outcome is posted to the callback on the main
 * looper through handler. repBuf and repIndex are shared by the read helpers and reset between the
 * two exchanges, and the finally block removes the connection from SocketConnect and closes the
 * streams.
 */
package com.yy.android.udbopensdk.connect;

import android.os.Handler;
import android.os.Looper;

import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketThread implements Runnable {

	private static final String TAG = "SocketThread";
	/**
	 * Upper bound in milliseconds for each read-wait loop, measured from just before that loop
	 * starts polling.
	 */
	private static final long MAX_INTERVAL = 8000;
	private static final int EACH_READ_SIZE = 1024;

	private static final int HEAD_SIZE_LEN = 4;
	/**
	 * Starting size of repBuf, and not final: resizeBuffer stores each grown size here, so
	 * instances created later start with the larger buffer.
	 */
	private static int MAX_BUFFER = 2 * 1024;

	/**
	 * Socket read timeout in milliseconds; a blocking read that waits longer throws
	 * SocketTimeoutException, which the first catch reports.
	 */
	private static final int TIME_OUT = 15000;

	/**
	 * Holds one incoming frame, a 4-byte little-endian body length followed by the body; repIndex
	 * counts the bytes filled so far.
	 */
	private byte[] repBuf = new byte[MAX_BUFFER];
	private int repIndex = 0;

	private ISocketCallBack iSocketCallBack;
	private ISocketParams socketParams;
	private Socket socket;
	private ConnectorUtils connector;
	private ConnectorUtils.ExchangeKeyResult exchangeKeyResult;
	private Handler handler;

	public SocketThread(Socket socket, ISocketParams socketParams, ISocketCallBack iSocketCallBack) {
		this.socket = socket;
		this.socketParams = socketParams;
		this.iSocketCallBack = iSocketCallBack;
		this.connector = new ConnectorUtils();
		this.handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void run() {
		InputStream ipStream = null;
		OutputStream opStream = null;
		try {
			socket.setSoTimeout(TIME_OUT);
			socket.setTcpNoDelay(true);
			opStream = socket.getOutputStream();
			byte[] req = connector.getExchangeKeyReq();
			byte[] sendData = getWriteData(req);
			LogUtil.i(TAG, " sendData length = %s", sendData.length);

			opStream.write(sendData);
			opStream.flush();

			long beginMills = System.currentTimeMillis();
			// Polls available() until readStream reports a complete frame or MAX_INTERVAL elapses;
			// the elapsed time is checked only between polls, so a read that blocks is bounded by
			// TIME_OUT instead.
			while (true) {
				ipStream = socket.getInputStream();
				int ipStreamLen = ipStream.available();
				if (ipStreamLen > 0) {
					LogUtil.i(TAG, " ipStream size = %s", ipStreamLen);
					boolean isBreak = readStream(ipStream, false);
					if (isBreak) {
						break;
					}
				}
				long curMills = System.currentTimeMillis();
				if (curMills - beginMills > MAX_INTERVAL) {
					break;
				}
			}

			// Any buffered bytes count as a reply here, even a partial frame left when the loop
			// timed out; getProtoData strips only the header.
			if (repBuf != null && repIndex > 0) {
				byte[] exchangeData = getProtoData();
				exchangeKeyResult = connector.doExchangeKey(exchangeData);
				if (exchangeKeyResult != null && exchangeKeyResult.cipher != null) {
					// Clears the key-exchange reply so the response frame is assembled from offset
					// 0 and its header is read from the start of the buffer.
					repIndex = 0;
					repBuf = null;
					repBuf = new byte[MAX_BUFFER];
					LogUtil.i(TAG, "parser result != null");
					byte[] reqData = socketParams.getReqByteData();
					byte[] sendDataRequest = getWriteData(reqData);
					LogUtil.i(TAG, " sendDataRequest length = %s ", sendDataRequest.length);
					opStream = socket.getOutputStream();
					// From here on, traffic uses the cipher obtained from the key exchange; without
					// one the request is not sent at all.
					opStream.write(encrypt(sendDataRequest));
					opStream.flush();

					beginMills = System.currentTimeMillis();

					while (true) {
						ipStream = socket.getInputStream();
						int repStreamLen = ipStream.available();
						if (repStreamLen > 0) {
							LogUtil.i(TAG, " repStreamLen size = %s", repStreamLen);
							// Passing true decrypts each chunk before doReadAck reads it, so the
							// length header is taken from plaintext.
							boolean isBreak = readStream(ipStream, true);
							if (isBreak) {
								break;
							}
						}

						long curMills = System.currentTimeMillis();
						if (curMills - beginMills > MAX_INTERVAL) {
							LogUtil.i(TAG, " connect too long ,no data back ");
							break;
						}
					}

					handleResult();

				} else {
					// A result that exists but has no cipher is reported by the name of its err
					// value.
					transMsgFail(iSocketCallBack, exchangeKeyResult == null ? "exchange key fail" : exchangeKeyResult.err.name());
				}

			} else {
				transMsgFail(iSocketCallBack, "no exchange key reply");
			}
			repIndex = 0;
			repBuf = null;
			LogUtil.i(TAG, " finish  run ");

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			transMsgFail(iSocketCallBack, "SocketTimeoutException:" + e.getMessage());
			LogUtil.i(TAG, " SocketTimeoutException :" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			transMsgFail(iSocketCallBack, "IOException:" + e.getMessage());
			LogUtil.i(TAG, " IOException :" + e.getMessage());
		} catch (Exception e) {
			transMsgFail(iSocketCallBack, "Exception:" + e.getMessage());
			e.printStackTrace();
			LogUtil.i(TAG, " IOException :" + e.getMessage());
		} finally {
			// Runs on every path, including failures reported by the catch blocks above.
			SocketConnect.INSTANCE.removeConnect(socketParams);
			try {
				if (opStream != null) {
					opStream.close();
				}
				if (ipStream != null) {
					ipStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Chains three socketParams steps: parse the ack, extract the result data only when the ack is
	 * SUCCESS, then convert it to an IUdbResult. A null ack or null data gives "parse data fail",
	 * a null conversion gives "Parse Error ", and any other ack result is reported by its name.
	 */
	private void handleResult() {
		byte[] repData = getProtoData();
		UdbProtoParser.TransMsgAck transMsgAck = socketParams.parseResultAck(repData);
		if (transMsgAck == null) {
			transMsgError(iSocketCallBack);
		} else if (transMsgAck.result == UdbProtoParser.TransMsgAck.Result.SUCCESS) {
			UdbProtoParser.UdbProto resultData = socketParams.parseResultData(transMsgAck);
			if (resultData != null) {
				IUdbResult iUdbResult = socketParams.transResultData(resultData);
				if (iUdbResult != null) {
					transMsgSuc(iSocketCallBack, iUdbResult);
				} else {
					transMsgFail(iSocketCallBack, "Parse Error ");
				}
			} else {
				transMsgError(iSocketCallBack);
			}
		} else {
			transMsgFail(iSocketCallBack, transMsgAck.result);
		}
	}

	/**
	 * Posts to the main looper so the callback runs there; getAccountData is also evaluated on
	 * that thread, not the socket thread.
	 */
	private void transMsgSuc(ISocketCallBack iSocketCallBack, final IUdbResult iUdbResult) {
		LogUtil.i(TAG, " reqData length ,== null %s", iUdbResult == null);
		if (iSocketCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					iSocketCallBack.onResult(iUdbResult, socketParams.getAccountData(iUdbResult));
				}
			});

		}
	}

	private void transMsgError(ISocketCallBack iSocketCallBack) {
		if (iSocketCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					iSocketCallBack.onFail("parse data fail");
				}
			});
		}
	}

	/**
	 * Reports a non-success ack by the enum constant's name.
	 */
	private void transMsgFail(ISocketCallBack iSocketCallBack, final UdbProtoParser.TransMsgAck.Result result) {
		if (iSocketCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					iSocketCallBack.onFail(result.name());
				}
			});
		}
	}

	private void transMsgFail(ISocketCallBack iSocketCallBack, final String str) {
		if (iSocketCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					iSocketCallBack.onFail(str);
				}
			});
		}
	}

	/**
	 * Returns the frame body without its 4-byte header, or null when fewer than 4 bytes arrived;
	 * for example repIndex 10 yields the 6 bytes at repBuf[4..9]. The declared length is not
	 * checked here.
	 */
	private byte[] getProtoData() {
		byte[] exchangeData;
		if (repIndex - HEAD_SIZE_LEN < 0) {
			exchangeData = null;
		} else {
			exchangeData = new byte[repIndex - HEAD_SIZE_LEN];
			System.arraycopy(repBuf, HEAD_SIZE_LEN, exchangeData, 0, repIndex - HEAD_SIZE_LEN);
		}
		return exchangeData;
	}

	/**
	 * Appends the chunk, then reads the declared body length from the first 4 bytes. The frame is
	 * complete only when repIndex equals len + 4, so a header of 100 completes at exactly 104
	 * bytes; more or fewer bytes return false.
	 */
	private boolean doReadAck(byte[] readStream, int ipStreamLen) throws IOException {

		resizeBuffer(repIndex + ipStreamLen);
		System.arraycopy(readStream, 0, repBuf, repIndex, ipStreamLen);
		repIndex += ipStreamLen;

		int len = getLittleEndianInt(repBuf, 0);
		LogUtil.i(TAG, "  head length = %s , Index = %s", len, repIndex);
		resizeBuffer(Math.max(len, ipStreamLen));

		return repIndex == len + HEAD_SIZE_LEN;
	}

	/**
	 * Anything above 2 MiB throws IOException, which run reports as "IOException:too large buffer
	 * size".
	 */
	private void resizeBuffer(int len) throws IOException {
		boolean resize = (len > repBuf.length);
		if (resize) {
			if (len > 2 * 1024 * 1024) {
				LogUtil.i(TAG, "Expect " + len + " bytes buffer size. maybe OOM. give up");
				throw new IOException("too large buffer size");
			}
			// Rounds up to the next multiple of EACH_READ_SIZE, e.g. len 2500 gives 3072. A len
			// equal to the buffer's length is not resized.
			int newMaxSize = (len / EACH_READ_SIZE + 1) * EACH_READ_SIZE;
			byte[] buffer = new byte[newMaxSize];
			System.arraycopy(repBuf, 0, buffer, 0, repIndex);
			repBuf = buffer;
			MAX_BUFFER = newMaxSize;
		}
	}

	/**
	 * Reads chunks of up to EACH_READ_SIZE bytes, each read blocking for at most TIME_OUT. Returns
	 * true once doReadAck sees a complete frame, or false at end of stream.
	 */
	public boolean readStream(InputStream inStream, boolean needDecry) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[EACH_READ_SIZE];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			LogUtil.i(TAG, " readStream ");
			outSteam.write(buffer, 0, len);
			if (needDecry) {
				// Decrypts the chunk in place before doReadAck copies it, so repBuf holds
				// plaintext.
				decrypt(buffer, 0, len);
			}
			boolean isAck = doReadAck(buffer, len);
			if (isAck) {
				return true;
			}
			outSteam.write(buffer, 0, len);

		}
		LogUtil.i(TAG, " before return ");
		return false;
	}

	/**
	 * UDBSocket data structure: byte[] head + byte[] body; head: 4 bytes,
	 * little-endian body.len
	 * 
	 * @param toBeWritten
	 * @return
	 */
	private byte[] getWriteData(byte[] toBeWritten) {
		// For example, a 300-byte body yields 304 bytes whose header bytes are 0x2C 0x01 0x00
		// 0x00.
		int length = toBeWritten.length;
		LogUtil.i(TAG, " getWriteData length = %s ", length);
		ByteBuffer headBuffer = ByteBuffer.allocate(HEAD_SIZE_LEN);
		headBuffer.order(ByteOrder.LITTLE_ENDIAN);
		headBuffer.putInt(length);
		headBuffer.flip();
		byte[] sendData = new byte[toBeWritten.length + HEAD_SIZE_LEN];
		System.arraycopy(headBuffer.array(), 0, sendData, 0, HEAD_SIZE_LEN);
		System.arraycopy(toBeWritten, 0, sendData, HEAD_SIZE_LEN, toBeWritten.length);
		return sendData;
	}

	/**
	 * Assembles the 4 bytes with the least significant first; the masks remove sign extension from
	 * negative bytes. For example, 0x04 0x01 0x00 0x00 gives 260.
	 */
	public static int getLittleEndianInt(byte[] buffer, int start) {
		int v = 0;
		v |= buffer[start + 0] & 0xff;
		v |= (buffer[start + 1] << 8) & 0xff00;
		v |= (buffer[start + 2] << 16) & 0xff0000;
		v |= (buffer[start + 3] << 24) & 0xff000000;
		return v;
	}

	/**
	 * Returns the input unchanged when there is no exchange result or it has no cipher.
	 */
	protected byte[] encrypt(byte[] original) {
		if (null != exchangeKeyResult) {
			EncryptCipher c = exchangeKeyResult.cipher;
			if (c != null) {
				LogUtil.i(TAG, " encrypt  begin ");
				return c.encrypt(original);
			}
		}
		return original;
	}

	/**
	 * Decrypts the given range in place, and does nothing without a cipher.
	 */
	protected void decrypt(byte[] byteData, int start, int length) {
		if (null != exchangeKeyResult) {
			EncryptCipher c = exchangeKeyResult.cipher;
			if (c != null) {
				c.decrypt(byteData, start, length);
			}
		}
	}

}
