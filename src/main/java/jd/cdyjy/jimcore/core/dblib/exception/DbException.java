/*
 * Checked exception of the database layer, built either from a message, as SqlInfoBuilder does for
 * a missing key or column, or from a wrapped cause.
 */
package jd.cdyjy.jimcore.core.dblib.exception;

/**
 * Thrown by the database layer when a statement cannot be built or run.
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
