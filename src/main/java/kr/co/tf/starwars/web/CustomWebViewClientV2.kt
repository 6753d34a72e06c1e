/*
 * Decides, for each link a WebView tries to open, whether it loads inside the WebView, goes to
 * another app or is cancelled. The decision uses scheme checks and an exact-host whitelist. Play
 * Store, X/Twitter and other outside links are handed to Android through ACTION_VIEW intents with
 * a browsable category. On page start and finish it reports the URL to the WebCallback and shows
 * or hides the progress bar. The page-finish step also flushes cookies on a background thread.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.LogUtil
import kr.co.tf.starwars.web.util.WebCallback

/**
 * V2버전 웹뷰클라이언트
 */
class CustomWebViewClientV2(val mContext: Context,val mProgress: ProgressBar,val Callback: WebCallback) : WebViewClient() {

    val TAG = "CustomWebViewClientV2"

    // 화이트리스트 (도메인)
    private val whiteList = listOf(
        "portal.example",
        "jp.portal.example",
        "cn.portal.example",
        "en.portal.example",
        "vn.portal.example",
        mContext.resources.getString(R.string.default_kr),
        mContext.resources.getString(R.string.default_en),
        mContext.resources.getString(R.string.default_jp),
        mContext.resources.getString(R.string.default_ch),
        mContext.resources.getString(R.string.default_vn),
        "access.line.me",
        "api.twitter.com",
        "api.x.com",
        "x.com",
        "m.facebook.com",
        "www.facebook.com",
        "kauth.kakao.com",
        "accounts.kakao.com",
        "m.cafe.naver.com",
        "m.cafe.daum.net",
        "accounts.google.com",
        "appleid.apple.com",
        "challenges.cloudflare.com",
    )

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        LogUtil.d(TAG, "shouldOverrideUrlLoading get url :: ${request?.url}")

        // A null request or URL returns false, which leaves the load to the WebView.
        val url = request?.url?.toString() ?: return false
        return when {
            // intent:// 차단방식
            url.startsWith("intent://") -> {
                LogUtil.d(TAG, "Blocked intent scheme: $url")
                Toast.makeText(mContext, "허용되지 않은 링크입니다.", Toast.LENGTH_SHORT).show()
                true
            }

            url.startsWith("market://") || url.startsWith("https://play.google.com/store") ->{
                handleGooglePlayMarket(url)
            }

            !isValidUrl(url) -> {
                LogUtil.e(TAG, "not isValidUrl :: $url")
                // This branch is reached only for hosts outside the whitelist. Schemes other than
                // http(s), such as about:blank, are cancelled outright.
                when{
                    // https 나 http 가 없으면 차단
                    !isSafeUrl(url) -> true
                    // 트위터나 x 로 열리는 경우 기본 브라우저로 처리
                    url.contains("x.com") || url.contains("twitter.com") ->{
                        // This is a substring test on the whole URL, so a host that is not
                        // whitelisted, such as twitter.com or mobile.x.com, lands here. x.com
                        // itself is whitelisted and never reaches this branch.
                        handleTwitterShare(url)
                        // true 하지않으면 웹뷰가 로드 하는경우 있음
                        return true // 이후 로직(외부브라우저 열려는 시도) 멈춤.
                    }
                    // 구글 소셜로그인 시 외부 브라우저로 열지 않도록 처리
                    Uri.parse(url).host?.matches(Regex("accounts\\.google\\.(com|((com|co)\\.)?[a-z]{2})")) == true -> {
                        // The host pattern accepts accounts.google.com, accounts.google.de and
                        // accounts.google.co.jp. Such pages load inside the WebView instead of an
                        // outside browser.
                        return false
                    }
                    // 그 외 기본 브라우저 활용
                    else -> openExternalBrowser(url)
                }
            }

            // newfnstab 문자열 체크
            url.contains("newfnstab") -> {
                // Even whitelisted URLs leave the WebView when they contain this marker. If no app
                // can open them, openExternalBrowser returns false and the WebView loads them
                // itself.
                openExternalBrowser(url)
            }

            else -> false
        }
    }

    /**
     * 등록된 URL 화이트리스트에 있는지 확인
     */
    fun isValidUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        return whiteList.any { it == host }
    }

    /**
     * 유효한 URL인지 확인
     */
    private fun isSafeUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    private fun handleGooglePlayMarket(url: String):Boolean{
        return try {
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // The intent is pinned to the Play Store package. Clearing component and selector
                // leaves only the URI, action, category and package to choose the target.
                setPackage("com.android.vending")
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }

            // 앱이 설치되어 있는 경우 바로 실행
            if (marketIntent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(marketIntent)
            } else {
                // Google Play 앱이 없는 경우 웹 브라우저에서 열기
                val appId = Uri.parse(url).getQueryParameter("id")
                // id 가 없는 링크(검색 등)는 요청한 주소 그대로 연다
                val webUrl = if (appId == null) url else "https://play.google.com/store/apps/details?id=$appId"
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Play 스토어를 열 수 없습니다.", Toast.LENGTH_SHORT).show()
            // This returns true even on failure, so the WebView never tries to load the market
            // link itself.
            true
        }
    }

    private fun handleTwitterShare(url: String){
        // x 나 twitter 링크를 외부 브라우저/공유 앱으로 열어줌
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }
            // 앱이 설치되어 있는 경우 바로 실행
            if (intent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(intent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
                mContext.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "링크를 열 수 없습니다.", Toast.LENGTH_SHORT).show()
        }

    }

    private fun openExternalBrowser(url: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }
            // startActivity throws when no app handles the URI; the exception is caught below.
            mContext.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtil.e(TAG, "openInExternalBrowser Error: ${e.message}")
            // Returning false hands the URL back to shouldOverrideUrlLoading's caller, so the
            // WebView loads it.
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        if (url == null) {
            LogUtil.d(TAG, "onPageStarted url is null")
            return
        }
        // The callback gets false at page start and true at page finish for the same URL, which
        // brackets each load.
        Callback.Url(false, url)

        mProgress.visibility = View.VISIBLE

    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (url == null) {
            LogUtil.d(TAG, "onPageFinished :: url is null")
            return
        }

        // 쿠키 플러시 (별도 스레드에서 처리)
        Thread {
            try {
                // flush writes in-memory cookies to persistent storage. It runs on a separate
                // thread so this UI-thread callback is not held up.
                CookieManager.getInstance().flush()
            } catch (e: Exception) {
                LogUtil.e(TAG, "CookieManager flush error :: ${e.message}")
            }
        }.start()

        Callback.Url(true, url)

        // A null URL returns early above, so the progress bar is not hidden in that case.
        mProgress.visibility = View.GONE

    }


}
