/*
 * Reads a boolean from the named app-private SharedPreferences file through one shared instance,
 * and returns defValue when that key is absent.
 */
package com.igaworks.adpopcorn.util;

import android.content.Context;

public class SdkPreferences {

    private static final SdkPreferences instance = new SdkPreferences();

    public static SdkPreferences getInstance() {
        return instance;
    }

    public boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
