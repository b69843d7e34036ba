package com.school.spot.reading.activity.textbook;

import com.school.spot.reading.R;
import com.school.spot.reading.custom.BaseActivity;

/**
 * 复习页面
 */
public class ReviewActivity extends BaseActivity {

    /**
     * get the layout id
     *
     * @return the layout id
     */
    @Override
    public int getLayoutID() {
        // The screen adds only its layout. All other behaviour comes from BaseActivity.
        return R.layout.activity_review;
    }
}
