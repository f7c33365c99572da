/*
 * Drives login from boot and REGISTER through AasServer's answers to the engine session. Results
 * are seen in broadcasts, alarms, the queries the server receives and ShadowAOMClientManager's
 * events. Some tests change the server's answer (status 530, no address, several addresses), the
 * phone number, the network or the host before registering. Others feed engine results through
 * cbLoginRequestResult or drop a session. register does what registered does but without asserting
 * the REGISTRATION broadcast, for flows where that broadcast comes late or carries an error.
 * inSeconds gives the first alarm for an action as whole seconds from now.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import stubs.AasServer;

import stubs.Device;
import stubs.ShadowAOMClientManager;

/** Jobs 1 and 10: start and log in through the AAS stand-in; AAS errors; the login state machine;
 *  disconnect and retry. */
public class LoginTest extends AppTest {

	@Test
	public void bootWithRegisteredAppLogsInOverWiFi() {
		registered();
		// The id is read from the first boot's store. The service is then destroyed and cleared so
		// the next boot creates a new one, and the old broadcasts are cleared so last sees only
		// the second boot.
		String aomcId = service().getDBManager().getBaseInfomation().getAocId();
		device.service.destroy();
		device.service = null;
		clearBroadcasts();

		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		AOMLoginManager login = service().getLoginManager();
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, login.getWiFiSession().getLoginState());
		// The id starts with the phone number, and the second login keeps it unchanged.
		assertTrue(aomcId.startsWith(Device.PHONE_NUMBER));
		assertEquals(aomcId, service().getDBManager().getBaseInfomation().getAocId());
		// The status {0, 1} is the same array the settings test sees while a session is up; after
		// a drop it is {0, 0}.
		assertArrayEquals(new int[] { 0, 1 },
				last("com.skt.aom.intent.receive.LOGIN_RESULT2").getIntArrayExtra("status"));
		// the account id and login status go to this app's own screens only
		assertEquals(device.app.getPackageName(), last("com.skt.aom.intent.receive.LOGIN_RESULT2").getPackage());
		assertTrue(last("com.skt.aom.intent.WIDGET_UPDATE").getBooleanExtra("loginState", false));
		Intent available = last("com.skt.aom.intent.receive.SERVICE_AVAILABLE");
		// SERVICE_AVAILABLE is addressed to the app by a category equal to its package name.
		assertTrue(available.hasCategory(PKG));
		assertEquals("WiFi", available.getStringExtra("sessionType"));
		// The last query to the server carries the phone number as mdn.
		assertTrue(aas.queries.get(aas.queries.size() - 1).contains("mdn=" + Device.PHONE_NUMBER));
	}

	@Test
	public void bootWithoutAppsAsksAppsToRegisterAndDoesNotLogIn() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		// With no app registered, the service only asks apps to register: no query reaches the
		// server and no login result is sent.
		assertFalse(sent("com.skt.aom.intent.receive.RE_REGISTER").isEmpty());
		assertTrue(aas.queries.isEmpty());
		assertFalse(ShadowAOMClientManager.isLoggedIn(ShadowAOMClientManager.NET_WIFI));
		assertNull(last("com.skt.aom.intent.receive.LOGIN_RESULT2"));
	}

	/** Boots with the app installed and asks for its registration, which starts the login. */
	private void register() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
	}

	private long inSeconds(String action) {
		// Integer division truncates, so assertEquals(30 * 60, ...) needs the trigger to be
		// 1800000 to 1800999 ms ahead.
		return (alarms(action).get(0).getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / 1000;
	}

	@Test
	public void rateControlSetsTheRateAlarmAndDoesNotRetry() {
		// Status 530 sets a 30-minute WiFi login alarm. 5 s later the server has still seen only
		// one query and the session stays logged out.
		aas.setStatus(530);
		register();
		assertEquals(30 * 60, inSeconds("com.skt.aom.intent.ACTION_WIFI_LOGIN"));
		device.waitSeconds(5);

		assertEquals(1, aas.queries.size());
		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, service().getLoginManager().getWiFiSession().getLoginState());
	}

	@Test
	public void emptyOrMissingAnswersAreRetriedThenLoginFails() throws Exception {
		aas.stop();
		// Built with no server address. Within 10 s the login is tried four times, REGISTRATION
		// reports SERVER_ERROR, and the WiFi retry alarm is set at least
		// RETRY_WIFI_LOGIN_MINIMUM_INTERVAL and under 900 s ahead.
		aas = new AasServer(5001);
		register();
		device.waitSeconds(10);

		assertEquals(4, aas.queries.size());
		assertEquals("SERVER_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
		long retry = inSeconds("com.skt.aom.intent.ACTION_WIFI_LOGIN");
		assertTrue(retry >= AOMAlarmManager.RETRY_WIFI_LOGIN_MINIMUM_INTERVAL && retry < 900);

		// With the server stopped entirely, a fresh REGISTER also ends in SERVER_ERROR.
		aas.stop();
		clearBroadcasts();
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		device.waitSeconds(10);
		assertEquals("SERVER_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
	}

	@Test
	public void eachServerGivesTheAddressesItHasAndNoOthers() throws Exception {
		aas.stop();
		// The login event must list exactly the three addresses given, one as 3G and two as WiFi,
		// so empty fields add no entries.
		aas = new AasServer(5001, "127.0.0.1:5223:127.0.0.1:5228", "::127.0.0.1:5229");
		registered();

		assertTrue(ShadowAOMClientManager.events.contains("WiFi session logged in, AOMC ID "
				+ service().getDBManager().getBaseInfomation().getAocId()
				+ ", servers [3G 127.0.0.1:5223, WiFi 127.0.0.1:5228, WiFi 127.0.0.1:5229], data network 3G"));
	}

	@Test
	public void phoneNumberTheServerListCannotUseFailsTheLoginAndALaterLoginRuns() {
		TelephonyManager tm = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
		// A number the server list cannot use gives INTERNAL_ERROR and no login. Restoring the
		// phone number lets the next REGISTER succeed.
		shadowOf(tm).setLine1Number("0123");
		register();
		assertEquals("INTERNAL_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, service().getLoginManager().getWiFiSession().getLoginState());

		shadowOf(tm).setLine1Number(Device.PHONE_NUMBER);
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		assertNull(last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
	}

	@Test
	public void unresolvableHostIsANetworkError() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With this host the lookup fails before any query is sent, and the result is
		// NETWORK_ERROR.
		AOMClientManager.AAS_ADDRESS_PUBLIC = "aas.unknown.example";
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		device.waitSeconds(10);

		assertTrue(aas.queries.isEmpty());
		assertEquals("NETWORK_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
	}

	@Test
	public void mobileLoginWithoutLocalAddressRetriesThenFails() {
		// WiFi is off and mobile data is on. No REGISTRATION appears for 8 s; by the ninth second
		// it reports NETWORK_ERROR, and the next mobile login alarm is at least 600 s ahead.
		device.setNetwork(ConnectivityManager.TYPE_WIFI, false, false);
		device.setNetwork(ConnectivityManager.TYPE_MOBILE, true, false);
		register();
		device.waitSeconds(8);
		assertNull(last("com.skt.aom.intent.receive.REGISTRATION"));

		device.waitSeconds(1);
		assertEquals("NETWORK_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
		assertTrue(inSeconds("com.skt.aom.intent.ACTION_LOGIN") >= 600);
		assertTrue(aas.queries.isEmpty());
	}

	@Test
	public void wifiLoginLogsOutMobileWithoutServerLogoutAndLogoutTellsServerLast() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.setNetwork(ConnectivityManager.TYPE_WIFI, false, true);
		// The engine callback reports a 3G login while WiFi is down, so the first REGISTER runs
		// over 3G.
		AOMClientManager.cbLoginRequestResult(AOMLoginManager.SESSION_TYPE_3G, Device.PHONE_NUMBER + "X", 222, 0);
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		AOMLoginManager login = service().getLoginManager();
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, login.get3GSession().getLoginState());

		// Bringing WiFi up logs WiFi in and takes 3G down without a "3G session logged out" event.
		device.setNetwork(ConnectivityManager.TYPE_WIFI, true, true);
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, login.getWiFiSession().getLoginState());
		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, login.get3GSession().getLoginState());
		assertFalse(ShadowAOMClientManager.events.contains("3G session logged out"));

		// Disabling the service logs WiFi out and tells apps USER_ALARM_OFF.
		send("com.skt.aom.intent.send.DISABLE_AOM");
		assertTrue(ShadowAOMClientManager.events.contains("WiFi session logged out"));
		Intent unavailable = last("com.skt.aom.intent.receive.SERVICE_UNAVAILABLE");
		assertEquals("USER_ALARM_OFF", unavailable.getStringExtra("reason"));
	}

	@Test
	public void droppedSessionGoesDownAndLogsInAgainOnItsAlarm() {
		registered();
		clearBroadcasts();
		// After a drop, the overall status is not logged in, the settings screen hears {0, 0} and
		// no SERVICE_UNAVAILABLE is sent. One second past the WiFi login alarm, the session is
		// back.
		ShadowAOMClientManager.drop(ShadowAOMClientManager.NET_WIFI);
		device.settle();

		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, service().getLoginManager().getLoginStatus());
		assertArrayEquals(new int[] { 0, 0 }, last("com.skt.aom.intent.receive.LOGIN_RESULT").getIntArrayExtra("status"));
		assertFalse(last("com.skt.aom.intent.WIDGET_UPDATE").getBooleanExtra("loginState", true));
		assertNull(last("com.skt.aom.intent.receive.SERVICE_UNAVAILABLE"));
		long retry = inSeconds("com.skt.aom.intent.ACTION_WIFI_LOGIN");

		device.waitSeconds((int) retry + 1);
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, service().getLoginManager().getLoginStatus());
		assertTrue(ShadowAOMClientManager.isLoggedIn(ShadowAOMClientManager.NET_WIFI));
	}

	@Test
	public void settingsScreenHearsTheLoginStatusWhenASessionIsUpOrAllAreDown() {
		registered();
		assertArrayEquals(new int[] { 0, 1 }, last("com.skt.aom.intent.receive.LOGIN_RESULT").getIntArrayExtra("status"));
		clearBroadcasts();

		// A 3G result of 0x10 while WiFi is up still reports {0, 1} on LOGIN_RESULT2, sends no
		// LOGIN_RESULT and sets no ACTION_LOGIN alarm.
		AOMClientManager.cbLoginRequestResult(AOMLoginManager.SESSION_TYPE_3G, null, 0, 0x10);
		assertArrayEquals(new int[] { 0, 1 }, last("com.skt.aom.intent.receive.LOGIN_RESULT2").getIntArrayExtra("status"));
		assertNull(last("com.skt.aom.intent.receive.LOGIN_RESULT"));
		assertTrue(alarms("com.skt.aom.intent.ACTION_LOGIN").isEmpty());
	}
}
