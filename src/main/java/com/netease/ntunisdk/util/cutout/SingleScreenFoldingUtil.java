/*
 * Holds only the callback that CutoutUtil.initUtil answers, always with false.
 */
package com.netease.ntunisdk.util.cutout;

public class SingleScreenFoldingUtil {
    public interface OnInitFinishLister {
        void onFinish(boolean needRecreate);
    }
}
