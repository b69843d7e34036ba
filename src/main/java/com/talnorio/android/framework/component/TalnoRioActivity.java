/*
 * Base activity that inflates a subclass layout, runs subclass init, then asks for any missing
 * runtime permissions through EasyPermissions and reports the outcome to a subclass listener. The
 * layout id doubles as the permission request code, cast to a short. The request and both result
 * callbacks apply the same cast so that they match.
 */
package com.talnorio.android.framework.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class TalnoRioActivity extends FragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    protected List<String> NEED_PERMISSIONS = null;

    protected onRequestPermissionsListener onRequestPermissionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for subclasses; checkPermissions calls needPermissions() afresh instead of reading
        // this field.
        NEED_PERMISSIONS = needPermissions();

        onRequestPermissionsListener = setOnRequestPermissionsListener();

        // A layout id of zero or less skips setContentView, leaving the subclass to set its own
        // view in init.
        if (getLayoutId() > 0)
            setContentView(getLayoutId());
        init();

        // Runs after init, so views exist before any permission dialog appears.
        checkPermissions();
    }

    /*****************
     * 权限相关
     *************/

    private void checkPermissions() {
        if (needPermissions() != null && !needPermissions().isEmpty()) {

            String[] perms = needPermissions().toArray(new String[needPermissions().size()]);

            // The request is made only when some permission is missing and the rationale text is
            // non-empty; otherwise neither listener method is ever called. The (short) cast keeps
            // the low 16 bits as a signed value, so an id of 0x7f0b0012 becomes 18.
            if (!EasyPermissions.hasPermissions(this, perms) && !TextUtils.isEmpty(requestPermissionsInfo()))
                EasyPermissions.requestPermissions(this, requestPermissionsInfo(), (short) getLayoutId(), perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Results for other request codes are ignored. With a partial grant EasyPermissions calls
        // both methods, so the listener can get success and failure for one request.
        if (requestCode == (short) getLayoutId()) {

            if (onRequestPermissionsListener != null)
                onRequestPermissionsListener.onRequestSuccess();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == (short) getLayoutId()) {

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
