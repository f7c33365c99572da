/*
 * Covers pushes from the engine to apps, sent through ShadowAOMClientManager.push or
 * AOMClientManager.cbReceivePushMessage, the apps' ACK back, and pushes to apps that are stopped,
 * replaced or removed. Assertions read the MESSAGE broadcast (category equal to the package,
 * payload bytes, transactionId, needAck), ack events, a static push counter, notifications and the
 * store. text encodes as UTF-8 so payloads compare byte for byte.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

import stubs.ShadowAOMClientManager;

/** Jobs 3, 4 and 11: pushes to apps, their acks, and apps removed or updated meanwhile. */
public class PushTest extends AppTest {

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void pushReachesTheAppAndItsAckTheEngine() {
		registered();
		// The counter is static, so it is compared with its value before the push.
		int pushes = AOMPushManager.RECV_PUSH_COUNT_WIFI;
		int transactionId = ShadowAOMClientManager.push(APP, text("hello"), 1);
		device.settle();

		Intent message = last("com.skt.aom.intent.receive.MESSAGE");
		assertTrue(message.hasCategory(PKG));
		assertArrayEquals(text("hello"), message.getByteArrayExtra("message"));
		assertEquals(transactionId, message.getIntExtra("transactionId", 0));
		assertTrue(message.getBooleanExtra("needAck", false));
		assertEquals(pushes + 1, AOMPushManager.RECV_PUSH_COUNT_WIFI);

		// The same ack sent twice reaches the engine once.
		send("com.skt.aom.intent.send.ACK", "appId", APP, "transactionId", transactionId);
		send("com.skt.aom.intent.send.ACK", "appId", APP, "transactionId", transactionId);
		assertEquals(1, ShadowAOMClientManager.events.stream()
				.filter(e -> e.equals("ack " + APP + " transactionId " + transactionId)).count());
	}

	@Test
	public void pushRules() {
		registered();
		// cbReceivePushMessage returns a result code: 50 for an app id that is not registered, 54
		// once the app's status is set to 0 (and no MESSAGE is sent), and 0 for the notice below.
		assertEquals(50, AOMClientManager.cbReceivePushMessage(1, "UNKNOWN", text("x"), true, 9, 1));

		send("com.skt.aom.intent.send.CHANGE_APPSTATUS", "package", PKG, "appStatus", 0);
		clearBroadcasts();
		assertEquals(54, AOMClientManager.cbReceivePushMessage(1, APP, text("x"), true, 10, 1));
		assertNull(last("com.skt.aom.intent.receive.MESSAGE"));

		// A first argument of 11 with an empty app id becomes a notification. Its text and its
		// viewer's payload are the message, and it opens SKTNoticeViewer.
		assertEquals(0, AOMClientManager.cbReceivePushMessage(11, "", text("Notice for all"), false, 12, 1));
		NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Notice for all", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent viewer = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(SKTNoticeViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals("Notice for all", viewer.getStringExtra("payload"));
	}

	@Test
	public void failedDeliveriesAreKeptAndResentToTheirPackageAfterItsUpdate() {
		registered();
		send("com.skt.aom.intent.send.REGISTER", "appId", "OTHER01", "package", "com.example.other");
		// While PKG is replaced, none of the three pushes is delivered. After 30 s only one
		// MESSAGE is resent, carrying "two", addressed to PKG, and APP stays registered.
		device.replace(PKG);
		ShadowAOMClientManager.push(APP, text("one"), 1);
		ShadowAOMClientManager.push("OTHER01", text("other"), 1);
		ShadowAOMClientManager.push(APP, text("two"), 1);
		device.settle();
		assertNull(last("com.skt.aom.intent.receive.MESSAGE"));

		device.waitSeconds(30);

		List<Intent> resent = sent("com.skt.aom.intent.receive.MESSAGE");
		assertEquals(1, resent.size());
		assertArrayEquals(text("two"), resent.get(0).getByteArrayExtra("message"));
		assertTrue(resent.get(0).hasCategory(PKG));
		assertTrue(service().getDBManager().getAppInfomation("app_id", APP) != null);
	}

	@Test
	public void removedAppIsDeletedAfterThirtySeconds() {
		registered();
		// Uninstalling starts a 30 s wait. At 29 s the row still exists; at 30 s it is deleted,
		// status 3 goes to the engine and APP_REMOVED is broadcast. With no app left, WiFi is
		// logged out 5 s later.
		device.uninstall(PKG);
		device.waitSeconds(29);
		assertTrue(service().getDBManager().getAppInfomation("app_id", APP) != null);

		device.waitSeconds(1);
		assertNull(service().getDBManager().getAppInfomation("app_id", APP));
		assertTrue(ShadowAOMClientManager.events.contains("app status " + APP + " -> 3"));
		assertEquals(PKG, last("com.skt.aom.intent.receive.APP_REMOVED").getStringExtra("package"));
		device.waitSeconds(5);
		assertFalse(ShadowAOMClientManager.isLoggedIn(ShadowAOMClientManager.NET_WIFI));
	}
}
