/*
 * Removes the underline from links in a TextView but keeps them as links. The text is copied into
 * a SpannableString, each URL span is replaced with a subclass that draws without an underline,
 * and the rebuilt text is set back on the view.
 */
package com.jalnomex.android.utils;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Utils for handing specific use cases involving views.
 */
public final class TextViewUtils {

    public static final TextViewUtils INSTANCE = new TextViewUtils();

    private TextViewUtils() {
    }

    public final void stripUnderlines(final TextView textView) {
        CharSequence text = textView.getText();
        SpannableString spannableString = new SpannableString(text);
        URLSpan[] urls = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            String url = span.getURL();
            // The replacement takes the start and end of the old span, so a link over characters 6
            // to 10 stays over 6 to 10.
            spannableString.setSpan(new URLSpanNoUnderline(url), start, end, 0);
        }
        textView.setText(spannableString);
    }

    private static final class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(final String url) {
            super(url);
        }

        @Override
        public void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            // This runs after super so that it turns off the underline the base URL span sets,
            // while the link colour from super stays.
            ds.setUnderlineText(false);
        }
    }
}
