/*
 * Plays system events to the app through Device and checks what the service makes of them: a
 * stopped service coming back, the alarm wake lock, login attempts set off by SMS, and the crash
 * handler. Logins are counted in the engine stub's event list, which only grows, so tests compare
 * counts taken before and after.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowAOMClientManager;

/** Jobs 11, 12 and 21: system events, SMS re-login, and crash handling. */
public class SystemEventTest extends AppTest {

	private long logins() {
		return ShadowAOMClientManager.events.stream().filter(e -> e.contains("logged in")).count();
	}

	@Test
	public void destroyedServiceIsRestartedByItsAlarmAndAlarmHoldsAWakeLock() throws Exception {
		registered();
		// Stopping destroys the controller. Two seconds later a service must be running again,
		// with no restart alarm left pending.
		device.command("am stopservice -n .AOMClientManager");
		device.waitSeconds(2);
		assertNotNull(device.service);
		assertTrue(alarms("com.skt.aom.intent.ACTION_RESTART").isEmpty());

		device.sendBroadcast(new Intent("com.skt.aom.intent.ACTION_ALARM"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		device.waitSeconds(10);
		// a second alarm within the 30 s keeps the lock 30 s from then, and no longer
		device.sendBroadcast(new Intent("com.skt.aom.intent.ACTION_ALARM"));
		// Timeline: the lock is taken at 0 s and the second alarm comes at 10 s. At 35 s the lock
		// is still held, and by 40 s, 30 s after the second alarm, it is released.
		device.waitSeconds(25);
		assertTrue(lock.isHeld());
		device.waitSeconds(5);
		assertFalse(lock.isHeld());
	}

	@Test
	public void pushSmsByFilterOrPatternAndCommonSmsForThisAppLogInAgain() {
		registered();
		long logins = logins();
		int count = SystemBroadcastReceiver.RECV_SMS_COUNT;

		device.sms("Hello, this is not for the push client at all, no.");
		// This message has 77 characters, so Device splits it into two PDUs of 67 and 10. Between
		// them, these two messages must cause exactly one login.
		device.sms("AOM x9S89iCzu7rOv6G8rSC43rjwuK7AzsDatMIgwMzB3yDG98DOxc3A07+hIMCvwMfH2L7fx8M=1");
		assertEquals(logins + 1, logins());
		// Builds a 58-character string of dashes with w, P, k, u, e, A at indices 5, 13, 22, 34,
		// 45 and 57.
		StringBuilder pattern = new StringBuilder("-".repeat(58));
		int[] at = { 5, 13, 22, 34, 45, 57 };
		for (int i = 0; i < at.length; i++) {
			pattern.setCharAt(at[i], "wPkueA".charAt(i));
		}
		device.sms(pattern.toString());
		assertEquals(logins + 2, logins());
		// Only the two SMS that led to a login are counted.
		assertEquals(count + 2, SystemBroadcastReceiver.RECV_SMS_COUNT);
		assertTrue(SystemBroadcastReceiver.LAST_RECV_SMS_TIME.startsWith("["));

		Intent common = new Intent("com.skt.push.SMS_PUSH").putExtra("msg_body", "QU9NQ1JlZw==");
		// The common SMS push logs in only when AID names this app.
		device.sendBroadcast(new Intent(common).putExtra("AID", "OA00000001"));
		assertEquals(logins + 2, logins());
		device.sendBroadcast(new Intent(common).putExtra("AID", "OA00199800"));
		assertEquals(logins + 3, logins());
		assertEquals(count + 3, SystemBroadcastReceiver.RECV_SMS_COUNT);
	}

	@Test
	public void crashTellsTheAppsThenThePreviousHandler() {
		List<Throwable> seen = new ArrayList<>();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		// The recorder is set before registered(), so the handler the app installs finds it as the
		// previous one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		try {
			registered();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			assertSame(crash, seen.get(0));
			// The application manager's m_ThreadServiceUnavailable thread must be running after
			// the crash.
			Thread waiting = ReflectionHelpers.getField(service().getApplicationManager(), "m_ThreadServiceUnavailable");
			assertTrue(waiting.isAlive());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
