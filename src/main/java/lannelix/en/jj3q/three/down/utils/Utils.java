/*
 * Activity and install helpers: starting screens, opening asset web pages in MyWebview, the
 * first-start consent dialog, reading the installed version code, and finding and installing
 * downloaded apks. The consent dialog builds its message from a SpannableString. In it, setLink
 * turns each linked title into a span that opens its asset page. The apk helpers rely on
 * SchoolApp.sContext being set, not on an Activity.
 */
package lannelix.en.jj3q.three.down.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import lannelix.en.jj3q.three.down.SchoolApp;
import lannelix.en.jj3q.three.down.activity.SplashActivity;

import com.school.spot.reading.MyWebview;
import com.school.spot.reading.utils.SharedHandler;

import java.io.File;

public class Utils {

    public static void startWithActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 打开 assets 里的网页
     */
    public static void startWebviewActivity(Context context, String page) {
        Intent intent = new Intent(context, MyWebview.class);
        intent.putExtra("url", "file:///android_asset/" + page);
        context.startActivity(intent);
    }

    /**
     * 首次启动的协议弹窗：同意后不再弹出，不同意则退出
     */
    public static void showDialog(final Activity activity, final SplashActivity.IProtocolCallback callback) {
        String text = "欢迎使用！请阅读《用户协议》和《隐私政策》，同意后开始使用。";
        SpannableString content = new SpannableString(text);
        // Each link title must appear in text, because setLink finds its position with indexOf.
        setLink(content, text, "《用户协议》", activity, "bb.html");
        setLink(content, text, "《隐私政策》", activity, "aa.html");
        TextView message = new TextView(activity);
        // Padding values are in pixels, not dp.
        message.setPadding(48, 32, 48, 0);
        message.setText(content);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedHandler.getShared().setValue("key_firstStart", false);
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing only finishes this activity, and nothing is stored here.
                        activity.finish();
                    }
                })
                .show();
    }

    private static void setLink(SpannableString content, String text, String word, final Context context, final String page) {
        // start is -1 if word is absent, and setSpan would reject that range. Otherwise the span
        // covers exactly the word, for example six chars for 《用户协议》.
        int start = text.indexOf(word);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startWebviewActivity(context, page);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static int getAppVersionCode(Context context) {
        try {
            // versionCode is the integer from the manifest; if the app's own package is not found,
            // the result is 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * apk 下载目录
     */
    public static String getApkDownloadPath() {
        // This is the apk folder in app-specific external storage; SchoolApp.sContext must already
        // be set.
        File dir = SchoolApp.sContext.getExternalFilesDir("apk");
        return dir.getAbsolutePath();
    }

    /**
     * 安装 apk
     */
    public static void commandIntall(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider" and has to match a declared
        // FileProvider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(SchoolApp.sContext, SchoolApp.sContext.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the start comes from the application context; the read grant
        // lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SchoolApp.sContext.startActivity(intent);
    }
}
