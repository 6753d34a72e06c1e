/*
 * Shows a full-screen popup for a push, started by GcmIntentService when the screen is off. It
 * turns the screen on over the lock screen, reads the url, title and image extras, posts a
 * notification when the sound setting is on, and fills the title and image views. OK opens
 * WebActivity with the url, and Cancel only closes the popup.
 */
package kr.co.tf.starwars.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import kr.co.tf.starwars.Const;
import kr.co.tf.starwars.R;
import kr.co.tf.starwars.web.WebActivity;

public class GcmPopupActivity extends AppCompatActivity {

  private TextView pushConts;
  private TextView pushTitle;
  private ImageView pushImage;
  private Spanned topbartitle;
  private String  mTitle,mUrl,mImage;
  private final String Channel_id = "default";

 //  여기 넘어와서 띄워주면됨.
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // These flags let the popup wake the screen and appear above the lock screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    setContentView(R.layout.activity_gcm_popup);

    Intent intent = this.getIntent();
    // The two-argument getString returns "" when a key is absent or its value is null, so mTitle
    // is never null below.
    mUrl = intent.getExtras().getString("url","");
    mTitle = intent.getExtras().getString("title","");
    mImage = intent.getExtras().getString("image","");


    if(Const.getSetting(getApplicationContext(), "SETTING_SOUND", true)) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Channel_id);
      builder.setDefaults(Notification.DEFAULT_VIBRATE);
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      builder.setContentTitle("FAN N STAR");
      // Stripping "<br>" before parsing keeps the notification text on one line, and the parsed
      // text is also kept in topbartitle.
      builder.setContentText(this.topbartitle = Html.fromHtml(mTitle.replace("<br>","")));
      builder.setAutoCancel(true);
      builder.setPriority(Notification.PRIORITY_DEFAULT);
      builder.setSmallIcon(R.mipmap.ic_launcher);

      NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      // Fixed id 2, so each popup replaces the notification the previous one posted.
      nm.notify(2, builder.build());
    }


    pushTitle = (TextView)findViewById(R.id.push_title);
    pushImage = (ImageView)findViewById(R.id.push_img);
    // Here the title keeps its "<br>" tags, which Html.fromHtml turns into line breaks.
    try {pushTitle.setText(Html.fromHtml(mTitle));  } catch(Exception e){}
    try { Glide.with(getApplicationContext()).load(mImage).into(pushImage);  } catch(Exception e){}

    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("url",mUrl);
        // With CLEAR_TOP and SINGLE_TOP, an existing WebActivity in the task is brought forward
        // and given the url through onNewIntent, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
      }
    });

    findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    }); 
  }
}
