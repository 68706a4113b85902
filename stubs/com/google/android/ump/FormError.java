package com.google.android.ump;

/** Stand-in for the User Messaging Platform's FormError: an error code and message. */
public class FormError {
    /**
     * No getter reads it, unlike the real getErrorCode.
     */
    private final int code;
    private final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
