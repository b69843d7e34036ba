/*
 * One end-to-end test of the two download screens against the server from ServerTestBase. From
 * MainActivity it opens the textbook screen, waits for its spinner to hold two groups and checks
 * the head title. It then opens the app list and waits for two groups. Next it plants a
 * half-length .temp file of zeros where the app caches that app's download and starts the download
 * from the list. The finished file must keep those zeros and carry the server's bytes after them,
 * which holds only if the rest was fetched from the middle.
 */
package lannelix.en.jj3q.three.down.net;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.MainActivity;
import lannelix.en.jj3q.three.down.activity.download.DownloadActivity;
import lannelix.en.jj3q.three.down.activity.download.DownloadTextbookActivity;
import lannelix.en.jj3q.three.down.net.bean.AppsInfo;

import com.talnorio.android.framework.util.TalnoRioFileUtil;
import com.talnorio.android.framework.util.TalnoRioMd5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DownloadServerTest extends ServerTestBase {

    @Test
    public void downloadScreensListTheServersGroupsAndDownloadAFile() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.main_download_textbook);
        // Robolectric only records started activities, so the intent is taken from that record and
        // a real activity is built from it.
        final DownloadTextbookActivity textbooks = Robolectric.buildActivity(DownloadTextbookActivity.class,
                awaitStarted(DownloadTextbookActivity.class)).setup().get();
        await("textbook groups", new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the spinner's adapter holds both groups.
                return ((Spinner) textbooks.findViewById(R.id.download_spinner)).getAdapter().getCount() == 2;
            }
        });
        Spinner spinner = (Spinner) textbooks.findViewById(R.id.download_spinner);
        // Position 1 is the second group.
        assertEquals("Maths", ((AppsInfo.DataBean) spinner.getItemAtPosition(1)).getApptypename());
        TextView root = (TextView) textbooks.findViewById(R.id.download_head).findViewById(R.id.download_title);
        assertEquals("Textbook collection", root.getText().toString());

        click(home, R.id.main_download_app);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                awaitStarted(DownloadActivity.class)).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        await("app groups", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // the list leaves out this app itself
        AppsInfo.DataBean.AppsBean app = (AppsInfo.DataBean.AppsBean) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("English grade 4", app.getAppname());

        // a download broken off halfway (marked with zeros) is kept: only the rest is fetched, with Range
        Context context = RuntimeEnvironment.getApplication();
        // The cache path for this url: the MD5 of the download url plus .apk, in the app cache
        // folder.
        final File saved = new File(TalnoRioFileUtil.getAppCache(context) + "/" + TalnoRioMd5Util.getMD5(app.getDownloadurl()) + ".apk");
        // The file the server sends, read straight from disk for comparison.
        byte[] expected = Files.readAllBytes(new File("stubs/standin/server/files/english4.apk").toPath());
        try (FileOutputStream out = new FileOutputStream(saved.getPath() + ".temp")) {
            // Half the length in zero bytes. A 2001-byte file gets 1000 zeros, since the division
            // rounds down.
            out.write(new byte[expected.length / 2]);
        }
        // The expected bytes get the same zeros over the same first half, so a match shows the
        // planted part was kept and only the rest was appended.
        Arrays.fill(expected, 0, expected.length / 2, (byte) 0);
        list.performItemClick(null, 1, 0);
        // Confirms the dialog the list click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Completion is taken as the final file appearing.
        await("download", new Callable<Boolean>() {
            public Boolean call() {
                return saved.exists();
            }
        });
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }
}
