// Stand-in for the IronSource mediation SDK: the integration check, which logs that no ad network adapters are present.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {}

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Verifying integration: stand-in SDK, no network adapters");
    }
}
