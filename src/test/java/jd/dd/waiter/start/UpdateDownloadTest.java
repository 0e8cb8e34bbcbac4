/*
 * Signs in, waits for the update offer on the main screen, accepts it and checks the install
 * request that follows. The first loop steps the host until an AlertDialog is showing. The second
 * loop idles only the main looper until an ACTION_VIEW intent appears. The downloaded file is then
 * read from that intent's path and compared with the served package text.
 */
package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import jd.dd.waiter.http.download.DownloadManagerWraper;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;

/** The release the update check offers on the main screen is downloaded and handed to the installer. */
public class UpdateDownloadTest extends AppScreens {

    /**
     * Clears the static sInstance of DownloadManagerWraper before each test, so the main screen
     * here creates its own downloader rather than reusing one left from an earlier test.
     */
    @Before
    public void setUp() {
        // a new process: the downloader an earlier test's main screen made (with that screen) is gone
        ReflectionHelpers.setStaticField(DownloadManagerWraper.class, "sInstance", null);
    }

    @Test
    public void updateNowDownloadsTheOfferedPackageForTheInstaller() throws Exception {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");

        AlertDialog offer = null;
        long end = System.currentTimeMillis() + 10000;
        // Steps the host for up to 10 seconds and takes the newest dialog only once it is an
        // AlertDialog that is actually showing.
        while (offer == null && System.currentTimeMillis() < end) {
            mHost.step();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                offer = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull(offer);
        assertEquals("新版本：更稳定的连接", shadowOf(offer).getMessage().toString());
        assertEquals("立即更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Tapping the positive button starts the download of the offered release.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        end = System.currentTimeMillis() + 10000;
        while (install == null && System.currentTimeMillis() < end) {
            // the main looper only: the host's step would drop the installer's intent, not a screen of the app
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        assertNotNull(install);
        // The request carries the APK mime type and points at the downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("waiter-9.0.0.apk", install.getData().getLastPathSegment());
        // The file at the data path must hold exactly the served package text, which shows the
        // whole download was written.
        String pkg = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8);
        assertEquals("seller_android 9.0.0\n新版本：更稳定的连接\n", pkg);
    }
}
