// Stand-in for the Google advertising id (play-services-ads-identifier): a random id kept per install.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

/**
 * The id is a random UUID kept per install rather than the device-wide advertising id, and
 * main-thread calls aren't refused as they are by the library.
 */
public final class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }
    }

    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adid_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Info(id);
    }
}
