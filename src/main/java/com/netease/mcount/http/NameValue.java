/*
 * A name and value as request code reads them, such as the form parameters of a RequestParams.
 */
package com.netease.mcount.http;

public interface NameValue {
    String getName();

    String getValue();
}
