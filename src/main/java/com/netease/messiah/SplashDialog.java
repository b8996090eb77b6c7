/*
 * Shows one full-screen splash dialog whose state lives in static fields, so every call acts on
 * the current instance. showSplash decodes a drawable, scales it to the display's real size and
 * records that size and its arguments. init then builds the dialog through Builder.create, which
 * also captures the patch text views for non-logo layouts. showPatcherHint and showPatcherRepair
 * update those views and remember the text, so onConfigurationChanged can rebuild the dialog at a
 * new display size and restore it. removeSplash dismisses the dialog and drops the view
 * references, after which text updates are ignored until the next showSplash.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashDialog extends Dialog {

    /**
     * The dialog currently shown, or null before the first showSplash and after removeSplash.
     */
    private static SplashDialog instance = null;
    /**
     * Arguments of the last showSplash, kept so onConfigurationChanged can rebuild the same
     * splash.
     */
    private static int mSplashRes = 0;
    private static boolean mIsLogo = false;
    /**
     * Size of the scaled splash bitmap, which equals the display's real size when scaling
     * succeeded; a display that no longer matches triggers a rebuild.
     */
    private static int mImageWidth = 0;
    private static int mImageHeight = 0;
    /**
     * Text views found in the last non-logo layout. They stay null for logo splashes, so hint and
     * repair updates are then ignored.
     */
    private static TextView mPatchtip = null;
    private static TextView mPatchprogress = null;
    private static TextView mPatchrepair = null;
    /**
     * Last text shown in those views; removeSplash keeps these so a rebuilt dialog can show them
     * again.
     */
    private static String mHint = null;
    private static String mProgress = null;
    private static String mRepairTip = null;

    public SplashDialog(Context context) {
        super(context);
    }

    public SplashDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Rebuilds the splash when the display's real size differs from the stored bitmap size, as
     * after rotation from 1080x2340 to 2340x1080. The hint is restored only when both hint and
     * progress were stored, and the repair tip is restored separately.
     */
    public static void onConfigurationChanged(Activity activity)
    {
        if (instance == null)
        {
            return;
        }
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point p = new Point();
        display.getRealSize(p);
        final int width = p.x;
        final int height = p.y;
        if (width != mImageWidth || height != mImageHeight)
        {
            removeSplash();
            showSplash(activity, mSplashRes, mIsLogo);
            if ((mProgress != null) && (mHint != null))
            {
                showPatcherHint(mHint, mProgress);
            }
            if (mRepairTip != null)
            {
                showPatcherRepair(mRepairTip);
            }
        }
    }

    /**
     * Scales the drawable to exactly the display's real width and height, ignoring its aspect
     * ratio. If scaling throws, the unscaled bitmap is used and its own size is recorded.
     */
    public static void showSplash(Activity activity, int image_id, boolean is_logo) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), image_id);
        try
        {
            final Display display = activity.getWindowManager().getDefaultDisplay();
            final Point p = new Point();
            display.getRealSize(p);
            final int width = p.x;
            final int height = p.y;

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        catch (Exception e)
        {

        }

        mImageHeight = bitmap.getHeight();
        mImageWidth = bitmap.getWidth();
        mSplashRes = image_id;
        mIsLogo = is_logo;
        init(activity, bitmap, is_logo);
    }

    /**
     * Keep-screen-on stops the display from sleeping while the splash is up, and touches outside
     * the dialog do not cancel it.
     */
    public static void init(Activity activity, Bitmap image, boolean is_logo) {
        Builder builder = new Builder(activity);
        builder.setImage(image);
        // fullscreen is always false here, so the translucent theme is used.
        instance = builder.create(false, is_logo);
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance.show();
    }

    /**
     * Only the view references are cleared; the stored hint, progress and repair text survive for
     * the next rebuild.
     */
    public static void removeSplash() {
        if (instance != null) {
            instance.dismiss();
            instance = null;

            mPatchprogress = null;
            mPatchtip = null;
            mPatchrepair = null;
        }
    }

    /**
     * Does nothing while no non-logo splash is showing, and the text is stored only when it was
     * displayed.
     */
    public static void showPatcherHint(String hint,String progress)
    {
        if ((mPatchprogress == null || mPatchtip == null)) return;
        mPatchprogress.setText(progress);
        mPatchtip.setText(hint);
        mHint = hint;
        mProgress = progress;
    }

    public static void showPatcherRepair(String tip)
    {
        if ((mPatchrepair == null)) return;
        mPatchrepair.setText(tip);
        mRepairTip = tip;
    }

    /**
     * Left empty so the back key cannot dismiss the splash.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Holds the image for create, which builds the dialog and inflates its layout.
     */
    public static class Builder {
        private Context context;
        private Bitmap image;

        public Builder(Context context) {
            this.context = context;
        }

        public Bitmap getImage(){
            return this.image;
        }

        public void setImage(Bitmap b) {
            this.image = b;
        }

        public SplashDialog create(boolean fullscreen, boolean is_logo) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SplashDialog dialog;
            if (fullscreen) {
                dialog = new SplashDialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            } else {
                dialog = new SplashDialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
            View layout = null;

            Window window = dialog.getWindow();
            int uiOption;
            // From KITKAT on, immersive sticky mode keeps the system bars hidden again after the
            // user swipes them in.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            else{
                uiOption =  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            window.getDecorView().setSystemUiVisibility(uiOption);

            // Display cutout modes exist from API 28; short-edge mode lets the splash extend into
            // the cutout area.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // 异形全面屏开启全屏显示
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }

            if (is_logo)
            {
               layout = inflater.inflate(R.layout.splashlogo, null);
            }
            else
            {
                layout = inflater.inflate(R.layout.splashdialog, null);
            }
            dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            ((ImageView) layout.findViewById(R.id.img_splash)).setImageBitmap(this.getImage());

            // The patch text is placed by top margins taken from the bitmap height, at 65% for the
            // tip and 70% for the progress line. For a 2340-pixel-high splash the margins are 1521
            // and 1638.
            if (is_logo == false)
            {
                //show patcher hint
                int bitmapHeight = image.getHeight();
                TextView text = ((TextView) layout.findViewById(R.id.patchtip));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, (int)(bitmapHeight * 0.65), 0, 0);
                ll.alignWithParent = true;
                ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
                text.setLayoutParams(ll);
                mPatchtip = text;

                //show patcher percent
                TextView progress = ((TextView) layout.findViewById(R.id.patchprogress));
                RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ll1.setMargins(0, (int)(bitmapHeight * 0.70), 0, 0);
                ll1.alignWithParent = true;
                ll1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progress.setLayoutParams(ll1);
                mPatchprogress = progress;

                //patcher fail needs to repair
                mPatchrepair = ((TextView) layout.findViewById(R.id.patchrepair));
            }
            return dialog;
        }
    }

}
