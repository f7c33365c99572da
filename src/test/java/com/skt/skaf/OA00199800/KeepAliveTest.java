/*
 * Checks when keep-alive starts and which interval it uses, by reading the last "keep-alive
 * started" event that ShadowAOMClientManager records: its session type, its interval and whether
 * it is adaptive or fixed. The first test lets 600 s pass so the timer alarm fires, then fakes a
 * timeout and a drop on WiFi. The second test feeds results through cbKeepAliveResult, forces
 * logins, and changes the network operator to see which 3G session type starts.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import stubs.ShadowAOMClientManager;

/** Job 9: keep-alive through NPTime's alarm, its results, and the interval the sessions choose. */
public class KeepAliveTest extends AppTest {

	private static String lastKeepAliveStart() {
		List<String> events = ShadowAOMClientManager.events;
		// The scan runs from the end so the most recent start wins; it returns null if keep-alive
		// never started.
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i).startsWith("keep-alive started")) {
				return events.get(i);
			}
		}
		return null;
	}

	@Test
	public void timerAlarmRunsKeepAliveAndATimeoutWithWorkingNetworkFixesTheInterval() {
		device.install(AOMClientManager.SAMSUNG_PUSH_PLATFORM_PACKAGE_NAME, "Push platform");
		registered();
		assertEquals("keep-alive started, type 1, interval 0, adaptive", lastKeepAliveStart());
		// The counters are static and keep their values between tests, so the check compares
		// against the value read here.
		int count = AOMLoginManager.KEEPALIVE_COUNT_WIFI;

		device.waitSeconds(600);

		assertEquals(count + 1, AOMLoginManager.KEEPALIVE_COUNT_WIFI);
		assertEquals(600000, last("com.skt.aom.intent.receive.KEEP_ALIVE").getIntExtra("interval", 0));
		// Trigger time minus the current time; the window above 590000 up to 600000 allows for
		// time spent since the alarm was set.
		long next = alarms("com.skt.aom.intent.ACTION_TIMER").get(0).getTriggerAtMs() - ShadowSystem.currentTimeMillis();
		assertTrue(next > 590000 && next <= 600000);

		// A timeout while the network still works, then a drop and 2 s for the new login, makes
		// the next start use the 600000 ms learned above and fix it.
		ShadowAOMClientManager.keepAliveTimeout(ShadowAOMClientManager.NET_WIFI);
		device.settle();
		ShadowAOMClientManager.drop(ShadowAOMClientManager.NET_WIFI);
		device.waitSeconds(2);
		assertTrue(ShadowAOMClientManager.isLoggedIn(ShadowAOMClientManager.NET_WIFI));
		assertEquals("keep-alive started, type 1, interval 600000, fixed", lastKeepAliveStart());
	}

	@Test
	public void sessionsChooseTheirKeepAliveInterval() {
		registered();
		ShadowAOMClientManager.keepAliveTimeout(ShadowAOMClientManager.NET_WIFI);
		device.settle();
		send("com.skt.aom.intent.internal.LOGIN", "forced", true, "from", "SMS");
		assertEquals("keep-alive started, type 1, interval 300000, adaptive", lastKeepAliveStart());

		// A result of 720000 for the WiFi session becomes the interval of the next forced login,
		// still adaptive.
		AOMClientManager.cbKeepAliveResult(AOMLoginManager.SESSION_TYPE_WIFI, 0, 720000);
		send("com.skt.aom.intent.internal.LOGIN", "forced", true, "from", "SMS");
		assertEquals("keep-alive started, type 1, interval 720000, adaptive", lastKeepAliveStart());

		int count3G = AOMLoginManager.KEEPALIVE_COUNT_3G;
		AOMClientManager.cbKeepAliveResult(AOMLoginManager.SESSION_TYPE_3G_OTHER, 0, 840000);
		AOMClientManager.cbKeepAliveResult(AOMLoginManager.SESSION_TYPE_3G_SKT, 0, 960000);
		// Both 3G session types count into the one 3G counter, hence +2.
		assertEquals(count3G + 2, AOMLoginManager.KEEPALIVE_COUNT_3G);
		TelephonyManager tm = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
		// The network operator decides the 3G type. With 45006 the OTHER type starts with its
		// stored 840000, adaptive. With 45005 the other type starts with 0, fixed, not with its
		// stored 960000.
		shadowOf(tm).setNetworkOperator("45006");
		AOMClientManager.cbLoginRequestResult(AOMLoginManager.SESSION_TYPE_3G, "01012345678A", 222, 0);
		assertEquals("keep-alive started, type " + AOMLoginManager.SESSION_TYPE_3G_OTHER + ", interval 840000, adaptive",
				lastKeepAliveStart());

		shadowOf(tm).setNetworkOperator("45005");
		AOMClientManager.cbLoginRequestResult(AOMLoginManager.SESSION_TYPE_3G, "01012345678A", 222, 0);
		assertEquals("keep-alive started, type " + AOMLoginManager.SESSION_TYPE_3G_SKT + ", interval 0, fixed",
				lastKeepAliveStart());
	}
}
