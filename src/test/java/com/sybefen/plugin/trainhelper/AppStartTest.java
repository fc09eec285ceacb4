/*
 * Checks that Robolectric's start of the manifest application sets App's static context and screen
 * size. It then checks that a LogoutEvent posted on the default EventBus leaves a running OkGo
 * download paused. A local JDK HTTP server feeds the download slowly enough that it is still in
 * progress when the event arrives. The test waits on the DownloadInfo state, posts the event,
 * drains the main looper, and then checks the state, the speed and the last progress callback.
 */
package com.sybefen.plugin.trainhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.listener.DownloadListener;
import com.mibetra.fs.pluginapi.refresh_event.LogoutEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/** The manifest's application starts App; a logout then pauses a running download. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndLogoutPausesDownloads() throws Exception {
        assertNotNull(App.getTHApplication());
        assertTrue(App.intScreenWidth > 0);
        // Width no greater than height: the reported screen is portrait or square.
        assertTrue(App.intScreenWidth <= App.intScreenHeight);

        // Port 0 lets the system pick a free port, which is read back when the URL is built; a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so the slow handler, which sleeps between pieces, never holds up another
        // exchange.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/video.mp4", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // 1 MiB sent in 8 KiB pieces, 50 ms apart: several seconds in all
                exchange.sendResponseHeaders(200, 1 << 20);
                OutputStream out = exchange.getResponseBody();
                try {
                    byte[] piece = new byte[8192];
                    for (int i = 0; i < 128; i++) {
                        out.write(piece);
                        out.flush();
                        Thread.sleep(50);
                    }
                } catch (InterruptedException | IOException e) {
                    // the client went away
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        try {
            // A one-element array lets the anonymous listener record the state; -1 means no
            // progress callback has come yet.
            final int[] lastState = {-1};
            DownloadListener listener = new DownloadListener() {
                @Override
                public void onProgress(DownloadInfo downloadInfo) {
                    lastState[0] = downloadInfo.getState();
                }

                @Override
                public void onFinish(DownloadInfo downloadInfo) {
                }

                @Override
                public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
                }
            };
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4";
            DownloadManager manager = DownloadManager.getInstance();
            manager.setTargetFolder(App.getTHApplication().getFilesDir().getPath());
            // The tag "appStartTest" is the key that getDownloadInfo uses below; video.mp4 is the
            // file name in the folder set above.
            manager.addTask("video.mp4", "appStartTest", OkGo.get(url), listener);
            DownloadInfo info = manager.getDownloadInfo("appStartTest");
            long deadline = System.currentTimeMillis() + 10000;
            // Real-time polling, because the download runs on other threads; after 10 s without
            // DOWNLOADING, the next assertion fails.
            while (info.getState() != DownloadManager.DOWNLOADING && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(DownloadManager.DOWNLOADING, info.getState());

            EventBus.getDefault().post(new LogoutEvent());
            // Draining the main looper runs whatever handling of the logout was posted there
            // before the state is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(DownloadManager.PAUSE, info.getState());
            assertEquals(0, info.getNetworkSpeed());
            // The last progress callback must itself report PAUSE, so listeners learn of the pause
            // as well as the DownloadInfo.
            assertEquals(DownloadManager.PAUSE, lastState[0]);
        } finally {
            // stop(0) closes at once; a handler still writing then gets an IOException, which it
            // swallows.
            server.stop(0);
        }
    }
}
