/*
 * Robolectric tests of FaqDialog, built from a DialogInfo's texts and a link click listener. Each
 * test shows it over a plain activity and walks the whole view tree to find views by text,
 * checking the title, image, window dim and animation, the one link span and closing, then a
 * message without its link text and the image width past 400 dp.
 */
package com.igaworks.adpopcorn.activity.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DialogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaqDialogTest {

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns the first TextView whose whole text equals text; throwing instead of returning null
     * makes each call an assertion that the text is shown.
     */
    private static TextView textView(List<View> views, String text) {
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        throw new AssertionError("no text view with " + text);
    }

    /**
     * The message contains the link text, the case in which a link is expected; the second test
     * replaces faqLink with text the message lacks.
     */
    private static DialogInfo info() {
        DialogInfo info = new DialogInfo();
        info.faqTitle = "Payment questions";
        info.faqMessage = "Answers are in the ONE store FAQ, open all day.";
        info.faqLink = "ONE store FAQ";
        info.close = "Close";
        return info;
    }

    @Test
    public void showsTheFaqWithItsLinkAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogInfo info = info();
        List<View> linkClicks = new ArrayList<>();

        // linkClicks::add is the link listener, so each link click is recorded with the view
        // passed to it.
        FaqDialog dialog = new FaqDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, info, linkClicks::add);
        dialog.show();
        // Runs work the show posted to the main looper before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        textView(views, "Payment questions");
        boolean image = false;
        for (View v : views) image |= v instanceof ImageView && ((ImageView) v).getDrawable() != null;
        assertTrue(image);
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals(0.6f, attrs.dimAmount, 0.001f);
        // getIdentifier returns 0 for a missing resource, so the not-zero check keeps the next
        // line from passing with both sides 0.
        assertNotEquals(0, attrs.windowAnimations);
        assertEquals(activity.getResources().getIdentifier("IGAWDialogAnimationFromBottom", "style", activity.getPackageName()), attrs.windowAnimations);

        // The whole link text is the clickable part of the message.
        TextView message = textView(views, info.faqMessage);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("ONE store FAQ", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Calling onClick on the span with the message view acts as a tap and must reach the
        // listener once.
        spans[0].onClick(message);
        assertEquals(1, linkClicks.size());

        textView(views, "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageWithoutItsLinkTextShowsWithNoLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogInfo info = info();
        info.faqLink = "Help centre";
        FaqDialog dialog = new FaqDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, info, v -> { });
        dialog.show();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        Spanned text = (Spanned) textView(views, info.faqMessage).getText();
        // The cast above also needs the text to be a Spanned when there is no link.
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    @Config(qualifiers = "w411dp-h820dp-port")
    public void imageKeepsToTheTextColumnOnAPhoneWiderThan400dp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaqDialog dialog = new FaqDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, info(), v -> { });
        dialog.show();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        View image = null;
        // The last ImageView with a drawable is kept; none leaves image null and the test fails.
        for (View v : views) if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) image = v;
        // the content column is 400 dp less 25 dp margins on each side
        assertEquals(Math.round(350 * activity.getResources().getDisplayMetrics().density), image.getLayoutParams().width);
    }
}
