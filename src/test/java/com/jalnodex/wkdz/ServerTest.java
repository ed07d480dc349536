/*
 * Gives each test class one in-process API server for its whole lifetime and routes the app's HTTP
 * through it using the proxy system properties. offline switches that route to a dead port and
 * back, and waitFor pumps the main looper so asynchronous answers are delivered. Server state
 * carries over between the tests of a class.
 */
package com.jalnodex.wkdz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the API server replacement, started in-process and
 * reached through Java's HTTP proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The proxy port is read back from the server rather than fixed.
        server = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Points the proxy at a closed port, so that every request fails to connect, or back at the server. */
    protected static void offline(boolean off) throws IOException {
        int port = server.getPort();
        if (off) {
            // Binding port 0 takes a free port, and closing the socket at once leaves nothing
            // listening there, so connections are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the ten-second deadline assertion, so one last check
            // always follows the final idle.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
