/*
 * Downloads one app package and hands it to Helper.commandIntall once it is on disk. The
 * constructor fixes the target file in the app cache, named by the MD5 of the URL, so the same URL
 * always maps to the same file and a finished download is reused instead of fetched again.
 * download() shows a notification, writes to a .temp file through xUtils, updates progress as
 * bytes arrive, and renames the file on success. downloadWithTalnoRioHttpUtil offers a second path
 * through another HTTP helper. Failures end in a toast and a cancelled notification.
 */
package lannelix.en.jj3q.three.down.business;

import android.content.Context;

import lannelix.en.jj3q.three.down.SchoolApp;
import lannelix.en.jj3q.three.down.custom.NotificationUtils;
import lannelix.en.jj3q.three.down.utils.Helper;

import com.talnorio.android.framework.http.TalnoRioHttpUtil;
import com.talnorio.android.framework.interf.TalnoRioHttpDownloadListener;
import com.talnorio.android.framework.util.TalnoRioFileUtil;
import com.talnorio.android.framework.util.TalnoRioFormatUtil;
import com.talnorio.android.framework.util.TalnoRioMd5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.school.spot.reading.utils.ToastUtil;

import java.io.File;

import rx.Subscription;

public class DownloadBusiness {

    NotificationUtils mNotificationUtils = null;
    /**
     * Identifies this download's notification, so show, progress and cancel all act on the same
     * entry.
     */
    private int mNotificationId = 1;
    private Context mContext;

    private String mUrl;
    private String mName;
    private File mSaveFile;

    private Subscription mDownload;

    public DownloadBusiness(Context context, String url, String name, int notificationId) {
        this.mContext = context;
        this.mNotificationUtils = new NotificationUtils(context);
        this.mNotificationId = notificationId;
        this.mUrl = url;
        this.mName = name;
        // Two objects made for the same URL point at the same file, which is what lets download()
        // reuse an earlier result.
        mSaveFile = new File(TalnoRioFileUtil.getAppCache(context) + "/" + TalnoRioMd5Util.getMD5(mUrl) + ".apk");
    }

    public void downloadWithTalnoRioHttpUtil() {
        mDownload = TalnoRioHttpUtil.getInstance().download(mUrl, mSaveFile, true, new TalnoRioHttpDownloadListener() {

            @Override
            public void onStart() {
                TalnoRioHttpUtil.getDownloadStartPercent(mSaveFile);
            }

            @Override
            public void onProgress(long max, long progress, double percent) {
                System.out.println("=========>onProgress = " + percent);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showAppToast(SchoolApp.sContext, "下载失败:" + e.getMessage());
                mNotificationUtils.cancel(mNotificationId);
            }

            @Override
            public void onCompleted() {
                mNotificationUtils.cancel(mNotificationId);
                // This listener writes straight to mSaveFile, so the file's existence after
                // completion is the only check before installing.
                if (mSaveFile.exists()) {
                    Helper.commandIntall(mSaveFile);
                } else {
                    ToastUtil.showAppToast(SchoolApp.sContext, "下载失败");
                }
            }
        });
    }

    public void download() {
        try {
            // An existing file at the final path is taken as a finished download and installed at
            // once, with no notification and no network call.
            if (mSaveFile.exists()) {
                Helper.commandIntall(mSaveFile);
                return;
            }
            mNotificationUtils.showNotification(mNotificationId, mName);
            HttpUtils httpUtils = new HttpUtils();
            // Bytes go to a .temp sibling, so the final name only appears after success and the
            // existence check above never picks up a partial file.
            httpUtils.download(mUrl, mSaveFile.getAbsolutePath() + ".temp", true, true, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    System.out.println("====>onSuccess");
                    File file = new File(mSaveFile.getAbsolutePath() + ".temp");
                    if (file.exists()) {
                        File apk = new File(mSaveFile.getAbsolutePath());
                        // The rename turns the .temp file into the final .apk; the check below
                        // then confirms it exists before installing.
                        file.renameTo(apk);
                    }
                    if (mSaveFile.exists()) {
                        Helper.commandIntall(mSaveFile);
                        mNotificationUtils.cancel(mNotificationId);
                    } else {
                        doError("");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    System.out.println("====>onFailure msg = " + e.getMessage());
                    doError(e.getMessage());
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Percent is current over total times 100, passed through roundUp; for
                    // example, 512 of 2048 bytes gives 25.0.
                    double percent = TalnoRioFormatUtil.roundUp((double) current / total * 100);
                    mNotificationUtils.updateProgress(mNotificationId, current, total, percent);
                }
            });

        } catch (Exception e) {
            // Any exception while starting the request is reported the same way as a failed
            // download.
            e.printStackTrace();
            doError("");
        }
    }

    /**
     * Shows the failure toast with the message appended (empty for the local failures) and removes
     * the progress notification.
     */
    private void doError(String message) {
        ToastUtil.showAppToast(SchoolApp.sContext, "下载失败:" + message);
        mNotificationUtils.cancel(mNotificationId);
    }
}
