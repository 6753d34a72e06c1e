/*
 * Bridges a Flutter method channel to native banners. Every call from Dart names a key, and
 * adViewMap holds one FlutterBannerRefined per key, created on makeAdView and dropped on release.
 * Ad outcomes go back the other way through listeners built per key, which call invokeMethod on
 * the same channel with the key and ad details; onLoadAd also attaches the banner to its widget.
 * Widgets reach their banner through attachView and removeView with the same key.
 */
package ad.helper.openbidding.adview.flutterwidget;

import android.app.Activity;
import android.util.Size;

import com.prilatec.sdk.AdExtraEventListner;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterBannerRefinedWidgetController {

    /**
     * Created by the first getInstance and cleared by release; while it exists, the activity
     * passed to later getInstance calls is ignored.
     */
    private static FlutterBannerRefinedWidgetController instance = null;
    /**
     * Returned by getChannelName; initChannel instead names its channel from its chNum argument.
     */
    private final String channelName = "BannerRefinedWidgetChannel";
    private final Activity mActivity;
    /**
     * One banner per Dart-side key; makeAdView with a key already present releases and replaces
     * the old banner.
     */
    private final Map<String, FlutterBannerRefined> adViewMap = new HashMap<>();
    private MethodChannel mChannel;
    /**
     * hashCode of the messenger the current channel was built on; it starts at 0.
     */
    private int binaryMessengerId;

    public static FlutterBannerRefinedWidgetController getInstance(Activity activity){
        if (instance == null) instance = new FlutterBannerRefinedWidgetController(activity);
        return instance;
    }

    public FlutterBannerRefinedWidgetController(Activity activity){
        mActivity = activity;
    }

    public String getChannelName(){
        return channelName;
    }

    /**
     * A null widget keeps the one set earlier, and unknown keys are ignored; the banner itself
     * skips the attach when its ad view already has a parent.
     */
    public void attachView(String viewKey, FlutterBannerRefinedWidget widget){
        FlutterBannerRefined banner = adViewMap.get(viewKey);
        if(banner != null){
            if (widget != null){
                banner.setWidget(widget);
            }
            banner.attachView();
        }
    }

    /**
     * Delegates to dispose, which pauses and detaches, or only detaches after onceLoad was used;
     * the banner stays in the map.
     */
    public void removeView(String viewKey){
        LogUtil.write_Log("FlutterBannerAdWidgetView", " Flutter removeView");
        FlutterBannerRefined banner = adViewMap.get(viewKey);
        if(banner != null){
            banner.dispose();
        }
    }


    /**
     * Builds the listener for one banner; the captured key lets every message to Dart name the
     * banner it came from. Each callback sends through mChannel as it stands when the event fires.
     */
    private AdViewListener getAdViewListener(final String key) {
        return new AdViewListener() {
            @Override
            public void onLoadAd(BMAdInfo adInfo) {
                LogUtil.write_Log("FlutterBannerAdWidgetView", "onLoadAd : " + key);
                double width = 0d;
                double height = 0d;

                // Size is read in dp before attaching; both loaded fields stay 0.0 when the key is
                // no longer in the map.
                FlutterBannerRefined banner = adViewMap.get(key);
                if(banner != null){
                    Size size = banner.getBannerSize();
                    width = size.getWidth();
                    height = size.getHeight();
                    banner.attachView();
                }


                Map<String, Object> adInfoMap = new HashMap<>();
                adInfoMap.put("adNetworkName", adInfo.getAdNetworkName());
                adInfoMap.put("adType", adInfo.getAdType());
                // Requested sizes come from the ad info and are cast to double, the same type as
                // the loaded size fields.
                adInfoMap.put("requestedBannerAdWidth", (double) adInfo.getBannerAdSize().getWidth());
                adInfoMap.put("requestedBannerAdHeight", (double) adInfo.getBannerAdSize().getHeight());
                adInfoMap.put("loadedBannerAdWidth" , width);
                adInfoMap.put("loadedBannerAdHeight", height);

                Map<String, Object> param = new HashMap<>();
                param.put("key", key);
                param.put("adInfo", adInfoMap);

                LogUtil.write_Log("FlutterBannerAdWidgetView", "param + " + param.toString());

                mChannel.invokeMethod("onLoadAd", param);
            }


            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                LogUtil.write_Log("FlutterBannerAdWidgetView", "onLoadFailAd: " + key);
                Map<String, Object> param = new HashMap<>();
                param.put("key", key);
                // Failures reach Dart under the name onFailAd, carrying only the key and the error
                // message.
                param.put("errorMessage", bmAdError.getMsg());
                mChannel.invokeMethod("onFailAd", param);
            }

            @Override
            public void onClickAd(BMAdInfo adInfo) {
                LogUtil.write_Log("FlutterBannerAdWidgetView", "onClickAd");
                // Clicks carry the same ad info as a load, minus the loaded size fields.
                Map<String, Object> adInfoMap = new HashMap<>();
                adInfoMap.put("adNetworkName", adInfo.getAdNetworkName());
                adInfoMap.put("adType", adInfo.getAdType());
                adInfoMap.put("requestedBannerAdWidth", (double) adInfo.getBannerAdSize().getWidth());
                adInfoMap.put("requestedBannerAdHeight", (double) adInfo.getBannerAdSize().getHeight());

                Map<String, Object> param = new HashMap<>();
                param.put("key", key);
                param.put("adInfo", adInfoMap);

                mChannel.invokeMethod("onClickAd", param);
            }
        };
    }

    private AdExtraEventListner getExtraEventListener(final String key){
        return new AdExtraEventListner() {
            @Override
            public void onExtraEvent(ExtarEventType extarEventType, BMAdInfo adInfo) {

                // Only the COMPLETE event of this one named ad network is forwarded, as
                // onChangePlatformView; every other extra event is dropped.
                if("Covi".equals(adInfo.getAdNetworkName())){

                    if(extarEventType == ExtarEventType.COMPLETE) {

                        Map<String, Object> adInfoMap = new HashMap<>();
                        adInfoMap.put("adNetworkName", adInfo.getAdNetworkName());
                        adInfoMap.put("adType", adInfo.getAdType());
                        adInfoMap.put("requestedBannerAdWidth", (double) adInfo.getBannerAdSize().getWidth());
                        adInfoMap.put("requestedBannerAdHeight", (double) adInfo.getBannerAdSize().getHeight());

                        Map<String, Object> param = new HashMap<>();
                        param.put("key", key);
                        param.put("adInfo", adInfoMap);
                        mChannel.invokeMethod("onChangePlatformView", param);
                    }
                }
            }
        };
    }

    /**
     * With the same messenger (compared by hashCode) the existing channel and handler are kept; a
     * different one gets a new channel named chNum and a new handler, replacing mChannel. Every
     * handled method answers success(null) even when the key has no banner, and unknown methods
     * get notImplemented.
     */
    public void initChannel(BinaryMessenger messenger, String chNum){
        if(binaryMessengerId != messenger.hashCode()) {
            binaryMessengerId = messenger.hashCode();
            mChannel = new MethodChannel(messenger, chNum);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    LogUtil.write_Log("FlutterBannerAdWidgetView", "call.method = " + call.method);
                    String key = "";
                    FlutterBannerRefined banner = null;
                    switch (call.method) {
                        case "makeAdView": {
                            key = call.argument("key");
                            String zoneId = call.argument("zoneId");

                            // The new banner gets its zone and both key-bound listeners before it
                            // goes into the map.
                            FlutterBannerRefined adView = new FlutterBannerRefined(mActivity);
                            adView.makeAdView(zoneId);

                            adView.setListener(getAdViewListener(key));
                            adView.setExtraEventListener(getExtraEventListener(key));

                            // A repeated key releases the earlier banner before replacing it in
                            // the map.
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                banner.release();
                            }
                            adViewMap.put(key, adView);

                            LogUtil.write_Log("FlutterBannerAdWidgetView", "Native Side key / zoneid : " + key + "/" + zoneId);
                            result.success(null);
                            break;
                        }

                        case "load": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                banner.load();
                            }
                            result.success(null);
                            break;
                        }

                        case "onceLoad" :{
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                // Makes a later removeView only detach this banner instead of
                                // pausing it, then starts the single load.
                                banner.setRemoveDispose(false);
                                banner.onceLoad();
                            }
                            result.success(null);
                            break;
                        }


                        case "hideBanner": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                banner.hideBannerView();
                            }
                            result.success(null);
                            break;
                        }

                        case "showBanner": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                banner.showBannerView();
                            }
                            result.success(null);
                            break;
                        }

                        case "setInterval": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                // The sec argument is read only when the banner exists and goes to
                                // the base class's setInterval.
                                int interval = call.argument("sec");
                                banner.setInterval(interval);
                            }
                            result.success(null);
                            break;
                        }

                        case "removeBanner": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                // Pauses and detaches but keeps the banner in the map, so it
                                // remains reachable under the same key.
                                banner.removeBanner();
                            }
                            result.success(null);
                            break;
                        }

                        case "release": {
                            key = call.argument("key");
                            banner = adViewMap.get(key);
                            if (banner != null) {
                                banner.release();
                            }
                            // The key is removed even when no banner was found; the banner's own
                            // release may still be waiting for a load to finish.
                            adViewMap.remove(key);
                            result.success(null);
                            break;
                        }

                        default:
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Clears the channel, then releases every banner; each release drops that banner's listener,
     * so its callbacks stop reaching the listeners that use mChannel. Clearing instance makes the
     * next getInstance build a new controller.
     */
    public void release(){
        LogUtil.write_Log("FlutterBannerAdWidgetView", "Controller Release");
        mChannel = null;

        for(String key : adViewMap.keySet()){
            FlutterBannerRefined banner = adViewMap.get(key);
            if(banner != null){
                banner.release();
            }
        }

        adViewMap.clear();
        instance = null;
    }



}
