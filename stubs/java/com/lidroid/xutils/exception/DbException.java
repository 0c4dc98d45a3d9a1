/*
 * Stand-in for xUtils' DbException (the xUtils library is not served in the form this app calls):
 * a failed database statement.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
