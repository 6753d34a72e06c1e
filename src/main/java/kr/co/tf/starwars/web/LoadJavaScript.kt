/*
 * Connects a WebView page's JavaScript to native features: Google Play purchases and subscriptions
 * through BillingManager, share sheets, a home-screen widget refresh, age-signal and price
 * replies, and several ad SDKs (AdPopcorn SSP and offerwall, Tapjoy, IronSource, TNK). Methods
 * marked JavascriptInterface are called by page script on the WebView's bridge thread, so work
 * that touches UI or ad objects is moved to the main looper, runOnUiThread or a Main coroutine.
 * Call preloadAllAds before the loadSSP*_new calls: it fills the lateinit ad fields, and until
 * then showAd only shows a loading toast. Replies reach the page through evaluateJavascript on the
 * WebView held in AppSingleton. Completed reward videos are reported to the server as plain GET
 * requests on the IO dispatcher. Retry counters, the reuse counter, TIME_TOKEN and the Tapjoy
 * placement are shared state across calls.
 */
package kr.co.tf.starwars.web

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.igaworks.adpopcorn.IgawAdpopcorn
import com.igaworks.ssp.AdPopcornSSP
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.integration.IntegrationHelper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.kakao.sdk.share.ShareClient
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.Tapjoy
import com.tnkfactory.ad.TnkSession

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.AES256Cipher
import kr.co.tf.starwars.web.util.GoogleSignInHelper
import kr.co.tf.starwars.web.util.LogUtil
import kr.co.tf.starwars.web.util.Util
import kr.co.tf.starwars.web.util.newDialog
import kr.co.tf.starwars.web.widget.SimpleArtistWidgetProvider

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the Context it is built with and casts it as needed to Activity, FragmentActivity,
 * LifecycleOwner or WebActivity. The as? casts quietly skip their work when the context is another
 * type, while the IronSource setup uses hard casts that throw ClassCastException.
 */
class LoadJavaScript(context: Context, billingManager: BillingManager? = null) {
    // 보상형 광고 4개, 전면광고 4개
    lateinit var igawRewardVideoAd1: AdPopcornSSPRewardVideoAd
    lateinit var igawRewardVideoAd2: AdPopcornSSPRewardVideoAd
    lateinit var igawRewardVideoAd3: AdPopcornSSPRewardVideoAd
    lateinit var igawRewardVideoAd4: AdPopcornSSPRewardVideoAd
    /**
     * Interstitial n is the fallback that showAd uses when reward ad n is not ready, so the two
     * sets of fields pair up one to one by number.
     */
    lateinit var interstitialAd1: AdPopcornSSPInterstitialAd
    lateinit var interstitialAd2: AdPopcornSSPInterstitialAd
    lateinit var interstitialAd3: AdPopcornSSPInterstitialAd
    lateinit var interstitialAd4: AdPopcornSSPInterstitialAd
    /**
     * Holds the IronSource placement passed to onRewardedVideoAdRewarded until the rewarded video
     * closes.
     */
    private var mPlacement: Placement? = null

    //Tapjoy
    lateinit var offerwallPlacement: TJPlacement
    lateinit var tapjoyPlacement: TJPlacement

    /**
     * Counts loadIronAD retries while no IronSource video is available; it is capped at 3 and
     * reset to 0 only when a video is actually shown.
     */
    var reuse:Int = 0
    val TAG = "LoadJavaScript"
    private val APP_KEY = "YOUR_IRONSOURCE_APP_KEY"
    /**
     * Set by loadSSP_time_new just before reward ad 4 is shown, then appended to the time-reward
     * callback URL when that ad's video completes; it stays empty until the page supplies one.
     */
    private var TIME_TOKEN = ""
    private val rewardAdRetryCounts = IntArray(5) { 0 } // 0번은 수행용 안 쓰임
    /**
     * A reward ad reloads at most this many times in a row after load failures; a successful load
     * or a close resets its counter.
     */
    private val MAX_RETRY = 5
    var mContext: Context = context
    var mBillingManager: BillingManager? = billingManager
    /**
     * The window background is transparent; the Tapjoy listener dismisses this dialog when
     * offerwall content is closed.
     */
    var progressDialog: ProgressDialog = ProgressDialog(context, true).apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // 광고 객체를 만들고 순서대로 미리 로드
    fun preloadAllAds() {
        LogUtil.d(TAG, "Start_preloadAllAds")
        // Runs on the main dispatcher, so all ad objects are created and loaded on the UI thread.
        // The seven 250 ms delays spread the eight load requests over about 1.75 s, first to last.
        CoroutineScope(Dispatchers.Main).launch {
            // adNum selects the retry-counter slot and decides which server callback fires on
            // completion: slots 1 to 3 use the reward callback, slot 4 the time callback.
            igawRewardVideoAd1 = createRewardAd("c34p62kjo4qbv3m", 1)
            igawRewardVideoAd2 = createRewardAd("slmuzjv9eyxekb4", 2)
            igawRewardVideoAd3 = createRewardAd("mo73soijugaymft", 3)
            igawRewardVideoAd4 = createRewardAd("aKxkFH4d5OYwkJ7", 4)

            interstitialAd1 = createInterstitialAd("AdOWfruAsRTtJOu", 1)
            interstitialAd2= createInterstitialAd("wkthkWinWkQJhx1", 2)
            interstitialAd3= createInterstitialAd("RGPW5AOQCXmpvLX", 3)
            interstitialAd4= createInterstitialAd("YcQDnOUuU402R9I", 4)

            igawRewardVideoAd1.loadAd()
            delay(250)
            igawRewardVideoAd2.loadAd()
            delay(250)
            igawRewardVideoAd3.loadAd()
            delay(250)
            igawRewardVideoAd4.loadAd()
            delay(250)
            interstitialAd1.loadAd()
            delay(250)
            interstitialAd2.loadAd()
            delay(250)
            interstitialAd3.loadAd()
            delay(250)
            interstitialAd4.loadAd()
        }
    }


