// Stand-in for the Tapjoy SDK: connect with a non-blank SDK key, the user id, no network.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean connected;
    private static String userId;

    private Tapjoy() {}

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        MAIN.post(() -> {
            if (sdkKey == null || sdkKey.trim().isEmpty()) {
                listener.onConnectFailure(TJError.CODE_INVALID_KEY, "SDK key is empty");
                return;
            }
            Object flagUserId = connectFlags == null ? null : connectFlags.get("TJC_OPTION_USER_ID");
            if (flagUserId != null && !flagUserId.toString().isEmpty()) userId = flagUserId.toString();
            connected = true;
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getUserID() {
        return userId;
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        if (id == null || id.isEmpty()) {
            MAIN.post(() -> listener.onSetUserIDFailure(TJError.CODE_INVALID_USER_ID, "user id is empty"));
            return;
        }
        userId = id;
        MAIN.post(listener::onSetUserIDSuccess);
    }

    public static void onActivityStart(Activity activity) {
        // no session tracking here
    }

    public static void onActivityStop(Activity activity) {
        // no session tracking here
    }
}
