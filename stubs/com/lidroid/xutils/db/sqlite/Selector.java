// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: a SELECT on one entity's table.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(columnName).append(desc ? " DESC" : "");
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The query on the given table; limit -1 means no limit.
     */
    public SqlInfo toSqlInfo(String tableName, int limit) {
        // LIMIT and OFFSET are always written, so a limit of -1 leaves the rows unbounded in
        // SQLite. The xUtils 2 Selector writes them only when a positive limit was set.
        String sql = "SELECT * FROM " + tableName + (where == null ? "" : " WHERE " + where) + orderBy
                + " LIMIT " + limit + " OFFSET " + offset;
        return new SqlInfo(sql, where == null ? new Object[0] : where.getBindArgs());
    }
}
