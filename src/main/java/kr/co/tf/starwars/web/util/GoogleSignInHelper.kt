/*
 * Checks Google Play services and, when they are ready, starts Google sign-in from a WebActivity.
 * googleLogin asks isGooglePlayServicesAvailable for a ConnectionResult code and shows a toast or
 * dialog for each problem code. It stops unless the code is SUCCESS. On success it builds sign-in
 * options, signs out any cached account, and then hands the sign-in intent to the activity's
 * googleLoginLauncher.
 */
package kr.co.tf.starwars.web.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.WebActivity

object GoogleSignInHelper {
    private const val TAG = "GoogleSignInHelper"

    fun googleLogin(context: Context) {
        // Only a WebActivity is accepted, because it owns googleLoginLauncher. Any other context
        // returns silently, before any check or message.
        val activity = context as? WebActivity ?: return

        val resultCode = isGooglePlayServicesAvailable(context)
        LogUtil.e(TAG, "Google Play 서비스 사용 가능 여부: $resultCode")

        // Each known non-success code gets its own guidance. Codes not listed fall to else, which
        // puts the raw code number into the toast text.
        when (resultCode) {
            ConnectionResult.SUCCESS -> {
                LogUtil.d("PlayService", "사용 가능")
            }
            ConnectionResult.SERVICE_MISSING -> {
                LogUtil.d("PlayService", "설치 필요")
                Toast.makeText(
                    context,
                    "Google Play 서비스가 설치되어 있지 않습니다.",
                    Toast.LENGTH_LONG
                ).show()
            }
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                LogUtil.d("PlayService", "업데이트 필요")
                // The positive button opens the Play Store page for Google Play services; the
                // cancel button only closes the dialog.
                AlertDialog.Builder(context)
                    .setTitle("업데이트 필요")
                    .setMessage("Google Play 서비스를 최신 버전으로 업데이트해주세요.")
                    .setPositiveButton("Play 스토어 열기") { _, _ ->
                        val playStoreIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")
                        )
                        activity.startActivity(playStoreIntent)
                    }
                    .setNegativeButton("취소", null)
                    .show()
            }
            ConnectionResult.SERVICE_DISABLED -> {
                LogUtil.d("PlayService", "비활성화됨")
                // The positive button opens the system app-details screen for Google Play
                // services, where the user can enable it.
                AlertDialog.Builder(context)
                    .setTitle("비활성화됨")
                    .setMessage("Google Play 서비스가 비활성화되어 있습니다. 설정에서 활성화해주세요.")
                    .setPositiveButton("설정 열기") { _, _ ->
                        val settingsIntent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.google.android.gms")
                        )
                        activity.startActivity(settingsIntent)
                    }
                    .setNegativeButton("취소", null)
                    .show()
            }
            ConnectionResult.SERVICE_UPDATING -> {
                LogUtil.d("PlayService", "업데이트 중")
                Toast.makeText(
                    context,
                    "Google Play 서비스가 업데이트 중입니다. 잠시 후 다시 시도해주세요.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            ConnectionResult.SERVICE_MISSING_PERMISSION -> {
                LogUtil.d("PlayService", "권한 누락")
                Toast.makeText(
                    context,
                    "Google Play 서비스 권한이 누락되어 있습니다. 설정을 확인해주세요.",
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                LogUtil.d("PlayService", "알 수 없는 오류: $resultCode")
                Toast.makeText(
                    context,
                    "Google Play 서비스 오류($resultCode)가 발생했습니다.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // 안내(토스트/다이얼로그)만 띄우고 로그인은 시작하지 않음
        if (resultCode != ConnectionResult.SUCCESS) return

        // requestIdToken makes the signed-in account carry an ID token for the web client ID
        // stored in resources, and requestEmail adds the account's email address.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.Google_Web_Client_ID))
            .requestEmail()
            .build()

        val gsc = GoogleSignIn.getClient(activity, gso)
        // Signing out first clears any account cached by an earlier sign-in. The listener runs
        // once signOut completes, whether it succeeded or failed, so the sign-in intent is
        // launched either way.
        gsc.signOut().addOnCompleteListener {
            val intent = gsc.signInIntent
            activity.googleLoginLauncher.launch(intent)
        }
    }

    /**
     * Returns the GoogleApiAvailability code unchanged after logging it. googleLogin compares this
     * code against SUCCESS and the error constants.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int {
        val googleAPI = GoogleApiAvailability.getInstance()
        val resultCode = googleAPI.isGooglePlayServicesAvailable(context)
        LogUtil.d("PlayService", "resultCode=$resultCode")
        return resultCode
    }
}
