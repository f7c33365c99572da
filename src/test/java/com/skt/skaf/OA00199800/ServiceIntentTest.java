/*
 * Sends the service the AOM request intents that other apps use, and checks three things: the
 * replies it broadcasts, the values it stores and the engine events that ShadowAOMClientManager
 * records. Each test begins with registered() and reads replies with last(). Where a reply must be
 * fresh or must be missing, the test first empties the record with clearBroadcasts(), because an
 * older broadcast with the same action would otherwise satisfy or spoil the check.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import stubs.ShadowAOMClientManager;

/** Jobs 5, 6, 7 and 8: status queries, AOM on/off, the app list and push on/off, settings intents. */
public class ServiceIntentTest extends AppTest {

	@Test
	public void statusQueriesAreAnswered() {
		registered();
		send("com.skt.aom.intent.send.CHECK_SERVICE_AVAILABILITY", "package", PKG);
		// A registered app gets status 1 for availability, for service status and for its own
		// push.
		assertEquals(1, last("com.skt.aom.intent.receive.SERVICE_AVAILABILITY").getIntExtra("status", 0));
		send("com.skt.aom.intent.send.CHECK_STATUS_OF_SERVICE", "package", PKG);
		// The reply carries the asking package as a category, which is what the receiver Device
		// installs for that package filters on.
		assertTrue(last("com.skt.aom.intent.receive.STATUS_OF_SERVICE").hasCategory(PKG));
		assertEquals(1, last("com.skt.aom.intent.receive.STATUS_OF_SERVICE").getIntExtra("status", 0));
		send("com.skt.aom.intent.send.CHECK_STATUS_OF_MY_PUSH", "appId", APP, "package", PKG);
		assertEquals(1, last("com.skt.aom.intent.receive.STATUS_OF_MY_PUSH").getIntExtra("status", 0));
		// An unknown app id and package get -1, not 0, so the default of getIntExtra can't pass
		// this check by accident.
		send("com.skt.aom.intent.send.CHECK_STATUS_OF_MY_PUSH", "appId", "UNKNOWN", "package", "com.example.unknown");
		assertEquals(-1, last("com.skt.aom.intent.receive.STATUS_OF_MY_PUSH").getIntExtra("status", 0));

		// Cleared so that the two login replies checked next can only come from GET_LOGIN_STATUS.
		clearBroadcasts();
		send("com.skt.aom.intent.send.GET_LOGIN_STATUS");
		// The one query is answered with both LOGIN_RESULT2 and LOGIN_RESULT, each with status {0,
		// 1}.
		assertArrayEquals(new int[] { 0, 1 }, last("com.skt.aom.intent.receive.LOGIN_RESULT2").getIntArrayExtra("status"));
		assertArrayEquals(new int[] { 0, 1 }, last("com.skt.aom.intent.receive.LOGIN_RESULT").getIntArrayExtra("status"));
		send("com.skt.aom.intent.send.GET_AOMC_ID");
		Intent id = last("com.skt.aom.intent.receive.AOMC_ID");
		assertEquals(service().getDBManager().getBaseInfomation().getAocId(), id.getStringExtra("aomcId"));
		// use3g is 1 here; the default of 0 would fail.
		assertEquals(1, id.getIntExtra("use3g", 0));
	}

	@Test
	public void disabledServiceLogsOutAndIgnoresOtherIntentsUntilEnabled() {
		registered();
		// Disabling must store useAom 0 and log out.
		send("com.skt.aom.intent.send.DISABLE_AOM");
		assertEquals(0, service().getDBManager().getBaseInfomation().getUseAom());
		assertEquals(AOMLoginManager.STATE_NOT_LOGIN, service().getLoginManager().getLoginStatus());
		// Cleared so that a missing LOGIN_RESULT2 proves the query went unanswered while disabled.
		clearBroadcasts();
		send("com.skt.aom.intent.send.GET_LOGIN_STATUS");
		assertNull(last("com.skt.aom.intent.receive.LOGIN_RESULT2"));
		// Destroying the service and nulling the controller makes the next started intent create a
		// fresh AOMClientManager. The disabled state checked below must therefore come from
		// storage.
		device.service.destroy();
		device.service = null;
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, service().IsAOMEnabled());

