/*
 * Holds two unused private settings: thread count five, file logging off.
 */
package com.netease.download.network;

public class ParamsController {
	/**参数控制类
	 */
	@SuppressWarnings("unused")
	private int threadnum=5;
	@SuppressWarnings("unused")
	private boolean logusefile=false;
}
