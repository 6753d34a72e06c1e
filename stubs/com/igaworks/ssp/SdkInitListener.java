// Stand-in for the AdPopcorn SSP SDK: the initialisation listener.
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