		// Enabling stores useAom 1 and must log in again.
		send("com.skt.aom.intent.send.ENABLE_AOM");
		assertEquals(1, service().getDBManager().getBaseInfomation().getUseAom());
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, service().getLoginManager().getLoginStatus());
	}

	@Test
	public void appListAndPushOnOffGoThroughTheEngine() {
		registered();
		send("com.skt.aom.intent.send.GET_APPLIST");
		String[] list = last("com.skt.aom.intent.receive.APP_LIST").getStringArrayExtra("appInfoList");
		assertEquals(1, list.length);
		// Only the start and the end of the one entry are checked.
		assertTrue(list[0].startsWith(PKG + "||1||[B") && list[0].endsWith("||0"));

		// Push off for the package is passed to the engine as status 2 for its app id. It is then
		// stored, answered with CHANGE_RESULT 0 and announced as SERVICE_UNAVAILABLE with reason
		// USER_MY_PUSH_OFF.
		send("com.skt.aom.intent.send.CHANGE_APPSTATUS", "package", PKG, "appStatus", 0);
		assertTrue(ShadowAOMClientManager.events.contains("app status " + APP + " -> 2"));
		assertEquals(0, service().getDBManager().getAppInfomation("app_id", APP).getUsePN());
		assertEquals(0, last("com.skt.aom.intent.receive.CHANGE_RESULT").getIntExtra("status", -1));
		assertEquals("USER_MY_PUSH_OFF", last("com.skt.aom.intent.receive.SERVICE_UNAVAILABLE").getStringExtra("reason"));

		// Push on is answered with CHANGE_RESULT 1 and a SERVICE_AVAILABLE whose sessionType is
		// WiFi, the only network Device starts connected.
		send("com.skt.aom.intent.send.CHANGE_APPSTATUS", "package", PKG, "appStatus", 1);
		assertEquals(1, last("com.skt.aom.intent.receive.CHANGE_RESULT").getIntExtra("status", -1));
		Intent available = last("com.skt.aom.intent.receive.SERVICE_AVAILABLE");
		assertEquals("USER_MY_PUSH_ON", available.getStringExtra("reason"));
		assertEquals("WiFi", available.getStringExtra("sessionType"));
	}

	@Test
	public void appStatusIsReportedAsTheStateStillInForce() {
		registered();
		// The stub's WiFi session goes, and nothing has run yet to tell the service.
		ShadowAOMClientManager.drop(ShadowAOMClientManager.NET_WIFI);
		// refused by the engine before the service hears of the drop: push stays on
		service().onStartCommand(new Intent("com.skt.aom.intent.send.CHANGE_APPSTATUS").putExtra("package", PKG)
				.putExtra("appStatus", 0), 0, 99);
		// CHANGE_RESULT reports 1, the state still in force, and the stored flag stays 1.
		assertEquals(1, last("com.skt.aom.intent.receive.CHANGE_RESULT").getIntExtra("status", -1));
		assertEquals(1, service().getDBManager().getAppInfomation("app_id", APP).getUsePN());

		device.settle();
		device.waitSeconds(1000);
		// Cleared so that the CHANGE_RESULT read next is the answer to this callback.
		clearBroadcasts();
		AOMClientManager.cbChangingAppStatusResult(APP, 52);
		assertEquals(0, service().getDBManager().getAppInfomation("app_id", APP).getUsePN());
		assertEquals(0, last("com.skt.aom.intent.receive.CHANGE_RESULT").getIntExtra("status", -1));
		// Counting the logins so far means the check after one more second sees exactly one new
		// login.
		int logins = (int) ShadowAOMClientManager.events.stream().filter(e -> e.contains("logged in")).count();
		device.waitSeconds(1);
		assertEquals(logins + 1, ShadowAOMClientManager.events.stream().filter(e -> e.contains("logged in")).count());
	}

	@Test
	public void settingsIntentsAreStoredAndApplied() {
		registered();
		// With onoff true the given level is stored and applied; with false, 0 is stored and
		// applied whatever level is sent.
		send("com.skt.aom.intent.send.SET_LOG", "onoff", true, "logLevel", 3);
		assertEquals(3, service().getDBManager().getBaseInfomation().getLogLevel());
		assertEquals(3, AOMLog.GetLogLevel());
		send("com.skt.aom.intent.send.SET_LOG", "onoff", false, "logLevel", 3);
		assertEquals(0, service().getDBManager().getBaseInfomation().getLogLevel());
		assertEquals(0, AOMLog.GetLogLevel());

		send("com.skt.aom.intent.send.SET_3G_PREF", "onoff", false);
		assertEquals(0, service().getDBManager().getBaseInfomation().getUse3G());

		send("com.skt.aom.intent.send.START_SERVICE", "stopPopup", false);
		assertEquals(0, service().getDBManager().getBaseInfomation().getNoPopupChecked());

		clearBroadcasts();
		// The sandbox addresses are set first; after the switch, the stored AAS domain must equal
		// the address then in force.
		AOMClientManager.AAS_ADDRESS = device.app.getString(R.string.aas_address_sb);
		AOMClientManager.AAS_ADDRESS_PUBLIC = device.app.getString(R.string.aas_address_sb_public);
		send("com.skt.aom.intent.send.SWITCH_SB_CS");
		AOMDBManager.BaseInfomation info = service().getDBManager().getBaseInfomation();
		assertEquals(AOMClientManager.AAS_ADDRESS, info.getAASDomain());
		// The switch must wipe the client id and the app list, log the WiFi session out, broadcast
		// RE_REGISTER exactly once and leave the client not logged in.
		assertNull(info.getAocId());
		assertNull(service().getDBManager().getAppInfomationList());
		assertTrue(ShadowAOMClientManager.events.contains("WiFi session logged out"));
		assertEquals(1, sent("com.skt.aom.intent.receive.RE_REGISTER").size());
		assertFalse(service().getLoginManager().getLoginStatus() == AOMLoginManager.STATE_LOGIN_COMPLETED);
	}
}
