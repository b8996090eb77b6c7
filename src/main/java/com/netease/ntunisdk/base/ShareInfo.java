/*
 * Mutable holder of one share request: the text fields start as "" and the numbers and flags as 0
 * or false, so a getter never returns null for them. obj2JsonStr turns the request into a JSON
 * string. It carries the text, number and flag fields, the friends joined by commas, and each
 * message map that was set. The two bitmaps are kept only on the object and never go into the
 * JSON.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the game shares: the type (TYPE_LINK, TYPE_IMAGE, TYPE_VIDEO, ...) and the target share channel (108 Facebook,
 * 113 VK, ...), with its texts, link, image and the friends it is sent to
 */
public class ShareInfo {
    private String type = "";
    private int shareChannel = 0;
    private String title = "";
    private String text = "";
    private String desc = "";
    private String link = "";
    private String image = "";
    private String videoUrl = "";
    private String templateId = "";
    private Bitmap shareBitmap;
    private Bitmap shareThumb;
    private boolean showShareDialog = false;
    /**
     * Never null: it starts as an empty list, and the setter replaces null with a new one.
     */
    private List<String> toUserList = new ArrayList<>();
    /**
     * These three maps stay null until set, and obj2JsonStr leaves out any that are null.
     */
    private Map<String, String> textMsg;
    private Map<String, String> linkTextMsg;
    private Map<String, String> altTextMsg;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public Bitmap getShareBitmap() { return shareBitmap; }
    public void setShareBitmap(Bitmap shareBitmap) { this.shareBitmap = shareBitmap; }
    public void setShareThumb(Bitmap shareThumb) { this.shareThumb = shareThumb; }
    public void setShowShareDialog(boolean showShareDialog) { this.showShareDialog = showShareDialog; }
    public void setToUserList(List<String> toUserList) { this.toUserList = toUserList == null ? new ArrayList<>() : toUserList; }
    public void setTextMsg(Map<String, String> textMsg) { this.textMsg = textMsg; }
    public void setLinkTextMsg(Map<String, String> linkTextMsg) { this.linkTextMsg = linkTextMsg; }
    public void setAltTextMsg(Map<String, String> altTextMsg) { this.altTextMsg = altTextMsg; }

    /** The friends the share is sent to, comma-separated */
    public String getToUser() {
        // For example, ["a","b"] gives "a,b", and an empty list gives "".
        return TextUtils.join(",", toUserList);
    }

    public static String obj2JsonStr(ShareInfo info) {
        JSONObject obj = new JSONObject();
        // Everything is inside the try, so a null info throws on its first field and the method
        // returns "{}". Any other failure returns the keys put so far.
        try {
            obj.put("type", info.type);
            obj.put("shareChannel", info.shareChannel);
            obj.put("title", info.title);
            obj.put("text", info.text);
            obj.put("desc", info.desc);
            obj.put("link", info.link);
            obj.put("image", info.image);
            obj.put("videoUrl", info.videoUrl);
            obj.put("templateId", info.templateId);
            obj.put("showShareDialog", info.showShareDialog);
            obj.put("toUser", info.getToUser());
            // new JSONObject(Map) copies the entries, so later changes to the map do not affect
            // the JSON.
            if (info.textMsg != null) obj.put("textMsg", new JSONObject(info.textMsg));
            if (info.linkTextMsg != null) obj.put("linkTextMsg", new JSONObject(info.linkTextMsg));
            if (info.altTextMsg != null) obj.put("altTextMsg", new JSONObject(info.altTextMsg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
