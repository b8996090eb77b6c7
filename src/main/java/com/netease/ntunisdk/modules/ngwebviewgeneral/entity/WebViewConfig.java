/*
 * Holds webview display settings on top of WebviewParams (H5 padding, loading animation and
 * background paths, an independent-webview flag) and carries them between Android components as a
 * Parcelable. Several accessors only rename inherited WebviewParams fields, so setX or the
 * close-button setters write the parent's fields directly. Each parcel path hands the parent's
 * fields to WebviewParams first, then handles this class's four fields in one fixed order that the
 * Parcel constructor, writeToParcel and readFromParcel all share.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class WebViewConfig extends WebviewParams implements Parcelable {
    private static final String TAG = "UniSDK WebViewConfig";
    private String h5Padding;
    private String animationPath;
    private String loadingBackgroundPath;
    /**
     * Defaults to false; it is parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean isIndependentWebview = false;

    /**
     * Every config built this way turns on the inherited floating-view mode; the Parcel
     * constructor does not set it and takes whatever value the parent reads.
     */
    public WebViewConfig() {
        // 在 WebviewParams 中使用悬浮窗
        this.isFloatView = true;
    }

    /**
     * Must read in exactly the order writeToParcel writes: parent fields, the three strings, then
     * the flag byte. Any byte other than 0 becomes true.
     */
    protected WebViewConfig(Parcel in) {
        super(in);
        h5Padding = in.readString();
        animationPath = in.readString();
        loadingBackgroundPath = in.readString();
        isIndependentWebview = in.readByte() != 0;
    }

    public String getH5Padding() {
        return h5Padding;
    }

    public void setH5Padding(String h5Padding) {
        this.h5Padding = h5Padding;
    }

    /**
     * 设置加载中动画的缩放比例
     *
     * @param loadingScale 加载中动画的缩放比例
     */
    public void setLoadingScale(String loadingScale) {
        // Bad input is logged and ignored, so the scale already held by the parent stays. For
        // example, "1.5" is passed on as 1.5f, while "", ".5", "1.", "+2" or "1e3" fail the check
        // and change nothing.
        if (TextUtils.isEmpty(loadingScale) || !isNumeric(loadingScale)) {
            NgWebviewLog.e(TAG, "setLoadingScale loadingScale is no numeric");
            return;
        }
        super.setLoadingScale(Float.parseFloat(loadingScale));
    }

    /**
     * Accepts an optional leading minus, one or more digits, and an optional dot followed by at
     * least one digit; the whole string must match, and null gives false.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Maps the inherited originX field; getY and setY below do the same for originY.
     */
    public int getX() {
        return originX;
    }

    public void setX(int x) {
        this.originX = x;
    }

    public int getY() {
        return originY;
    }

    public void setY(int y) {
        this.originY = y;
    }

    public String getInterceptSchemes() {
        return intercept_schemes;
    }

    public void setInterceptSchemes(String interceptSchemes) {
        this.intercept_schemes = interceptSchemes;
    }

    public String getBackgroundColor() {
        return webviewBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.webviewBackgroundColor = backgroundColor;
    }

    /**
     * The close-button accessors carry "Origin" in their names but read and write the parent's
     * closeBtnWidth and closeBtnHeight as they are.
     */
    public int getCloseBtnOriginWidth() {
        return closeBtnWidth;
    }

    public void setCloseBtnOriginWidth(int closeBtnOriginWidth) {
        this.closeBtnWidth = closeBtnOriginWidth;
    }

    public int getCloseBtnOriginHeight() {
        return closeBtnHeight;
    }

    public void setCloseBtnOriginHeight(int closeBtnOriginHeight) {
        this.closeBtnHeight = closeBtnOriginHeight;
    }

    /**
     * Returns the inherited isFullScreenNoAdaptive field unchanged, and the setter stores its
     * argument there the same way.
     */
    public boolean isAdaptiveNotch() {
        return isFullScreenNoAdaptive;
    }

    public void setAdaptiveNotch(boolean adaptiveNotch) {
        this.isFullScreenNoAdaptive = adaptiveNotch;
    }

    public boolean isIndependentWebview() {
        return isIndependentWebview;
    }

    public void setIndependentWebview(boolean independentWebview) {
        isIndependentWebview = independentWebview;
    }

    public String getAnimationPath() {
        return animationPath;
    }

    public void setAnimationPath(String animationPath) {
        this.animationPath = animationPath;
    }

    public String getLoadingBackgroundPath() {
        return loadingBackgroundPath;
    }

    public void setLoadingBackgroundPath(String loadingBackgroundPath) {
        this.loadingBackgroundPath = loadingBackgroundPath;
    }

    @Override
    public String toString() {
        // Lists only this class's fields, then appends the parent's own toString output.
        return "WebViewConfig{" +
                "h5Padding='" + h5Padding + '\'' +
                ", animationPath='" + animationPath + '\'' +
                ", loadingBackgroundPath='" + loadingBackgroundPath + '\'' +
                ", isIndependentWebview=" + isIndependentWebview +
                "} " + super.toString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first; readFromParcel and the Parcel constructor rely on this same
        // order, so any new field must be added at the same point in all three.
        super.writeToParcel(dest, flags);
        dest.writeString(h5Padding);
        dest.writeString(animationPath);
        dest.writeString(loadingBackgroundPath);
        dest.writeByte((byte) (isIndependentWebview ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // Refills an existing instance in the same order writeToParcel used.
        super.readFromParcel(source);
        h5Padding = source.readString();
        animationPath = source.readString();
        loadingBackgroundPath = source.readString();
        isIndependentWebview = source.readByte() != 0;
    }

    /**
     * Android uses this to rebuild configs from a Parcel through the protected constructor, and to
     * size arrays of them.
     */
    public static final Creator<WebViewConfig> CREATOR = new Creator<WebViewConfig>() {
        @Override
        public WebViewConfig createFromParcel(Parcel in) {
            return new WebViewConfig(in);
        }

        @Override
        public WebViewConfig[] newArray(int size) {
            return new WebViewConfig[size];
        }
    };
}
