/*
 * Connects to Google Play Billing when constructed, loads product details for a fixed list of
 * one-time products and one subscription, and sends purchase results to a backend through
 * WorkManager workers. When setup succeeds, the constructor's listener fetches the billing country
 * and the product details, then scans existing in-app and subscription purchases so that anything
 * not yet consumed, acknowledged or delivered is handled again. A one-time purchase becomes a URL
 * stored via Const, is consumed, and is then sent by InAppRequestWorker. A subscription is
 * encrypted with the stored user index, acknowledged with retries, and then sent by
 * SubRequestWorker. The stored values act as pending markers: the recheck methods resend them, and
 * an observed successful worker clears them, with subscription results passed to the page through
 * responseSubscrip.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.web.billingWorker.InAppRequestWorker
import kr.co.tf.starwars.web.billingWorker.SubRequestWorker
import kr.co.tf.starwars.web.util.LogUtil
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Implements PurchasesUpdatedListener because the client built in init registers this object as
 * its listener, so purchase results arrive in onPurchasesUpdated.
 */
class BillingManager(activity: WebActivity, webView: WebView):PurchasesUpdatedListener {
    var TAG: String = "BillingManager"
    var mActivity : WebActivity
    var mWebView : WebView
    var mContext : Context
    private val mBillingClient: BillingClient
    val skuIdList: List<QueryProductDetailsParams.Product>
    val subList: QueryProductDetailsParams
    /**
     * Starts as waiting and is changed only by the setup listener in init; checkInAppMessage
     * returns early unless the value is connected.
     */
    var connectStatus: connectStatusTypes = connectStatusTypes.waiting
    /**
     * Stays null until the in-app product query in getSkuDetailList returns OK.
     */
    var mSkuDetails: List<ProductDetails>? = null
    /**
     * Holds only the first product from the subscription query, and stays null until that query
     * returns one.
     */
    var mSubDetails: ProductDetails? = null

    /**
     * Opens the Play purchase screen and returns only the launch response code; the purchase
     * outcome arrives later in onPurchasesUpdated. A non-null user_Idx is stored first so
     * handleSubscription can read it when the purchase completes.
     */
    fun purchase(productDetails : ProductDetails, user_Idx : String?=null) : Int{
        if (user_Idx != null) {
            Const.setBillingUserIDX(mContext, user_Idx)
        }

        // Only the first subscription offer is used; products without subscription offers give a
        // null token, and the builder is left without one.
        val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken

        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        if (offerToken != null) {
            productDetailsParamsBuilder.setOfferToken(offerToken)
        }

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(productDetailsParamsBuilder.build()))
            .build()

