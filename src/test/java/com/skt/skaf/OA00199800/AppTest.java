/*
 * Each test starts with a fresh Device whose printed output is discarded and an AasServer on port
 * 5001, and the server is stopped after the test. Tests drive the service through send, which
 * builds an explicit intent to AOMClientManager from alternating key/value extras, starts it and
 * lets the device settle. registered chains install, boot and REGISTER, and returns the
 * REGISTRATION broadcast. sent, last and clearBroadcasts read or reset the broadcasts Robolectric
 * records for the app, and alarms filters scheduled alarms by the action of their saved intent.
 * Broadcasts pile up during a test, so calling clearBroadcasts before a step makes last refer to
 * that step only.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.AasServer;
import stubs.Device;

/** The phone (stubs.Device) with the AAS stand-in running, shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The app id and package that every test registers; REGISTER carries them as appId and
	 * package.
	 */
	protected static final String APP = "NEWS0001";
	protected static final String PKG = "com.example.news";
	protected Device device;
	protected AasServer aas;

	@Before
	public void setUpPhone() throws Exception {
		device = new Device();
		device.out = new PrintStream(OutputStream.nullOutputStream());
		// Tests that need other server answers stop this server and build another in its place.
		aas = new AasServer(5001, "127.0.0.1:5223");
	}

	@After
	public void stopAasAndWaitingThread() {
		// The waiting thread is looked for only when a service exists, since device.service is
		// null before boot or after a test clears it.
		aas.stop();
		// the 90 s wait before SERVICE_UNAVAILABLE would outlive this test and report into the next
		if (device.service != null) {
			// Read by reflection from the application manager; it is null when no wait is pending.
			Thread waiting = ReflectionHelpers.getField(service().getApplicationManager(), "m_ThreadServiceUnavailable");
			if (waiting != null) {
				waiting.interrupt();
			}
		}
	}

	protected AOMClientManager service() {
		// Callers must have booted first; before that device.service is null and this throws.
		return device.service.get();
	}

	/** An intent to the service, as an app sends it: action, then key/value extras. */
	protected void send(String action, Object... extras) {
		Intent intent = new Intent(action).setClass(device.app, AOMClientManager.class);
		// Extras are read in pairs, key then value, so an odd count runs past the array. Integer
		// and Boolean values keep their types, and anything else is cast to String. For example,
		// send(A, "forced", true, "from", "SMS") puts a boolean and a string.
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) v);
			} else if (v instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) v);
			} else {
				intent.putExtra((String) extras[i], (String) v);
			}
		}
		device.app.startService(intent);
		// Every command is followed by settle, so the assertions after send see what the command
		// led to.
		device.settle();
	}

	/** Boots, installs and registers APP, and returns its REGISTRATION broadcast. */
	protected Intent registered() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		// When several REGISTRATION broadcasts exist, this one is the newest.
		Intent registration = last("com.skt.aom.intent.receive.REGISTRATION");
		assertNotNull(registration);
		return registration;
	}

	protected List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		// The recorded list is copied before the loop, and actions must match exactly; the result
		// keeps send order.
		for (Intent i : new ArrayList<>(shadowOf(device.app).getBroadcastIntents())) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	protected Intent last(String action) {
		List<Intent> found = sent(action);
		// Returns null when no broadcast has the action, which tests check with assertNull.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	protected void clearBroadcasts() {
		shadowOf(device.app).clearBroadcastIntents();
	}

	/** The alarms set for action. */
	protected List<ShadowAlarmManager.ScheduledAlarm> alarms(String action) {
		AlarmManager am = (AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// An alarm matches by the action of the intent saved in its PendingIntent, so every
			// alarm for that action is returned; tests read get(0).
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				found.add(a);
			}
		}
		return found;
	}
}
