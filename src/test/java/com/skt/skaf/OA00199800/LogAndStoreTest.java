/*
 * Tests AOMLog's level switch and its file log, and the defaults and partial updates of
 * AOMDBManager. logged writes one line at each of five levels and counts what reaches the Android
 * log under tag AOMC, clearing ShadowLog before and after. The level is static, so the first test
 * sets it back to 1 in finally to keep it from leaking into other tests. The second test boots the
 * service to reach its store and starts from an emptied database.
 */
package com.skt.skaf.OA00199800;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 20 (AOMLog's levels and its encoded file log) and the store the jobs rest on (AOMDBManager). */
public class LogAndStoreTest extends AppTest {

	private static int logged() {
		ShadowLog.clear();
		AOMLog.v("AOMC", "v");
		AOMLog.d("AOMC", "d");
		AOMLog.i("AOMC", "i");
		AOMLog.w("AOMC", "w");
		AOMLog.e("AOMC", "e");
		// Only tag AOMC is counted, so other output logged at the same time does not change the
		// result.
		int n = ShadowLog.getLogsForTag("AOMC").size();
		ShadowLog.clear();
		return n;
	}

	@Test
	public void levelsChooseWhatIsLoggedAndTheFileGetsEncodedLines() throws Exception {
		File file = new File("/sdcard/AOMLog.nlog");
		try {
			ShadowLog.clear();
			// Level 0 logs none of the five, 1 logs one, and 3 logs all five; at level 4 lines go
			// to the file instead, so logged returns 0.
			AOMLog.SetLogLevel(0);
			assertEquals(0, logged());
			AOMLog.SetLogLevel(1);
			assertEquals(1, logged());
			AOMLog.SetLogLevel(3);
			assertEquals(5, logged());
			AOMLog.SetLogLevel(4);
			// The file is emptied, then its first line says that logging is on.
			String first = new String(Base64.getDecoder().decode(Files.readAllBytes(file.toPath())), StandardCharsets.US_ASCII);
			assertTrue(first, first.endsWith(" : Log Printing is Enabled\r\n"));
			assertEquals(0, logged());

			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
			// The file is one unbroken Base64 run; with the first line plus five more it must be
			// longer than 5 * 20.
			assertTrue(text.length() > 5 * 20 && text.matches("[A-Za-z0-9+/=]+"));
			// Each line begins with the phone's date, which is today's.
			String head = new String(Base64.getDecoder().decode(text.substring(0, 16)), StandardCharsets.US_ASCII);
			assertTrue(head, head.startsWith(LocalDate.now().toString()));
			AOMLog.WriteToFileLog("-not written");
			// A message starting with "-" leaves the file's length unchanged.
			assertEquals(text.length(), file.length());
		} finally {
			AOMLog.SetLogLevel(1);
		}
	}

	@Test
	public void storeLeavesUnsetFieldsAloneAndAnswersEmptyTablesWithNull() {
		device.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AOMDBManager db = service().getDBManager();
		// Emptied first, so the null answers below do not depend on what boot stored.
		db.clearDatabase();
		assertNull(db.getBaseInfomation());
		assertNull(db.getAppInfomationList());
		assertNull(db.getAOMServerInfo());
		assertEquals(0, db.getTokenAppCount());
		// On an empty table, deleting with null arguments returns false.
		assertFalse(db.deleteAppInfomation(null, null));

		AOMDBManager.BaseInfomation info = db.new BaseInfomation();
		info.setLogLevel(3);
		info.setAocId("");
		assertTrue(db.setBaseInfomation(info));
		AOMDBManager.BaseInfomation other = db.new BaseInfomation();
		other.setUse3G(0);
		// The second write sets only Use3G. The stored row still has LogLevel 3 from the first
		// write, UseAom and NoPopupChecked default to 1, and the empty AocId comes back as null.
		assertTrue(db.setBaseInfomation(other));
		AOMDBManager.BaseInfomation stored = db.getBaseInfomation();
		assertEquals(3, stored.getLogLevel());
		assertEquals(0, stored.getUse3G());
		assertEquals(1, stored.getUseAom());
		assertEquals(1, stored.getNoPopupChecked());
		assertNull(stored.getAocId());
		assertNull(stored.getPhoneNumber());

		AOMDBManager.AppInfomation app = db.new AppInfomation();
		app.setAppId(APP);
		app.setPkgName(PKG);
		db.addAppInfomation(app);
		AOMDBManager.AppInfomation row = db.getAppInfomation("app_id", APP);
		assertEquals(1, row.getUsePN());
		assertEquals(0, row.getHidden());
		// Rows without a token are not counted. After the token is set to "T", the count is 1 and
		// the token comes back as bytes, looked up by either column.
		assertEquals(0, db.getTokenAppCount());
		db.updateAppInfomation("token", "T", APP);
		assertArrayEquals("T".getBytes(), db.getAppInfomation("pkg_name", PKG).getToken());
		assertEquals(1, db.getTokenAppCount());
	}
}
