/*
 * Implements a VK channel in inner mode: it has no login, payment or user upload of its own,
 * reports init finished at once, and its real work is sharing to VK plus two extendFunc commands.
 * share needs a VK access token; without one it only starts VK login with the friends, wall,
 * photos and groups scope and returns, so the caller has to share again after logging in. With a
 * token it builds a VK share dialog and reports the outcome through shareFinished on the SdkMgr
 * instance. extendFunc dispatches on a "methodId" field.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVkRussian extends SdkBase {
	//设置TAG
	private static final String TAG = "UniSDK vk_russian";
	//设置版本号
	private static final String VER = "1.6.9";
	//设置渠道
	private static final String CHANNEL = "vk_russian";

	public SdkVkRussian(Context ctx) {
		super(ctx);
		// Marks the channel as secondary with no payment, stored as int properties set to 1.
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public String getUniSDKVersion() {
		// The reported UniSDK version is VER with a build suffix added.
		return "1.6.9(2)";
	}

	/**
	 * Calls finishInit(0) synchronously and without a null check, so a listener is required.
	 */
	@Override
	public void init(OnFinishInitListener listener) {
		// inner 模式下此处不要调用 super.init()
		UniSdkUtils.d(TAG, "init...");

		// 没有异步初始化，立刻告知主框架
		listener.finishInit(0);
	}

	@Override
	public void login() {
		// inner 模式下此处不要调用 super.login()
		UniSdkUtils.d(TAG, "login...");

	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void openManager() {
		
	}

	@Override
	public void logout() {
		// inner 模式下此处不要调用 super.logout()

	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	/************************  社交相关 ***********************/
	private static final String sMyScope[] = new String[]{
			"friends",
			"wall",
			"photos",
			"groups",
	};

	/**
	 * Holds the SdkMgr instance cast to SdkBase; it is reassigned in each share callback and only
	 * used there.
	 */
	private SdkBase base;

	@Override
	public void share(ShareInfo shareInfo) {
		UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));
		String type = shareInfo.getType();
		int channel = shareInfo.getShareChannel();
		String title = shareInfo.getTitle();
		String content = shareInfo.getText();
		String link = shareInfo.getLink();
		String image = shareInfo.getImage();
		String id = shareInfo.getToUser();

		UniSdkUtils.d(TAG, "type:" +type);
		UniSdkUtils.d(TAG, "channel:" +channel);
		UniSdkUtils.d(TAG, "title:" +title);
		UniSdkUtils.d(TAG, "content:" +content);
		UniSdkUtils.d(TAG, "link:" +link);
		UniSdkUtils.d(TAG, "image:" +image);
		UniSdkUtils.d(TAG, "id:" +id);

		// 未登录时先拉起 VK 登录
		if (VKSdk.getAccessToken() == null) {
			// myCtx must be an Activity for this cast. No dialog is shown in this branch.
			VKSdk.login((Activity)myCtx, sMyScope);	
		} else {
			VKShareDialogBuilder builder = new VKShareDialogBuilder();
			// For TYPE_IMAGE the image is read as a file path; if decoding throws or returns null,
			// the post still carries the text and link but no picture. Types other than TYPE_IMAGE
			// and TYPE_LINK share text only.
			if ("TYPE_IMAGE".equals(shareInfo.getType()) == true) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(image);
				} catch (Exception e) {
					e.printStackTrace();
					UniSdkUtils.d( TAG,"BitmapFactory exception");
				}
				if (bitmap != null) builder.setAttachmentImages(new VKUploadImage[]{
						new VKUploadImage(bitmap, VKImageParameters.pngImage())
				});
				builder.setAttachmentLink(title, link);
			} else if ("TYPE_LINK".equals(shareInfo.getType()) == true) {
				builder.setAttachmentLink(title, link);
			}
			builder.setText(content);
			builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
				@Override
				public void onVkShareComplete(int postId) {
					UniSdkUtils.d(TAG,"share success!");
					// Results go to the SdkMgr instance, not to this object: true only on
					// completion, false on both cancel and error.
					base = (SdkBase)SdkMgr.getInst();
					base.shareFinished(true);
				}
				@Override
				public void onVkShareCancel() {
					UniSdkUtils.d(TAG,"share cancel!"); 
					base = (SdkBase)SdkMgr.getInst();
					base.shareFinished(false);
					// Handle user canceling sharing
				}
				@Override
				public void onVkShareError(VKError error) {
					UniSdkUtils.d(TAG,"share failed!");
					UniSdkUtils.d(TAG,"share failed:" + error);
					base = (SdkBase)SdkMgr.getInst();
					base.shareFinished(false);
					// Handle error
				}
			});
			// The dialog is added with the Activity's fragment manager under the tag
			// VK_SHARE_DIALOG.
			builder.show(((Activity)myCtx).getFragmentManager(), "VK_SHARE_DIALOG");

		}
	}

	//=========== 主Activity 回调区 ================

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity.onActivityResult() 内的回调，只打印日志

		UniSdkUtils.d(TAG, "sdkOnActivityResult, requestCode=" + requestCode + ", resultCode = " + resultCode + ", data=" + data);
	}


	//=========== 其他成员变量/方法 ===============
	public String getLoginUid() {
		// Returns an empty string when not logged in, while getLoginSession returns "not_login" in
		// that case.
		if (!hasLogin()) return "";
		return getPropStr("UIN");
	}

	public String getLoginSession() {
		if (hasLogin()) return getPropStr("SESSION");
		else
			return "not_login";
	}

	/**
	 * Only channel 113 maps to "vk_russian"; any other channel gives an empty string.
	 */
	@Override
	protected String specialShareChannel(ShareInfo shareInfo) {
		// 113 为 VK 分享渠道
		if (shareInfo.getShareChannel() == 113)
			return getChannel();
		else
			return "";
	}

	private void saveClientLog(String ... params){
		JSONObject obj = new JSONObject();
		try {
			// Reads params as key/value pairs, e.g. ("a","1","b") gives {"a":"1"} and the unpaired
			// "b" is dropped; fewer than two params give "{}". putOpt skips pairs whose key or
			// value is null.
			if(params != null && 1 <params.length ){
				for(int i=0;i<params.length-1;i=i+2){
					obj.putOpt(params[i], params[i+1]);
				}
			}
			// Any failure here is only logged as a warning.
			super.saveClientLog(null, obj.toString());
		} catch (Throwable e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}

	@Override
	public void extendFunc(String json) {
		try{
			JSONObject obj = new JSONObject(json);
			// A missing methodId gives "", which matches neither branch, so the call does nothing.
			String methodId = obj.optString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:"+methodId);
			if("jumpToVKGroup".equals(methodId)){

				final String groupName = obj.optString("groupName");

				// groupName is appended to the VK base address without escaping; an empty name
				// opens the site root.
				Uri mUri = Uri.parse("https://vk.com/"+groupName);// <-跳转到网页
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				myCtx.startActivity(mIntent);

			}else if("isInstalledVKApp".equals(methodId)){

				// Checks for the VK app package and answers through extendFuncCall with
				// {"methodId":"isInstalledVKApp","isInstalled":true or false}.
				final boolean isInstalled = VKUtil.isAppInstalled(myCtx, "com.vkontakte.android");
				UniSdkUtils.e(TAG, "isInstalledVKApp:"+isInstalled);

				JSONObject data = new JSONObject();
				try
				{
					data.put("methodId", "isInstalledVKApp");
					data.put("isInstalled", isInstalled);
					String result = data.toString();
					super.extendFuncCall(result);
				} catch (Exception e) {
					UniSdkUtils.e(TAG, "extendFunc exception:"+e.toString());
					e.printStackTrace();
				}
				
			}
		}catch(JSONException e){
			// Only malformed JSON is caught here; other exceptions, such as from startActivity,
			// reach the caller.
			e.printStackTrace();
		}
	}
	
}
