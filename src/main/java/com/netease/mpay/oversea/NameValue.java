/*
 * Abstracts a request parameter as a name paired with a string value.
 */
package com.netease.mpay.oversea;

public interface NameValue {
    String getName();
    String getValue();
}
