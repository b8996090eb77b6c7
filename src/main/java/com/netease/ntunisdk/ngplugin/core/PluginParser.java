/*
 * Turns an unpacked skin APK into a PluginInfo made of package metadata from PackageManager, a
 * PluginContext, Resources backed by a new AssetManager pointed at the APK, a DexClassLoader, and
 * the MD5 hex of its signing certificates. Certificate hashes are returned only when every
 * non-META-INF entry carries the same certificates as the manifest, so an unsigned or mixed-signed
 * file gives an empty list.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.ReflectUtil;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final public class PluginParser {
	private static final String TAG = "PluginParser";
	private final Context mHostContext;

	public PluginParser(Context context) {
		mHostContext = context;
	}

	/**
	 * Expects pluginFile to be a readable APK; only the application info, package name, version
	 * code and version name are copied, and the permission list is left empty.
	 */
	public PluginInfo loadPlugin(Context context, File pluginFile, PluginLanguage pluginLanguage) {
		PackageManager manager = context.getPackageManager();
		PackageInfo packageInfo = manager.getPackageArchiveInfo(pluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		PluginInfo pluginInfo = new PluginInfo();
		pluginInfo.mPackageInfo = new PackageInfo();
		pluginInfo.mPackageInfo.applicationInfo = packageInfo.applicationInfo;
		pluginInfo.mPackageInfo.applicationInfo.sourceDir = pluginFile.getAbsolutePath();
		pluginInfo.mPackageInfo.packageName = packageInfo.packageName;
		pluginInfo.mPackageInfo.versionCode = packageInfo.versionCode;
		pluginInfo.mPackageInfo.versionName = packageInfo.versionName;
		pluginInfo.mPackageInfo.permissions = new PermissionInfo[0];
		
		if (Build.VERSION.SDK_INT >= 21) {
			context.getCodeCacheDir().setReadOnly();
		}
		
		// Built with the constructor's host context, not the context argument.
		PluginContext pluginContext = new PluginContext(mHostContext, pluginInfo);

		pluginInfo.mPluginContext = pluginContext;

		
		pluginInfo.mResources = createResources(pluginFile, packageInfo.packageName, pluginLanguage);
		pluginInfo.mAssetManager = pluginInfo.mResources.getAssets();
		
		pluginInfo.mClassLoader = createClassLoader(pluginFile);

		pluginInfo.mSignatures = getApkSignatures(pluginFile);

		return pluginInfo;
	}

	private ArrayList<String> getApkSignatures(File apkFile) {
		final ArrayList<String> result = new ArrayList<>();
		// A missing file yields an empty list, as does any failure below.
		if (!apkFile.exists()) {
			return result;
		}
		try {
			JarFile jarFile = new JarFile(apkFile);
			final JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
			if (je != null) {
				// the entry must be read before its certificates are available
				final byte[] readBuffer = new byte[2048];
				InputStream is = jarFile.getInputStream(je);
				int read;
				// The loop only drains the entry; read ends at -1, which is the value the log
				// below shows.
				while ((read = is.read(readBuffer, 0, readBuffer.length)) != -1) {
				}
				PluginLogger.detail("checkSignature read returnCode : " + read);
				is.close();
				final Certificate[] certificates = je.getCertificates();
				// Any unsigned entry, or one with different certificates, leaves the result empty.
				if (certificates != null && !allEntriesSignedBy(jarFile, certificates, readBuffer)) {
					return result;
				}
				if (certificates != null) {
					for (final Certificate ce : certificates) {
						final byte[] rawCert = ce.getEncoded();
						if (null != rawCert) {
							// Each certificate becomes the hex of its MD5 digest, the form
							// checkPluginFile compares against its whitelist ignoring case.
							PluginLogger.detail("skin signature: " + SkinUtils.hexBytesToString(SkinUtils.md5(rawCert)));
							result.add(SkinUtils.hexBytesToString(SkinUtils.md5(rawCert)));
						}
					}
				}
			}
		} catch (Exception e) {
			PluginLogger.detail("skin checkSignature throw Exception");
			PluginLogger.logStackTrace(e);
		} catch (Throwable err) {
			PluginLogger.detail("skin checkSignature throw Throwable");
			PluginLogger.logStackTrace(err);
		}
		PluginLogger.detail("skin checkSignature:false");
		return result;
	}

	private static boolean allEntriesSignedBy(JarFile jarFile, Certificate[] expected, byte[] buffer) throws Exception {
		Enumeration<JarEntry> entries = jarFile.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			// Directories and META-INF entries, where the signature files live, are skipped.
			if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
				continue;
			}
			InputStream is = jarFile.getInputStream(entry);
			try {
				// Reuses the caller's 2048-byte buffer; the bytes read are discarded.
				while (is.read(buffer, 0, buffer.length) != -1) {
				}
			} finally {
				is.close();
			}
			Certificate[] certs = entry.getCertificates();
			// Arrays.equals compares element by element in order, so the same certificates in a
			// different order count as a mismatch.
			if (certs == null || !Arrays.equals(certs, expected)) {
				return false;
			}
		}
		return true;
	}
	
	private ClassLoader createClassLoader(File pluginFile) {
		// getDir creates or returns the app-private "app_dex" and "app_valibs" directories for
		// optimized dex output and native libraries.
		File dexDir = mHostContext.getDir("dex", Context.MODE_PRIVATE);
		File vaLibDir= mHostContext.getDir("valibs", Context.MODE_PRIVATE);
		// The parent is the loader of the framework's Context class rather than the host app's
		// loader, so the plugin does not resolve the host's own classes through its parent.
		return new DexClassLoader(pluginFile.getAbsolutePath(), dexDir.getAbsolutePath()
				, vaLibDir.getAbsolutePath()
				, Context.class.getClassLoader());
	}
	
	private Resources createResources(File pluginFile, String packageName, PluginLanguage pluginLanguage) {
		Resources hostResources = mHostContext.getResources();

		AssetManager manager = createAssetManager(pluginFile);

		final Configuration configuration = hostResources.getConfiguration();

		final Resources shellResources = mHostContext.getApplicationContext().getResources();
		// With no PluginLanguage or locale, the host configuration is used as is; otherwise
		// setLocale is used above API 17 and the locale field on older releases.
		if(pluginLanguage !=null && pluginLanguage.getPluginLocale()!=null) {
			if (android.os.Build.VERSION.SDK_INT > 17) {
				configuration.setLocale(pluginLanguage.getPluginLocale());
			} else {
				configuration.locale = pluginLanguage.getPluginLocale();
			}
		}

		return new PluginResources(shellResources, manager,hostResources.getDisplayMetrics(), configuration, packageName, true, false);
	}
	
	private AssetManager createAssetManager(final File pluginFile) {
		try {
            Class<AssetManager> assetManagerClass = AssetManager.class;
			AssetManager assetManager = assetManagerClass.newInstance();
			// addAssetPath is not public API, so it is called reflectively to add the APK; any
			// failure is logged and null is returned.
			ReflectUtil.invokeMethod(assetManagerClass, assetManager, "addAssetPath", new Class<?>[]{String.class}, pluginFile.getAbsolutePath());
			return assetManager;
		} catch (Exception e) {
			PluginLogger.e(TAG, "createAssetManager Exception : " + e.getMessage());
		}
		return null;
	}
	
	
	
	
}
