// Stand-in for the Tapjoy SDK: a placement whose content is ready once requested while connected, no network.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(TJError.CODE_NOT_CONNECTED, "SDK not connected"));
            } else if (name == null || name.trim().isEmpty()) {
                listener.onRequestFailure(this, new TJError(TJError.CODE_INVALID_PLACEMENT, "placement name is empty"));
            } else {
                listener.onRequestSuccess(this);
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Nothing is displayed here: show and dismiss are reported back to back, whereas Tapjoy keeps
     * the content up until the user dismisses it.
     */
    public void showContent() {
        Tapjoy.MAIN.post(() -> {
            if (!contentReady) return;
            contentReady = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
