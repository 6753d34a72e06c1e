/*
 * Robolectric tests of the rewarded video screen RewardAdopActivity and its end card
 * RewardAdopCard. A local stub server records tracking GETs, and a listener registered under
 * zone-1 records callback names. Each test starts the screen with an entry of video and tracking
 * URLs plus that key, prepares a 15 s video, then advances the main looper clock to check the
 * countdown, skip dialog, completion, errors and recreation.
 */
package com.prilatec.adapter.fnc.reward.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilatec.adapter.fnc.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RewardAdopActivityTest {

    private final String base = "https://api.fanapp.example";
    /**
     * Callback names in the order received; JUnit builds a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void serveVideoAndTracking() {
        StubServer.start();
        // clear drops what earlier tests sent, so each test sees only its own tracking calls.
        StubServer.clear();

        // The intent and the saved state name this listener by its key, zone-1, rather than
        // carrying it.
        RewardAdopActivity.setRewardAdopListener("zone-1", new RewardAdopListener() {
            @Override public void onOpenAd() { told.add("open"); }
            @Override public void onSkippedAd() { told.add("skipped"); }
            @Override public void onCompleteAd() { told.add("complete"); }
            @Override public void onCloseAd() { told.add("close"); }
            @Override public void onFailedAd() { told.add("failed"); }
        });
    }

    private RewardAdopActivity startAndPrepare() {
        return startAndPrepareController().get();
    }

    private ActivityController<RewardAdopActivity> startAndPrepareController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardAdopActivity.class)
                .putExtra("adcode", new RewardAdopEntry(base + "/ad/video.mp4", base + "/track?c=7"))
                .putExtra("listener_key", "zone-1");
        // setup runs the lifecycle through resume and visible, so the video view already has its
        // URI.
        ActivityController<RewardAdopActivity> controller = Robolectric.buildActivity(RewardAdopActivity.class, intent).setup();
        RewardAdopActivity activity = controller.get();

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.adopRewardView));
        assertEquals(base + "/ad/video.mp4", video.getVideoURIString());
        video.setDuration(15000);
        // The test fires the prepared listener itself, then idles so whatever it posted runs.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void awaitTracked(String... queries) throws InterruptedException {
        // Each GET runs on its own thread, so they may arrive in either order.
        for (int i = 0; i < 100 && StubServer.received("/track").size() < queries.length; i++) Thread.sleep(50);
        List<String> got = new ArrayList<>();
        for (StubServer.Received r : StubServer.received("/track")) got.add(r.query);
        Collections.sort(got);
        assertEquals(Arrays.asList(queries), got);
    }

    @Test
    public void countsDownPausesForTheSkipDialogAndCompletesToTheEndCard() throws Exception {
        RewardAdopActivity activity = startAndPrepare();
        VideoView videoView = activity.findViewById(R.id.adopRewardView);
        TextView seconds = activity.findViewById(R.id.adopSecondsTxtView);
        View exit = activity.findViewById(R.id.adopExitBtn);
        assertEquals(Arrays.asList("open"), told);
        assertEquals("15 seconds remaining", seconds.getText().toString());
        assertEquals(View.GONE, exit.getVisibility());

        // Ten seconds of clock take the count from 15 to 5 and bring out the exit button.
        idleSeconds(10);
        assertEquals("5 seconds remaining", seconds.getText().toString());
        assertEquals(View.VISIBLE, exit.getVisibility());

        // The exit button asks first and pauses; keep watching resumes from where it stopped.
        exit.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipDialog).getVisibility());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(videoView).getCurrentVideoState());
        // Thirty seconds while paused leave the count at 5, so the countdown stops with the video.
        idleSeconds(30);
        assertEquals("5 seconds remaining", seconds.getText().toString());
        activity.findViewById(R.id.btn_skip_cancle).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.skipDialog).getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        // Six more seconds pass the 5 left, so the video completes, the screen finishes and the
        // end card starts with the same key.
        idleSeconds(6);
        assertTrue(activity.isFinishing());
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardAdopCard.class.getName(), card.getComponent().getClassName());
        assertEquals("zone-1", card.getStringExtra("listener_key"));

        RewardAdopCard endCard = Robolectric.buildActivity(RewardAdopCard.class, card).setup().get();
        // By the time the end card is up, open and complete have been reported.
        assertEquals(Arrays.asList("open", "complete"), told);
        endCard.findViewById(R.id.adopCardCloseBtn).performClick();
        assertEquals(Arrays.asList("open", "complete", "close"), told);
        assertTrue(endCard.isFinishing());

        // Completion sends two tracking calls on the entry's tracking URL: its query c=7 with
        // ty=cp appended, and again with ty=st.
        awaitTracked("c=7&ty=cp", "c=7&ty=st");
    }

    @Test
    public void skipTellsSkippedAndClosedWithoutTheEndCard() throws Exception {
        RewardAdopActivity activity = startAndPrepare();
        idleSeconds(10);
        activity.findViewById(R.id.adopExitBtn).performClick();
        activity.findViewById(R.id.btn_skip_ok).performClick();

        assertEquals(Arrays.asList("open", "skipped", "close"), told);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A skip sends ty=sk where completion sent ty=cp.
        awaitTracked("c=7&ty=sk", "c=7&ty=st");
    }

    @Test
    public void aPlaybackErrorStopsTheCountdownWithoutTheEndCard() {
        RewardAdopActivity activity = startAndPrepare();
        VideoView videoView = activity.findViewById(R.id.adopRewardView);
        shadowOf(videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Twenty seconds outrun the 15 s countdown, so a list with no complete shows the error
        // stopped it.
        idleSeconds(20);

        assertEquals(Arrays.asList("open", "failed"), told);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreatedScreenKeepsItsVideoAndListener() {
        // recreate destroys and rebuilds the screen as on a configuration change, within the same
        // process.
        RewardAdopActivity activity = startAndPrepareController().recreate().get();
        assertFalse(activity.isFinishing());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.adopRewardView));
        assertEquals(base + "/ad/video.mp4", video.getVideoURIString());

        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Only one open: the rebuild did not report it again, and the error still reaches the
        // zone-1 listener.
        assertEquals(Arrays.asList("open", "failed"), told);
    }

    @Test
    public void screenRestoredAfterTheProcessDiedClosesWithoutItsListener() {
        // Saved state as after the process died: an entry and a key that nothing in this process
        // registered.
        Bundle saved = new Bundle();
        saved.putSerializable("adcode", new RewardAdopEntry(base + "/ad/video.mp4", base + "/track?c=7"));
        saved.putString("listener_key", "zone-of-the-old-process");
        RewardAdopActivity activity = Robolectric.buildActivity(RewardAdopActivity.class).setup(saved).get();

        assertTrue(activity.isFinishing());
        assertTrue(told.isEmpty());
    }
}
