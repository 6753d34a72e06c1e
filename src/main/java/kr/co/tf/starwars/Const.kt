/*
 * Keeps app-wide values in private SharedPreferences files and builds data for the web and billing
 * flows. Most getter and setter pairs work on one file per category and read or write string
 * values. The setters call commit, so the value is written before they return. The getters turn a
 * missing entry into an empty string. The purchase helpers read the Play Purchase JSON, together
 * with the stored USER_ID, to build either an AES-encoded JSON body or a callback URL. The other
 * helpers pick the start URL by language, fetch the advertising ID off the main thread, cache a
 * device ID and read WebView cookies.
 */
package kr.co.tf.starwars

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.ValueCallback

import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import kr.co.tf.starwars.web.util.AES256Cipher
import kr.co.tf.starwars.web.util.LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

object Const {
    val TAG: String = Const::class.java.getSimpleName()
    const val WEBURL: String = "web.example"
    /**
     * Name of the preferences file used by getUser and setUser; callers pass the key inside it,
     * such as USER_ID.
     */
    const val SH_USER = "INFO" // 사용자 정보

    const val USER_ID = "USER_ID"
    /**
     * Used as both the file name and the key by getAgeSignal and setAgeSignal.
     */
    const val AGE_SIGNAL = "AGE_SIGNAL"

    /**
     * Used as both the file name and the key by getWidget and setWidget.
     */
    const val SH_WIDGET = "WIDGET"

    const val SH_SETTING = "SETTING" // SETTING 설정 값
    /**
     * Only a key name; its value lives in the SH_SETTING file and is written through setSetting.
     */
    const val SETTING_FCMKEY = "SETTING_FCMKEY" // FCMKEY

    /**
     * Passed as the key to AES256Cipher.aes_encode_custom in billingEncryption.
     */
    val ENCRYPTION_KEY = "YOUR_16CHAR_KEY_"

    /**
     * get 위젯
     */
    fun getWidget(context: Context): String {
        val sp = context.getSharedPreferences(Const.SH_WIDGET, Context.MODE_PRIVATE)
        return sp.getString(Const.SH_WIDGET, "") ?: ""
    }

