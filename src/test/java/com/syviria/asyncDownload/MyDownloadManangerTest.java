/*
 * Checks that the download manager saves a served file and answers the script with result true. A
 * refused connection and a missing path both answer false and leave no file behind. A loopback
 * HTTP server serves one path, and a port that was opened and then closed gives the refused
 * connection. Each download carries its own id, and answers are matched by that id.
 */
package com.syviria.asyncDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.Script;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadManangerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadSavesTheFileOrAnswersFalse() throws Exception {
        Script.start();
        // The byte values repeat 0 to 255, so a truncated or reordered download would not match.
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 makes the system choose a free port, which getAddress reports below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.bin", exchange -> {
            // Giving the length sends a fixed Content-Length of 5000.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        int closedPort;
        // The socket is closed at once, so nothing listens on that port and connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            File saved = new File(tmp.getRoot(), "pack.bin");
            MyDownloadMananger.download(7, "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.bin", saved.getPath());
            MyDownloadMananger.download(8, "http://127.0.0.1:" + closedPort + "/pack.bin", tmp.getRoot() + "/none.bin");
            // No context matches "/gone.bin", so the server answers 404.
            MyDownloadMananger.download(9, "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.bin", tmp.getRoot() + "/gone.bin");
            assertTrue(Script.answer("onAsyncDownload", 7).get("result").getAsBoolean());
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertFalse(Script.answer("onAsyncDownload", 8).get("result").getAsBoolean());
            assertFalse(Script.answer("onAsyncDownload", 9).get("result").getAsBoolean());
            // A download that fails on a 404 must not leave an empty or partial file.
            assertFalse(new File(tmp.getRoot(), "gone.bin").exists());
        } finally {
            server.stop(0);
        }
    }
}
