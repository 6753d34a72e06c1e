/*
 * Shows a lock screen over the keyguard with the date, the time and a pager of linked images, and
 * ends it when one button is swiped sideways. onCreate wires the views, registers a minute-tick
 * receiver that redraws the clock, and posts a feed request whose answer reaches update, which
 * keeps the link list and builds the pager adapter. The swipe handler stores the chosen direction
 * in mIsRelease and posts mRunnable after a short delay. The run then calls releaseLock for a
 * swipe right or actionLock for a swipe left, and actionLock opens the link of the current pager
 * page.
 */
package kr.co.tf.starwars.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import kr.co.tf.starwars.BaseActivity;
import kr.co.tf.starwars.R;
import kr.co.tf.starwars.request.Request_FeedList;
import kr.co.tf.starwars.response.Response_Error;
import kr.co.tf.starwars.response.Response_Link;
import kr.co.tf.starwars.volley.VolleyObservable;
import kr.co.tf.starwars.web.WebActivity;

public class LockActivity extends BaseActivity implements Observer {
	private static final int LOCK_DELAY_TIME = 150;
	private static final int LOCK_MOVE_DISTANCE = 150;
	private static final int LOCK_MOVE_GAP = 50;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
	 * is never read by setCurrentTimeView.
	 */
	private static final String DAYOFTHEWEEK[] = { "요일", "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일" };

