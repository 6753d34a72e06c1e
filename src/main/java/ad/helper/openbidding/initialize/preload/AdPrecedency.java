/*
 * Preloads reward and interstitial ads for a site in the order that a site-list request returns.
 * submit fetches both lists through SiteApiTask, then takeOrder hands each list to a relay that
 * loads the first entry. Once that load succeeds or fails, the relay removes the entry and loads
 * the next, so the ads of one type load one at a time. The two static maps keep the first module
 * created for each site id across all instances. Each instance's flag turns true when its list is
 * drained.
 */
package ad.helper.openbidding.initialize.preload;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.interstitial.InterstitialModule;
import ad.helper.openbidding.reward.RewardModule;

import android.app.Activity;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdPrecedency {

    /**
     * Static, so preloaded modules are shared by every instance; keyed by site id.
     */
    public static Map<String, InterstitialModule> preloadedInterstitial = new HashMap<String, InterstitialModule>();
    public static Map<String, RewardModule> preloadedReward = new HashMap<String, RewardModule>();

    /**
     * Set only when the matching relay has drained its list; stays false if the site request
     * fails, the list is empty or a load never reports back.
     */
    public boolean isRewardPreloaded = false;
    public boolean isInterstitialPreloaded = false;

    private Activity mActivity;
    private String mSiteid;

    protected AdPrecedency(Activity activity, String _siteid) {
        mActivity = activity;
        mSiteid = _siteid;
    }

    /**
     * Both types are dispatched from the same site-list result; after that they relay
     * independently of each other.
     */
    public void submit() {
        new SiteApiTask().execute(mSiteid)
                .subscribe(map -> {
                    OBHLog.write("", "siteTask subscribe map : " + map.size());
                    takeOrder("reward", map);
                    takeOrder("interstitial", map);
                }, e -> {
                    OBHLog.write("", "SiteApiTask error - " + e.getMessage());
                });
    }

    /**
     * Casts the map entry to a list and relays it on an IO thread. A missing entry makes the
     * callable return null, which RxJava reports as an error, so it ends in the log handler.
     */
    private void takeOrder(String key, Map map) {
        Observable.fromCallable(() -> {
            return (ArrayList<SiteData>) map.get(key);
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).subscribe(data -> {
            if (data.size() > 0) {
                // Chooses the relay from the first entry's type; an empty list ends here without
                // setting any flag.
                switch (data.get(0).getAdtype()) {
                    case "reward":
                        relayReward(data);
                        break;
                    case "interstitial":
                        relayInterstitial(data);
                        break;
                }
            }
        }, e -> {
            OBHLog.write("", "takeOrder error - " + e.getMessage());
        });
    }

    /**
     * Recursive through the listener: each onLoadAd or onLoadFailAd removes the head and calls
     * this again. For [A order 1, B order 2], A loads, then B, and then the empty list sets the
     * flag.
     */
    private void relayReward(ArrayList<SiteData> siteData) {
        if (siteData.size() > 0) {
            SiteData data = siteData.get(0);
            RewardModule rewardModule = new RewardModule(mActivity);
            rewardModule.setAdInfo(data.getSiteid());
            rewardModule.setObhVersion(Constant.getSDKVersion());
            rewardModule.setRewardListener(new RewardListener() {
                @Override
                public void onLoadAd(BMAdInfo adInfo) {
                    OBHLog.write("", "Reward preload onLoadAd order : " + data.getOrder());
                    // The same list object is passed on every call, so removing the head is what
                    // advances the chain.
                    siteData.remove(0);
                    relayReward(siteData);
                }

                @Override
                public void onShowFailAd(BMAdError adError, BMAdInfo adInfo) {
                }

                @Override
                public void onCloseAd(BMAdInfo adInfo) {
                }

                @Override
                public void onSkipAd(BMAdInfo adInfo) {
                }

                @Override
                public void onCompleteAd(BMAdInfo adInfo) {
                }

                @Override
                public void onLoadFailAd(BMAdError adError) {
                    OBHLog.write("", "Reward preload onLoadFailAd order : " + data.getOrder());
                    siteData.remove(0);
                    relayReward(siteData);
                }

                @Override
                public void onClickAd(BMAdInfo adInfo) {
                }

                @Override
                public void onShowAd(BMAdInfo adInfo) {
                }
            });
            // load is called before storing, and a module is stored only when no module for that
            // site id exists yet; a later duplicate still loads but is not kept.
            rewardModule.load();
            if (!preloadedReward.containsKey(data.getSiteid())) {
                preloadedReward.put(data.getSiteid(), rewardModule);
            }
        } else {
            OBHLog.write("", "Preload Reward Complete");
            isRewardPreloaded = true;
        }
    }

    /**
     * Runs the same sequential chain as relayReward, driven by the interstitial listener's load
     * and load-fail callbacks.
     */
    private void relayInterstitial(ArrayList<SiteData> siteData) {
        if (siteData.size() > 0) {
            SiteData data = siteData.get(0);
            InterstitialModule interstitialModule = new InterstitialModule(mActivity);
            interstitialModule.setAdInfo(data.getSiteid());
            interstitialModule.setObhVersion(Constant.getSDKVersion());
            interstitialModule.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onLoadAd(BMAdInfo adInfo) {
                    OBHLog.write("", "Interstitial preload onLoadAd order new!! : " + data.getOrder());
                    siteData.remove(0);
                    relayInterstitial(siteData);
                }

                @Override
                public void onShowFailAd(BMAdError adError, BMAdInfo adInfo) {
                }

                @Override
                public void onCloseAd(BMAdInfo adInfo) {
                }

                @Override
                public void onLoadFailAd(BMAdError adError) {
                    OBHLog.write("", "Interstitial preload onLoadFailAd order : " + data.getOrder());
                    siteData.remove(0);
                    relayInterstitial(siteData);
                }

                @Override
                public void onShowAd(BMAdInfo adInfo) {
                }
            });
            interstitialModule.load();
            if (!preloadedInterstitial.containsKey(data.getSiteid())) {
                preloadedInterstitial.put(data.getSiteid(), interstitialModule);
            }
        } else {
            OBHLog.write("", "Preload Interstitial Complete");
            isInterstitialPreloaded = true;
        }
    }

}
