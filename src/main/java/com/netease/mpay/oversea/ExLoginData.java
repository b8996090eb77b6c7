/*
 * Holds ExLoginInfo entries together with ExLoginOptions that gate them. When options are
 * disabled, hasChanged returns false and setInfos empties the current list instead of replacing
 * it. bindFrom takes both the options and the AccountBundle's item list. limitTypes converts
 * UserSession objects and trims the result to options.limit.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.List;

public class ExLoginData {

    public List<ExLoginInfo> infos;
    private ExLoginOptions options;

    public ExLoginData() {
        infos = new ArrayList<>();
        options = new ExLoginOptions();
    }

    public static ExLoginData of(List<ExLoginInfo> infos) {
        return new ExLoginData(infos);
    }

    public void bindFrom(AccountBundle accounts, ExLoginOptions options) {
        this.options = options;
        // Only the reference is stored, so this object and the bundle share one list and see each
        // other's changes.
        infos = accounts.items;
    }

    public boolean hasChanged(List<ExLoginInfo> infos) {
        // The comparison depends on order: the same entries in a different order count as changed.
        return options.enabled ? differs(this.infos, infos) : false;
    }

    public void setInfos(List<ExLoginInfo> infos) {
        if (options.enabled) {
            this.infos = infos;
        } else {
            // 未启用时清空
            this.infos.clear();
        }
    }

    @Override
    public String toString() {
        return "ExLoginData{" +
                ", mExLoginInfos=" + infos +
                '}';
    }

    public List<ExLoginInfo> limitTypes(List<UserSession> sessions) {
        List<ExLoginInfo> infos = ExLoginDataUtil.toLoginInfos(sessions);
        int limit = options.limit;

        // A limit of 0 or less returns an empty list; otherwise the result is cut to min(limit,
        // size). For example, limit 3 with 5 sessions returns the first 3. The result is a subList
        // view of the converted list.
        return infos.subList(0, limit > 0 ? Math.min(limit, infos.size()) : 0);
    }

    public static class ExLoginOptions {

        public boolean enabled = false;
        public int limit = 0;

        public ExLoginOptions() {
        }

        /**
         * skipVerify becomes enabled and retryLimit becomes limit.
         */
        public ExLoginOptions(LoginSessionState config) {
            this.enabled = config.skipVerify;
            this.limit = config.retryLimit;
        }
    }

    private ExLoginData(List<ExLoginInfo> infos) {
        this.infos = infos;
        this.options = new ExLoginOptions();
    }

    /**
     * Compares sizes, then each pair of elements in order with equals, logging the first pair that
     * differs.
     */
    private static boolean differs(List<ExLoginInfo> lhs, List<ExLoginInfo> rhs) {
        if (lhs.size() != rhs.size()) {
            return true;
        }

        for (int i = 0; i < lhs.size(); i++) {
            ExLoginInfo l = lhs.get(i);
            ExLoginInfo r = rhs.get(i);
            if (!l.equals(r)) {
                Logger3.logDebug("ExLoginData: hasChanged: " + l + " != " + r);
                return true;
            }
        }

        return false;
    }

    public void setOptions(ExLoginOptions options) {
        this.options = options;
    }
}
