/*
 * Shows the "content" text extra and plays the comma-separated asset list from the "paths" extra
 * through a PlayManager. Playback follows the activity's lifetime: the manager is built in
 * initParameter and exited in onDestroy.
 */
package com.school.spot.reading.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.business.PlayManager;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

public class JiexiActivity extends BaseActivity {

    TextView tvMSG;
    private PlayManager mPlayManager;
    @Override
    public int getLayoutID() {
        return R.layout.activity_jiexi;
    }

    @Override
    protected void initParameter() {
        super.initParameter();
        mPlayManager = new PlayManager(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.ait_back);
        String content = getIntent().getStringExtra("content");
        String path = getIntent().getStringExtra("paths");
        // Content is checked before any audio starts, so an empty lesson closes without playing
        // sound.
        if(TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this,"课文解析为空");
            finish();
            return;
        }
        // A missing "paths" extra just skips audio. Example: "a.mp3,b.mp3" splits into the array
        // {a.mp3, b.mp3} for playAssets.
        if(!TextUtils.isEmpty(path)) {
            String[] paths = path.split(",");
            mPlayManager.playAssets(paths);
        }

        tvMSG = (TextView)findViewById(R.id.jiexiMSG);
        tvMSG.setText(content);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.ait_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayManager.exit();
    }
}
