/*
 * Static text helpers. They shrink a TextView's font to fit a box, colour and underline
 * substrings, check for printable ASCII, make MD5 hex digests and append query parameters to a
 * URL. The fit wrappers differ only in two ways: which dimension resources give the box, and which
 * fitTextToBounds strategy they pick. fitTextSize shrinks until the height fits; the others shrink
 * until the text takes a single line.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    /*文字自适应*/
    public static void fitTextSize(String text, TextView view, float width, float height) {
        fitTextToBounds(text, view, width, height, false);
    }

    /*按默认面板尺寸文字自适应*/
    public static void fitTextToDefaultBox(String text, TextView view){
        Resources res = view.getContext().getResources();
        fitTextToBounds(text, view,
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__view_region_width_90),
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42),
                true);
    }

    public static void fitChannelText(String text, TextView view) {
        Resources res = view.getContext().getResources();
        fitTextToBounds(text, view,
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_text_view_size_78),
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_35),
                true);
    }

    /*文字自适应*/
    public static void fitTextToChannelSize(Context context, String text, TextView view) {
        // Reads the box size through the Context passed in, not through the view's own context.
        Resources res = context.getResources();
        fitTextToBounds(text, view,
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_text_view_size_89),
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42),
                true);
    }

    public static void fitTextToViewSize(String text, TextView view){
        Resources res = view.getContext().getResources();
        fitTextToBounds(text, view,
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_102),
                res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_32),
                true);
    }

    /**
     * Shrinks the font in 2-pixel steps and stops once it reaches half the starting size or less;
     * both branches then take off 2 more pixels. With okFlag it aims for a single line within
     * width, otherwise for a layout shorter than height. Empty text, a null view or a width of
     * zero or less leaves the size unchanged.
     */
    public static void fitTextToBounds(String text, TextView view, float width, float height, boolean okFlag) {
        if (TextUtils.isEmpty(text) || view == null || width <= 0)// 字符串为空或者控件宽度小于等于0 , 直接返回
            return;

        TextPaint tp = new TextPaint();
        float currentSize = view.getTextSize();
        tp.setTextSize(currentSize);

        // This first layout adds no extra line spacing. The layouts built while shrinking add 1
        // pixel, which raises their measured height.
        StaticLayout layout = new StaticLayout(text, tp, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        if (okFlag) {
            float textSizeRatio = 1.0F, textWSize = currentSize;

            float realTextWidth = view.getPaint().measureText((text));
            // Measured with the view's own paint. A single line that reaches the full width still
            // goes on to the shrink loop.
            if (layout.getLineCount() == 1 && realTextWidth < width) {
                return; // 无需改变字体大小
            }
            // Example: text at 40px that wraps until 34px passes through 38, 36 and 34, and the
            // view then gets 32px. Text that never fits stops at 20px, because 20/40 is 0.5, and
            // gets 18px.
            while (layout.getLineCount() > 1 && textSizeRatio > 0.5) {
                textWSize -= 2;
                tp.setTextSize(textWSize);
                layout = new StaticLayout((text), tp, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                textSizeRatio = textWSize / currentSize;
            }

            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWSize - 2);
            return;
        } else {
            float textHeightRatio = 1.0F, textHSize = currentSize;
            if (layout.getLineCount() == 1 && layout.getHeight() < height) {
                return; // 无需改变字体大小
            }
            // A height of zero or less never fits, so this loop always runs down to the half-size
            // limit.
            while (layout.getHeight() >= height && textHeightRatio > 0.5) { // 每次减小2直到高度合适
                textHSize -= 2;
                tp.setTextSize(textHSize);
                layout = new StaticLayout((text), tp, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                textHeightRatio = textHSize / currentSize;
            }
            // 文字尺寸确认以后，再为文字预留一点空间
            textHSize -= 2;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHSize);
        }

    }

    /**
     * is language ZH_CN OR ZH_HK OR ZH_TW
     */
    public static boolean isChineseLanguage() {

        // Reads the language from the SDK settings at each call.
        GameLanguage language = SdkContext.getSettings().language;
        return GameLanguage.ZH_CN == language || GameLanguage.ZH_HK == language || GameLanguage.ZH_TW == language;
    }

    /**
     * @param target 包含的多个目标字符串
     * @param colors 要高亮为的颜色
     * @throws Exception 异常信息
     */
    public static SpannableString colorizeSpans(String text, int[] colors, String[] target) throws Exception {
        // Each target is coloured only at its first occurrence. A target missing from text gives a
        // start of -1, which setSpan rejects with an exception.
        if (TextUtils.isEmpty(text) || target == null || colors == null || colors.length != target.length)
            throw new Exception("error!");
        SpannableString styledText = new SpannableString(text);
        for (int i = 0; i < target.length; i++) {
            String t = target[i];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i]);
            int start = text.indexOf(t);
            styledText.setSpan(colorSpan, start, start + t.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return styledText;
    }

    public static SpannableString colorizeClickableSpans(String text, int[] colors, String[] target, ClickableSpan[] spans) throws Exception {
        if (TextUtils.isEmpty(text) || target == null || colors == null || colors.length != target.length)
            throw new Exception("error!");
        SpannableString styledText = new SpannableString(text);
        for (int i = 0; i < target.length; i++) {
            String t = target[i];
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[i]);
            int start = text.indexOf(t);
            int end = start + t.length();
            // A non-null spans array is indexed like target, so it needs at least as many entries.
            if (spans != null) {
                ClickableSpan span = spans[i];
                if (span != null) // 因为不排除有色和下划线照样要出
                    styledText.setSpan(spans[i], start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            styledText.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return styledText;
    }

    public static boolean isAsciiPrintable(String password){
        // The class "[^ -~]" matches any character outside the range from space to tilde. The
        // result is true only when every character is printable ASCII, and an empty string gives
        // true.
        Pattern pattern = Pattern.compile("[^"+" "+"-"+"~]",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(password);
        return !matcher.find();
    }

    public static String md5Hex(String str){
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as that
            // charset encodes it. Returns 32 lowercase hex characters, or "" if hashing throws.
            instance.update(str.getBytes());
            return toHex(instance.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toHex(byte[] data){
        char[] HEX = "0123456789abcdef".toCharArray();
        char[] table = new char[2 * data.length];

        for(int i = 0; i < data.length; ++i) {
            // Masking with 255 turns the signed byte into 0 to 255. For example, byte -81 becomes
            // 175, which gives 'a' (175 >>> 4 = 10) and then 'f' (175 & 15 = 15).
            int d = 255 & data[i];
            table[i * 2] = HEX[d >>> 4];
            table[i * 2 + 1] = HEX[d & 15];
        }

        return new String(table);
    }

    public static String appendQueryParams(String url, HashMap<String, String> params){
        return appendParams(url, params);
    }

    /**
     * Returns url unchanged when it is empty or there are no params. Otherwise it adds each pair
     * whose key and value are non-empty and whose key is not already in the url's query, encoding
     * both as UTF-8. Pairs go in HashMap iteration order. Example: "p?a=1" with {a:"2", b:"c d"}
     * becomes "p?a=1&b=c+d".
     */
    private static String appendParams(String url, HashMap<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        HashMap<String, String> appended = parseQueryParams(url);
        StringBuilder newParams = new StringBuilder(url);
        for (Map.Entry<String, String> item : params.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();
            // Keys already in the url are compared as written there, while new keys are compared
            // before encoding.
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key) || appended.containsKey(key)) {
                continue;
            }
            try {
                // The first added pair gets '?' if the url has none yet; later pairs find it in
                // the builder and get '&'.
                if(newParams.toString().contains("?")){
                    newParams.append("&");
                } else {
                    newParams.append("?");
                }
                newParams
                        .append(URLEncoder.encode(key, "utf-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {

            }
        }
        return newParams.toString();
    }

    /**
     * Splits everything after the first '?' on '&' and cuts each piece at its first '='. A piece
     * without '=' maps to "", and a repeated key keeps its last value. Example: "p?a=1&b" gives
     * {a:"1", b:""}, and a url without '?' gives an empty map.
     */
    private static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> ret = new HashMap<>();
        int questionPos = url.indexOf('?');
        if (questionPos != -1) {
            String paramString = url.substring(questionPos + 1);
            for (String kvStr : paramString.split("&")) {
                int pos = kvStr.indexOf("=");
                if (pos != -1) {
                    String key = kvStr.substring(0, pos);
                    String value = kvStr.substring(pos + 1);
                    ret.put(key, value);
                } else {
                    ret.put(kvStr, "");
                }
            }
        }
        return ret;
    }

}
