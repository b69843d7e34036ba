/*
 * One row of download_table: url, file path, status (a Constants.DownloadState string), item name
 * and total/progress counts. save inserts the row and update rewrites only the named columns, both
 * through the database from DataBaseCreator.create().
 */
package lannelix.en.jj3q.three.down.db.bean;

import lannelix.en.jj3q.three.down.db.DataBaseCreator;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

/**
 * 下载记录
 */
@Table(name = "download_table")
public class DownloadTable {
    public int id;
    public String url;
    public String path;
    public String status;
    public String itemName;
    public int total;
    public int progress;

    public void save() throws DbException {
        DataBaseCreator.create().save(this);
    }

    public void update(String... columns) throws DbException {
        DataBaseCreator.create().update(this, columns);
    }
}
