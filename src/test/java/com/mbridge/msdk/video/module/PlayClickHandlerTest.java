/*
 * Robolectric test that a PlayClickHandler around an MBridgeVideoViewListener for an
 * MBridgeVideoView starts that video view when the view holding the handler is clicked.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayClickHandlerTest {

    @Test
    public void clickOnThePlayControlStartsTheVideoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBridgeVideoView videoView = new MBridgeVideoView(activity);
        ImageView play = new ImageView(activity);
        play.setOnClickListener(new PlayClickHandler(new MBridgeVideoViewListener(videoView)));

        play.performClick();

        // The shadow records the last start, pause or stop call, so START shows start was called.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
    }
}
