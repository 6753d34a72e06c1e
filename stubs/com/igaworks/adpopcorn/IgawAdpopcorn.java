// Stand-in for the Adpopcorn offerwall SDK: user id, event listener and the offerwall, no network.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public final class IgawAdpopcorn {
    private static String userId;
    private static IAdPOPcornEventListener eventListener;

    private IgawAdpopcorn() {}

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
        eventListener = listener;
    }

    /** The offerwall has no page here: it opens and closes at once, reported to the listener. */
    public static void openOfferWall(Context context) {
        IAdPOPcornEventListener listener = eventListener;
        if (listener == null || userId == null || userId.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(listener::OnClosedOfferWallPage);
    }
}
