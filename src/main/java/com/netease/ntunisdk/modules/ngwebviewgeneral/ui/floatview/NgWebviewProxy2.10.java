package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.netease.glide.Glide;
import com.netease.glide.RequestManager;
import com.netease.glide.request.target.CustomTarget;
import com.netease.glide.request.transition.Transition;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.MethodIDWhiteListVerifyCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.OutJumpDialog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.KeyboardUtil2;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LauangeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SizeUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.whitelistverify.ChannelWhitelistVerify;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {

	private static final String TAG = "UniSDK NgWebviewProxy2";

	private Activity mGameContext;

	private UniWebView uniWv;
	private WebViewConfig wvParams;

	private String callbackData;
	private RelativeLayout mContentView;
	private FrameLayout mUniWvRootView;
	private KeyboardUtil2 mKeyboardUtil2;
	private CustomTarget<Drawable> mCustomTarget;
	private String mIdentifier;
	private String mImageURL;
	private int mScreenHeight;
	private int mScreenWidth;

	WindowManager.LayoutParams mUniWvRootViewLayoutParams = null;

	private int rotation;
	private boolean isLandscapeDefaultSize = true;
	private boolean isPortraitDefaultSize = true;
	private boolean isHasUnisdk = true;

	private boolean isReadyToRestore        = false;
	public boolean isShowNavigationBar      = true;

	private RequestManager mGameActivityRequestManager;// 游戏Activity的RequestManager
	private Handler mainHandler;
	private Runnable loadOutJumpDialogRunnable;
	private String outJumpDialogJsonStr;
	private String outJumpDialogRedirectUrl;
	private JSONObject outJumpDialogReqShareData;
	OutJumpDialog outJumpDialog;

	private int restoreWidth             = 0;
	private int restoreHeight            = 0;
	private int restoreX                 = 0;
	private int restoreY                 = 0;

	private int mTargetSdkVersion         = 0;
	private boolean isRealFullScreen      = false;
	private boolean isDraggableFullScreen = false;

	@JavascriptInterface
	public void postMsgToNative(String jsonStr){
		NgWebviewLog.d(TAG, "postMsgToNative, json=" + jsonStr);
		try{
			JSONObject mJson = new JSONObject(jsonStr);
			final String methodId = mJson.optString("methodId");
			final JSONObject reqData = mJson.optJSONObject("reqData");
			final String identifier = mJson.optString("identifier");
			String source = mJson.optString("source");
			final JSONObject respObj = new JSONObject(jsonStr);

			if("closeWebView".equalsIgnoreCase(methodId)){//关闭webview
				if (reqData != null) {
					callbackData = reqData.toString();
				}
				closeWebview("js");

			}else if("copyToPasteboard".equalsIgnoreCase(methodId)){//复制到剪切板
				if (reqData == null) {
					NgWebviewLog.e(TAG, "copyToPasteboard reqData is null");
					return;
				}
				String txt = reqData.optString("copyText");
				ClipboardManager cmb = (ClipboardManager) mGameContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(TAG, txt));
				respObj.put("result", cmb.hasPrimaryClip() ? "success":"failed");
				onJsCallback(identifier, respObj.toString());
			}else if("openBrowser".equalsIgnoreCase(methodId)){//打开浏览器
				if (reqData == null) {
					NgWebviewLog.e(TAG, "openBrowser reqData is null");
					return;
				}
				String url = reqData.optString("webURL");

				if(!(url.startsWith("http://")||url.startsWith("https://"))){
					url = "http://"+url;
				}

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mGameContext.startActivity(intent);
			}
			else if("saveWebImage".equalsIgnoreCase(methodId)){//保存图片
				if (wvParams.isIndependentWebview()) {
					return;
				}

				if (reqData == null) {
					NgWebviewLog.e(TAG, "saveWebImage reqData is null");
					return;
				}

				mImageURL = reqData.optString("imageURL");
				mIdentifier = identifier;
				if(Build.VERSION.SDK_INT >= 23 && mTargetSdkVersion >= 23){
					JSONObject json = new JSONObject();
					LauangeUtil.getPermissionText((Activity) mGameContext, 329, wvParams);
					try {
						json.put("methodId", "requestPermission");
						if(Build.VERSION.SDK_INT >= 33 && mTargetSdkVersion >= 33) {//如果适配了Android 13，权限换成新的读取图片权限
							json.put("permissionName", Manifest.permission.READ_MEDIA_IMAGES);
						} else {
							json.put("permissionName", Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						json.put("firstText", LauangeUtil.msg);
						json.put("retryText", LauangeUtil.msg);
						json.put("positiveText", LauangeUtil.sure);
						json.put("negativeText", LauangeUtil.cancel);
						json.put("refuseTip", LauangeUtil.refuseTip);
						json.put("firstTwoBtn", "true");
						json.put("shouldRetry", "false");
						json.put("showDialog", LauangeUtil.enablePermissionTip);
						json.put("gotoSetting", "true");
						json.put("gotoSettingReason", LauangeUtil.settingTip);
						json.put("extra", "webSave");
					} catch (JSONException e) {
						NgWebviewLog.e(TAG, "requestPermission save image JSONException: " + e.getMessage());
					}
					ModulesManager.getInst().extendFunc("ngWebViewGeneral", "permission", json.toString());
				}else{
					NgWebviewLog.d(TAG, "no need to request storage Permission...");
					saveWebImg(mIdentifier, mImageURL, true);
				}
			}
			else if ("surveyUserAction".equalsIgnoreCase(methodId)) {// 新的snsSurvey跟前端交互
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				String action = reqData.optString("action");
				String data = reqData.optString("data");

				nativeCall(action, data);
			} else if ("surveyState".equalsIgnoreCase(methodId)) {
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				String state = reqData.optString("state");
				String data = reqData.optString("data");

				nativeCall(state, data);
			}else if("ngwebview_notify_native".equalsIgnoreCase(methodId)) {// 给指定channel渠道执行操作
				handleExtendFunc(jsonStr);
			}else if ("debug_js_log".equalsIgnoreCase(methodId)) {
				if (reqData == null) {
					NgWebviewLog.e(TAG, "surveyUserAction reqData is null");
					return;
				}
				String jsLogStr = reqData.optString("reqData");
				NgWebviewLog.d(TAG, "jsLogStr: " + jsLogStr);
			}else if ("execute_extend_func".equalsIgnoreCase(methodId)) {// 给指定channel渠道执行操作
				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (reqData == null) {
								NgWebviewLog.e(TAG, "execute_extend_func reqData is null");
								return;
							}
							if (wvParams == null) {
								NgWebviewLog.e(TAG, "execute_extend_func wvParams is null");
								return;
							}
							String channel_cmd = reqData.optString("methodId");
							String targetChannel = reqData.optString("channel");
							reqData.put("callback_id", identifier);

							if (TextUtils.isEmpty(wvParams.getChannelMethodIDWhiteList())) {//方法id白名单为空
								handleExtendFunc(jsonStr);

							} else {//选择该游戏方法id白名单中的方法才放行；若该游戏其他功能方法id没在白名单中，则该功能方法不放行
								JSONObject whiteList = new JSONObject(wvParams.getChannelMethodIDWhiteList());

								if (whiteList.has(targetChannel)) {
									JSONArray methodIDList = whiteList.optJSONArray(targetChannel);
									if (methodIDList != null && methodIDList.length() != 0) {

										boolean isHasMethodId = false;

										for (int i = 0; i < methodIDList.length(); i++) {
											String id = (String) methodIDList.get(i);
											if (channel_cmd.equals(id)) {
												isHasMethodId = true;
											}
										}

										if (isHasMethodId) {//含有该方法id才放行
											if (uniWv != null && !TextUtils.isEmpty(wvParams.getRequestUrlWhitelist()) && !TextUtils.isEmpty(uniWv.getUrl()) && !TextUtils.isEmpty(channel_cmd)) {
												ArrayList<String> whiteListDomain = ChannelWhitelistVerify.parseWhiteListOfDomain(wvParams.getRequestUrlWhitelist(), targetChannel, channel_cmd);

												if (whiteListDomain.size() > 0) {
													for (String domain : whiteListDomain) {
														if (uniWv.getUrl().contains(domain)) {
															handleExtendFunc(jsonStr);
														}
													}
												}
											} else {
												String whiteListUrl;

												if (!TextUtils.isEmpty(wvParams.getUpdateCDNUrl())) {
													whiteListUrl = wvParams.getUpdateCDNUrl() + "/feature2/dm0.webview_whitelist.json";
												} else {
													if (wvParams.isOverseas()) {
														whiteListUrl = "https://whitelist-overseas.example/feature2/dm0.webview_whitelist.json";
													} else {
														whiteListUrl = "https://whitelist.example/feature2/dm0.webview_whitelist.json";
													}
												}

												if (uniWv != null) {
													ChannelWhitelistVerify.verifyChannelWhitelist(whiteListUrl, targetChannel, channel_cmd, uniWv.getUrl(), new MethodIDWhiteListVerifyCallback() {
														@Override
														public void onVerifySuccess() {//验证成功
															handleExtendFunc(jsonStr);
														}

														@Override
														public void onVerifyFailed() {//验证失败
															try {
																reqData.put("errorCode", 40301);
																reqData.put("errorMsg", "The domain is not in the whitelist");
																reqData.put("respCode", 0);
																reqData.put("respMsg", "success");

																onJsCallback(identifier, reqData.toString());
															}catch (Exception e) {
																NgWebviewLog.e(TAG, "MethodIDWhiteListVerifyCallback onVerifyFailed(): " + e.getMessage());
															}
														}
													});
												}
											}
										}
									} else {//该游戏传过来的渠道，方法id白名单为空，则放行
										handleExtendFunc(jsonStr);
									}
								} else {//该游戏传过来的渠道没在白名单中，则放行
									handleExtendFunc(jsonStr);
								}
							}
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "execute_extend_func() Exception: " + e.getMessage());
						}
					}
				});
			}
			else if("navigation_bar_func".equalsIgnoreCase(methodId)) {// 导航栏操作

				if (reqData == null) {
					NgWebviewLog.e(TAG, "navigation_bar_func reqData is null");
					return;
				}
				if (mGameContext == null) {
					NgWebviewLog.e(TAG, "navigation_bar_func mGameContext is null");
					return;
				}

				String action = reqData.optString("action");

				// 导航栏功能
				switch (action) {
					// refresh || restore || hide || show || close || max(全屏) || goBack || refreshBtnStatus || goForward
					case "refresh":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_refresh");
									if (uniWv != null) {
										uniWv.reload();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func refresh Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "max":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (wvParams != null && !wvParams.isDraggable()) {
										NgWebviewLog.d(TAG, "This is not DraggableMode. This function does not support usage.");
										return;
									}
									WindowManager.LayoutParams tempLP = (WindowManager.LayoutParams) mUniWvRootView.getLayoutParams();
									restoreWidth  = tempLP.width;
									restoreHeight = tempLP.height;
									restoreX      = tempLP.x;
									restoreY      = tempLP.y;
									isDraggableFullScreen = true;
									isReadyToRestore = true;
									updateSizeAndLocation("0,0","9999,9999");
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func max Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "restore":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (wvParams != null && !wvParams.isDraggable()) {
										NgWebviewLog.e(TAG, "This is not DraggableMode. This function does not support usage.");
										return;
									}
									if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
										NgWebviewLog.e(TAG, "The interface cannot be restored in the vertical screen mode.");
										return;
									}
									NgWebviewLog.d(TAG, "isReadyToRestore: " + isReadyToRestore);
									if (isReadyToRestore) {
										// 恢复默认View大小和位置、导航栏
										isDraggableFullScreen = false;
										updateSizeAndLocation(new StringBuffer().append(restoreX).append(",").append(restoreY).toString(),new StringBuffer().append(restoreWidth).append(",").append(restoreHeight).toString());
										updateNavigationSizeAndLocation(restoreWidth, restoreHeight);
										showTopNavigationBar();
										hideAllBlackBorder();
										isReadyToRestore = false;
										NgWebviewLog.d(TAG, "restoreX: " + restoreX);
										NgWebviewLog.d(TAG, "restoreY: " + restoreY);
										NgWebviewLog.d(TAG, "restoreWidth: " + restoreWidth);
										NgWebviewLog.d(TAG, "restoreHeight: " + restoreHeight);
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func restore Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "hide":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									isShowNavigationBar = false;
									if (mKeyboardUtil2 != null) {
										mKeyboardUtil2.setHideNavigationBarByWeb(true);
									}
									hideNavigationBar();
									mContentView.invalidate();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func hide Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "show":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									isShowNavigationBar = true;
									if (mKeyboardUtil2 != null) {
										mKeyboardUtil2.setHideNavigationBarByWeb(false);
									}
									if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
										if (wvParams != null && wvParams.isDraggable() && !isRealFullScreen) {// 采用新逻辑，横竖屏都放在上方
											showTopNavigationBar();
										} else {
											showRightNavigationBar();
										}
									} else {
										showBottomNavigationBar();
									}
									mContentView.invalidate();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func show Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "close":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_close");
									closeWebview("js");
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func close Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "goBack":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_back");
									if (uniWv != null && uniWv.canGoBack()) {
										uniWv.goBack();
										refreshNavigationBar();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func goBack Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "goForward":
						mGameContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									jsCallbackOfGmbridge("", "gmbridge_forward");
									if (uniWv != null && uniWv.canGoForward()) {
										uniWv.goForward();
										refreshNavigationBar();
									}
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func goForward Exception: " + e.getMessage());
								}
							}
						});
						break;
					case "refreshBtnStatus":
						new Handler(mGameContext.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									refreshNavigationBar();
								} catch (Exception e) {
									NgWebviewLog.e(TAG, "navigation_bar_func refreshBtnStatus Exception: " + e.getMessage());
								}

							}
						}, 100);
				}

			}
			else if("gmbridge_show_notice".equalsIgnoreCase(methodId)){
				outJumpDialogJsonStr = jsonStr;
				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							NgWebviewLog.d(TAG, "outJumpDialogJsonStr: " + outJumpDialogJsonStr);
							JSONObject outJumpDialogJsonObj = null;
							try {
								outJumpDialogJsonObj = new JSONObject(outJumpDialogJsonStr);
							} catch (JSONException e) {
								NgWebviewLog.e(TAG, "gmbridge_show_notice JSONException: " + e.getMessage());
							}
							if (outJumpDialogJsonObj == null) return;
							NgWebviewLog.d(TAG, "outJumpDialogJsonStr Obj: " + outJumpDialogJsonObj);

							JSONObject showNoticeReqData = outJumpDialogJsonObj.optJSONObject("reqData");

							if (showNoticeReqData == null) {
								NgWebviewLog.e(TAG, "gmbridge_show_notice showNoticeReqData is null");
								return;
							}
							String image_url = showNoticeReqData.optString("image_url");
							outJumpDialogRedirectUrl = showNoticeReqData.optString("redirect_url");//对话框的跳转地址
							outJumpDialogReqShareData = showNoticeReqData.optJSONObject("req_share_data");//确定按钮的data
							final int delay = showNoticeReqData.optInt("delay", -1);//提示框的显示倒计时时长

							double size_scale = showNoticeReqData.optDouble("size_scale");//横屏的尺寸百分比
							double adaptive_scale = showNoticeReqData.optDouble("adaptive_scale");//横屏自适应宽度比例

							int width_h = showNoticeReqData.optInt("width_h");//横屏宽度
							int height_h = showNoticeReqData.optInt("height_h");//横屏高度

							int width_v = showNoticeReqData.optInt("width_v");//竖屏宽度
							int height_v = showNoticeReqData.optInt("height_v");//竖屏高度

							NgWebviewLog.d(TAG, "outJumpDialogRedirectUrl: " + outJumpDialogRedirectUrl);
							NgWebviewLog.d(TAG, "outJumpDialogReqShareData: " + outJumpDialogReqShareData);

							if (outJumpDialog == null) {
								outJumpDialog = new OutJumpDialog(mGameContext);
							}
							isLandscapeDefaultSize = true;
							NgWebviewLog.d(TAG, "outJumpDialog --- Landscape default size...");
							outJumpDialog.dialogLandscapeWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 768);
							outJumpDialog.dialogLandscapeHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 500);

							isPortraitDefaultSize = true;
							NgWebviewLog.d(TAG, "outJumpDialog --- Portrait default size...");
							outJumpDialog.dialogPortraitWidth = (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 556);
							outJumpDialog.dialogPortraitHeight = (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 670);



							if (!Double.isNaN(size_scale) && !Double.isNaN(adaptive_scale)) {
								isLandscapeDefaultSize = false;
								isPortraitDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Landscape and Portrait adaptive scale size...");
								if (mScreenHeight < mScreenWidth) {//横屏
									outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * size_scale * adaptive_scale);
									outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * size_scale);
								} else {//竖屏
									outJumpDialog.dialogLandscapeWidth = (int) (mScreenHeight * size_scale * adaptive_scale);
									outJumpDialog.dialogLandscapeHeight = (int) (mScreenHeight * size_scale);
								}
							}

							if (width_h != 0 && height_h != 0) {
								isLandscapeDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Landscape Specific size...");
								outJumpDialog.dialogLandscapeWidth = width_h;
								outJumpDialog.dialogLandscapeHeight = height_h;
							}

							if (width_v != 0 && height_v != 0) {
								isPortraitDefaultSize = false;
								NgWebviewLog.d(TAG, "outJumpDialog --- Portrait Specific size...");
								outJumpDialog.dialogPortraitWidth = width_v;
								outJumpDialog.dialogPortraitHeight = height_v;
							}

							if (isLandscapeDefaultSize) {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape(Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30);
							} else {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfLandscape((int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 20));
							}
							if (isPortraitDefaultSize) {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait(Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 15, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30, Math.max(outJumpDialog.dialogLandscapeWidth, outJumpDialog.dialogLandscapeHeight) / 30);
							} else {
								outJumpDialog.setDialogCloseButtonLocationAndSizeOfPortrait((int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 48), (int) SizeUtil.getWidthPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 24), (int) SizeUtil.getHeightPxOfWeiXinDialog(mScreenWidth, mScreenHeight, (double) 20));
							}

							if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
								outJumpDialog.CurrentScreenStatus = 0;// 横屏
								NgWebviewLog.d(TAG, "dialogLandscapeWidth: " + outJumpDialog.dialogLandscapeWidth);
								NgWebviewLog.d(TAG, "dialogLandscapeHeight: " + outJumpDialog.dialogLandscapeHeight);
							} else if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
								outJumpDialog.CurrentScreenStatus = 1;// 竖屏
								NgWebviewLog.d(TAG, "dialogPortraitWidth: " + outJumpDialog.dialogPortraitWidth);
								NgWebviewLog.d(TAG, "dialogPortraitHeight: " + outJumpDialog.dialogPortraitHeight);
							}
							mCustomTarget = new CustomTarget<Drawable>() {
								@Override
								public void onLoadCleared(Drawable placeholder) {

								}

								@Override
								public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
									loadOutJumpDialogRunnable = new Runnable() {
										@Override
										public void run() {
											try {
												outJumpDialog.outJumpDialogBackground = resource;
												outJumpDialog.showOfConfirmAndCancelDialog(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														NgWebviewLog.d(TAG, "tempReqShareData: " + outJumpDialogReqShareData);
														if (outJumpDialogReqShareData != null) {
															NgWebviewLog.d(TAG, "dialog json2: " + outJumpDialogJsonStr);
															handleExtendFunc(outJumpDialogJsonStr);
															outJumpDialog.dismiss();
														} else {
															onLoadNewUrl(outJumpDialogRedirectUrl);
															outJumpDialog.dismiss();
														}
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														if (outJumpDialog != null) {
															outJumpDialog.dismiss();
														}
													}
												});
											} catch (Exception e) {
												NgWebviewLog.e(TAG, "gmbridge_show_notice Exception: " + e.getMessage());
											}
										}
									};
									//提示框延迟显示，默认5秒
									if (mainHandler != null && loadOutJumpDialogRunnable != null) {
										mainHandler.postDelayed(loadOutJumpDialogRunnable, delay != -1 ? delay * 1000L : 5000L);
									}
								}
							};
							mGameActivityRequestManager = Glide.with((Activity) mGameContext);
							mGameActivityRequestManager.load(image_url).into(mCustomTarget);
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "gmbridge_show_notice Exception: " + e.getMessage());
						}
					}
				});
			}
			else if("getAllUniSdkChannelVersion".equalsIgnoreCase(methodId)){

				JSONArray channelsArr = null;
				if (reqData != null) {
					channelsArr = reqData.optJSONArray("channels");
					NgWebviewLog.d(TAG, "channels: " + channelsArr);
				}

				if (isHasUnisdk) {
					JSONObject getAllUniSDKVersionObj = new JSONObject(wvParams.getAllUNISDKVersion());
					if (channelsArr == null || channelsArr.length() == 0) {
						try {
							respObj.put("result",new JSONObject(wvParams.getAllUNISDKVersion()));
							onJsCallback(identifier, respObj.toString());
						} catch (JSONException e) {
							NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
						}
					} else {// 根据传入的渠道号在数组中的顺序，筛选匹配
						JSONObject resultJsonObj = new JSONObject();
						for (int i = 0; i < channelsArr.length(); i++) {
							Object channelStr = channelsArr.get(i);
							if (channelStr instanceof String) {
								if (!TextUtils.isEmpty(getAllUniSDKVersionObj.optString((String) channelStr))) {
									resultJsonObj.put((String) channelStr, getAllUniSDKVersionObj.optString((String) channelStr));
								}
							}
						}
						try {
							respObj.put("result",resultJsonObj);
							onJsCallback(identifier, respObj.toString());
						} catch (JSONException e) {
							NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
						}
					}
				} else {
					try {
						respObj.put("errorCode", -1);
						respObj.put("errorMessage", "The product package is not integrated with UNISDK.");
						onJsCallback(identifier, respObj.toString());
					} catch (JSONException e) {
						NgWebviewLog.e(TAG, "getAllUniSdkChannelVersion Exception: " + e.getMessage());
					}
				}
			}
			else if("NGWebViewUpdateLocation".equalsIgnoreCase(methodId)){// 更新悬浮窗位置（左右停靠）

				mGameContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (reqData == null) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation reqData is null");
								return;
							}

							if (wvParams == null) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation wvParams is null");
								return;
							}

							String locationStr = reqData.optString("floating");

							if (!wvParams.isDraggable() || TextUtils.isEmpty(locationStr)) {
								NgWebviewLog.e(TAG, "NGWebViewUpdateLocation no support Non-dragging");
							}

							int paddingLeft = rotation == Surface.ROTATION_90 && wvParams.isHasCutout() ? 100 : 50;
							int paddingRight = rotation == Surface.ROTATION_270 && wvParams.isHasCutout() ? 100 : 50;

							if ("Right".equals(locationStr)) {

								ValueAnimator mAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, mScreenWidth - mUniWvRootViewLayoutParams.width-paddingRight);
								mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(final ValueAnimator animation) {
										mUniWvRootViewLayoutParams.x = (Integer) animation.getAnimatedValue();
										mUniWvRootViewLayoutParams.y = 10;
										mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
									}
								});
								mAnimator.setDuration(300);
								mAnimator.start();
							} else if ("Left".equals(locationStr)) {

								ValueAnimator mAnimator = ValueAnimator.ofInt(mUniWvRootViewLayoutParams.x, paddingLeft);
								mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(final ValueAnimator animation) {
										mUniWvRootViewLayoutParams.x = (Integer) animation.getAnimatedValue();
										mUniWvRootViewLayoutParams.y = 10;
										mGameContext.getWindowManager().updateViewLayout(mUniWvRootView, mUniWvRootViewLayoutParams);
									}
								});
								mAnimator.setDuration(300);
								mAnimator.start();
							}
						} catch (Exception e) {
							NgWebviewLog.e(TAG, "NGWebViewUpdateLocation Exception: " + e.getMessage());
						}
					}
				});
			}

		}catch (Exception e) {
			NgWebviewLog.e(TAG, "postMsgToNative JSONException error: " + e.getMessage());
		}
	}
}
