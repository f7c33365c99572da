/*
 * Covers an app's REGISTER and its REGISTRATION answer, and what the service builds when it
 * starts. onCreateJoinsTheParts checks that boot creates the store, the managers, the login
 * session and NPTime's context, and asks apps to register. The other tests register APP and then
 * change the service's state (disabled, SIM operator, no line number), drop the engine session, or
 * feed token results through cbTokenRequestResult. Each case then shows its error string or a new
 * login. The number of "logged in" events and of server queries shows whether a login reused
 * stored data or asked the server again.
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
import android.telephony.TelephonyManager;

import com.britedor.Minerva.NPALApi.NPTime;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowAOMClientManager;

/** Job 2: an app registers and gets its token, or its error; the service's start joins the parts. */
public class RegistrationTest extends AppTest {

	@Test
	public void onCreateJoinsTheParts() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		AOMClientManager s = service();
		assertNotNull(s.getDBManager().getBaseInfomation());
		assertNotNull(s.getApplicationManager());
		assertNotNull(s.getPushManager());
		assertNotNull(s.getAlarmManager());
		// NPTime holds the service as its static context, read here by reflection.
		assertEquals(s, ReflectionHelpers.getStaticField(NPTime.class, "m_context"));
		assertNotNull(s.getLoginManager().getWiFiSession());
		assertFalse(sent("com.skt.aom.intent.receive.RE_REGISTER").isEmpty());
	}

	@Test
	public void registrationWaitsForLoginThenGetsTokenFromEngine() {
		Intent registration = registered();

		byte[] token = registration.getByteArrayExtra("token");
		// The token is 32 bytes and matches the one stored for APP; REGISTRATION is addressed by
		// the package category.
		assertEquals(32, token.length);
		assertNull(registration.getStringExtra("error"));
		assertTrue(registration.hasCategory(PKG));
		assertArrayEquals(token, service().getDBManager().getAppInfomation("app_id", APP).getToken());
		assertEquals(PKG, last("com.skt.aom.intent.receive.APP_ADDED").getStringExtra("package"));

		clearBroadcasts();
		// A second REGISTER for APP returns the stored token without another login, so there is
		// still one "logged in" event.
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		assertArrayEquals(token, last("com.skt.aom.intent.receive.REGISTRATION").getByteArrayExtra("token"));
		assertEquals(1, ShadowAOMClientManager.events.stream().filter(e -> e.contains("logged in")).count());
	}

	@Test
	public void registrationErrors() {
		registered();
		// A disabled service answers STATUS_OF_AOMC_IS_DISABLED. Once it is enabled, a SIM
		// operator of 45006, or 45005 with no line number, answers NOT_SUPPORTED_CONDITION.
		send("com.skt.aom.intent.send.DISABLE_AOM");
		send("com.skt.aom.intent.send.REGISTER", "appId", "OTHER01", "package", PKG);
		assertEquals("STATUS_OF_AOMC_IS_DISABLED", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));

		send("com.skt.aom.intent.send.ENABLE_AOM");
		TelephonyManager tm = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("45006");
		send("com.skt.aom.intent.send.REGISTER", "appId", "OTHER02", "package", PKG);
		assertEquals("NOT_SUPPORTED_CONDITION", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));

		shadowOf(tm).setSimOperator("45005");
		shadowOf(tm).setLine1Number(null);
		send("com.skt.aom.intent.send.REGISTER", "appId", "OTHER03", "package", PKG);
		assertEquals("NOT_SUPPORTED_CONDITION", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
	}

	@Test
	public void refusedOrFailedTokenRequestIsReportedAsError() {
		registered();
		ShadowAOMClientManager.drop(ShadowAOMClientManager.NET_WIFI);
		// the engine lost its session; the service hears of it only after this request
		service().onStartCommand(new Intent("com.skt.aom.intent.send.REGISTER").putExtra("appId", "OTHER01")
				.putExtra("package", PKG), 0, 99);
		// onStartCommand is called directly, so no settle runs between the drop and the request.
		assertEquals("FAIL_TO_CREATE_TOKEN", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));

		// Result -200 maps to SERVER_ERROR and -300 to NETWORK_ERROR.
		AOMClientManager.cbTokenRequestResult("OTHER01", null, -200);
		assertEquals("SERVER_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
		AOMClientManager.cbTokenRequestResult("OTHER01", null, -300);
		assertEquals("NETWORK_ERROR", last("com.skt.aom.intent.receive.REGISTRATION").getStringExtra("error"));
	}

	@Test
	public void serverWithoutConnectionOrIdLeadsToReLogin() {
		registered();
		int queries = aas.queries.size();
		clearBroadcasts();

		// Result 52 logs in again without a new server query and then delivers a token. Result 51
		// also logs in again, but queries the server once more first.
		AOMClientManager.cbTokenRequestResult(APP, null, 52);
		device.waitSeconds(1);
		assertEquals(2, ShadowAOMClientManager.events.stream().filter(e -> e.contains("logged in")).count());
		assertNotNull(last("com.skt.aom.intent.receive.REGISTRATION").getByteArrayExtra("token"));
		assertEquals(queries, aas.queries.size());

		clearBroadcasts();
		AOMClientManager.cbTokenRequestResult(APP, null, 51);
		device.waitSeconds(1);
		assertEquals(queries + 1, aas.queries.size());
		assertNotNull(last("com.skt.aom.intent.receive.REGISTRATION").getByteArrayExtra("token"));
	}
}
