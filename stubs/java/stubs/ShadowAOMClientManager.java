/*
 * Requests to the native engine are answered by posting the matching cb* callback to the main
 * looper and keeping it in a per-network pending list, so a login cancel can withdraw answers
 * still queued. Sessions, unacked pushes and keep-alive intervals live in static maps shared by
 * all instances.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import com.britedor.Minerva.NPALApi.NPTime;
import com.skt.skaf.OA00199800.AOMClientManager;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for the native engine libAOMClientManager: the maker's JNI library, which talks to the
 * push servers in a protocol that is not ours, so it can't be had here. This Robolectric shadow
 * gives AOMClientManager's native n* methods a plain working body: each request is checked against
 * the engine's own state and answered through the real static cb* callbacks, posted to the main
 * looper as the engine would. The static methods at the end play the push servers' part (a push,
 * a dropped session, a keep-alive timeout) for the device stand-in and the tests.
 */
@Implements(AOMClientManager.class)
public class ShadowAOMClientManager extends ShadowService {
	public static final int NET_3G = 0x10000000;
	public static final int NET_WIFI = 0x1;
	public static final int KEEP_ALIVE_DEFAULT_INTERVAL = 10 * 60 * 1000;

	private static final Handler main = new Handler(Looper.getMainLooper());
	/** AOMC ID of each logged-in session, by network (NET_3G or NET_WIFI). */
	private static final Map<Integer, String> loggedIn = new HashMap<>();
	/** Answers posted and not yet run, by network, so that a cancel can withdraw them. */
	private static final Map<Integer, List<Runnable>> pending = new HashMap<>();
	/** Pushes delivered and not acknowledged yet: "appId/transactionId". */
	private static final Set<String> unacked = new HashSet<>();
	/** Keep-alive interval of each session type that keep-alive was started for. */
	private static final Map<Integer, Integer> keepAlive = new HashMap<>();
	/** What the engine did and the push servers saw: logins, logouts, acks, keep-alives. */
	public static final List<String> events = new ArrayList<>();
	private static boolean logEnabled = false;
	private static int lastTransactionId = 0;

	/** A fresh engine, for a new phone (custom shadows are not reset between tests). */
	public static void reset() {
		loggedIn.clear();
		pending.clear();
		unacked.clear();
		keepAlive.clear();
		events.clear();
		logEnabled = false;
		lastTransactionId = 0;
	}

	/**
	 * A type counts as 3G only if it has every NET_3G bit set; any other value, 0 included, is
	 * treated as WiFi.
	 */
	static int network(int sessionType) {
		return (sessionType & NET_3G) == NET_3G ? NET_3G : NET_WIFI;
	}

	private static void log(String line) {
		if (logEnabled) {
			AOMClientManager.cbNativeLog(line);
		}
	}

	private static void answer(int net, Runnable callback) {
		List<Runnable> list = pending.computeIfAbsent(net, k -> new ArrayList<>());
		// The one-element array lets the posted lambda remove itself from the pending list when it
		// runs, so a cancel only withdraws answers still queued.
		Runnable[] holder = new Runnable[1];
		holder[0] = () -> {
			list.remove(holder[0]);
			callback.run();
		};
		list.add(holder[0]);
		main.post(holder[0]);
	}

	public static boolean isLoggedIn(int net) {
		return loggedIn.containsKey(net);
	}

	private static String anyAomcId() {
		String id = loggedIn.get(NET_WIFI);
		return id != null ? id : loggedIn.get(NET_3G);
	}

	@Implementation
	protected boolean nEnableLog(boolean flag) {
		logEnabled = flag;
		return true;
	}

	@Implementation
	protected boolean nRequestAOMCLogin(int sessionType, String localIp, String phoneNumber, String imsi,
			int serverCount, long[] serverIpList, int[] serverPortList, int[] serverTypeList, int devMode,
			String aocId, String networkOperator, String simOperator, String osName, String osVersion,
			int currVersion, String devModel, String commonSMSSupported, String dataNetworkType) {
		int net = network(sessionType);
		log("login request type=" + sessionType + " from " + localIp + " network=" + dataNetworkType);
		boolean served = false;
		List<String> servers = new ArrayList<>();
		for (int i = 0; i < serverCount; i++) {
			served |= serverTypeList[i] == net;
			long ip = serverIpList[i];
			servers.add((serverTypeList[i] == NET_3G ? "3G " : "WiFi ") + (ip >> 24 & 255) + "." + (ip >> 16 & 255)
					+ "." + (ip >> 8 & 255) + "." + (ip & 255) + ":" + serverPortList[i]);
		}
		if (!served) {
			return false;
		}
		// Without an aocId, the ID is the phone number plus eight hex digits of a hash of IMSI and
		// number, so the same pair always gives the same ID.
		String id = (aocId != null && aocId.length() > 0) ? aocId
				: phoneNumber + String.format("%08X", (imsi + "/" + phoneNumber).hashCode());
		answer(net, () -> {
			loggedIn.put(net, id);
			events.add((net == NET_3G ? "3G" : "WiFi") + " session logged in, AOMC ID " + id
					+ ", servers " + servers + ", data network " + dataNetworkType);
			AOMClientManager.cbLoginRequestResult(sessionType, id, currVersion, 0);
		});
		return true;
	}

