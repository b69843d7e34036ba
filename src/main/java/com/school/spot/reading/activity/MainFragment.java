/*
 * Shows one book page image, loaded through Glide from the result of Utils.decryptImage on the
 * "path" argument. Once the image view is laid out, its real size replaces the screen-based scale
 * factors in MainActivity and in the shared SpotReadManager, so taps map onto the drawn image
 * rather than the whole screen. This relies on MainActivity.mSpotReadManager being set while the
 * fragment is laid out.
 */
package com.school.spot.reading.activity;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.school.spot.reading.R;
import com.school.spot.reading.custom.BaseFragment;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.Utils;

public class MainFragment extends BaseFragment {
    private static String TAG = "MainFragment";

    @Override
    protected int getLayoutID() {
        return R.layout.layout_main_item;
    }

    @Override
    protected void initViews() {
        super.initViews();
        String path = getArguments().getString("path");
        //加载图片
        final ImageView iv = (ImageView)findViewById(R.id.image);
        iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the scale is computed once per
                // view.
                iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = iv.getHeight();
                int width = iv.getWidth();
                LogUtils.d(TAG, "=========>width = " + width + "  height = " + height);
                // A zero size would give zero scales and a division by zero when taps are mapped,
                // so it is skipped. Example: a 1080x1600 view with the default 1080x1520 design
                // size gives 1.0 and about 1.053.
                if (width != 0 && height != 0) {
                    float mScaleWidth = width / MainActivity.sWidth;
                    float mScaleHeight = height / MainActivity.sHeight;
                    LogUtils.d(TAG, "=========>mScaleWidth = " + mScaleWidth + "  mScaleHeight = " + mScaleHeight);
                    MainActivity.mScaleWidth = mScaleWidth;
                    MainActivity.mScaleHeight = mScaleHeight;
                    MainActivity.mSpotReadManager.setScreenScale(mScaleWidth, mScaleHeight);
                }
            }
        });
        // The current-time signature gives every load a new cache key, so earlier cached results
        // are not reused for this image.
        Glide.with(getActivity()).load(Utils.decryptImage(path)).asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