    @android.webkit.JavascriptInterface
    fun gLogIn(jsonStr: String) {
        // jsonStr is not read; Google sign-in starts with only the context.
        GoogleSignInHelper.googleLogin(mContext)
    }

    @android.webkit.JavascriptInterface
    fun openGip(billCode: Int) {
        // billCode is an index into the 14-entry skuCodes list, so 0 to 13 are valid; for example
        // billCode 3 gives rainbow_170. The list is in string order rather than by amount, so the
        // page must use these exact positions.
        LogUtil.d(TAG, "openGip 호출 " + billCode)

        // billCode와 skuCode를 매핑하는 리스트
        val skuCodes = listOf("rainbow_1020", "rainbow_1275", "rainbow_1360", "rainbow_170", "rainbow_1700",
            "rainbow_2130", "rainbow_2550", "rainbow_2980", "rainbow_425", "rainbow_4250",
            "rainbow_5400", "rainbow_85", "rainbow_850", "rainbow_8500")

        // BillingManager 연결 상태 확인
        if(mBillingManager?.connectStatus == BillingManager.connectStatusTypes.connected){
            // billCode에 해당하는 skuCode가 리스트에 있을 경우에만 실행
            if(billCode in skuCodes.indices){
                val skuName = skuCodes[billCode]  // billCode에 해당하는 skuName 가져오기
                LogUtil.d("BillingManager", "billcode:$billCode, skuName:$skuName")
                // skuName으로 구글 인앱 결제 시작
                googleInAppPayment(skuName)
            } else {
                // billCode가 유효하지 않은 경우 로그만 남김
                LogUtil.d(TAG,"유효하지 않은 billCode: $billCode")
            }
        }else{
            LogUtil.d(TAG, "BillingManager 연결되지 않음")
        }

    }

    @android.webkit.JavascriptInterface
    fun googleInAppPayment(billName: String) {
        // Finds the loaded product by productId and starts its purchase. If products are not
        // loaded or none matches, it only logs, and any exception thrown by purchase is caught and
        // logged.
        LogUtil.d(TAG, "in googleInAppPayment "+billName)
        try {
            if (mBillingManager?.mSkuDetails != null) {
                val skuDetails = mBillingManager!!.mSkuDetails!!.find { it.productId == billName }
                if (skuDetails != null) {
                    LogUtil.d("BillingManager", "matching ProductDetails found for: " + skuDetails)
                    mBillingManager!!.purchase(skuDetails)
                } else {
                    LogUtil.d("BillingManager", "No matching ProductDetails found for: $billName")
                }
            } else {
                LogUtil.d("BillingManager", "is null")
            }
        } catch (e:Exception) {
            LogUtil.e("BillingManager", "googleInAppPayment error", e)
        }
    }

