/*
 * Opens the app's school.db database through DbUtils, using the application instance as the
 * context.
 */
package lannelix.en.jj3q.three.down.db;

import lannelix.en.jj3q.three.down.SchoolApp;

import com.lidroid.xutils.DbUtils;

/**
 * 应用数据库
 */
public class DataBaseCreator {

    private static final String DB_NAME = "school.db";

    public static DbUtils create() {
        return DbUtils.create(SchoolApp.getInstance(), DB_NAME);
    }
}
