/*
 * Wraps any failure of FTP output in one checked exception that reuses the cause's message.
 */
package com.fr.schedule.output;

/**
 * FTP 输出失败时抛出, 带着原来的异常.
 */
public class FTPException extends Exception {
    private static final long serialVersionUID = 1L;

    public FTPException(Exception cause) {
        // The cause must not be null, because its message is read while the super call is built.
        super(cause.getMessage(), cause);
    }
}
