/*
 * Hosts the app's main WebView screen: onCreate starts the ad SDKs and a lock service, writes
 * identification cookies to two cookie targets, sets up the WebView with its chrome and view
 * clients, a JavaScript bridge, a download handler and two result launchers, then loads a start
 * page. The start page comes from the stored language setting or device locale, is overridden by a
 * "url" extra or a starwars/fannstar deep link, and passes through pageUrl. One WebCallback
 * instance is shared by both clients; on each reported URL it shows or hides the home button and
 * copies the "sid" cookie into stored user data. mArray receives the main chrome client in
 * onCreate, and back-key and home-button handling treat index 0 as the main window and later
 * entries as child windows. The file chooser result is copied into a cache folder on an IO
 * coroutine before the file URIs go back to the chrome client that asked for them.
 */
package kr.co.tf.starwars.web

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.igaworks.ssp.AdPopcornSSP
import com.ironsource.mediationsdk.IronSource
import com.kakao.adfit.AdFitSdk
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import kr.co.tf.starwars.databinding.ActivityWebBinding
import kr.co.tf.starwars.lock.LockService
import kr.co.tf.starwars.popup.EndPopupActivity
import kr.co.tf.starwars.web.util.ClearImageCacheWorker
import kr.co.tf.starwars.web.util.LoadingManager
import kr.co.tf.starwars.web.util.LogUtil
import kr.co.tf.starwars.web.util.LogUtil.d
import kr.co.tf.starwars.web.util.LogUtil.e
import kr.co.tf.starwars.web.util.Util
import kr.co.tf.starwars.web.util.Util.Companion.sendApi
import kr.co.tf.starwars.web.util.WebCallback

/**
 * binding, cookieManager, mChromeClient and mWebViewClient are lateinit and assigned only in
 * onCreate, so the lifecycle callbacks, pageUrl and the token receiver depend on onCreate having
 * run first.
 */
class WebActivity : AppCompatActivity() {

    private var FILECHOOSER_NORMAL_REQ_CODE = 0
    lateinit var binding: ActivityWebBinding
    private lateinit var mLocale: Locale
    /**
     * Second cookie target used next to mUrl: each identification cookie is written to both, and
     * the WebCallback reads "sid" and "cs_gaid" back from this one.
     */
    var cookieUrl = ".webapp.example"
    /**
     * Null until the Const.getGoogleAdId callback runs; a string template renders null as the text
     * "null", so cs_gaid cookies written before then hold that text until the callback or the
     * WebCallback writes the real id.
     */
    private var googleAdId: String? = null
    private lateinit var fcmKey: String
    private lateinit var deviceId: String
    private lateinit var appVersion: String
    private lateinit var cookieManager: CookieManager
    private var userAgent2: String? = null
    /**
     * Filled from the "url" extra, or empty when there is none; used only as a cookie target,
     * because the page actually loaded is built from gUrl.
     */
    private var mUrl: String = ""
    /**
     * Start page candidate: set to the default here, then replaced in turn by the language choice,
     * the "url" extra and a deep link's url parameter, so the last source that is present wins.
     */
    private lateinit var gUrl: String
    lateinit var mChromeClient: CustomWebChromeClient
    private lateinit var mWebViewClient: CustomWebViewClientV2
    /**
     * elapsedRealtime of the last back press handled by the main WebView; a second press less than
     * 500 ms later opens the end popup instead of going back.
     */
    private var clickTime: Long = 0
    /**
     * Chrome clients of the open windows; it is also handed to each CustomWebChromeClient, and
     * every reader here takes the last element as the front window.
     */
    private val mArray = ArrayList<CustomWebChromeClient>()
    /**
     * Default user agent captured in onCreate; the WebCallback appends the app marker to it again
     * when it sees a "charge" URL.
     */
    private var USER_AGENT_SET: String = ""
    lateinit var Callback: WebCallback

    /**
     * Registered in onCreate because the Activity Result API only accepts registration before the
     * activity reaches STARTED.
     */
    lateinit var googleLoginLauncher: ActivityResultLauncher<Intent>

