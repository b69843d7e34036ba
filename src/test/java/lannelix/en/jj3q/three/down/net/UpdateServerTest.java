/*
 * Starts MainActivity against a server restarted with version code 18 and expects an UpgradeDialog
 * to show. It then restarts the server with 17 and expects no dialog once the app's update request
 * has been answered.
 */
package lannelix.en.jj3q.three.down.net;

import android.app.Dialog;

import lannelix.en.jj3q.three.down.activity.MainActivity;
import lannelix.en.jj3q.three.down.custom.UpgradeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;

public class UpdateServerTest extends ServerTestBase {

    @Test
    public void upgradeDialogOpensOnlyWhenTheServersVersionIsNewer() throws Exception {
        // The server started in @Before holds the port, so it must stop before one with another
        // version code can bind there.
        server.stop();
        startServer(18);
        start(MainActivity.class);
        await("upgrade dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof UpgradeDialog && dialog.isShowing();
            }
        });

        // Clearing the recorded dialogs means any dialog found later comes from the second start.
        ShadowDialog.reset();
        server.stop();
        startServer(17);
        start(MainActivity.class);
        // the home screen asked first; once this answer is here, its own has been handled
        Answer answer = new Answer();
        RequestManager.appUpdate(answer);
        answer.await();
        // Extra looper time lets a dialog posted after the answer show up before the test asserts
        // that none did.
        idleAWhile();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
