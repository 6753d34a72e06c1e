/*
 * Wraps the Tapjoy SDK to connect, load and show one offerwall placement and to read or spend
 * virtual currency, forwarding each outcome to a BaseOfferwall. initSDK has to succeed first:
 * loadOfferwall, getCurrency and spendCurrency each check Tapjoy.isConnected and report failure
 * otherwise. loadOfferwall sets privacy flags and requests content for the placement named by the
 * entry's pubid. oListener then reports loadAd once content is ready, and Show displays it only
 * when the stored placement reports ready. The static methods use no instance state.
 */
package com.prilatec.adapter.fnc.offerwall;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.offerwall.BaseOfferwall;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class OfferwallTapjoy {
    private BaseOfferwall mOfferwall;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    private TJPlacement offerwallPlacement;

    /**
     * Connects with the current activity's application context, using the adcode as the key and a
     * flag that turns on SDK logging; the result is forwarded as initSDKSuccess or initSDKFail.
     */
    public static void initSDK(final BaseOfferwall offerwall, AdEntry entry) {
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        Tapjoy.connect(offerwall.getCurrentActivity().getApplicationContext(), entry.getAdcode(), connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy onConnectSuccess");
                offerwall.initSDKSuccess();
            }

            @Override
            public void onConnectFailure() {
                LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Tapjoy onConnectFailure");
                offerwall.initSDKFail("Network SDK Init Fail");
            }
        });
    }

    /**
     * The returned id string is the same whether the request started, the SDK was not connected or
     * an exception occurred, so it tells nothing about success; the real outcome arrives through
     * oListener. The fields are stored first because the listeners read mOfferwall later.
     */
    public String loadOfferwall(BaseOfferwall oWall, AdEntry entry, AdOption adOpt, ARPMEntry labelEntry) {
        try {
            mOfferwall = oWall;
            this.adOpt = adOpt;
            adEntry = entry;
            mLabelEntry = labelEntry;

            if (Tapjoy.isConnected()) {
                // Privacy settings are applied before the placement is created; this code only
                // ever sets below-consent-age to true and never resets it.
                ConsentUtil.setTapjoyGdpr(oWall.getContext());
                if (this.adOpt.isChildDirected()) {
                    TJPrivacyPolicy.getInstance().setBelowConsentAge(true);
                }
                // The activity is set and the video listener attached before requestContent, so
                // both are in place when the request starts.
                Tapjoy.setActivity(this.mOfferwall.getCurrentActivity());
                offerwallPlacement = Tapjoy.getPlacement(this.adEntry.getPubid(), oListener);
                offerwallPlacement.setVideoListener(vListener);
                offerwallPlacement.requestContent();
            } else {
                this.mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Exception loadInterstitial : " + e.getMessage());
            this.mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "6c470ac8-6069-11eb-8e02-021baddf8c08";
    }

    /**
     * Does nothing unless a placement exists and its content is ready, so a call before
     * onContentReady has no effect; showAd is reported only after showContent.
     */
    public void Show() {
        if (offerwallPlacement != null) {
            if (offerwallPlacement.isContentReady()) {
                offerwallPlacement.showContent();
                mOfferwall.showAd();
            }
        }
    }

    /**
     * Passes the string and integer from Tapjoy straight to the offerwall; without a connection
     * the failure message is delivered synchronously.
     */
    public static void getCurrency(final BaseOfferwall offerwall) {
        if (Tapjoy.isConnected()) {
            Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
                @Override
                public void onGetCurrencyBalanceResponse(String s, int i) {
                    offerwall.onGetCurrencyBalanceSuccess(s, i);
                }

                @Override
                public void onGetCurrencyBalanceResponseFailure(String s) {
                    offerwall.onGetCurrencyBalanceFail(s);
                }
            });
        } else {
            offerwall.onGetCurrencyBalanceFail("Offerwall SDK has not been initialized");
        }
    }

    /**
     * amount is the amount to spend; inside the callback, i is the value Tapjoy reports back.
     */
    public static void spendCurrency(final BaseOfferwall offerwall, int amount) {
        // Without a connection no spend is attempted and the failure is reported synchronously
        // with a fixed message.
        if (Tapjoy.isConnected()) {
            Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
                @Override
                public void onSpendCurrencyResponse(String s, int i) {
                    offerwall.onSpendCurrencySuccess(s, i);
                }

                @Override
                public void onSpendCurrencyResponseFailure(String s) {
                    offerwall.onSpendCurrencyFail(s);
                }
            });
        } else {
            offerwall.onSpendCurrencyFail("Offerwall SDK has not been initialized");
        }
    }

    /**
     * Load success is signalled in onContentReady, not onRequestSuccess, which only reports
     * failure when the placement says no content is available.
     */
    TJPlacementListener oListener = new TJPlacementListener() {

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRequestSuccess for placement " + placement.getName());
            if (!placement.isContentAvailable()) {
                LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "No Offerwall content available");
                mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Offerwall error: " + error.message);
            mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Offerwall request success : " + placement.getName());
            // nSuccesCode is set to the same id loadOfferwall returns, before loadAd is called.
            mOfferwall.nSuccesCode = "6c470ac8-6069-11eb-8e02-021baddf8c08";
            mOfferwall.loadAd();
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onContentShow for placement " + placement.getName());
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onContentDismiss for placement " + placement.getName());
            // Dismissal of shown content is reported to the offerwall as loadClose.
            mOfferwall.loadClose();
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest actionRequest, String s) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + placement.getName());
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + actionRequest.getRequestId());
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onPurchaseRequest for placement " + s);

            // Purchase and reward requests are only logged and then marked completed; nothing is
            // granted here.
            actionRequest.completed();
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest actionRequest, String s, int i) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + placement.getName());
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + actionRequest.getRequestId());
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + s);
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onRewardRequest for placement " + i);
            actionRequest.completed();
        }

        @Override
        public void onClick(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "onClick for placement " + placement.getName());
        }
    };

    /**
     * Video events are only logged; a video error does not report loadFailed, unlike a request
     * failure.
     */
    TJPlacementVideoListener vListener = new TJPlacementVideoListener() {

        @Override
        public void onVideoStart(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video has started has started for: " + placement.getName());
        }

        @Override
        public void onVideoError(TJPlacement placement, String error) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video error: " + error + " for " + placement.getName());
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            LogUtil.write_Log("6c470ac8-6069-11eb-8e02-021baddf8c08", "Video has completed for: " + placement.getName());
        }
    };

}
