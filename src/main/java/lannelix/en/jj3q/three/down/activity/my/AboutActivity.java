/*
 * Shows the version label on an about screen and routes three tappable views: one opens an update
 * web page in the browser, one closes the screen, and one opens the ICP registration site in the
 * browser. A separate private routine can ask the server for upgrade data, compare the returned
 * version code with the installed one, and then either show an upgrade dialog or toast that the
 * app is current. Clicks reach onClick through the listeners set in initViews.
 */
package lannelix.en.jj3q.three.down.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.custom.UpgradeDialog;
import lannelix.en.jj3q.three.down.net.HttpHelper;
import lannelix.en.jj3q.three.down.net.RequestManager;
import lannelix.en.jj3q.three.down.net.bean.UpgradeInfo;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.talnorio.android.framework.interf.TalnoRioHttpResponseLintener;
import com.talnorio.android.framework.util.TalnoRioGsonUtil;
import com.school.spot.reading.custom.BaseActivity;
import com.school.spot.reading.utils.LogUtils;
import com.school.spot.reading.utils.ToastUtil;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void initViews() {
        super.initViews();

        TextView tvVersion = (TextView) findViewById(R.id.tvVer);
        tvVersion.setText("版本号：3.1.0");

        // The three ids passed here are the only ones the switch in onClick handles.
        setViewsListener(R.id.about_checkVersion, R.id.ait_back,R.id.icp_num);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_checkVersion:
                // Both browser cases build an ACTION_VIEW intent with a fixed URL, and
                // startActivity throws ActivityNotFoundException if no installed app can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.app-vendor.example/app_url/app_update_jjb3q3x.html");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.ait_back:
                finish();
                break;
            case R.id.icp_num:
                Intent intent_icp_num = new Intent(Intent.ACTION_VIEW);
                Uri content_url_icp_num = Uri.parse("https://beian.miit.gov.cn");
                intent_icp_num.setData(content_url_icp_num);
                startActivity(intent_icp_num);
                break;
        }
    }

    private void checkAppUpdate() {
        RequestManager.appUpdate(new TalnoRioHttpResponseLintener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "=====>response = " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String retCode = obj.optString("code");
                    // Only a success code goes on to the version comparison; any other code ends
                    // here without a toast.
                    if (HttpHelper.isSucess(retCode)) {
                        int current_vCode = Utils.getAppVersionCode(AboutActivity.this);
                        UpgradeInfo mUpgrade = TalnoRioGsonUtil.toObject(response, UpgradeInfo.class);
                        // The dialog appears only when the server's version code is strictly
                        // greater, e.g. 12 against an installed 11; an equal 11, a null bean or a
                        // missing data block falls through to the "already latest" toast.
                        if (mUpgrade != null &&  mUpgrade.getData() != null && mUpgrade.getData().getVersionCode() > current_vCode) {
                            new UpgradeDialog(AboutActivity.this, mUpgrade.getData()).show();
                        } else {
                            ToastUtil.showAppToast(AboutActivity.this, "已是最新版本");
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON or a failed mapping lands here and is only logged, with no
                    // message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A request error shows the same "already the latest version" toast as the
                // up-to-date case.
                ToastUtil.showAppToast(AboutActivity.this, "已是最新版本");

            }

            @Override
            public void onCompleted() {

            }
        });

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_about;
    }
}
