/*
 * Handles the "ScreenBrightness" extension call, which assumes the Context is an Activity.
 * "getter" reads the system brightness setting, divides it by the device maximum and replies with
 * the ratio as a two-decimal string. "setter" checks that a value lies between 0 and 1 and applies
 * it to the current activity window without a reply.
 */
package com.netease.ntunisdk.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

import java.util.Locale;

public class ScreenBrightness implements ExtendFuncManager.ExtendFuncInterface {

    private final static String TAG = "ScreenBrightness";

    private final static String[] METHODIS = {"ScreenBrightness"};

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase p, Context context) {
        try {

            String behavior = jsonObject.optString("behavior");
            if("getter".equalsIgnoreCase(behavior)) {
                float br = ((Activity) context).getWindow().getAttributes().screenBrightness;
                // Looks up the framework maximum by resource name and falls back to 255 when it is
                // 0. If the name is not found, getIdentifier returns 0, getInteger throws, and the
                // outer catch ends the call without a reply.
                int resId = context.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
                int max = context.getResources().getInteger(resId);
                if (max == 0) max = 255;

                UniSdkUtils.i(TAG, "系统的最大亮度为: " + max);

                // Some models report an unusable maximum; use 128 instead
                UniSdkUtils.i(TAG, "Build.MODEL: " + Build.MODEL);
                // For the listed models, a reported maximum above 10000 is replaced by 128; the
                // next check does the same for one model reporting exactly 4095.
                if( ("22127RK46C".equalsIgnoreCase(Build.MODEL) || "23049RAD8C".equalsIgnoreCase(Build.MODEL)) && max > 10000) {
                    max = 128;
                    UniSdkUtils.i(TAG, "系统的最大亮度为: " + max);
                }

                if( "23054RA19C".equalsIgnoreCase(Build.MODEL) && max == 4095) {
                    max = 128;
                    UniSdkUtils.i(TAG, "系统的最大亮度为: " + max);
                }



                // Reads the stored setting, defaulting to half the maximum when absent. Example:
                // res 64 with max 128 gives 64/128 = 0.50, formatted as "0.50".
                int res = Settings.System.getInt(context.getContentResolver(), "screen_brightness", max/2);

                UniSdkUtils.i(TAG, "res: " + res);
                br = (float)(res+0.0)/(float)max;

                // Locale.US keeps a dot as the decimal separator. The ratio is not clamped, so a
                // setting above max yields a value over 1.
                jsonObject.put("brightness", String.format(Locale.US, "%.2f", br));
                p.extendFuncCall(jsonObject.toString());
            }
            else if("setter".equalsIgnoreCase(behavior)) {
                // Non-numeric input and values outside [0, 1] both reply PARAM_ERROR and stop
                // before the window is touched.
                String str = jsonObject.optString("brightness");

                float br = 0f;
                try{
                    br = Float.parseFloat(str);
                }
                catch(NumberFormatException e)
                {
                    jsonObject.put("respCode", ExtendCode.PARAM_ERROR.getCode());
                    jsonObject.put("respMsg", ExtendCode.PARAM_ERROR.getDescribe());
                    p.extendFuncCall(jsonObject.toString());
                    return;
                }

                if(br > 1.0f || br < 0.0f)
                {
                    jsonObject.put("respCode", ExtendCode.PARAM_ERROR.getCode());
                    jsonObject.put("respMsg", ExtendCode.PARAM_ERROR.getDescribe());
                    p.extendFuncCall(jsonObject.toString());
                    return;
                }

                UniSdkUtils.i(TAG, "br: "+br);

                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Sets the brightness override on this window's attributes only; the system
                // brightness setting is not written.
                lp.screenBrightness = br;
                window.setAttributes(lp);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase p, Context activity, Object... o) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase p, Context context) {

    }

    @Override
    public void onResume(SdkBase p, Context context) {

    }
}
