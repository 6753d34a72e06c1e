package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.OnViewClickListener;

// Forwards a click on the play control to the video view as "video_play_click".
final class PlayClickHandler extends OnViewClickListener {

    PlayClickHandler(MBridgeVideoViewListener outer) {
        super();
        this.outer = outer;
    }

    @Override protected final void onViewClick(final View view) {
        // The click is reported against the video view held by the outer listener.
        outer.videoView.onClickEvent("video_play_click");
    }

    /**
     * Set only in the constructor; never reassigned.
     */
    final MBridgeVideoViewListener  outer;
}
