/*
 * Throwable carrying a message and, optionally, a detail text and numeric error code; the code
 * stays 0 when only a message is given.
 */
package com.dradetia.facebook;

public class ApiException extends Throwable {
    private String detail;
    private int errorCode = 0;

    public ApiException(String message){
        super(message);
    }

    public ApiException(String message, String detail, int errorCode){
        super(message);
        this.detail = detail;
        this.errorCode = errorCode;
    }
}
