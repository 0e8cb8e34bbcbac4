/*
 * Robolectric tests pin down how file names and URLs map to file kinds and MIME types, how the
 * image loader reports a refused download to its handler, and how numbers are turned into display
 * text. The loader test runs a local HTTP server and pumps the main looper so the handler's
 * messages are delivered before the result is checked.
 */
package jd.dd.waiter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.TestApp;
import jd.dd.waiter.util.jss.asyncloadbitmap.ImageLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FileTypeTest {

    @Test
    public void fileKindsByNameChooseTheIconAndUpload() {
        // the file list picks its icon from the extension, in any case
        assertTrue(FileType.isExcel(FileType.getTypeIntByExtension(FileType.getExtension("report.XLSX"))));
        // The dot in the folder a.b does not change the result; only the text after the final dot
        // decides the kind.
        assertTrue(FileType.isWord(FileType.getTypeInt("/sdcard/a.b/letter.doc")));
        assertTrue(FileType.isPowerPoint(FileType.getTypeInt("talk.pptx")));
        assertTrue(FileType.isTxt(FileType.getTypeInt("notes.txt")));
        assertTrue(FileType.isAudio(FileType.getTypeInt("voice.mp3")));
        assertTrue(FileType.isExe(FileType.getTypeInt("setup.exe")));
        // uploads and downloads treat pictures differently, also from URLs
        assertTrue(FileType.isImage(FileType.getTypeInt("http://img.example/p/1.JPG")));
        assertFalse(FileType.isImage(FileType.getTypeInt("letter.doc")));
        // no extension, a dot only in a folder, or an unknown one: -1 and the generic icon
        assertEquals(-1, FileType.getTypeInt("README"));
        assertEquals(-1, FileType.getTypeInt("/data/my.dir/file"));
        assertEquals(-1, FileType.getTypeIntByExtension("xyz"));
        assertEquals("image/png", FileType.getMimeType("/x/saved.png"));
        // An unknown extension falls back to the wildcard type rather than null.
        assertEquals("*/*", FileType.getMimeType("file.xyz"));
        assertEquals("1.jpg", FileUtils.getFileName("http://img.example/p/1.jpg"));
    }

    @Test
    public void aPictureTheServerRefusesIsReportedAsFailed() throws Exception {
        // the picture's address answers 404: the loader still tells its handler, with retCode -1
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 makes the server send the 404 with no body.
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
        server.start();
        final List<Integer> codes = new ArrayList<>();
        try {
            new ImageLoader(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The default of 99 tells a missing code apart from the expected -1.
                    codes.add(msg.getData().getInt(ImageLoader.HANDLE_KEY_RETCODE, 99));
                }
            }).start("http://127.0.0.1:" + server.getAddress().getPort() + "/p/1.jpg");
            // This waits at most 50 × 100 ms = 5 seconds; idling the paused main looper delivers
            // the posted messages.
            for (int i = 0; i < 50 && codes.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally frees the port even if the loader throws.
            server.stop(0);
        }
        // Comparing the list's text checks that exactly one message arrived, with -1.
        assertEquals("[-1]", codes.toString());
    }

    @Test
    public void numberTextsOfTheDataPages() {
        // 12345 / 10000 = 1.2345 is cut to two decimals as 1.23 with the suffix, while 9999 is
        // below the threshold and stays unchanged.
        assertEquals("1.23万", DataUtils.getFormatAsTenThousand("12345"));
        assertEquals("9999", DataUtils.getFormatAsTenThousand("9999"));
        assertEquals("12.5", DataUtils.getFormatAsTenThousand("12.50"));
        assertEquals("--", DataUtils.getFormatAsTenThousand("--"));
        // The value gets comma grouping and two decimals, so 1234567.891 becomes 1,234,567.89, and
        // null gives "0".
        assertEquals("1,234,567.89", DataUtils.getFormatAtPopData("1234567.891"));
        assertEquals("0", DataUtils.getFormatAtPopData(null));
    }
}
