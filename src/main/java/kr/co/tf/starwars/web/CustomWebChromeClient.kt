/*
 * Handles WebView browser events for the main page and for each popup window it opens: JS alerts,
 * titles, the progress bar, fullscreen video, image picking and the popup lifecycle. Every popup
 * from onCreateWindow gets a new WebView inside the shared childView and its own client instance
 * appended to the shared mArray. That list works as a stack, with the main page first and the
 * topmost popup last. Popups come off the top through onCloseWindow or through the auto-dismiss
 * paths, which fire on focus events and on a 900 ms render check and close a popup whose URL is
 * blank or outside the app's host. Fullscreen video is laid over the decor view and restored on
 * hide.
 */
package kr.co.tf.starwars.web

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import java.util.ArrayList

import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.LoadingManager
import kr.co.tf.starwars.web.util.LogUtil
import kr.co.tf.starwars.web.util.Util
import kr.co.tf.starwars.web.util.WebCallback

import org.json.JSONObject

/**
 * Every client created in onCreateWindow receives these same objects, so all clients share one
 * progress bar, one childView and one mArray. A list of size 1 is treated as "main page only", so
 * the main client must already be the first entry.
 */
class CustomWebChromeClient(
    private val mContext: WebActivity,
    private val mProgressBar: ProgressBar,
    private val mProgressDialog: ProgressDialog,
    private val childView: FrameLayout,
    private val mArray: ArrayList<CustomWebChromeClient>,
    private val mCallback: WebCallback
) : WebChromeClient() {

    /**
     * Holds the last non-null title reported by the page; null titles leave it unchanged.
     */
    private var mTitle: String? = null
    /**
     * For a child client this is set right after construction. In the opener, onCreateWindow
     * overwrites it with the newest popup WebView.
     */
    private var mWebView: WebView? = null
    /**
     * Set to true on each child client and on the opener once it opens a popup. It is cleared on a
     * client when its WebView is removed from the stack.
     */
    var isChildViewShow = false
    /**
     * Non-null only while a fullscreen video view is attached. onShowCustomView uses it to refuse
     * a second view.
     */
    var mCustomView: View? = null
    var mCustomViewCallback: CustomViewCallback? = null
    /**
     * Pending upload callback. onShowFileChooser answers any older one with null before replacing
     * it.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Filled in onCreateWindow with the platform default user agent.
     */
    var USER_AGENT_SET = ""
    private var mFullscreenContainer: FrameLayout? = null
    private val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )
    /**
     * The orientation saved when video goes fullscreen, restored in onHideCustomView.
     */
    private var mOriginalOrientation = 0
    /**
     * Inflated on the first request and reused afterwards.
     */
    private var mVideoProgressView: View? = null

    // XXX: 새창 포커스 아웃되면 팝업 닫기
    private var mWindowFocusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null

    fun getmWebView(): WebView? {
        return mWebView
    }

    fun setmWebView(webView: WebView) {
        mWebView = webView
    }

    fun getIsChildViewShow(): Boolean {
        return isChildViewShow
    }

    fun setIsChildViewShow(isChildViewShow: Boolean) {
        this.isChildViewShow = isChildViewShow
    }

    fun getmTitle(): String? {
        return mTitle
    }

    fun setmTitle(mTitle: String) {
        this.mTitle = mTitle
    }

    /**
     * Javascript alert 창이 팝업되면 동작 처리
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The dialog cannot be cancelled, and only its OK button confirms the JsResult, so the
        // page's alert stays pending until the user taps it. Returning true tells WebView that the
        // app handled the alert.
        AlertDialog.Builder(mContext).setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, which -> result?.confirm() }
            .setCancelable(false).create().show()
        return true
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (title != null) {
            mTitle = title
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        LogUtil.d("onCreateWindow", "onCreateWindow_chromcient")
        // After this step the opener's mWebView points at the new popup WebView, not at its own
        // page. removeAllViews only clears child views inside the opener.
        mWebView = view

        mWebView?.removeAllViews()
        mWebView = WebView(mContext)
        mWebView?.let { webView ->
            USER_AGENT_SET = WebSettings.getDefaultUserAgent(mContext)
            with(webView.settings) {
                this.userAgentString = USER_AGENT_SET

                this.cacheMode = WebSettings.LOAD_NO_CACHE
                this.setRenderPriority(WebSettings.RenderPriority.HIGH)
                this.javaScriptEnabled = true
                this.builtInZoomControls = true
                this.setSupportZoom(true)
                this.useWideViewPort = true
                this.loadWithOverviewMode = true
                // Multiple windows and automatic window opening are enabled here too, so a popup
                // can open its own popups. Those go through the child client's onCreateWindow and
                // push further entries onto mArray.
                this.setSupportMultipleWindows(true)
                this.domStorageEnabled = true
                this.javaScriptCanOpenWindowsAutomatically = true
            }
            webView.addJavascriptInterface(mContext.bridge, "android")
            webView.setWebViewClient(CustomWebViewClientV2(mContext, mProgressBar, mCallback))
            // The child gets the same mArray, so adding it makes it the new top of the popup stack
            // used by onCloseWindow and the dismiss helpers.
            val childclient = CustomWebChromeClient(
                mContext, mProgressBar, mProgressDialog, childView,
                mArray, mCallback
            )
            childclient.isChildViewShow = true
            childclient.mWebView = webView
            webView.setWebChromeClient(childclient)
            mArray.add(childclient)
            webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                try {
                    val request = DownloadManager.Request(Uri.parse(url))
                    request.setMimeType(mimetype)
                    request.addRequestHeader("User-Agent", userAgent)
                    request.setDescription("Downloading file")
                    // The name is the text after "filename=" in Content-Disposition with quotes
                    // stripped. For example, `attachment; filename="a/b.pdf"` gives `a/b.pdf`,
                    // which downloadFileName reduces to `b.pdf`. Without that token the text is
                    // empty, and downloadFileName falls back to URLUtil.guessFileName.
                    val filename = downloadFileName(
                        contentDisposition.orEmpty().substringAfter("filename=", "").replace("\"".toRegex(), ""),
                        url, contentDisposition, mimetype
                    )
                    request.setTitle(filename)
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    // The file goes to the public Downloads directory with a notification on
                    // completion. Any failure in this block is only printed, and no toast is
                    // shown.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
                    val dm = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    dm.enqueue(request)
                    Toast.makeText(mContext, mContext.resources.getString(R.string.web_filedown), Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            webView.setOnLongClickListener {
                LogUtil.d("CustomWebChrome", "mWebView Long CLick")
                Util.WebViewLongClick(mContext, mWebView!!)
                // Returning false leaves the long press unconsumed, so default long-press handling
                // still runs.
                false
            }
        }

        // resultMsg must be non-null here. The new WebView has to be placed in the transport and
        // the message sent before the page can use the new window.
        val transport = resultMsg!!.obj as WebView.WebViewTransport
        childView.visibility = View.VISIBLE
        LogUtil.d("TEST", "Inner test :: " + mWebView?.url + " ")
        childView.addView(mWebView)
        transport.webView = mWebView
        resultMsg.sendToTarget()
        isChildViewShow = true

        // XXX: 새창 포커스 아웃->닫힘 대응 (API/포커스 전환 케이스)
        val wv = mWebView!!

        // (1) WebView가 포커스를 얻으면 → 필요 시 최상단 팝업 정리
        wv.isFocusable = true
        // The popup must be focusable for its later focus changes to reach the listener below.
        wv.isFocusableInTouchMode = true
        wv.requestFocus()
        // Whenever the popup regains focus, the top popup is checked and closed if its URL is
        // blank or outside the app.
        wv.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                LogUtil.d("FocusDismiss", "onFocusChangeListener: hasFocus=true")
                dismissTopPopupIfNeed("onFocusChangeListener")
            }
        }

        // (2) 윈도우 자체가 포커스를 얻으면 → 필요 시 최상단 팝업 닫기 (이전 팝업 때 등록한 리스너는 먼저 해제)
        removeWindowFocusListener()
        // Only one window-focus listener per client stays on the decor view. The previous one is
        // removed just above so that repeated popups do not pile up listeners.
        mWindowFocusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                LogUtil.d("FocusDismiss", "OnWindowFocusChangeListener: hasFocus=true")
                dismissTopPopupIfNeed("OnWindowFocusChangeListener")
            }
        }
        mContext.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(mWindowFocusListener!!)

        // XXX: 새창 자동 감지 대응 (데이터 렌더 체크)
        childView.postDelayed({
            try {
                var curUrl: String? = null
                try {
                    curUrl = wv.url
                } catch (_: Exception) {
                }

                var h = 0
                try {
                    // Reading the URL or height can throw if the WebView was already destroyed; a
                    // failure counts as height 0 or a null URL.
                    h = wv.contentHeight
                } catch (_: Exception) {
                    h = 0
                }
                val isInApp = isInAppUrl(curUrl)
                // Both flags are fixed before the script runs, so the callback decides on the URL
                // and height read at this moment.
                val shouldDismissRender = (h == 0 && !isInApp)

                if (h == 0 || !isInApp) {
                    wv.evaluateJavascript(
                        """
            (function(){
              var r = document.readyState || "";
              var b = document.body;
              var t = b ? (b.textContent || "").replace(/\s+/g,"").length : 0;
              var h = b ? (b.scrollHeight || 0) : 0;
              return {rs:r,t:t,h:h};
            })();
            """.trimIndent()
                    ) { s: String? ->
                        try {
                            // The script's object arrives as a JSON string; a null result parses
                            // as an empty object, and every field then defaults to 0 or "".
                            val o = JSONObject(s ?: "{}")
                            val rs = o.optString("rs", "")
                            val t = o.optInt("t", 0)
                            val h2 = o.optInt("h", 0)

                            // "진짜 데이터 있음" = textLength>0 or scrollHeight>0
                            val looksOk = (t != 0 || h2 != 0)

                            // 문제 케이스1: 앱 도메인 아닌 외부인데 contentHeight가 0
                            if (shouldDismissRender) {
                                dismissOnlyTopPopup(
                                    "AutoDismiss(render-check)",
                                    "url=$curUrl,rs=$rs,t=$t,h=$h2"
                                )
                                // This returns from the script callback only.
                                return@evaluateJavascript
                            }

                            if (looksOk && !curUrl.isNullOrBlank() && curUrl != "about:blank") {
                                LogUtil.d("AutoDismiss", "Popup looks valid: url=$curUrl, rs=$rs, t=$t, h=$h2, contentHeight=$h")
                            } else {
                                // 데이터가 없거나 URL이 비어 있으면 → dismiss
                                dismissOnlyTopPopup(
                                    "AutoDismiss(render-check)",
                                    "url=$curUrl,rs=$rs,t=$t,h=$h2"
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 900L)

        // Returning true tells WebView that the new window was provided through the transport.
        return true
    }

    /**
     * 포커스 요청 시 최상단 팝업 닫기 시도
     */
    override fun onRequestFocus(view: WebView?) {
        super.onRequestFocus(view)
        LogUtil.d("FocusDismiss", "onRequestFocus called")
        // A page asking for focus also triggers the top-popup check.
        dismissTopPopupIfNeed("onRequestFocus")
    }

    override fun onCloseWindow(window: WebView?) {
        Log.e("onCloseWindow", "onCloseWindow")

        // The last entry of mArray is removed whichever client receives the call; the window
        // argument is passed only to super. With an empty list, neither branch runs.
        if (mArray.size > 1) {
            Log.e("onCloseWindow", "mArray.size > 1 (popup close)")

            val lastView = mArray[mArray.size - 1]
            // The popup is blanked and paused before it is detached and destroyed. Each step is
            // wrapped separately so one failure does not skip the rest.
            try { lastView.mWebView?.loadUrl("about:blank") } catch (_: Exception) {}
            try { lastView.mWebView?.onPause() } catch (_: Exception) {}

            childView.removeView(lastView.mWebView)
            try { lastView.mWebView?.destroy() } catch (_: Exception) {}
            lastView.isChildViewShow = false
            mArray.removeAt(mArray.size - 1)

            // Back to the main page alone, so the popup container and home button are hidden.
            if (mArray.size == 1) {
                childView.visibility = View.GONE
                mContext.binding.btnHome.visibility = View.GONE
            }

            removeWindowFocusListener()
            super.onCloseWindow(window)

        } else if (mArray.size == 1) {
            Log.e("onCloseWindow", "mArray.size == 1 (main only) -> do NOT destroy main")

            // 메인만 남은 상태에서 popup 종료 이벤트가 들어오면 UI만 내려줌
            childView.visibility = View.GONE
            mContext.binding.btnHome.visibility = View.GONE

            removeWindowFocusListener()
            super.onCloseWindow(window)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        try {
            mProgressBar.progress = newProgress
            // The bar disappears only at exactly 100.
            if (newProgress == 100) {
                mProgressBar.visibility = View.GONE
            } else {
                mProgressBar.visibility = View.VISIBLE
            }

            // XXX: 퍼센트가 80 초과이면 로딩 종료
            if (newProgress > 80) {
                mContext.runOnUiThread(Runnable { LoadingManager.dismiss() })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getVideoLoadingProgressView(): View? {
        Log.e("VideoView", "VideoLoadingProgressView----------")
        if (mVideoProgressView == null) {
            val inflater = LayoutInflater.from(mContext)
            // Inflated without a parent; WebView attaches it where it needs it.
            mVideoProgressView = inflater.inflate(R.layout.custom_progress_dialog, null)
        }
        return mVideoProgressView
    }

    // Video
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        Log.e("VideoView", "onShowCustomView")
        // A second fullscreen request while one is showing is rejected at once through its
        // callback.
        if (mCustomView != null) {
            callback?.onCustomViewHidden()
            return
        }

        mOriginalOrientation = mContext.requestedOrientation
        mFullscreenContainer = FullscreenHolder(mContext)
        // The video sits inside a black holder that swallows touches, added over the whole decor
        // view. The decor view must be a FrameLayout, or the cast throws.
        mFullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        val decor = mContext.window.decorView as FrameLayout
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS)
        mCustomView = view
        setFullscreen(true)
        mCustomViewCallback = callback
        mContext.requestedOrientation = mOriginalOrientation
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        Log.e("VideoView", "onHideCustomView")
        // Without a fullscreen view, the WebView is paused and resumed. A popup client also hides
        // childView if its URL is null, blank or about:blank.
        if (mCustomView == null) {
            Log.e("VideoView", "onHideCustomView, mCustomView is null ")
            mWebView?.onPause()
            mWebView?.onResume()

            if (isChildViewShow) {
                val curUrl = try {
                    mWebView?.url
                } catch (_: Exception) {
                    null
                }

                // popup인데 URL이 비정상(null/blank/about:blank)이면 childView 숨김
                if (curUrl.isNullOrBlank() || curUrl == "about:blank") {
                    childView.visibility = View.GONE
                }
            }
            return
        }
        // This runs while mCustomView is still set, so setFullscreen can reset the view's system
        // UI flags before the field is cleared.
        setFullscreen(false)
        val decor = mContext.window.decorView as FrameLayout
        decor.removeView(mFullscreenContainer)
        mFullscreenContainer = null
        mCustomView = null
        mCustomViewCallback?.onCustomViewHidden()
        mContext.requestedOrientation = mOriginalOrientation
        // Leaving fullscreen also hides the popup container.
        childView.visibility = View.GONE
        super.onHideCustomView()
    }

    private fun setFullscreen(enabled: Boolean) {
        val win = mContext.window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enabled) {
            // Only the FLAG_FULLSCREEN bit is set or cleared; other window flags keep their
            // values.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
            if (mCustomView != null) {
                mCustomView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
        // The changed flags take effect only once the attributes are assigned back to the window.
        win.attributes = winParams
    }

    class FullscreenHolder(ctx: Context) : FrameLayout(
        ctx
    ) {
        /**
         * Consuming every touch keeps taps from reaching the views under the video.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }
    }

    /**
     * WebView file chooser
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.e("OpenFileChooser", "onShowFileChooser 커뮤니티 > 이미지 업로드 // " + Build.MODEL)
        Log.e("OpenFileChooser", "photo ***** onShowFileChooser()")
        Util.sendApi(mContext, "클릭 onShowFileChooser 커뮤니티 > 이미지 업로드")
        // Usable space on the cache directory's volume must be at least 1024^3 bytes. With 0.5 GB
        // free, the user sees a toast and the method returns false, so WebView treats the chooser
        // as not handled and the callback is not stored.
        val freeSpace = mContext.cacheDir.usableSpace
        // The amount is formatted with two decimals for the log messages sent through
        // Util.sendApi.
        val freeSpaceGB = String.format("%.2f", freeSpace.toDouble() / (1024 * 1024 * 1024))

        // XXX : 적어도 1g 는 있어야 함
        if (freeSpace < 1024 * 1024 * 1024) {
            Toast.makeText(mContext, "저장공간이 부족합니다. 1GB 이상의 여유 공간이 필요합니다.", Toast.LENGTH_LONG).show()
            Util.sendApi(mContext, "저장공간 부족. 잔여 저장공간:" + freeSpaceGB + "GB")
            return false
        } else {
            Util.sendApi(mContext, "잔여 저장공간:" + freeSpaceGB + "GB")
        }

        // Ensure that there is no existing callback
        mFilePathCallback?.let {
            // Answering the older callback with null closes that request as "nothing chosen"
            // before the new one replaces it.
            it.onReceiveValue(null)
            mFilePathCallback = null
        }
        mFilePathCallback = filePathCallback


        // Create intent for photo picker
        val intent = if (isPhotoPickerAvailable()) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                // Allow multiple images (max 5)
                putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 5)
            }
        } else {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                // Allow multiple selection for fallback
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        // Launch chooser with FileChooser callback
        mContext.fileChooserLauncher.launch(Intent.createChooser(intent, "Select Picture"))
        // Returning true promises WebView that mFilePathCallback will be answered, since the
        // stored callback is kept for the activity's launcher result.
        return true
    }

    /**
     * Check if photo picker is available
     */
    private fun isPhotoPickerAvailable(): Boolean {
        // The photo picker is used on API 33 and above, or on API 30 and above when the R
        // extension version is at least 2.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                        getExtensionVersion() >= 2)
    }

    /**
     * Get extension version for photo picker
     */
    private fun getExtensionVersion(): Int {
        // SdkExtensions exists only from API 30, so older devices report 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        } else {
            0
        }
    }

    private fun downloadFileName(name: String?, url: String?, contentDisposition: String?, mimetype: String?): String? {
        if (name == null) return null
        // Directory parts before the last '/' or '\' are dropped. For example, " ../x.zip "
        // becomes "x.zip". An empty result, "." or ".." falls back to the name that URLUtil
        // guesses.
        val base = name.substringAfterLast('/').substringAfterLast('\\').trim()
        return if (base.isEmpty() || base == "." || base == "..") {
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        } else {
            base
        }
    }

    private fun isInAppUrl(u: String?): Boolean {
        return try {
            if (u.isNullOrBlank()) return false
            val host = Uri.parse(u).host ?: return false
            // A URL counts as in-app only when it parses with a host ending in this suffix. Null,
            // blank or host-less URLs and parse failures count as external.
            host.endsWith("app.example")
        } catch (_: Exception) {
            false
        }
    }

    private fun dismissOnlyTopPopup(reason: String, logExtra: String = "") {
        try {
            // With only the main entry (or none), nothing is destroyed; only the popup UI is
            // hidden.
            if (mArray.size <= 1) {
                // 메인만 남은 상태면 childView만 숨김
                childView.visibility = View.GONE
                mContext.binding.btnHome.visibility = View.GONE
                mContext.binding.btnHome.visibility = View.INVISIBLE
                Log.e("AutoDismiss", "($reason) Hide childView only. $logExtra")
                return
            }

            // Teardown matches onCloseWindow, except that super.onCloseWindow is not called and
            // the window-focus listener stays registered.
            val childClient = mArray.get(mArray.size - 1)
            val childWebView = childClient.mWebView

            // 1) URL 흔적 제거
            childWebView?.let {
                try { it.loadUrl("about:blank") } catch (_: Exception) {}
            }

            // 2) 렌더 정지
            childWebView?.let {
                try { it.onPause() } catch (_: Exception) {}
            }

            // 3) 뷰 분리 후 파괴
            childView.removeView(childWebView)
            childWebView?.let {
                try { it.destroy() } catch (_: Exception) {}
            }

            // 4) 상태 초기화
            childClient.isChildViewShow = false
            mArray.removeAt(mArray.size - 1)
            Log.e("AutoDismiss", "mArray.size : " + mArray.size)
            // Once only the main entry remains, the container and home button are hidden.
            if (mArray.size == 1) {
                childView.visibility = View.GONE
                mContext.binding.btnHome.visibility = View.GONE
            }

            Log.e("AutoDismiss", "($reason) Dismissed top popup. $logExtra")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 현재 최상단 팝업(mArray 마지막)을 "안전 조건"에서만 닫는다.
     * - 앱 도메인이면 닫지 않음
     * - url이 비어있으면(about:blank/blank) 닫음
     */
    private fun dismissTopPopupIfNeed(reason: String) {
        try {
            if (mArray.size <= 1) return

            val lastClient = mArray.get(mArray.size - 1)
            val lastWebView = lastClient.mWebView

            val url = try { lastWebView?.url } catch (_: Exception) { null }
            val isBlank = url.isNullOrBlank() || url == "about:blank"
            val isInApp = isInAppUrl(url)
            // The home button is hidden on every check that finds a popup, even when the popup is
            // kept.
            mContext.binding.btnHome.visibility = View.GONE



            Log.e("FocusDismiss", "reason=$reason, url=$url, isBlank=$isBlank, inApp=$isInApp, stack=${mArray.size}")

            // A popup is kept only when its URL is non-blank and in-app; a blank URL is never
            // in-app, so it always closes.
            if (isBlank || !isInApp) {
                dismissOnlyTopPopup(reason, "url=$url")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeWindowFocusListener() {
        try {
            val vto = mContext.window.decorView.viewTreeObserver
            mWindowFocusListener?.let {
                vto.removeOnWindowFocusChangeListener(it)
            }
        } catch (_: Exception) {
        }
        // The field is cleared even if reaching the decor view throws, so the next registration
        // starts fresh.
        mWindowFocusListener = null
    }
}
