/*
 * Robolectric tests of Helper: installing a downloaded APK through an ACTION_VIEW intent, queuing
 * a download as a DownloadTable row, and opening BindPhoneActivity with WeChat ids. A
 * BindPhoneActivity started without those ids must finish with a toast.
 */
package lannelix.en.jj3q.three.down.utils;

import android.app.Application;
import android.content.Intent;

import lannelix.en.jj3q.three.down.activity.user.BindPhoneActivity;
import lannelix.en.jj3q.three.down.business.FileServer;
import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.db.bean.DownloadTable;
import lannelix.en.jj3q.three.down.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void installIntentIsHandedOnFromHelper() throws Exception {
        File apk = new File(Utils.getApkDownloadPath(), "a.apk");
        // Three known bytes let the test check the intent's target by its content, compared with
        // what FileServer.installed gives for the intent.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Helper.commandIntall(apk);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(new byte[]{1, 2, 3}, FileServer.installed(install));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A bitwise test, because other flags may be set as well; starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void downloadIsQueuedWhereTheInstallButtonLooksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Port 1 on the loopback address, where nothing answers; only the queued row is checked.
        String url = "http://127.0.0.1:1/book.apk";
        Helper.doDownloadService(app, url, "book");
        DownloadTable row = DBDataUtils.getInfo(DownloadTable.class, "url", url);
        assertEquals("book", row.itemName);
        // DownloadTextbookActivity installs from this path
        assertEquals(Utils.getApkDownloadPath() + File.separator + url + ".apk", row.path);
    }

    @Test
    public void bindMobileOpensTheBindScreenWithTheWechatIds() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        Helper.doBindMobile(entry, "open1", "union1", "token1");
        Intent bind = shadowOf(entry).getNextStartedActivity();
        // Started with the intent Helper built, the bind screen stays open; the one below, started
        // with no extras, must close.
        assertFalse(Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get().isFinishing());

        BindPhoneActivity empty = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
    }
}
