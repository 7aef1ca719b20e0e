// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: one result row by column name.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }

    public long getLong(String columnName) {
        return Long.parseLong(dataMap.get(columnName));
    }
}
