/*
 * Pairs a name with a byte array, keeping the array reference it was given.
 */
package com.netease.mpay.oversea;

public class NamedData extends BaseModel {
    public String name;
    public byte[] data;

    public NamedData(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
