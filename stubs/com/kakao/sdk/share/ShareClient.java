// Stand-in for the Kakao share SDK: hands a feed template to KakaoTalk as a send intent, without Kakao's servers.
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.template.model.Button;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.Link;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    public static final ShareClient instance = new ShareClient();

    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private ShareClient() {}

    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareDefault(Context context, FeedTemplate template,
                             Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        Content content = template.getContent();
        StringBuilder text = new StringBuilder(content.getDescription());
        String link = url(content.getLink());
        if (link != null) text.append('\n').append(link);
        for (Button button : template.getButtons()) {
            String buttonUrl = url(button.getLink());
            if (buttonUrl != null && !buttonUrl.equals(link)) text.append('\n').append(button.getTitle()).append(' ').append(buttonUrl);
        }
        // The result is a plain-text send intent to KakaoTalk built from the title, description,
        // image url and links, not the library's link intent; the warning and argument maps stay
        // empty, and the callback never gets an error.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(KAKAOTALK_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra("imageUrl", content.getImageUrl());
        Map<String, String> none = Collections.emptyMap();
        SharingResult result = new SharingResult(intent, none, none);
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(result, null));
    }

    private static String url(Link link) {
        return link.getMobileWebUrl() != null ? link.getMobileWebUrl() : link.getWebUrl();
    }
}
