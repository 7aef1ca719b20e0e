// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: SQL text with its bound values.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    /**
     * The values as strings, as SQLiteDatabase.rawQuery binds them; a column of INTEGER affinity
     * compares them as numbers.
     */
    public String[] getBindArgsAsStrArray() {
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = bindArgs[i] == null ? null : bindArgs[i].toString();
        }
        return args;
    }
}
