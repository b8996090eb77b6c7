/*
 * Empty type that SdkBase.queryRank takes as its query argument.
 */
package com.netease.ntunisdk.base;

public class QueryRankInfo {
}
