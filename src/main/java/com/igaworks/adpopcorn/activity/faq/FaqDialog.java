/*
 * Builds a bottom-anchored FAQ dialog entirely in code: a white header strip with rounded top
 * corners, a white body with an image, a title and a message whose link text calls a
 * caller-supplied listener, and a row with one close button. The constructor stores the DialogInfo
 * texts and the listener, and records once whether the Activity is in landscape. onCreate sets up
 * the window (dim, animation, status bar), then runs initBackgrounds before buildView, because
 * buildView reads the drawables and text colors that initBackgrounds creates. Widths are 480dp in
 * landscape; in portrait they are 400dp when the screen is at least that wide, otherwise full
 * width.
 */
package com.igaworks.adpopcorn.activity.faq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.R;
import com.igaworks.adpopcorn.util.ResourceUtils;
import com.igaworks.adpopcorn.util.SdkPreferences;
import com.igaworks.adpopcorn.cores.common.DialogInfo;
import com.igaworks.adpopcorn.cores.common.DisplayUtils;
import com.igaworks.adpopcorn.cores.common.TextStyler;
import com.igaworks.adpopcorn.cores.common.ViewUtils;
import com.igaworks.adpopcorn.style.StyleManager;

public class FaqDialog extends Dialog {

    private DialogInfo info;
    /**
     * Set once in the constructor from the Activity's configuration; every orientation branch in
     * buildView reads it.
     */
    private boolean landscape;
    private Context context;
    /**
     * Assigned in buildView; in landscape it is the child of the scroll view, in portrait a direct
     * child of the root.
     */
    private LinearLayout contentLayout;
    private View.OnClickListener linkListener;
    /**
     * Used only as the header background; null until initBackgrounds has run.
     */
    private GradientDrawable backgroundDrawable;
    private StateListDrawable buttonDrawable;
    private ColorStateList buttonTextColor;

    /**
     * The context must be an Activity, because isLandscape casts it.
     */
    public FaqDialog(Context context, int style, DialogInfo info, View.OnClickListener linkListener) {
        super(context, style);
        this.context = context;
        this.info = info;
        landscape = isLandscape(context);
        this.linkListener = linkListener;
    }

    private int scaleHeight(int width) {
        int referenceWidth = 310;
        return (int) ((double) width / (double) DisplayUtils.dpToPx(context, referenceWidth) * 120.0);
    }

