package kr.co.tf.starwars.gcm;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Observable;
import java.util.Observer;

import kr.co.tf.starwars.Const;
import kr.co.tf.starwars.request.Request_GCM;
import kr.co.tf.starwars.volley.BaseVolley;
import kr.co.tf.starwars.volley.VolleyObservable;
import kr.co.tf.starwars.volley.VolleyPasrer;

/**
 * 푸시 토큰을 받아 저장하고, 서버(gcm_insert.php)에 등록하고, 열려 있는 WebActivity 에 알린다.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements Observer {

  @Override
  public void onNewToken(@NonNull String token) {
    // WebActivity reads it from here on its next start (cs_gid / cs_fid cookies).
    Const.setUser(getApplicationContext(), Const.SETTING_FCMKEY, token);

    BaseVolley.init(this);
    Request_GCM request_GCM = new Request_GCM();
    request_GCM.setDidx(Const.getDeviceID(getApplicationContext()));
    request_GCM.setRegidx(token);
    new VolleyPasrer().SetPost(this, request_GCM, request_GCM.ACCESS_URL, request_GCM.GetParams());

    // A running WebActivity sets the new token as its cookie.
    Intent intent = new Intent("TOKEN_BROADCAST");
    intent.putExtra("token", token);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  @Override
  public void update(Observable observable, Object data) {
    Log.d("Request_GCM", data instanceof Request_GCM ? "등록: " + ((VolleyObservable) observable).getResult() : "등록 실패");
  }
}
