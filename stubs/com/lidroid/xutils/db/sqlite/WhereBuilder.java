// Stand-in replacement for xUtils 2 (com.lidroid.xutils), written for this project: a WHERE clause with bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        // Each value becomes a ? that is bound later, where xUtils 2 writes the values into the
        // clause text itself.
        clause.append(columnName).append(' ').append(op).append(" ?");
        args.add(value);
        return this;
    }

    @Override
    public String toString() {
        return clause.toString();
    }

    public Object[] getBindArgs() {
        return args.toArray();
    }
}
