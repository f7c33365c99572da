/*
 * Checks how telephony and connectivity changes reach the login. The cases are a data-connection
 * state reported through the TelephonyManager listener, a mobile-only start through Device's text
 * commands, WiFi going down and up, and airplane mode. dataListeners reads by reflection the
 * listeners Robolectric holds for LISTEN_DATA_CONNECTION_STATE, so a test can see the service
 * register a listener on start and remove it on destroy. Whether NPNet's static m_Handler is null
 * tells the last test whether socket polling runs.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.britedor.Minerva.NPALApi.NPNet;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ShadowAOMClientManager;

/** Job 13: network changes and the 3G session, through PhoneStateHandler and ConnectivityControl. */
public class NetworkTest extends AppTest {

	@Test
	public void lteDataConnectionIsReportedAtLoginAndListenerStopsOnDestroy() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TelephonyManager tm = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);

		// Reported before REGISTER, so the first login event, events.get(0), already names LTE.
		shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
				TelephonyManager.NETWORK_TYPE_LTE);
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);

		String login = ShadowAOMClientManager.events.get(0);
		assertTrue(login, login.startsWith("WiFi session logged in") && login.endsWith("data network LTE"));
		assertTrue(dataListeners(tm).iterator().hasNext());
		device.service.destroy();
		// Destroying the service leaves no data-connection listener behind.
		assertFalse(dataListeners(tm).iterator().hasNext());
	}

	@Test
	public void mobileDataAloneLogsIn3GFromTheDataInterfaceAndCarriesPushes() throws Exception {
		device.install(PKG, "Example News");
		device.command("mobile on");
		device.command("wifi off");
		device.command("boot");
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);

		String login = ShadowAOMClientManager.events.get(0);
		assertTrue(login, login.startsWith("3G session logged in") && login.endsWith("data network LTE"));
		// The 3G session takes its local address from the device's data interface.
		assertEquals("10.64.0.2", service().getLoginManager().get3GSession().getLocalIP());
		assertEquals("3G", last("com.skt.aom.intent.receive.SERVICE_AVAILABLE").getStringExtra("sessionType"));
		// A push over the 3G session reaches the app as MESSAGE with the same bytes.
		device.command("push " + APP + " over-LTE");
		device.settle();
		assertArrayEquals("over-LTE".getBytes(), last("com.skt.aom.intent.receive.MESSAGE").getByteArrayExtra("message"));
	}

	private static Iterable<?> dataListeners(TelephonyManager tm) {
		return ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE));
	}

	@Test
	public void wifiDownDisconnectsWithoutServerLogoutAndWifiUpLogsInAgain() {
		registered();
		// WiFi going down ends the session with no logout event, and pushes then return -1. WiFi
		// coming up adds a second "logged in" event.
		device.setNetwork(ConnectivityManager.TYPE_WIFI, false, true);
		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, service().getLoginManager().getWiFiSession().getLoginState());
		assertFalse(ShadowAOMClientManager.events.contains("WiFi session logged out"));
		assertEquals(-1, ShadowAOMClientManager.push(APP, new byte[1], 1));

		device.setNetwork(ConnectivityManager.TYPE_WIFI, true, true);
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, service().getLoginManager().getWiFiSession().getLoginState());
		assertEquals(2, ShadowAOMClientManager.events.stream().filter(e -> e.startsWith("WiFi session logged in")).count());
	}

	@Test
	public void airplaneModeStopsAndRestartsSocketPolling() throws Exception {
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.command("airplane on");
		// airplane on clears the handler, off sets it again, and a second on clears it again, so
		// the switch works more than once.
		assertNull(ReflectionHelpers.getStaticField(NPNet.class, "m_Handler"));
		device.command("airplane off");
		assertNotNull(ReflectionHelpers.getStaticField(NPNet.class, "m_Handler"));
		device.command("airplane on");
		assertNull(ReflectionHelpers.getStaticField(NPNet.class, "m_Handler"));
	}
}
