// Stand-in for the Tapjoy SDK: connect events.
package com.tapjoy;

public abstract class TJConnectListener {
    public abstract void onConnectSuccess();

    public abstract void onConnectFailure(int code, String message);

    public abstract void onConnectWarning(int code, String message);
}
