// Stands in for the MBridge SDK's reward video view: a VideoView that handles the named click events of its controls.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.widget.VideoView;

public class MBridgeVideoView extends VideoView {

    public MBridgeVideoView(Context context) {
        super(context);
    }

    // A click on the play control starts the video.
    void onClickEvent(String event) {
        if ("video_play_click".equals(event)) {
            start();
        }
    }
}
