/*
 * Starts a loopback HttpServer that answers with the text in the body field. The tests check that
 * CallServiceWithoutAsyncTask returns the last line as a number, or 0 for text that is not a
 * number or for an unreachable server. They also check that onResponseReceived runs on the main
 * looper.
 */
package com.obbevel.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CallServiceWithoutAsyncTaskTest {

    HttpServer server;
    String url;
    /**
     * Written by the test thread and read on the server's handler thread.
     */
    volatile String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, so the Content-Length matches
            // what is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Uses the numeric loopback address, not a host name.
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void answersLastLineOrZeroOnMainThread() throws Exception {
        body = "12\n345\n";
        // The body "12\n345\n" gives 345, the last line.
        assertEquals(345L, call());
        body = "rank unknown\n";
        assertEquals(0L, call());
        // Once the server is stopped the connection fails, and the answer is still 0.
        server.stop(0);
        assertEquals(0L, call());
    }

    private long call() throws Exception {
        final Long[] result = new Long[1];
        final boolean[] onMain = new boolean[1];
        new CallServiceWithoutAsyncTask(url) {
            @Override
            public void onResponseReceived(Long r) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = r;
            }
        }.doSomeTaskAsync();
        // Waits up to about 5 s, idling the main looper so the posted callback runs. On a timeout
        // onMain stays false, so assertTrue fails before the null result is unboxed.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(onMain[0]);
        return result[0];
    }
}
