/*
 * Keeps app-wide state in read-only StateFlows: a WebView, a country string, a BillingManager, a
 * product list and one subscription product, each starting as null. Writers go through the setter
 * functions, which replace the whole value; collectors of the public flows then receive the latest
 * value.
 */
package kr.co.tf.starwars.web

import android.webkit.WebView
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 *  앱 전체에서 사용할 데이터를 저장하는 싱글톤 객체
 */
object AppSingleton {

    // 내부에서 사용
    private val _WebView = MutableStateFlow<WebView?>(null)
    private val _Country = MutableStateFlow<String?>(null)
    private val _BillingManager = MutableStateFlow<BillingManager?>(null)
    private val _Sku = MutableStateFlow<List<ProductDetails>?>(null)
    private val _Sub = MutableStateFlow<ProductDetails?>(null)

    // 외부에서 사용
    val mWebView: StateFlow<WebView?>
        get() = _WebView.asStateFlow()
    val country: StateFlow<String?>
        get() = _Country.asStateFlow()
    val mBillingManager: StateFlow<BillingManager?>
        get() = _BillingManager.asStateFlow()
    val sku: StateFlow<List<ProductDetails>?>
        get() = _Sku.asStateFlow()
    val sub: StateFlow<ProductDetails?>
        get() = _Sub.asStateFlow()

    fun setWebView(webView: WebView) {
        _WebView.value = webView
    }

    /**
     * This is the only setter that accepts null, so the country can be cleared back to its initial
     * state.
     */
    fun updateCountry(country: String?) {
        _Country.value = country
    }

    fun updateBillingManager(billingManager: BillingManager){
        _BillingManager.value = billingManager
    }

    fun updateSku(skuDetail: List<ProductDetails>){
        _Sku.value = skuDetail
    }

    fun updateSub(subDetail: ProductDetails){
        _Sub.value = subDetail
    }

}
