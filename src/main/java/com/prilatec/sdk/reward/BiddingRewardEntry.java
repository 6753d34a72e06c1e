/*
 * Holds one bidding reward slot: each network setter stores that network's handle and records its
 * code, and show() later dispatches to whichever network was set last. Reflection-backed networks
 * are shown through a reflective SHOW call, while the two Google types use their own Show()
 * method. Entry id and floor price are plain stored strings. A network setter must run before
 * show().
 */
package com.prilatec.sdk.reward;

import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;

public class BiddingRewardEntry {


    /**
     * Only the handle whose code matches loadNetwork is used by show(); the others stay as set or
     * null.
     */
    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
    private RewardGoogleAdManager AdNetworkGoogleAdManager = null;
    private Reflection AdNetworkAdop  = null;
    private Reflection AdNetworkAdopNew  = null;
    private Reflection AdNetworkAdpie  = null;
    private Reflection AdNetworkFyber  = null;
    private Reflection AdNetworkAdColony = null;




    private String EntryId ="";
    /**
     * The floor price is kept as text and never converted to a number in this class.
     */
    private  String floorPrice = "0";


    // network code of the last network set; selects the target in show()
    private String loadNetwork=null;

    public BiddingRewardEntry(){

    }

    /**
     * Every setter overwrites loadNetwork, so after two setters show() targets only the second
     * network, although the first handle is still kept.
     */
    public void setAdnetworkGoogleAdMob(RewardGoogleAdMob adnetworkGoogleAdMob) {
        AdnetworkGoogleAdMob = adnetworkGoogleAdMob;
        loadNetwork = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    }

    public void setAdNetworkGoogleAdManager(RewardGoogleAdManager adNetworkGoogleAdManager) {
        AdNetworkGoogleAdManager = adNetworkGoogleAdManager;
        loadNetwork = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    }

    public void setAdNetworkAdop(Reflection adopReflection) {
        AdNetworkAdop = adopReflection;
        loadNetwork = "143e7311-4538-11e9-9e1d-02c31b446301";
    }

    public void setAdNetworkAdopNew(Reflection adopReflection) {
        AdNetworkAdopNew = adopReflection;
        loadNetwork = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";
    }

    public void setAdNetworkAdpie(Reflection adpieReflection) {
        AdNetworkAdpie = adpieReflection;
        loadNetwork = "c7923801-a94e-11ea-8e02-021baddf8c08";
    }

    public void setAdNetworkFyber(Reflection fyberReflection) {
        AdNetworkFyber = fyberReflection;
        loadNetwork = "b0745bea-6069-11eb-8e02-021baddf8c08";
    }

    public void setAdNetworkAdColony(Reflection colonyReflection) {
        AdNetworkAdColony = colonyReflection;
        loadNetwork = "e0d7c94e-d391-11e9-9e1d-02c31b446301";
    }

    public void setAdNetworkApplovin() {

    }

    public String getEntryId() {
        return EntryId;
    }

    public void setEntryId(String entryId) {
        EntryId = entryId;
    }

    public String getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    /**
     * If no setter has been called, loadNetwork is null, and switching on a null String throws
     * NullPointerException.
     */
    public void show(){
        switch (loadNetwork){
            case "143e7311-4538-11e9-9e1d-02c31b446301" :
                AdNetworkAdop.run(ReflectionFactor.MethodName.SHOW.pop());
                break;
            case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08" :
                AdNetworkAdopNew.run(ReflectionFactor.MethodName.SHOW.pop());
                break;
            case "c7923801-a94e-11ea-8e02-021baddf8c08" :
                AdNetworkAdpie.run(ReflectionFactor.MethodName.SHOW.pop());
                break;
            case "b0745bea-6069-11eb-8e02-021baddf8c08" :
                AdNetworkFyber.run(ReflectionFactor.MethodName.SHOW.pop());
                break;
            case "e0d7c94e-d391-11e9-9e1d-02c31b446301" :
                AdNetworkAdColony.run(ReflectionFactor.MethodName.SHOW.pop());
                break;
            // The Google networks are held as typed objects, so they are shown by a direct call
            // rather than through reflection.
            case "ce56da00-1a18-11e9-9ed2-02c31b446301" :
                AdnetworkGoogleAdMob.Show();
                break;
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e" :
                AdNetworkGoogleAdManager.Show();
                break;
        }
    }

}
