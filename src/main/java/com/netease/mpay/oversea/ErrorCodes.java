/*
 * Maps numeric server result codes onto client error codes, and carries a chosen code on an
 * exception built from an alert. toErrorCode checks the codes in a fixed order and falls back to
 * 10001 for anything it does not match. Both constructors let the superclass store the alert first
 * and then overwrite the inherited errorCode field; the one-argument form defaults it to 10001.
 * Each predicate helper tests a server code against one or a few literal values.
 */
package com.netease.mpay.oversea;

public class ErrorCodes extends ApiException2 {

    /**
     * For example, server code 2002 fails the first two checks, matches the 100-or-2002 predicate
     * and yields 10005; an unlisted code such as 3 reaches the final return and yields 10001.
     */
    public static int toErrorCode(int serverCode) {
        if (serverCode == 10002) {
            return 10004;
        }
        if (serverCode == 102 || serverCode == 5000 || serverCode == 106) {
            return 10002;
        }
        if (isErrorCode100Or2002(serverCode)) {
            return 10005;
        }
        if (isErrorCode110(serverCode)) {
            return 10013;
        }
        if (serverCode == 107) {
            return 10011;
        }
        if (serverCode == 108) {
            return 10012;
        }
        if (serverCode == 109) {
            return 10014;
        }
        if (serverCode == 114) {
            return 10020;
        }
        if (serverCode == 7999) {
            return 10015;
        }
        if (serverCode == 7004) {
            return 10016;
        }
        if (serverCode == 4101) {
            return 10019;
        }
        if (serverCode == 2015) {
            return 10017;
        }
        return 10001;
    }

    public ErrorCodes(int errorCode, AlertInfo errorInfo) {
        super(errorInfo);
        super.errorCode = errorCode;
    }

    public ErrorCodes(AlertInfo errorInfo) {
        super(errorInfo);
        super.errorCode = 10001;
    }

    public static boolean isErrorCode110(int serverCode) {
        return serverCode == 110;
    }

    public static boolean isErrorCode2007(int serverCode) {
        return serverCode == 2007;
    }

    public static boolean isErrorCode2002(int serverCode) {
        return serverCode == 2002;
    }

    public static boolean isErrorCode104(int serverCode) {
        return serverCode == 104;
    }

    public static boolean isErrorCode100Or2002(int serverCode) {
        return serverCode == 100 || serverCode == 2002;
    }

    public static boolean isErrorCode2003Or2006Or2008(int serverCode) {
        return 2003 == serverCode || 2006 == serverCode || 2008 == serverCode;
    }

    public static boolean isErrorCode100(int serverCode) {
        return 100 == serverCode;
    }
}
