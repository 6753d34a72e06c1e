/*
 * Loads a single feed ad from the Pangle SDK and binds it into caller-supplied Android views,
 * reporting the outcome to a BaseNativeAd. loadNativeAd stores the views and ids in fields, sets
 * the GDPR flag from stored consent and initialises the SDK. Its success callback calls
 * loadPangleAd, whose feed listener hands the first ad to putNativeAds and then
 * linkedNativeAdView. That step fills text and images, swaps in the ad's own view for video modes,
 * attaches the inner container, signals loadSuccess and registers click tracking. Any failure
 * along the way ends in loadFailed with a log type name.
 */
package com.prilatec.adapter.fnc.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NativePangle {
    private ViewGroup mLayout;
    private ImageView mIconImage;
    private TextView mTitleText;
    private TextView mBodyText;
    private ImageView mCustomView;
    private Button mActionButton;
    private TTAdNative mNativePangle;
    /**
     * Holds the entry's pubid and is used as the slot code id in loadPangleAd; APP_ID holds the
     * adcode given to the SDK config.
     */
    private String ZONE_ID = null;
    private String APP_ID = null;
    private TTFeedAd mLoadedFeed;
    private BaseNativeAd mNativeAd;

    private AdEntry adEntry = null;
    private AdOption adOpt = null;


    private ARPMEntry mLabelEntry;

    /**
     * Stores every argument in fields first, because the asynchronous callbacks read them from
     * there later. Returns at once; the result reaches mNativeAd later as loadSuccess or
     * loadFailed. Any exception during setup, including the consent lookup or the init call, is
     * logged and reported as TYPE_FAIL.
     */
    public void loadNativeAd(final BaseNativeAd nativeAd, AdEntry entry, final ViewGroup adContainer, final ImageView iconImageview, final TextView mainTextview, final TextView subTextview, final ImageView imagePanel, final Button callToActionButton, ARPMEntry labelEntry) {
        try {
            mNativeAd = nativeAd;
            adEntry = entry;
            mLabelEntry = labelEntry;
            APP_ID = entry.getAdcode();
            ZONE_ID = entry.getPubid();
            mLayout = adContainer;
            mIconImage = iconImageview;
            mTitleText = mainTextview;
            mBodyText = subTextview;
            mCustomView = imagePanel;
            mActionButton = callToActionButton;

            TTAdConfig.Builder configBuilder = new TTAdConfig.Builder()
                    .appId(APP_ID)
                    .supportMultiProcess(false);

            // setGDPR(0) is passed only when info use is on and the stored GDPR status is UNUSE;
            // both other paths pass 1.
            Consent consent = new Consent(mNativeAd.getContext());
            if (consent.isInfoUse()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    configBuilder.setGDPR(0);
                } else {
                    configBuilder.setGDPR(1);
                }
            } else {
                configBuilder.setGDPR(1);
            }

            // loadPangleAd runs only from the success callback, so no ad request is made unless
            // init succeeds; a failed init is reported as TYPE_FAIL.
            TTAdSdk.init(mNativeAd.getContext(), configBuilder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, String msg) {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "init Fail : [" + code + "][" + msg + "]");
                    mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            });
        } catch (Exception e) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception loadAdview : " + e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Called only after init succeeds; asks for exactly one feed ad for the stored ZONE_ID, tied
     * to the current activity.
     */
    private void loadPangleAd() {
        mNativePangle = TTAdSdk.getAdManager().createAdNative(mNativeAd.getCurrentActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ZONE_ID)
                .setAdCount(1)
                .build();

        mNativePangle.loadFeedAd(adSlot, feedAdListener);
    }

    private TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onError code : " + code + " / message : " + message);

            // Error code 20001 maps to TYPE_NOFILL so the caller can tell it apart; every other
            // code maps to TYPE_FAIL.
            if (code == 20001) {
                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onFeedAdLoad loaded list size : " + list.size());

            // Only the first loaded ad is used.
            putNativeAds(list, 0);
        }
    };

    /**
     * An empty list or out-of-range index throws on get, and like any exception while binding
     * views it is caught and reported as TYPE_FAIL. The video listener is set before the views are
     * bound.
     */
    private void putNativeAds(List<TTFeedAd> mNativelist, int index) {
        try {
            mLoadedFeed = mNativelist.get(index);
            mLoadedFeed.setVideoAdListener(videoAdListener);
            linkedNativeAdView(mNativeAd.getCurrentActivity().getApplicationContext(), mLoadedFeed);
        } catch (Exception e) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "Exception putNativeAds : " + e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Only onVideoError affects the result, with the same 20001-to-TYPE_NOFILL mapping as the feed
     * listener; the other callbacks only log.
     */
    private TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
        @Override
        public void onVideoLoad(TTFeedAd ttFeedAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoLoad");
        }

        @Override
        public void onVideoError(int code, int extraCode) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoError");
            if (code == 20001) {
                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdStartPlay");
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ttFeedAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdPaused");
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdContinuePlay");
        }

        @Override
        public void onProgressUpdate(long l, long l1) {

        }

        @Override
        public void onVideoAdComplete(TTFeedAd ttFeedAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onVideoAdComplete");
        }
    };

    /**
     * Both the general click and the creative click report onClicked, so either kind of view
     * counts as a click; onAdShow only logs.
     */
    private TTNativeAd.AdInteractionListener adInteractionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdClicked");
            mNativeAd.onClicked("640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdCreativeClick");
            mNativeAd.onClicked("640ab9f2-d8b8-11eb-8e02-021baddf8c08");
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "onAdShow");
        }
    };

    private void linkedNativeAdView(Context context, TTFeedAd nad) {
        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "linkedNativeAdView start");
        ArrayList<View> mClickableViews = new ArrayList<View>();
        mTitleText.setText(nad.getTitle());
        mTitleText.setVisibility(View.VISIBLE);
        mBodyText.setText(nad.getDescription());

        // Icon and button text are applied only when present; otherwise those views keep their
        // existing content.
        TTImage icon = nad.getIcon();
        if (icon != null && icon.isValid()) {
            Picasso.get().load(icon.getImageUrl()).into(mIconImage);
        }
        if (nad.getButtonText() != null) {
            mActionButton.setText(nad.getButtonText());
        }

        // The image panel is optional; its index among its parent's children is kept so a
        // replacement view lands in the same place.
        if (mCustomView != null) {
            ViewGroup parentView = (ViewGroup) mCustomView.getParent();
            int adImageIndex = parentView.indexOfChild(mCustomView);

            // Video modes replace the image panel with the ad's own view
            if (nad.getImageMode() == 5 || nad.getImageMode() == 50) {
                View videoView = nad.getAdView();

                // The ad view is inserted only if it has no parent, since a view can belong to one
                // ViewGroup; otherwise the panel stays and nothing is added to the clickable list.
                if (videoView != null) {
                    ViewGroup vg = (ViewGroup) videoView.getParent();
                    if (vg == null) {
                        parentView.removeView(mCustomView);
                        parentView.addView(videoView, adImageIndex);
                        mClickableViews.add(parentView.getChildAt(adImageIndex));
                    }
                }

            } else if (nad.getImageMode() == 3 || nad.getImageMode() == 33) {
                if (nad.getImageList() != null && !nad.getImageList().isEmpty()) {
                    TTImage image = nad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        Picasso.get().load(image.getImageUrl()).into(mCustomView);
                        mClickableViews.add(mCustomView);
                    }
                }
            }
        }

        // When no view was added, for example with no image panel or another image mode, the
        // icon's parent becomes the clickable area.
        if (mClickableViews.isEmpty()) {
            ViewGroup adContainer = (ViewGroup) mIconImage.getParent();
            mClickableViews.add(adContainer);
        }

        // Button, icon and title are registered as creative views, whose clicks arrive through
        // onAdCreativeClick.
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(mActionButton);
        creativeViews.add(mIconImage);
        creativeViews.add(mTitleText);

        // The inner container is removed from any previous parent first, because adding a view
        // that already has a parent throws.
        ViewGroup adContainer = (ViewGroup) mNativeAd.getNativeAdInnerContainer().getParent();
        if (adContainer != null) {
            adContainer.removeView(mNativeAd.getNativeAdInnerContainer());
        }
        mLayout.addView(mNativeAd.getNativeAdInnerContainer());
        mNativeAd.loadSuccess();

        nad.registerViewForInteraction(mLayout, mClickableViews, creativeViews, adInteractionListener);
        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "linkedNativeAdView end");
    }
}
