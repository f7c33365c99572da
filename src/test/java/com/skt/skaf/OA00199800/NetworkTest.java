package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ShadowAOMClientManager;

/** Job 13: network changes, through PhoneStateHandler and ConnectivityControl. */
public class NetworkTest extends AppTest {

	@Test
	public void lteDataConnectionIsReportedAtLoginAndListenerStopsOnDestroy() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TelephonyManager tm = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
				TelephonyManager.NETWORK_TYPE_LTE);
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);

		String login = ShadowAOMClientManager.events.get(0);
		assertTrue(login, login.startsWith("WiFi session logged in") && login.endsWith("data network LTE"));
		assertTrue(dataListeners(tm).iterator().hasNext());
		device.service.destroy();
		assertFalse(dataListeners(tm).iterator().hasNext());
	}

	private static Iterable<?> dataListeners(TelephonyManager tm) {
		return ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE));
	}
}
