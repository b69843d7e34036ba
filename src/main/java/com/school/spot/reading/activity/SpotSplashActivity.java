/*
 * Splash screen that reads the app configuration through InitConfigManager, opens UnitActivity
 * when reading succeeds, and closes with a toast when it fails. While it waits, the activity acts
 * as its own Runnable and reposts every 300 ms to animate dots after the loading text. The lock
 * flag for UnitActivity comes from the intent before reading starts. onDestroy stops both the
 * config reader and the animation.
 */
package com.school.spot.reading.activity;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.business.InitConfigManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

public class SpotSplashActivity extends BaseActivity implements Runnable {
    private Handler mHandler = new Handler();
    private TextView mTip;
    private int mCount = 0;
    private InitConfigManager mConfigManager;
    @Override
    public int getLayoutID() {
        return R.layout.activity_splash_spot;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mConfigManager = new InitConfigManager();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTip = (TextView)findViewById(R.id.splash_content);

        // Starts the dot animation; after this, run reposts itself.
        mHandler.postDelayed(this, 300);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Defaults to locked when the caller passes no "lock" extra.
        UnitActivity.isLock = getIntent().getBooleanExtra("lock", true);
        //解析配置
        mConfigManager.startReadConfig(new InitConfigManager.IReadConfigCallback() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(SpotSplashActivity.this, UnitActivity.class));
                finish();
            }

            @Override
            public void onError() {
                finish();
                ToastUtil.showAppToast(SpotSplashActivity.this, "读取教程文件失败，请确认教材是否存在");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConfigManager.exit();
        // Removing the pending callback keeps the animation from touching views once the activity
        // is gone.
        mHandler.removeCallbacks(this);
        mHandler = null;
    }

    @Override
    public void run() {
        mCount ++;
        // mCount cycles 1 to 6 and then 0, so the text shows one to six dots, then none, and
        // starts again.
        if(mCount > 6) mCount = 0;
        String text = "正在加载" + getContent(mCount);
        mTip.setText(text);
        // Removing before posting keeps at most one callback pending, even if run is triggered
        // twice.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 300);
    }

    private String getContent(int count) {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0; i<count; i++) {
            stringBuffer.append(".");
        }
        return stringBuffer.toString();
    }
}
