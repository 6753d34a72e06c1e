// Stands in for the MBridge SDK's listener inside its video view that holds the view PlayClickHandler reports to.
package com.mbridge.msdk.video.module;

public class MBridgeVideoViewListener {

    final MBridgeVideoView videoView;

    public MBridgeVideoViewListener(MBridgeVideoView videoView) {
        this.videoView = videoView;
    }
}
