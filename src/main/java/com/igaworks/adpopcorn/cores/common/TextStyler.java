package com.igaworks.adpopcorn.cores.common;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

public class TextStyler {

    /**
     * Sets text, size in sp, colour and ellipsize. A null typeface with style 0, and maxLines 0,
     * leave the view's defaults.
     */
    public static void setTextStyle(TextView view, String text, int sizeSp, int color, Typeface typeface,
                                    int typefaceStyle, int maxLines, TextUtils.TruncateAt ellipsize, boolean singleLine) {
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (typeface != null || typefaceStyle != 0) {
            view.setTypeface(typeface, typefaceStyle);
        }
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }
        view.setEllipsize(ellipsize);
        if (singleLine) {
            view.setSingleLine(true);
        }
    }
}
