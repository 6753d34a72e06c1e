/*
 * Runs a waterfall of ad network entries for one interstitial placement and reports the outcome to
 * an InterstitialListener. load() starts a round from IDLE, and callAdNetwork makes a weighted
 * first pick, builds the matching adapter by reflection and asks it to load. The adapter is built
 * with this module and can report back through loadAd, loadFailed, loadClicked, showAd, showFailed
 * and loadClose. nFailCount indexes the entry being tried in mAdList, and loadStatus moves from
 * IDLE to LOADING to LOADED and back to IDLE. The static isShowing flag lets only one interstitial
 * show at a time across all instances.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * As a BaseAdLayout view it gets the getContext() used for logging and the removeAllViews() used
 * when an entry fails.
 */
public class InterstitialModule extends BaseAdLayout {


    protected AdEntry mAdinfo;
    protected ARPMEntry labelInfo;
    private InterstitialBidmad AdNetworkAdapter = null;
    private InterstitialListener InterstitialListener = null;
    /**
     * Index in mAdList of the entry now being tried; it goes back to 0 when a load succeeds or the
     * list runs out.
     */
    private int nFailCount = 0;
    public String nSuccesCode = "-1";
    private DeviceInfo info;
    protected List<AdEntry> mAdList;
    private Activity mActivity;
    protected String directNo;

    /**
     * Static, so it is shared by every instance: set in showAd and cleared in loadClose.
     */
    private static boolean isShowing = false;
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    public InterstitialModule(Activity activity) {
        // The view gets the application context, so getContext() is never this activity. mActivity
        // keeps the activity for the UI-thread callback and the weighted pick.
        super(activity.getApplicationContext());
        mActivity = activity;
        initUI();
    }

    /**
     * Constructor
     * Only Use Context
     * Please not use this constructor
     */
    @Deprecated
    public InterstitialModule(Context context) {
        // mActivity is set in initUI only when the context is an activity; showFailed and the
        // weighted pick dereference it.
        super(context);
        initUI();
    }

    /**
     * Constructor
     * Please not use this constructor
     */
    @Deprecated
    public InterstitialModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    /**
     * Constructor
     * Please not use this constructor
     */
    @Deprecated
    public InterstitialModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public void setAdInfo(String zoneid) {
        this.mAdinfo = new AdEntry(zoneid);
        directNo = mAdinfo.getDirectNo();
    }
    private void setAge(int age){mAdinfo.setAge(age);}
    private void setGender(String gender){mAdinfo.setGender(gender);}
    private void setKeyword(String keyword){mAdinfo.setKeyword(keyword);}

