/*
 * Queues downloads in the DownloadTable database and runs at most three at once. A new request is
 * stored with WAIT status. Each call to the no-argument doDownload counts DOWNLOADING rows and
 * starts the next waiting one if there is room. Success, failure and pause all call it again, so
 * the queue drains one slot at a time. Active HttpHandlers are kept by URL so a pause can cancel
 * them; status changes are saved and broadcast, and progress is posted on RxBus.
 */
package lannelix.en.jj3q.three.down.business;

import android.content.Intent;

import lannelix.en.jj3q.three.down.SchoolApp;
import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.db.bean.DownloadTable;
import lannelix.en.jj3q.three.down.utils.Constants;
import lannelix.en.jj3q.three.down.utils.Constants.DownloadState;
import lannelix.en.jj3q.three.down.utils.RxBus;
import lannelix.en.jj3q.three.down.utils.Utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.school.spot.reading.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    public static final String ACTION_UPDATE = "update_download_status";

    /**
     * One shared instance holds the handler map, so every caller must go through getInstance for a
     * pause to find running downloads.
     */
    private static DownloadManager mInstance;

    /**
     * Maps each running download's URL to its handler. Entries are added when a download starts
     * and removed when it succeeds or fails.
     */
    private HashMap<String, HttpHandler> mMap;
    private Object object = new Object();

    private DownloadManager() {
        mMap = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * 暂停
     */
    public void doPause(String url) {
        HttpHandler handler = mMap.get(url);
        if (handler != null) {
            handler.cancel();
        }
        // The row is looked up by URL, so pausing a URL that was never queued changes no stored
        // status.
        DownloadTable bean = DBDataUtils.getInfo(DownloadTable.class, "url", url);
        if (bean != null) {
            updateDBStatus(bean, Constants.DownloadState.PAUSE);
        }
        RxBus.getInstance().post(bean);
        // Pausing frees a slot, so the queue is asked to start the next waiting item.
        doDownload();
    }

    /**
     * 暂停
     */
    public void doPause(DownloadTable table) {
        HttpHandler handler = mMap.get(table.url);
        if (handler != null) {
            handler.cancel();
        }
        updateDBStatus(table, DownloadState.PAUSE);
        doDownload();
    }

    /**
     * Only the status column is written. A database error is printed, and the broadcast still goes
     * out with the in-memory value.
     */
    private void updateDBStatus(DownloadTable table, String status) {
        table.status = status;
        try {
            table.update("status");
        } catch (DbException e) {
            e.printStackTrace();
        }
        SchoolApp.sContext.sendBroadcast(new Intent(ACTION_UPDATE));
    }

    /**
     * Starts at most one item per call. With two rows DOWNLOADING the count is 2, below 3, so one
     * WAIT row starts; with three, nothing starts until a later call.
     */
    public synchronized void doDownload() {
        long count = DBDataUtils.getCount(DownloadTable.class, "status", DownloadState.DOWNLOADING);
        if (count < 3) {
            DownloadTable waitTable = DBDataUtils.getInfo(DownloadTable.class, "status", DownloadState.WAIT);
            if (waitTable != null) {
                doDownload(waitTable);
            }
        }
    }

    /**
     * Re-queuing a known URL only resets its status to WAIT and keeps the stored path and name; a
     * new URL gets a new row.
     */
    public synchronized void doDownload(String itemName, String url, String path) {
        DownloadTable bean = DBDataUtils.getInfo(DownloadTable.class, "url", url);
        try {
            if (bean == null) {
                DownloadTable table = new DownloadTable();
                table.url = url;
                table.path = path;
                table.status = DownloadState.WAIT;
                table.itemName = itemName;
                table.save();
            } else {
                bean.status = DownloadState.WAIT;
                bean.update("status");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        doDownload();
    }

    public void doDownload(final DownloadTable table) {
        try {
            updateDBStatus(table, DownloadState.DOWNLOADING);
            // Takes everything from the last dot onward, so a URL ending in app.apk gives .apk,
            // which the success branch tests for apk.
            final String type = table.url.substring(table.url.lastIndexOf("."), table.url.length());
            final String path = table.path;
            LogUtils.d(TAG, "===> doDownload type = " + type + "  sdPath = " + path + " path = " + path);
            HttpUtils utils = new HttpUtils();
            // Data is written to the path plus .temp and is only renamed to the path itself on
            // success.
            HttpHandler<File> handler = utils.download(table.url, path + ".temp", true, true, new RequestCallBack<File>() {
                int index = 0;

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    System.out.println("====>total = " + total + " current = " + current);
                    // Each progress callback updates the row's fields in memory only and posts the
                    // row for listeners; nothing is saved to the database here.
                    table.status = DownloadState.DOWNLOADING;
                    table.total = (int) total;
                    table.progress = (int) current;
                    RxBus.getInstance().post(table);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    System.out.println("====>onSuccess");
                    File file = new File(path + ".temp");
                    if (file.exists()) {
                        File apk = new File(path);
                        file.renameTo(apk);
                    }
                    if (type.contains("apk")) {
                        updateDBStatus(table, DownloadState.DOWNLOAD_SUCCESS);
                        Utils.commandIntall(new File(path));
                    } else if (type.contains(".rar")) {
                    } else {
                        updateDBStatus(table, DownloadState.DOWNLOAD_SUCCESS);
                    }
                    // The handler is removed before doDownload runs, so the map holds only
                    // downloads that are still running.
                    mMap.remove(table.url);
                    RxBus.getInstance().post(table);
                    doDownload();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    mMap.remove(table.url);
                    updateDBStatus(table, DownloadState.DOWNLOAD_FAIL);
                    RxBus.getInstance().post(table);
                    System.out.println("====>onFailure msg = " + e.getMessage());
                    doDownload();
                }
            });
            table.status = DownloadState.DOWNLOADING;
            try {
                table.update("status");
            } catch (DbException e) {
                e.printStackTrace();
            }
            RxBus.getInstance().post(table);
            // The handler is stored after the request has started, keyed by URL, so doPause can
            // cancel it.
            mMap.put(table.url, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
