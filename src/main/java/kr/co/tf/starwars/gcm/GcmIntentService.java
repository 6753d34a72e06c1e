package kr.co.tf.starwars.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import kr.co.tf.starwars.Const;
import kr.co.tf.starwars.R;
import kr.co.tf.starwars.web.WebActivity;

/**
 * GCM 메시지를 받아 사용자에게 통지한다
 */

public class GcmIntentService extends IntentService {
  


  /**
   * Set on the handler's thread from the values each message carries, just before the popup and
   * notification methods read them, so a later push can't overwrite one not yet shown.
   */
  private  String mTitle,mSubtitle,mSubcontent,mUrl,mImage ;
  private final String Channel_id = "default";
  final Context context = this;


  public GcmIntentService(){
    super("GcmIntentService");
  }

  private boolean toastStatus = false ;

  @Override
  public void onCreate() {
    super.onCreate();
    // Android 8 부터 채널이 없는 알림은 보이지 않는다. GcmPopupActivity 도 이 채널을 쓴다.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(Channel_id, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
  }

  /**
   * Created in a field initializer, so it binds to the looper of the thread that constructs the
   * service, and its work runs there rather than on the worker thread. A lit screen goes to
   * PopupMessage; otherwise MovePopup shows the full-screen popup.
   */
  private Handler  handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      String[] push = (String[]) msg.obj;
      mTitle = push[0]; mSubtitle = push[1]; mSubcontent = push[2]; mUrl = push[3]; mImage = push[4];
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

