/*
 * Robolectric tests of the dialogs that download an APK: the upgrade dialog built from an
 * UpgradeInfo.DataBean, the download dialog opened from MoreAppAdapter's head row, and
 * DownloadDialog on failure. Each test gets a fresh unheld 100 KB FileServer and a plain Activity
 * to host the dialogs. The beans are made with Gson from JSON text, so the keys must match the
 * names the app parses. A successful download is confirmed only by the install request it starts,
 * which awaitInstall waits for and checks against the served bytes.
 */
package lannelix.en.jj3q.three.down.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.adapter.MoreAppAdapter;
import lannelix.en.jj3q.three.down.bean.MoreAppBean;
import lannelix.en.jj3q.three.down.business.FileServer;
import lannelix.en.jj3q.three.down.net.bean.AppRootInfo;
import lannelix.en.jj3q.three.down.net.bean.UpgradeInfo;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogsTest {

    private FileServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Unheld, so each 102400-byte download completes without any release() call.
        server = new FileServer(100 * 1024, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the install request and checks it names the served file */
    private void awaitInstall() throws Exception {
        // A one-element array, so the anonymous Callable can hand back the intent it found.
        final Intent[] install = new Intent[1];
        FileServer.await("install", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the one found is kept
                // here instead of being read again.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(server.data, FileServer.installed(install[0]));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void upgradeDialogShowsTheVersionDownloadsAndAsksToInstall() throws Exception {
        // The keys versionName, description and downloadurl feed the dialog, with the download
        // pointing at the test server.
        UpgradeInfo.DataBean info = new Gson().fromJson("{\"versionCode\":18,\"versionName\":\"3.2.0\","
                + "\"description\":\"新单元\",\"downloadurl\":\"" + server.url("new.apk") + "\"}", UpgradeInfo.DataBean.class);
        UpgradeDialog dialog = new UpgradeDialog(activity, info);
        dialog.show();
        // The content shows the version name after a fixed prefix, then the description on the
        // next line.
        assertEquals("发现新版本 3.2.0\n新单元", text(dialog, R.id.dialog_upgrade_content));

        dialog.findViewById(R.id.dialog_upgrade_yes_btb).performClick();
        awaitInstall();
        // Checked after the install request, by which point the dialog must have closed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreAppsHeadOpensTheDownloadDialogThatDownloadsAndAsksToInstall() throws Exception {
        AppRootInfo.DataBean root = new Gson().fromJson("{\"appname\":\"全部教材\",\"lastmodifiedtime\":\"2024-05-01\","
                + "\"downloadurl\":\"" + server.url("all.apk") + "\"}", AppRootInfo.DataBean.class);
        MoreAppAdapter adapter = new MoreAppAdapter(activity);
        // The head row is chosen by type, and bindViewHolder for position 0 fills it from root.
        adapter.getData().add(new MoreAppBean<>(MoreAppBean.TYPE_HEAD, root));
        // A bare FrameLayout is enough as the parent for inflating the row.
        BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), MoreAppBean.TYPE_HEAD);
        adapter.bindViewHolder(holder, 0);
        assertEquals("2024-05-01", ((TextView) holder.itemView.findViewById(R.id.app_allTime)).getText().toString());

        holder.itemView.findViewById(R.id.app_allLayout).performClick();
        // The click shows a new dialog, and ShadowDialog returns the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt names the appname from root.
        assertEquals("是否下载《全部教材》", text(dialog, R.id.dialog_upgrade_content));
        dialog.findViewById(R.id.dialog_upgrade_yes_btb).performClick();
        awaitInstall();
    }

    @Test
    public void failedDownloadClosesTheDialogWithoutInstalling() throws Exception {
        // Makes whole-file answers 404, so the second url gets a refusal instead of bytes.
        server.status = 404;
        // no server on the first, a refusal from the second
        for (String url : new String[]{"http://127.0.0.1:1/gone.apk", server.url("missing.apk")}) {
            final DownloadDialog dialog = new DownloadDialog(activity, url, "课本");
            dialog.show();
            dialog.findViewById(R.id.dialog_upgrade_yes_btb).performClick();
            // A new dialog per url, and each must close on its own failure.
            FileServer.await("dialog closed", new Callable<Boolean>() {
                public Boolean call() {
                    return !dialog.isShowing();
                }
            });
        }
        // Neither failure may have started an install request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
