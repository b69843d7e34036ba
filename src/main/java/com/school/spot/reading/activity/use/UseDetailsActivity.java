/*
 * Shows a unit's grammar text from the content extra and, 300 ms later, plays the comma-separated
 * audio assets from the paths extra through the mPlayManager inherited from BasePlayActivity.
 * Empty content opens EmptyTipActivity instead. Pending playback is cancelled and the manager
 * exited when the screen is destroyed.
 */
package com.school.spot.reading.activity.use;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.activity.EmptyTipActivity;
import com.school.spot.reading.custom.BasePlayActivity;

public class UseDetailsActivity extends BasePlayActivity {


    TextView tvContent;
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutID() {
        return R.layout.activity_use_details;
    }

    @Override
    protected void initParameter() {
        super.initParameter();

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvContent = (TextView) findViewById(R.id.content);

        String content = getIntent().getStringExtra("content");
        String paths = getIntent().getStringExtra("paths");
        // Returning here skips the delayed playback, so nothing plays for an empty unit.
        if (TextUtils.isEmpty(content)) {
            startActivity(new Intent(this, EmptyTipActivity.class));
            finish();
            return;
        }
        // Each full stop starts a new line indented by two tabs, and the first line gets two tabs
        // as well.
        content = content.replace("。", "。\n\t\t");
        content = "\t\t" + content;
        tvContent.setText(content);
        final String finalPaths = paths;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(finalPaths)) {
                    String[] assets = finalPaths.split(",");
                    mPlayManager.playAssets(assets);
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the delayed playback from starting after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mPlayManager.exit();
    }
}
