/*
 * Logs every extra of an incoming push, then forwards the same intent to GcmIntentService through
 * startWakefulService. That keeps the device awake until the service calls completeWakefulIntent.
 */
package kr.co.tf.starwars.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * GCM 메시지를 받아 IntentService 에게로 넘기는 역활을 한다.
 */

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent){
    Log.i("onReceive", "|=================|");

    Bundle bundle = intent.getExtras();
    // The bundle and each value are dereferenced, so the intent must carry a non-null bundle with
    // no null values.
    for(String key : bundle.keySet()) {
    	
      Object value = bundle.get(key);
      Log.i("onReceive", "|"+String.format("%s : %s (%s)", key, value.toString(), value.getClass().getName())+"|");

    }
    Log.i("onReceive", "|=================|");
    
    
    ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
    startWakefulService(context, (intent.setComponent(comp)));
    setResultCode(Activity.RESULT_OK);
	
	  }
}
