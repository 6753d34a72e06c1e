/*
 * Plays a rewarded video full screen and grants the reward when a countdown as long as the video
 * runs out. The listener is looked up by key in a static map filled through setRewardAdopListener,
 * and the key and entry come from the launching intent or, after recreation, from saved state. A
 * spinner shows until the video is prepared. After that, one timer counts down the duration on
 * screen and a second one reveals the exit button after ten seconds. Back or the exit button
 * pauses and shows a skip dialog, whose buttons either resume from the saved position and
 * remaining times or report a skip and close. The values "st", "sk" and "cp" are passed to
 * RewardedVideoAdop.requestAtomVideoLog.
 */
package com.prilatec.adapter.fnc.reward.atom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.adapter.fnc.R;

import java.util.HashMap;

public class RewardAdopActivity extends Activity {

    private RewardAdopEntry rewardAdopEntry;

    private VideoView videoView;
    private ImageView adopExitBtn;
    private int stopPosition; // 광고 보다가 나태어나는 거 나갔을때 재생위치 저장
    private TextView secondTxtView; // 광고 남은 초 보여주는 txtView
    private CountDownTimer mCountDownTimerForDuration;  // 데이터 보여주는 타이머
    private CountDownTimer mCountDownTimerForExitBtn;   // exitBtn 노출시키기 위한 타이머
    private long saveTimerForDuration = 0; // duration 넣기 위한 변수
    private long saveTimerForExitBtn = 0; // ExitBtn 넣기 위한 변수
    private boolean isTimer = true; // 카운트 다운 초기 세팅하기 위한 플래그
    private ProgressDialog loading;


    /**
     * Set to the current instance in onCreate once a listener has been found; completeReward
     * launches the card from it.
     */
    public static Context mContext;

    /**
     * Keyed by listener key; an entry is removed in onDestroy only if this activity found its
     * listener and is finishing, so a recreated activity finds it again. The map does not
     * survive the process.
     */
    private static HashMap<String, RewardAdopListener> listenerMap = new HashMap<>();
    private RewardAdopListener mRewardAdopListener;
    private String listenerKey;


    /**
     * Must be called before the activity starts, because onCreate finishes at once when the key
     * has no listener.
     */
    public static void setRewardAdopListener(String adTag, RewardAdopListener rewardAdopListener) {
        listenerMap.put(adTag, rewardAdopListener);
    }

    static RewardAdopListener getRewardAdopListener(String adTag) {
        return listenerMap.get(adTag);
    }