    protected void initUI() {
        // A view inflated from an activity's layout has that activity as its context.
        if (mActivity == null && getContext() instanceof Activity) {
            mActivity = (Activity) getContext();
        }
        // Failures in DeviceInfo or in starting the AdidTask are logged and swallowed, so
        // construction still completes.
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
        }
    }

    public void load(AdEntry entry, List<AdEntry> mList) {
        // Only an IDLE module starts a new round. While LOADING the call does nothing, and when
        // LOADED it goes through loadAd, which repeats onLoadAd without a new request.
        if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            mAdList = mList;
            // The list must not be empty. The ids below are written onto this list entry object
            // itself, not onto a copy.
            this.mAdinfo = mList.get(nFailCount);
            mAdinfo.setAdid(entry.getAdid());
            mAdinfo.setUuid(entry.getUuid());
            mAdinfo.setObhversion(entry.getObhversion());
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            if (isLoaded()) {
                loadAd();
            }
        }

    }


    public void show() {
        // Because isShowing is shared, an ad showing in any instance blocks this one. The
        // showFailed path also puts this module back to IDLE, so an ad it had loaded has to be
        // loaded again.
        if(isShowing) {
            showFailed("You have already showing the ad. Please wait until close the ad");
            return;
        }

        // Without an adapter the call does nothing and no callback fires.
        if (AdNetworkAdapter != null) {
            AdNetworkAdapter.showAd();
        }
    }

    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.InterstitialListener = listener;
    }

    public void loadAd() {
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            // The waterfall ends here, so the next load() begins with a weighted pick again.
            nFailCount = 0;
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
        }

        // The listener hears about every call, also when the ad is already LOADED; only the first
        // call logs.
        if (InterstitialListener != null) {
            InterstitialListener.onLoadAd(createBMAdInfo(mAdinfo));
        }
    }

    public void showAd() {

        // Going back to IDLE lets the next load() fetch a fresh ad.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        // Stays true until loadClose, blocking show() on every instance.
        isShowing = true;

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), mAdinfo);

        if (InterstitialListener != null) {
            InterstitialListener.onShowAd(createBMAdInfo(mAdinfo));
        }

    }

    public void loadFailed(String typeFail) {
        nFailCount++;
        // Clears any child views of this layout before the next entry is tried.
        removeAllViews();
        LogUtil.write_Log("bidmad",mAdinfo.toString());
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), typeFail, mAdinfo);

        // Example with three entries where the weighted pick has weight order 1: a failure sets
        // nFailCount to 2 and tries entry 2. Another failure makes it 3, equal to the size, so the
        // round ends with IDLE, a NOSHOW log, error 111 to the listener and a reset. Entry 0 is
        // not tried in that round.
        if (nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);

            if (InterstitialListener != null) {
                BMAdError error = new BMAdError(111);
                InterstitialListener.onLoadFailAd(error.printMsg());
            }
            nFailCount = 0;
        }
    }

    public void loadClicked() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), mAdinfo);

        if (InterstitialListener != null) {
            InterstitialListener.onClickAd(createBMAdInfo(mAdinfo));
        }
    }


    public void loadClose() {
        // Clearing the shared flag lets any instance show again.
        isShowing = false;
        if (InterstitialListener != null) {
            InterstitialListener.onCloseAd(createBMAdInfo(mAdinfo));
        }
    }

    public void showFailed(final String event) {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), mAdinfo);
        // The listener is called on the UI thread through mActivity, so mActivity must be set. The
        // deprecated constructors only set it when their context is an activity.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BMAdInfo dataInfo = createBMAdInfo(mAdinfo);
                try {
                    if (InterstitialListener != null) {
                        InterstitialListener.onShowFailAd(new BMAdError(302).printMsg(mAdinfo != null ? mAdinfo.getAdtype() : null, event), dataInfo);
                    }
                } catch (AbstractMethodError  e) {
                    e.printStackTrace();
                    if (InterstitialListener != null) {
                        InterstitialListener.onShowAd(dataInfo);
                    }
                }
            }
        });
    }

    /**
     * This method and loadFailed call each other until an adapter starts loading or the list runs
     * out, so the depth stays within the size of mAdList.
     */
    private void callAdNetwork(String adType) {
        try {
            if (nFailCount < 1) {
                // Weighted pick on the first attempt
                AdWeight adWeight = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_INTERSTITIAL.getName());
                AdEntry weightEntry = adWeight.applyWeight(mAdinfo, 0);
                LogUtil.write_Log("AdWeight","getOrder : "+mAdinfo.getOrder());
                if(weightEntry != null) {
                    LogUtil.write_Log("AdWeight","weightEntry getOrder : "+weightEntry.getOrder());
                    // Carrying on from the picked entry's weight order makes later failures move
                    // to the entries after it.
                    nFailCount = weightEntry.getWeightorder();
                    mAdinfo = weightEntry;
                    adType = mAdinfo.getAdtype();
                } else {
                    // With no pick, pointing at the last entry makes the loadFailed below raise
                    // nFailCount to the list size and end the round at once.
                    nFailCount = mAdList.size() - 1;
                    mAdinfo = mAdList.get(nFailCount);
                    BMAdError error = new BMAdError(114);
                    error.printMsg();
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    return;
                }
            } else {
                // Fallback attempts log a request for their own entry here.
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
            }

            String className = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.INTERSTITIAL.VALUE, adType);

            Reflection<InterstitialBidmad, InterstitialModule> networkCall = new Reflection<InterstitialBidmad, InterstitialModule>();
            // An adapter class needs a constructor taking (InterstitialModule, AdEntry,
            // ARPMEntry).
            Constructor constructor = networkCall.getConstructor(className, InterstitialModule.class, AdEntry.class, ARPMEntry.class);
            AdNetworkAdapter = networkCall.createInstance(constructor, InterstitialModule.this, mAdinfo, labelInfo);


            if (AdNetworkAdapter == null) {
                throw new Exception(className + " is not supported!!");
            }
            AdNetworkAdapter.loadAd();

        } catch (Exception e) {
            // Any failure above counts as a failed entry and moves the round on: an unknown class,
            // a missing constructor, a null instance or a throw from the adapter's loadAd.
            BMAdError error = new BMAdError(115);
            error.printMsg(null, e.getMessage());
            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    private BMAdInfo createBMAdInfo(AdEntry adEntry) {
        BMAdInfo dataInfo;
        // When building from the entry throws, for example when the entry is null, the fallback
        // uses the network name ADS gives for an empty type, so callbacks still get an info
        // object.
        try {
            dataInfo = new BMAdInfo(ADS.getNetworkName(adEntry.getAdtype()), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), null);
        } catch (Exception e) {
            dataInfo = new BMAdInfo(ADS.getNetworkName(""), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), null);
            LogUtil.write_Log("", "createBMAdInfo Exception: " + e.getMessage());
        }
        return dataInfo;
    }
}
