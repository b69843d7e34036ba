/*
 * Full-screen launch screen that opens MainActivity one second after it is allowed to. On first
 * start it waits for the protocol dialog from Utils.showDialog to be confirmed before posting the
 * delayed runnable; on later starts it posts the runnable at once. onDestroy removes any pending
 * runnable, so MainActivity is not started after the splash is gone.
 */
package lannelix.en.jj3q.three.down.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.SharedHandler;

public class SplashActivity extends BaseActivity {

    private Handler mHandler = new Handler();
    private MyRunnalbe myRunnalbe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, so both window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParameter() {
        super.initParameter();

        myRunnalbe = new MyRunnalbe();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Defaults to true when nothing is stored, so a fresh install always sees the dialog
        // first.
        boolean firstStart = SharedHandler.getShared().getBooleanValue("key_firstStart", true);
        if (firstStart) {
            Utils.showDialog(this, new IProtocolCallback() {
                @Override
                public void onConfirm() {
                    mHandler.postDelayed(myRunnalbe, 1000);
                }
            });
        } else {
            mHandler.postDelayed(myRunnalbe, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(myRunnalbe);
        }
        super.onDestroy();
    }

    /**
     * finish takes the splash off the back stack, so Back from MainActivity does not return here.
     */
    private void doMainPage() {
        Utils.startWithActivity(this, MainActivity.class);
        finish();
    }
    class MyRunnalbe implements Runnable {

        @Override
        public void run() {
            doMainPage();
        }
    }
    public interface IProtocolCallback {
        void onConfirm();
    }


    @Override
    public int getLayoutID() {
        return R.layout.activity_splash;
    }
}
