/*
 * Stand-in for xUtils' WhereBuilder: one "column op ?" condition; the value is bound, never written
 * into the SQL.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String column;
    private final String op;
    private final Object value;

    private WhereBuilder(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }

    public String toSql() {
        return "\"" + column + "\" " + op + " ?";
    }

    public Object getValue() {
        return value;
    }
}
