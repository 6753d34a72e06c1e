// Stand-in for the Tapjoy SDK: an error.
package com.tapjoy;

public class TJError {
    static final int CODE_INVALID_KEY = 1;
    static final int CODE_INVALID_USER_ID = 2;
    static final int CODE_NOT_CONNECTED = 3;
    static final int CODE_INVALID_PLACEMENT = 4;

    /**
     * Private here; the library exposes code and message as public fields.
     */
    private final int code;
    private final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError{code=" + code + ", message=" + message + "}";
    }
}
