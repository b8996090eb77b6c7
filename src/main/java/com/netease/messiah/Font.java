/*
 * Rasterizes a single Unicode code point for native code. After initialize() publishes the
 * instance and registers the class, CreateTextBitmap draws the glyph and hands its raw pixels back
 * through nativeInitBitmapDC.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
    public static Font instance;
    private static Activity m_activity;

    static {
        System.loadLibrary("Game");
    }

    public Font(Activity activity) {
        m_activity = activity;
    }
    
    public static Font getInstance() {
        Log.d("Messiah Font", "getInstance");
        if (instance == null) {
            Log.d("Messiah Font", "instance is null");
        }
        return instance;
    }
    
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    //Create Text Bitmap
    public void CreateTextBitmap(int unicode, int size) {
    	Bitmap bitmap;
    	// Code points above 0xFFFF come back as a surrogate pair, so the string may hold two
    	// chars.
    	char[] charBuffer = Character.toChars(unicode);
		String text = new String(charBuffer);
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(size);
		textPaint.setAntiAlias(true);
		int width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, textPaint));
		//生成会根据文字的长度换行的StaticLayout
		StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		// The top of the line after the last one is the bottom of the laid-out text, which gives
		// its full height.
		int height = staticLayout.getLineTop(staticLayout.getLineCount());
		// A zero width or height skips drawing but still calls nativeInitBitmapDC with 0x0 and a
		// one-byte array, so the native side gets a reply either way.
		if (width>0&&height>0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			staticLayout.draw(canvas);
			// Four bytes per ARGB_8888 pixel: a 12x15 glyph needs 12*15*4 = 720 bytes.
			byte []buffer = new byte[bitmap.getWidth()*bitmap.getHeight()*4];
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			byteBuffer.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(byteBuffer);
	    	nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), buffer);
		}else {
			nativeInitBitmapDC(0, 0, new byte[1]);
		}
    }

    public static native void nativeInitBitmapDC(int width, int height, byte[]Buffer);
    public static native void NativeRegisterClass();
}
