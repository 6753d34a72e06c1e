// Stand-in for the Kakao share SDK: the intent that sends a message to KakaoTalk.
package com.kakao.sdk.share;

import android.content.Intent;

import java.util.Map;

/**
 * The Kakao SDK gives the warning and argument messages as JSON objects; here they are plain
 * string maps.
 */
public class SharingResult {
    private final Intent intent;
    private final Map<String, String> warningMsg;
    private final Map<String, String> argumentMsg;

    public SharingResult(Intent intent, Map<String, String> warningMsg, Map<String, String> argumentMsg) {
        this.intent = intent;
        this.warningMsg = warningMsg;
        this.argumentMsg = argumentMsg;
    }

    public Intent getIntent() {
        return intent;
    }

    public Map<String, String> getWarningMsg() {
        return warningMsg;
    }

    public Map<String, String> getArgumentMsg() {
        return argumentMsg;
    }
}
