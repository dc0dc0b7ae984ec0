/* Stand-in for the lidroid xUtils ORM exception, which no registry serves: every SQL failure. */
package com.lidroid.sn.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
