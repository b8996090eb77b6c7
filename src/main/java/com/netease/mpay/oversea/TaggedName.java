/*
 * Builds a display name with an optional suffix of the form "(#session-index)". build sets the
 * name to name plus suffix only when the name is non-empty, and keeps the suffix separately. For
 * example, name "Guest", session "abc" and index 2 give suffix "(#abc-2)" and name
 * "Guest(#abc-2)". Index 2 with no session gives "(#2)".
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class TaggedName {
    private String name;
    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    private TaggedName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class TaggedNameBuilder {
        private String name;
        private String suffix;
        private String key;

        public TaggedNameBuilder(String key) {
            this.key = key;
            name = "";
            suffix = "";
        }

        private String combine() {
            // An empty name yields "" even when a suffix exists, though getSuffix still returns
            // it.
            if (TextUtils.isEmpty(name)) {
                return "";
            } else {
                return name + suffix;
            }
        }

        public TaggedNameBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public TaggedNameBuilder setNameFromResource(Activity activity, int resId) {
            // For a null or finishing activity, the earlier name is kept.
            if (activity != null && !activity.isFinishing()) {
                name = ResourceUtil.getString(activity, resId);
            }
            return this;
        }

        public TaggedNameBuilder setSuffix(Activity activity, Integer gameIndex) {
            if (activity != null && !activity.isFinishing()) {
                String combinedId = "";

                // An empty key skips the device lookup, leaving only the game index as a source.
                SerializedBundle deviceInfo = TextUtils.isEmpty(key) ? null : DeviceManager.getInstance(activity, key).getDevice();
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sessionId)) {
                    combinedId = deviceInfo.sessionId;
                }

                // With neither a session id nor an index, the earlier suffix is kept unchanged.
                if (gameIndex == null && TextUtils.isEmpty(combinedId)) {
                    return this;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("(#");
                if (!TextUtils.isEmpty(combinedId)) {
                    sb.append(combinedId);
                }

                if (gameIndex != null) {
                    if (!TextUtils.isEmpty(combinedId)) {
                        sb.append("-");
                    }
                    sb.append(gameIndex);
                }
                sb.append(")");
                suffix = sb.toString();
            }
            return this;
        }

        public TaggedName build() {
            TaggedName tag = new TaggedName(combine());
            tag.suffix = suffix;
            return tag;
        }
    }
}
