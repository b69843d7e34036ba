/*
 * Small app-level actions started from a Context: sharing the app name as text, opening the
 * phone-binding screen after a wx login, and checking for and launching an installed package. It
 * also queues and installs apks. Downloads go to DownloadManager under the apk folder from Utils,
 * and installing is handed to Utils.
 */
package lannelix.en.jj3q.three.down.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lannelix.en.jj3q.three.down.R;
import lannelix.en.jj3q.three.down.activity.user.BindPhoneActivity;
import lannelix.en.jj3q.three.down.business.DownloadManager;

import java.io.File;

public class Helper {

    /**
     * 分享应用
     */
    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一个英语点读应用：" + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 微信登录后绑定手机号
     */
    public static void doBindMobile(Context context, String openId, String unionId, String accesstoken) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // The three extras go under these exact keys, and BindPhoneActivity has to read them by
        // the same names.
        intent.putExtra("openId", openId);
        intent.putExtra("unionId", unionId);
        intent.putExtra("accesstoken", accesstoken);
        context.startActivity(intent);
    }

    /**
     * 应用是否已安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name returns false before the PackageManager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startApp(Context context, String packageName) {
        // This is null when the package is absent or has no launcher entry, and then nothing is
        // started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 加入下载队列，保存到安装按钮读取的路径
     */
    public static void doDownloadService(Context context, String url, String name) {
        // The file name is the url with ".apk" appended, placed in the folder from
        // Utils.getApkDownloadPath.
        String path = Utils.getApkDownloadPath() + File.separator + url + ".apk";
        DownloadManager.getInstance().doDownload(name, url, path);
    }

    public static void commandIntall(File file) {
        Utils.commandIntall(file);
    }
}