        LogUtil.d(TAG,"flowParams::" + flowParams)
        val responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams).responseCode
        return responseCode

    }

    init {
        // Pending purchases are enabled for one-time products, and the client is built with
        // automatic service reconnection.
        mBillingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .build()

        mActivity = activity
        mWebView = webView
        mContext = activity.applicationContext

        val fanbership1 = listOf("rainbow_1020",
            "rainbow_1275",
            "rainbow_1360",
            "rainbow_170",
            "rainbow_1700",
            "rainbow_2130",
            "rainbow_2550",
            "rainbow_2980",
            "rainbow_425",
            "rainbow_4250",
            "rainbow_5400",
            "rainbow_85",
            "rainbow_850",
            "rainbow_8500",
            "fanbership3",)
        // Each listed ID is wrapped as an INAPP product, so skuIdList has one entry per string in
        // fanbership1, 15 in all.
        val intbership2 = fanbership1.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }

        skuIdList = intbership2
        // The query names a single SUBS product, "fanbership", the same ID that onPurchasesUpdated
        // checks to route a purchase to handleSubscription.
        subList =
            QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("fanbership")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                        ))
            .build()

        // Everything below runs only from this asynchronous callback, so no query or recheck
        // happens until setup reports back.
        mBillingClient.startConnection(object: BillingClientStateListener{
            override fun onBillingServiceDisconnected() {
                // Only the flag changes here; nothing in this listener reconnects.
                connectStatus = connectStatusTypes.disconnected;
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                LogUtil.d(TAG,"respCode=" + billingResult.responseCode)

                if(billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    connectStatus = connectStatusTypes.connected
                    LogUtil.d(TAG,"is connected :"+ connectStatus)

                    // Used as the fallback, because the callback below passes a country to
                    // AppSingleton whether or not the config request succeeds.
                    var countryCodeValue = "KR"

                    val params = GetBillingConfigParams.newBuilder()
                        .build()

                    // This request is asynchronous and does not block the three calls below, so
                    // AppSingleton may receive the country after the product details arrive.
                    mBillingClient.getBillingConfigAsync(params) { billingResult , billingConfig  ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null ) {
                            countryCodeValue = billingConfig.countryCode
                            LogUtil.d(TAG," GetBillingConfigParams ok countryCode is " + countryCodeValue)
                        }
                        AppSingleton.updateCountry(countryCodeValue)
                    }

                    // The three calls each start asynchronous queries, so their callbacks can
                    // finish in any order.
                    getSkuDetailList()
                    billingInAppCheck()
                    billingCheck()

                } else {
                    // A non-OK setup leaves the manager unusable for in-app messages, since
                    // checkInAppMessage requires the connected state.
                    connectStatus = connectStatusTypes.fail;
                    LogUtil.d(TAG,"is connected fail")
                }
            }

        })
    }

    /**
     * Issues two independent asynchronous queries, one for the in-app list and one for the
     * subscription, and each stores its own result, so one can succeed while the other fails.
     */
    fun getSkuDetailList() {
        LogUtil.d(TAG,"inner getSkuDetailList")

        val inappParams = QueryProductDetailsParams.newBuilder()
            .setProductList(skuIdList) // List<Product>
            .build()

        mBillingClient.queryProductDetailsAsync(inappParams) {
                billingResult,
                skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtil.d(TAG,"detail respCode=" + billingResult.responseCode + ", skuDetailsList=" + skuDetailsList.toString())
                // The returned list is stored both locally and in AppSingleton, replacing any
                // earlier value.
                mSkuDetails = skuDetailsList.productDetailsList
                AppSingleton.updateSku(skuDetailsList.productDetailsList)
            } else {
                LogUtil.d(TAG,"inner SKU BillingResponseCode not ok")
            }
        }

        mBillingClient.queryProductDetailsAsync(subList) { billinResult, subDetailsList ->
            if (billinResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An empty result leaves mSubDetails and AppSingleton unchanged.
                subDetailsList.productDetailsList.firstOrNull()?.let {
                    mSubDetails = it // ProductDetails
                    AppSingleton.updateSub(it)
                }
            } else {
                LogUtil.d(TAG,"inner SUB BillingResponseCode not ok")
            }
        }
    }

    enum class connectStatusTypes {
        waiting,
        connected,
        fail,
        disconnected
    }

    /**
     * Handles only results with an OK code and a non-null list, and within them only purchases in
     * the PURCHASED state, so pending purchases are left for the later rechecks.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        LogUtil.d(TAG,"onPurchasesUpdated")
        // 정상작동
        if(result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            LogUtil.d(TAG,  "onPurchasesUpdated - products :: " +  purchases[0].products.any()   +  ", purchaseToken :: " +  purchases[0].purchaseToken )

            // 구매완료
            for (purchase in purchases) {

                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                    // 구독 처리
                    if(purchase.products.any { it == "fanbership" }){
                        handleSubscription(purchase)
                }else{
                    // 일회성 처리
                        handleInApp(purchase)
                    }
                }

            }
        }
    }

    /**
     * The URL is stored before consuming, so if consumption or delivery does not finish,
     * billingInAppCheck can resend it later. The worker is enqueued only after consumeAsync
     * reports OK, and any other code leaves just the stored URL.
     */
    private fun handleInApp(purchase: Purchase) {

        val billingUrl = Const.billingMakeParams(mContext, purchase)
        Const.setBillingUrl(mContext, billingUrl)

        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        mBillingClient.consumeAsync(params){ consumeBillingResult, purchaseToken ->
            if(consumeBillingResult.responseCode == BillingClient.BillingResponseCode.OK){
                enqueuePurRequest(billingUrl)
            }
        }
    }

    /**
     * Stores the encrypted payload before acknowledging, so billingCheck can resend it if delivery
     * does not complete. The acknowledgement runs on the IO dispatcher in the activity's
     * lifecycleScope, which cancels it when the activity is destroyed, and the payload is enqueued
     * only after a successful acknowledgement.
     */
    private fun handleSubscription(purchase: Purchase){
        val encrypt  = Const.billingEncryption(purchase, Const.getBillingUserIDX(mContext))
        Const.setBillingEncryption(mContext, encrypt)
                // 구독 승인처리
        (mActivity as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO){

            val acknowledged  = acknowledgePurchase(purchase.purchaseToken);
            if(acknowledged){
                enqueueSubRequest(encrypt)
            }
        }
    }

    // 승인 실패 시 3초 간격으로 재시도
    private suspend fun acknowledgePurchase(token: String, retry: Int = 0, maxRetries: Int = 5): Boolean {
        // Turns the listener-based acknowledgement into a suspend call that returns true on OK.
        // With the defaults, retry runs from 0 to 5, which gives at most six attempts separated by
        // five 3000 ms delays, 15 seconds in total, before it returns false.
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        // Suspends until the listener fires; cancelling the coroutine ends the wait without a
        // result.
        val result = suspendCancellableCoroutine<BillingResult> { continuation ->
            mBillingClient.acknowledgePurchase(acknowledgeParams,
                object : AcknowledgePurchaseResponseListener {
                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        continuation.resume(billingResult)
                    }
                })
        }

        return if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            true
        } else if (retry < maxRetries) {
            delay(3000)
            // Each retry calls this function again with retry increased by one, so the limit check
            // above stops the chain.
            acknowledgePurchase(token, retry + 1, maxRetries)
        } else {
            false
        }
    }


    /**
     * Sends the purchase URL as the "url" input, and a worker that asks to retry backs off
     * exponentially from 10 seconds. The stored URL is cleared only when the observer below sees
     * success, so unobserved work leaves it for billingInAppCheck to send again.
     */
    fun enqueuePurRequest(url: String) {
        val data = Data.Builder()
            .putString("url", url)
            .build()

        val request = OneTimeWorkRequest.Builder(InAppRequestWorker::class.java)
            .setInputData(data)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
            .build()

        val workManager = WorkManager.getInstance(mContext)
        workManager.enqueue(request)

        // 안전한 UI 안에서만 Observer 등록
        if (mActivity is LifecycleOwner && (mActivity as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // The observer is registered through the main looper because LiveData observation has
            // to be set up on the main thread.
            Handler(Looper.getMainLooper()).post {
                workManager.getWorkInfoByIdLiveData(request.id).observe(mActivity as LifecycleOwner) { workInfo ->
                    if (workInfo != null && workInfo.state == WorkInfo.State.SUCCEEDED) {
                        LogUtil.e(TAG, "단일결제 Worker 성공")
                        Const.setBillingUrl(mContext, "")
                    }
                }
            }
        } else {
            LogUtil.e(TAG, "단일결제 observe 생략됨 (Activity 없음 or 비활성 상태)")
        }
    }

    /**
     * Passes the encrypted payload as "json". On an observed success, it reads the worker's
     * "response" string, extracts a JSON object, sends it to the page, and clears the stored
     * payload and user index. Without an observer the payload stays stored for billingCheck.
     */
    fun enqueueSubRequest(json : String) {
        val data = Data.Builder()
            .putString("json", json)
            .build()

        val request = OneTimeWorkRequest.Builder(SubRequestWorker::class.java)
            .setInputData(data)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
            .build()

        val workManager  = WorkManager.getInstance(mContext)
        workManager.enqueue(request)

        // 안전한 UI 안에서만 Observer 등록
        if ((mActivity as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Handler(Looper.getMainLooper()).post {
                workManager.getWorkInfoByIdLiveData(request.id).observe(mActivity as LifecycleOwner) { workInfo ->
                    if (workInfo != null && workInfo.state == WorkInfo.State.SUCCEEDED) {
                        // 🎯 응답 데이터 받아오기
                        val result = workInfo.outputData.getString("response") ?: return@observe
                        LogUtil.e(TAG, "Worker 결과 수신: $result")

                        var resultJson = result
                        // 📌 JSON 객체의 "result" 필드 추출
                        val result_json = try {
                            // "{" ~ "}" 구간만 추출해서 JSON으로 파싱 시도
                            val pure = resultJson
                                .trim()
                                .let { s ->
                                    val start = s.indexOf('{')
                                    // Keeps the span from the first '{' to the last '}', so "ok
                                    // {\"result\":1}\n" becomes {"result":1}; without such braces
                                    // the whole trimmed text is parsed.
                                    val end = s.lastIndexOf('}')
                                    if (start >= 0 && end > start) s.substring(start, end + 1) else s
                                }
                            resultJson = pure
                            val json = JSONObject(pure)
                            // A missing "result" field gives -1, which is the same value a parse
                            // failure gives.
                            val parsed = if (json.has("result")) json.getInt("result") else -1
                            LogUtil.d(TAG,  "result::" + parsed)
                            parsed
                        } catch (e: Exception) {
                            LogUtil.e(TAG, "response JSON 파싱 실패. response=" + resultJson, e)
                            -1
                        }
                        var response_json = resultJson
                        // A -1 outcome replaces the response with a fixed error object, so the
                        // page still receives a JSON object.
                        if(result_json == -1){
                            response_json = "{\"result\":2,\"message\":\"(ERRORCODE:00)\"}"
                        }

                        // The WebView is called on the UI thread, and clearing the stored user
                        // index and payload here stops billingCheck from resending them.
                        mActivity.runOnUiThread {
                            mWebView.evaluateJavascript("responseSubscrip(" + response_json + ")", null)
                            Const.setBillingUserIDX(mContext, "")
                            Const.setBillingEncryption(mContext, "")
                        }
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "정기결제 observe 생략됨 (Activity 없음 or 비활성 상태)")
        }
    }

    /**
     * Resends a stored purchase URL and reprocesses every unacknowledged in-app purchase. The
     * response code of the query is not checked before the list is read.
     */
    fun billingInAppCheck(){
        val param = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        mBillingClient.queryPurchasesAsync(param) { billingResult, purchases ->
            // 전달하지 못한 결제 콜백이 있으면 다시 요청 (billingCheck 와 같이)
            val billingUrl = Const.getBillingUrl(mContext)
            if (billingUrl.isNotEmpty()) {
                enqueuePurRequest(billingUrl)
            }

            for (purchase in purchases) {
                if(!purchase.isAcknowledged) {
                    handleInApp(purchase)
                }
            }
        }
    }

    /**
     * Reports to the optional callback with 0 if any subscription purchase is in the PURCHASED
     * state, 1 if the query succeeds with none, and 2 if the query fails. It then resends any
     * stored payload whatever the query result was.
     */
    fun billingCheck(onAlreadySubscribed: ((Int) -> Unit)? = null) {

        val param = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        mBillingClient.queryPurchasesAsync(param) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    LogUtil.d(TAG,  "billingCheck :: " +  purchase.products )


                    // Unacknowledged subscriptions go through the same acknowledge-then-send path
                    // as new ones.
                    if(!purchase.isAcknowledged) {
                        handleSubscription(purchase)
                    }
                }

                val allPurchasesStateP = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                if (allPurchasesStateP) {
                    onAlreadySubscribed?.invoke(0) // 이미 구독 중
                } else {
                    onAlreadySubscribed?.invoke(1) // 구독 정상
                }

            } else {
                onAlreadySubscribed?.invoke(2) // 구독 오류
            }

            // 혹시 전달하지못한 요청이 있는가(예를들자면 앱 오프라인상태,, 등 )
            val encrypt : String = Const.getBillingEncryption(mContext)
            // A non-empty value means no observed successful send has cleared it, for example
            // after the app was offline.
            if(encrypt.length > 0){
                enqueueSubRequest(encrypt)
            }
        }
    }

    /**
     * Shows Play's transactional in-app messages for the activity. On SUBSCRIPTION_STATUS_UPDATED
     * it queries the subscription purchases, finds the one whose token matches the message, and
     * sends a new payload for it.
     */
    fun checkInAppMessage(){
        if(connectStatus != connectStatusTypes.connected) {
            return
        }
        val param = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
            .build()

        // runOnUiThread 내부에서 호출
        mActivity.runOnUiThread {
            LogUtil.d(TAG,  "showInAppMessages :: mActivity.runOnUiThread" )
            // Runs inside runOnUiThread because showInAppMessages takes the activity and displays
            // its UI there.
            mBillingClient.showInAppMessages(mActivity, param) { inAppmessageResult ->

                LogUtil.d(TAG,  "showInAppMessages :: responseCode :" +    inAppmessageResult.responseCode + " /// purchaseToken :" +  inAppmessageResult.purchaseToken )

                // 구독상태변화처리
                if (inAppmessageResult.responseCode == InAppMessageResponseCode.NO_ACTION_NEEDED) {
                    LogUtil.d(TAG,  "showInAppMessages NO_ACTION_NEEDED" )
                } else if (inAppmessageResult.responseCode == InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
                    val token = inAppmessageResult.purchaseToken?.trim() ?: ""
                    LogUtil.d(TAG,  "showInAppMessages SUBSCRIPTION_STATUS_UPDATED, Token::"+token )

                    val queryParam = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()

                    val purchaseToken = inAppmessageResult.purchaseToken
            
                    mBillingClient.queryPurchasesAsync(queryParam) { billingResult, purchaseList ->
                        val purchase = purchaseList.firstOrNull { it.purchaseToken == purchaseToken }
                        if (purchase != null) {
                            val encrypt = Const.billingEncryption(purchase, "userIdx")
                            LogUtil.d(TAG,  "showInAppMessages SUBSCRIPTION_STATUS_UPDATED, purchase::"+purchase.purchaseToken +", purchaseID::" +purchase.orderId )
                            // Uses the same worker path as a new subscription, so an observed
                            // success also calls responseSubscrip on the page.
                            enqueueSubRequest(encrypt)
                        }
                    }
                }
            }
        }
    }
}
