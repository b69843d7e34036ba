/*
 * Shows a grammar text passed in the "content" extra and plays the audio listed in the "paths"
 * extra after one second. Each '#' in the text becomes a line break. Empty content sends the user
 * to EmptyTipActivity and closes this screen. onDestroy removes pending playback and stops the
 * player.
 */
package com.school.spot.reading.activity.textbook;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.school.spot.reading.R;
import com.school.spot.reading.activity.EmptyTipActivity;
import com.school.spot.reading.business.PlayManager;
import com.school.spot.reading.custom.BaseActivity;

public class GrammarActivity extends BaseActivity {

    private TextView mContent;
    PlayManager mPlayManager;
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutID() {
        return R.layout.activity_grammar;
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
        // With no text to show, the empty-tip screen takes over and playback is never scheduled.
        if (TextUtils.isEmpty(content)) {
            startActivity(new Intent(this, EmptyTipActivity.class));
            finish();
            return;
        }
        // Declared final so the delayed Runnable can use it.
        final String paths = getIntent().getStringExtra("paths");
        // Example: "line one#line two" is shown on two lines.
        content = content.replace("#", "\n");
        mContent = (TextView) findViewById(R.id.content);
        mContent.setText(content);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(paths)) {
                    // A comma-separated value such as "a.mp3,b.mp3" is split and passed to the
                    // player in a single call.
                    String[] ls = paths.split(",");
                    mPlayManager.playAssets(ls);
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ait_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending posts keeps the delayed playback from starting after the screen has
        // closed.
        mHandler.removeCallbacksAndMessages(null);
        mPlayManager.exit();
    }
}
