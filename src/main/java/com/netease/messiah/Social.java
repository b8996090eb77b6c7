/*
 * Connects the share SDK (SdkMgr) to native code: requests come in through shareToFriend, share
 * and fetchToken, and outcomes go out through the native NativeOnShareEnd. Each share path maps a
 * SOCIAL_* type to an SDK channel code with getSharePlatform and checks the target with
 * hasSharePlatformInstalled. It then fills a ShareInfo from the arguments or from a JSON parameter
 * string and posts SdkMgr.ntShare to the activity's UI thread. Image files are decoded and scaled
 * by getThumbBitmap and checkShareBitmap before they are attached. initialize must run once to
 * register this object as the SDK share listener and publish the static instance, and completions
 * then come back through onShareFinished.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements OnShareListener {
    /**
     * The SOCIAL_* values are the type codes the share methods accept, and getSharePlatform turns
     * them into SDK channel codes. SOCIAL_LINE and SOCIAL_WHATSAPP have no mapping there, so
     * shareToFriend and share reject them with result 999.
     */
    public static final int SOCIAL_YIXIN = 1;
    public static final int SOCIAL_SINA_WEIBO = 2;
    public static final int SOCIAL_WEIXIN = 3;
    public static final int SOCIAL_FACEBOOK = 4;
    public static final int SOCIAL_TWITTER = 5;
    public static final int SOCIAL_FACEBOOK_MESSENGER = 6;
    public static final int SOCIAL_QQ = 7;
    public static final int SOCIAL_LINE = 8;
    public static final int SOCIAL_WHATSAPP = 9;
    public static final int SOCIAL_LINE_GAME = 10;
    public static final int SOCIAL_TIKTOK = 11;
    public static final int SOCIAL_DOUYIN = 12;
    public static final int SOCIAL_GODLIKE = 13;

    private static final String TAG = "Messiah Social";
    /**
     * Longest side, in pixels, that getThumbBitmap scales a thumbnail down to.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Longest side, in pixels, a shared image may have before checkShareBitmap scales it down.
     */
    private static final int MAX_SHARE_SIZE = 1280;
    /**
     * SDK channel code that getSharePlatform returns for SOCIAL_LINE_GAME.
     */
    private static final int NT_SHARE_TYPE_LINE_GAME = 300;

    private Activity m_context;
    private boolean m_is_init = false;
    /**
     * Set only by initialize, so it stays null for an object that was constructed but never
     * initialized.
     */
    public static Social instance = null;

    static {
        // Loads the native library before any native method of this class can run, including
        // NativeRegisterClass in the constructor.
        System.loadLibrary("Game");
    }

    public Social(Activity context) {
        this.m_context = context;
        // Registers with the native side on every construction; SDK listener registration happens
        // separately in initialize.
        NativeRegisterClass();
    }

    /**
     * Returns the initialized instance, or null (and logs it) when no object has run initialize
     * yet.
     */
    public static Social getInstance() {
        Log.d("Social", "getSocial");
        if(instance == null) {
            Log.d("Social", "instance is null");
        }
        return instance;
    }

    /**
     * Guarded by m_is_init, so repeated calls register the listener and set instance only once per
     * object; initializing a second object replaces the static instance.
     */
    public void initialize() {
        if (!m_is_init) {
            SdkMgr.getInst().setShareListener(this, 1);
            m_is_init = true;
            instance = this;
        }
        
    }

    /**
     * Scales an image so its longer side is at most THUMB_SIZE while keeping the aspect ratio. For
     * example, 600x300 gives ratio 0.25 and a 150x75 thumbnail. Images already within the limit,
     * and null, are returned as given, and the input is not recycled here.
     */
    private Bitmap getThumbBitmap(Bitmap thumb) {
        if (thumb == null) {
            Log.d(TAG, "thumb empty");
            return thumb;
        }
        
        int width = thumb.getWidth();
        int height = thumb.getHeight();
        // The float cast matters: with integer division, any image larger than THUMB_SIZE would
        // give ratio 0.
        float ratio = THUMB_SIZE / (float)Math.max(width, height);
        if (ratio < 1) {
            width = (int)(width * ratio);
            height = (int)(height * ratio);
            thumb = Bitmap.createScaledBitmap(thumb, width, height, true);
        }
        return thumb;
    }

    /**
     * Caps the longer side at MAX_SHARE_SIZE. For example, 2560x1440 gives ratio 0.5 and a
     * 1280x720 copy, after which the input bitmap is recycled and the caller must use only the
     * returned one. Smaller images and null come back unchanged.
     */
    private Bitmap checkShareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = MAX_SHARE_SIZE / (float)Math.max(width, height);
        if (ratio < 1) {
            width = (int)(width * ratio);
            height = (int)(height * ratio);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap.recycle();
            return resizedBitmap;
        }
        return bitmap;
    }

    /**
     * Acts only for SOCIAL_FACEBOOK and sends a ShareInfo of type TYPE_GET_RTMP on that channel
     * instead of a share. Other types return with no callback.
     */
    public void fetchToken(final int app_type) {
        if (app_type != Social.SOCIAL_FACEBOOK) {
            return;
        }
        int share_channel = getSharePlatform(app_type, false);
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(share_channel);
        shareInfo.setType("TYPE_GET_RTMP");
        // The SDK call is posted to the UI thread, so this method returns before the request is
        // made; shareInfo is final so the Runnable can capture it.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Shares with explicit arguments, and cycle selects the alternate channel code for the types
     * that have one. Null and empty strings are both treated as absent.
     */
    public void shareToFriend(int app_type, String title, String message, String image_path, String image_url, String link, boolean cycle) {
        int share_channel = getSharePlatform(app_type, cycle);
        // Code 0 means getSharePlatform has no mapping: the failure goes to native code with
        // result 999, and the SDK is not called.
        if (share_channel == 0) {
            NativeOnShareEnd(app_type, 999, "Do not support such share platform");
            return;
        }
        if (!hasSharePlatformInstalled(app_type)) {
            NativeOnShareEnd(app_type, 999, "share platform not installed");
            return;
        }
        Log.d(TAG, "app_type:"+String.valueOf(app_type));
        Log.d(TAG, "title:"+title);
        Log.d(TAG, "message:"+message);
        Log.d(TAG, "image_path:"+image_path);
        Log.d(TAG, "image_url:"+image_url);
        Log.d(TAG, "link:"+link);
        Log.d(TAG, "cycle:"+String.valueOf(cycle));
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(share_channel);
        Boolean hasImagePath = true;
        Boolean hasImageUrl = true;
        Boolean hasLink = true;
        if (image_path == null || image_path.equals("")) {
            hasImagePath = false;
        }
        if (image_url == null || image_url.equals("")) {
            hasImageUrl = false;
        }
        if (link == null || link.equals("")) {
            hasLink = false;
        }
        shareInfo.setTitle(title);
        shareInfo.setText(message);
        shareInfo.setDesc(message);
        if(app_type==SOCIAL_FACEBOOK) {
            shareInfo.setShowShareDialog(true);
        }

        if (hasImagePath) {
            Log.d(TAG, "deal with image path----");
            // For these three types the decoded file always supplies a thumbnail, but it supplies
            // the full-size bitmap only when no image URL or link is given.
            if (app_type == Social.SOCIAL_WEIXIN || app_type == Social.SOCIAL_YIXIN || app_type == Social.SOCIAL_SINA_WEIBO) {
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                // The thumbnail is made before checkShareBitmap because that call recycles the
                // decoded bitmap when it exceeds MAX_SHARE_SIZE. In that case getThumbBitmap has
                // already produced a separate scaled copy.
                Bitmap thumb_bmp = getThumbBitmap(bmp);
                bmp = checkShareBitmap(bmp);
                if (!hasImageUrl && !hasLink) {
                    shareInfo.setShareBitmap(bmp);
                }

                shareInfo.setShareThumb(thumb_bmp);
            } else if (app_type == SOCIAL_FACEBOOK || app_type == Social.SOCIAL_FACEBOOK_MESSENGER){
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                bmp = checkShareBitmap(bmp);
                if (!hasImageUrl && !hasLink) {
                    shareInfo.setShareBitmap(bmp);
                    shareInfo.setType("TYPE_IMAGE");
                    shareInfo.setImage(image_path);
                }
            } else {
                // Other channels receive the file path itself rather than a decoded bitmap.
                shareInfo.setImage(image_path);
                shareInfo.setType("TYPE_IMAGE");
            }

        }

        // An image URL replaces any path stored by setImage above. For the two Facebook type codes
        // it also makes the share TYPE_LINK.
        if (hasImageUrl) {
            Log.d(TAG, "deal with image url");
            shareInfo.setImage(image_url);
            if (app_type == SOCIAL_FACEBOOK || app_type == Social.SOCIAL_FACEBOOK_MESSENGER) {    
                shareInfo.setType("TYPE_LINK");
            }
        }

        if (hasLink) {
            shareInfo.setLink(link);
            if (app_type == SOCIAL_FACEBOOK || app_type == Social.SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }
        }

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Shares using a JSON object string of options. SOCIAL_LINE_GAME and SOCIAL_TIKTOK go to their
     * own handlers before the channel and installation checks, so those checks do not apply to
     * them. The recognised keys are title, message, imgpath, imgurl, link, videopath and cycle,
     * and each missing key defaults to an empty string.
     */
    public void share(int type, String param) {
        if(type==SOCIAL_LINE_GAME) {
            shareToLineGame(type, param);
            return;
        }
        if(type==SOCIAL_TIKTOK) {
            shareToTiktok(type, param);
            return;
        }

        // Values are read with getString and stored as strings. A malformed string is printed and
        // leaves the map empty, so every field takes its default.
        Map param_map = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                param_map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException jsonObject) {
            jsonObject.printStackTrace();
        }

        String title = param_map.containsKey("title") ? (String)param_map.get("title") : "";
        String message = param_map.containsKey("message") ? (String)param_map.get("message") : "";
        String image_path = param_map.containsKey("imgpath") ? (String)param_map.get("imgpath") : "";
        String image_url = param_map.containsKey("imgurl") ? (String)param_map.get("imgurl") : "";
        String link = param_map.containsKey("link") ? (String)param_map.get("link") : "";
        String video_path = param_map.containsKey("videopath") ? (String)param_map.get("videopath") : "";
        // parseBoolean yields true only for the text true (ignoring case); an absent or other
        // value gives false.
        boolean cycle = Boolean.parseBoolean(param_map.containsKey("cycle") ? (String)param_map.get("cycle") : "");
    
        int share_channel = getSharePlatform(type, cycle);
        if (share_channel == 0) {
            NativeOnShareEnd(type, 999, "Do not support such share platform");
            return;
        }
        if (!hasSharePlatformInstalled(type)) {
            NativeOnShareEnd(type, 999, "share platform not installed");
            return;
        }
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(share_channel);
        Boolean hasImagePath = true;
        Boolean hasImageUrl = true;
        Boolean hasLink = true;
        Boolean hasVideo = true;
        Boolean isTextOnly = false;
        if (image_path == null || image_path.equals("")) {
            hasImagePath = false;
        }
        if (image_url == null || image_url.equals("")) {
            hasImageUrl = false;
        }
        if (link == null || link.equals("")) {
            hasLink = false;
        }
        if (video_path == null || video_path.equals("")) {
            hasVideo = false;
        }
        // A share with none of the four attachments is sent as TYPE_TEXT_ONLY.
        if (!hasImagePath && !hasImageUrl && !hasLink && !hasVideo) {
            isTextOnly = true;
        }
        shareInfo.setTitle(title);
        shareInfo.setText(message);
        shareInfo.setDesc(message);
        if(type==SOCIAL_FACEBOOK) {
            shareInfo.setShowShareDialog(true);
        }

        if (hasImagePath) {
            Log.d(TAG, "deal with image path----");
            if (type == Social.SOCIAL_WEIXIN || type == Social.SOCIAL_YIXIN || type == Social.SOCIAL_SINA_WEIBO) {
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                Bitmap thumb_bmp = getThumbBitmap(bmp);
                bmp = checkShareBitmap(bmp);
                if (!hasImageUrl && !hasLink) {
                    shareInfo.setShareBitmap(bmp);
                }
                shareInfo.setShareThumb(thumb_bmp);
            } else if (type == SOCIAL_FACEBOOK || type == Social.SOCIAL_FACEBOOK_MESSENGER){
                Bitmap bmp = BitmapFactory.decodeFile(image_path);
                bmp = checkShareBitmap(bmp);
                if (!hasImageUrl && !hasLink) {
                    shareInfo.setShareBitmap(bmp);
                    shareInfo.setType("TYPE_IMAGE");
                    shareInfo.setImage(image_path);
                }
            } else {
                shareInfo.setImage(image_path);
                shareInfo.setType("TYPE_IMAGE");
            }
        }

        if (hasImageUrl) {
            Log.d(TAG, "deal with image url");
            shareInfo.setImage(image_url);
            if (type == SOCIAL_FACEBOOK || type == Social.SOCIAL_FACEBOOK_MESSENGER) {    
                shareInfo.setType("TYPE_LINK");
            }
        }

        if (hasLink) {
            shareInfo.setLink(link);
            if (type == SOCIAL_FACEBOOK || type == Social.SOCIAL_FACEBOOK_MESSENGER) {
                shareInfo.setType("TYPE_LINK");
            }
        }

        // The video is applied last among the attachments, so TYPE_VIDEO overrides any TYPE_IMAGE
        // or TYPE_LINK set above. For example, imgpath plus videopath on a channel in the else
        // branch ends as TYPE_VIDEO with the image path still set.
        if (hasVideo) {
            shareInfo.setVideoUrl(video_path);
            shareInfo.setType("TYPE_VIDEO");
        }

        if (isTextOnly) {
            shareInfo.setType("TYPE_TEXT_ONLY");
        }

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Needs the keys templateId and userId and the pairs textMsgKey/textMsgVal,
     * subTextMsgKey/subTextMsgVal and linkTextMsgKey/linkTextMsgVal; the
     * altTextMsgKey/altTextMsgVal pair is optional. A missing required key only logs and returns,
     * with no SDK call and no NativeOnShareEnd.
     */
    private void shareToLineGame(int type, String param) {
        if(type!=SOCIAL_LINE_GAME) {
            return;
        }

        Map param_map = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                param_map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException jsonObject) {
            jsonObject.printStackTrace();
        }

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(getSharePlatform(type, false));

        if(!param_map.containsKey("templateId")) {
            Log.d(TAG, "templateId not found");
            return;
        }
        shareInfo.setTemplateId((String)param_map.get("templateId"));

        List<String> toList = new ArrayList<String>();
        if(!param_map.containsKey("userId")) {
            Log.d(TAG, "userId not found");
            return;
        }
        toList.add((String)param_map.get("userId"));

        if(!param_map.containsKey("textMsgKey") || !param_map.containsKey("textMsgVal")) {
            Log.d(TAG, "textMsgKey or textMsgVal not found");
            return;
        }
        // The title is a one-entry JSON object text built by formatting; for example, key en and
        // value Hi give {"en":"Hi"}.
        String title = String.format("{\"%s\":\"%s\"}", param_map.get("textMsgKey"), param_map.get("textMsgVal"));

        Map textMsg = new HashMap();
        if(!param_map.containsKey("subTextMsgKey") || !param_map.containsKey("subTextMsgVal")) {
            Log.d(TAG, "subTextMsgKey or subTextMsgVal not found");
            return;
        } else {
            textMsg.put(param_map.get("subTextMsgKey"), param_map.get("subTextMsgVal"));
        }

        Map altTextMsg = new HashMap();
        // The alt pair is passed to the SDK only when both of its keys are present.
        if(param_map.containsKey("altTextMsgKey") && param_map.containsKey("altTextMsgVal")) {
            altTextMsg.put(param_map.get("altTextMsgKey"), param_map.get("altTextMsgVal"));
        }

        Map linkTextMsg = new HashMap();
        if(param_map.containsKey("linkTextMsgKey") && param_map.containsKey("linkTextMsgVal")) {
            linkTextMsg.put(param_map.get("linkTextMsgKey"), param_map.get("linkTextMsgVal"));
        } else {
            Log.d(TAG, "linkTextMsgKey or linkTextMsgVal not found");
            return;
        }

        shareInfo.setToUserList(toList);
        shareInfo.setTitle(title);
        shareInfo.setTextMsg(textMsg);
        if(!altTextMsg.isEmpty()) {
            shareInfo.setAltTextMsg(altTextMsg);
        }
        shareInfo.setLinkTextMsg(linkTextMsg);

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * Sends a TYPE_VIDEO share from the videoUrl key. Without that key it logs and returns without
     * notifying native code.
     */
    private void shareToTiktok(int type, String param) {
        if(type!=SOCIAL_TIKTOK) {
            return;
        }

        Map param_map = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                param_map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException jsonObject) {
            jsonObject.printStackTrace();
        }

        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(getSharePlatform(type, false));
        shareInfo.setType("TYPE_VIDEO");

        if(!param_map.containsKey("videoUrl")) {
            Log.d(TAG, "videoUrl not found");
            return;
        }
        shareInfo.setVideoUrl((String)param_map.get("videoUrl"));

        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkMgr.getInst().ntShare(shareInfo);
            }
        });
    }

    /**
     * This SDK completion callback does not know which type was shared, so it reports type 0. The
     * result is 0 for success or -1 for failure, with the SDK's NT_CALLBACK_MESSAGE property as
     * the message, or an empty string when that property is null.
     */
    @Override
    public void onShareFinished(boolean is_succ) {
        Log.d(TAG, "on share finished");
        String msg = SdkMgr.getInst().getPropStr("NT_CALLBACK_MESSAGE");
        if (msg == null) {
            NativeOnShareEnd(0, is_succ ? 0 : -1, "");
        } else {
            NativeOnShareEnd(0, is_succ ? 0 : -1, msg);
        }
    }

    /**
     * Asks the package manager for the package. A lookup that throws, as it does for a package
     * that is not installed, counts as not installed.
     */
    boolean hasPackageInstalled(String targetPackage) {
        boolean installed = true;

        try {
            PackageManager pm = m_context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(targetPackage, 0);
            if (packageInfo == null) {
                installed = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * Some types are checked through the SDK's platform query and others by looking up an app
     * package; SOCIAL_LINE and SOCIAL_LINE_GAME share one package. Any type not listed here
     * returns true.
     */
    public boolean hasSharePlatformInstalled(int social_type) {
        if (social_type == Social.SOCIAL_YIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Yixin");
        } else if (social_type == Social.SOCIAL_SINA_WEIBO) {
            return SdkMgr.getInst().ntHasPlatform("Weibo");
        } else if (social_type == Social.SOCIAL_WEIXIN) {
            return SdkMgr.getInst().ntHasPlatform("Weixin");
        } else if (social_type == Social.SOCIAL_FACEBOOK) {
            return hasPackageInstalled("com.facebook.katana");
        } else if (social_type == Social.SOCIAL_TWITTER) {
            return hasPackageInstalled("com.twitter.android");
        } else if (social_type == Social.SOCIAL_FACEBOOK_MESSENGER) {
            return hasPackageInstalled("com.facebook.orca");
        } else if (social_type == Social.SOCIAL_QQ) {
            return SdkMgr.getInst().ntHasPlatform("QQ");
        } else if (social_type == Social.SOCIAL_LINE || social_type == Social.SOCIAL_LINE_GAME) {
            return hasPackageInstalled("jp.naver.line.android");
        } else if (social_type == Social.SOCIAL_TIKTOK) {
            return SdkMgr.getInst().ntHasPlatform("TikTok");
        } else if (social_type == Social.SOCIAL_DOUYIN) {
            return SdkMgr.getInst().ntHasPlatform("douyinshare");
        } else if (social_type == Social.SOCIAL_GODLIKE) {
            return SdkMgr.getInst().ntHasPlatform("Godlike");
        }

        return true;
    }

    public static native void NativeRegisterClass();

    /**
     * Reports the share outcome to native code: 0 for success, -1 for an SDK failure, or 999 when
     * the share was rejected before the SDK call, plus a message.
     */
    public static native void NativeOnShareEnd(int social_type, int result, String msg);

    /**
     * Returns the SDK channel code for a type, or 0 when the type has none. cycle matters only for
     * SOCIAL_YIXIN, SOCIAL_WEIXIN and SOCIAL_QQ, each of which has a pair of codes; for example,
     * SOCIAL_WEIXIN gives 102 with cycle and 101 without.
     */
    public int getSharePlatform(int type, boolean cycle) {
        int share_type = 0;

        if (type == Social.SOCIAL_YIXIN) {
            if (cycle) {
                share_type = 104;
            } else {
                share_type = 103;
            }
        } else if (type == Social.SOCIAL_WEIXIN) {
            if (cycle) {
                share_type = 102;
            } else {
                share_type = 101;
            }
        } else if (type == Social.SOCIAL_SINA_WEIBO) {
            share_type = 100;
        } else if (type == Social.SOCIAL_FACEBOOK) {
            share_type = 108;
        } else if (type == Social.SOCIAL_TWITTER) {
            share_type = 111;
        } else if (type == Social.SOCIAL_FACEBOOK_MESSENGER) {
            share_type = 115;
        } else if (type == Social.SOCIAL_QQ) {
            if (cycle) {
                share_type = 106;
            } else {
                share_type = 105;
            }
        } else if (type == Social.SOCIAL_LINE_GAME) {
            share_type = NT_SHARE_TYPE_LINE_GAME;
        } else if (type == Social.SOCIAL_DOUYIN) {
            share_type = 302;
        } else if (type == Social.SOCIAL_TIKTOK) {
            share_type = 305;
        } else if (type == Social.SOCIAL_GODLIKE) {
            share_type = 124;
        }

            return share_type;
    }

}
