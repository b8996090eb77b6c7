/*
 * Carries raw bytes together with their MIME type as a model.
 */
package com.netease.mpay.oversea;

public class RawPayload extends BaseModel {
    public String mimeType;
    public byte[] data;

    public RawPayload() {
    }
}