    /**
     * set 위젯
     */
    fun setWidget(context: Context, value: String) {
        val sp: SharedPreferences = context.getSharedPreferences(Const.SH_WIDGET, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(Const.SH_WIDGET, value)
        // commit writes synchronously, so a getWidget call right after this one sees the new
        // value.
        editor.commit()
    }

    /**
     * get 설정
     */
    fun getSetting(context: Context, key:String): String {
        val sp = context.getSharedPreferences(Const.SH_SETTING, Context.MODE_PRIVATE)
        return sp.getString(key, "") ?: ""
    }

    /**
     * get 설정 (on/off), 저장된 값이 없으면 defValue
     */
    @JvmStatic
    fun getSetting(context: Context, key: String, defValue: Boolean): Boolean {
        // An empty result means nothing was saved, so defValue is returned. toBoolean gives true
        // only for "true" in any letter case, so a stored "on" or "1" yields false.
        val value = getSetting(context, key)
        return if (value.isEmpty()) defValue else value.toBoolean()
    }

    /**
     * set 설정
     */
    fun setSetting(context: Context, key:String, value:String) {
        val sp: SharedPreferences = context.getSharedPreferences(Const.SH_SETTING, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * get 사용자 정보
     */
    fun getUser(context: Context, key:String): String {
        // billingMakeParams reads the "USER_ID" entry through this getter.
        val sp = context.getSharedPreferences(Const.SH_USER, Context.MODE_PRIVATE)
        return sp.getString(key, "") ?: ""
    }

    /**
     * set 사용자 정보
     */
    @JvmStatic
    fun setUser(context: Context, key:String, value:String) {
        val sp: SharedPreferences = context.getSharedPreferences(Const.SH_USER, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Each billing pair uses a file that has the same name as its key: "url", "UserIDX" or
     * "Encryption".
     */
    fun getBillingUrl(context: Context) =
        context.getSharedPreferences("url", Context.MODE_PRIVATE).getString("url","")!!
    fun setBillingUrl(context: Context, value: String) {
        val sp = context.getSharedPreferences("url", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("url", value)
        editor.commit()
    }

    fun getBillingUserIDX(context: Context) =
        context.getSharedPreferences("UserIDX", Context.MODE_PRIVATE).getString("UserIDX","")!!
    fun setBillingUserIDX(context: Context, value: String) {
        val sp = context.getSharedPreferences("UserIDX", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("UserIDX", value)
        editor.commit()
    }

    fun getBillingEncryption(context: Context) =
        context.getSharedPreferences("Encryption", Context.MODE_PRIVATE).getString("Encryption","")!!
    fun setBillingEncryption(context: Context, value: String) {
        val sp = context.getSharedPreferences("Encryption", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("Encryption", value)
        editor.commit()
    }

    // 기본 URL
    fun getMainUrl(context: Context): String {
        // Korean resource URL, used when no language rule below matches.
        val website_default = context.resources.getString(R.string.default_kr)
        // A saved "Langs" setting takes priority. If it is blank after trimming, the device's
        // first locale language is used.
        var langCode = getSetting(context, "Langs").trim()
        val lang = langCode.lowercase().let { if (it.isEmpty()) null else it }
            ?: context.resources.configuration.locales.get(0).language
        // Rules are checked in order as substring tests and the first match wins. For example,
        // "en-US" gives default_en, "ja" gives default_jp, and "ko" matches nothing, so it gives
        // default_kr.
        return when {
            lang.contains("en") -> context.resources.getString(R.string.default_en)
            lang.contains("jp") || lang.contains("ja") -> context.resources.getString(R.string.default_jp)
            lang.contains("cn") || lang.contains("zh") -> context.resources.getString(R.string.default_ch)
            lang.contains("vn") || lang.contains("vi") -> context.resources.getString(R.string.default_vn)
            else -> website_default
        }
    }

    @JvmStatic
    fun getHeader(mutliPart: Boolean): MutableMap<String, String> {
        val header: MutableMap<String, String> = mutableMapOf<String, String>()
        header.put("User-agent", "pg:starwars;os:android;version:1.0")
        if (mutliPart) {
            header.put("Connection", "Keep-Alive")
            header.put("Accept-Charset", "UTF-8")
            header.put("ENCTYPE", "multipart/form-data")
        }
        return header
    }

    /**
     * Takes productId from the original JSON and the token from the purchase. It encrypts
     * {UserIdx, subscriptionId, token} with ENCRYPTION_KEY and wraps the result as
     * {"data":{"a":cipherText}}.
     */
    fun billingEncryption(purchase: Purchase, userIdx: String): String {
        //데이터 정리
        val items = JSONObject(purchase.originalJson).getString("productId")
        val purToken = purchase.purchaseToken
        LogUtil.d("BillingManager", "useridx: ${userIdx}, token: <hidden>")

        //최종
        val sendParam = JSONObject()
        val data = JSONObject()
        data.put("a",
            AES256Cipher.aes_encode_custom(
                JSONObject().apply {
                    put("UserIdx", userIdx)
                    put("subscriptionId", items)
                    put("token", purToken)
                }.toString(), ENCRYPTION_KEY
            )
        )
        sendParam.put("data", data)

        LogUtil.d(TAG, "UserIdx::${userIdx}")
        LogUtil.d(TAG, "subscriptionId::${items}")
        LogUtil.d(TAG, "token::<hidden>")

        // Removes every backslash and line break from the serialized text. JSONObject writes "/"
        // as "\/", so removing backslashes turns those back into plain "/".
        return sendParam.toString().replace("\\", "").replace("\n", "")
    }

    fun billingMakeParams(context: Context, purchase: Purchase): String {
        // The callback endpoint is built on the api_default_url resource.
        val api_url = context.resources.getString(R.string.api_default_url) + "/ext/paymentaos/callback.php"
        val moneJson = JSONObject(purchase.originalJson)
        val signedToken = moneJson.getString("purchaseToken")
        val solomonJson = moneJson.getLong("purchaseTime")
        // purchaseTime is in epoch milliseconds. It is formatted in the default locale and time
        // zone as day/month/year with a 12-hour clock and an AM/PM marker.
        val date_format = "dd/MM/yyyy hh:mm:ss a"
        val simpleDateFormat = SimpleDateFormat(date_format)
        val timeSolomondate = Date(solomonJson)
        val best = simpleDateFormat.format(timeSolomondate)
        val goods = moneJson.getString("productId")
        val userId = getUser(context, "USER_ID")


        LogUtil.d(TAG, "productId=${purchase.products}")
        LogUtil.d(TAG, "token=<hidden>/${best}")
        var language = Resources.getSystem().getConfiguration().locales.get(0).getLanguage()
        LogUtil.d("Locale", "${language}")
        language = Resources.getSystem().getConfiguration().locales.get(0).getLanguage()
        // Uses the system locale, not the saved "Langs" setting. The first match wins, and any
        // other language, for example "ko", maps to "KR".
        val lang = when {
            language.contains("en") -> "EN"
            language.contains("vi") -> "VN"
            language.contains("ja") -> "JP"
            language.contains("zh") -> "CN"
            else -> "KR"
        }


        // Gives the URL as api_url followed by
        // "?ItemId=<productId>&Token=<token>&Date=<formatted>&UserId=<USER_ID>&lang=<code>".
        val param = "?ItemId=${goods}&Token=${signedToken}&Date=${best}&UserId=${userId}&lang=${lang}"
        return api_url + param
    }
    /**
     * 구글 광고 ID, 실패 시 null
     */
    @SuppressLint("CheckResult")
    fun getGoogleAdId(context: Context, callback: (String?) -> Unit) {
        // getAdvertisingIdInfo blocks and cannot run on the main thread, so it runs on IO. The
        // callback is always invoked on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                // A null ID becomes "", so the callback gets "" when the ID is unavailable and
                // null only when an exception occurs.
                val adId = advertisingIdInfo.id ?: ""
                withContext(Dispatchers.Main) {
                    callback(adId)
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "getGoogleAdId Exception")

                e.printStackTrace()

                withContext(Dispatchers.Main) {
                    callback(null)
                }
            }
        }
    }

    /**
     * 기기 ID, 저장된 값이 없으면 생성 후 저장
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun getDeviceID(context: Context): String {
        val sp: SharedPreferences = context.getSharedPreferences("DEVICE", Context.MODE_PRIVATE)
        var uniqueID: String = sp.getString("DEVICE", "") ?: ""
        // An ID is made only when none is stored, so later calls return the same saved value.
        if (uniqueID.length == 0) {
            // API 29 and above use ANDROID_ID; lower levels use a random UUID. Either way, the
            // value is saved below.
            uniqueID = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                UUID.randomUUID().toString()
            }

            val editor = sp.edit()
            editor.putString("DEVICE", uniqueID)
            editor.commit()
        }

        LogUtil.d("DeviceID", "${uniqueID}")

        return uniqueID
    }

    /**
     * Splits the cookie header on ";" and scans every segment. The last segment that contains
     * CookieName wins, and its value is the text after the first "=", so "k=a=b" gives "a=b". It
     * returns "" when nothing matches. Any exception is caught, and the value found so far is
     * returned.
     */
    fun getCookie(siteName:String, CookieName:String):String{
        var CookieValue = ""
        try {
            val cookieManager = CookieManager.getInstance()
            val cookies = cookieManager.getCookie(siteName)
            LogUtil.d("cookieTest", "cookies::${cookies}")

            cookies?.let {
                val temp = it.split(";")
                for (ar1 in temp ){
                    if (ar1.contains(CookieName)){
                        val temp1 = ar1.split("=", limit = 2)
                        CookieValue = temp1[1]
                    }
                }
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
        return CookieValue
    }

    /**
     * Trims each part and returns the text after the exact "name=" prefix of the first match. For
     * example, "a=1; b=2" with name "b" gives "2". It returns null for null or empty input, or
     * when no part matches.
     */
    private fun parseCookieValue(allCookies: String?, name: String): String? {
        if (allCookies.isNullOrEmpty()) return null
        val key = "$name="
        return allCookies
            .split(';')
            .map { it.trim() }
            .firstOrNull { it.startsWith(key) }
            ?.substringAfter(key)
    }

    /**
     * 쿠키 값을 가져오는 공통 함수
     * - getCookie(String, ValueCallback)가 있으면 먼저 시도
     * - 없으면 getCookie(콜백 없음) 으로 폴백
     */
    fun getCookieAsync(url: String, name: String, onResult: (String?) -> Unit) {
        try {
            val cm = CookieManager.getInstance()

            // getCookie(String, android.webkit.ValueCallback) → 리플렉션으로 호출
            val valueCallback = ValueCallback<String?> { cookies ->
                onResult(parseCookieValue(cookies, name))
            }

            // Searches for a getCookie overload with two parameters, a String and a
            // ValueCallback-compatible type, because it is called through reflection.
            val getCookieWithCallback: Method? = cm.javaClass.methods.firstOrNull { m ->
                m.name == "getCookie" &&
                        m.parameterTypes.size == 2 &&
                        m.parameterTypes[0] == String::class.java &&
                        ValueCallback::class.java.isAssignableFrom(m.parameterTypes[1])
            }

            if (getCookieWithCallback != null) {
                // On this path, onResult runs whenever the ValueCallback fires. On the fallback
                // path it runs before the method returns.
                getCookieWithCallback.invoke(cm, url, valueCallback)
            } else {
                // 폴백: ValueCallback 버전이 없는 경우
                val all = cm.getCookie(url)
                onResult(parseCookieValue(all, name))
            }
        } catch (_: Exception) {
            // Any failure, including one thrown by the reflective invoke, reports null.
            onResult(null)
        }
    }

    /**
     * 연령 신호
     */
    fun getAgeSignal(context: Context):String {
        // Returns "" when no age signal has been stored yet.
        return context.getSharedPreferences(Const.AGE_SIGNAL, Context.MODE_PRIVATE)
            .getString(Const.AGE_SIGNAL, "")
            ?: ""
    }

    fun setAgeSignal(context: Context, value:String) {
        val sp = context.getSharedPreferences(Const.AGE_SIGNAL, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(Const.AGE_SIGNAL, value)
        editor.commit()
    }
}
