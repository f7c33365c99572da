/*
 * Runs the app on the test thread inside Robolectric. Unlike on a phone, posted work runs only
 * when settle() idles the main looper, and the clock and alarms move only when waitSeconds steps
 * them.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.skaf.OA00199800.AOMClientManager;
import com.skt.skaf.OA00199800.AppWidgetReceiver;
import com.skt.skaf.OA00199800.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone and its system, with the app running in its host, Robolectric. It boots
 * the app from its manifest, plays the phone's part (an SKT SIM, WiFi with IP 127.0.0.1, mobile
 * data, SMS, installed apps, the clock and its alarms, the screen and the home-screen widget) and
 * hands every startService the app makes to the one real AOMClientManager, as Android does. It
 * reads one command a line (see README) and prints each broadcast and notification the app sends.
 *
 * Start: mvn -q test-compile exec:exec -Dscript=FILE (FILE "-" reads standard input).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	public static final String PHONE_NUMBER = "01012345678";
	public static final String IMSI = "450051234567890";
	public static final String SKT = "45005";
	public static final String SSID = "AOM-AP";
	private static final String[] RECEIVE_ACTIONS = { "REGISTRATION", "MESSAGE", "SERVICE_AVAILABLE",
			"SERVICE_AVAILABILITY", "SERVICE_UNAVAILABLE", "SESSION_CHANGED", "STATUS_OF_SERVICE",
			"STATUS_OF_MY_PUSH", "RE_REGISTER", "KEEP_ALIVE" };

	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<AOMClientManager> service;
	private AasServer aas;
	public PrintStream out = System.out;
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final Set<Notification> seenNotifications = new HashSet<>();
	private int startId = 0;
	private int printedBroadcasts = 0;
	private int printedEvents = 0;
	private int printedToasts = 0;
	/** The notification posted last, which the command notification taps. */
	private Notification latestNotification;
	private int widgetId = -1;
	/** The options menu is showing (after a short press of the menu key). */
	private boolean menuOpen = false;
	/** The last CONNECTIVITY_ACTION, which Android keeps sticky. */
	private Intent connectivity;

	public Device() throws Exception {
		// A new phone: its clock reads the machine's time, a fresh engine, and the widget's
		// process-wide state as a new process has it.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		ShadowAOMClientManager.reset();
		AppWidgetReceiver.m_Intent = null;
		AppWidgetReceiver.m_loginstate = false;
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setReadPhoneStatePermission(true);
		shadowOf(tm).setLine1Number(PHONE_NUMBER);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("350000000000001");
		shadowOf(tm).setSimOperator(SKT);
		shadowOf(tm).setNetworkOperator(SKT);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifiInfo).setSSID(SSID);
		shadowOf(wifiInfo).setRssi(-55);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		setNetwork(ConnectivityManager.TYPE_WIFI, true, false);
		setNetwork(ConnectivityManager.TYPE_MOBILE, false, false);
		mobileAddress(false);
	}

	// ---- the start ----

	public static void main(String[] args) {
		// Robolectric prints each broadcast's receiver matching, and SDKs it won't run, to standard
		// error; those lines are left out.
		PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				String text = toString(StandardCharsets.UTF_8);
				int end = text.lastIndexOf('\n') + 1;
				for (String line : text.substring(0, end).split("\n", -1)) {
					if (!line.isEmpty() && !line.startsWith("Intent = ") && !line.contains("requires Java")) {
						err.println(line);
					}
				}
				reset();
				byte[] rest = text.substring(end).getBytes(StandardCharsets.UTF_8);
				write(rest, 0, rest.length);
			}
		}, true, StandardCharsets.UTF_8));
		Result result = new JUnitCore().run(Device.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("device.script", "-");
		BufferedReader in = "-".equals(script) ? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(script));
		startAas();
		try {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				out.println("> " + line);
				try {
					command(line);
				} catch (Exception e) {
					out.println("  error: " + e);
				}
				settle();
			}
		} finally {
			if (aas != null) {
				aas.stop();
			}
		}
	}

	/** Starts the AAS stand-in on port 5001 unless something listens there already. */
	private void startAas() throws Exception {
		try (Socket s = new Socket("127.0.0.1", 5001)) {
			out.println("  AAS port 5001 is in use; using what listens there");
		} catch (Exception notListening) {
			aas = new AasServer(5001, "127.0.0.1:5223:127.0.0.1:5228");
		}
	}

	public void command(String line) throws Exception {
		List<String> a = words(line);
		String cmd = a.get(0);
		String arg = a.size() > 1 ? a.get(1) : "";
		switch (cmd) {
		case "am":
			am(a);
			break;
		case "boot":
			sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			break;
		case "install":
			install(arg, a.size() > 2 ? String.join(" ", a.subList(2, a.size())) : arg);
			break;
		case "uninstall":
			uninstall(arg);
			break;
		case "replace":
			replace(arg);
			break;
		case "sms":
			sms(line.substring(line.indexOf(' ') + 1));
			break;
		case "wifi":
			setNetwork(ConnectivityManager.TYPE_WIFI, arg.equals("on"), true);
			break;
		case "mobile":
			mobileAddress(arg.equals("on"));
			setNetwork(ConnectivityManager.TYPE_MOBILE, arg.equals("on"), true);
			break;
		case "airplane":
			airplane(arg.equals("on"));
			break;
		case "wait":
			waitSeconds(Integer.parseInt(arg));
			break;
		case "tap":
			tap(line.substring(line.indexOf(' ') + 1));
			break;
		case "key":
			key(arg, a.size() > 2 && a.get(2).equals("long"));
			break;
		case "type":
			type(line.substring(line.indexOf(' ') + 1));
			break;
		case "back":
			back();
			break;
		case "notification":
			latestNotification.contentIntent.send();
			break;
		case "screen":
			if (arg.equals("widget")) {
				png(widgetView(), a.get(2));
			} else {
				screenshot(arg);
			}
			break;
		case "widget":
			widget(arg);
			break;
		case "push":
			int transactionId = ShadowAOMClientManager.push(arg, a.get(2).getBytes(StandardCharsets.UTF_8),
					a.size() > 3 ? Integer.parseInt(a.get(3)) : 1);
			out.println(transactionId < 0 ? "  engine: no session is logged in"
					: "  engine: push with transactionId " + transactionId);
			break;
		case "drop":
			ShadowAOMClientManager.drop(net(arg));
			break;
		case "keepalive-timeout":
			ShadowAOMClientManager.keepAliveTimeout(net(arg));
			break;
		default:
			out.println("  unknown command");
		}
	}

	private static int net(String name) {
		return name.equalsIgnoreCase("WiFi") ? ShadowAOMClientManager.NET_WIFI : ShadowAOMClientManager.NET_3G;
	}

	/** Splits a line into words; "double quotes" keep spaces. */
	static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder w = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (w == null) {
					w = new StringBuilder();
				}
			} else if (c == ' ' && !quoted) {
				if (w != null) {
					words.add(w.toString());
				}
				w = null;
			} else {
				(w == null ? (w = new StringBuilder()) : w).append(c);
			}
		}
		if (w != null) {
			words.add(w.toString());
		}
		return words;
	}

	/** am startservice | stopservice | broadcast | start, with -a, -d, -t, -n, --es, --ei, --ez. */
	private void am(List<String> a) throws Exception {
		Intent intent = new Intent();
		Uri data = null;
		String type = null;
		for (int i = 2; i < a.size(); i++) {
			String o = a.get(i);
			if (o.equals("-a")) {
				intent.setAction(a.get(++i));
			} else if (o.equals("-d")) {
				data = Uri.parse(a.get(++i));
			} else if (o.equals("-t")) {
				type = a.get(++i);
			} else if (o.equals("-n")) {
				String c = a.get(++i);
				intent.setClassName(app, c.startsWith(".") ? app.getPackageName() + c : c);
			} else if (o.equals("--es")) {
				intent.putExtra(a.get(++i), a.get(++i));
			} else if (o.equals("--ei")) {
				intent.putExtra(a.get(++i), Integer.parseInt(a.get(++i)));
			} else if (o.equals("--ez")) {
				intent.putExtra(a.get(++i), Boolean.parseBoolean(a.get(++i)));
			}
		}
		intent.setDataAndType(data, type);
		switch (a.get(1)) {
		case "startservice":
			intent.setClass(app, AOMClientManager.class);
			app.startService(intent);
			break;
		case "broadcast":
			sendBroadcast(intent);
			break;
		case "start":
			open(intent);
			break;
		case "stopservice":
			if (service != null) {
				service.destroy();
				service = null;
			}
			break;
		default:
			out.println("  unknown am command");
		}
	}

	// ---- the system ----

	public void sendBroadcast(Intent intent) {
		broadcast(intent);
		settle();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		if (intent.getData() == null) {
			return;
		}
		// Robolectric registers the manifest's receivers by action alone, which misses filters with
		// data; such a broadcast goes, as on Android, to the receivers whose filters match it.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (r.activityInfo.packageName.equals(app.getPackageName())) {
				try {
					((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance())
							.onReceive(app, intent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Hands each startService to the one AOMClientManager, created on the first. */
	public boolean deliverStartedServices() {
		boolean any = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			any = true;
			if (service == null) {
				// The service is created once and kept; only am stopservice ends it. If the app
				// stops itself, Device goes on handing intents to the same instance, whereas
				// Android would destroy it and create a new one on the next start.
				service = Robolectric.buildService(AOMClientManager.class, i).create();
				// Android hands a new CONNECTIVITY_ACTION receiver the last (sticky) broadcast
				// once its registration returns; Robolectric would do it inside onCreate.
				broadcast(connectivity);
				tellDataState();
			}
			service.withIntent(i).startCommand(0, ++startId);
		}
		return any;
	}

	/** Runs what the main looper holds, hands on started services and activities, until quiet
	 *  for a while (the app's own threads, such as the AAS query, post their results meanwhile). */
	public void settle() {
		settle(6);
	}

	private void settle(int quietRounds) {
		for (int quiet = 0; quiet < quietRounds;) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= deliverStartedServices();
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (activity != null && activity.getComponent() != null
					&& activity.getComponent().getPackageName().equals(app.getPackageName())) {
				open(activity);
				busy = true;
			}
			if (!screens.isEmpty() && screen().isFinishing()) {
				closeFinished();
				busy = true;
			}
			if (appThreadRunning()) {
				busy = true;
				sleep(5);
			}
			if (busy) {
				quiet = 0;
			} else if (++quiet < quietRounds) {
				sleep(50);
			}
		}
		if (out != null) {
			report();
		}
	}

	/** Whether one of the app's own threads (an AAS query, a ping) is at work, not sleeping. */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			if (t.getKey() != Thread.currentThread()
					&& (state == Thread.State.RUNNABLE || state == Thread.State.WAITING || state == Thread.State.BLOCKED)) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().startsWith("com.skt.skaf.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Advances the clock a second at a time, firing the alarms that fall due. */
	public void waitSeconds(int seconds) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (int s = 0; s < seconds; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
				boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
				long now = wallClock ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
				// Alarms are checked only after each whole-second step, so one due mid-second
				// fires up to a second late. Android fires at the trigger time.
				if (alarm.getTriggerAtMs() <= now && shadowOf(am).getScheduledAlarms().contains(alarm)) {
					shadowOf(am).fireAlarm(alarm);
				}
			}
			settle(1);
		}
		settle();
	}

	/** Sets one network's state, and with notify, broadcasts the change as Android does. */
	public void setNetwork(int type, boolean connected, boolean notify) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type,
				type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(type, info);
		if (connected) {
			// When a network disconnects, the active network info is left as it was. If that
			// network was the active one, its old connected info still answers
			// getActiveNetworkInfo, where Android would report the other network or none.
			shadowOf(cm).setActiveNetworkInfo(info);
		}
		Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		if (connected || connectivity == null || notify) {
			connectivity = changed;
		}
		if (!connected) {
			// the engine's socket on that network goes with it
			ShadowAOMClientManager.networkLost(type == ConnectivityManager.TYPE_WIFI
					? ShadowAOMClientManager.NET_WIFI : ShadowAOMClientManager.NET_3G);
		}
		if (!notify) {
			return;
		}
		if (type == ConnectivityManager.TYPE_MOBILE) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
			tellDataState();
		}
		sendBroadcast(changed);
	}

	/** Tells the app's PhoneStateListener the mobile data state, as Android does on a change, and at
	 *  once to a new listener. */
	private void tellDataState() {
		PhoneStateListener listener = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.getListener();
		NetworkInfo mobile = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (listener != null) {
			listener.onDataConnectionStateChanged(mobile.isConnected() ? TelephonyManager.DATA_CONNECTED
					: TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		}
	}

	/** The mobile data interface rmnet0 (made by stubs/bin/java-phone) has its address only while
	 *  data is connected. */
	private static void mobileAddress(boolean connected) throws Exception {
		new ProcessBuilder(connected ? List.of("ip", "addr", "replace", "10.64.0.2/24", "dev", "rmnet0")
				: List.of("ip", "addr", "flush", "dev", "rmnet0")).inheritIO().start().waitFor();
	}

	private void airplane(boolean on) {
		if (on) {
			ShadowAOMClientManager.networkLost(ShadowAOMClientManager.NET_WIFI);
			ShadowAOMClientManager.networkLost(ShadowAOMClientManager.NET_3G);
		}
		// Airplane mode here only ends the engine's sessions and flips the setting. The network
		// infos stay as they were and no CONNECTIVITY_ACTION follows, unlike Android, which turns
		// the radios off and broadcasts the change.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
		sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
	}

	/** A third-party app that receives the AOM broadcasts for its package. */
	public void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		shadowOf(app.getPackageManager()).installPackage(info);
		addReceiver(pkg);
	}

	private void addReceiver(String pkg) {
		IntentFilter filter = new IntentFilter();
		for (String action : RECEIVE_ACTIONS) {
			filter.addAction("com.skt.aom.intent.receive." + action);
		}
		filter.addCategory(pkg);
		ComponentName receiver = new ComponentName(pkg, pkg + ".AomReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, filter);
	}

	public void uninstall(String pkg) {
		shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(pkg, pkg + ".AomReceiver"));
		shadowOf(app.getPackageManager()).removePackage(pkg);
		// Sent without the EXTRA_UID extra that Android puts on PACKAGE_REMOVED.
		sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
	}

	/** An update of pkg: its receivers go and PACKAGE_REMOVED (replacing) comes; 5 s later the new
	 *  version is in place and PACKAGE_REPLACED comes. */
	public void replace(String pkg) {
		shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(pkg, pkg + ".AomReceiver"));
		sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
				.putExtra(Intent.EXTRA_REPLACING, true));
		// On an update, Android also sends PACKAGE_ADDED with EXTRA_REPLACING and puts EXTRA_UID
		// on these intents. This stub sends neither, and the new version arrives after a fixed 5
		// s.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			addReceiver(pkg);
			broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
		}, 5000);
	}

	/** An SMS_RECEIVED (ordered, as Android sends it) carrying text in UCS-2 SMS-DELIVER PDUs. */
	public void sms(String text) {
		List<byte[]> pdus = new ArrayList<>();
		for (int at = 0; at < text.length(); at += 67) {
			pdus.add(deliverPdu(text.substring(at, Math.min(text.length(), at + 67))));
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus.toArray(new Object[0]));
		intent.putExtra("format", "3gpp");
		// Sent with no required permission, whereas Android delivers SMS_RECEIVED only to
		// receivers that hold RECEIVE_SMS.
		app.sendOrderedBroadcast(intent, null);
		settle();
	}

	/** No SMSC, SMS-DELIVER from 01012345678, UCS-2, a time stamp, then the text. */
	static byte[] deliverPdu(String part) {
		byte[] body = part.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0x00, 0x04, 0x0B, (byte) 0x81, 0x10, 0x10, 0x32, 0x54, 0x76, (byte) 0xF8, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00, (byte) body.length };
		byte[] pdu = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}

	// ---- the screen ----

	public Activity screen() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	/** Starts an activity as the screen; with CLEAR_TOP, one already open gets the intent instead. */
	public Activity open(Intent intent) {
		String name = intent.getComponent().getClassName();
		// Only FLAG_ACTIVITY_CLEAR_TOP is honoured; other flags and the manifest's launch modes
		// are ignored. Every other start therefore pushes a new instance, where Android could
		// reuse one.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (ActivityController<? extends Activity> c : screens) {
				if (c.get().getClass().getName().equals(name)) {
					while (screens.peek() != c) {
						screens.pop().pause().stop().destroy();
					}
					c.newIntent(intent);
					closeFinished();
					return screen();
				}
			}
		}
		ActivityController<? extends Activity> c;
		try {
			c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		screens.push(c);
		c.setup();
		out.println("  screen: " + c.get().getClass().getSimpleName());
		closeFinished();
		return c.get();
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// a dialog of an activity under the screen is hidden with it
		return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == screen())
				? d : null;
	}

	private View top() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : screen().getWindow().getDecorView();
	}

	/** Clicks the view, list row (preference), dialog button or menu item showing text. */
	public void tap(String text) {
		click(text);
		settle();
	}

	private void click(String text) {
		if (menuOpen) {
			menuOpen = false;
			Menu menu = shadowOf(screen()).getOptionsMenu();
			for (int i = 0; menu != null && i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (text.contentEquals(item.getTitle())) {
					screen().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					return;
				}
			}
		}
		View v = findView(top(), view -> view instanceof TextView && !(view instanceof EditText)
				&& text.contentEquals(((TextView) view).getText()) && view.isShown());
		if (v == null) {
			// a row scrolled out of sight: found by its item (a preference's title) in the list
			ListView list = (ListView) findView(top(), view -> view instanceof ListView);
			for (int i = 0; list != null && i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				CharSequence title = item instanceof Preference ? ((Preference) item).getTitle() : String.valueOf(item);
				if (title != null && text.contentEquals(title)) {
					list.performItemClick(null, i, list.getItemIdAtPosition(i));
					return;
				}
			}
			out.println("  nothing shows \"" + text + "\"");
			return;
		}
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof ListView) {
				ListView list = (ListView) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				break;
			}
		}
		// performClick runs the click whether or not the view is enabled, so a disabled view still
		// acts here, unlike a touch on a phone.
		v.performClick();
	}

	/** The first view under v, depth first, that matches. */
	private static View findView(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findView(((ViewGroup) v).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** key menu|back|KEYCODE_NAME [long]: a long press repeats the key once, as Android does. */
	public void key(String name, boolean longPress) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		Activity s = screen();
		// The events carry down and event times of 0, unlike the uptime stamps Android puts on
		// real key events.
		s.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0));
		if (longPress) {
			s.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		}
		s.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0));
		menuOpen = code == KeyEvent.KEYCODE_MENU && !longPress;
		if (menuOpen) {
			s.openOptionsMenu();
		}
		settle();
	}

	public void type(String text) {
		EditText edit = (EditText) findView(top(), view -> view instanceof EditText);
		if (edit == null) {
			out.println("  no text field");
		} else {
			edit.setText(text);
		}
	}

	public void back() {
		Dialog d = dialog();
		if (d != null) {
			// onBackPressed is called directly, so the screen's or dialog's own key handling for
			// BACK is skipped, unlike a press on a phone.
			d.onBackPressed();
		} else {
			screen().onBackPressed();
		}
		settle();
	}

	private void closeFinished() {
		while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) {
				screens.peek().restart().start().resume();
			}
			out.println("  screen: " + (screens.isEmpty() ? "home" : screen().getClass().getSimpleName()));
		}
	}

	/** Draws the current window and a showing dialog over it to a PNG. */
	public void screenshot(String file) throws Exception {
		View decor = screen().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		write(bitmap, file);
	}

	private void png(View v, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		write(bitmap, file);
	}

	private void write(Bitmap bitmap, String file) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		out.println("  wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	// ---- the home-screen widget ----

	public void widget(String what) {
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		if (what.equals("add")) {
			widgetId = shadowOf(awm).createWidget(AppWidgetReceiver.class, R.layout.appwidget);
		} else {
			widgetView().findViewById(R.id.ImageButton01).performClick();
		}
	}

	public View widgetView() {
		View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		v.measure(View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 144, 144);
		return v;
	}

	// ---- what the app sends ----

	private void report() {
		for (; printedEvents < ShadowAOMClientManager.events.size(); printedEvents++) {
			out.println("  engine: " + ShadowAOMClientManager.events.get(printedEvents));
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; printedBroadcasts < sent.size(); printedBroadcasts++) {
			Intent i = sent.get(printedBroadcasts);
			if (i.getAction() != null && (i.getAction().startsWith("com.skt") || i.getAction().contains("CALL_PROTECTION"))) {
				out.println("  broadcast " + describe(i));
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; printedToasts < toasts.size(); printedToasts++) {
			out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(printedToasts)), "text"));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (seenNotifications.add(n)) {
				latestNotification = n;
				out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
	}

	private static String describe(Intent i) {
		StringBuilder s = new StringBuilder(i.getAction());
		if (i.getCategories() != null) {
			s.append(' ').append(i.getCategories());
		}
		Bundle extras = i.getExtras();
		if (extras != null) {
			s.append(" {");
			String sep = "";
			for (String key : new TreeSet<>(extras.keySet())) {
				s.append(sep).append(key).append('=').append(value(extras.get(key)));
				sep = ", ";
			}
			s.append('}');
		}
		return s.toString();
	}

	private static String value(Object v) {
		if (v instanceof byte[]) {
			byte[] b = (byte[]) v;
			boolean text = true;
			for (byte c : b) {
				text &= c >= 0x20 && c < 0x7f;
			}
			if (text) {
				return '"' + new String(b, StandardCharsets.US_ASCII) + '"';
			}
			StringBuilder hex = new StringBuilder();
			for (byte c : b) {
				hex.append(String.format("%02X", c));
			}
			return hex.toString();
		}
		if (v instanceof Character) {
			return String.valueOf((int) (Character) v);
		}
		if (v instanceof int[]) {
			return Arrays.toString((int[]) v);
		}
		if (v instanceof Object[]) {
			return Arrays.toString((Object[]) v);
		}
		return String.valueOf(v);
	}
}
