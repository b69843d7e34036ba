/*
 * GridView meant to sit inside a scrolling parent. It always measures to the full height of its
 * content and swallows move gestures, so the parent does the scrolling.
 */
package com.talnorio.android.framework.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 主要功能：在ListView中应用GridView进行数据填充
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TalnoRioGridView extends GridView {

    public TalnoRioGridView(Context context) {
        super(context);
    }

    public TalnoRioGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalnoRioGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TalnoRioGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits carry the mode. With AT_MOST the grid takes the height of all its rows instead of a
        // scrollable window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed without being dispatched, so neither the grid nor its children
        // see drags; down and up events still pass through for clicks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
