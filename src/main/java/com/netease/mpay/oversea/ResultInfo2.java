/*
 * Immutable holder for a numeric code with title, detail and url strings; note that the
 * constructor takes detail before url.
 */
package com.netease.mpay.oversea;

public class ResultInfo2 extends BaseModel {
    public final int code;
    public final String title;
    public final String url;
    public final String detail;

    public ResultInfo2(int code, String title, String detail, String url) {
        this.code = code;
        this.title = title;
        this.url = url;
        this.detail = detail;
    }
}
