// Stand-in for xUtils 2's HttpException (com.lidroid.xutils, not served by Maven Central).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    // The HTTP status, or 0 when no reply came.
    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
