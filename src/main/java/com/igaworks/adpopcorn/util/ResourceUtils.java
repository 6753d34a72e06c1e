package com.igaworks.adpopcorn.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * The id of a resource of the app by name and type ("style", "drawable", ...), 0 when absent.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