	private LinearLayout mAction, mRelease;
	private RelativeLayout mLockLayout;
	private TextView mDate, mTimeHour, mTimeMin;
	private Button mLockBtn;
	private Response_Link mResponse_Link;
	private ViewPager pager;
	/**
	 * Snap bounds in raw screen x. maxL is half of mAction's right edge, and maxR is mLockLayout's
	 * right edge less half of mRelease's width.
	 */
	private int maxL = 0, maxR = 0;
	private float xUp = 0, xDown = 0, xInit = 0;
	private Button mSelectBtn = null;
	/**
	 * mIsRelease picks the path mRunnable takes. mIsMoveFlag is true while the last MOVE snapped
	 * the button, and then ACTION_UP leaves the decision to the run already posted.
	 */
	private boolean mIsRelease = false, mIsMoveFlag = false;
	private Handler mLockHandler = null;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// mIsRelease is read only when the run fires, so the last direction set during the
			// delay wins.
			if (mIsRelease) releaseLock();
			else actionLock();
		}
	};

	private PFLockscreenReceiver mTicReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.lockscreen_activity);

		mDate = (TextView) this.findViewById(R.id.pf_lockscreen_date);
		mTimeHour = (TextView) this.findViewById(R.id.pf_lockscreen_time_hour);
		mTimeMin = (TextView) this.findViewById(R.id.pf_lockscreen_time_min);
		pager = (ViewPager) findViewById(R.id.pager);
		mLockLayout = (RelativeLayout) findViewById(R.id.pf_lockscreen_layout);
		mRelease = (LinearLayout) this.findViewById(R.id.pf_lockscreen_free_layout);
		mAction = (LinearLayout) this.findViewById(R.id.pf_lockscreen_eye_layout);
		mLockHandler = new Handler();
		mLockBtn = (Button) this.findViewById(R.id.pf_lockscreen_lock);

		mLockBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int distance = 0;
				float currX = event.getRawX();
				if(action == MotionEvent.ACTION_DOWN) {
					// Each touch starts its swipe where it goes down. Bounds and xInit are captured
					// only while mSelectBtn is null, and nothing resets it, so later touches keep them.
					xDown = event.getRawX();
					if(mSelectBtn == null){
						xInit = ViewHelper.getX(mLockBtn);
						maxL = mAction.getRight()/2;
						// Example: an mAction right edge of 200 gives maxL 100, and a layout right
						// edge of 1080 with mRelease 200 wide gives maxR 980. MOVE then snaps left
						// below x 150 and right above x 930.
						maxR = mLockLayout.getRight() - (mRelease.getRight()-mRelease.getLeft())/2;
						mSelectBtn = (Button)v;
						mSelectBtn.bringToFront();
					}
				} else if (action == MotionEvent.ACTION_UP) {
					xUp = event.getRawX();
					distance = (int)xUp - (int)xDown;
					if(!mIsMoveFlag) {
						// A release without a snap still counts if the finger travelled more than
						// 150 px: right goes to releaseLock and left to actionLock. Shorter swipes
						// put the button back at xInit.
						if(Math.abs(distance) > LOCK_MOVE_DISTANCE) {
							if(distance > 0) {
								ViewHelper.setX(mSelectBtn, (maxR - mLockBtn.getWidth()/2));
								mIsRelease = true;
								mLockHandler.removeCallbacks(mRunnable);
								mLockHandler.postDelayed(mRunnable, LOCK_DELAY_TIME);
							} else {
								ViewHelper.setX(mSelectBtn, (maxL - mLockBtn.getWidth()/2));
								mIsRelease = false;
								mLockHandler.removeCallbacks(mRunnable);
								mLockHandler.postDelayed(mRunnable, LOCK_DELAY_TIME);
							}
						} else {
							ViewHelper.setX(mSelectBtn, xInit);
							xDown = ViewHelper.getX(mSelectBtn);
						}
					}
				
				} else if (action == MotionEvent.ACTION_MOVE) {
					if(mSelectBtn == v) {
						// Every MOVE event inside a snap zone posts the run again, replacing the one
						// pending, so a gesture runs it once.
						if(currX < (maxL+LOCK_MOVE_GAP)) {
							ViewHelper.setX(mSelectBtn, (maxL - mLockBtn.getWidth()/2));
							mIsMoveFlag = true;
							mIsRelease = false;
							mLockHandler.removeCallbacks(mRunnable);
							mLockHandler.postDelayed(mRunnable, LOCK_DELAY_TIME);
						} else if (currX > (maxR-LOCK_MOVE_GAP)) {
							ViewHelper.setX(mSelectBtn, (maxR - mLockBtn.getWidth()/2));
							mIsMoveFlag = true;
							mIsRelease = true;
							mLockHandler.removeCallbacks(mRunnable);
							mLockHandler.postDelayed(mRunnable, LOCK_DELAY_TIME);
						} else {
							mIsMoveFlag = false;
							// Between the zones the button follows the finger, centred under it,
							// and clearing mIsMoveFlag lets ACTION_UP judge the total distance
							// again.
							ViewHelper.setX(mSelectBtn, event.getRawX() - mLockBtn.getWidth()/2);
						}
					}
				}
				// Returning false lets the Button's own touch handling run as well. A clickable
				// view takes the DOWN, so MOVE and UP events keep arriving here.
				return false;
			}
		});

		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code, so
		// the clock updates for as long as the activity lives. onDestroy unregisters it.
		filter.addAction(Intent.ACTION_TIME_TICK);
		mTicReceiver = new PFLockscreenReceiver();
		registerReceiver(mTicReceiver, filter);

		setCurrentTimeView();

        Request_FeedList request_FeedList = new Request_FeedList();
        request_FeedList.setBsubcat("파라미터붙이기");
        request_FeedList.setBcat("파라미터");
        // The answer is handled in update, where data of type Request_FeedList builds the pager.
        VolleyParser.SetPost(this, request_FeedList, request_FeedList.ACCESS_URL, request_FeedList.GetParams());
	}

	@Override
	public void onDestroy() {
		if (mTicReceiver != null) {
			unregisterReceiver(mTicReceiver);
		}
		super.onDestroy();
	}

	private class PFLockscreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				setCurrentTimeView();
			}
		}
	}

	private void setCurrentTimeView() {
		Calendar calendar = Calendar.getInstance();
		// Example: Tuesday 3 March at 9:05 gives "3월 3일 화요일", hour "9" and minute "05". MONTH is
		// zero-based, hence the +1, and only the minute is zero-padded.
		String today = "" + (calendar.get(Calendar.MONTH) + 1) + "월 " + calendar.get(Calendar.DAY_OF_MONTH) + "일 " + DAYOFTHEWEEK[calendar.get(Calendar.DAY_OF_WEEK)];
		String hour = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "" + calendar.get(Calendar.HOUR_OF_DAY) : "" + calendar.get(Calendar.HOUR_OF_DAY);
		String minute = calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : "" + calendar.get(Calendar.MINUTE);
		mDate.setText(today);
		mTimeHour.setText(hour);
		mTimeMin.setText(minute);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored on the lock screen
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	private void releaseLock() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// A secure keyguard (PIN, pattern or password) is left in place. Otherwise it is turned
		// off before the activity finishes.
		if (km != null && !km.isKeyguardSecure()) {
			KeyguardManager.KeyguardLock k1 = km.newKeyguardLock("keyguard");
			k1.disableKeyguard();
		}
		finish();
	}

	private void actionLock() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null && !km.isKeyguardSecure()) {
			KeyguardManager.KeyguardLock k1 = km.newKeyguardLock("keyguard");
			k1.disableKeyguard();
		}

		Intent i = new Intent(this, WebActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Any failure while reading the current page's link, such as no list item at that index,
		// is swallowed, and WebActivity starts without a url extra.
		try {
			if (mResponse_Link != null) {
				i.putExtra("url", mResponse_Link.getList().get(pager.getCurrentItem()).getUrl());
			}
		} catch (Exception e) {}
		startActivity(i);
		finish();
	}
	@Override
	protected void onUserLeaveHint() {
		Log.d("FINISH", "FINISH");
		try {
			// Leaving by Home or a similar user action ends the lock screen instead of keeping it
			// in the background.
			finish();
		} catch (Exception e) {}
		super.onUserLeaveHint();
	}
	@Override
	public void update(Observable observable, Object data) {
        String s = ((VolleyObservable) observable).getResult();

        Log.d("Json", s);
        try {
            if (data instanceof Request_FeedList) {
                // mResponse_Link is kept even when the status check fails, and actionLock reads it
                // later. Only a matching status installs the adapter.
                mResponse_Link = (Response_Link) GsonObject(s, Response_Link.class);
                if (mResponse_Link.getStatus().equals("SUCESS")) {
					LockAdpater adapter = new LockAdpater(this, mResponse_Link);
					pager.setAdapter(adapter);
				}
            }

            if (data instanceof Response_Error) {
                Toast.makeText(getApplication(), "통신상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplication(), "통신상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
        }
    }
}
