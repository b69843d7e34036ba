/*
 * Bridges the framework's fragment to a layout id supplied by the subclass, and routes init() to
 * initViews.
 */
package com.school.spot.reading.custom;

import android.view.View;

import com.talnorio.android.framework.component.TalnoRioFragment;

import java.util.List;

/**
 * Base of the textbook's fragments: the framework's fragment with the layout id and init() handed on.
 */
public abstract class BaseFragment extends TalnoRioFragment {

    protected abstract int getLayoutID();

    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return getLayoutID();
    }

    @Override
    protected void init() {
        initViews();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The three permission hooks return null, so by default a fragment supplies no permission
     * list, no explanation and no listener.
     */
    @Override
    protected String requestPermissionsInfo() {
        return null;
    }

    @Override
    protected onRequestPermissionsListener setOnRequestPermissionsListener() {
        return null;
    }

    @Override
    protected List<String> needPermissions() {
        return null;
    }
}
