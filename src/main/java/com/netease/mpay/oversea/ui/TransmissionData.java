/*
 * Carries login, payment, feedback, API-auth and web-verify parameters between activities as
 * Parcelables, while keeping their callbacks out of the parcel. Each data constructor stores its
 * callback in a static map of this class, keyed by the callback's hashCode, and keeps that key in
 * BaseData.key. Only the key and plain fields are parcelled. After the object is rebuilt,
 * getCallback looks the callback up again, which finds it only in the process whose maps still
 * hold that key. Login, payment and feedback lookups leave their entry in place, while API-auth
 * and web-verify lookups remove it.
 */
package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.LoginCallbackAdapter2;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 在多个Activity间传递数据
 *
 */
public class TransmissionData implements Serializable {

    /**
     * Parcels only the key; subclasses call super first, so the key always leads the parcel and is
     * read back before their own fields.
     */
    public static class BaseData implements Parcelable {
        public BaseData() {

        }

        protected BaseData(Parcel in) {
            key = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(key);
        }

        public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
            @Override
            public BaseData createFromParcel(Parcel in) {
                return new BaseData(in);
            }

            @Override
            public BaseData[] newArray(int size) {
                return new BaseData[size];
            }
        };

        protected int key;
    }

    public static class LoginData extends BaseData {

        /**
         * This form leaves loginName null.
         */
        public LoginData(LoginScene mode, LoginCallbackAdapter2 callback) {
            this(mode, null, callback);
        }

        /**
         * Registers the callback during construction, so every LoginData built with the same
         * callback shares one map entry.
         */
        public LoginData(LoginScene mode, String loginName, LoginCallbackAdapter2 callback) {
            key = registerCallback(callback);
            this.mode = mode;
            this.loginName = loginName;
        }

        public LoginData setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public LoginData setAllowAccountSwitch(boolean allowAccountSwitch) {
            this.allowAccountSwitch = allowAccountSwitch;
            return this;
        }

        public LoginData setFallbackType(LoginType fallbackType) {
            this.fallbackType = fallbackType;
            return this;
        }

        public LoginType getLoginType() {
            return loginType;
        }

        /**
         * Loading from cache also turns the prompt off; a later setFromCache(false) does not turn
         * it back on.
         */
        public LoginData setFromCache(boolean cache) {
            this.fromCache = cache;
            this.showPrompt = false;
            return this;
        }

        public LoginData setLoginType(LoginType type) {
            loginType = type;
            return this;
        }

        /**
         * Looks the callback up without removing it, so repeated calls return the same object.
         */
        public LoginCallbackAdapter2 getCallback() {
            return loginCallbacks != null ? loginCallbacks.get(key) : null;
        }

        /**
         * Writes fields in the exact order the Parcel constructor reads them, with booleans as 1
         * or 0 and enums through Serializable. A new field must go in at the same position on both
         * sides.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(loginName);
            dest.writeString(accountId);
            dest.writeSerializable(mode);
            dest.writeSerializable(loginType);
            dest.writeInt(allowAccountSwitch ? 1 : 0);
            dest.writeInt(showPrompt ? 1 : 0);
            dest.writeInt(fromCache ? 1 : 0);
            dest.writeSerializable(fallbackType);
        }

        /**
         * Entries are keyed by hashCode: registering the same callback again reuses its entry, and
         * two callbacks with equal hashCode share one, the later replacing the earlier. A null
         * callback is not stored and yields key -1.
         */
        private int registerCallback(LoginCallbackAdapter2 callback) {
            if (callback != null) {
                loginCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        /**
         * Restores the fields but not the callback itself; getCallback finds it only while this
         * process's map still holds the key.
         */
        public LoginData(Parcel in) {
            super(in);
            loginName = in.readString();
            accountId = in.readString();
            mode = (LoginScene) in.readSerializable();
            loginType = (LoginType) in.readSerializable();
            allowAccountSwitch = in.readInt() != 0;
            showPrompt = in.readInt() != 0;
            fromCache = in.readInt() != 0;
            fallbackType = (LoginType) in.readSerializable();
        }

        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            @Override
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            @Override
            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };

        /**
         * The scene is fixed at construction; the other fields can be changed by the setters or
         * assigned directly.
         */
        public final LoginScene mode;
        public String loginName;
        public String accountId;
        public LoginType loginType = LoginType.UNKNOWN;
        public boolean allowAccountSwitch = true;
        public boolean showPrompt = true;
        public boolean fromCache = false;
        public LoginType fallbackType = LoginType.UNKNOWN;
    }
    /**
     * Shared by all LoginData objects; nothing in this class removes entries, so a registered
     * callback stays referenced here.
     */
    private static HashMap<Integer, LoginCallbackAdapter2> loginCallbacks = new HashMap<Integer, LoginCallbackAdapter2>();

    public static class PaymentWebData extends BaseData {

        /**
         * Stores the callback in paymentCallbacks under its hashCode, or keeps key -1 when it is
         * null.
         */
        public PaymentWebData(String url, PaymentCallback callback) {
            this.url = url;
            key = registerCallback(callback);
        }

        public PaymentCallback getCallback() {
            return paymentCallbacks != null ? paymentCallbacks.get(key) : null;
        }


        /**
         * Writes the key a second time after url; the Parcel constructor reads url and then the
         * key again in the same slot, so both sides must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
            dest.writeInt(key);
        }

        private int registerCallback(PaymentCallback callback) {
            if (callback != null) {
                paymentCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        public PaymentWebData(Parcel in) {
            super(in);
            url = in.readString();
            key = in.readInt();
        }

        public static final Creator<PaymentWebData> CREATOR = new Creator<PaymentWebData>() {
            @Override
            public PaymentWebData createFromParcel(Parcel in) {
                return new PaymentWebData(in);
            }

            @Override
            public PaymentWebData[] newArray(int size) {
                return new PaymentWebData[size];
            }
        };

        public String url;

    }
    /**
     * As with login callbacks, entries are only added and read here, never removed.
     */
    private static HashMap<Integer, PaymentCallback> paymentCallbacks = new HashMap<Integer, PaymentCallback>();

    public static class FeedbackData extends BaseData {

        public FeedbackData(FeedbackCallback callback) {
            key = registerCallback(callback);
        }

        public FeedbackCallback getCallback() {
            return feedbackCallbacks != null ? feedbackCallbacks.get(key) : null;
        }

        /**
         * As with payment data, the key is written again after the base copy and read back in the
         * same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(key);
        }

        private int registerCallback(FeedbackCallback callback) {
            if (callback != null) {
                feedbackCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        public FeedbackData(Parcel in) {
            super(in);
            key = in.readInt();
        }

        public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
            @Override
            public FeedbackData createFromParcel(Parcel in) {
                return new FeedbackData(in);
            }

            @Override
            public FeedbackData[] newArray(int size) {
                return new FeedbackData[size];
            }
        };
    }
    private static HashMap<Integer, FeedbackCallback> feedbackCallbacks = new HashMap<Integer, FeedbackCallback>();

    public static class ApiLoginData extends BaseData {

        public ApiLoginData(SyncApiAuthCallback callback) {
            key = registerCallback(callback);
        }

        /**
         * Removes the entry while reading it, so only the first call returns the callback; later
         * calls get null unless a callback is registered again under that key.
         */
        public SyncApiAuthCallback getCallback() {
            return apiAuthCallbacks != null ? apiAuthCallbacks.remove(key) : null;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(key);
        }

        private int registerCallback(SyncApiAuthCallback callback) {
            if (callback != null) {
                apiAuthCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        protected ApiLoginData(Parcel in) {
            super(in);
            key = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ApiLoginData> CREATOR = new Creator<ApiLoginData>() {
            @Override
            public ApiLoginData createFromParcel(Parcel in) {
                return new ApiLoginData(in);
            }

            @Override
            public ApiLoginData[] newArray(int size) {
                return new ApiLoginData[size];
            }
        };
    }
    private static HashMap<Integer, SyncApiAuthCallback> apiAuthCallbacks = new HashMap<Integer, SyncApiAuthCallback>();

    public static class VerifyWebData extends BaseData {

        /**
         * A null scene defaults to DYNAMIC_WEB.
         */
        public VerifyWebData(String url, LoginScene mode, WebVerifier.VerifyCallback callback) {
            this.url = url;
            this.webType = mode == null ? LoginScene.DYNAMIC_WEB : mode;
            key = registerCallback(callback);
        }

        /**
         * Like the API-auth lookup, this removes the entry, so the callback can be fetched once
         * per registration.
         */
        WebVerifier.VerifyCallback getCallback() {
            return verifyWebCallbacks != null ? verifyWebCallbacks.remove(key) : null;
        }

        /**
         * Unlike payment and feedback data, the key is written only once, by the base class.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
            dest.writeSerializable(webType);
        }

        private int registerCallback(WebVerifier.VerifyCallback callback) {
            if (callback != null) {
                verifyWebCallbacks.put(callback.hashCode(), callback);
                return callback.hashCode();
            }
            return -1;
        }

        public VerifyWebData(Parcel in) {
            super(in);
            url = in.readString();
            webType = (LoginScene) in.readSerializable();
        }

        public static final Creator<VerifyWebData> CREATOR = new Creator<VerifyWebData>() {
            @Override
            public VerifyWebData createFromParcel(Parcel in) {
                return new VerifyWebData(in);
            }

            @Override
            public VerifyWebData[] newArray(int size) {
                return new VerifyWebData[size];
            }
        };
        public String url;
        public final LoginScene webType;

    }
    private static HashMap<Integer, WebVerifier.VerifyCallback> verifyWebCallbacks = new HashMap<Integer, WebVerifier.VerifyCallback>();
}
