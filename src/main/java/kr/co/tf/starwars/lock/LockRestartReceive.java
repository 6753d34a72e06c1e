package kr.co.tf.starwars.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockRestartReceive extends BroadcastReceiver {
    /**
     * LockService sets this action on its restart alarm. onReceive starts the service again.
     */
    public static final String RESTART_SERVICE = "kr.co.tf.starwars.lock.RESTART";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LockService.class));
    }
}
