// Stand-in for the AdPopcorn SSP SDK: an ad error.
package com.igaworks.ssp;

public class SSPErrorCode {
    public static final int INVALID_PLACEMENT_ID = 1000;
    public static final int NO_AD = 5002;

    private final int errorCode;

    public SSPErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
