/*
 * Tests AsyncHttp.post against a JDK HttpServer on a free loopback port. The handler records the
 * request's Content-Type and body and answers 200 with a small JSON body. The callback stores
 * success, status, body and whether it ran on the main looper. The test idles the Robolectric main
 * looper until the callback fires or ten seconds pass, and stops the server. It then checks that
 * the body was multipart, carried the string and file entries, and left out the entry whose value
 * is null.
 */
package com.yy.androidlib.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {

    /**
     * Slot 0 holds the Content-Type header and slot 1 the UTF-8 decoded body, both written on the
     * server's handler thread.
     */
    private final String[] request = new String[2];
    /**
     * The slots hold success, status code, body text and the on-main-looper flag; while slot 0 is
     * null, no callback has run.
     */
    private final Object[] reply = new Object[4];

    /** a post with a File entry goes out multipart and its reply comes back on the main thread */
    @Test
    public void postUploadsFileAndCallsBackOnMain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                request[0] = exchange.getRequestHeaders().getFirst("Content-Type");
                request[1] = new String(readAll(exchange.getRequestBody()), "UTF-8");
                byte[] body = "{\"result\":true}".getBytes("UTF-8");
                // The length given is the byte count of the UTF-8 body, which must match what is
                // written next.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            File photo = File.createTempFile("photo", ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write("JPEGDATA".getBytes("UTF-8"));
            out.close();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo/add";
            // The "token" entry has a null value, and the assertion at 149 expects it to be
            // missing from the body.
            AsyncHttp.post(url, Arrays.asList(
                    new FormEntry(FormEntry.Type.String, "label", "广东广州"),
                    new FormEntry(FormEntry.Type.String, "token", null),
                    new FormEntry(FormEntry.Type.File, "photo", photo.getPath())), new AsyncHttp.Callback() {
                @Override
                public void onResult(String url, boolean success, int statusCode, String result) {
                    reply[0] = success;
                    reply[1] = statusCode;
                    reply[2] = result;
                    reply[3] = Looper.myLooper() == Looper.getMainLooper();
                }
            });
            // The callback is posted to the main looper, which runs here only when idled, so each
            // turn sleeps and then idles it. On a timeout reply[0] stays null and the first
            // assertion fails.
            for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Running this in finally frees the port even when the wait or the post throws.
            server.stop(0);
        }
        assertEquals(true, reply[0]);
        assertEquals(200, reply[1]);
        assertEquals("{\"result\":true}", reply[2]);
        assertEquals(true, reply[3]);
        assertTrue(request[0].startsWith("multipart/form-data; boundary="));
        assertTrue(request[1].contains("name=\"label\"") && request[1].contains("广东广州"));
        assertTrue(request[1].contains("filename=\"") && request[1].contains("JPEGDATA"));
        assertTrue(!request[1].contains("name=\"token\""));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, and only the n bytes actually read are copied.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