    @android.webkit.JavascriptInterface
    fun applySubscrip(getJson: String) {
        // The availability check uses the manager held in AppSingleton, while the purchase below
        // goes through mBillingManager.
        val appBillingManager = AppSingleton.mBillingManager.value
        appBillingManager?.billingCheck {
            (mContext as? Activity)?.runOnUiThread {
                // The billingCheck result decides the branch: 0 shows a payment-failure dialog, 1
                // continues to the subscription purchase, and 2 shows a retry toast. Other values
                // do nothing, and nothing runs at all if mContext is not an Activity.
                when(it)
                {
                    0->{
                        val confirmRestore = newDialog.newInstance(
                            title = mContext.getString(R.string.payment_fail_title),
                            content = mContext.getString(R.string.payment_fail_comment),
                            subContent = mContext.getString(R.string.payment_fail_subcomment),
                            confirmOnly = false,
                            confirmAction = {
                                LogUtil.d(TAG, "newDialog confirm")
                            },
                            cancelAction = {
                                LogUtil.d(TAG, "newDialog cancel")
                            }
                        )
                        (mContext as? FragmentActivity)?.let { activity ->
                            confirmRestore.show(activity.supportFragmentManager, "customDialog")
                        }
                    }
                    1->{
                        // getJson must hold product_id and user_idx, since getString throws
                        // JSONException for a missing key and these lines sit outside the try.
                        // product_id is only logged; the purchase always uses mSubDetails, with
                        // user_idx passed along.
                        val product_id = JSONObject(getJson).getString("product_id")
                        val userID = JSONObject(getJson).getString("user_idx")
                        LogUtil.d(TAG, "WebView 정기구독 클릭 호출 product_id: $product_id, userID: $userID")
                        try {
                            if (mBillingManager?.mSubDetails != null){
                                mBillingManager!!.purchase(mBillingManager!!.mSubDetails!!, userID)
                            } else{
                                LogUtil.d(TAG, "mSubDetails is null")
                            }
                        }catch (e:Exception){
                            LogUtil.e(TAG, "applySubscrip error", e)
                        }
                    }
                    2->{
                        Toast.makeText(mContext, "잠시 후 다시 시도해 주세요", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    @android.webkit.JavascriptInterface
    //구글스토어 정기구독 관리 url호출
    fun googlePlayStoreSubscrip(json: String) {
        // Builds the Play subscription-management URL from the page's product_id and this app's
        // package name, then opens it with ACTION_VIEW.
        val url = "https://play.google.com/store/account/subscriptions?sku=" + JSONObject(json).getString("product_id") + "&package=" + mContext.packageName
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        mContext.startActivity(i)
    }

    //android 기본 sns 공유 기능
    @android.webkit.JavascriptInterface
    fun commonShare(json: String) {
        LogUtil.d(TAG,"commonShare // $json")
        // title, text and url must all be present, because getString throws on a missing key. Only
        // url becomes the shared text, and title becomes the chooser heading.
        val obj = JSONObject(json)
        val title = obj.getString("title")
        val text = obj.getString("text")
        val url = obj.getString("url")

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        val shareIntent = Intent.createChooser(intent, title)
        mContext.startActivity(shareIntent)
    }

    //카카오톡 sns 공유
    @android.webkit.JavascriptInterface
    fun kakaoShare(json: String) {
        LogUtil.d(TAG,"kakaoShare in")
        // All five keys are required. They feed Util.kakaoSharedTemplate to build the feed that
        // KakaoTalk shares.
        val obj = JSONObject(json)
        val title = obj.getString("title")
        val description = obj.getString("description")
        val imageurl = obj.getString("imageurl")
        val webUrl = obj.getString("webUrl")
        val mobileWebUrl = obj.getString("mobileWebUrl")

        val defaultFeed = Util.kakaoSharedTemplate(title, description, imageurl, webUrl, mobileWebUrl)

        // When KakaoTalk sharing is available, the callback either logs the error or starts the
        // intent returned in sharingResult, which opens KakaoTalk with the feed.
        if (ShareClient.instance.isKakaoTalkSharingAvailable(mContext)) {
            // 키카오톡으로 카카오톡 공유 가능
            ShareClient.instance.shareDefault(mContext, defaultFeed) { sharingResult, error ->
                if (error != null) {
                    LogUtil.e(TAG,"카카오톡 공유 실패", error)
                } else if (sharingResult != null) {
                    LogUtil.d(TAG,"카카오톡 공유 성공 ${sharingResult.intent}")
                    mContext.startActivity(sharingResult.intent)

                    // 공유 결과의 경고/인자 메시지 기록
                    LogUtil.d(TAG,"Warning Msg: ${sharingResult.warningMsg}")
                    LogUtil.d(TAG,"Argument Msg: ${sharingResult.argumentMsg}")
                }
            }
        } else {
            // 카카오톡 미설치: 마켓의 카카오톡 페이지로 이동
            val sendIntent: Intent = Intent().apply {
                // Clearing component and selector leaves the market link to be resolved only by
                // action, data and the browsable category.
                action = Intent.ACTION_VIEW
                data = Uri.parse("market://details?id=com.kakao.talk")
                addCategory(Intent.CATEGORY_BROWSABLE)

                component = null
                selector = null
            }
            // Start the Intent
            mContext.startActivity(sendIntent)
        }
    }


    @android.webkit.JavascriptInterface
    fun setAppLangs(langs: String){
        // Saves langs first, then stores the value of getMainUrl under LangUrl. It then refreshes
        // the artist widget two ways: an ACTION_REFRESH broadcast to the provider, and
        // notifyAppWidgetViewDataChanged on list_artist for every placed instance. Exceptions are
        // only logged.
        LogUtil.d(TAG,"getLangs :: $langs")
        Const.setSetting(mContext, "Langs", langs)
        val url = Const.getMainUrl(mContext)
        Const.setSetting(mContext, "LangUrl", url)
        try {
            mContext.applicationContext.let{ context ->
                val widgetIntent = Intent(context, SimpleArtistWidgetProvider::class.java)
                widgetIntent.action = "ACTION_REFRESH"
                context.sendBroadcast(widgetIntent)
                context.let{ context ->
                    val appContext = context.applicationContext

                    val appWidgetManager = AppWidgetManager.getInstance(appContext)
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(appContext, SimpleArtistWidgetProvider::class.java))
                    // With no widget placed on the home screen, the notify step is skipped.
                    if (appWidgetIds.isNotEmpty()) {
                        appWidgetManager.notifyAppWidgetViewDataChanged(
                            appWidgetIds,
                            R.id.list_artist
                        )
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG,"Widget refresh Exception error :: "+ e.message)
        }
    }

    @android.webkit.JavascriptInterface
    fun playAgeSignals() {
        val signal = Const.getAgeSignal(mContext)
        LogUtil.e("GetAgeSignal", "signal string :: $signal")

        val webView = AppSingleton.mWebView.value
        if (webView != null) {
            (mContext as? Activity)?.runOnUiThread {
                // JSONObject.quote turns both values into escaped JavaScript string literals; for
                // a signal of abc the page runs playAgeSignalsResponse("aos","abc"). This runs
                // only when the WebView exists and mContext is an Activity, because
                // evaluateJavascript must be called on the UI thread.
                webView.evaluateJavascript("playAgeSignalsResponse(" + JSONObject.quote("aos") + "," + JSONObject.quote(signal) + ")", null)
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun getGooglePaymentPrice() {
        val webview= AppSingleton.mWebView.value
        val sku = AppSingleton.sku.value
        val sub = AppSingleton.sub.value
        val country = AppSingleton.country.value

        // Builds one object: country, one key per one-time product id mapped to its formatted
        // price, priceCurrencyCode, and the subscription id mapped to the price of its first
        // offer's first pricing phase. Each loop pass overwrites priceCurrencyCode, so the last
        // product's code remains. A null price drops that key, since org.json put with a null
        // value removes the name.
        val result = JSONObject().apply {
            put("country", country)

            // Prices are added only when the product list is non-empty and the subscription is
            // loaded; otherwise the object holds just country.
            if (!sku.isNullOrEmpty()&&sub!=null) {
                sku.forEach { product ->
                    val price = product.oneTimePurchaseOfferDetails?.formattedPrice
                    put("${product.productId}", price)
                    put("priceCurrencyCode", product.oneTimePurchaseOfferDetails?.priceCurrencyCode)
                }
                    val price = sub.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                    put(sub.productId, price)
            } else {
                LogUtil.d("BillingManager", "data is null")
            }
        }
        val jsonArray = JSONArray().apply {
            put(result)
        }
        LogUtil.d("BillingManager", "jsonArray: $jsonArray")

        if (webview!=null) {
            (mContext as? Activity)?.runOnUiThread {
                // The array is passed as one JavaScript string, with its double quotes escaped.
                // For example [{"country":"KR"}] becomes
                // receiveGooglePaymentPrice("[{\"country\":\"KR\"}]"), and the page must parse
                // that string itself.
                webview.evaluateJavascript("receiveGooglePaymentPrice(\"${jsonArray.toString().replace("\"", "\\\"")}\")") { result ->
                    LogUtil.d("BillingManager", "Result: $result")
                }
            }
        } else {
            LogUtil.d("BillingManager", "mWebView is null")
        }
    }

    //프리뱅크
    @android.webkit.JavascriptInterface
    fun OpenFreebank() {
        LogUtil.d(TAG, "OpenFreebank")
        // An empty stored user id means not logged in, which shows the login dialog. Otherwise
        // TnkActivity opens with the id as the UserID extra, and the TNK session user name is set
        // to the same id.
        if (Const.getUser(mContext, Const.USER_ID) == "") {
            //로그인 필요 팝업
           Util.LoginRequestDialog(mContext)
        } else {
            val user_id = Const.getUser(mContext, Const.USER_ID)
            val intent = Intent(mContext, TnkActivity::class.java)
            intent.putExtra("UserID", user_id)
            mContext.startActivity(intent)
            TnkSession.setUserName(mContext, Const.getUser(mContext, Const.USER_ID))
        }
    }

    @android.webkit.JavascriptInterface
    fun processFormData(formData: String) {
        // Only logs what the page sends.
        LogUtil.d(TAG, "Result:$formData")
    }
    @android.webkit.JavascriptInterface
    fun openVideoTabjoyReady() {
        // Prepares three ad SDKs for the logged-in user: the Tapjoy user id and offerwall
        // placement, the IronSource rewarded-video listener and init, and the AdPopcorn SSP and
        // offerwall user ids. openOfferwallTabjoy also calls this when no placement exists yet.
        LogUtil.d(TAG, "openVideoTabjoyReady")
        if (Const.getUser(mContext, Const.USER_ID) == "") {
            //로그인 필요 팝업
            Util.LoginRequestDialog(mContext)
        } else {
            var secretID: String = ""
            val userids = Const.getUser(mContext, Const.USER_ID)
            // The Tapjoy user id is set only when none is set or it differs from the stored id, so
            // repeat calls for the same user skip this step.
            if (Tapjoy.getUserID().isNullOrEmpty() || Tapjoy.getUserID() != userids) {
                Tapjoy.setUserID(userids, object : TJSetUserIDListener {
                    override fun onSetUserIDSuccess() {
                        super.onSetUserIDSuccess()
                        LogUtil.d(TAG, "tapjoy onSetUserIDSuccess " + userids)
                    }

                    override fun onSetUserIDFailure(error: Int, message: String?) {
                        super.onSetUserIDFailure(error, message)
                        Toast.makeText(mContext, "잠시 후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG)
                            .show()
                    }
                })
            }
            LogUtil.d(TAG, "openVideotapjoyReady id :: " + Tapjoy.getUserID())

            val tapjoyPlacementListener = object : TJPlacementListener {
                override fun onRequestSuccess(placement: TJPlacement) {
                    LogUtil.d(TAG, "OpenVideoTabjoyReady onRequestSuccess, TJPlacement namd = " + placement.getName())
                }

                override fun onRequestFailure(placement: TJPlacement, error: TJError) {
                    LogUtil.e(TAG, "OpenVideoTabjoyReady onRequestFailure, error = $error")
                    LogUtil.d(TAG, "requestContent error")
                    Toast.makeText(mContext, "잠시 후 다시 시도해 주세요", Toast.LENGTH_LONG).show()
                }

                override fun onContentReady(placement: TJPlacement) {
                    LogUtil.d(TAG, "OpenVideoTabjoyReady onContentReady, TJPlacement name = " + placement.getName())
                    LogUtil.d(TAG, "OpenVideoTabjoyReady OK READY~~~~~~~~~~~~~ $userids")
                    // Shows the content as soon as it is ready, so the first request opens the
                    // offerwall without a second tap.
                    placement.showContent()
                }

                override fun onContentShow(placement: TJPlacement) {
                    LogUtil.d(TAG, "showContentTab onContentShow")
                }

                override fun onContentDismiss(placement: TJPlacement) {
                    LogUtil.d(TAG, "showContentTab onContentDismiss")
                    progressDialog.dismiss()
                }

                override fun onPurchaseRequest(placement: TJPlacement, request: TJActionRequest, productId: String) {
                    LogUtil.d(TAG, "showContentTab onPurchaseRequest")
                }

                override fun onRewardRequest(placement: TJPlacement, request: TJActionRequest, itemId: String, quantity: Int) {
                    LogUtil.d(TAG, "showContentTab Reward")
                }

                override fun onClick(placement: TJPlacement) {
                    LogUtil.d(TAG, "showContentTab onClick")
                }
            }

            // Each call makes a new placement that replaces the previous one. Content is requested
            // only while Tapjoy is connected; otherwise the placement exists unrequested, and
            // openOfferwallTabjoy requests it on the next tap.
            offerwallPlacement = TJPlacement(mContext, "cswOfferwall" , tapjoyPlacementListener)
            if(Tapjoy.isConnected())
            {
                LogUtil.e(TAG, "openVideotapjoyReady:: tapjoy is connected")
                offerwallPlacement.requestContent()
            }else
            {
                LogUtil.d(TAG, "openVideotapjoyReady:: Tapjoy SDK must finish connecting before requesting content.")
            }

            //==============================================Iron=======================================================

            Toast.makeText(mContext, "Loading Ad, Please wait", Toast.LENGTH_SHORT).show()

            // Only mPlacement changes in this listener; every other callback just logs.
            IronSource.setRewardedVideoListener(object : RewardedVideoListener {
                override fun onRewardedVideoAdOpened() {
                    LogUtil.d(TAG, "onRewardedVideoAdOpened")
                }

                override fun onRewardedVideoAdClosed() {
                    LogUtil.d(TAG, "onRewardedVideoAdClosed")
                    if (mPlacement != null) {
                        mPlacement = null
                    }
                }

                override fun onRewardedVideoAvailabilityChanged(b: Boolean) {
                    LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged bool::$b")
                }

                override fun onRewardedVideoAdStarted() {
                    LogUtil.d(TAG, "onRewardedVideoAdStarted")
                }

                override fun onRewardedVideoAdEnded() {
                    LogUtil.d(TAG, "onRewardedVideoAdEnded")
                }

                override fun onRewardedVideoAdRewarded(placement: Placement) {
                    LogUtil.d(TAG, "onRewardedVideoAdRewarded placement::$placement")

                    // 보상 정보가 담긴 placement 보관
                    mPlacement = placement
                }

                override fun onRewardedVideoAdShowFailed(ironSourceError: IronSourceError) {
                    LogUtil.d(TAG, "onRewardedVideoAdShowFailed")
                }

                override fun onRewardedVideoAdClicked(placement: Placement) {
                    LogUtil.d(TAG, "onRewardedVideoAdClicked")
                }
            })

            // 클라이언트 측 콜백 사용
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true)

            IronSource.setUserId(userids)
            // The user id is set both before and after init, along with the dynamic user id. Both
            // WebActivity casts throw if mContext is any other activity type.
            IronSource.init(mContext as WebActivity, APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO)
            IronSource.setUserId(userids)
            IronSource.setDynamicUserId(userids)

            // Lets IronSource follow network state changes for this context.
            IronSource.shouldTrackNetworkState(mContext, true)

            //Log Integration
            IntegrationHelper.validateIntegration(mContext as WebActivity)


            //===============================================Adpop=====================================================
            // ============= SSP Add Code =====================
        AdPopcornSSP.setUserId(mContext, userids)
        try {
            // The AdPopcorn offerwall gets this encrypted id, while AdPopcornSSP above gets the
            // plain id. If encoding throws one of the caught exceptions, secretID keeps its
            // initial value.
            secretID = AES256Cipher.aes_encode_custom(userids, "YOUR_32_BYTE_AES_KEY_PLACEHOLDER")
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        }
        LogUtil.d(TAG, "SecretID $secretID")
        IgawAdpopcorn.setUserId(mContext, secretID)
        // Registers a new AdPopcornEventListener on each call to this method.
        IgawAdpopcorn.setEventListener(mContext, AdPopcornEventListener())

        }

    }

    private fun createRewardAd(placementId: String, adNum: Int): AdPopcornSSPRewardVideoAd {
        // Builds one AdPopcorn reward ad whose callbacks handle retries, reload after close, and
        // the completion callback chosen by adNum.
        val ad = AdPopcornSSPRewardVideoAd(mContext)
        ad.setPlacementId(placementId)
        ad.setNetworkScheduleTimeout(10)

        ad.setRewardVideoAdEventCallbackListener(object : IRewardVideoAdEventCallbackListener {
            override fun OnRewardVideoAdLoaded() {
                LogUtil.d(TAG, "RewardAd Loaded: $adNum - OnRewardVideoAdLoaded")
                // A successful load clears this slot's failure streak.
                rewardAdRetryCounts[adNum] = 0
            }

            override fun OnRewardVideoAdLoadFailed(error: SSPErrorCode?) {
                LogUtil.d(TAG, "RewardAd Load Failed $adNum: ${error?.errorCode}")
                // The counter allows five immediate reloads after the first failure. Counts 0
                // through 4 each increment and reload; a failure at count 5 stops, which makes six
                // attempts in all until a load or close resets the count.
                if (rewardAdRetryCounts[adNum] < MAX_RETRY) {
                    rewardAdRetryCounts[adNum]++
                    CoroutineScope(Dispatchers.Main).launch {
                        ad.loadAd()
                    }
                    LogUtil.d(TAG, "RewardAd $adNum: Retry : ${rewardAdRetryCounts[adNum]}회")
                } else {
                    LogUtil.d(TAG, "RewardAd $adNum: Retry limit reached")
                    CoroutineScope(Dispatchers.Main).launch {
                        LogUtil.d(TAG, "RewardAd retry stopped")
                    }
                }
            }

            override fun OnRewardVideoAdClosed() {
                LogUtil.d(TAG, "RewardAd OnRewardVideoAdClosed $adNum")
                CoroutineScope(Dispatchers.Main).launch {
                    // Reloads right after close, so the next showAd for this slot can find the ad
                    // ready.
                    ad.loadAd()
                }
                rewardAdRetryCounts[adNum] = 0
            }

            override fun OnRewardVideoPlayCompleted(adNetworkNo: Int, completed: Boolean) {
                LogUtil.d(TAG, "OnRewardVideoPlayCompleted adNetworkNo: $adNetworkNo, completed: $completed")
                if (completed) {
                    // Only a fully watched video reports. Slots 1 to 3 call the reward endpoint
                    // with the user id; slot 4 calls the time endpoint with TIME_TOKEN.
                    if (adNum in 1..3) {
                        onCompletedRewardVideoAd()
                    } else {
                        onCompletedTimeVideoAd()
                    }
                }
            }

            override fun OnRewardVideoAdOpened() { }
            override fun OnRewardVideoAdOpenFalied() { }
            override fun OnRewardVideoAdClicked() { }
            override fun OnRewardPlusCompleted(completed: Boolean, rewardId: Int, rewardValue: Int) { }
        })

        return ad
    }

    private fun createInterstitialAd(placementId: String, adNum: Int): AdPopcornSSPInterstitialAd {
        val ad = AdPopcornSSPInterstitialAd(mContext)
        ad.setPlacementId(placementId)
        // Hands the adNum, this bridge and the ad itself to the show-event callback.
        ad.setInterstitialShowEventCallbackListener(InterstitialShowEventCallback(adNum, this@LoadJavaScript, ad))
        return ad
    }

    fun onCompletedTimeVideoAd() {
        val lang = Resources.getSystem().configuration.locales.get(0).language
        val LANG_CD = when {
            lang.contains("en") -> mContext.resources.getString(R.string.default_en)
            lang.contains("vi") -> "vn.fanapp.example"
            lang.contains("zh") -> mContext.resources.getString(R.string.default_ch)
            lang.contains("ja") -> mContext.resources.getString(R.string.default_jp)
            else -> mContext.resources.getString(R.string.default_kr)
        }

        val url = "https://" + LANG_CD +
                "/api/timeupappcb" + "?tetoken=" + TIME_TOKEN

        (mContext as? LifecycleOwner)?.lifecycleScope?.launch(Dispatchers.IO) {
            try {
                request(url)
            } catch (e: Exception) {
                LogUtil.e(TAG, "TimeReward error: ${e.message}")
            }
        }

    }

    fun onCompletedRewardVideoAd() {
        val userid = Const.getUser(mContext, Const.USER_ID)
        // The reward callback URL is the api_default_url resource plus a fixed path, with the
        // stored user id as dynamicUserId.
        val url = mContext.resources.getString(R.string.api_default_url) +
                "/ext/freezone/adpopcorn/video/callback_android.php" + "?dynamicUserId=" + userid

        LogUtil.d(TAG, "SSP new onCompletedRewardVideoAd url : $url")
        (mContext as? LifecycleOwner)?.lifecycleScope?.launch(Dispatchers.IO) {
            try {
                val response = request(url)
                LogUtil.d(TAG, "Reward response :: $response")
            } catch (e: Exception) {
                LogUtil.e(TAG, "Error during request: ${e.message}")
            }
        }

    }

    /**
     * Performs a blocking GET with a 10 s (10000 ms) connect timeout, so callers must stay off the
     * main thread, as both completion callbacks do by using IO. Only an HTTP 200 body is read,
     * each line followed by a newline. Any other status, or any exception (printed), returns
     * whatever was collected, which is an empty result when nothing was read.
     */
    private fun request(url_str: String): String {
        val builder = StringBuilder()
        try {
            val url = URL(url_str)
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"
            val responsecode = connection.responseCode
            if (responsecode == HttpURLConnection.HTTP_OK) {
                BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                    reader.lineSequence().forEach { builder.append(it).append("\n") }
                }
            }
            connection.disconnect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }


    @android.webkit.JavascriptInterface
    fun openVideoIronsrc() {
        if(Const.getUser(mContext, Const.USER_ID) == ""){
            Util.LoginRequestDialog(mContext)
        }else
        {
            // Bridge calls arrive off the main thread, so loadIronAD is posted to the main looper;
            // a caller already on the main thread runs it directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post{loadIronAD()}
            }else{
                loadIronAD()
            }
        }
    }

    fun loadIronAD()
    {
        // If a video is available, it is shown on the DefaultRewardedVideo placement and reuse
        // resets. Otherwise a toast shows and the check repeats after 1 s through
        // openVideoIronsrc, while reuse counts 0 to 1 to 2 to 3. That allows four checks over
        // about 3 s. After that, taps only toast until a video is shown, because reuse is not
        // reset on giving up.
        if (IronSource.isRewardedVideoAvailable()){
            IronSource.showRewardedVideo("DefaultRewardedVideo")
            reuse=0
        }else{
            Toast.makeText(mContext, "Loading Ad(Iron) , Please click after a while.", Toast.LENGTH_SHORT).show()
            if(reuse<3)
            {
                reuse++//(최대 3번정도 / 무한로딩 안되게 )
                CoroutineScope(Dispatchers.Main).launch {
                    delay(1000)
                    openVideoIronsrc()
                }
            }
        }
    }
    //==============================================Adpopcorn=======================================================
    // ============= SSP Add Code =====================
    @android.webkit.JavascriptInterface
    fun loadSSP_time_new(time_token: String) {
        // The token is stored before showAd, so ad 4's completion callback builds its URL with
        // this value.
        TIME_TOKEN = time_token
        showAd({ igawRewardVideoAd4 }, { interstitialAd4 })
    }

    @android.webkit.JavascriptInterface
    fun loadSSP1_new() {
        // Reward ad 1 is paired with interstitial 1; slots 1 to 3 report completion through the
        // reward endpoint.
        showAd({ igawRewardVideoAd1 }, { interstitialAd1 })
    }

    @android.webkit.JavascriptInterface
    fun loadSSP2_new() {
        showAd({ igawRewardVideoAd2 }, { interstitialAd2 })
    }

    @android.webkit.JavascriptInterface
    fun loadSSP3_new() {
        showAd({ igawRewardVideoAd3 }, { interstitialAd3 })
    }

    // 광고는 preloadAllAds 가 만들기 전일 수 있어 아래 try 안에서 읽는다
    private fun showAd(rewardAd: () -> AdPopcornSSPRewardVideoAd, fallback: () -> AdPopcornSSPInterstitialAd) {
        // The login check runs before the thread hop, so a logged-out user gets the dialog on the
        // calling thread and nothing is posted.
        if (Const.getUser(mContext, Const.USER_ID).isEmpty()) {
            Util.LoginRequestDialog(mContext)
            return
        }

        // Reposts the same call to the main looper, where the ad objects were created and are
        // shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { showAd(rewardAd, fallback) }
            return
        }

        try {
            // A ready reward ad is shown. Otherwise the reward ad starts loading, and the paired
            // interstitial is shown if loaded; if it is not loaded either, it starts loading and a
            // wait toast appears.
            if (rewardAd().isReady) {
                LogUtil.d(TAG, "showAd reward.showAd()")
                rewardAd().showAd()
            } else {
                LogUtil.d(TAG, "showAd reward.loadAd() + fallback.showAd()")
                rewardAd().loadAd()
                if (fallback().isLoaded) {
                    fallback().showAd()
                } else {
                    fallback().loadAd()
                    Toast.makeText(mContext, "광고 준비 중입니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: UninitializedPropertyAccessException) {
            // Reached when preloadAllAds has not yet assigned the lateinit field that the lambda
            // reads.
            Toast.makeText(mContext, "광고 로딩 중입니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show()
        }
    }
    @android.webkit.JavascriptInterface
    //오퍼월
    fun openOfferwallTabjoy() {
        // A logged-out user gets the login dialog. Otherwise, with no placement yet, the full
        // openVideoTabjoyReady setup runs and its listener shows the offerwall once content
        // arrives. Later taps either show ready content or request it again with a wait toast.
        LogUtil.d(TAG, "openOfferwallTabjoy")

        if(Const.getUser(mContext, Const.USER_ID) == "") {
            //로그인 필요 팝업
            Util.LoginRequestDialog(mContext)
        } else {
            if (!::offerwallPlacement.isInitialized) {
                // 오퍼월이 아직 준비 전이면 준비(placement 생성과 요청)부터
                openVideoTabjoyReady()
            } else if (offerwallPlacement.isContentReady()) {
                LogUtil.d(TAG, "OK READY~~~~~~~~~~~~~OfferWall~~~~~~~~~~~~~~~~~ " + Tapjoy.getUserID())
                offerwallPlacement.showContent()
            } else {
                offerwallPlacement.requestContent()
                Toast.makeText(mContext, "Loading Ad , Please click after a while.", Toast.LENGTH_LONG).show()
            }
        }
    }

    @android.webkit.JavascriptInterface
    //오퍼월
    fun openOfferwallAdpopcorn() {
        // This method sets no user id itself; the offerwall uses whatever ids openVideoTabjoyReady
        // last set on IgawAdpopcorn.
        LogUtil.d(TAG, "openOfferwallAdpopcorn")

        if(Const.getUser(mContext, Const.USER_ID) == "") {
            //로그인 필요 팝업
            Util.LoginRequestDialog(mContext)
        } else {
            //Adpopcorn
            IgawAdpopcorn.openOfferWall(mContext)
        }
    }
}
