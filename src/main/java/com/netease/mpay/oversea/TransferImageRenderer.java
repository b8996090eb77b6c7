/*
 * Composes a bitmap by drawing onto a mutable copy of a background image chosen by language. On
 * top of it go a centred one-line header, the title, an optional subtitle and the app icon in a
 * fixed square. getBitmap only calls render, which decodes and builds a new bitmap on each call.
 * All positions and sizes are fixed pixel values in the background's coordinates.
 */
package com.netease.mpay.oversea;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TransferImageRenderer implements BitmapProvider {

    private String headerText;

    private String title;

    private String subtitle;

    public TransferImageRenderer(String title, String subtitle, String headerText) {
        this.title = title;
        this.subtitle = subtitle;
        this.headerText = headerText;
    }

    /**
     * Maps the SDK's current language to its background drawable; a language without a case falls
     * back to the EN image, the same one EN itself uses.
     */
    private int getBackgroundResId() {
        GameLanguage language = SdkContext.getInstance().getLanguage();
        switch (language) {
            case ZH_CN:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_cn;
            case ZH_HK:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_hk;
            case ZH_TW:
                return R.drawable.netease_mpay_oversea__bg_transfer_zh_tw;
            case EN:
                return R.drawable.netease_mpay_oversea__bg_transfer_en_us;
            case JA:
                return R.drawable.netease_mpay_oversea__bg_transfer_ja_jp;
            case KO:
                return R.drawable.netease_mpay_oversea__bg_transfer_ko_kr;
            case PT:
                return R.drawable.netease_mpay_oversea__bg_transfer_pt_pt;
            case RU:
                return R.drawable.netease_mpay_oversea__bg_transfer_ru_ru;
            case DE:
                return R.drawable.netease_mpay_oversea__bg_transfer_de_de;
            case ES:
                return R.drawable.netease_mpay_oversea__bg_transfer_es_es;
            case TH:
                return R.drawable.netease_mpay_oversea__bg_transfer_th_th;
            case VI:
                return R.drawable.netease_mpay_oversea__bg_transfer_vi_vn;
            case TR:
                return R.drawable.netease_mpay_oversea__bg_transfer_tr_tr;
            case HI:
                return R.drawable.netease_mpay_oversea__bg_transfer_hi_in;
            case IN:
                return R.drawable.netease_mpay_oversea__bg_transfer_in_id;
            case FR:
                return R.drawable.netease_mpay_oversea__bg_transfer_fr_fr;
        }
        return R.drawable.netease_mpay_oversea__bg_transfer_en_us;
    }

    @Override
    public Bitmap getBitmap() {
        return render();
    }

    public Bitmap render() {
        // The image drawn in the icon square comes from getAppIconBitmap; if it is null or
        // recycled, that square shows only the background.
        Bitmap qrBitmap = SdkContext.getInstance().getHelper().getAppIconBitmap();
        Bitmap baseBitmap = BitmapFactory.decodeResource(ResourceUtil.getOriginResources(), getBackgroundResId());
        // Canvas can draw only into a mutable bitmap, and decoded resources may be immutable, so
        // the background is copied as a mutable ARGB_8888 bitmap first.
        baseBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(baseBitmap);

        // The header is laid out within 850 px, centred, in 36 px white text; the builder on
        // Android M and later limits it to one line, and older versions use the equivalent
        // constructor.
        final int headerWidth = 850;
        TextPaint paint = new TextPaint(257);
        paint.setTextSize(36);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(android.graphics.Color.WHITE);
        StaticLayout layout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(headerText, 0, headerText.length(), paint, headerWidth);
            builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
            builder.setLineSpacing(0, 1);
            builder.setMaxLines(1);
            layout = builder.build();
        } else {
            layout = new StaticLayout(headerText, paint, headerWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        }
        // A layout draws at the canvas origin, so the canvas is shifted down 44 px for the header
        // and shifted back afterwards, which makes later coordinates absolute again.
        canvas.translate(0, 44);
        layout.draw(canvas);
        canvas.save();
        canvas.restore();

        //draw title
        canvas.translate(0, -44);
        // Title baseline at (242, 444) in 36 px; the subtitle, when not empty, at (88, 512) in 22
        // px.
        drawText(canvas, 36, title, 242, 444);
        if (!TextUtils.isEmpty(subtitle)) {
            //draw hint
            drawText(canvas, 22, subtitle, 88, 512);
        }

        //draw qr
        canvas.save();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            // With a null source rect the whole icon is scaled into the 120 by 120 square from
            // (674, 384) to (794, 504).
            canvas.drawBitmap(qrBitmap, null, new RectF(674, 384, 794, 504), null);
        }
        return baseBitmap;
    }

    /**
     * Draws a single line of white text with x and y as the start point and baseline, using a new
     * paint on each call; the text is not wrapped or clipped to a width.
     */
    private void drawText(Canvas canvas, float textsize, String text, float x, float y) {
        Paint paint = new Paint(257);
        paint.setTextSize(textsize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(android.graphics.Color.WHITE);
        paint.getFontMetrics();
        canvas.drawText(text, x, y, paint);
        canvas.save();
        canvas.restore();
    }
}
