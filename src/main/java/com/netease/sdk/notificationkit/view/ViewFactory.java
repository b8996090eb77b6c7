/*
 * Picks the notification view implementation from the requested type, the device model and
 * manufacturer, and the API level.
 */
package com.netease.sdk.notificationkit.view;

import android.app.Notification;
import android.os.Build;

import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.Arrays;
import java.util.List;

public class ViewFactory {
    public static NotificationViewImp createView(boolean isCustomView , Notification.Builder builder){
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String model = android.os.Build.MODEL;
        int version = android.os.Build.VERSION.SDK_INT;
        // 一些适配性不好的机型
        List<String> specialModels = Arrays.asList("Redmi K30 5G", "M2004J7AC", "Redmi 6");
        boolean isSpecial = false;
        // Marks the device special if its model is one of the listed names, or if its manufacturer
        // matches the checked substring and it runs API 26 or lower.
        if (specialModels.contains(model) || (manufacturer.contains("xiaomi") && version <= Build.VERSION_CODES.O)) {
            isSpecial = true;
            NotificationLogger.d("specialModels：" + specialModels + ", model: "+ model);
        }

        // Returns the custom view only when it was requested, the API level is 24 or higher and
        // the device is not special; every other case gets the default view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isSpecial){
             if(isCustomView){
                return new CustomView(builder);
            }else{
                return new DefaultView(builder);
            }
        }
        return new DefaultView(builder);
    }

}
