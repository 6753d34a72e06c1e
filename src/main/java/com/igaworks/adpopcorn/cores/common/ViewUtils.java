package com.igaworks.adpopcorn.cores.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtils {

    /**
     * Drops the drawables and children of a view tree built in code, so its bitmaps and listeners
     * can be collected once the dialog is gone.
     */
    public static void releaseViews(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
