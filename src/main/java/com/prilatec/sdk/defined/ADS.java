package com.prilatec.sdk.defined;

/**
 * 광고 네트워크 정의
 */
public class ADS {

    /**
     * Names the network an AdEntry adtype id stands for. An unknown id comes back as it is, and
     * null or "" as "Unknown".
     */
    public static String getNetworkName(String networkId) {
        if (networkId == null || networkId.isEmpty())
            return "Unknown";

        switch (networkId) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                return "AdMob";
            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                return "AdManager";
            case "143e7311-4538-11e9-9e1d-02c31b446301":
                return "Adop";
            case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
                return "AdopNew";
            case "c7923801-a94e-11ea-8e02-021baddf8c08":
                return "AdPie";
            case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
                return "Vungle";
            case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                return "Pangle";
            case "6c470ac8-6069-11eb-8e02-021baddf8c08":
                return "Tapjoy";
            case "b0745bea-6069-11eb-8e02-021baddf8c08":
                return "Fyber";
            case "e0d7c94e-d391-11e9-9e1d-02c31b446301":
                return "AdColony";
        }
        return networkId;
    }
}
