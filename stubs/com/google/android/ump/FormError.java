// Stand-in for Google UMP's FormError: the code and message of a failed consent request or form (the
// stand-in's requests and forms don't fail, so none is made here).
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
