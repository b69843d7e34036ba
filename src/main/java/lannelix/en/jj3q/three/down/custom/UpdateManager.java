/*
 * Starts an app download, either behind a confirmation dialog or straight into a download in the
 * notification bar.
 */
package lannelix.en.jj3q.three.down.custom;

import android.content.Context;

import lannelix.en.jj3q.three.down.business.DownloadBusiness;

/**
 * 应用下载
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * ask 为 true 时先弹框确认再下载安装，否则直接在通知栏下载
     */
    public void downloadDialog(String url, String name, boolean ask) {
        if (ask) {
            new DownloadDialog(mContext, url, name).show();
        } else {
            // The URL's hash is used as the download id, so the same URL always gets the same id.
            new DownloadBusiness(mContext, url, name, url.hashCode()).download();
        }
    }
}
