/*
 * Reuses the download dialog with the new version's URL and name, and adds the version name and
 * description to its text before it is shown.
 */
package lannelix.en.jj3q.three.down.custom;

import android.content.Context;

import lannelix.en.jj3q.three.down.net.bean.UpgradeInfo;

/**
 * 版本更新Dialog：显示新版本，下载后安装
 */
public class UpgradeDialog extends DownloadDialog {

    UpgradeInfo.DataBean mUpgradeInfo;

    public UpgradeDialog(Context context, UpgradeInfo.DataBean mUpgradeInfo) {
        super(context, mUpgradeInfo.getDownloadurl(), mUpgradeInfo.getVersionName());
        this.mUpgradeInfo = mUpgradeInfo;
    }

    @Override
    public void setUiBeforShow() {
        // The parent's UI setup runs first, so this text replaces anything it put in the content
        // view.
        super.setUiBeforShow();
        dialogUpgradeContent.setText("发现新版本 " + mUpgradeInfo.getVersionName() + "\n" + mUpgradeInfo.getDescription());
    }
}
