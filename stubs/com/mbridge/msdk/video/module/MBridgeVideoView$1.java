// Stands in for the MBridge SDK's listener inside its video view that holds the view PlayClickHandler reports to.
package com.mbridge.msdk.video.module;

public class MBridgeVideoView$1 {

    final MBridgeVideoView videoView;

    public MBridgeVideoView$1(MBridgeVideoView videoView) {
        this.videoView = videoView;
    }
}
