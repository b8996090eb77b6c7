/*
 * Static entry point that forwards each protection call to one shared ProtectFactory and sets
 * everything up once, only in the app's main process. Most forwarding methods hold the HTProtect
 * class lock, so these calls never enter the factory concurrently. init decides the main process
 * by comparing the package name with the process name looked up from ActivityManager. The byte
 * variants wrap the string calls with Base64. Registering an info receiver hands off to
 * NetHeartBeat, which polls back through htpIoctl.
 */
package com.netease.htprotect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Base64;

import com.netease.htprotect.component.ComponentInitializer;
import com.netease.htprotect.core.ProtectCore;
import com.netease.htprotect.core.ProtectCoreImpl;
import com.netease.htprotect.factory.ProtectFactory;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class HTProtect {
	/**
	 * Created in the static block, so it exists before any call, even if init never ran.
	 */
	private static ProtectFactory factory;
	private static Context appContext;
	private static boolean initialized;
	/**
	 * Created lazily by getProtectImpl, which only init calls.
	 */
	private static volatile ProtectCore protectImpl;
	/**
	 * Only ever set to true; a process that fails the name check keeps it false.
	 */
	private static boolean inMainProcess;

	static {
		HTProtect.initialized = false;
		HTProtect.factory = new ProtectFactory();
		HTProtect.inMainProcess = false;
	}

	public HTProtect() {
	}

	public static String DecodeLocal(Context ctx, String source) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.decodeLocal(ctx, source);
		}
	}

	private static byte[] decodeBase64(String source) {
		// Flag 0 is Base64.DEFAULT; getBytes uses the platform default charset.
		return Base64.decode(source.getBytes(), 0);
	}

	public static byte[] DecodeLocalByte(Context ctx, String source) {
		// Decoding runs in reverse of EncodeLocalByte: local decode first, then Base64 to bytes.
		return HTProtect.decodeBase64(HTProtect.DecodeLocal(ctx, source));
	}

	public static String EncodeLocal(Context ctx, String source) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.encodeLocal(ctx, source);
		}
	}

	private static String encodeBase64(byte[] input) {
		return new String(Base64.encode(input, 0));
	}

	public static String EncodeLocalByte(Context ctx, byte[] input) {
		return HTProtect.EncodeLocal(ctx, HTProtect.encodeBase64(input));
	}

	public static int aes_load_table(Context ctx, int value) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.loadAesTable(ctx, value);
		}
	}

	public static InputStream calcResource(Context ctx, InputStream source) {
		System.currentTimeMillis();
		synchronized(HTProtect.class) {
			return HTProtect.factory.calcResource(ctx, source);
		}
	}

	public static String getDataSign(Context ctx, String name, int mode) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.getDataSign(ctx, name, mode);
		}
	}

	public static String getInfo(Context ctx) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.getInfo(ctx);
		}
	}

	/**
	 * NetHeartBeat calls this with a null context and codes 4, 5 and 6.
	 */
	public static String htpIoctl(Context ctx, int value, String req) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.ioctl(ctx, value, req);
		}
	}

	public static String htp_safe_comm(Context ctx, String data, int value) {
		synchronized(HTProtect.class) {
			return HTProtect.factory.safeComm(ctx, data, value);
		}
	}

	public static void ImpIoctl(Context ctx) {
		// Passes the shared factory without taking the class lock, unlike the other wrappers.
		ProtectIoctl.apply(HTProtect.factory, ctx);
	}

	public static void init(Context ctx, String name) {
		// Stored on every call, even outside the main process or after initialization.
		HTProtect.appContext = ctx;
		// only initialize inside the app's main process
		if(ctx.getPackageName().equals(HTProtect.getProcessName(ctx))) {
			HTProtect.inMainProcess = true;
		}

		// Core, then factory, then components; initialized becomes true only after all three
		// return, so a throw leaves it false and a later call runs them again.
		if(!HTProtect.initialized && HTProtect.inMainProcess) {
			HTProtect.getProtectImpl().init(ctx);
			HTProtect.factory.init(ctx, name);
			ComponentInitializer.getInstance().init(ctx);
			HTProtect.initialized = true;
		}
	}

	private static ProtectCore getProtectImpl() {
		if(HTProtect.protectImpl == null) {
			HTProtect.protectImpl = new ProtectCoreImpl();
		}

		return HTProtect.protectImpl;
	}

	private static String getProcessName(Context context) {
		int pid = Process.myPid();
		// "activity" is the Context.ACTIVITY_SERVICE name.
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService("activity");

		try {
			// A null list, a SecurityException or no matching pid all yield null, which never
			// equals the package name, so init skips setup.
			List processes = mActivityManager.getRunningAppProcesses();
			if(processes == null) {
				return null;
			}

			Iterator iterator = processes.iterator();

			while(iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo)iterator.next();
				if(appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (SecurityException ex) {
			;
		}

		return null;
	}

	/**
	 * Registering also starts the heartbeat thread if none is running.
	 */
	public static void registInfoReceiver(NetHeartBeat.InfoReceiver hr) {
		NetHeartBeat.getInstance().addInfoReceiver(hr);
	}

	public static void setRole(Context ctx, String x1, String x2, String x3) {
		synchronized(HTProtect.class) {
			HTProtect.factory.setRole(ctx, x1, x2, x3);
		}
	}

	public static void setRoleId(Context ctx, String x1) {
		synchronized(HTProtect.class) {
			HTProtect.factory.setRoleId(ctx, x1);
		}
	}

	public static void setRoleInfo(Context ctx, String x1, String x2, String x3, String x4, String x5) {
		synchronized(HTProtect.class) {
			HTProtect.factory.setRoleInfo(ctx, x1, x2, x3, x4, x5);
		}
	}
}