    @SuppressLint("JavascriptInterface", "HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val progress_horizontal =
            ContextCompat.getDrawable(this, R.drawable.custom_progress)
        // The horizontal progress bar gets its custom drawable before the clients that update it
        // are created.
        binding.progressBar.progressDrawable = progress_horizontal
        // Fallback start page, kept when neither the language setting nor the device locale
        // matches a case below.
        gUrl = resources.getString(R.string.default_kr)

        // "1.0" stays as the version if the package lookup throws; the value ends up in the user
        // agent suffix.
        appVersion = "1.0"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = packageInfo.versionName.toString()
        } catch (e: Exception) {
            d("getAppversion", "get AppVersion Exception : " + e.message)
        }
        d("URL_G", "appversion :: $appVersion")

        // Ad SDKs start before any page is loaded, and adInit also reads the stored user id for
        // Tapjoy.
        adInit()
        startService(Intent(this, LockService::class.java))
        Util.getAgeSignal(this)
        // When Util.isNewDay reports true, image cache cleanup is both queued as a one-time
        // WorkManager job and run directly.
        if (Util.isNewDay(this)) {
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(ClearImageCacheWorker::class.java))
            Util.clearOldCachedImages(this)
        }

        deviceId = Const.getDeviceID(this@WebActivity)
        fcmKey = Const.getUser(this@WebActivity, Const.SETTING_FCMKEY)
        // The callback rewrites cs_gaid on both cookie targets and flushes, replacing the value
        // written below if that was written before the id arrived.
        Const.getGoogleAdId(this) { gaid ->
            googleAdId = gaid
            cookieManager.setCookie(mUrl, "cs_gaid=$googleAdId")
            cookieManager.setCookie(cookieUrl, "cs_gaid=$googleAdId")
            cookieManager.flush()
        }

        // A missing extra gives an empty string rather than null, so the setCookie calls below
        // always receive a non-null URL.
        mUrl = intent.getStringExtra("url") ?: ""
        d("WebActivity", "getIntent String :: $mUrl")

        // Todo Cookie 생성
        val cookies = CookieManager.getInstance()
        val isEmulator = Util.isEmulator(this)
        d("Isemulateor", "is $isEmulator")
        val ageSignal: String = Const.getAgeSignal(this)
        d("AgeSignals", "Cookie ageSignal :: $ageSignal")

        // The same six cookies go to mUrl and to cookieUrl; fcmKey is stored under both cs_gid and
        // cs_fid, and isEmulator is written as true or false.
        cookies.setCookie(mUrl, "cs_did=$deviceId")
        cookies.setCookie(mUrl, "cs_gid=$fcmKey")
        cookies.setCookie(mUrl, "cs_fid=$fcmKey")
        cookies.setCookie(mUrl, "cs_gaid=$googleAdId")
        cookies.setCookie(mUrl, "cs_emulator=$isEmulator")
        cookies.setCookie(mUrl, "location_age_signal=$ageSignal")

        cookies.setCookie(cookieUrl, "cs_did=$deviceId")
        cookies.setCookie(cookieUrl, "cs_gid=$fcmKey")
        cookies.setCookie(cookieUrl, "cs_fid=$fcmKey")
        cookies.setCookie(cookieUrl, "cs_gaid=$googleAdId")
        cookies.setCookie(cookieUrl, "cs_emulator=$isEmulator")
        cookies.setCookie(cookieUrl, "location_age_signal=$ageSignal")
        // From here on the field refers to the cookie store, which the ad-id callback and
        // tokenReceiver use.
        cookieManager = cookies

        // Both clients report URLs through this callback. Branches are checked by substring in
        // order and the first match wins; for example, a URL that contains the default host and
        // "charge" takes only the first branch and gets the user agent reset. Any URL matching
        // none of them shows the home button.
        Callback = object : WebCallback {
            override fun Url(load: Boolean, url: String) {
                val homeBt = binding.btnHome
                when {
                    url.indexOf(resources.getString(R.string.default_kr)) > -1 -> {
                        homeBt.visibility = View.GONE
                        // The stored USER_ID changes only when the sid cookie is non-empty and
                        // differs from it, so a missing or empty cookie never clears a stored id.
                        Const.getCookieAsync(cookieUrl, "sid") { cookieId ->
                            if (!cookieId.isNullOrEmpty() && cookieId != Const.getUser(
                                    applicationContext,
                                    Const.USER_ID
                                )
                            ) {
                                Const.setUser(applicationContext, Const.USER_ID, cookieId)
                            }
                            d("test_f_1", Const.getUser(applicationContext, Const.USER_ID))
                        }
                        // If the page has lost cs_gaid but the ad id is known, the cookie is
                        // written back and flushed.
                        Const.getCookieAsync(cookieUrl, "cs_gaid") { cookieId ->
                            d("cookie_gaid", cookieId ?: "null")
                            d("get_gaid", googleAdId ?: "getGoogleAdId is null")
                            if (cookieId.isNullOrEmpty() && googleAdId != null) {
                                // 쿠키 설정
                                cookieManager.setCookie(cookieUrl, "cs_gaid=$googleAdId")
                                CookieManager.getInstance().flush()
                            }
                        }

                        // Charge pages get the user agent set again as default user agent plus
                        // ";starwarsapp:" plus version, the same value onCreate sets.
                        if (url.indexOf("charge") > -1) {
                            d("URL_G", "No currentUrl: $url")
                            val ua2 = "$USER_AGENT_SET;starwarsapp:$appVersion"
                            d("URL_G", "No ua2: $ua2")
                            binding.webView.settings.userAgentString = ua2
                        }
                    }

                    // This branch and the next only sync sid; they neither restore cs_gaid nor
                    // touch the user agent.
                    url.indexOf("starwars") > -1 -> {
                        homeBt.visibility = View.GONE
                        Const.getCookieAsync(cookieUrl, "sid") { cookieId ->
                            d("test_f_2", Const.getUser(applicationContext, Const.USER_ID))
                            if (!cookieId.isNullOrEmpty() && cookieId != Const.getUser(
                                    applicationContext,
                                    Const.USER_ID
                                )
                            ) {
                                Const.setUser(applicationContext, Const.USER_ID, cookieId)
                            }
                        }
                    }

                    url.indexOf("fannstar") > -1 -> {
                        homeBt.visibility = View.GONE
                        Const.getCookieAsync(cookieUrl, "sid") { cookieId ->
                            d("cookieName", url)
                            d("test_f_3", Const.getUser(applicationContext, Const.USER_ID))
                            if (!cookieId.isNullOrEmpty() && cookieId != Const.getUser(
                                    applicationContext,
                                    Const.USER_ID
                                )
                            ) {
                                Const.setUser(applicationContext, Const.USER_ID, cookieId)
                            }
                        }
                    }

                    else -> homeBt.visibility = View.VISIBLE
                }
            }
        }


        // This local shadows the field, but CookieManager.getInstance returns the one process-wide
        // cookie store, so both names refer to the same cookies.
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.flush()
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        val progressDialog = ProgressDialog(this, false)
        LoadingManager.show(this)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)

        val mWebView: WebView = binding.webView

        // A global reference to this WebView is kept in AppSingleton for code outside this
        // activity.
        AppSingleton.setWebView(binding.webView)

        mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT // 캐시 사용
        mWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH) // rendering 우선 순위 지정
        // bridge java-Script
        mWebView.settings.javaScriptEnabled = true //javascript 실행 여부 지정
        mWebView.settings.setBuiltInZoomControls(true) //zoom 조절을 사용한다.
        mWebView.settings.setSupportZoom(true) //화면 zoom을 사용한다.
        mWebView.settings.useWideViewPort = true
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.setSupportMultipleWindows(true) //새창 띄우기 허용 여부 설정
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true //자바스크립트 새창 띄우기(멀티뷰)허용 여부 지정
        mWebView.settings.domStorageEnabled = true // 로컬저장소 허용 여부 지정
        mWebView.settings.textZoom = 100 //글자 zoom
        mWebView.settings.mediaPlaybackRequiresUserGesture = false // 미디어 스크립트

        mWebView.settings.loadsImagesAutomatically = true
        mWebView.settings.allowFileAccess = true

        mWebView.settings.setDatabaseEnabled(true)

        // Must come before the clients are attached, since the WebCallback later builds the
        // charge-page user agent from this value.
        USER_AGENT_SET = WebSettings.getDefaultUserAgent(this)

        // For example, with version 1.0 the user agent becomes the default string followed by
        // ";starwarsapp:1.0".
        val ua2 = "$USER_AGENT_SET;starwarsapp:$appVersion"
        mWebView.settings.userAgentString = ua2

        // The chrome client gets the shared window list and callback so it can register child
        // windows and report their URLs.
        mChromeClient =
            CustomWebChromeClient(
                this,
                binding.progressBar,
                progressDialog,
                binding.childView,
                mArray,
                Callback
            )
        mWebView.webChromeClient = mChromeClient

        // BillingManager 초기화
        billingManager = BillingManager(this, binding.webView)
        AppSingleton.updateBillingManager(billingManager)
        bridge = LoadJavaScript(this, billingManager)

        // The init callback preloads ads through bridge, which is assigned on the line above, so
        // the order of these two steps matters.
        AdPopcornSSP.init(this) {
            bridge.preloadAllAds()
        }
        // Page scripts reach the bridge under the name "android".
        binding.webView.addJavascriptInterface(bridge, "android")

        // mWebViewClient must exist before the start page is loaded, because pageUrl calls its
        // isValidUrl.
        mWebViewClient = CustomWebViewClientV2(this, binding.progressBar, Callback)
        mWebView.webViewClient = mWebViewClient

        // Downloads go through the system DownloadManager into the public Downloads folder with a
        // completion notification; any exception is only logged, and the toast appears only when
        // the request was queued.
        mWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                val req = DownloadManager.Request(url.toUri())

                req.setMimeType(mimetype)
                req.addRequestHeader("User-Agent", userAgent)
                req.setDescription("Downloading file")
                // The name is the text after "filename=" in Content-Disposition with double quotes
                // removed, e.g. attachment; filename="a.pdf" gives a.pdf; with no such text,
                // URLUtil.guessFileName picks one from the URL and MIME type.
                val fileName = contentDisposition.orEmpty().substringAfter("filename=", "").replace("\"", "")
                    .ifEmpty { URLUtil.guessFileName(url, contentDisposition, mimetype) }
                req.setTitle(fileName)
                req.allowScanningByMediaScanner()
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                req.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                )
                val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(req)
                Toast.makeText(
                    applicationContext, mWebView.resources.getString(R.string.web_filedown),
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                LogUtil.e("setDownloadListener", "catch : " + e.message)
            }
        }

        // Added after the chrome client is built, so onKeyDown always finds at least one element
        // in mArray.
        mArray.add(mChromeClient)

        //뷰에서 롱클릭 이벤트
        mWebView.setOnLongClickListener(object : View.OnLongClickListener {

            override fun onLongClick(v: View): Boolean {
                // Returning false lets the WebView's own long-press handling run after
                // Util.WebViewLongClick.
                Util.WebViewLongClick(this@WebActivity, binding.webView)
                return false
            }
        })
        AdFitSdk.register(mWebView)
        // The refresh indicator is cleared right after reload starts rather than when the page
        // finishes.
        binding.swipeLayout.setOnRefreshListener {

            binding.webView.reload()
            binding.swipeLayout.isRefreshing = false
        }

        // home Bt
        binding.btnHome.setOnClickListener {
            binding.btnHome.visibility = View.GONE

            try {
                if (mArray.size > 1) {
                    for (i in 1 until mArray.size) {
                        Util.callJS(
                            mArray[i].getmWebView(), "javascript:window.close();", mValueCallback
                        )
                    }
                }
            } catch (ignored: java.lang.Exception) {
            }
        }

        // A stored "Langs" value is matched by substring in the order kr, en, jp, cn, vn and the
        // first match wins; a non-empty value matching none keeps the default page.
        val settingLanguage: String = Const.getSetting(this, "Langs")
        d("Lang", "settingLanguage:: $settingLanguage")

        when {
            settingLanguage.isNotEmpty() -> {
                when {
                    settingLanguage.contains("kr") -> {
                        gUrl = resources.getString(R.string.default_kr)
                    }

                    settingLanguage.contains("en") -> {
                        gUrl = resources.getString(R.string.default_en)
                    }

                    settingLanguage.contains("jp") -> {
                        gUrl = resources.getString(R.string.default_jp)
                    }

                    settingLanguage.contains("cn") -> {
                        gUrl = resources.getString(R.string.default_ch)
                    }

                    settingLanguage.contains("vn") -> {
                        gUrl = resources.getString(R.string.default_vn)
                    }
                }
            }

            else -> {
                // App 언어 세팅 Start
                mLocale = resources.configuration.locales.get(0)
                val appLanguage = mLocale.language
                d("Lang", "appLanguage:: $appLanguage")
                when {
                    appLanguage.contains("en") -> {
                        gUrl = resources.getString(R.string.default_en)
                    }

                    appLanguage.contains("ja") -> {
                        gUrl = resources.getString(R.string.default_jp)
                    }

                    appLanguage.contains("zh") -> {
                        gUrl = resources.getString(R.string.default_ch)
                    }

                    appLanguage.contains("vi") -> {
                        gUrl = resources.getString(R.string.default_vn)
                    }
                }
            }
        }

        // A non-blank "url" extra replaces the language choice, and a starwars or fannstar deep
        // link's url parameter replaces both.
        val bundle = this.intent.extras
        if (bundle != null) {
            val url = bundle.getString("url")
            if (!url.isNullOrBlank()) {
                gUrl = url
            }
        }
        intent.data?.takeIf { it.scheme == "starwars" || it.scheme == "fannstar" }?.getQueryParameter("url")?.let { gUrl = it }

        // The URL is sanitized first and then passed through pageUrl, so an address the web client
        // rejects falls back to the main page.
        val encodedUrl = UrlQuerySanitizer.getUrlAndSpaceLegal().sanitize(gUrl)
        binding.webView.loadUrl(pageUrl(encodedUrl))

        // The result goes to the last chrome client with a pending file callback, or the main
        // client if none has one; it is captured before the async copy because the callback is
        // cleared afterwards.
        fileChooserLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val resultData = result.data
            val chooserClient = mArray.lastOrNull { it.mFilePathCallback != null } ?: mChromeClient

            if (result.resultCode == AppCompatActivity.RESULT_OK) {

                // 여러 파일 지원
                val clipData = resultData?.clipData
                val singleUri = resultData?.data

                val uriList = mutableListOf<Uri>()
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        uriList.add(clipData.getItemAt(i).uri)
                        d("fileChooserLauncher", "ClipData :: " + clipData.getItemAt(i).uri)
                    }
                } else if (singleUri != null) {
                    uriList.add(singleUri)
                }
                sendApi(this, "ClipData:$uriList // 이미지 선택 개수:${clipData?.itemCount}")
                // With nothing picked the WebView callback is answered with null and cleared, so a
                // later chooser can open.
                if (uriList.isEmpty()) {
                    sendApi(this, "파일을 찾을 수 없습니다.")
                    Toast.makeText(this, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG).show()
                    chooserClient.mFilePathCallback?.onReceiveValue(null)
                    chooserClient.mFilePathCallback = null
                    return@registerForActivityResult
                }

                // 코루틴 IO 스레드에서 캐시 저장
                lifecycleScope.launch(Dispatchers.IO) {
                    val cacheUris = mutableListOf<Uri>()

                    for (uri in uriList) {
                        try {
                            val fileName = Util.getFileNameFromUri(this@WebActivity, uri)
                            val extension = fileName?.substringAfterLast('.', "") ?: ""
                            d("fileChooserLauncher", "확장자 :: $extension")

                            // Picks whose name has no extension are skipped and reported through
                            // sendApi.
                            if (extension.isBlank()) {
                                sendApi(this@WebActivity, "파일의 확장자를 찾을 수 없습니다.")
                                continue
                            }
                            // The index is the count of files saved so far, so skipped picks leave
                            // no gap: two saved JPEGs become IMG_<millis>_0.jpg and
                            // IMG_<millis>_1.jpg.
                            val realFileName = "IMG_${System.currentTimeMillis()}_${cacheUris.size}.$extension"

                            // 파일 저장
                            val cacheDir = File(cacheDir, "ImageCache").apply { mkdirs() }
                            val cacheFile = File(cacheDir, realFileName)
                            contentResolver.openInputStream(uri)?.use { input ->
                                FileOutputStream(cacheFile).use { output ->
                                    val buffer = ByteArray(1024)
                                    var len: Int
                                    // Copies in 1024-byte chunks until read returns -1, writing
                                    // only the len bytes each read filled.
                                    while (input.read(buffer).also { len = it } != -1) {
                                        output.write(buffer, 0, len)
                                    }
                                }
                            }
                            // A copy that exists but has zero length is not passed on.
                            if (cacheFile.exists() && cacheFile.length() <= 0) {
                                sendApi(this@WebActivity, "파일 저장에 문제 존재")
                                continue
                            }
                            sendApi(this@WebActivity, "캐시폴더 정상 저장 :: ${Uri.fromFile(cacheFile)}")

                            cacheUris.add(Uri.fromFile(cacheFile))
                        } catch (e: Exception) {
                            sendApi(this@WebActivity, "파일 저장 오류 :: ${e.message}")
                            d("fileChooserLauncher", "파일 저장 오류 :: ${e.message}")
                        }
                    }

                    // The callback and toast run on the main thread. Each outcome answers the
                    // callback once, with the copied URIs or with null, and then clears it.
                    withContext(Dispatchers.Main) {
                        if (cacheUris.isEmpty()) {
                            sendApi(this@WebActivity, "파일 저장 중 오류가 발생 했습니다.")
                            Toast.makeText(
                                this@WebActivity,
                                "파일 저장 중 오류가 발생 했습니다.",
                                Toast.LENGTH_LONG
                            ).show()
                            chooserClient.mFilePathCallback?.onReceiveValue(null)
                        } else {
                            chooserClient.mFilePathCallback
                                ?.onReceiveValue(cacheUris.toTypedArray())
                        }

                        chooserClient.mFilePathCallback = null
                    }
                }

            } else {
                sendApi(this, "사용자 선택 취소 및 기타 등등")
                e("fileChooserLauncher", "사용자 선택 취소 및 기타 등등")
                chooserClient.mFilePathCallback?.onReceiveValue(null)
                chooserClient.mFilePathCallback = null
            }
        }

        // Google 로그인 ActivityResult 설정
        googleLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            e("googleLoginLauncher", "${result.resultCode}")
            if (result.resultCode == RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                if (task.isSuccessful) {
                    val account = task.result
                    val idToken = account.idToken
                    // A successful account without an ID token stops here without any log.
                    if (idToken != null) {
                        val credential = GoogleAuthProvider.getCredential(idToken, null)

                        FirebaseAuth.getInstance().signInWithCredential(credential)
                            .addOnSuccessListener {
                                val loginParam =
                                    "aosGauth=$idToken&from=aos"
                                e("GoogleSignInHelper", "FirebaseAuth 로그인 성공")
                                val gLoginUrl = "http://${
                                    resources.getString(R.string.default_kr)
                                }/tfcs/google_callback_jwt.php"
                                binding.webView.postUrl(gLoginUrl, loginParam.toByteArray())
                            }
                            .addOnFailureListener {
                                d("GoogleSignInHelper", "FirebaseAuth 로그인 실패: ${it.message}")
                            }
                    }
                } else {
                    d("GoogleSignInHelper", "구글 로그인 실패: ${task.exception?.message}")
                }
            } else {
                d("GoogleSignInHelper", "사용자에 의해 취소됨")
                // On a non-OK result the task is still read so that an ApiException's status code
                // can be logged.
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                val e = task.exception
                d("GoogleSignInHelper", "실패 exception: $e")
                if (e is ApiException) {
                    LogUtil.e("GoogleSignInHelper", "상세 statusCode: ${e.statusCode}")
                }
            }
        }

        // LocalBroadcast로 받은 토큰 쿠키로 저장
        LocalBroadcastManager.getInstance(this@WebActivity).registerReceiver(
            tokenReceiver, IntentFilter("TOKEN_BROADCAST")
        )
    }

    // FCM 토큰 바뀔 경우 다시 WebActivity에 세팅
    @SuppressLint("SetTextI18n")
    var tokenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only cs_did and cs_gid are rewritten on both targets; cs_fid keeps the key written in
        // onCreate.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == "TOKEN_BROADCAST") {
                val token = intent.getStringExtra("token")
                e("TokenTest", "Received new token:: $token")
                cookieManager.setCookie(mUrl, "cs_did=$deviceId")
                cookieManager.setCookie(mUrl, "cs_gid=$token")

                cookieManager.setCookie(cookieUrl, "cs_did=$deviceId")
                cookieManager.setCookie(cookieUrl, "cs_gid=$token")
                cookieManager.flush()
            }
        }
    }

    /**
     * Starts each ad network SDK in turn: AdPopcornSSP only when it is not already initialized,
     * MobileAds on its own thread, then Audience Network, AppLovin with MAX mediation and verbose
     * logging, and Tapjoy with the stored USER_ID as its user id option. The connect callbacks
     * only log.
     */
    private fun adInit() {
        if (AdPopcornSSP.isInitialized(this).not()) {
            // AdPopcornSSP SDK 시작
            AdPopcornSSP.init(this@WebActivity) {

            }
        }

        Thread {
            MobileAds.initialize(this)
            {
            }
        }.start()

        /* 페이스북 통합광고 초기화 */
        AudienceNetworkAds.initialize(this)

        /* AppLovin 초기화 */

        // Create the initialization configuration
        val initConfig: AppLovinSdkInitializationConfiguration =
            AppLovinSdkInitializationConfiguration.builder(
                this.getString(R.string.appLovin_key)
            )
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build()
        AppLovinSdk.getInstance(this@WebActivity).initialize(initConfig) { config -> }
        AppLovinSdk.getInstance(this@WebActivity).settings.setVerboseLogging(true)

        /* 탭조이 */
        val user = Const.getUser(this@WebActivity, Const.USER_ID)
        val connectFlags = Hashtable<String, Any?>()
        connectFlags["TJC_OPTION_USER_ID"] = user
        Tapjoy.connect(
            this.applicationContext,
            this@WebActivity.getString(R.string.tapJoy_key),
            connectFlags,
            object : TJConnectListener() {
                override fun onConnectSuccess() {
                    d(
                        "WebActivity",
                        "Tapjoy WebActivity adinit openVideoTabjoyReady onConnectSuccess, " + Tapjoy.getUserID()
                    )
                }

                override fun onConnectFailure(code: Int, msg: String?) {
                    d(
                        "WebActivity",
                        "Tapjoy WebActivity adinit onConnectWarning code:$code, msg:$msg"
                    )
                }

                override fun onConnectWarning(code: Int, msg: String?) {
                    d(
                        "WebActivity",
                        "Tapjoy WebActivity adinit onConnectWarning code:$code, msg:$msg"
                    )
                }
            })
    }

    /**
     * A non-blank "url" extra is loaded first; a starwars or fannstar deep link is then loaded
     * too, so its page replaces the extra's. A link with no url parameter passes a fixed text,
     * which pageUrl prefixes and checks like any other value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.extras?.isEmpty == false || intent.data != null) {
                val sanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal()
                val encodedUrl = sanitizer.sanitize(intent.extras?.getString("url") ?: "")
                d("WebActivity", "getIntent onNew String :: $encodedUrl")

                if (encodedUrl.isNotBlank()) binding.webView.loadUrl(pageUrl(encodedUrl))
                val scheme = intent.scheme
                if (scheme != null) {
                    if (scheme.isNotEmpty() && (scheme == "starwars" || scheme == "fannstar")) {
                        // A non-null scheme comes from the intent's data URI, so data is present
                        // on this path.
                        val paramValue = intent.data!!.getQueryParameter("url")
                        val finalValue = paramValue ?: "결제 취소 URL 입력"
                        binding.webView.loadUrl(
                            pageUrl(UrlQuerySanitizer.getUrlAndSpaceLegal().sanitize(finalValue))
                        )
                    }
                }
            }
        }
    }

    /**
     * 밖에서 받은 주소(url extra, 딥링크)는 앱 사이트(웹뷰 화이트리스트 도메인)일 때만 열고, 그 외에는 메인 페이지
     */
    private fun pageUrl(url: String): String {
        val fullUrl = if (url.contains("://")) url else "https://$url"
        return if (mWebViewClient.isValidUrl(fullUrl)) fullUrl else "https://" + Const.getMainUrl(this)
    }

    @SuppressLint("NewApi")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled in order: hide a fullscreen custom view, then step back in or close the
        // front child window, and only then navigate the main WebView. Every back path returns
        // false without reaching super.onKeyDown, so the default back handling never runs from
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mArray[mArray.size - 1].mCustomView != null &&
                mArray[mArray.size - 1].mCustomView?.isShown() == true
            ) {
                mArray[mArray.size - 1].onHideCustomView()
                return false
            }

            if (mArray.size != 1) {
                // A child window that is marked shown takes the press even when its WebView is
                // null, in which case nothing happens.
                if (mArray[mArray.size - 1].isChildViewShow) {
                    if (mArray[mArray.size - 1].getmWebView() != null) {

                        if (mArray[mArray.size - 1].getmWebView() != null &&
                            mArray[mArray.size - 1].getmWebView()!!.canGoBack()
                        ) {
                            val ch = mArray[mArray.size - 1].getmWebView()
                            ch?.goBack()
                        } else {
                            // With no history left the child is marked hidden and closed through
                            // window.close(), whose result is ignored.
                            mArray[mArray.size - 1].isChildViewShow = false
                            Util.callJS(
                                mArray[mArray.size - 1].getmWebView(),
                                "javascript:window.close();", mValueCallback
                            )
                        }
                    }
                    return false
                }
            }
            if (binding.webView.canGoBack()) {
                // Example: a press at 1000 ms with clickTime 0 goes back and sets clickTime to
                // 1000; a press at 1300 ms is 300 ms later, under 500, so the end popup opens.
                if (SystemClock.elapsedRealtime() - clickTime < 500) {
                    val endIntent = Intent(applicationContext, EndPopupActivity::class.java)
                    startActivity(endIntent)
                } else {
                    binding.webView.goBack()
                }
                clickTime = SystemClock.elapsedRealtime()
                return false
            } else {
                // With no history in the main WebView, a single press opens the end popup.
                val endIntent = Intent(applicationContext, EndPopupActivity::class.java)
                startActivity(endIntent)
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
    }

    override fun onStart() {
        super.onStart()
        // Tapjoy is told about start and stop so it can follow the activity's visible lifetime.
        Tapjoy.onActivityStart(this)
    }

    override fun onResume() {
        super.onResume()
        // The WebView and IronSource are resumed and paused in step with the activity; IronSource
        // failures are only printed.
        binding.webView.onResume()
        try {
            IronSource.onResume(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
        // A fullscreen custom view is hidden whenever the activity pauses or stops.
        mChromeClient.onHideCustomView()
        try {
            IronSource.onPause(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        mChromeClient.onHideCustomView()
        Tapjoy.onActivityStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed and the token receiver removed here, matching their setup in
        // onCreate.
        binding.webView.destroy()
        AdPopcornSSP.destroy()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(tokenReceiver)
    }

    /**
     * Shared no-op callback for Util.callJS, used when the result of the window.close() script is
     * not needed.
     */
    private val mValueCallback =
        ValueCallback<String> {
        }
    /**
     * Registered in onCreate; its result goes to the chrome client that holds a pending file
     * callback.
     */
    lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>
    /**
     * Both are assigned in onCreate before the bridge is exposed to pages, and billingManager is
     * also placed in AppSingleton.
     */
    lateinit var billingManager: BillingManager
    lateinit var bridge: LoadJavaScript
}
