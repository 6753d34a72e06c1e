// Stand-in for the Adpopcorn offerwall SDK: offerwall events.
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
    void OnClosedOfferWallPage();
    void OnAgreePrivacy();
    void OnDisagreePrivacy();
}
