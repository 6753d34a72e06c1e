package kr.co.tf.starwars.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockService for ACTION_SCREEN_OFF. Shows the lock screen each time the screen goes
 * off, so it is there when the user turns the screen back on.
 */
public class LockReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent i = new Intent(context, LockActivity.class);
            // Started from a receiver, so it needs a task of its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
