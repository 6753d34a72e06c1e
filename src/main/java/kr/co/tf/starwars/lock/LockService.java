/*
 * Keeps a screen-off receiver registered while the SETTING_LOCK setting is on, with true as its
 * default, and arranges for the service to be started again after it is destroyed. onDestroy
 * unregisters the receiver and sets a repeating alarm that fires LockRestartReceive, which starts
 * the service again. onCreate cancels that alarm, so the restarts stop once the service is back.
 */
package kr.co.tf.starwars.lock;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import kr.co.tf.starwars.Const;

public class LockService extends Service {

    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock keylock = null;
    private LockReceive mReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Cancel finds the alarm because the PendingIntent built here matches the one the alarm
        // used: the same receiver, the same action and request code 0.
        registerRestartAlarm(false);

        if (Const.getSetting(getApplicationContext(), "SETTING_LOCK", true)) {
            mReceiver = new LockReceive();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Const.getSetting(getApplicationContext(), "SETTING_LOCK", true)) {
            // Below API 18 the service runs in the foreground with an empty notification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(startId, new Notification());
            }
            if (intent != null) {
                // Only an intent with no action registers the receiver, and only if onCreate did
                // not, so it is never registered twice.
                if (intent.getAction() == null) {
                    if (mReceiver == null) {
                        mReceiver = new LockReceive();
                        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                        registerReceiver(mReceiver, filter);
                    }
                }
            }
        }
        // If the process is killed, the system recreates the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (keylock != null) {
            keylock.reenableKeyguard();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        registerRestartAlarm(true);
        super.onDestroy();
    }

    private void registerRestartAlarm(boolean mRestart) {
        Intent action = new Intent(getApplicationContext(), LockRestartReceive.class);
        action.setAction(LockRestartReceive.RESTART_SERVICE);
        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, action, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (mRestart) {
            // The first alarm fires 1 s after destruction, then every 10 s until the next onCreate
            // cancels it.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 10000, pending);
        } else {
            alarm.cancel(pending);
        }
    }
}
