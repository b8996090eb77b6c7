package com.netease.environment.utils;

import java.text.Normalizer;

/**
 * Unicode 工具类
 */
public class UnicodeUtils {

    private static final String TAG = UnicodeUtils.class.getSimpleName();

    /**
     * Applies NFKC normalization, which includes the compatibility decomposition of certain characters.
     *
     * @param s 原始字符串
     * @return 执行过normalization的结果
     */
    public static String normalize(String s) {
        // Null and empty input are returned unchanged without calling the normalizer.
        if (s == null || s.isEmpty()) {
            return s;
        }

        // If normalization throws, the failure is logged and the input is returned unnormalized.
        try {
            s = Normalizer.normalize(s, Normalizer.Form.NFKC);
        } catch (Exception e) {
            LogUtils.info(TAG, "fail to normalize : " + e.getMessage());
        }
        return s;
    }
}
