/*
 * Application entry point that publishes itself as a static context, sets up shared preferences
 * and HTTP constants, and then rewrites status values in the download table. The rewrite runs once
 * per process start, before any screen reads downloads.
 */
package lannelix.en.jj3q.three.down;

import lannelix.en.jj3q.three.down.db.DBDataUtils;
import lannelix.en.jj3q.three.down.db.DataBaseCreator;
import lannelix.en.jj3q.three.down.db.bean.DownloadTable;
import lannelix.en.jj3q.three.down.net.HttpConst;

import com.talnorio.android.framework.component.BiApplication;
import com.lidroid.xutils.DbUtils;
import com.school.spot.reading.SpotApp;
import com.school.spot.reading.utils.SharedHandler;

public class SchoolApp extends BiApplication {

    /**
     * Assigned in onCreate, so getInstance returns null to any code that runs before the
     * application object is created.
     */
    public static SchoolApp sContext;
    public static SchoolApp getInstance(){
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sContext = this;

        SpotApp.sContext = this;
        SharedHandler.getShared().init(this);

        HttpConst.init(this);

        updateDownloadDB();
    }
    /**
     * 更新状态
     */
    private void updateDownloadDB() {
        // Returns early when the table has no rows. Otherwise rows with status 1 or 7 become 3,
        // and rows with status 6 become 5, in two separate statements. Any database error is
        // printed and swallowed so startup continues.
        DbUtils db = DataBaseCreator.create();
        try {
            long count = DBDataUtils.getCount(DownloadTable.class);
            if (count == 0) return;

            db.execNonQuery("update download_table set status = 3 where  status=1 or status = 7 ");

            db.execNonQuery("update download_table set status = 5 where  status=6 ");

        }catch (Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    protected String setUMAppKey() {
        // Both hooks return null, so the base class gets no app key and no channel id.
        return null;
    }

    @Override
    protected String setUMChannelId() {
        return null;
    }
}
