/*
 * Checked exception whose constructors each forward to Exception;
 * BackupDerbyDatabaseException.isServerNotBlockedError returns true only when this type is the
 * direct cause.
 */
package com.welvolin.continuity.server.dbbackup;

public class ServerIsNotBlockedException extends Exception {

    public ServerIsNotBlockedException() {
    }

    public ServerIsNotBlockedException(final String message) {
        super(message);
    }

    public ServerIsNotBlockedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ServerIsNotBlockedException(final Throwable cause) {
        super(cause);
    }

    /**
     * With writableStackTrace false, no stack trace is filled in or kept.
     */
    public ServerIsNotBlockedException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
