/*
 * Builds an Instagram "add to story" intent from a ShareInfo and starts it for a result with
 * request code CODE. ShareInfo fields are repurposed: title holds the sticker image, text and desc
 * hold the top and bottom background colours, and image or videoUrl holds the background media.
 * When a remote URL or an in-memory bitmap must first become a local file, share starts an async
 * download or save and returns. The callback then updates the ShareInfo with the local path and
 * calls share again, or reports failure through sdkFacebook.shareFinished(false). Local files are
 * exposed through sdkFacebook.getUriForFile, and read access is granted to the Instagram package.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;

class InstagramShare {

    private static final String TAG = "InstagramShare";
    private static final String MEDIA_TYPE_IMAGE = "image/*";
    private static final String MEDIA_TYPE_VIDEO = "video/*";

    /**
     * These are bit flags. TYPE_FT_ONLY is set when the sticker matched, and the background image
     * or video bit is ORed in, e.g. sticker plus image gives 1|2 = 3.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_FT_ONLY = 1;
    private static final int TYPE_BG_IMAGE = 2;
    private static final int TYPE_BG_VIDEO = 4;

    /**
     * A request code taken from the tag's hash; the mask keeps it within 0..65535 even if Math.abs
     * overflowed on Integer.MIN_VALUE.
     */
    static final int CODE = Math.abs(TAG.hashCode()) & 0xFFFF;
    static void share(final Activity activity, final ShareInfo shareInfo, final SdkFacebook sdkFacebook) {


        String type = shareInfo.getType();
        String image = shareInfo.getImage();
        String videoPath = shareInfo.getVideoUrl();
        String topBg = shareInfo.getTitle();
        String bottomBg = shareInfo.getText();
        String attachJson = shareInfo.getDesc();
        String link = shareInfo.getLink();

        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        // The app id comes from the SDK property, and the string resource is the fallback when the
        // property is empty.
        String appId = SdkMgr.getInst().getPropStr("FACEBOOK_APPID");
        if(TextUtils.isEmpty(appId)) {
            appId = activity.getString(com.netease.h75na.R.string.facebook_app_id);
        }
        intent.putExtra("source_application", appId);
        // setFlags replaces any earlier flags, so NEW_TASK must be added after it with addFlags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!TextUtils.isEmpty(link)) {
            intent.putExtra("content_url", link);
        }

        try {
            boolean canHandle = false;
            int matchType = TYPE_NONE;
            if(!TextUtils.isEmpty(topBg)) {

                // The "http" prefix also covers "https". Remote stickers are downloaded first, and
                // re-entry then finds a local path here, so it goes on to the file check below.
                if(topBg.startsWith("http") || topBg.startsWith("ftp")) {

                    UniSdkUtils.i(TAG, "download it firstly");
                    DownloadImageFileAsyncTask.download(activity, topBg, new FbMediaProcessCallback() {
                        @Override
                        public void done(boolean isSuccessed, String path) {

                            if(isSuccessed) {
                                shareInfo.setTitle(path);
                                share(activity, shareInfo, sdkFacebook);
                            }
                            else {
                                sdkFacebook.shareFinished(false);
                            }
                        }
                    });
                    return;
                }
                File stickFile = new File(topBg);
                // A sticker path that does not exist is ignored, and matchType stays TYPE_NONE.
                if(stickFile.exists()) {
                    Uri stickUri = sdkFacebook.getUriForFile(topBg);
                    intent.putExtra("interactive_asset_uri", stickUri);
                    intent.setType(MEDIA_TYPE_IMAGE);
                    activity.grantUriPermission("com.instagram.android", stickUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    canHandle = true;
                    matchType = TYPE_FT_ONLY;
                }
            }
            // Colours are used only when they start with '#', e.g. "#33FF00"; any other value is
            // ignored.
            if(!TextUtils.isEmpty(bottomBg) && bottomBg.startsWith("#")) {
                intent.putExtra("top_background_color", bottomBg);
            }
            if(!TextUtils.isEmpty(attachJson) && attachJson.startsWith("#")) {
                intent.putExtra("bottom_background_color", attachJson);
            }

            if("TYPE_IMAGE".equals(type)) {

                // The bitmap is used only when no image string is given. The save task writes the
                // bitmap to a file and stores that path in the image field, so re-entry takes the
                // local-file branch below.
                if(TextUtils.isEmpty(image) && shareInfo.getShareBitmap() != null) {

                    SaveBitmapAsyncTask.save(activity, shareInfo, new FbMediaProcessCallback() {
                        @Override
                        public void done(boolean isSuccessed, String path) {

                            if(!isSuccessed) {
                                sdkFacebook.shareFinished(false);
                            }
                            else {
                                share(activity, shareInfo, sdkFacebook);
                            }
                        }
                    });
                    return;
                }
                if(!TextUtils.isEmpty(image) && (image.startsWith("http") || image.startsWith("ftp"))) {

                    UniSdkUtils.i(TAG, "not found share bitmap, but found a image uri");
                    UniSdkUtils.i(TAG, "download it firstly");
                    DownloadImageFileAsyncTask.download(activity, image, new FbMediaProcessCallback() {
                        @Override
                        public void done(boolean isSuccessed, String path) {

                            if(isSuccessed) {
                                shareInfo.setImage(path);
                                share(activity, shareInfo, sdkFacebook);
                            }
                            else {
                                sdkFacebook.shareFinished(false);
                            }
                        }
                    });
                    return;
                }
                if(!TextUtils.isEmpty(image)) {
                    File imageFile = new File(image);
                    if(image.contains("://") || imageFile.exists()) {
                        Uri imageUri = null;
                        if(image.contains("://")) {
                            // file://, content://
                            imageUri = Uri.parse(image);
                        }
                        else {
                            imageUri = sdkFacebook.getUriForFile(image);
                        }

                        // setDataAndType replaces the image type set by the sticker branch, so the
                        // type of the background media wins.
                        intent.setDataAndType(imageUri, MEDIA_TYPE_IMAGE);
                        activity.grantUriPermission("com.instagram.android", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        canHandle = true;
                        matchType |= TYPE_BG_IMAGE;
                    }
                }
            }
            else if("TYPE_VIDEO".equals(type)) {

                if(!TextUtils.isEmpty(videoPath)) {
                    // Remote video follows the same pattern as remote images: download, store the
                    // local path in videoUrl, then re-enter share.
                    if(videoPath.startsWith("http") || videoPath.startsWith("ftp")) {

                        DownloadVideoAsyncTask.downloadVideo(activity, "", videoPath, new FbMediaProcessCallback() {
                            @Override
                            public void done(boolean isSuccessed, String path) {

                                if(isSuccessed) {
                                    shareInfo.setVideoUrl(path);
                                    share(activity, shareInfo, sdkFacebook);
                                }
                                else {
                                    sdkFacebook.shareFinished(false);
                                }
                            }
                        });
                        return;
                    }
                    
                    if(!TextUtils.isEmpty(videoPath)) {
                        File videoFile = new File(videoPath);
                        if(videoFile.exists()) {
                            Uri videoUri = sdkFacebook.getUriForFile(videoPath);

                            intent.setDataAndType(videoUri, MEDIA_TYPE_VIDEO);
                            activity.grantUriPermission("com.instagram.android", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            canHandle = true;
                            matchType |= TYPE_BG_VIDEO;
                        }
                    }
                }
            }

            // Nothing usable was found, e.g. TYPE_IMAGE with a missing file and no sticker.
            if(!canHandle) {
                UniSdkUtils.e(TAG, "parameters not ready, please check your ShareInfo: " + shareInfo);
                sdkFacebook.shareFinished(false);
            }
            else {

                // In the sticker-only case, any existing local image or video file is still
                // attached as background, whatever the share type. URI strings with "://" are not
                // considered here.
                if(matchType == TYPE_FT_ONLY) {
                    if(!TextUtils.isEmpty(image) && new File(image).exists()) {
                        Uri imageUri = sdkFacebook.getUriForFile(image);
                        intent.setDataAndType(imageUri, MEDIA_TYPE_IMAGE);
                        activity.grantUriPermission("com.instagram.android", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    else if(!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                        Uri videoUri = sdkFacebook.getUriForFile(videoPath);
                        intent.setDataAndType(videoUri, MEDIA_TYPE_VIDEO);
                        activity.grantUriPermission("com.instagram.android", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                PackageManager pm = activity.getPackageManager();
                // From API 30, package visibility can make resolveActivity return null even when
                // Instagram is installed, so the launch is tried anyway. If no app handles it,
                // startActivityForResult throws ActivityNotFoundException, which the catch below
                // turns into a failed share.
                if (pm.resolveActivity(intent, 0) != null || Build.VERSION.SDK_INT >= 30) {
                    activity.startActivityForResult(intent, CODE);
                } else {
                    UniSdkUtils.e(TAG, "can not handle this intent: " + intent);
                    sdkFacebook.shareFinished(false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            sdkFacebook.shareFinished(false);
        }
    }
}
