/*
 * Hosts a BaseApi delegate chosen by class name from the launching intent. onCreate sets the
 * orientation, a transparent background, the loading layout and the locale. It then builds the
 * delegate with BaseApi.createInstance and finishes if the name is empty or no instance comes
 * back. After that, lifecycle, result, back and focus callbacks go to the delegate, and SdkContext
 * state is saved and restored together with the delegate's own.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

public class MpayActivityStub extends Activity {
    /**
     * Stays null when no class is named or creation fails; every callback checks for null, and in
     * that case onCreate has already finished the activity.
     */
    private BaseApi delegate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity has already begun finishing when the delegate hears
        // about the back press.
        super.onBackPressed();
        if (delegate != null) {
            delegate.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same orientation rule as MpayActivity, where 3 skips the request and failures
        // are ignored, but here it is applied after super.onCreate.
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable throwable) {
                //ignore
            }
        }

        Window window = getWindow();
        if(window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        // The loading layout is shown before the class name is checked, so it appears even for a
        // launch that finishes right away.
        setContentView(R.layout.netease_mpay_oversea__loading_layout);
        CommonUtils.applyLocale(this);
        try {
            UiUtils.setImmersiveLayout(window);
        } catch (Throwable throwable) {
            //ignore
        }

        Intent intent = getIntent();

        String className = intent.getStringExtra("class_name");
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }
        delegate = BaseApi.createInstance(className);
        if (delegate != null) {
            // The delegate gets this activity before its onCreate so it can use it while creating.
            delegate.setActivity(this);
            delegate.onCreate(savedInstanceState);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            UiUtils.setImmersiveLayout(getWindow());
        } catch (Throwable throwable) {
            //ignore
        }
        if (delegate != null) {
            delegate.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // SdkContext state comes back before the delegate restores its own.
        SdkContext.getInstance().restoreState(savedInstanceState);
        if (delegate != null) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SdkContext state is saved next to the delegate's so both survive recreation together.
        SdkContext.getInstance().saveState(outState);
        if (delegate != null) {
            delegate.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive layout is reapplied whenever focus returns; a failure is logged, not
        // thrown.
        if (hasFocus) {
            try {
                UiUtils.setImmersiveLayout(getWindow());
            } catch (Throwable throwable) {
                Logger3.logException(throwable);
            }
        }
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasFocus);
        }
    }
}
