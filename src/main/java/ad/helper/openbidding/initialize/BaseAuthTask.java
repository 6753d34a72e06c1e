/*
 * Initializes the ad SDK once per process and then fetches the site's auth settings. execute
 * validates the app domain, stores it for API URLs, checks consent and initializes each non-null
 * adapter that the adapter scan emits. When the scan completes with at least one adapter, it
 * records adapter versions, starts the auth request on a background thread and reports success to
 * the listener. The static init flag is shared by all instances, so a later execute only resets
 * one adapter and reports true. The listener has to be set before execute for the callback to
 * reach it.
 */
package ad.helper.openbidding.initialize;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.defined.ApiUrl;
import com.prilatec.sdk.userinfo.consent.Consent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAuthTask {

    /**
     * Static, so it outlives any one instance; it is set true only after the adapter scan
     * completes with a non-empty adapter map.
     */
    private static boolean isInit = false;

    private Context mContext;
    /**
     * Non-null only when the constructor received an Activity; preloading needs it.
     */
    private Activity mActivity = null;
    /**
     * Domain prefix returned by checkDomain, used as the site id for the auth and site requests.
     */
    private String validationKey = null;

    private BidmadInitializeListener initializeListener = null;

    public BaseAuthTask(Context context) {
        mContext = context;
        if (mContext instanceof Activity) mActivity = (Activity) mContext;
    }


    public void execute(String appDomain) {
        // Repeated calls after a successful init skip validation and network work, resetting only
        // the ADMOB network adapter before reporting true.
        if (isInit) {
            resetAdapter();
            if (initializeListener != null) initializeListener.onInitialized(isInit);
            return;
        }

        validationKey = checkDomain(appDomain);
        // An invalid domain ends here and reports the current flag, which is still false at this
        // point.
        if (validationKey == null) {
            if (initializeListener != null) initializeListener.onInitialized(isInit);
            return;
        }

        ApiUrl.setDomain(appDomain); // 도메인 세팅

        // With a null context nothing further runs and the listener is never called.
        if (mContext != null) {
            new Consent(mContext).checkIABConsent();
            // Adapters are initialized one by one as the scan emits them; the completion handler
            // below runs only after all of them.
            AdapterUtil.checkAdapter(mContext).filter(adapter -> adapter != null).subscribe(adapter -> {
                adapter.init();
            }, e -> {
                // A scan error logs error 102 and reports the unchanged flag, so this path never
                // sets init to true.
                new BMAdError(102).printMsg();
                OBHLog.exact("", "Bidmad Adapter Check Error : " + e.getMessage(), "e");
                if (initializeListener != null) initializeListener.onInitialized(isInit);
            }, () -> {
                // An empty adapter map after the scan means no adapter was found, so init fails
                // here before versions, auth or the listener are reached.
                if (Adapter.adaptedMap.size() <= 0) {
                    isInit = false;
                    throw new IllegalStateException("\n*************************************  WARING  **************************************\n" +
                            "* The initialization of the BidmadSDK has failed.                                   *\n" +
                            "* This is because BidmadSDK does not have any compatible ad adapters to rely on.    *\n" +
                            "* Please configure the ad adapter dependencies and try initializing again.          *" +
                            "\n*************************************************************************************") {
                        // Returning this skips stack capture, so the exception carries only the
                        // banner message.
                        @Override
                        public synchronized Throwable fillInStackTrace() {
                            return this;
                        }
                    };
                }
                // The flag is set before the follow-up steps, so getInitStatus already reads true
                // while the auth request is still running.
                isInit = true;
                setAdaptersVersion();
                // Runs asynchronously; the listener below fires without waiting for it.
                adApiCall();
                if (initializeListener != null) initializeListener.onInitialized(isInit);
            });
        }
    }

    private void resetAdapter() {
        try {
            // Failures are only logged, so a reset error never blocks the listener callback that
            // follows.
            AdapterUtil.resetAdapter(mContext, ReflectionFactor.ClassNameNetwork.ADMOB);
        } catch (Exception e) {
            LogUtil.write_Log(AdapterUtil.class.getName(), "do not reset action");
        }
    }

    /**
     * Builds a JSON object mapping each adapter's network name to its version and hands its string
     * form to AdapterUtil.
     */
    private void setAdaptersVersion() {
        try {
            JSONObject jsonObject = new JSONObject();
            List<String> list = new ArrayList<>(Adapter.adaptedMap.keySet());
            // Sorting the keys makes the insertion order independent of the map's iteration order.
            Collections.sort(list);
            // Three fixed network keys are left out of the version report.
            for (String key : list) {
                // 버전 정보에서 일부 네트워크 배제
                if (!"e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(key) &&
                        !"41350b05-4415-44b2-8e17-b5fe52d1bd6e".equals(key) &&
                        !"31534d43-944a-11ec-8e02-021baddf8c08".equals(key))
                    jsonObject.put(ADS.getNetworkName(key), Adapter.adaptedMap.get(key).getVersion());
            }

            // A JSONException from put skips this call entirely, so no partial version string is
            // stored.
            AdapterUtil.setVersions(jsonObject.toString());
            OBHLog.exact("", "[Bidmad Adapter Version Info]" + "\n" + jsonObject, "d");
        } catch (JSONException e) {
            OBHLog.exact("", "Bidmad Adapter Version Info Error : " + e.getMessage(), "d");
        }
    }

    /**
     * Requests the site's auth flags on the IO scheduler and, back on the main thread, starts ad
     * preloading when the flags allow it.
     */
    private void adApiCall() {
        Observable.fromCallable(() -> {
            AuthData data = null;
            try {
                // The URL combines the auth endpoint, the validated domain prefix, the advertising
                // id and the running platform name.
                JSONObject jsonObject = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(ApiUrl.getUrl("authUrl"), validationKey, Common.getADID(mContext), Common.getRunningPlatform().getName()));

                if (jsonObject == null) throw new Exception("BaseAuthTask jsonObject null");
                // A non-"200" status, a missing result or a missing boolean key throws, is logged,
                // and leaves data null.
                if (!jsonObject.getString("status").equals("200"))
                    throw new Exception("server status not 200");

                JSONObject resultObject = jsonObject.getJSONObject("result");
                if (resultObject == null) throw new Exception("result value none");
                boolean preload = resultObject.getBoolean("preload");
                boolean arpm = resultObject.getBoolean("arpm");
                boolean tools = resultObject.getBoolean("testtool");
                data = new AuthData();
                data.setSiteId(validationKey);
                data.setPreload(preload);
                data.setArpm(arpm);
                data.setTools(tools);

                // Makes the parsed flags available to the test-tool manager before they are
                // returned.
                BidmadManager.setAuthData(data);
            } catch (Exception e) {
                OBHLog.write("", "BaseAuthTask parsing error : " + e.getMessage());
            }
            // A null return means parsing failed; the consumer below checks for it.
            return data;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            // Preloading needs an Activity context, a successful parse and the preload flag; if
            // any is missing, it is skipped without a log.
            if (mActivity != null && data != null && data.isPreload()) {
                new AdPreload(mActivity, validationKey).submit();
            }
        }, e -> {
            OBHLog.write("", "BaseAuthTask error : " + e.toString());
        });

    }

    /**
     * Lets this class reach AdPrecedency's protected constructor from another package.
     */
    private class AdPreload extends AdPrecedency {

        public AdPreload(Activity activity, String _siteid) {
            super(activity, _siteid);
        }

    }

    /**
     * Returns the text before the first hyphen when the trimmed domain contains the required
     * serving marker; otherwise it logs error 102 and returns null.
     */
    private String checkDomain(String domain) {
        String appDomain;
        try {
            String source = domain.trim();
            // A domain starting with a hyphen yields an empty first part and is rejected; a null
            // domain makes trim throw, and the catch returns null.
            appDomain = source.split("-")[0];
            if (appDomain.isEmpty() || !source.contains("serving-bidmad")) {
                throw new Exception("Invalid Bidmad App Domain!!");
            }
        } catch (Exception e) {
            new BMAdError(102).printMsg();
            OBHLog.exact("", "Bidmad AppDomain Error : " + e.getMessage(), "e");
            return null;
        }
        OBHLog.exact("", "Bidmad AppDomain : " + appDomain, "d");
        return appDomain;
    }

    /**
     * Reports the process-wide flag, which stays true once any instance has finished init.
     */
    public static boolean getInitStatus() {
        return isInit;
    }

    /**
     * Reads the app domain from manifest meta-data, returning an empty string when the entry, the
     * meta-data bundle or the package info is missing.
     */
    public String getManifestSiteId() {
        String publisherId = "";
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                String appDomain = ai.metaData.getString("com.prilatec.sdk.APP_DOMAIN");
                if (appDomain != null) publisherId = appDomain;
            }
        } catch (PackageManager.NameNotFoundException e) {
            OBHLog.exact("", "Manifest empty AppDomain Info", "e");
        }
        return publisherId;
    }

    /**
     * Must be called before execute, since every result path reads this field when it reports.
     */
    public void setInitializeListener(BidmadInitializeListener initializeListener) {
        this.initializeListener = initializeListener;
    }

}
