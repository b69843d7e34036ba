/*
 * Runs simple queries through a DbUtils handle from DataBaseCreator: counts, first match, all rows
 * and delete-all. Where a column is given, the query is filtered by equality on that one column.
 */
package lannelix.en.jj3q.three.down.db;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 数据库查询，出错时返回 0 / null
 */
public class DBDataUtils {

    public static long getCount(Class<?> cls) {
        try {
            return DataBaseCreator.create().count(Selector.from(cls));
        } catch (DbException e) {
            e.printStackTrace();
            // A failed query returns 0, the same as an empty table, so callers cannot tell the two
            // apart.
            return 0;
        }
    }

    public static long getCount(Class<?> cls, String column, Object value) {
        try {
            return DataBaseCreator.create().count(Selector.from(cls).where(column, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static <T> T getInfo(Class<T> cls, String column, Object value) {
        try {
            return DataBaseCreator.create().findFirst(Selector.from(cls).where(column, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> getInfos(Class<T> cls) {
        try {
            return DataBaseCreator.create().findAll(Selector.from(cls));
        } catch (DbException e) {
            e.printStackTrace();
            // On failure this returns null rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }

    public static void deleteInfo(Class<?> cls) {
        try {
            // Removes every row of the class's table; errors are only printed.
            DataBaseCreator.create().deleteAll(cls);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
