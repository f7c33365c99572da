/*
 * Drives the app's screens through Device and checks each result twice: on what the screen or
 * widget shows, and in the values the service stores through its DB manager. Each test sets up
 * state with install, boot, registered() or an intent sent to the service. It then acts only as a
 * user would, by tap, type, key and back, and settle() lets posted work, started activities and
 * dialogs catch up before an assertion. The about popup shows over the configurator when it opens,
 * so tests that type codes preset noAboutPopupCheck to keep it away.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 19: the widget, the settings screens, the popup and the notice viewer. */
public class ScreenTest extends AppTest {

	/**
	 * Device.open reads the class name from the intent's component, so every screen is opened by
	 * an explicit intent like this one; an implicit intent would fail there.
	 */
	private Intent screen(Class<?> activity) {
		return new Intent(device.app, activity);
	}

	/**
	 * findPreference gives null for a key the screen lacks, so a wrong key ends in a
	 * NullPointerException here rather than in an assertion failure.
	 */
	private static CharSequence summary(PreferenceActivity a, String key) {
		return a.findPreference(key).getSummary();
	}

	@Test
	public void widgetShowsLoginStateAndOpensSettings() {
		device.install(PKG, "Example News");
		// The first widget is made before registration, so it must show the logged-out image.
		device.widget("add");
		ImageButton button = device.widgetView().findViewById(R.id.ImageButton01);
		assertEquals(R.drawable.widget_off, shadowOf(button.getDrawable()).getCreatedFromResId());
		// a second widget, added as the launcher adds one: APPWIDGET_UPDATE with its id alone
		AppWidgetManager awm = AppWidgetManager.getInstance(device.app);
		int second = shadowOf(awm).createWidget(AppWidgetReceiver.class, R.layout.appwidget);
		device.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { second }));

		// Registration is what logs in. After it, both widgets must show the on image, including
		// the one that was only ever sent its own id.
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG);
		// Fetched again from the widget manager, so the check sees the views as last applied.
		button = device.widgetView().findViewById(R.id.ImageButton01);
		assertEquals(R.drawable.widget_on, shadowOf(button.getDrawable()).getCreatedFromResId());
		button = shadowOf(awm).getViewFor(second).findViewById(R.id.ImageButton01);
		assertEquals(R.drawable.widget_on, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The tap fires the button's click. settle() then opens the activity it started, because
		// Device opens started activities only while settling.
		device.widget("tap");
		device.settle();
		assertTrue(device.screen() instanceof AOMConfigurator);
	}

	@Test
	public void configuratorListsAppsShowsAboutOnceAndTogglesPush() {
		registered();
		AOMConfigurator settings = (AOMConfigurator) device.open(screen(AOMConfigurator.class));
		// settle() runs the main looper so the about dialog is up before it is read.
		device.settle();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(R.id.aboutview)).getText().toString().startsWith("SmartPush v2.22"));
		// The box is checked here; the reopen further down expects no popup after this OK.
		assertTrue(((CheckBox) about.findViewById(R.id.noPopupCheck)).isChecked());
		device.tap("OK");
		assertFalse(about.isShowing());

		PreferenceCategory apps = (PreferenceCategory) settings.findPreference("appUsePN");
		CheckBoxPreference app = (CheckBoxPreference) apps.getPreference(0);
		assertEquals("Example News", app.getTitle().toString());
		assertTrue(app.isChecked());
		// Turning push off for an app must uncheck its row, store usePN 0 and toast the app title
		// followed by the off-success string.
		device.tap("Example News");
		assertFalse(app.isChecked());
		assertEquals(0, service().getDBManager().getAppInfomation("app_id", APP).getUsePN());
		assertEquals("Example News" + device.app.getString(R.string.app_status_off_success), ShadowToast.getTextOfLatestToast());
		// the push server refuses the change: push is on again, in the store and on the screen
		AOMClientManager.cbChangingAppStatusResult(APP, 0x20);
		// settle() so any work the callback queued on the main looper is done before the checks.
		device.settle();
		assertEquals(1, service().getDBManager().getAppInfomation("app_id", APP).getUsePN());
		assertTrue(app.isChecked());

		// A short menu press opens the options menu, so the next tap looks there first for the
		// About item.
		device.key("menu", false);
		device.tap("About");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		device.tap("OK");
		device.back();
		device.open(screen(AOMConfigurator.class));
		device.settle();
		// Reopened after the first OK with the box checked, the configurator must not show the
		// popup again. getLatestDialog still returns the earlier, dismissed dialog, so isShowing
		// is false.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		device.back();

		// opened with a login result, it still asks for and lists the apps
		settings = (AOMConfigurator) device.open(screen(AOMConfigurator.class)
				.setAction("com.skt.aom.intent.receive.LOGIN_RESULT").putExtra("status", new int[] { 0, 1 }));
		device.settle();
		// Even when started with a login result, the screen must list exactly the one registered
		// app.
		assertEquals(1, ((PreferenceCategory) settings.findPreference("appUsePN")).getPreferenceCount());
	}

	@Test
	public void configuratorCodeEntryOpensHiddenMenuAndKillMeCloses() {
		registered();
		// Presetting the flag keeps the about popup from showing on open, so the only dialog is
		// the code prompt that typing and Ok go to.
		device.app.getSharedPreferences(device.app.getPackageName() + "_preferences", 0).edit()
				.putBoolean("noAboutPopupCheck", true).commit();
		device.open(screen(AOMConfigurator.class));
		// A long menu press brings up the code prompt. Device sends it as a down, a repeat flagged
		// as a long press and an up, without opening the options menu.
		device.key("menu", true);
		device.type("32884334");
		device.tap("Ok");
		// The code entered here opens the hidden menu as the new screen.
		assertTrue(device.screen() instanceof AOMHiddenMenu);

		AOMHiddenMenu hidden = (AOMHiddenMenu) device.screen();
		String aomcId = service().getDBManager().getBaseInfomation().getAocId();
		assertEquals(aomcId, summary(hidden, "aomc_id"));
		assertTrue(summary(hidden, "aom_login_status").toString().contains("WiFi logged in. ["));
		assertEquals("v2.22", summary(hidden, "version"));
		// SSID and RSSI come from the WifiInfo that Device sets up (AOM-AP, -55); the SSID is
		// shown in quotes.
		assertEquals("SSID: \"AOM-AP\"\nRSSI: -55", summary(hidden, "wifi").toString());
		assertTrue(summary(hidden, "login_count").toString().startsWith("3G : "));

		// Choosing the sandbox server must switch the process-wide AAS address to the sandbox
		// string, store that address and close every screen, leaving none open.
		device.tap("Use sandbox server");
		assertEquals(device.app.getString(R.string.aas_address_sb), AOMClientManager.AAS_ADDRESS);
		assertEquals(AOMClientManager.AAS_ADDRESS, service().getDBManager().getBaseInfomation().getAASDomain());
		assertNull(device.screen());
	}

	@Test
	public void configuratorCodesShowHiddenAppsAndSetTheLog() {
		device.install(PKG, "Example News");
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Registered with hide set to 1, the app is kept off the configurator's list.
		send("com.skt.aom.intent.send.REGISTER", "appId", APP, "package", PKG, "hide", 1);
		device.app.getSharedPreferences(device.app.getPackageName() + "_preferences", 0).edit()
				.putBoolean("noAboutPopupCheck", true).commit();
		AOMConfigurator settings = (AOMConfigurator) device.open(screen(AOMConfigurator.class));
		PreferenceCategory apps = (PreferenceCategory) settings.findPreference("appUsePN");
		assertEquals(0, apps.getPreferenceCount());

		// Each code is entered the same way: a long menu press, then type, then Ok. Together the
		// two codes must bring the hidden app onto the list and set the stored log level to 1.
		for (String code : new String[] { "*123258099*", "147891831" }) {
			device.key("menu", true);
			device.type(code);
			device.tap("Ok");
		}
		assertEquals(1, ((PreferenceCategory) settings.findPreference("appUsePN")).getPreferenceCount());
		assertEquals(1, service().getDBManager().getBaseInfomation().getLogLevel());
	}

	@Test
	public void hiddenMenuResetsCountsAndSetsLogAndLimits() {
		registered();
		AOMHiddenMenu hidden = (AOMHiddenMenu) device.open(screen(AOMHiddenMenu.class));
		// Resetting the push count needs the Yes confirmation. Afterwards both the WiFi counter
		// and the 3G figure in the summary read 0.
		device.tap("Push count");
		device.tap("Yes");
		assertEquals(0, AOMPushManager.RECV_PUSH_COUNT_WIFI);
		assertTrue(summary(hidden, "push_count").toString().startsWith("3G : 0"));

		// Each tap on Log flips the level: the first tap to 0, the second to 1.
		device.tap("Log");
		assertEquals(0, AOMLog.GetLogLevel());
		device.tap("Log");
		assertEquals(1, AOMLog.GetLogLevel());

		device.tap("Health check RSSI limit");
		device.type("-70");
		device.tap("OK");
		assertEquals(-70, AOMLoginManager.RSSI_LIMIT_HEALTHCHECK);
		device.tap("Health check RSSI limit");
		// An empty entry must leave the limit at -70 and keep the hidden menu open rather than
		// closing or failing.
		device.type("");
		device.tap("OK");
		assertEquals(-70, AOMLoginManager.RSSI_LIMIT_HEALTHCHECK);
		assertEquals(hidden, device.screen());
		// After Show push on/off, a newly opened configurator must carry the useAOM preference.
		device.tap("Show push on/off");
		device.back();
		AOMConfigurator settings = (AOMConfigurator) device.open(screen(AOMConfigurator.class));
		assertTrue(settings.findPreference("useAOM") != null);
	}

	@Test
	public void advancedMenuShowsThreeGPushDisabled() {
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AOMAdvancedMenu advanced = (AOMAdvancedMenu) device.open(screen(AOMAdvancedMenu.class));
		CheckBoxPreference use3G = (CheckBoxPreference) advanced.findPreference("use3G");
		assertFalse(use3G.isChecked());
		assertEquals(device.app.getString(R.string.not_support_3g_push), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts lets the next check prove that the tap itself showed the
		// not-supported toast again.
		ShadowToast.reset();
		// Tapping the 3G row must not check it.
		device.tap("3G Push 사용");
		assertFalse(use3G.isChecked());
		assertEquals(device.app.getString(R.string.not_support_3g_push), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popupConfirmAsksServiceToStartWithTheCheckboxState() {
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.open(screen(AOMCheckPopup.class));
		// Checking the box before Confirm is what must be stored as NoPopupChecked 1.
		device.tap("Do not show again");
		device.tap("Confirm");
		device.settle();
		// Confirm closes the popup and leaves no screen.
		assertNull(device.screen());
		assertEquals(1, service().getDBManager().getBaseInfomation().getNoPopupChecked());
	}

	@Test
	public void noticeViewerShowsThePayloadUntilOk() {
		SKTNoticeViewer viewer = (SKTNoticeViewer) device.open(screen(SKTNoticeViewer.class).putExtra("payload", "Maintenance tonight"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Maintenance tonight", shadowOf(dialog).getMessage().toString());
		// Back on the dialog must leave the viewer running; only the dialog's button finishes it.
		device.back();
		assertFalse(viewer.isFinishing());
		device.tap("확인");
		assertTrue(viewer.isFinishing());
	}
}
