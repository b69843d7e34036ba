// Stand-in for xUtils 2's Selector: a query on one table, with an optional "column op value" condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> mType;
    private String mWhere;
    private String[] mArgs;

    private Selector(Class<?> type) {
        this.mType = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String columnName, String op, Object value) {
        mWhere = "\"" + columnName + "\" " + op + " ?";
        mArgs = new String[]{String.valueOf(value)};
        return this;
    }

    public Class<?> getEntityType() {
        return mType;
    }

    public String getWhere() {
        return mWhere;
    }

    public String[] getArgs() {
        return mArgs;
    }
}
