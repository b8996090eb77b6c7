/*
 * Turns a server text with ntsdk tags into tappable spans. parseNtSdkTags cuts the text into plain
 * and tagged pieces, in order. setNtSdkStrings2TextView appends the pieces to one spannable and
 * wraps each tagged piece in a ClickableSpan painted by the given style. Each tap goes through
 * click to the listener method that the piece's type picks.
 */
package com.netease.mpay.oversea.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts from the server mark their tappable parts as
 * {@code <ntsdk type="outlink" id="..." url="...">text</ntsdk>}; the types are realname, ffrules, urs_realname,
 * outlink and protocol. parseNtSdkTags splits such a text, setNtSdkStrings2TextView shows it with the spans.
 */
public class NtSdkTagParser {
    /**
     * Group 1 takes the run of attributes and group 2 the inner text. DOTALL lets the inner text
     * span lines, and the lazy match ends it at the first closing tag. A tag whose attributes
     * aren't all name="value" pairs doesn't match and stays plain text.
     */
    private static final Pattern TAG = Pattern.compile("<ntsdk((?:\\s+\\w+=\"[^\"]*\")*)\\s*>(.*?)</ntsdk>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A piece of the text: plain when type is null. */
    public static class NtSdkTag {
        public final String text, type, id, url;

        public NtSdkTag(String text, String type, String id, String url) {
            this.text = text;
            this.type = type;
            this.id = id;
            this.url = url;
        }
    }

    public interface OnInnerSpanClickListener {
        default void onRealnameClicked() {
        }

        default void onFFRulesClicked(String id) {
        }

        default void onUrsRealnameClicked(String id) {
        }

        default void onOpenProtocol(String text, String url, String id) {
        }

        /**
         * This is the one method without a default, so every listener must handle out links; it
         * also receives any type that click doesn't know.
         */
        boolean onOutLinkClicked(String id, String text, String url);
    }

    public static class RichTextView {
        final TextView textView;
        final OnInnerSpanClickListener listener;

        public RichTextView(TextView textView, OnInnerSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    public static ArrayList<NtSdkTag> parseNtSdkTags(String text) {
        ArrayList<NtSdkTag> tags = new ArrayList<NtSdkTag>();
        // A null text parses as empty and gives an empty list.
        Matcher m = TAG.matcher(text == null ? "" : text);
        int last = 0;
        while (m.find()) {
            // Plain text before this tag becomes its own piece, and adjacent tags add none.
            // Example: 'a <ntsdk type="outlink" id="7">b</ntsdk>c' gives 'a ' as plain, 'b' as
            // outlink 7, then 'c' as plain.
            if (m.start() > last) {
                tags.add(new NtSdkTag(text.substring(last, m.start()), null, null, null));
            }
            String type = null, id = null, url = null;
            Matcher a = ATTR.matcher(m.group(1));
            // Unknown attribute names are ignored, a repeated name keeps its last value, and a
            // missing one stays null.
            while (a.find()) {
                if ("type".equals(a.group(1))) {
                    type = a.group(2);
                } else if ("id".equals(a.group(1))) {
                    id = a.group(2);
                } else if ("url".equals(a.group(1))) {
                    url = a.group(2);
                }
            }
            tags.add(new NtSdkTag(m.group(2), type, id, url));
            last = m.end();
        }
        if (text != null && last < text.length()) {
            tags.add(new NtSdkTag(text.substring(last), null, null, null));
        }
        return tags;
    }

    public static void setNtSdkStrings2TextView(ArrayList<NtSdkTag> tags, final NtSdkTagStyle style, final RichTextView view) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (final NtSdkTag tag : tags) {
            int start = text.length();
            text.append(tag.text);
            if (tag.type == null) {
                continue;
            }
            // EXCLUSIVE_EXCLUSIVE keeps text added at the piece's edges out of the span.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    click(tag, view.listener);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(style.linkColor);
                    paint.setUnderlineText(style.underline);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.textView.setText(text);
        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        view.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static void click(NtSdkTag tag, OnInnerSpanClickListener listener) {
        // When the view has no listener, taps do nothing.
        if (listener == null) {
            return;
        }
        if ("realname".equals(tag.type)) {
            listener.onRealnameClicked();
        } else if ("ffrules".equals(tag.type)) {
            listener.onFFRulesClicked(tag.id);
        } else if ("urs_realname".equals(tag.type)) {
            listener.onUrsRealnameClicked(tag.id);
        } else if ("protocol".equals(tag.type)) {
            listener.onOpenProtocol(tag.text, tag.url, tag.id);
        } else {
            // Outlink and any other type land here.
            listener.onOutLinkClicked(tag.id, tag.text, tag.url);
        }
    }
}
