/*
 * Keeps SDK-wide settings in static fields shared by every caller in the process: the version
 * string, debug flag, running platform, a test device id, an SDK key and the flag from the last
 * identifier lookup. getADID and getUUID together give one device identifier. getUUID supplies a
 * locally stored random UUID, created on first use. getADID returns that UUID unless an
 * advertising id is available and consent is not refused, and records its choice in isGetAdid.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class Common {
    public static final String LOG_NAME = "Bidmad";

    private static final String API_VERSION = "3.18.0-androidx";
    private static ADS.PLATFORM runningPlatform = ADS.PLATFORM.Android;
    private static boolean DEBUG = false;
    private static String GG_TEST_DEVICEID = "";
    private static String APPLOVIN_SDK_KEY = "";
    /**
     * Holds "Y" or "N" from the latest getADID call, and reads "Y" before any call.
     */
    private static String isGetAdid = "Y";

    public static String getSDKVersion() {
        return API_VERSION;
    }

    public static void setDebugging(boolean isExternalSet) {
        DEBUG = isExternalSet;
    }

    public static boolean isDEBUG(){
        return DEBUG;
    }

    public static String getGgTestDeviceid() {
        return GG_TEST_DEVICEID;
    }

    public static void setGgTestDeviceid(String ggTestDeviceid) {
        Common.GG_TEST_DEVICEID = ggTestDeviceid;
    }

    public static String isGetAdid() {
        return isGetAdid;
    }

    public static ADS.PLATFORM getRunningPlatform() {
        return runningPlatform;
    }

    public static void setRunningPlatform(ADS.PLATFORM eRunningPlatform){ Common.runningPlatform = eRunningPlatform;}

    /**
     * A number that matches no platform leaves runningPlatform unchanged.
     */
    public static void setRunningPlatform(int number) {
        if(ADS.PLATFORM.Android.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.Android;
        else if(ADS.PLATFORM.Flutter.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.Flutter;
        else if(ADS.PLATFORM.ReactNative.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.ReactNative;
        else if(ADS.PLATFORM.Unity.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.Unity;
        else if(ADS.PLATFORM.Unreal.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.Unreal;
        else if(ADS.PLATFORM.Cocos2dx.getNumber() == number)
            Common.runningPlatform = ADS.PLATFORM.Cocos2dx;
    }

    /**
     * Returns the advertising id only when it is present, GDPR consent is not NO and the id is not
     * all zeros, and then sets isGetAdid to Y. Otherwise it returns the stored UUID. Each of those
     * cases, and any exception, sets isGetAdid to N.
     */
    public static String getADID(Context mContext) {
        String adid = null;
        try {
            // The stored UUID is fetched first so it is already the return value if the
            // advertising id lookup fails. If this call itself throws, adid stays null and null is
            // returned.
            adid = getUUID(mContext);
            // This library call blocks and is rejected on the main thread. Such a failure lands in
            // the generic Exception branch, and the UUID is returned.
            String idData = AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
            Consent mConsent = new Consent(mContext);

            if(idData == null) {
                isGetAdid = "N";
            } else if (Consent.GDPRConsentStatus.NO == mConsent.getGdprConsent()) {
                isGetAdid = "N";
            } else if ("00000000-0000-0000-0000-000000000000".equals(idData)) {
                isGetAdid = "N";
            } else{ adid = idData; isGetAdid = "Y"; } //아무일 없으면

        } catch (IOException e) {
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            isGetAdid = "N";
            e.printStackTrace();
        } catch (Exception e) {
            isGetAdid = "N";
            e.printStackTrace();
        }

        return adid;
    }

    public static void setApplovinSDKKey(String strApplovinSDKKey) {
        APPLOVIN_SDK_KEY = strApplovinSDKKey;
    }

    public static String getApplovinSDKKey() {
        return APPLOVIN_SDK_KEY;
    }

    public static String getUUID(Context mContext) {
        SPUtil spUtil = new SPUtil(mContext);
        // "None" is the default returned when nothing is stored under the key, so a missing entry
        // makes a new random UUID. It is written back under the same key, so later calls return
        // that value instead of making another.
        String result = spUtil.getData("BidmadUUID", "None");
        if("None".equals(result)) {
            result = UUID.randomUUID().toString();
            spUtil.setData("BidmadUUID", result);
        }
        return result;
    }
}
