/*
 * Polls the protection layer once a second on a background thread and fans out the messages it
 * returns to registered receivers. The first registration starts the thread. It asks htpIoctl code
 * 4 for a status and polls only if that is "true". Each tick, code 5 returns a "<type>&<info>"
 * string, whose text after the ampersand goes to a snapshot of the receivers. The loop ends on
 * "-1", null, a missing ampersand or a parse error. It then calls code 6 and clears running, so a
 * later registration can start a new thread.
 */
package com.netease.htprotect;

import java.util.ArrayList;
import java.util.Iterator;

public class NetHeartBeat implements Runnable {
	public static final int INFO_TYPE_HEARTBEAT = 1;
	public static final int INFO_TYPE_ENC_HEARTBEAT = 2;
	private static volatile NetHeartBeat instance = null;
	private static Thread heartBeatThread;
	/**
	 * Guarded by the class lock; receivers are added but never removed.
	 */
	private static ArrayList infoReceivers;
	private static volatile boolean running;

	static {
		NetHeartBeat.infoReceivers = new ArrayList();
		NetHeartBeat.running = false;
	}

	private NetHeartBeat() {
	}

	public static NetHeartBeat getInstance() {
		// Double-checked locking; instance is volatile so the second check sees a fully built
		// object.
		if(NetHeartBeat.instance == null) {
			synchronized(NetHeartBeat.class) {
				if(NetHeartBeat.instance == null) {
					NetHeartBeat.instance = new NetHeartBeat();
				}
			}
		}

		return NetHeartBeat.instance;
	}

	private void dispatchInfo(int type, String info) {
		if(info != null) {
			try {
				// The copy lets callbacks run without the lock and lets receivers register during
				// dispatch without a ConcurrentModificationException.
				ArrayList receivers = new ArrayList();
				synchronized(NetHeartBeat.class) {
					receivers.addAll(NetHeartBeat.infoReceivers);
				}

				Iterator iterator = receivers.iterator();

				while(iterator.hasNext()) {
					NetHeartBeat.InfoReceiver receiver = (NetHeartBeat.InfoReceiver)iterator.next();
					receiver.onReceive(type, info);
				}
			} catch (Exception ignored) {
				;
			}

		}
	}

	private static String getHeartBeatStatus() {
		// "-1" is also returned on failure; run treats it as not "true".
		String ret = "-1";

		try {
			ret = HTProtect.htpIoctl(null, 4, "");
		} catch (Exception ex) {
			ret = "-1";
		}

		return ret;
	}

	private static String fetchInfo() {
		String ret = "-1";

		try {
			ret = HTProtect.htpIoctl(null, 5, "");
		} catch (Exception ex) {
			ret = "-1";
		}

		return ret;
	}

	private static String releaseChannel() {
		String ret = "-1";

		try {
			ret = HTProtect.htpIoctl(null, 6, "");
		} catch (Exception ex) {
			ret = "-1";
		}

		return ret;
	}

	public void addInfoReceiver(NetHeartBeat.InfoReceiver receiver) {
		if(receiver != null) {
			synchronized(NetHeartBeat.class) {
				NetHeartBeat.infoReceivers.add(receiver);
			}

			// While a thread is polling, new receivers just join the list.
			if(!NetHeartBeat.running) {
				NetHeartBeat.running = true;
				NetHeartBeat.heartBeatThread = new Thread(getInstance());
				NetHeartBeat.heartBeatThread.start();
			}
		}
	}

	@Override
	public void run() {
		String status = getHeartBeatStatus();
		// Any other status, including the "-1" failure value, ends the thread without polling.
		if(status.equals("true")) {
			try {
				while(true) {
					try {
						Thread.sleep(1000L);
					} catch (Exception ignored) {
						;
					}

					// expected format: "<type>&<info>"
					String info = fetchInfo();
					if(info == null || info.equals("-1")) {
						break;
					}

					// 38 is the ASCII code of '&'.
					char separator = 38;
					int separatorIndex = info.indexOf(separator);
					if(separatorIndex == -1) {
						break;
					}

					// "1&abc" gives index 1, type 1 and info "abc"; a non-numeric prefix throws
					// NumberFormatException, which the outer catch turns into loop exit.
					int infoType = Integer.parseInt(info.substring(0, separatorIndex));
					// Zero or negative types are dropped but polling continues.
					if(infoType > 0) {
						this.dispatchInfo(infoType, info.substring(separatorIndex + 1));
					}
				}
			} catch (Exception ignored) {
				;
			} finally {
				// Runs after a break as well as after an exception.
				releaseChannel();
				running = false;
			}

		} else {
			running = false;
		}
	}

	public interface InfoReceiver {
		void onReceive(int type, String info);
	}
}
