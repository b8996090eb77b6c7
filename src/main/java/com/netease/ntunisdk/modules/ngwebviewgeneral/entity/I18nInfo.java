/*
 * Holds twenty-two public, mutable String fields and moves them between components either as an
 * Android Parcel or as a JSON string. The Parcel constructor and writeToParcel walk the fields in
 * one fixed sequence that differs from declaration order, so the two must be edited together.
 * toJsonStr and JsonStrToBean use each field's own name as its JSON key. They are inverse except
 * that a null field comes back as an empty string. No field is validated, and any of them may be
 * null.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class I18nInfo implements Parcelable {

    /**
     * The Android Parcelable contract requires this static CREATOR field. It rebuilds an instance
     * through the protected Parcel constructor and allocates typed arrays of the requested size.
     */
    public static final Parcelable.Creator<I18nInfo> CREATOR = new Parcelable.Creator<I18nInfo>() {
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
     * Every field starts as null. The Parcel path keeps nulls, but a JSON round trip turns each
     * null into "".
     */
    public String mASButtonTitleCamera;
    public String mASButtonTitleLibrary;
    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mFloatAlertCancel;
    public String mFloatAlertOk;
    public String mFloatClose;
    public String mSaveImageTittle;
    public String mSaveImageCancel;
    public String mSaveImageOk;
    public String mSetCameraPermissionInAppTip;
    public String mCameraPermissionInAppTip;
    public String mRecordPermissionInAppTip;
    public String mStoragePermissionInAppTip;
    public String mNeedCameraPermission;
    public String mNeedStoragePermission;
    public String mNeedRecordPermission;
    public String mSetRecordPermissionInAppTip;
    public String mSetStoragePermissionInAppTip;
    public String mSaveImageSuccessTip;
    public String mSaveImageFailTip;
    public String mOpenCameraFailTip;

    /**
     * Leaves every field null. JsonStrToBean uses it before filling each field from JSON.
     */
    public I18nInfo() {
    }

    /**
     * Reads the strings in exactly the sequence writeToParcel writes them. Parcel strings have no
     * keys, so adding, removing or reordering a read without the matching write shifts every later
     * value into the wrong field.
     */
    protected I18nInfo(Parcel in) {
        mASButtonTitleCamera = in.readString();
        mASButtonTitleLibrary = in.readString();
        mFloatAlertTittle1 = in.readString();
        mFloatAlertTittle2 = in.readString();
        // mSaveImageTittle is read fifth, ahead of mFloatAlertCancel, even though it is declared
        // later. This matches writeToParcel, not the field declarations.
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
        
        // The record and storage prompts come after the camera group here, in an order that again
        // differs from declaration order.
        mSetRecordPermissionInAppTip = in.readString();
        mSetStoragePermissionInAppTip = in.readString();
        mRecordPermissionInAppTip = in.readString();
        mStoragePermissionInAppTip = in.readString();
        mNeedRecordPermission = in.readString();

        // The last three reads line up with the last three writes. Twenty-two strings are read in
        // all, one per field.
        mSaveImageSuccessTip = in.readString();
        mSaveImageFailTip = in.readString();
        mOpenCameraFailTip = in.readString();
    }

    /**
     * Wraps each value in single quotes. A null field prints as 'null', so it cannot be told apart
     * from the literal text null.
     */
    @Override
    public String toString() {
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

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the strings in the same fixed sequence that the Parcel constructor reads them,
     * starting with mSaveImageTittle in fifth place. The flags are not used. A null field is
     * written as a null string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
     * Builds a JSON object keyed by the exact field names. With Android's org.json, putting a null
     * value removes the key, so a null field is left out of the output rather than written as a
     * JSON null.
     */
    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mASButtonTitleCamera", mASButtonTitleCamera);
            jsonObject.put("mASButtonTitleLibrary", mASButtonTitleLibrary);
            jsonObject.put("mFloatAlertTittle1", mFloatAlertTittle1);
            jsonObject.put("mFloatAlertTittle2", mFloatAlertTittle2);
            jsonObject.put("mFloatAlertCancel", mFloatAlertCancel);
            jsonObject.put("mFloatAlertOk", mFloatAlertOk);
            jsonObject.put("mFloatClose", mFloatClose);
            jsonObject.put("mSaveImageTittle", mSaveImageTittle);
            jsonObject.put("mSaveImageCancel", mSaveImageCancel);
            jsonObject.put("mSaveImageOk", mSaveImageOk);
            jsonObject.put("mSetCameraPermissionInAppTip", mSetCameraPermissionInAppTip);
            jsonObject.put("mCameraPermissionInAppTip", mCameraPermissionInAppTip);
            jsonObject.put("mRecordPermissionInAppTip", mRecordPermissionInAppTip);
            jsonObject.put("mStoragePermissionInAppTip", mStoragePermissionInAppTip);
            jsonObject.put("mNeedCameraPermission", mNeedCameraPermission);
            jsonObject.put("mNeedStoragePermission", mNeedStoragePermission);
            jsonObject.put("mNeedRecordPermission", mNeedRecordPermission);
            jsonObject.put("mSetRecordPermissionInAppTip", mSetRecordPermissionInAppTip);
            jsonObject.put("mSetStoragePermissionInAppTip", mSetStoragePermissionInAppTip);
            jsonObject.put("mSaveImageSuccessTip", mSaveImageSuccessTip);
            jsonObject.put("mSaveImageFailTip", mSaveImageFailTip);
            jsonObject.put("mOpenCameraFailTip", mOpenCameraFailTip);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can happen with
            // these string values. Any such error is rethrown unchecked so callers need no try
            // block.
            throw new RuntimeException(e);
        }
        return jsonObject.toString();
    }

    /**
     * Parses a string that toJsonStr produced, or any JSON object with the same keys. Unknown keys
     * are ignored. optString returns "" for a missing key, so { } yields an instance whose fields
     * are all "". A non-string value is converted to text, so 5 becomes "5".
     */
    public static I18nInfo JsonStrToBean(String jsonString) {
        I18nInfo i18nInfo = new I18nInfo();
        try {
            // Text that is not a JSON object throws JSONException here, which ends up as a
            // RuntimeException below rather than a partly filled object.
            JSONObject jsonObject = new JSONObject(jsonString);
            // Example: if mFloatClose was null when toJsonStr ran, its key is absent, and this
            // path sets it to "", not null.
            i18nInfo.mASButtonTitleCamera = jsonObject.optString("mASButtonTitleCamera");
            i18nInfo.mASButtonTitleLibrary = jsonObject.optString("mASButtonTitleLibrary");
            i18nInfo.mFloatAlertTittle1 = jsonObject.optString("mFloatAlertTittle1");
            i18nInfo.mFloatAlertTittle2 = jsonObject.optString("mFloatAlertTittle2");
            i18nInfo.mFloatAlertCancel = jsonObject.optString("mFloatAlertCancel");
            i18nInfo.mFloatAlertOk = jsonObject.optString("mFloatAlertOk");
            i18nInfo.mFloatClose = jsonObject.optString("mFloatClose");
            i18nInfo.mSaveImageTittle = jsonObject.optString("mSaveImageTittle");
            i18nInfo.mSaveImageCancel = jsonObject.optString("mSaveImageCancel");
            i18nInfo.mSaveImageOk = jsonObject.optString("mSaveImageOk");
            i18nInfo.mSetCameraPermissionInAppTip = jsonObject.optString("mSetCameraPermissionInAppTip");
            i18nInfo.mCameraPermissionInAppTip = jsonObject.optString("mCameraPermissionInAppTip");
            i18nInfo.mRecordPermissionInAppTip = jsonObject.optString("mRecordPermissionInAppTip");
            i18nInfo.mStoragePermissionInAppTip = jsonObject.optString("mStoragePermissionInAppTip");
            i18nInfo.mNeedCameraPermission = jsonObject.optString("mNeedCameraPermission");
            i18nInfo.mNeedStoragePermission = jsonObject.optString("mNeedStoragePermission");
            i18nInfo.mNeedRecordPermission = jsonObject.optString("mNeedRecordPermission");
            i18nInfo.mSetRecordPermissionInAppTip = jsonObject.optString("mSetRecordPermissionInAppTip");
            i18nInfo.mSetStoragePermissionInAppTip = jsonObject.optString("mSetStoragePermissionInAppTip");
            i18nInfo.mSaveImageSuccessTip = jsonObject.optString("mSaveImageSuccessTip");
            i18nInfo.mSaveImageFailTip = jsonObject.optString("mSaveImageFailTip");
            i18nInfo.mOpenCameraFailTip = jsonObject.optString("mOpenCameraFailTip");
        } catch (JSONException e) {
            // Only the constructor's parse above can reach this catch, since the optString calls
            // do not throw.
            throw new RuntimeException(e);
        }

        return i18nInfo;
    }
}
