package com.igaworks.adpopcorn.style;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Style values of the SDK's dialogs, by key. Colours read with getInt are ARGB ints; those read
 * with getString are "#RRGGBB"; *_DP values are in dp and DIALOG_BG_OPACITY is in percent.
 */
public class StyleManager {

    private static StyleManager instance;

    private final HashMap<String, Integer> ints = new HashMap<>();
    private final HashMap<String, String> strings = new HashMap<>();

    private StyleManager() {
        ints.put("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR", Color.WHITE);
        ints.put("COMMON_DIALOG_BTN_CORNER_ROUND_DP", 4);
        ints.put("COMMON_DIALOG_BTN_STROKE_DP", 1);
        ints.put("DIALOG_BG_OPACITY", 60);
        strings.put("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR", "#4b469c");
    }

    public static synchronized StyleManager getInstance() {
        if (instance == null) {
            instance = new StyleManager();
        }
        return instance;
    }

    public int getInt(String key) {
        Integer value = ints.get(key);
        return value == null ? 0 : value;
    }

    public String getString(String key) {
        return strings.get(key);
    }
}
