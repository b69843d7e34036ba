/*
 * Base fragment that does the same work as the activity base, but inside onCreate: it reads the
 * needed permissions and listener, requests missing permissions, inflates the subclass layout and
 * calls init. onCreateView then hands back that already inflated view. findViewById searches this
 * cached view, so it works from init onward. The permission request code is the layout id masked
 * to its low 8 bits, and the result callbacks compare against the same mask.
 */
package com.talnorio.android.framework.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class TalnoRioFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Inflated once in onCreate and returned by every later onCreateView call.
     */
    protected View mContentView;

    protected List<String> NEED_PERMISSIONS = null;

    protected onRequestPermissionsListener onRequestPermissionsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NEED_PERMISSIONS = needPermissions();

        onRequestPermissionsListener = setOnRequestPermissionsListener();

        // Unlike the activity base, permissions are requested before the layout is inflated and
        // before init runs.
        checkPermissions();

        // Inflated with no parent, so the XML root's layout_ attributes have no parent to apply
        // to.
        mContentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here if onCreate left the view null.
        if (mContentView == null)
            mContentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        return mContentView;
    }

    /**
     * Returns null when the layout id is not positive.
     */
    private View createView(LayoutInflater inflater) {
        View view = null;
        if (getLayoutId() > 0) {
            view = inflater.inflate(getLayoutId(), null);
        }

        return view;
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Valid only after onCreate has set mContentView.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /*****************
     * 权限相关
     *************/
    private void checkPermissions() {
        if (needPermissions() != null && !needPermissions().isEmpty()) {

            String[] perms = needPermissions().toArray(new String[needPermissions().size()]);

            // Requests only when a permission is missing and the rationale text is non-empty. The
            // mask keeps the low byte, so an id of 0x7f0b0012 gives 0x12, which is 18. Two layouts
            // with the same low byte share a request code.
            if (!EasyPermissions.hasPermissions(getActivity(), perms)
                    && !TextUtils.isEmpty(requestPermissionsInfo()))
                EasyPermissions.requestPermissions(this, requestPermissionsInfo(), getLayoutId() & 0xff, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which then calls the granted and/or denied
        // callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Uses the same mask as the request, so only a matching code reaches the listener.
        if (requestCode == (getLayoutId() & 0xff)) {

            if (onRequestPermissionsListener != null)
                onRequestPermissionsListener.onRequestSuccess();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == (getLayoutId() & 0xff)) {

            if (onRequestPermissionsListener != null)
                onRequestPermissionsListener.onRequestFaild();
        }
    }

    protected abstract String requestPermissionsInfo();

    protected abstract onRequestPermissionsListener setOnRequestPermissionsListener();

    protected abstract List<String> needPermissions();

    protected interface onRequestPermissionsListener {
        void onRequestSuccess();

        void onRequestFaild();
    }

    /*******************
     * Abstarct 相关接口
     ****************/

    protected abstract int getLayoutId();

    protected abstract void init();

}
