/*
 * Integer codes for publish regions, held as implicitly static final fields of an annotation with
 * SOURCE retention, so only these constants remain after compiling.
 */
package com.netease.ntunisdk.external.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
@Retention(RetentionPolicy.SOURCE)
public @interface PublishArea {
    int PUBLISH_MAIN_LAND = 0; // 国内(中国)
    int PUBLISH_OVERSEA = 1; // 除港澳台的海外
    int PUBLISH_TAIWAN = 2; // 港澳台
    int PUBLISH_MIDDLE_EAST = 3; // 中东
    int PUBLISH_KOREA = 4; // 韩国

    int PUBLISH_NONE = -1;
    int PUBLISH_OVERSEA_TEST = 99; // 特殊的混合协议
}
