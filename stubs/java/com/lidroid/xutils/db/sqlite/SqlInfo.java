/*
 * Stand-in for xUtils' SqlInfo: a SQL statement with its bound arguments.
 */
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] args;

    public SqlInfo(String sql, Object... args) {
        this.sql = sql;
        this.args = args == null ? new Object[0] : args;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return args;
    }
}
