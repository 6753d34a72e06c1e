// Stand-in for Google Mobile Ads SDK: the outcome of initialisation (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
