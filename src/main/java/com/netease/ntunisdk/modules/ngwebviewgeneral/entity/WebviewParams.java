/*
 * Holds every option a web view is opened with as plain fields, with getters and setters for the
 * caller and a Parcel form so the whole set can be put into a Parcel, as Intents and Bundles do.
 * writeToParcel and readParams walk the fields in one fixed order: ints as ints, the float as a
 * float, strings as strings and each boolean as one byte. Unparcelling depends on that order
 * matching exactly. Apart from three booleans that start true, every field starts at zero, false
 * or null.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web view is opened with: its page, place and size, bars and buttons, and the game's ids and lists that the page
 * and the JS bridge read. WebViewConfig adds the loading animation and padding.
 */
public class WebviewParams implements Parcelable {
    /**
     * These eight fields are protected, and all but isFloatView lack a setter, so only subclasses,
     * classes of this package or readParams change them; they come first in the parcel order.
     */
    protected int originX;
    protected int originY;
    protected String intercept_schemes;
    protected String webviewBackgroundColor;
    /**
     * closeBtnWidth and closeBtnHeight have getters only, while the close button's origin,
     * declared below, has setters too.
     */
    protected int closeBtnWidth;
    protected int closeBtnHeight;
    protected boolean isFullScreenNoAdaptive;
    protected boolean isFloatView;
    /**
     * Both start at 0, so a caller that sets neither leaves the button origin at 0,0.
     */
    private int closeBtnOriginX;
    private int closeBtnOriginY;
    /**
     * Width and height start at 0 until set; this class stores them as given, with no unit
     * conversion or range check.
     */
    private int width;
    private int height;
    /**
     * cutoutWidth and cutoutHeight start at 0 and are parcelled after width and height,
     * independently of hasCutout.
     */
    private int cutoutWidth;
    private int cutoutHeight;
    private int navigationBarLayoutOption;
    private int orientation;
    /**
     * loadingScale is the only float, and it is parcelled with writeFloat between orientation and
     * url.
     */
    private float loadingScale;
    /**
     * url starts null, and nothing in this class checks it, so a params object may be parcelled
     * without a page.
     */
    private String url;
    private String webviewCtx;
    private String floating;
    private String additionalUserAgent;
    private String customJS;
    private String scriptVersion;
    /**
     * Colours are kept as strings, here and in webviewBackgroundColor, in whatever form the caller
     * supplies.
     */
    private String blackBorderColor;
    private String callbackChannel;
    private String extraData;
    private String channelID;
    private String yyGameID;
    private String appVersionName;
    private String languageCode;
    private String allUNISDKVersion;
    /**
     * channelMethodIDWhiteList and requestUrlWhitelist are each one string; this class neither
     * splits nor checks them.
     */
    private String channelMethodIDWhiteList;
    private String requestUrlWhitelist;
    private String updateCDNUrl;
    private boolean fullScreen;
    private boolean navigationBarVisible;
    /**
     * hasSetNavigationBarVisible is set only by setNavigationBarVisible, so it tells an explicit
     * false apart from the default false.
     */
    private boolean hasSetNavigationBarVisible;
    private boolean enableRtl;
    private boolean callBackWhenClickWebview;
    private boolean adsorbable;
    private boolean showFullScreenBtn;
    private boolean draggable;
    /**
     * This flag starts true, as do supportBackKey and singleProcess; the parcel carries the
     * current value, so a false set by the caller survives the round trip.
     */
    private boolean closeButtonVisible = true;
    private boolean closeHorAndVerAdaptable;
    private boolean showCamera;
    private boolean deleteCamera;
    private boolean showGifLoading;
    private boolean showProgressBar;
    private boolean supportBackKey = true;
    private boolean survey;
    private boolean setSurveyXY;
    private boolean gmbridge;
    private boolean hasCutout;
    private boolean hasPdfView;
    private boolean singleProcess = true;
    private boolean overseas;
    private boolean secureVerify;
    private boolean enablePermissionTip;
    private boolean turnOffSensor;

    /**
     * Creates an instance with the field defaults; the caller fills it through the setters before
     * parcelling.
     */
    public WebviewParams() {
    }

