/*
 * Shows one ongoing progress notification per id, keeping each id's builder so that later updates
 * change the same notification. showNotification must run for an id before updateProgress, and
 * cancel drops both the builder and the notification.
 */
package lannelix.en.jj3q.three.down.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import lannelix.en.jj3q.three.down.R;

/**
 * 下载进度通知
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "download";

    private Context mContext;
    private NotificationManager mManager;
    private SparseArray<Notification.Builder> mBuilders = new SparseArray<>();

    public NotificationUtils(Context context) {
        this.mContext = context;
        this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 (O) on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showNotification(int id, String name) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        // onlyAlertOnce keeps progress updates from alerting again, and ongoing keeps the
        // notification from being swiped away.
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(name)
                .setContentText("正在下载")
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        mBuilders.put(id, builder);
        mManager.notify(id, builder.build());
    }

    public void updateProgress(int id, long current, long total, double percent) {
        Notification.Builder builder = mBuilders.get(id);
        // The bar takes the percent truncated to a whole number, while the text shows it as given:
        // 68.27 draws the bar at 68 and shows 68.27 in the text.
        builder.setProgress(100, (int) percent, false)
                .setContentText("正在下载 " + percent + "%");
        mManager.notify(id, builder.build());
    }

    public void cancel(int id) {
        // Dropping the builder means any later update for this id needs a new showNotification
        // first.
        mBuilders.remove(id);
        mManager.cancel(id);
    }
}
