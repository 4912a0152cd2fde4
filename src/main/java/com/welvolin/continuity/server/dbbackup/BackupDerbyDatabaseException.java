package com.welvolin.continuity.server.dbbackup;

/**
 * Checked exception declared by the remote hot copy call; callers can ask isServerNotBlockedError
 * to tell a blocking precondition failure from other backup errors.
 */
public class BackupDerbyDatabaseException extends Exception {

    public BackupDerbyDatabaseException() {
    }

    public BackupDerbyDatabaseException(final String message) {
        super(message);
    }

    public BackupDerbyDatabaseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public BackupDerbyDatabaseException(final Throwable cause) {
        super(cause);
    }

    public BackupDerbyDatabaseException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Does this report a {@code ServerIsNotBlockedException} for its error state?
     *
     * @return true if this error had caused an underlying server not blocked exception
     */
    public boolean isServerNotBlockedError() {
        // Only the immediate cause is checked, so a ServerIsNotBlockedException wrapped more
        // deeply, or a null cause, gives false.
        return getCause() instanceof ServerIsNotBlockedException;
    }
}