    /**
     * CREATOR uses this to rebuild an instance, and subclasses may too, by reading fields in
     * writeToParcel's order.
     */
    protected WebviewParams(Parcel in) {
        readParams(in);
    }

    /**
     * Getters return the stored values as they are, and string getters may return null when
     * nothing was set or parcelled.
     */
    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public String getIntercept_schemes() {
        return intercept_schemes;
    }

    public String getWebviewBackgroundColor() {
        return webviewBackgroundColor;
    }

    public int getCloseBtnWidth() {
        return closeBtnWidth;
    }

    public int getCloseBtnHeight() {
        return closeBtnHeight;
    }

    public boolean isFullScreenNoAdaptive() {
        return isFullScreenNoAdaptive;
    }

    public boolean isFloatView() {
        return isFloatView;
    }

    public void setFloatView(boolean isFloatView) {
        this.isFloatView = isFloatView;
    }

    public int getCloseBtnOriginX() {
        return closeBtnOriginX;
    }

    public void setCloseBtnOriginX(int closeBtnOriginX) {
        this.closeBtnOriginX = closeBtnOriginX;
    }

    public int getCloseBtnOriginY() {
        return closeBtnOriginY;
    }

    public void setCloseBtnOriginY(int closeBtnOriginY) {
        this.closeBtnOriginY = closeBtnOriginY;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Setters only store the value, with no range check or notification; a change matters when the
     * object is next read or parcelled.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCutoutWidth() {
        return cutoutWidth;
    }

    public void setCutoutWidth(int cutoutWidth) {
        this.cutoutWidth = cutoutWidth;
    }

    public int getCutoutHeight() {
        return cutoutHeight;
    }

    public void setCutoutHeight(int cutoutHeight) {
        this.cutoutHeight = cutoutHeight;
    }

    public int getNavigationBarLayoutOption() {
        return navigationBarLayoutOption;
    }

    public void setNavigationBarLayoutOption(int navigationBarLayoutOption) {
        this.navigationBarLayoutOption = navigationBarLayoutOption;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public float getLoadingScale() {
        return loadingScale;
    }

    public void setLoadingScale(float loadingScale) {
        this.loadingScale = loadingScale;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebviewCtx() {
        return webviewCtx;
    }

    public void setWebviewCtx(String webviewCtx) {
        this.webviewCtx = webviewCtx;
    }

    public String getFloating() {
        return floating;
    }

    public void setFloating(String floating) {
        this.floating = floating;
    }

    public String getAdditionalUserAgent() {
        return additionalUserAgent;
    }

    public void setAdditionalUserAgent(String additionalUserAgent) {
        this.additionalUserAgent = additionalUserAgent;
    }

    public void setCustomJS(String customJS) {
        this.customJS = customJS;
    }

    public String getScriptVersion() {
        return scriptVersion;
    }

    public void setScriptVersion(String scriptVersion) {
        this.scriptVersion = scriptVersion;
    }

    public String getBlackBorderColor() {
        return blackBorderColor;
    }

    public void setBlackBorderColor(String blackBorderColor) {
        this.blackBorderColor = blackBorderColor;
    }

    public String getCallbackChannel() {
        return callbackChannel;
    }

    public void setCallbackChannel(String callbackChannel) {
        this.callbackChannel = callbackChannel;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getYYGameID() {
        return yyGameID;
    }

    public void setYYGameID(String yyGameID) {
        this.yyGameID = yyGameID;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getAllUNISDKVersion() {
        return allUNISDKVersion;
    }

    public void setAllUNISDKVersion(String allUNISDKVersion) {
        this.allUNISDKVersion = allUNISDKVersion;
    }

    public String getChannelMethodIDWhiteList() {
        return channelMethodIDWhiteList;
    }

    public void setChannelMethodIDWhiteList(String channelMethodIDWhiteList) {
        this.channelMethodIDWhiteList = channelMethodIDWhiteList;
    }

    public String getRequestUrlWhitelist() {
        return requestUrlWhitelist;
    }

    public void setRequestUrlWhitelist(String requestUrlWhitelist) {
        this.requestUrlWhitelist = requestUrlWhitelist;
    }

    public String getUpdateCDNUrl() {
        return updateCDNUrl;
    }

    public void setUpdateCDNUrl(String updateCDNUrl) {
        this.updateCDNUrl = updateCDNUrl;
    }

    /**
     * fullScreen is separate from the protected isFullScreenNoAdaptive; both are parcelled, each
     * in its own place.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    /**
     * Returns true once setNavigationBarVisible has been called, even with false; readParams also
     * restores it from the parcel.
     */
    public boolean isHasSetNavigationBarVisible() {
        return hasSetNavigationBarVisible;
    }

    public boolean isEnableRtl() {
        return enableRtl;
    }

    public void setEnableRtl(boolean enableRtl) {
        this.enableRtl = enableRtl;
    }

    public boolean isCallBackWhenClickWebview() {
        return callBackWhenClickWebview;
    }

    public void setCallBackWhenClickWebview(boolean callBackWhenClickWebview) {
        this.callBackWhenClickWebview = callBackWhenClickWebview;
    }

    public boolean isAdsorbable() {
        return adsorbable;
    }

    public void setAdsorbable(boolean adsorbable) {
        this.adsorbable = adsorbable;
    }

    public boolean isShowFullScreenBtn() {
        return showFullScreenBtn;
    }

    public void setShowFullScreenBtn(boolean showFullScreenBtn) {
        this.showFullScreenBtn = showFullScreenBtn;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isCloseButtonVisible() {
        return closeButtonVisible;
    }

    public void setCloseButtonVisible(boolean closeButtonVisible) {
        this.closeButtonVisible = closeButtonVisible;
    }

    public boolean isCloseHorAndVerAdaptable() {
        return closeHorAndVerAdaptable;
    }

    public void setCloseHorAndVerAdaptable(boolean closeHorAndVerAdaptable) {
        this.closeHorAndVerAdaptable = closeHorAndVerAdaptable;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setDeleteCamera(boolean deleteCamera) {
        this.deleteCamera = deleteCamera;
    }

    public boolean isShowGifLoading() {
        return showGifLoading;
    }

    public void setShowGifLoading(boolean showGifLoading) {
        this.showGifLoading = showGifLoading;
    }

    public boolean isShowProgressbBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isSupportBackKey() {
        return supportBackKey;
    }

    public void setSupportBackKey(boolean supportBackKey) {
        this.supportBackKey = supportBackKey;
    }

    public boolean isSurvey() {
        return survey;
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public boolean isSetSurveyXY() {
        return setSurveyXY;
    }

    public boolean isGmbridge() {
        return gmbridge;
    }

    public void setGmbridge(boolean gmbridge) {
        this.gmbridge = gmbridge;
    }

    public boolean isHasCutout() {
        return hasCutout;
    }

    public void setHasCutout(boolean hasCutout) {
        this.hasCutout = hasCutout;
    }

    public boolean isHasPdfView() {
        return hasPdfView;
    }

    /**
     * Returns true unless set false or read from a parcel that carried false.
     */
    public boolean isSingleProcess() {
        return singleProcess;
    }

    public void setSingleProcess(boolean singleProcess) {
        this.singleProcess = singleProcess;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    public boolean isSecureVerify() {
        return secureVerify;
    }

    public boolean isEnablePermissionTip() {
        return enablePermissionTip;
    }

    public void setEnablePermissionTip(boolean enablePermissionTip) {
        this.enablePermissionTip = enablePermissionTip;
    }

    public boolean isTurnOffSensor() {
        return turnOffSensor;
    }

    public void setTurnOffSensor(boolean turnOffSensor) {
        this.turnOffSensor = turnOffSensor;
    }

    /**
     * Setting visibility also marks it as set, so isHasSetNavigationBarVisible stays true from
     * then on; only reading a parcel written with it false clears it.
     */
    public void setNavigationBarVisible(boolean navigationBarVisible) {
        this.navigationBarVisible = navigationBarVisible;
        // The flag is marked even when the value equals the current one, so a call with false
        // still counts as set.
        this.hasSetNavigationBarVisible = true;
    }

    /**
     * Writes every field in a fixed order that readParams repeats exactly: the protected fields
     * first, then the private ints, the float, the strings and finally the booleans. Each boolean
     * takes one byte, 1 or 0, and writeString accepts null, which reads back as null. Adding,
     * removing or moving a field here without the same change in readParams shifts every later
     * read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(originX);
        dest.writeInt(originY);
        // intercept_schemes and webviewBackgroundColor are the only strings written before the
        // private ints.
        dest.writeString(intercept_schemes);
        dest.writeString(webviewBackgroundColor);
        dest.writeInt(closeBtnWidth);
        dest.writeInt(closeBtnHeight);
        // The two protected booleans are written here in declaration order, not with the other
        // booleans at the end.
        dest.writeByte((byte) (isFullScreenNoAdaptive ? 1 : 0));
        dest.writeByte((byte) (isFloatView ? 1 : 0));
        // The eight private ints follow, in declaration order.
        dest.writeInt(closeBtnOriginX);
        dest.writeInt(closeBtnOriginY);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(cutoutWidth);
        dest.writeInt(cutoutHeight);
        dest.writeInt(navigationBarLayoutOption);
        dest.writeInt(orientation);
        // The float is read back with readFloat at the same position; reading it as an int would
        // misalign everything after it.
        dest.writeFloat(loadingScale);
        // The 17 private strings follow in declaration order; a null string is written as a null
        // marker and reads back as null.
        dest.writeString(url);
        dest.writeString(webviewCtx);
        dest.writeString(floating);
        dest.writeString(additionalUserAgent);
        dest.writeString(customJS);
        dest.writeString(scriptVersion);
        dest.writeString(blackBorderColor);
        dest.writeString(callbackChannel);
        dest.writeString(extraData);
        dest.writeString(channelID);
        dest.writeString(yyGameID);
        dest.writeString(appVersionName);
        dest.writeString(languageCode);
        dest.writeString(allUNISDKVersion);
        dest.writeString(channelMethodIDWhiteList);
        dest.writeString(requestUrlWhitelist);
        dest.writeString(updateCDNUrl);
        // From here on come 25 booleans, one byte each, in declaration order.
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (navigationBarVisible ? 1 : 0));
        dest.writeByte((byte) (hasSetNavigationBarVisible ? 1 : 0));
        dest.writeByte((byte) (enableRtl ? 1 : 0));
        dest.writeByte((byte) (callBackWhenClickWebview ? 1 : 0));
        dest.writeByte((byte) (adsorbable ? 1 : 0));
        dest.writeByte((byte) (showFullScreenBtn ? 1 : 0));
        dest.writeByte((byte) (draggable ? 1 : 0));
        dest.writeByte((byte) (closeButtonVisible ? 1 : 0));
        dest.writeByte((byte) (closeHorAndVerAdaptable ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeByte((byte) (deleteCamera ? 1 : 0));
        dest.writeByte((byte) (showGifLoading ? 1 : 0));
        dest.writeByte((byte) (showProgressBar ? 1 : 0));
        dest.writeByte((byte) (supportBackKey ? 1 : 0));
        dest.writeByte((byte) (survey ? 1 : 0));
        dest.writeByte((byte) (setSurveyXY ? 1 : 0));
        dest.writeByte((byte) (gmbridge ? 1 : 0));
        dest.writeByte((byte) (hasCutout ? 1 : 0));
        dest.writeByte((byte) (hasPdfView ? 1 : 0));
        dest.writeByte((byte) (singleProcess ? 1 : 0));
        dest.writeByte((byte) (overseas ? 1 : 0));
        dest.writeByte((byte) (secureVerify ? 1 : 0));
        dest.writeByte((byte) (enablePermissionTip ? 1 : 0));
        // turnOffSensor is the last value written; a subclass that parcels more fields must write
        // them after calling this method.
        dest.writeByte((byte) (turnOffSensor ? 1 : 0));
    }

    /**
     * Refills this existing instance in place from a parcel, the form AIDL-generated code calls
     * for out and inout parameters; every field is overwritten, including those that default to
     * true.
     */
    public void readFromParcel(Parcel source) {
        readParams(source);
    }

    /**
     * Reads the fields back in exactly writeToParcel's order and types; a parcel written in any
     * other order yields shifted, wrong values rather than an error.
     */
    private void readParams(Parcel source) {
        originX = source.readInt();
        originY = source.readInt();
        intercept_schemes = source.readString();
        webviewBackgroundColor = source.readString();
        closeBtnWidth = source.readInt();
        closeBtnHeight = source.readInt();
        // Any nonzero byte reads as true, so only a written 0 gives false.
        isFullScreenNoAdaptive = source.readByte() != 0;
        isFloatView = source.readByte() != 0;
        closeBtnOriginX = source.readInt();
        closeBtnOriginY = source.readInt();
        width = source.readInt();
        height = source.readInt();
        cutoutWidth = source.readInt();
        cutoutHeight = source.readInt();
        navigationBarLayoutOption = source.readInt();
        orientation = source.readInt();
        loadingScale = source.readFloat();
        url = source.readString();
        webviewCtx = source.readString();
        floating = source.readString();
        additionalUserAgent = source.readString();
        customJS = source.readString();
        scriptVersion = source.readString();
        blackBorderColor = source.readString();
        callbackChannel = source.readString();
        extraData = source.readString();
        channelID = source.readString();
        yyGameID = source.readString();
        appVersionName = source.readString();
        languageCode = source.readString();
        allUNISDKVersion = source.readString();
        channelMethodIDWhiteList = source.readString();
        requestUrlWhitelist = source.readString();
        updateCDNUrl = source.readString();
        // The 25 booleans are read last, in the order they were written; closeButtonVisible,
        // supportBackKey and singleProcess take the parcel's value, not their default of true.
        fullScreen = source.readByte() != 0;
        navigationBarVisible = source.readByte() != 0;
        hasSetNavigationBarVisible = source.readByte() != 0;
        enableRtl = source.readByte() != 0;
        callBackWhenClickWebview = source.readByte() != 0;
        adsorbable = source.readByte() != 0;
        showFullScreenBtn = source.readByte() != 0;
        draggable = source.readByte() != 0;
        closeButtonVisible = source.readByte() != 0;
        closeHorAndVerAdaptable = source.readByte() != 0;
        showCamera = source.readByte() != 0;
        deleteCamera = source.readByte() != 0;
        showGifLoading = source.readByte() != 0;
        showProgressBar = source.readByte() != 0;
        supportBackKey = source.readByte() != 0;
        survey = source.readByte() != 0;
        setSurveyXY = source.readByte() != 0;
        gmbridge = source.readByte() != 0;
        hasCutout = source.readByte() != 0;
        hasPdfView = source.readByte() != 0;
        singleProcess = source.readByte() != 0;
        overseas = source.readByte() != 0;
        secureVerify = source.readByte() != 0;
        enablePermissionTip = source.readByte() != 0;
        turnOffSensor = source.readByte() != 0;
    }

    /**
     * Returns 0 because no field is a file descriptor; Parcelable uses this value to flag such
     * contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to unparcel; it always builds a plain WebviewParams,
     * so a subclass needs its own CREATOR to come back as itself.
     */
    public static final Creator<WebviewParams> CREATOR = new Creator<WebviewParams>() {
        @Override
        public WebviewParams createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which calls readParams.
            return new WebviewParams(in);
        }

        @Override
        public WebviewParams[] newArray(int size) {
            return new WebviewParams[size];
        }
    };

    /**
     * Shows only url, width, height and four flags, leaving out the ids, lists, extraData and the
     * rest, so a log line stays short.
     */
    @Override
    public String toString() {
        return "WebviewParams{url='" + url + "', width=" + width + ", height=" + height + ", isFloatView=" + isFloatView
                + ", fullScreen=" + fullScreen + ", gmbridge=" + gmbridge + ", singleProcess=" + singleProcess + "}";
    }
}
