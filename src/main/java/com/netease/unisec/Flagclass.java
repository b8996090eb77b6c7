/*
 * Static state shared with native code: a game ID, flags, a detection semaphore and native entry
 * points.
 */
package com.netease.unisec;

import java.util.concurrent.Semaphore;

public class Flagclass {
	public static String jfGameId = "";
	public static boolean uploadapk = false;
	public static int EB = 0;
	/**
	 * It starts with zero permits, so any acquire blocks until a release.
	 */
	public static Semaphore Detectfinish = new Semaphore(0);
	public static native void StartUnisec(int status);
	public static native int GetEmulatorResult(boolean login);
	public static native int GetEmulatorResult();
}