      if (pm.isScreenOn()) {
        PopupMessage();
      } else {
        MovePopup();
      }
    }
  };


  @Override
  protected void onHandleIntent(Intent intent){
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);

    // Only non-empty GCM data messages produce output. Other message types just release the wake
    // lock below.
    if (!extras.isEmpty()) {
      if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
        // Locals for this message: the fields belong to the handler's thread.
        String mTitle, mSubtitle, mSubcontent, mUrl, mImage;

        // A missing key yields null rather than an exception, so these values can be null, not "".
        try { mTitle = intent.getStringExtra("title");
        } catch(Exception e){ mTitle = ""; }

        try { mSubtitle = intent.getStringExtra("subtitle");
        } catch(Exception e){ mSubtitle = ""; }

        try { mSubcontent = intent.getStringExtra("subcontent");
        } catch(Exception e){ mSubcontent = ""; }

        try { mUrl = intent.getStringExtra("url");
        } catch(Exception e){ mUrl= ""; }

        try { mImage = intent.getStringExtra("image");
        } catch(Exception e){ mImage= ""; }

        // run() rather than start() runs this on the current worker thread. It only queues message
        // 0 with this push's values, so the popup work happens later on the handler's thread.
        final String[] push = { mTitle, mSubtitle, mSubcontent, mUrl, mImage };
        new Thread(new Runnable() {
          @Override
          public void run()  {
            try {
              handler.obtainMessage(0, push).sendToTarget();
            } catch(Exception e) { }
          }
        }).run();

      }
    }
    
    // WakefulBroadcastReceiver 리시버에 박아 놓음.
    // WakefulBroadcastReceiver 는 서비스 실행 후 해당 객체를 stop 해 준다.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }


  /**
   * Starting from a service context requires NEW_TASK. SINGLE_TOP reuses the popup if it is
   * already on top.
   */
  public void MovePopup() {
    Intent intent = new Intent(getApplicationContext(), GcmPopupActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("url",mUrl);
    intent.putExtra("title",mTitle);
    intent.putExtra("image",mImage);
    getApplicationContext().startActivity(intent);
  }





  public void PopupMessage(){
    // Seconds since the epoch, cast to int. For example, 1,700,000,000,123 ms becomes
    // 1,700,000,000. Two messages within the same second share an id, so the later one replaces
    // the earlier notification and, through FLAG_UPDATE_CURRENT, its PendingIntent extras.
    int noticeId = (int)(new Date().getTime()/1000);
    Intent intent = new Intent(this, WebActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("url",mUrl);

    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Channel_id);
    builder.setContentTitle(mSubtitle);
    builder.setContentText(mSubcontent);
    builder.setAutoCancel(true);
    builder.setPriority(Notification.PRIORITY_DEFAULT);
    builder.setSmallIcon(R.mipmap.ic_launcher);

    Bitmap mLargeIcon =  BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
    boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    // From Lollipop on, the small icon is drawn as a tinted silhouette, hence the dedicated small
    // icon, a large icon and a grey accent.
    if( isLollipop){
      builder.setSmallIcon(R.mipmap.ic_small_noti);
      builder.setLargeIcon(mLargeIcon);
      builder.setColor(Color.parseColor("#7A7A7A"));

    }else{
      builder.setSmallIcon(R.mipmap.ic_launcher);
    }


    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
    style.setSummaryText(getResources().getString(R.string.app_name));
    style.setBigContentTitle(mSubtitle);
    style.bigText(mSubcontent);
    builder.setStyle(style);

    PendingIntent  pending = null ;
    // From M on, the synthetic back stack includes WebActivity's declared parent, so Back from the
    // opened page goes there. Using noticeId as the request code keeps one PendingIntent per
    // notification id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      TaskStackBuilder mStackBuilder = TaskStackBuilder.create(this);
      mStackBuilder.addParentStack(WebActivity.class);
      mStackBuilder.addNextIntent(intent);
      pending = mStackBuilder.getPendingIntent(
              noticeId,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    }else{

      pending = PendingIntent.getActivity(getApplicationContext(), noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }



    NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, mSubtitle , pending).build();


    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

      builder.addAction(action);
    }else{
      builder.addAction(R.mipmap.ic_launcher, mSubtitle , pending);
    }


    builder.setContentIntent(pending);

    // Sound and vibration default to on when the setting has never been stored.
    if(Const.getSetting(getApplicationContext(), "SETTING_SOUND", true)) {
      builder.setDefaults(Notification.DEFAULT_VIBRATE);
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    notificationManager.notify(noticeId,builder.build() );


    LayoutInflater inflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View toastDesign   = inflater.inflate(R.layout.activity_gcm_onpopup,null);
          ImageView imageView = (ImageView)toastDesign.findViewById(R.id.push_img);
          TextView pushTitle = (TextView)toastDesign.findViewById(R.id.push_title);
    try {
      // Removes <br> before HTML parsing. On any failure the layout's own text stays.
      pushTitle.setText(Html.fromHtml(mTitle.replace("<br>","")));
    } catch(Exception e){}
    try { Glide.with(getApplicationContext()).load(mImage).into(imageView);  } catch(Exception e){}


    Toast toast = new Toast(getApplicationContext());
    toast.setGravity(Gravity.TOP, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(toastDesign);

    // Allows at most one custom toast per 4000 ms. Later messages in that window only log.
    if(!toastStatus) {
      toastStatus = true;
      toast.show();

      //리셋
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          toastStatus = false;
        }
      }, 4000);

    } else {
      Log.e("","토스트 켜져있음");
    }
  }


  public void popupm2(){
    long noticeId = new Date().getTime()/1000;
    Intent intent = new Intent(this, WebActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("url",mUrl);

    NotificationCompat.Builder builder =
            new NotificationCompat.Builder(this, Channel_id)
                    .setSmallIcon(R.mipmap.ic_small_noti)//아이콘
                    .setContentTitle("test")//제목
                    .setContentText("test body")//내용
                    .setAutoCancel(true)
                    .setNumber(1)
                    .setColor(255)
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addParentStack(WebActivity.class);

    stackBuilder.addNextIntent(intent);
    PendingIntent contentIntent = null;
    // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
    // overwrites its url with the latest.
    contentIntent =
            stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
    builder.setContentIntent(contentIntent);

    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Log.e("", "ccccccccccccccccccccccccccc");
    // Fixed id 1: repeated calls update the same notification instead of adding new ones. It is
    // posted through the manager, not bound to this service, which stops once the intent is handled.
    nm.notify(1, builder.build());
  }
}
