/*
 * Collects stateless helpers for a WebView-based app in one companion object. They cover a
 * long-press menu that opens, copies or downloads the link or image under the finger, JavaScript
 * evaluation, file-name lookup for URIs, cache pruning, a once-per-day check, a Kakao feed
 * template, Play Age Signals lookups, a clock string and an emulator heuristic. The long-press
 * path runs in two steps. WebViewLongClick asks the WebView for the pressed node through a
 * main-looper Handler, then hands ShowDlalog an item array whose order must match ShowDlalog's
 * index switch. Shared state sits outside the class: the "date_pref" preferences used by isNewDay,
 * and the age-signal value stored through Const by the asynchronous task listeners in
 * getAgeSignal.
 */
package kr.co.tf.starwars.web.util

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.OpenableColumns
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import com.kakao.sdk.template.model.Button
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link

import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R

/**
 * Holds no instance state, so every helper is called through the companion object as
 * Util.name(...).
 */
class Util {
    companion object{
        /**
         * Builds the long-press menu for whatever sits under the last touch in the WebView. It
         * needs two sources, because the link URL only arrives in the message that
         * requestFocusNodeHref fills, while the image URL comes from hitTestResult.extra.
         */
        fun WebViewLongClick(mContext: Context, mWebView: WebView) {
            // A new Handler is made for each long click and bound to the main looper, so
            // handleMessage runs on the UI thread, where both the dialog and the WebView calls
            // must run.
            val handler: Handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    val data = msg.data
                    // Reads the "url" key that requestFocusNodeHref puts into the message data. It
                    // can be an empty string when the pressed node has no link.
                    val url = data.getString("url")
                    // hitTestResult describes the last hit element. For image types, extra holds
                    // the image source rather than any surrounding link.
                    val result: WebView.HitTestResult = mWebView.hitTestResult
                    Log.e("DATA", "DATA: + " + result.type)
                    // Only an image, a link or a linked image opens a dialog; any other
                    // long-click target does nothing.
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                        // A plain image has no link, so url is passed as null below. ShowDlalog
                        // then falls back to this image URL for both "open" and "copy".
                        val img = result.extra
                        val items = arrayOf<CharSequence>(
                            mContext.resources.getString(R.string.web_browser),
                            mContext.resources.getString(R.string.web_copylink),
                            mContext.resources.getString(R.string.web_saveimage)
                        )
                        // The three items let index 2 (save image) be chosen, and imageUrl is the
                        // only URL ShowDlalog has here.
                        ShowDlalog(mContext, items, null, img)
                    } else if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        val items = arrayOf<CharSequence>(
                            mContext.resources.getString(R.string.web_browser),
                            mContext.resources.getString(R.string.web_copylink)
                        )
                        // Only two items are offered and imageUrl is null, so ShowDlalog's
                        // download branch (index 2) can't be reached from a plain link.
                        ShowDlalog(mContext, items, url, null)
                    } else if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val img = result.extra
                        val items = arrayOf<CharSequence>(
                            mContext.resources.getString(R.string.web_browser),
                            mContext.resources.getString(R.string.web_copylink),
                            mContext.resources.getString(R.string.web_saveimage)
                        )
                        // Both URLs are passed. Open and copy use the link because url takes
                        // precedence, while save uses the image source.
                        ShowDlalog(mContext, items, url, img)
                    }
                }
            }
            // obtainMessage sets this handler as the message target. That is what lets
            // requestFocusNodeHref deliver the filled message to handleMessage later, after this
            // method has returned.
            val msg = handler.obtainMessage()
            mWebView.requestFocusNodeHref(msg)
        }

        /**
         * Shows a titled list dialog in which the clicked position decides the action: 0 opens, 1
         * copies, 2 downloads. The items array must follow that order, and only a caller that
         * supplies imageUrl should include a third item.
         */
        fun ShowDlalog(mContext: Context, items: Array<CharSequence>, url: String?, imageUrl: String?) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            builder.setTitle(mContext.getString(R.string.web_work))
            builder.setItems(items,
                DialogInterface.OnClickListener { dialogInterface, i ->
                    when (i) {
                        // Opens the chosen URL in whatever app handles ACTION_VIEW for it, for
                        // example a browser for an https link.
                        0 -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data =
                                if (url == null) Uri.parse(imageUrl) else Uri.parse(url)
                            try {
                                // When no installed app can handle the URI, the catch below shows
                                // a toast instead of letting the exception end the app.
                                mContext.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                // 열 수 있는 앱이 없는 주소
                                Toast.makeText(mContext, "링크를 열 수 없습니다.", Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Copies the same URL that "open" would use to the system clipboard, then
                        // confirms with a short toast.
                        1 -> {
                            val clipboard =
                                mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip =
                                ClipData.newPlainText("Copied Text", if (url != null) url else imageUrl)
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(
                                mContext, mContext.getString(
                                    R.string.str_clip
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }

                        // Downloads the image through the system DownloadManager. Only imageUrl is
                        // used here, even when a link URL is also present.
                        2 -> try {
                            val request = DownloadManager.Request(
                                Uri.parse(
                                    imageUrl
                                )
                            )
                            // Makes the finished file visible to media scanning, so it can appear
                            // in gallery apps.
                            request.allowScanningByMediaScanner()
                            // Keeps a notification visible while the download runs and after it
                            // completes.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            // Names the file from the current time in whole seconds and always
                            // gives it a .png extension, whatever the real format. For example,
                            // 123456789 ms becomes 123456, which gives "img_123456.png" in the
                            // public Pictures folder.
                            request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_PICTURES,
                                "img_" + System.currentTimeMillis() / 1000 + ".png"
                            )
                            val dm =
                                mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            // The system service performs the transfer in the background after the
                            // dialog closes. The returned download id is not kept, so this code
                            // does no further tracking.
                            dm.enqueue(request)
                        } catch (e: IllegalArgumentException) {
                            // DownloadManager 는 http/https 주소만 받음 (data: 이미지 등)
                            LogUtil.e("Util", "image save error :: ${e.message}")
                        }
                    }
                })
            // The dialog closes itself when an item is tapped, so no explicit dismiss is needed in
            // the listener.
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        /**
         * Shows a plain alert whose only button dismisses it. Nothing else happens, and no login
         * screen is opened from here.
         */
        fun LoginRequestDialog(mContext: Context) {
            val builder = AlertDialog.Builder(mContext)
            builder.setPositiveButton("OK") { dialog, id -> dialog.dismiss() }
            builder.setMessage("Please Login")
            builder.show()
        }

        /**
         * Runs a script in the given WebView and passes the evaluation result to valueCallback, if
         * one was supplied.
         */
        fun callJS(
            webView: WebView?,
            js: String,
            valueCallback: ValueCallback<String>?
        ) {
            // A null WebView makes this a silent no-op, and in that case valueCallback is never
            // invoked.
            if (webView != null) {
                // evaluateJavascript must be called on the UI thread. The callback receives the
                // script's result as a JSON-encoded string.
                webView.evaluateJavascript(js, valueCallback)
            }
        }

        /**
         * Returns a display name for a URI. It asks the content provider first and falls back to
         * the last path segment, so the result can be null when both fail.
         */
        @SuppressLint("Range")
        fun getFileNameFromUri(context: Context, uri: Uri): String? {
            var result: String? = null

            // 1. ContentProvider 를 통해 이름 조회
            if (uri.scheme == "content") {
                try {
                    // A null projection asks for all columns, and DISPLAY_NAME is then picked from
                    // them below.
                    val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
                    // use closes the cursor even when reading throws. Only the first row is read.
                    cursor?.use {
                        if (it.moveToFirst()) {
                            // This throws when the provider has no DISPLAY_NAME column. The catch
                            // below swallows it, so the method still falls through to the
                            // path-based fallback.
                            val columnIndex = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                            result = it.getString(columnIndex)
                        }
                    }
                } catch (e: Exception) {
                    // Any provider failure (for example, a lost permission) only prints a stack
                    // trace, and result stays null.
                    e.printStackTrace()
                }
            }

            // 2. 그래도 못 찾았을 때 fallback (Uri 경로 기반)
            if (result.isNullOrEmpty()) {
                // This runs when the provider gave null or an empty string, or for non-content
                // schemes such as file. For example, "/storage/x/Download/a.pdf" yields "a.pdf",
                // and a path ending in '/' yields an empty string.
                uri.path?.let { path ->
                    val cut = path.lastIndexOf('/')
                    if (cut != -1) {
                        result = path.substring(cut + 1)
                    }
                }
            }
            // The result is null when there was no provider name and no path, or when the path
            // contains no '/'.
            return result
        }

        /**
         * Deletes every regular file directly inside cacheDir/ImageCache, whatever its extension.
         * Subdirectories and their contents are left alone, and the delete results are ignored.
         */
        fun clearJpgFilesInCacheDir(context: Context) {
            try {
                val cacheDir = context.cacheDir
                val targetDir = File(cacheDir, "ImageCache")
                // When the folder is missing, or is a plain file, nothing happens.
                if (targetDir.exists() && targetDir.isDirectory) {
                    // listFiles returns null on an I/O error, and the safe call below then skips
                    // the loop.
                    val files = targetDir.listFiles()
                    files?.forEach { file ->
                        if (file.isFile) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as a SecurityException, is logged and swallowed, so callers
                // never see a failure.
                LogUtil.e("Util", "Error clearing cache files:: $e")
            }
        }

        /**
         * Prunes cacheDir/WebView/img_cache by age. Any regular file last modified more than seven
         * days ago is deleted, and newer files and subdirectories stay.
         */
        fun clearOldCachedImages(context: Context) {
            val cacheDir = File(context.cacheDir, "WebView/img_cache")
            if (cacheDir.exists() && cacheDir.isDirectory) {
                // A single timestamp is taken before the loop, so every file is measured against
                // the same moment.
                val currentTime = System.currentTimeMillis()
                cacheDir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        val lastModified = file.lastModified()
                        // 7*24*60*60*1000 = 604,800,000 ms, which fits in an Int and is compared
                        // as a Long. A file last touched eight days ago has an age of 691,200,000
                        // ms, so it is deleted. A file touched exactly seven days ago is kept,
                        // because the comparison is strictly greater.
                        if (currentTime - lastModified > 7 * 24 * 60 * 60 * 1000) {
                            // A failed delete only shows up as false in the log. It is neither
                            // retried nor thrown.
                            val deleted = file.delete()
                            Log.e("CacheClean", "삭제됨: ${file.name}, 성공 여부: $deleted")
                        }
                    }
                }
            }
        }

        /**
         * Sends the text through a freshly created ApiServiceManager's fetchMessage call.
         */
        fun sendApi(mContext:Context, text:String) {
            Const.getUser(mContext, Const.USER_ID)
            ApiServiceManager().fetchMessage(text)
        }

        /**
         * Returns true on the first call of each calendar day, and false on later calls that same
         * day. The first call also records today, so the answer depends on call order.
         */
        fun isNewDay(context: Context): Boolean {
            val prefs = context.getSharedPreferences("date_pref", Context.MODE_PRIVATE)
            // The day key is built in the device's default time zone, so the day changes at local
            // midnight.
            val todayStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            // On first use there is no stored value. null never equals today's string, so the
            // first call ever returns true.
            val lastDateStr = prefs.getString("last_date", null)
            // Example: if "last_date" holds yesterday's key, the strings differ, today's key is
            // saved and the call returns true. An immediate second call finds the same key and
            // returns false.
            return if (lastDateStr != todayStr) {
                // apply writes asynchronously, but the in-memory preferences already hold the new
                // value. An immediate second call in the same process therefore already sees
                // today.
                prefs.edit().putString("last_date", todayStr).apply()
                true
            } else {
                false
            }
        }

        /**
         * Builds a Kakao feed template in which tapping the content and tapping the single "web
         * view" button open the same web or mobile-web pair.
         */
        fun kakaoSharedTemplate(title:String, description:String, imageUrl:String, webUrl:String, mobileWebUrl:String):FeedTemplate{
            return FeedTemplate(
                content = Content(
                    title = title,
                    description = description,
                    imageUrl = imageUrl,
                    link = Link(
                        webUrl = webUrl,
                        mobileWebUrl = mobileWebUrl
                    )
                ),
                buttons = listOf(
                    Button(
                        title = "웹으로 보기",
                        link = Link(webUrl, mobileWebUrl)
                    )
                )
            )
        }

        /**
         * Requests a Play Age Signals result and stores it through Const.setAgeSignal. Values 1 to
         * 9 use a FakeAgeSignalsManager with one preset outcome each, and any other value,
         * including the default 0 or null, queries the real service. Storing happens in task
         * listeners, so it finishes after this method returns.
         */
        fun getAgeSignal(context: Context, num:Int?=0){
            Log.e("getAgeSignal", "getAgeSignal num::"+num)
            // num is nullable, so both null and 0 fall to the else branch.
            when(num){
                // Case 1 gives a VERIFIED status with no age range or install id.
                1 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                            .build()
                    // Each fake case makes its own manager and sets exactly one next result. The
                    // single checkAgeSignals call that follows consumes that result.
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)

                    // On success, the result's toString text is stored. On failure,
                    // e.message.toString() is stored instead, which becomes the text "null" when
                    // the exception has no message.
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 2 gives a SUPERVISED status with an age range of 13 to 17 and an install
                // id.
                2 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id")
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)

                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 3 is like case 2, but the status is SUPERVISED_APPROVAL_PENDING.
                3 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id")
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 4 is like case 3, but also carries a most recent approval date built at UTC
                // start of day.
                4 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setMostRecentApprovalDate(
                                Date.from(
                                    LocalDate
                                        .of(2025, 2, 1)
                                        .atStartOfDay(ZoneOffset.UTC)
                                        .toInstant()
                                )
                            )
                            .setInstallId("fake_install_id")
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 5 gives a SUPERVISED_APPROVAL_DENIED status with the same range, approval
                // date and install id as case 4.
                5 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED)
                            .setAgeLower(13)
                            .setAgeUpper(17)
                            .setMostRecentApprovalDate(
                                Date.from(
                                    LocalDate
                                        .of(2025, 2, 1)
                                        .atStartOfDay(ZoneOffset.UTC)
                                        .toInstant()
                                )
                            )
                            .setInstallId("fake_install_id")
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 6 gives an UNKNOWN status with no other fields set.
                6 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                    }
                }
                // Case 7 takes the failure path. The fake manager is set to throw a NETWORK_ERROR
                // AgeSignalsException, so only the failure listener below runs.
                7 -> {
                    val exception =
                        AgeSignalsException(AgeSignalsErrorCode.NETWORK_ERROR)
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    // Setting a next exception instead of a next result makes the task fail rather
                    // than succeed.
                    fakeAgeSignalsManager.setNextAgeSignalsException(exception)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                        LogUtil.d("AgeSignals", "$num e : "+e.message)
                    }
                }
                // Case 8 gives a DECLARED status with an age range of 13 to 15 and an install id.
                8 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.DECLARED)
                            .setAgeLower(13)
                            .setAgeUpper(15)
                            .setInstallId("fake_install_id")
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                        LogUtil.d("AgeSignals", "$num e : "+e.message)
                    }
                }
                // Case 9 builds a result whose user status is null, so whatever stores or reads
                // the status must handle a missing value.
                9 -> {
                    val ageSignalsResult =
                        AgeSignalsResult.builder()
                            .setUserStatus(null)
                            .build()
                    val fakeAgeSignalsManager = FakeAgeSignalsManager()
                    fakeAgeSignalsManager.setNextAgeSignalsResult(ageSignalsResult)
                    val request = AgeSignalsRequest.builder().build()
                    val task = fakeAgeSignalsManager.checkAgeSignals(request)
                    task.addOnSuccessListener { result ->
                        Const.setAgeSignal(context, result.toString())
                        LogUtil.d("AgeSignals", "$num response : $result")
                    }.addOnFailureListener { e->
                        Const.setAgeSignal(context, e.message.toString())
                        LogUtil.d("AgeSignals", "$num e : "+e.message)
                    }
                }
                else -> {
                    // Creates the real manager from the application context rather than the passed
                    // context.
                    val ageSignalsManager: AgeSignalsManager =
                        AgeSignalsManagerFactory.create(context.applicationContext)
                    LogUtil.d("AgeSignals", "start AgeSignals")

                    // The request has no options set beyond the builder's defaults.
                    val task = ageSignalsManager.checkAgeSignals(
                        AgeSignalsRequest.builder().build()
                    )

                    // The whole result is stored first. The status and install id are then read
                    // only for logging.
                    task.addOnSuccessListener { result: AgeSignalsResult ->
                        Const.setAgeSignal(context, result.toString())

                        val userStatus = result.userStatus()
                        LogUtil.d("AgeSignals", "userStatus : $userStatus")
                        // installId() may be null, for example when the user is not supervised, so
                        // it is typed as String?.
                        val installId: String? = result.installId()
                        LogUtil.d("AgeSignals", "ageSignalsResult : $result, installId : $installId")
                    }

                    // Known Age Signals error codes are translated into specific log messages.
                    // Whatever the code, and for non-Age-Signals exceptions too, the message text
                    // is stored at the end.
                    task.addOnFailureListener { e ->
                        if (e is AgeSignalsException) {
                            LogUtil.d(
                                "AgeSignals",
                                "errorCode = ${e.errorCode}, message = ${e.message}"
                            )
                            // Codes not listed here, such as NETWORK_ERROR, reach the else branch
                            // and get the generic log line.
                            when (e.errorCode) {
                                AgeSignalsErrorCode.APP_NOT_OWNED -> {
                                    LogUtil.d(
                                        "AgeSignals",
                                        "Google Play로 설치된 앱이 아님"
                                    )
                                }

                                AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED -> {
                                    LogUtil.d(
                                        "AgeSignals",
                                        "Play Services 업데이트 필요"
                                    )
                                }

                                AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED -> {
                                    LogUtil.d(
                                        "AgeSignals",
                                        "Play 스토어 업데이트 필요"
                                    )
                                }

                                AgeSignalsErrorCode.SDK_VERSION_OUTDATED -> {
                                    LogUtil.d(
                                        "AgeSignals",
                                        "Age Signals SDK 업데이트 필요"
                                    )
                                }

                                AgeSignalsErrorCode.API_NOT_AVAILABLE -> {
                                    LogUtil.d(
                                        "AgeSignals",
                                        "Play Age Signals API 사용 불가"
                                    )
                                }

                                else -> {
                                    LogUtil.d("AgeSignals", "기타 오류")
                                }
                            }
                        } else {
                            LogUtil.d("AgeSignals", "unknown error = ${e.message}")
                        }

                        LogUtil.d("AgeSignals", "addOnFailureListener, ${e.message}")

                        // This runs for every failure, after the branch-specific logging, so the
                        // stored value always reflects the latest error.
                        Const.setAgeSignal(context, e.message.toString())
                    }

                    // Cancellation only logs. Nothing is stored, so any previously saved age
                    // signal stays in place.
                    task.addOnCanceledListener {
                        LogUtil.d("AgeSignals", "addOnCanceledListener")
                    }
                }
            }
        }

        /**
         * Returns the current local wall-clock time as 24-hour "HH:mm:ss", for example "14:05:09",
         * in the device's default time zone.
         */
        fun getDeviceCurrentTime(): String {
            // java.time is only available from API 26 (O), so older devices take the
            // SimpleDateFormat branch, which gives the same output.
            return  if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
                val formatter = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault())
                ZonedDateTime.now().format(formatter)
            }else{
                // Setting the default time zone explicitly keeps this branch consistent with
                // ZonedDateTime.now() above.
                SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply {
                    timeZone = TimeZone.getDefault()
                }.format(Date())
            }
        }

        /**
         * Guesses whether the app runs in an emulator by OR-ing four independent signals. Any
         * single match among the Build fields, /proc/cpuinfo text, the operator name or the listed
         * files returns true.
         */
        fun isEmulator(context: Context): Boolean {
            // All Build fields are lowercased before matching, so checks such as contains("nox")
            // are case-insensitive.
            val brand = Build.BRAND.lowercase()
            val device = Build.DEVICE.lowercase()
            val model = Build.MODEL.lowercase()
            val product = Build.PRODUCT.lowercase()
            val manufacturer = Build.MANUFACTURER.lowercase()
            val hardware = Build.HARDWARE.lowercase()
            // In the Build check below, most tests are plain substring or prefix matches, so one
            // field alone can decide. For example, hardware equal to "ranchu", or "generic"
            // anywhere in the fingerprint, is enough, while brand and device must both start with
            // "generic" to count through that pair.
            val fingerprint = Build.FINGERPRINT.lowercase()

            // 1. Build 정보로 탐지
            val suspectBuild = (fingerprint.startsWith("google/sdk_gphone")
                    || model.contains("sdk_gphone")
                    || product.contains("sdk_gphone")
                    || hardware == "ranchu"
                    || device.startsWith("emu")

                    // Generic SDK-based emulators
                    || product.contains("sdk")
                    || model.contains("emulator")
                    || fingerprint.contains("generic")
                    || (brand.startsWith("generic") && device.startsWith("generic"))

                    // Nox
                    || brand.contains("nox")
                    || device.contains("nox")
                    || model.contains("nox")
                    || product.contains("nox")
                    || hardware.contains("nox")

                    // VirtualBox / BlueStacks 등
                    || fingerprint.contains("vbox")
                    || fingerprint.contains("nox")
                    || brand.contains("bluestacks")
                    || model.contains("bluestacks")
                    || product.contains("bluestacks")
                    || manufacturer.contains("bluestacks")
                    || product.contains("vbox")
                    || product.contains("virtualbox")

                    // Genymotion
                    || brand.contains("genymotion")
                    || model.contains("genymotion"))

            // 2. cpuinfo 기반 탐지 (간단한 버전, suspicious 항목 포함)
            val cpuInfo = try {
                // An unreadable cpuinfo becomes an empty string, which matches nothing below, so
                // suspectCpu is then false.
                File("/proc/cpuinfo").readText().lowercase()
            } catch (e: Exception) {
                ""
            }

            // Each check is a bare substring test on the whole file. For example, the word
            // "virtual" or "intel" appearing anywhere in cpuinfo is enough to set suspectCpu.
            val suspectCpu = cpuInfo.contains("genuineintel")
                    || cpuInfo.contains("authenticamd")
                    || cpuInfo.contains("intel")
                    || cpuInfo.contains("amd")
                    || cpuInfo.contains("virtual")
                    || cpuInfo.contains("hypervisor")

            // 3. Telephony (전화 기능 있는지 체크)
            val hasTelephony = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A failing or empty operator lookup becomes "", so suspectTelephony is false in that
            // case.
            val networkOperator = runCatching { tm.networkOperatorName.lowercase() }.getOrNull() ?: ""
            // Only an operator name exactly equal to "android" after lowercasing counts as
            // suspicious.
            val suspectTelephony = networkOperator == "android"

            // 4. 에뮬레이터 특유의 파일
            val emulatorFiles = listOf(
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
                "/system/bin/qemu-props",
                "/dev/qemu_pipe",
                "/dev/socket/qemud",
                "/system/lib/libhoudini.so" // ARM Translation 레이어
            )
            // The existence of any single listed path is enough, and the remaining paths are not
            // checked after the first hit.
            val hasEmulatorFiles = emulatorFiles.any { File(it).exists() }

            Log.e("DEVICE_CHECK", """
        BRAND: $brand
        DEVICE: $device
        MODEL: $model
        PRODUCT: $product
        MANUFACTURER: $manufacturer
        HARDWARE: $hardware
        FINGERPRINT: $fingerprint
        suspectBuild : $suspectBuild
        getCPUinfo : $cpuInfo
        suspectCpu : $suspectCpu
        hasTelephony : $hasTelephony
        networkOperator : $networkOperator
        suspectTelephony : $suspectTelephony
        hasEmulatorFiles : $hasEmulatorFiles
    """.trimIndent())

            // Each of the four flags alone makes the result true. For example, a physical device
            // whose cpuinfo mentions "amd" still returns true even when the Build, telephony and
            // file checks all come back false.
            return suspectBuild || suspectCpu || suspectTelephony || hasEmulatorFiles
        }

    }

}