	@Implementation
	protected boolean nRequestAOMCLogout(int sessionType) {
		int net = network(sessionType);
		log("logout request type=" + sessionType);
		loggedIn.remove(net);
		events.add((net == NET_3G ? "3G" : "WiFi") + " session logged out");
		answer(net, () -> AOMClientManager.cbLogoutRequestResult(sessionType));
		return true;
	}

	@Implementation
	protected boolean nRequestCancelAOMLogin(int sessionType) {
		log("cancel login type=" + sessionType);
		List<Runnable> list = pending.remove(network(sessionType));
		if (list != null) {
			for (Runnable r : list) {
				main.removeCallbacks(r);
			}
		}
		return true;
	}

	@Implementation
	protected boolean nRequestCreatingToken(String appId) {
		String id = anyAomcId();
		log("token request " + appId);
		if (id == null) {
			return false;
		}
		byte[] token;
		try {
			token = MessageDigest.getInstance("SHA-256").digest((id + "/" + appId).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
		answer(loggedIn.containsKey(NET_WIFI) ? NET_WIFI : NET_3G,
				() -> AOMClientManager.cbTokenRequestResult(appId, token, 0));
		return true;
	}

	@Implementation
	protected boolean nRequestChangingAppStatus(String appId, int status) {
		log("app status " + appId + " -> " + status);
		if (anyAomcId() == null) {
			return false;
		}
		events.add("app status " + appId + " -> " + status);
		answer(loggedIn.containsKey(NET_WIFI) ? NET_WIFI : NET_3G,
				() -> AOMClientManager.cbChangingAppStatusResult(appId, 0));
		return true;
	}

	@Implementation
	protected boolean nRequestSendingAck(String appId, int transactionID) {
		log("ack " + appId + " " + transactionID);
		// An ack succeeds once for each push whose callback returned 0; a repeated or unknown ack
		// returns false.
		boolean known = unacked.remove(appId + "/" + transactionID);
		if (known) {
			events.add("ack " + appId + " transactionId " + transactionID);
		}
		return known;
	}

	@Implementation
	protected boolean nStartKeepAlive(int sessionType, int interval, boolean enforced) {
		int used = interval > 0 ? interval : KEEP_ALIVE_DEFAULT_INTERVAL;
		log("keep-alive request type=" + sessionType + " interval=" + interval);
		events.add("keep-alive started, type " + sessionType + ", interval " + interval + ", "
				+ (enforced ? "fixed" : "adaptive"));
		keepAlive.put(sessionType, used);
		try {
			// The engine arms its timer through NPTime over JNI; here, through reflection.
			Method setTimer = NPTime.class.getDeclaredMethod("NP_SetTimer", int.class);
			setTimer.setAccessible(true);
			return ((Integer) setTimer.invoke(null, used)) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** NPTime's timer fired: the keep-alive of each logged-in session that keep-alive runs for. */
	static void onTimer() {
		for (Map.Entry<Integer, Integer> e : new HashMap<>(keepAlive).entrySet()) {
			int type = e.getKey();
			int interval = e.getValue();
			if (!loggedIn.containsKey(network(type))) {
				keepAlive.remove(type);
				continue;
			}
			answer(network(type), () -> {
				events.add("keep-alive type " + type + ", interval " + interval + " ms");
				AOMClientManager.cbKeepAliveResult(type, 0, interval);
				AOMClientManager.cbSetNextWakeupInterval(interval);
			});
		}
	}

	/**
	 * A push server sends a push to appId over the logged-in session (WiFi first). Returns the
	 * transaction id, or -1 when no session is logged in.
	 */
	public static int push(String appId, byte[] payload, int type) {
		int net = loggedIn.containsKey(NET_WIFI) ? NET_WIFI : NET_3G;
		if (!loggedIn.containsKey(net)) {
			return -1;
		}
		int transactionId = ++lastTransactionId;
		answer(net, () -> {
			if (AOMClientManager.cbReceivePushMessage(type, appId, payload, true, transactionId, net) == 0) {
				unacked.add(appId + "/" + transactionId);
			}
		});
		return transactionId;
	}

	/** The push server drops the session on net. */
	public static void drop(int net) {
		loggedIn.remove(net);
		answer(net, () -> AOMClientManager.cbDisconnected(0, net));
	}

	/** The network under the session on net goes away, and the session with it, unannounced. */
	public static void networkLost(int net) {
		loggedIn.remove(net);
	}

	/** The keep-alive of the session on net times out (error 0x35). */
	public static void keepAliveTimeout(int net) {
		for (Map.Entry<Integer, Integer> e : new HashMap<>(keepAlive).entrySet()) {
			if (network(e.getKey()) == net) {
				answer(net, () -> AOMClientManager.cbKeepAliveResult(e.getKey(), 0x35, e.getValue()));
			}
		}
	}
}
