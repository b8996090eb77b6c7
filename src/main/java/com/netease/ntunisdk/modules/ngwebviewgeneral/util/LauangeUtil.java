/*
 * Fills public static text fields that the web view's dialogs and tips read. Chinese is chosen
 * when the config's language code starts with "zh" in any case, and English otherwise, including
 * when the config or its code is null. init sets the button and save-image texts.
 * getPermissionText sets the permission request texts for one request code, so those fields hold
 * whatever the last matching call wrote.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.app.Activity;

import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;

/** The web view's own texts (permission request, save-image dialog and tips) in the page's language: Chinese or English. */
public class LauangeUtil {
    /**
     * The one request code getPermissionText recognises; any other code leaves msg, refuseTip and
     * settingTip as they were.
     */
    public static final int REQUEST_SAVE_IMAGE = 329;

    /**
     * msg, refuseTip and settingTip stay "" until getPermissionText is called with
     * REQUEST_SAVE_IMAGE; init never writes them.
     */
    public static String msg = "";
    public static String sure = "";
    public static String cancel = "";
    public static String refuseTip = "";
    public static String settingTip = "";
    public static String enablePermissionTip = "false";
    public static String saveImageSuccessTip = "";
    public static String saveImageFailTip = "";
    public static String saveImageTittle = "";
    public static String saveImageCancel = "";
    public static String saveImageSure = "";

    private static boolean isChinese(WebViewConfig config) {
        String code = config == null ? null : config.getLanguageCode();
        // "zh", "zh_CN" and "ZH-tw" all count as Chinese; "en", "" and a null code do not.
        return code != null && code.toLowerCase().startsWith("zh");
    }

    public static void init(Activity activity, WebViewConfig config) {
        boolean zh = isChinese(config);
        sure = zh ? "确定" : "OK";
        cancel = zh ? "取消" : "Cancel";
        saveImageSuccessTip = zh ? "图片已保存到相册" : "The picture was saved to the album";
        saveImageFailTip = zh ? "图片保存失败" : "The picture could not be saved";
        saveImageTittle = zh ? "保存图片" : "Save picture";
        // The save dialog's cancel button takes the generic cancel text, so each init sets both to
        // the same language.
        saveImageCancel = cancel;
        saveImageSure = zh ? "保存" : "Save";
    }

    public static void getPermissionText(Activity activity, int requestCode, WebViewConfig config) {
        boolean zh = isChinese(config);
        if (requestCode == REQUEST_SAVE_IMAGE) {
            msg = zh ? "保存图片需要访问您的相册" : "Saving the picture needs access to your photos";
            refuseTip = zh ? "未获得相册权限，无法保存图片" : "Without access to your photos the picture can't be saved";
            settingTip = zh ? "请在设置中允许访问相册" : "Allow access to your photos in Settings";
        }
    }
}
