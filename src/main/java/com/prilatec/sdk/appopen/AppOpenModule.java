/*
 * Runs a waterfall of ad network entries for one app-open placement and reports the outcome to an
 * AppOpenListener. load() starts a round from IDLE, and callAdNetwork makes a weighted first pick,
 * builds the matching adapter by reflection and asks it to load. The adapter is built with this
 * module, so it can report back through loadAd, loadFailed, showAd, showFailed and loadClose.
 * nFailCount is the index in mAdList of the entry being tried, and loadStatus moves from IDLE to
 * LOADING to LOADED and back to IDLE. show() turns down an ad loaded more than adRefreshHour hours
 * ago.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BMAdInfo;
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
import java.util.Date;
import java.util.List;

public class AppOpenModule {


    /**
     * The entry currently being tried or shown; every log and listener callback reports this one.
     */
    protected AdEntry mAdinfo;
    private AppOpenBidmad AdNetworkAdapter = null;
    private AppOpenListener mAppOpenListener = null;
    /**
     * Index in mAdList of the entry now being tried; it goes back to 0 when a load succeeds or the
     * list runs out.
     */
    private int nFailCount = 0;
    public String nSuccesCode = "-1";
    private DeviceInfo info;
    protected List<AdEntry> mAdList;
    private Activity mActivity;
    private Context mContext;

    protected ARPMLabel mArpmLabel;
    protected ARPMEntry labelInfo;
    /**
     * Epoch milliseconds of the last successful load. It stays 0 until then, so isRefreshAD
     * reports an expired ad before any load has succeeded.
     */
    private long loadTime = 0;
    /**
     * With 3 hours the limit is 3 × 3,600,000 = 10,800,000 ms.
     */
    private int adRefreshHour = 3;
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * No method here changes it; show() only reads it.
     */
    public boolean isShowingAd = false;

    public AppOpenModule(Activity activity) {
        setActivity(activity);
        init();
    }


    public void setAdInfo(String zoneid) {
        mAdinfo = new AdEntry(zoneid);
    }

    public void setActivity(Activity activity) {
        try {
            mActivity = activity;
            mContext = activity;
        } catch (Exception e) {
            LogUtil.write_Log("", "setActivity Exception : "+e.getMessage());
            e.printStackTrace();
        }

    }

    protected void init() {
        try {
            // DeviceInfo failures are logged and swallowed, so the module is still built.
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    /**
     * Only an IDLE module starts a new round. While LOADING the call does nothing, and when LOADED
     * it goes through loadAd, which repeats onLoadAd without a new request.
     */
    public void load(AdEntry entry, List<AdEntry> mList) {
        if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            setAdInfo(entry.getZoneid());
            mAdinfo.setAdid(entry.getAdid());
            mAdinfo.setUuid(entry.getUuid());
            mAdinfo.setObhversion(entry.getObhversion());
            mAdList = mList;
            // The list must not be empty. nFailCount is 0 here after any finished round, so the
            // first entry is what callAdNetwork hands to the weighted pick.
            mAdinfo = mList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            if (isLoaded()) {
                loadAd();
            }
        }

    }


    public void show() {
        if (isShowingAd) {
            LogUtil.write_Log("", "BaseAppOpen already AD Showing ");
            return;
        }

        // Expiry is checked before the adapter is asked to show, and an expired ad only gets
        // onExpireAd.
        if (isRefreshAD()) {
            LogUtil.write_Log("", "BaseAppOpen AD Expired");
            if (mAppOpenListener != null) {
                mAppOpenListener.onExpireAd(createBMAdInfo(mAdinfo));
            }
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

    public void setAppOpenListener(AppOpenListener listener) {
        this.mAppOpenListener = listener;
    }

    public void loadAd() {
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            // The waterfall ends here, so the next load() begins with a weighted pick again.
            nFailCount = 0;
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
            // Starts the clock that isRefreshAD measures.
            loadTime = (new Date()).getTime();
        }

        // The listener hears about every call, also when the ad is already LOADED; only the first
        // call logs and stamps loadTime.
        if (mAppOpenListener != null) {
            mAppOpenListener.onLoadAd(createBMAdInfo(mAdinfo));
        }
    }

    public void showAd() {
        // Going back to IDLE lets the next load() fetch a fresh ad.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), mAdinfo);
        if (mAppOpenListener != null) {
            mAppOpenListener.onShowAd(createBMAdInfo(mAdinfo));
        }
    }

    public void loadFailed(String typeFail) {
        nFailCount++;
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), typeFail, mAdinfo);
        // Example with three entries where the weighted pick has weight order 1: a failure sets
        // nFailCount to 2 and tries entry 2. Another failure makes it 3, equal to the size, so the
        // round ends with IDLE, a NOSHOW log, error 111 to the listener and a reset. Entry 0 is
        // not tried in that round.
        if (nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);
            if (mAppOpenListener != null) {
                BMAdError error = new BMAdError(111);
                mAppOpenListener.onLoadFailAd(error.printMsg());
            }
            nFailCount = 0;
        }
    }

    public void loadClose() {
        if (mAppOpenListener != null) {
            mAppOpenListener.onCloseAd(createBMAdInfo(mAdinfo));
        }
    }


    public void showFailed(String event) {
        // Back to IDLE so a new load() can start.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), mAdinfo);
        if (mAppOpenListener != null) {
            mAppOpenListener.onShowFailAd(new BMAdError(302).printMsg(mAdinfo.getAdtype(), event), createBMAdInfo(mAdinfo));
        }
    }


    // True once more than numHours have passed since the ad was loaded
    private boolean wasLoadTimeMoreThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    public boolean isRefreshAD() {
        return wasLoadTimeMoreThanNHoursAgo(adRefreshHour);
    }

    /**
     * This method and loadFailed call each other until an adapter starts loading or the list runs
     * out, so the depth stays within the size of mAdList.
     */
    private void callAdNetwork(String adType) {
        try {
            if (nFailCount < 1) {
                // Weighted pick on the first attempt
                AdWeight adWeight = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_APPOPEN.getName());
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
                ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
            }

            String className = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.APPOPEN.VALUE, adType);

            Reflection<AppOpenBidmad, AppOpenModule> networkCall = new Reflection<AppOpenBidmad, AppOpenModule>();
            // An adapter class needs a constructor taking (AppOpenModule, AdEntry, ARPMEntry).
            Constructor constructor = networkCall.getConstructor(className, AppOpenModule.class, AdEntry.class, ARPMEntry.class);
            AdNetworkAdapter = networkCall.createInstance(constructor, this, mAdinfo, labelInfo);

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
            dataInfo = new BMAdInfo(ADS.getNetworkName(adEntry.getAdtype()), ADS.ADTYPE.TYPE_APPOPEN.getName(), null);
        } catch (Exception e) {
            dataInfo = new BMAdInfo(ADS.getNetworkName(""), ADS.ADTYPE.TYPE_APPOPEN.getName(), null);
            LogUtil.write_Log("", "createBMAdInfo Exception: " + e.getMessage());
        }
        return dataInfo;
    }
}
