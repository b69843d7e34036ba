// Stand-in for FlycoDialog's BaseAlertDialog: a dialog whose content the subclass builds in onCreateView().
package com.flyco.dialog.widget.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.View;

public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends Dialog {

    protected Context mContext;
    private float mWidthScale = 1;

    public BaseAlertDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public abstract View onCreateView();

    /**
     * Called once the content view exists, before it shows
     */
    public void setUiBeforShow() {
    }

    /**
     * Width as a share of the screen width
     */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.mWidthScale = widthScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setUiBeforShow();
    }
}
