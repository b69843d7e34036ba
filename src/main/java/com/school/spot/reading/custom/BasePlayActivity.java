/*
 * Gives each playing screen its own PlayManager, created in initParameter so it exists before
 * initViews and loadData run.
 */
package com.school.spot.reading.custom;

import com.school.spot.reading.business.PlayManager;

/**
 * A screen that plays the book's voices through its own PlayManager.
 */
public abstract class BasePlayActivity extends BaseActivity {

    protected PlayManager mPlayManager;

    @Override
    protected void initParameter() {
        super.initParameter();
        mPlayManager = new PlayManager(this);
    }
}
