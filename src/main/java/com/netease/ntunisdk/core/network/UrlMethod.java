/*
 * The HTTP methods FetchUrl can send; only POST carries a body.
 */
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET, POST
}
