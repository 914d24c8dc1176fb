/*
 * Tests a resumable file download task and an image-loading task against a local HTTP server that
 * is started before each test and stopped after it. The server's handler logs each Range header
 * and serves the PNG bytes from the asked offset, answering 206 for ranged requests and sending no
 * Content-Length on /chunked.png. The download test runs three tasks in turn through one shared
 * callback, clearing its outcome slot between runs. The image test covers a cache hit, a download
 * that fills the cache, and a view retagged while its task runs.
 */
package com.example.demoqrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.example.utils.ImageCache;
import com.example.utils.ImageGetTask;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import calneno.asynctask.DownloadAsyncTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadAndImageTest extends AppTestBase {
    /**
     * The bytes both server paths hand out; the download test compares the saved file with them
     * byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP4z8DwHwAFAAH/VscvDQAAAABJRU5ErkJggg==");
    private HttpServer files;
    private String base;
    /**
     * Range header of every request in arrival order, with null when a request had none; the
     * download test reads only the latest entry.
     */
    private final List<String> ranges = new ArrayList<>();

    /**
     * Serves PNG at /one.png, and at /chunked.png without a Content-Length, honouring
     * "Range: bytes=N-" as a file host does; keeps the ranges asked for.
     */
    @Before
    public void startFileServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler png = exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Stripping every non-digit turns "bytes=10-" into "10", so the body starts at offset
            // 10; with no header the whole array is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] body = Arrays.copyOfRange(PNG, from, PNG.length);
            boolean chunked = exchange.getRequestURI().getPath().equals("/chunked.png");
            // For HttpServer a length of 0 means a chunked body with no Content-Length, which lets
            // the task be tested on a stream whose size it cannot know in advance.
            exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        files.createContext("/one.png", png);
        files.createContext("/chunked.png", png);
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort();
    }

    @After
    public void stopFileServer() {
        files.stop(0);
    }

    @Test
    public void downloadResumesAnInterruptedTempFileEndsWithoutALengthAndFailsOnAMissingFile() throws Exception {
        // The target sits in the app's cache directory, and its parent is created so the partial
        // file can be written beside it.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/one.png");
        target.getParentFile().mkdirs();
        File temp = new File(target.getPath() + DownloadAsyncTask.TEMP_EXTENSION_MARKER);
        // A temp file holding the first 10 bytes stands for an interrupted download, so the task
        // must resume from there and ask for "bytes=10-".
        Files.write(temp.toPath(), Arrays.copyOf(PNG, 10));
        View control = new View(RuntimeEnvironment.getApplication());
        String[] outcome = new String[1];
        DownloadAsyncTask.DownloadCallback callback = new DownloadAsyncTask.DownloadCallback() {
            public void downloadFinished() {
                outcome[0] = "finished";
            }

            public void downloadFailed() {
                outcome[0] = "failed";
            }
        };
        new DownloadAsyncTask(base + "/one.png", target.getPath(), callback, control).execute();
        // Checked right after execute, so the control is hidden while the download runs and shown
        // again once it ends.
        assertEquals(View.GONE, control.getVisibility());
        waitFor(() -> outcome[0] != null);
        assertEquals("finished", outcome[0]);
        assertArrayEquals(PNG, Files.readAllBytes(target.toPath()));
        // A completed download leaves no temp file behind, because its contents end up in the
        // target.
        assertFalse(temp.exists());
        assertEquals("bytes=10-", ranges.get(ranges.size() - 1));
        assertEquals(View.VISIBLE, control.getVisibility());

        outcome[0] = null;
        // A fresh target with no temp file, so this request carries no Range and its length is
        // unknown until the stream ends.
        new DownloadAsyncTask(base + "/chunked.png", target.getPath() + "3", callback, control).execute();
        waitFor(() -> outcome[0] != null);
        assertEquals("finished", outcome[0]);
        assertArrayEquals(PNG, Files.readAllBytes(new File(target.getPath() + "3").toPath()));

        outcome[0] = null;
        // No context is registered for /none.png, so HttpServer answers 404 and the task reports
        // downloadFailed.
        new DownloadAsyncTask(base + "/none.png", target.getPath() + "2", callback, control).execute();
        waitFor(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
    }

    @Test
    public void imageTaskUsesTheCacheElseDownloadsAndCachesForTheSameView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap cached = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The cache is seeded under a URL the server never serves, so the shown bitmap can only
        // come from the cache, which assertSame confirms.
        ImageCache.setImage(base + "/cached.png", cached);
        view.setTag(base + "/cached.png");
        new ImageGetTask(view, null).execute(base + "/cached.png");
        waitFor(() -> view.getDrawable() != null);
        assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());

        String url = base + "/one.png";
        view.setTag(url);
        new ImageGetTask(view, null).execute(url);
        // Passes once the downloaded bitmap is in the cache and is the same object the view shows.
        waitFor(() -> ImageCache.getImage(url) != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == ImageCache.getImage(url));

        ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
        reused.setTag(url);
        ImageGetTask task = new ImageGetTask(reused, null);
        task.execute(url);
        // The view is retagged after the task starts, and get blocks until its background work
        // ends; the view stays empty because its tag no longer matches the URL.
        reused.setTag("another campaign");
        task.get();
        waitFor(() -> true);
        assertNull(reused.getDrawable());
    }
}
