/*
 * Keeps an encrypted device record per game id, holding a session id and a token, in two places: a
 * SharedPreferences entry and a file store holding a list of records matched by token. getDevice
 * tries the in-memory copy, then the preferences. Only when storage permission was seen at the
 * last getInstance call does it fall back to the file store and copy the result into preferences.
 * saveDevice writes both stores, wipeDevice clears both, and the singleton is replaced when a
 * different game id is requested.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceManager extends PrefsBase {

    private static DeviceManager instance;

	private SerializedBundle cachedDevice;
	private DeviceRepository repository;
	private boolean needFetch = false;

	public synchronized SerializedBundle getDevice(){
		// Returns null without reading storage when the SDK context reports debug set and the
		// policy says privacy was not accepted.
		if (SdkContext.getInstance().isDebugSet() && SdkContext.getPolicy().isPrivacyAccepted() == false){
			return null;
		}
		// A cached bundle with an empty session id, such as the one wipeDevice leaves, is treated
		// as missing and triggers a reload.
		if (cachedDevice == null || TextUtils.isEmpty(cachedDevice.sessionId)) {
			String str = prefs.getString("dev", "");
			if (TextUtils.isEmpty(str)) {
				if (needFetch) {
					cachedDevice = repository.loadDevice();
					if (cachedDevice != null) {
						saveDevice(cachedDevice);
					}
				}
			}else{
				cachedDevice = parseDevice(str);
			}
		}
		if (cachedDevice != null && !TextUtils.isEmpty(cachedDevice.sessionId)) {
			AnalyticsTracker.getInstance().updateAppUniqueId(cachedDevice.sessionId);
		}
		return cachedDevice;
	}

	public synchronized void wipeDevice() {
		Logger3.logDebug("Wipe Device Enter");
		// Caches an empty bundle rather than null, so the next getDevice goes back to storage.
		cachedDevice = new SerializedBundle();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("dev");
		editor.apply();
		repository.removeDevice();
	}

	public static DeviceManager getInstance(Context context, String gameId){
		synchronized(DeviceManager.class) {
			if (instance == null) {
				instance = new DeviceManager(context, gameId);
			} else if (gameId != null && !gameId.equals(instance.name)) {
				instance = new DeviceManager(context, gameId);
			}
		}

		// Refreshed on every call, even when the existing instance is returned, so the file store
		// fallback follows the current permission state.
		instance.needFetch = CommonUtils.hasStoragePermission(context);
		return instance;
	}

	private SerializedBundle parseDevice(String str) {
		if (TextUtils.isEmpty(str)) {
			return new SerializedBundle();
		}
		final byte[] devData = CryptoUtils.hexToBytes(str);
		// Undecryptable data yields an empty bundle instead of null, so getDevice caches it and
		// callers see an empty session id.
		final byte[] plainData = decrypt(prefsName, devData);
		if (plainData == null) {
			return new SerializedBundle();
		}
		SerializedBundle device = SerializedBundle.fromBytes(plainData);
		device.token = name;
		return device;
	}

	public synchronized void saveDevice(SerializedBundle device) {
		if (device == null)
			return;
		Logger3.logDebug("enter:" + device.toString());
		cachedDevice = device;
		final byte[] data = encrypt(prefsName, device.toBytes());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version", 1);
		editor.putString("dev", CryptoUtils.bytesToHex(data));
		editor.apply();
		// The token is set to this manager's name before the file store write, which uses the
		// token to find and replace this id's entry.
		device.token = name;
		repository.addDevice(device);
	}

	private DeviceManager(Context context, String gameId) {
		super(context, gameId);
		repository = new DeviceRepository(context, name);
	}

	static class DeviceRepository extends CachedFileStore {
		public DeviceRepository(Context context, String gameId) {
			super(context, gameId, "oversea"+ 5649352438464028632L, false);
		}

		private void saveDevices(DeviceList list) {
			if (list == null)
				return;
			writeData(instance.encrypt(instance.prefsName, list.toBytes()));
		}

		private DeviceList loadDevices() {
			if (readData() != null) {
				return DeviceList.fromBytes(decryptPadded(instance.prefsName, readData()));
			} else {
				return null;
			}
		}

		public SerializedBundle loadDevice() {
			DeviceList list = loadDevices();
			if (list == null || list.devices == null) {
				return new SerializedBundle();
			}
			SerializedBundle device = new SerializedBundle();
			// There is no break, so if several entries carry this name, the last one's session id
			// wins.
			for(SerializedBundle session : list.devices) {
				if(session.token.equals(name)) {
					device.sessionId = session.sessionId;
					device.token = name;
				}
			}
			return device;
		}
		public void addDevice(SerializedBundle device) {
			if (device == null || TextUtils.isEmpty(device.sessionId))
				return;
			DeviceList list = loadDevices();
			if (list == null || list.devices == null) {
				list = new DeviceList();
				list.devices = new ArrayList<SerializedBundle>();
			}else {
				// Drops only the first entry with the same token, then appends, so a re-saved
				// device moves to the end of the list.
				for (SerializedBundle d : list.devices) {
					if (d.token.equals(device.token)) {
						list.devices.remove(d);
						break;
					}
				}
			}
			list.devices.add(device);
			saveDevices(list);
		}

		protected void removeDevice() {
			DeviceList list = loadDevices();
			if (list == null || list.devices == null) {
				return;
			}
			// Removes the first matching entry and returns at once, so the loop never continues
			// over the changed list.
			for (SerializedBundle d : list.devices) {
				if (d.token.equals(name)) {
					list.devices.remove(d);
					saveDevices(list);
					return;
				}
			}
		}
	}

	static class DeviceList {
		public ArrayList<SerializedBundle> devices;

		static public DeviceList fromBytes(byte[] data) {
			ArrayList<byte[]> list_b = null;
			HashMap<String, String> root;
			try {
				root = JsonCodec.toMap((HashMap) JsonCodec.deserialize(data), String.class, String.class);
			} catch (ClassCastException e) {
				return null;
			} catch (NullPointerException e) {
				Logger3.logException(e);
				return null;
			}
			if (root == null || root.isEmpty()) {
				return null;
			}
			final DeviceList list = new DeviceList();
			try {
				// The list lives under key "0" as a hex string of a serialized list of byte
				// arrays. A wrong type here leaves list_b null and yields an empty but non-null
				// list.
				final String listStr = root.remove("0");
				final ArrayList<Object> listData = (ArrayList<Object>) JsonCodec.deserialize(CryptoUtils.hexToBytes(listStr));
				list_b = JsonCodec.toList(listData, byte[].class);
			} catch (ClassCastException e) {
			}
			list.devices = new ArrayList<SerializedBundle>();
			if (list_b != null) {
				for (byte[] d : list_b) {
					SerializedBundle device =  SerializedBundle.fromBytes(d);

					// Entries with no session id are dropped, matching toBytes, which never writes
					// them.
					if (device != null && !TextUtils.isEmpty(device.sessionId)) {
						list.devices.add(device);
					}
				}
			}
			return list;
		}

		public byte[] toBytes() {
			final ArrayList<byte[]> l = new ArrayList<byte[]>();
			if (devices != null) {
				for (SerializedBundle d : devices) {
					if (TextUtils.isEmpty(d.sessionId)) {
						continue;
					}
					l.add(d.toBytes());
				}
			}

			final HashMap<String, String> root = new HashMap<String, String>();
			final String listStr = CryptoUtils.bytesToHex(JsonCodec.serialize(l));
			root.put("0", listStr);
			return JsonCodec.serialize(root);
		}
	}
}
