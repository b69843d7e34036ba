/*
 * Shows an empty-state tip screen that closes on any click sent to onClick, including taps on the
 * layout registered in initViews.
 */
package com.school.spot.reading.activity;

import android.view.View;

import com.school.spot.reading.R;
import com.school.spot.reading.custom.BaseActivity;

public class EmptyTipActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_empty_tip;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setViewsListener(R.id.layout);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        finish();
    }
}
