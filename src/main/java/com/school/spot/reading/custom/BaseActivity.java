/*
 * Adapts the framework's activity into a fixed startup sequence. init() runs initParameter, then
 * initViews, then loadData, so fields set up in the first hook already exist when views and data
 * are loaded. Subclasses supply the layout through getLayoutID, and get helpers for click wiring
 * and empty-field checks.
 */
package com.school.spot.reading.custom;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.school.spot.reading.utils.ToastUtil;
import com.talnorio.android.framework.component.TalnoRioActivity;

import java.util.List;

/**
 * Base of every screen: the framework's activity with the layout id and init() handed on.
 */
public abstract class BaseActivity extends TalnoRioActivity {

    public abstract int getLayoutID();

    protected void initParameter() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return getLayoutID();
    }

    @Override
    protected void init() {
        initParameter();
        initViews();
        loadData();
    }

    /**
     * Ids with no matching view are skipped; every view that is found sends its clicks to this
     * activity's onClick.
     */
    public void setViewsListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * True, with a message, when the field is empty.
     */
    public boolean isEmpty(EditText editText, String param) {
        // Only zero-length text counts as empty, so a single space passes the check.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            ToastUtil.showAppToast(this, param + "不能为空");
            return true;
        }
        return false;
    }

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
