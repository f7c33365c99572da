package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import stubs.Device;
import stubs.ShadowAOMClientManager;

/** Jobs 1 and 10: start and log in through the AAS stand-in; disconnect and retry. */
public class LoginTest extends AppTest {

	@Test
	public void bootWithRegisteredAppLogsInOverWiFi() {
		registered();
		String aomcId = service().getDBManager().getBaseInfomation().getAocId();
		device.service.destroy();
		device.service = null;
		clearBroadcasts();

		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		AOMLoginManager login = service().getLoginManager();
		assertEquals(AOMLoginManager.STATE_LOGIN_COMPLETED, login.getWiFiSession().getLoginState());
		assertTrue(aomcId.startsWith(Device.PHONE_NUMBER));
		assertEquals(aomcId, service().getDBManager().getBaseInfomation().getAocId());
		assertArrayEquals(new int[] { 0, 1 },
				last("com.skt.aom.intent.receive.LOGIN_RESULT2").getIntArrayExtra("status"));
		assertTrue(last("com.skt.aom.intent.WIDGET_UPDATE").getBooleanExtra("loginState", false));
		Intent available = last("com.skt.aom.intent.receive.SERVICE_AVAILABLE");
		assertTrue(available.hasCategory(PKG));
		assertEquals("WiFi", available.getStringExtra("sessionType"));
		assertTrue(aas.queries.get(aas.queries.size() - 1).contains("mdn=" + Device.PHONE_NUMBER));
	}

	@Test
	public void bootWithoutAppsAsksAppsToRegisterAndDoesNotLogIn() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(1, sent("com.skt.aom.intent.receive.RE_REGISTER").size());
		assertTrue(aas.queries.isEmpty());
		assertFalse(ShadowAOMClientManager.isLoggedIn(ShadowAOMClientManager.NET_WIFI));
		assertNull(last("com.skt.aom.intent.receive.LOGIN_RESULT2"));
	}
}