    private View buildView() {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Display width in pixels, compared against dpToPx(400) to pick the fixed 400dp width or
        // full width.
        int width = DisplayUtils.getDisplayWidth();

        /**Header**/
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        if (landscape) {
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 480), DisplayUtils.dpToPx(context, 30)));
        } else {
            if (width >= DisplayUtils.dpToPx(context, 400)) {
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 400), DisplayUtils.dpToPx(context, 30)));
            } else {
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 30)));
            }
        }

        // Needs initBackgrounds to have run first, or the header gets a null background.
        headerLayout.setBackgroundDrawable(backgroundDrawable);
        rootLayout.addView(headerLayout);

        /** Center **/
        final ScrollView scrollView = new ScrollView(context);
        if (landscape) {
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 480), LayoutParams.WRAP_CONTENT));
        } else {
            if (width >= DisplayUtils.dpToPx(context, 400)) {
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 400), LayoutParams.WRAP_CONTENT));
            } else {
                scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        rootLayout.addView(scrollView);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Only in landscape does the content go inside the scroll view; in portrait it is added to
        // the root after the scroll view and does not scroll.
        if (landscape) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 480), FrameLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
            scrollView.addView(contentLayout);
            // Posted so the check runs after layout, when getHeight reports the scroll view's
            // measured height rather than 0.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Maximum height : 90% of the display height minus fixed space for the header and the buttons
                     */
                    int maximumHeight = (int) ((double) DisplayUtils.getDisplayHeight() * 0.9) - DisplayUtils.dpToPx(context, 30) - DisplayUtils.dpToPx(context, 95);
                    if (scrollView != null) {
                        // For example, with a 2000px display at density 2 the cap is 1800 - 60 -
                        // 190 = 1550px; a taller scroll view is clamped to 1550px and scrolls its
                        // content.
                        if (scrollView.getHeight() >= maximumHeight) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 480), maximumHeight);
                            // The new params replace the old ones, so the gravity has to be set
                            // again here.
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                            scrollView.setLayoutParams(layoutParams);
                        }
                    }
                }
            });

        } else {
            rootLayout.addView(contentLayout);
            if (width >= DisplayUtils.dpToPx(context, 400)) {
                contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 400), LayoutParams.WRAP_CONTENT));
            } else {
                contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        /** ContentLayout :: Main Image View **/
        ImageView logoImageView = new ImageView(context);
        LinearLayout.LayoutParams logoImageViewLayoutParams;
        if (landscape) {
            logoImageViewLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 430), DisplayUtils.dpToPx(context, 120));
            logoImageView.setImageResource(R.drawable.onestore_faq_landscape);
        } else {
            // Image width is the display width minus 25dp margins on each side, capped at 350dp
            // (400dp minus 50dp). At density 3 a 1080px display gives 1080 - 150 = 930px, under
            // the 1050px cap.
            int imageWidth = DisplayUtils.getDisplayWidth() - DisplayUtils.dpToPx(context, 50);
            if (imageWidth > DisplayUtils.dpToPx(context, 400) - DisplayUtils.dpToPx(context, 50)) {
                imageWidth = DisplayUtils.dpToPx(context, 400) - DisplayUtils.dpToPx(context, 50);
            }
            int imageHeight = scaleHeight(imageWidth);
            logoImageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth, DisplayUtils.dpToPx(context, imageHeight));
            logoImageView.setImageResource(R.drawable.onestore_faq_portrait);
        }

        logoImageViewLayoutParams.bottomMargin = DisplayUtils.dpToPx(context, 20);
        logoImageView.setLayoutParams(logoImageViewLayoutParams);
        // FIT_XY stretches the drawable to the computed box, so the scaleHeight ratio decides the
        // image's shape.
        logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(logoImageView);

        TextView titleTextView = new TextView(context);
        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextViewLayoutParams.setMargins(DisplayUtils.dpToPx(context, 25), 0, DisplayUtils.dpToPx(context, 25), DisplayUtils.dpToPx(context, 11));

        titleTextView.setLayoutParams(titleTextViewLayoutParams);
        titleTextView.setGravity(Gravity.LEFT);
        String title = info.faqTitle;

        // Title: 16, black, ending truncated per TextStyler's arguments; the 25dp side margins
        // match the image inset.
        TextStyler.setTextStyle(titleTextView, title, 16, Color.parseColor("#000000"), null, 0, 0, TruncateAt.END, false);
        titleTextView.setLineSpacing(DisplayUtils.dpToPx(context, 6), 1.0f);
        contentLayout.addView(titleTextView);

        TextView messageTextView = new TextView(context);
        LinearLayout.LayoutParams messageTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageTextViewLayoutParams.setMargins(DisplayUtils.dpToPx(context, 25), 0, DisplayUtils.dpToPx(context, 25), 0);

        messageTextView.setLayoutParams(messageTextViewLayoutParams);
        messageTextView.setGravity(Gravity.LEFT);
        TextStyler.setTextStyle(messageTextView, "", 13, Color.parseColor("#8c8c8c"), null, 0, 0, TruncateAt.END, false);
        messageTextView.setLineSpacing(DisplayUtils.dpToPx(context, 6), 1.0f);

        String message = info.faqMessage;
        final String textLink = info.faqLink;
        // Both faqMessage and faqLink must be non-null here. Only the first occurrence is linked:
        // message "See help here" with link "here" gives start 9 and end 13.
        int startIndex = message.indexOf(textLink);
        int endIndex = startIndex + textLink.length();
        // Passes the tapped TextView on to the caller's listener; with a null listener the link
        // does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (linkListener != null) {
                    linkListener.onClick(view);
                }
            }
        };
        SpannableString string = new SpannableString(message);
        // A link text that is not in the message leaves the message without a link.
        if (startIndex >= 0) {
            string.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        messageTextView.setText(string);
        messageTextView.setClickable(true);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so the
        // link would not respond.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        contentLayout.addView(messageTextView);

        /** Button **/
        LinearLayout buttonLayout = new LinearLayout(context);
        // The button row is 90dp high, in the same width as the header and body in each
        // orientation.
        if (landscape) {
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 480), DisplayUtils.dpToPx(context, 90)));
        } else {
            if (width >= DisplayUtils.dpToPx(context, 400)) {
                buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 400), DisplayUtils.dpToPx(context, 90)));
            } else {
                buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 90)));
            }
        }

        buttonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        TextView closeButton = new TextView(context);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 140), DisplayUtils.dpToPx(context, 45)));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only control in the layout that closes the dialog.
                dismiss();
            }
        });
        buttonLayout.addView(closeButton);
        // The ColorStateList set below replaces the single text color given here, so pressed and
        // normal states show different colors.
        TextStyler.setTextStyle(closeButton, info.close, 16, Color.parseColor("#3e3877"), null, 0, 0, TruncateAt.END, false);

        // Both fields must come from initBackgrounds, which onCreate calls before buildView.
        closeButton.setBackgroundDrawable(buttonDrawable);
        closeButton.setTextColor(buttonTextColor);

        rootLayout.addView(buttonLayout);

        return rootLayout;
    }

    /**
     * Creates the header drawable and the close button's state drawable and text colors; onCreate
     * calls it before buildView reads these fields.
     */
    private void initBackgrounds() {
        backgroundDrawable
                = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the two top corners get 15dp.
        backgroundDrawable.setCornerRadii(new float[]{DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15), DisplayUtils.dpToPx(context, 15), 0, 0, 0, 0});
        backgroundDrawable.setGradientType(GradientDrawable.RECTANGLE);

        // Button fill, corner radius, stroke width and stroke color all come from StyleManager
        // keys, so the look of the button changes with the style settings.
        GradientDrawable negativeNormalDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM
                , new int[]{StyleManager.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleManager.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR")});
        negativeNormalDrawable.setShape(GradientDrawable.RECTANGLE);
        negativeNormalDrawable.setCornerRadius(DisplayUtils.dpToPx(context, StyleManager.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        negativeNormalDrawable.setGradientType(GradientDrawable.RECTANGLE);
        negativeNormalDrawable.setStroke(DisplayUtils.dpToPx(context, StyleManager.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleManager.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR")));

        GradientDrawable negativePressedDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM
                , new int[]{StyleManager.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR"), StyleManager.getInstance().getInt("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR")});
        negativePressedDrawable.setShape(GradientDrawable.RECTANGLE);
        // Same fill and stroke as the normal drawable; the pressed state differs only by alpha 204
        // of 255, about 80% opacity.
        negativePressedDrawable.setAlpha(204);
        negativePressedDrawable.setCornerRadius(DisplayUtils.dpToPx(context, StyleManager.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        negativePressedDrawable.setGradientType(GradientDrawable.RECTANGLE);
        negativePressedDrawable.setStroke(DisplayUtils.dpToPx(context, StyleManager.getInstance().getInt("COMMON_DIALOG_BTN_STROKE_DP")), Color.parseColor(StyleManager.getInstance().getString("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR")));

        buttonDrawable
                = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed entry must come
        // before the wildcard; the wildcard matches every state and would hide it.
        buttonDrawable.addState(new int[]{android.R.attr.state_pressed}, negativePressedDrawable);
        buttonDrawable.addState(StateSet.WILD_CARD, negativeNormalDrawable);

        // The states and colors pair up by index: pressed uses the semi-transparent color and the
        // empty state set matches everything else.
        buttonTextColor = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{Color.parseColor("#7f4b469c"), Color.parseColor("#4b469c")});

    }

    public boolean isLandscape(Context context) {
        // Any context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        Configuration config = activity.getResources().getConfiguration();
        return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onAttachedToWindow() {
        // The stored flag defaults to false, so the window is shown over the lock screen only
        // after that preference has been set to true.
        boolean useFlagShowWhenLocked = SdkPreferences.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "use_flag_show_When_locked_sp", false);
        if (useFlagShowWhenLocked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style value is a percentage; 60, for example, gives a dimAmount of 0.6.
        float alpha = StyleManager.getInstance().getInt("DIALOG_BG_OPACITY");
        float dimAmount = (alpha / 100.0f);

        // The flags assigned to this fresh params object become the window's flags; later flags
        // are added with addFlags after setAttributes so they are not overwritten.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = dimAmount;

        // The animation style is looked up by name at runtime rather than through a generated R
        // constant.
        layoutParams.windowAnimations = ResourceUtils.getResourceId(context, "IGAWDialogAnimationFromBottom", "style");

        getWindow().setAttributes(layoutParams);

        // setStatusBarColor has no effect unless the window draws the system bar backgrounds, so
        // this flag comes first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor("#ffffff"));

        // A light status bar draws dark icons so they stay visible on the white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Must come before buildView, which reads the drawables and text colors created here.
        initBackgrounds();
        setContentView(buildView());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the superclass stop and passes the whole decor view tree to
        // ViewUtils.releaseViews.
        ViewUtils.releaseViews(getWindow().getDecorView());
    }
}
