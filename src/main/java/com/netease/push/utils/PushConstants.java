package com.netease.push.utils;

public class PushConstants {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";
    public static final String ACTION_ALARM = "com.netease.pushclient.ALARM";
    public static final String EXTRA_DEVID = "ngpush_devid";
    public static final String EXTRA_APPID = "ngpush_appid";

    /** The bit of a day of the month (1..31) in a month-day mask */
    public static int MONTH_DAY(int day) {
        return day >= 1 && day <= 31 ? 1 << (day - 1) : 0;
    }

    /** The bits of the days beginday..endday in a month-day mask */
    public static int MONTH_DAY_RANGE(int beginday, int endday) {
        int mask = 0;
        for (int day = beginday; day <= endday; day++) {
            mask |= MONTH_DAY(day);
        }
        return mask;
    }
}
