/*
 * Holds the localized texts for camera and library choices, a floating alert, an image-save dialog
 * and permission prompts as public string fields, and moves them between components in three ways.
 * The Parcel route writes every field in one fixed order in writeToParcel and reads it back in the
 * protected constructor, which CREATOR calls. toJsonStr and JsonStrToBean turn the same fields
 * into and back from a JSON object whose keys equal the field names. toString gives a readable
 * dump for logs. No field has a default, so an instance from the no-arg constructor has all of
 * them null until filled.
 */
package com.netease.unisdk.gmbridge5.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class I18nInfo implements Parcelable {

    /**
     * Every field here belongs to the Parcel, JSON and toString forms; a field added to the class
     * must be added to all of them, and to the Parcel read and write at the same position.
     */
    public String mASButtonTitleCamera;
    public String mASButtonTitleLibrary;
    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mSaveImageTittle;
    public String mFloatAlertCancel;
    // confirm text
    public String mFloatAlertOk;
    public String mSaveImageCancel;
    // confirm text
    public String mSaveImageOk;
    public String mFloatClose;
    public String mSetCameraPermissionInAppTip;
    public String mCameraPermissionInAppTip;
    public String mNeedCameraPermission;
    public String mNeedStoragePermission;
    public String mSetRecordPermissionInAppTip;
    public String mSetStoragePermissionInAppTip;
    public String mRecordPermissionInAppTip;
    public String mStoragePermissionInAppTip;
    public String mNeedRecordPermission;

    public String mSaveImageSuccessTip;
    public String mSaveImageFailTip;
    public String mOpenCameraFailTip;

    /**
     * Leaves every field null; JsonStrToBean and I18nManager.loadData fill the fields directly
     * afterwards.
     */
    public I18nInfo() {
    }

    /**
     * Reads the 22 strings back in exactly the order writeToParcel wrote them. A Parcel keeps no
     * field names, so moving one line here without the matching line there would put each later
     * text into the wrong field. A field written as null comes back as null.
     */
    protected I18nInfo(Parcel in) {
        mASButtonTitleCamera = in.readString();
        mASButtonTitleLibrary = in.readString();
        mFloatAlertTittle1 = in.readString();
        mFloatAlertTittle2 = in.readString();
        mSaveImageTittle = in.readString();
        mFloatAlertCancel = in.readString();
        mFloatAlertOk = in.readString();
        mSaveImageCancel = in.readString();
        mSaveImageOk = in.readString();
        mFloatClose = in.readString();
        mSetCameraPermissionInAppTip = in.readString();
        mCameraPermissionInAppTip = in.readString();
        mNeedCameraPermission = in.readString();
        mNeedStoragePermission = in.readString();
        mSetRecordPermissionInAppTip = in.readString();
        mSetStoragePermissionInAppTip = in.readString();
        mRecordPermissionInAppTip = in.readString();
        mStoragePermissionInAppTip = in.readString();
        mNeedRecordPermission = in.readString();
        mSaveImageSuccessTip = in.readString();
        mSaveImageFailTip = in.readString();
        mOpenCameraFailTip = in.readString();
    }

    @Override
    public String toString() {
        // Key order here differs from the Parcel order; only the labels matter when reading this
        // output, not the positions.
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mSaveImageTittle='" + mSaveImageTittle + '\'' +
                ", mSaveImageCancel='" + mSaveImageCancel + '\'' +
                ", mSaveImageOk='" + mSaveImageOk + '\'' +
                ", mSetCameraPermissionInAppTip='" + mSetCameraPermissionInAppTip + '\'' +
                ", mCameraPermissionInAppTip='" + mCameraPermissionInAppTip + '\'' +
                ", mRecordPermissionInAppTip='" + mRecordPermissionInAppTip + '\'' +
                ", mStoragePermissionInAppTip='" + mStoragePermissionInAppTip + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                ", mNeedStoragePermission='" + mNeedStoragePermission + '\'' +
                ", mNeedRecordPermission='" + mNeedRecordPermission + '\'' +
                ", mSetRecordPermissionInAppTip='" + mSetRecordPermissionInAppTip + '\'' +
                ", mSetStoragePermissionInAppTip='" + mSetStoragePermissionInAppTip + '\'' +
                ", mSaveImageSuccessTip='" + mSaveImageSuccessTip + '\'' +
                ", mSaveImageFailTip='" + mSaveImageFailTip + '\'' +
                ", mOpenCameraFailTip='" + mOpenCameraFailTip + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, since the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads; writeString accepts null and
        // the reader gets null back.
        dest.writeString(mASButtonTitleCamera);
        dest.writeString(mASButtonTitleLibrary);
        dest.writeString(mFloatAlertTittle1);
        dest.writeString(mFloatAlertTittle2);
        dest.writeString(mSaveImageTittle);
        dest.writeString(mFloatAlertCancel);
        dest.writeString(mFloatAlertOk);
        dest.writeString(mSaveImageCancel);
        dest.writeString(mSaveImageOk);
        dest.writeString(mFloatClose);
        dest.writeString(mSetCameraPermissionInAppTip);
        dest.writeString(mCameraPermissionInAppTip);
        dest.writeString(mNeedCameraPermission);
        dest.writeString(mNeedStoragePermission);
        dest.writeString(mSetRecordPermissionInAppTip);
        dest.writeString(mSetStoragePermissionInAppTip);
        dest.writeString(mRecordPermissionInAppTip);
        dest.writeString(mStoragePermissionInAppTip);
        dest.writeString(mNeedRecordPermission);
        dest.writeString(mSaveImageSuccessTip);
        dest.writeString(mSaveImageFailTip);
        dest.writeString(mOpenCameraFailTip);
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the protected constructor, and newArray only allocates an array of nulls of the requested
     * size.
     */
    public static final Creator<I18nInfo> CREATOR = new Creator<I18nInfo>() {
        @Override
        public I18nInfo createFromParcel(Parcel in) {
            return new I18nInfo(in);
        }

        @Override
        public I18nInfo[] newArray(int size) {
            return new I18nInfo[size];
        }
    };


    /**
     * Builds a JSON object keyed by the exact field names. With Android's org.json, putting a null
     * value removes the key, so a null field is absent from the output rather than written as
     * null; for example, an instance with only mFloatClose set to "Close" yields
     * {"mFloatClose":"Close"}.
     */
    public String toJsonStr() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mASButtonTitleCamera",this.mASButtonTitleCamera);
            jsonObject.put("mASButtonTitleLibrary",this.mASButtonTitleLibrary);
            jsonObject.put("mFloatAlertTittle1",this.mFloatAlertTittle1);
            jsonObject.put("mFloatAlertTittle2",this.mFloatAlertTittle2);
            jsonObject.put("mFloatAlertCancel",this.mFloatAlertCancel);
            jsonObject.put("mFloatAlertOk",this.mFloatAlertOk);
            jsonObject.put("mFloatClose",this.mFloatClose);
            jsonObject.put("mSaveImageTittle",this.mSaveImageTittle);
            jsonObject.put("mSaveImageCancel",this.mSaveImageCancel);
            jsonObject.put("mSaveImageOk",this.mSaveImageOk);
            jsonObject.put("mSetCameraPermissionInAppTip",this.mSetCameraPermissionInAppTip);
            jsonObject.put("mCameraPermissionInAppTip",this.mCameraPermissionInAppTip);
            jsonObject.put("mRecordPermissionInAppTip",this.mRecordPermissionInAppTip);
            jsonObject.put("mStoragePermissionInAppTip",this.mStoragePermissionInAppTip);
            jsonObject.put("mNeedCameraPermission",this.mNeedCameraPermission);
            jsonObject.put("mNeedStoragePermission",this.mNeedStoragePermission);
            jsonObject.put("mNeedRecordPermission",this.mNeedRecordPermission);
            jsonObject.put("mSetRecordPermissionInAppTip",this.mSetRecordPermissionInAppTip);
            jsonObject.put("mSetStoragePermissionInAppTip",this.mSetStoragePermissionInAppTip);
            jsonObject.put("mSaveImageSuccessTip",this.mSaveImageSuccessTip);
            jsonObject.put("mSaveImageFailTip",this.mSaveImageFailTip);
            jsonObject.put("mOpenCameraFailTip",this.mOpenCameraFailTip);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, neither possible with fixed
            // keys and string values, so the checked exception is wrapped rather than declared.
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }

    /**
     * Inverse of toJsonStr, but optString returns an empty string for a missing key, so a field
     * that was null before the round trip comes back as "" rather than null. The keys must be the
     * field names, not the snake_case keys that I18nManager.loadData reads from string files.
     */
    public static I18nInfo JsonStrToBean(String jsonStr) {
         I18nInfo ret = new I18nInfo();
        try {
            // Text that is not a JSON object makes this constructor throw JSONException, rethrown
            // below as RuntimeException, so callers never get a partly filled object.
            JSONObject jsonObject = new JSONObject(jsonStr);
             ret.mASButtonTitleCamera = jsonObject.optString("mASButtonTitleCamera");
             ret.mASButtonTitleLibrary = jsonObject.optString("mASButtonTitleLibrary");
             ret.mFloatAlertTittle1 = jsonObject.optString("mFloatAlertTittle1");
             ret.mFloatAlertTittle2 = jsonObject.optString("mFloatAlertTittle2");
             ret.mFloatAlertCancel = jsonObject.optString("mFloatAlertCancel");
             ret.mFloatAlertOk = jsonObject.optString("mFloatAlertOk");
             ret.mFloatClose = jsonObject.optString("mFloatClose");
             ret.mSaveImageTittle = jsonObject.optString("mSaveImageTittle");
             ret.mSaveImageCancel = jsonObject.optString("mSaveImageCancel");
             ret.mSaveImageOk = jsonObject.optString("mSaveImageOk");
             ret.mSetCameraPermissionInAppTip = jsonObject.optString("mSetCameraPermissionInAppTip");
             ret.mCameraPermissionInAppTip = jsonObject.optString("mCameraPermissionInAppTip");
             ret.mRecordPermissionInAppTip = jsonObject.optString("mRecordPermissionInAppTip");
             ret.mStoragePermissionInAppTip = jsonObject.optString("mStoragePermissionInAppTip");
             ret.mNeedCameraPermission = jsonObject.optString("mNeedCameraPermission");
             ret.mNeedStoragePermission = jsonObject.optString("mNeedStoragePermission");
             ret.mNeedRecordPermission = jsonObject.optString("mNeedRecordPermission");
             ret.mSetRecordPermissionInAppTip = jsonObject.optString("mSetRecordPermissionInAppTip");
             ret.mSetStoragePermissionInAppTip = jsonObject.optString("mSetStoragePermissionInAppTip");
             ret.mSaveImageSuccessTip = jsonObject.optString("mSaveImageSuccessTip");
             ret.mSaveImageFailTip = jsonObject.optString("mSaveImageFailTip");
             ret.mOpenCameraFailTip = jsonObject.optString("mOpenCameraFailTip");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return ret;
    }
}
