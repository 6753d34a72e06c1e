// Stand-in for the Tnk offerwall SDK: the session's user name and the offerwall list, no network.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public final class TnkSession {
    private static String userName;

    private TnkSession() {}

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    /** Without the Tnk server there are no offers to list, so nothing is shown over the activity. */
    public static void showAdList(Activity activity) {
    }
}
