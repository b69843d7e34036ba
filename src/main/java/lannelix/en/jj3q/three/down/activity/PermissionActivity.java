/*
 * Checks for the phone-state permission. If it is already granted, the screen closes at once;
 * otherwise it supplies the permission, an explanation and a listener through the base's hooks,
 * and either answer closes the screen.
 */
package lannelix.en.jj3q.three.down.activity;

import android.Manifest;

import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.ToastUtil;

import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 申请读取手机状态的权限，结果返回后关闭
 */
public class PermissionActivity extends BaseActivity {

    @Override
    public int getLayoutID() {
        return 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 已有权限时无需申请
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            finish();
        }
    }

    @Override
    protected List<String> needPermissions() {
        // The only permission this screen asks for; the base class returns null here.
        return Collections.singletonList(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    protected String requestPermissionsInfo() {
        return "需要读取手机状态的权限来识别设备";
    }

    @Override
    protected onRequestPermissionsListener setOnRequestPermissionsListener() {
        return new onRequestPermissionsListener() {
            @Override
            public void onRequestSuccess() {
                finish();
            }

            @Override
            public void onRequestFaild() {
                // A refusal shows its message through the application context, which outlives this
                // screen after finish.
                ToastUtil.showAppToast(PermissionActivity.this, "没有读取手机状态的权限");
                finish();
            }
        };
    }
}