    @Override
    public void onBackPressed() {
        // The skip dialog is a view in the layout shown over the video; back never finishes the
        // activity directly.
        View view = findViewById(R.id.skipDialog);
        view.setVisibility(View.VISIBLE);

        // Pausing saves the position and cancels both timers, but only if the video is playing at
        // that moment.
        videoPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


         try {
            // After recreation the playback position, the entry and the listener key come back from
            // the saved state.
            if (savedInstanceState != null) {
                stopPosition = savedInstanceState.getInt("position");
                rewardAdopEntry = (RewardAdopEntry) savedInstanceState.getSerializable("adcode");
                listenerKey = savedInstanceState.getString("listener_key");
                mRewardAdopListener = listenerMap.get(listenerKey);
            } else {
                Intent intent = getIntent();
                rewardAdopEntry = (RewardAdopEntry) intent.getSerializableExtra("adcode");
                listenerKey = intent.getStringExtra("listener_key");
                mRewardAdopListener = listenerMap.get(listenerKey);
            }
            // After a process restore the listeners are gone and no one is left to tell.
            if (mRewardAdopListener == null) {
                finish();
                return;
            }

            // Assigned only after a listener has been found, so an instance that finishes at once
            // never becomes the static context.
            mContext = this;

            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.adop_reward_portrait);

            videoView = findViewById(R.id.adopRewardView);
            adopExitBtn = findViewById(R.id.adopExitBtn);

            // In landscape the video fills the height and leaves a 100 px right margin.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Locks to the sensor variant of the current orientation, so the screen may flip
                // over but never leaves landscape or portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0,0,100,0);
                videoView.setLayoutParams(layoutParams);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            final View btn_cancle = findViewById(R.id.btn_skip_cancle);
            final View btn_ok = findViewById(R.id.btn_skip_ok);

            btn_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    View view = findViewById(R.id.skipDialog);
                    view.setVisibility(View.GONE);

                    // Resumes from the saved position and restarts the duration timer from the
                    // last ticked remaining time; for example, if it was paused with 12 400 ms
                    // left, the new timer runs for 12 400 ms.
                    videoRestart();
                    CountDownTimerForDuration(saveTimerForDuration);
                    // Once the exit button has appeared it stays visible, and its timer is not
                    // restarted.
                    if (adopExitBtn.getVisibility() != View.VISIBLE) {
                        CountDownTimerForExitBtn(saveTimerForExitBtn);
                    }

                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both callbacks fire before the log call and finish, and this path gives no
                    // reward.
                    mRewardAdopListener.onSkippedAd();
                    mRewardAdopListener.onCloseAd();
                    RewardedVideoAdop.requestAtomVideoLog("sk");
                    finish();

                }
            });

            MediaController mc = new MediaController(this);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            mc.setVisibility(View.GONE);

            // The entry's getIn value is parsed as the video URI.
            Uri videoUri = Uri.parse(rewardAdopEntry.getIn());
            videoView.setVideoURI(videoUri);
            videoView.requestFocus();

            // Sent as soon as setup reaches this point, before the video has been prepared.
            RewardedVideoAdop.requestAtomVideoLog("st");

            // The end of playback does nothing; only the finish of the duration timer grants the
            // reward.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            adopExitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit button behaves like back and opens the skip dialog.
                    onBackPressed();
                }
            });


            // 비디오뷰 에러 처리
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "VideoView Exception : " + what);
                    // The countdown must not go on to grant the reward after a failure.
                    if (mCountDownTimerForDuration != null) {
                        timerPause();
                    }
                    // Dismisses the spinner, reports the failure and closes the activity.
                    // Returning true tells VideoView the error is handled, so VideoView shows no
                    // error dialog of its own.
                    loading.dismiss();
                    mRewardAdopListener.onFailedAd();
                    finish();
                    return true;
                }
            });

            // 프로그레스 바
            loading = new ProgressDialog(this);
            // The spinner is not cancelable, so back cannot dismiss it while the video loads.
            loading.setCancelable(false);
            loading.setMessage(getString(R.string.reward_loading));
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.show();

            // 동영상과 동시에 실행되는 타이머
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // isTimer is true only until the first timer starts, because
                    // CountDownTimerForDuration clears it. A later prepare therefore resumes both
                    // timers from the saved remaining times and does not call onOpenAd again.
                    if (isTimer) {
                        CountDownTimerForDuration(videoView.getDuration());
                        // The exit button appears 10 000 ms after the first prepare.
                        CountDownTimerForExitBtn(10*1000);
                        loading.dismiss();
                        mRewardAdopListener.onOpenAd();
                    } else {
                        CountDownTimerForDuration(saveTimerForDuration);
                        CountDownTimerForExitBtn(saveTimerForExitBtn);
                    }


                    FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", mp.getCurrentPosition() + "  /   동영상시작!!!!");
                }
            });

            secondTxtView = findViewById(R.id.adopSecondsTxtView);

        } catch (Exception e) {
             // Any setup failure closes the activity without calling the listener.
             FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "RewardAdopActivity Exception : " + e.toString());
            finish();
        }

    }


    /**
     * Ticks every 1000 ms and saves the remaining time so that a pause can resume from it; for
     * example, 15 400 ms left shows "15 seconds remaining".
     */
    private void CountDownTimerForDuration(long duration) {
        secondTxtView.setVisibility(View.VISIBLE);
        isTimer = false;
        mCountDownTimerForDuration = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                saveTimerForDuration = millisUntilFinished;
                secondTxtView.setText(millisUntilFinished / 1000 + " seconds remaining");
            }

            @Override
            public void onFinish() {
                completeReward();
            }
        }.start();
    }

    /**
     * finish does not end this method: the card is started afterwards from the static context and
     * receives the same entry and listener key.
     */
    private void completeReward(){
        RewardedVideoAdop.requestAtomVideoLog("cp");
        finish();

        Intent intent = new Intent(mContext, RewardAdopCard.class);
        intent.putExtra("adcode", rewardAdopEntry);
        intent.putExtra("listener_key", listenerKey);
        mContext.startActivity(intent);
    }



    /**
     * Keeps the exit button hidden while the countdown runs; each tick only saves the remaining
     * time for a later resume.
     */
    private void CountDownTimerForExitBtn(long duration) {
        adopExitBtn.setVisibility(View.GONE);

        mCountDownTimerForExitBtn = new CountDownTimer(duration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                saveTimerForExitBtn = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                adopExitBtn.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Needs both timers to exist. Callers reach it only while the video is playing, or in the
     * error listener once the duration timer is set.
     */
    private void timerPause() {
        mCountDownTimerForDuration.cancel();
        mCountDownTimerForExitBtn.cancel();
    }

    // 저장된 재생위치부터 다시 재생
    private void videoRestart() {
        // Seeks to the last saved position (0 before any pause) and starts playback; onResume
        // calls this as well as the cancel button.
        if (videoView != null) {
            videoView.seekTo(stopPosition);
            videoView.start();
        }
    }

    private void videoPause() {
        // The position is saved only when the video is paused while playing, so a second pause
        // keeps the position saved by the first.
        if (videoView != null && videoView.isPlaying()) {
            stopPosition = videoView.getCurrentPosition();
            videoView.pause();
            timerPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the three values under the same keys that onCreate reads back.
        outState.putInt("position", stopPosition);
        outState.putSerializable("adcode", rewardAdopEntry);
        outState.putString("listener_key", listenerKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change.
        if(mRewardAdopListener != null && isFinishing())
            listenerMap.remove(listenerKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen saves the position and stops the timers; onResume restarts the video
        // but not the timers.
        videoPause();
    }



}
