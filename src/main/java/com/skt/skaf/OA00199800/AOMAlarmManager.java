/*
 * Schedules the client's timed wake-ups through the Android AlarmManager: a one-shot keep-alive
 * alarm, one-shot login and WiFi login retry alarms with random or caller-given delays, and two
 * repeating alarms that broadcast alive-check and restart actions to SystemBroadcastReceiver. The
 * one-shot alarms keep their PendingIntent in a field so they can be cancelled and queried later.
 * Each set method cancels the matching earlier alarm first, so a new call replaces an old alarm
 * rather than adding another. The repeating alarms are not stored; they are cancelled by
 * rebuilding an equal PendingIntent. Every call reaches the system service through the owning
 * AOMClientManager's application context.
 */
package com.skt.skaf.OA00199800;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Random;

public class AOMAlarmManager {
	/**
	 * ACTION_ALARM, ACTION_LOGIN and ACTION_WIFI_LOGIN intents are broadcast by action alone,
	 * while ACTION_ALIVE and ACTION_RESTART intents also name SystemBroadcastReceiver as their
	 * component.
	 */
	public static final String ACTION_ALARM = "com.skt.aom.intent.ACTION_ALARM";
	public static final String ACTION_LOGIN = "com.skt.aom.intent.ACTION_LOGIN";
	public static final String ACTION_WIFI_LOGIN = "com.skt.aom.intent.ACTION_WIFI_LOGIN";
	public static final String ACTION_RESTART = "com.skt.aom.intent.ACTION_RESTART";
	public static final String ACTION_ALIVE = "com.skt.aom.intent.ACTION_ALIVE";
	public static final String ACTION_TIMER = "com.skt.aom.intent.ACTION_TIMER";
	
	private static final String LOGTAG = "AOMC";

	/**
	 * WiFi retry delays are in seconds and are turned into milliseconds when an alarm is set. Any
	 * random delay below the minimum has the minimum added to it. These fields are static and not
	 * final, so a change made anywhere affects every later WiFi schedule.
	 */
	public static int RETRY_WIFI_LOGIN_MINIMUM_INTERVAL = 300;
	public static int RETRY_WIFI_LOGIN_INTERVAL_LONG = 900;
	public static int RETRY_WIFI_LOGIN_INTERVAL_SHORT = 900;
	
	/**
	 * Repeat periods in milliseconds: the restart alarm fires every 10 s and the alive-check alarm
	 * every 3 min.
	 */
	public static int ALARM_SERVICE_RESTART_MAXIUM_INTERVAL = 10 * 1000; // 10sec
	public static int ALARM_SERVICE_ALIVE_CHECK_MAXIUM_INTERVAL = 3 * 60 * 1000; // 3min
	
	/**
	 * Bounds in seconds for the random cellular login delay. A draw from 0 to 3299 that falls
	 * below 600 has 600 added, so the delay always lands between 600 and 3299 s.
	 */
	private int RETRY_LOGIN_MINIMUM_INTERVAL = 600; // minimum 10min 
	private int RETRY_LOGIN_INTERVAL_SEC = 3300; // 55min

	private AOMClientManager m_manager = null;
	
	/**
	 * Pending one-shot operations, where null means nothing is scheduled through this object. Each
	 * is set when an alarm is scheduled and cleared only by the matching remove method, so it
	 * stays non-null after the alarm has fired.
	 */
	private PendingIntent   m_keepAliveOperation;
	private PendingIntent  m_loginOperation;
	private PendingIntent  m_wifiLoginOperation;

	/**
	 * Keeps the service only for its application context; no alarm exists until a set method is
	 * called.
	 */
	public AOMAlarmManager(AOMClientManager service) {
		m_keepAliveOperation  = null;
		m_loginOperation = null;
		m_wifiLoginOperation = null;
		
		m_manager = service;
	}

	/**
	 * term is in milliseconds, and the alarm is aimed 2000 ms early on the wall clock with device
	 * wake-up. For example, term 60000 fires about 58 s from now. A term under 2000 gives a time
	 * already past, which the system delivers at once. Returns false if scheduling throws.
	 */
	public boolean setKeepAliveAlarm(long term) {
		AOMLog.d(LOGTAG, "#@IN [term : " + Long.toString(term) + "] setKeepAliveAlarm : AOMAlarmManager");
		
		boolean result = false;
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			removeKeepAliveAlarm();
			
			Intent intent = new Intent(ACTION_ALARM);
			m_keepAliveOperation = PendingIntent.getBroadcast(
					m_manager.getApplicationContext(), 0,
					intent, 0);
			long firstTime = System.currentTimeMillis();
			firstTime += (term - 2000);

			am.set(AlarmManager.RTC_WAKEUP, firstTime, m_keepAliveOperation);
			result = true;
		} catch (Exception e) {
			AOMLog.e(LOGTAG, 
					"Fail to set AlarmManager: " + AOMLog.PrintException(e)
					 + "setKeepAliveAlarm : AOMAlarmManager");
		}

		return result;
	}

	/**
	 * Cancels only the operation held in the field and forgets it; returns true whether or not
	 * anything was pending.
	 */
	public boolean removeKeepAliveAlarm() {
		AOMLog.d(LOGTAG, "IN removeKeepAliveAlarm : AOMAlarmManager");
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (m_keepAliveOperation != null) {
			am.cancel(m_keepAliveOperation);
			m_keepAliveOperation = null;
		}

		return true;
	}

	/**
	 * Repeats every 3 min, starting 1 s from now on the elapsed-realtime clock, which keeps
	 * counting through sleep and ignores wall-clock changes. The PendingIntent is not kept;
	 * cancelling works by rebuilding an equal one.
	 */
	public boolean setAliveCheckServiceAlarm() {
		AOMLog.d(LOGTAG, "IN setAliveCheckServiceAlarm : AOMAlarmManager");

		boolean bret = true;
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			removeAliveCheckServiceAlarm();
			
			Intent intent = new Intent(m_manager.getApplicationContext(), SystemBroadcastReceiver.class);
			intent.setAction(ACTION_ALIVE);
			PendingIntent operation = 
				PendingIntent.getBroadcast(m_manager.getApplicationContext(), 
						0, intent, 0);
			
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 1000;
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					firstTime, ALARM_SERVICE_ALIVE_CHECK_MAXIUM_INTERVAL, 
					operation);
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "   Fail to set AlarmManager: " + AOMLog.PrintException(e));
			bret = false;
		}

		return bret;
	}

	/**
	 * The same component, action and request code make getBroadcast return a PendingIntent equal
	 * to the registered one, so cancel stops it. If none was registered, the cancel has nothing to
	 * remove. Always returns true.
	 */
	public boolean removeAliveCheckServiceAlarm() {
		AOMLog.d(LOGTAG, "IN removeAliveCheckServiceAlarm : AOMAlarmManager");
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_manager.getApplicationContext(), SystemBroadcastReceiver.class);
		intent.setAction(ACTION_ALIVE);
		PendingIntent operation = 
			PendingIntent.getBroadcast(m_manager.getApplicationContext(), 
					0, intent, 0);
		am.cancel(operation);

		return true;
	}

	/**
	 * Follows the same pattern as the alive check but with ACTION_RESTART, repeating every 10 s
	 * after any earlier restart alarm is cancelled.
	 */
	public boolean setRestartServiceAlarm() {
		AOMLog.d(LOGTAG, "IN setRestartServiceAlarm : AOMAlarmManager");

		boolean bret = true;
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			removeRestartServiceAlarm();
			
			Intent intent = new Intent(m_manager.getApplicationContext(), SystemBroadcastReceiver.class);
			intent.setAction(ACTION_RESTART);
			PendingIntent operation = 
				PendingIntent.getBroadcast(m_manager.getApplicationContext(), 
						0, intent, 0);
			
			long firstTime = SystemClock.elapsedRealtime();
			firstTime += 1000;
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					firstTime, ALARM_SERVICE_RESTART_MAXIUM_INTERVAL, 
					operation);
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "   Fail to set AlarmManager: " + AOMLog.PrintException(e));
			bret = false;
		}

		return bret;
	}

	public boolean removeRestartServiceAlarm() {
		AOMLog.d(LOGTAG, "IN removeRestartServiceAlarm : AOMAlarmManager");
		
		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_manager.getApplicationContext(), SystemBroadcastReceiver.class);
		intent.setAction(ACTION_RESTART);
		PendingIntent operation = 
			PendingIntent.getBroadcast(m_manager.getApplicationContext(), 
					0, intent, 0);
		am.cancel(operation);

		return true;
	}

	/**
	 * Schedules the next login try after a random delay. Both the login alarm and the WiFi login
	 * alarm are cancelled first, so only this new try stays pending from this object.
	 */
	public boolean setLoginRequestAlarm() {
		AOMLog.d(LOGTAG, "IN setLoginRequestAlarm : AOMAlarmManager");

		boolean result = false;

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			// 예약을 걸기 전에 기존의 예약을 먼저 삭제해야 한다
			AOMLog.d(LOGTAG, "removeLoginRequestAlarm First.. : setLoginRequestAlarm : AOMAlarmManager");
			removeLoginRequestAlarm();
			removeWiFiLoginRequest();
			
			Intent intent = new Intent(ACTION_LOGIN);
			m_loginOperation = PendingIntent.getBroadcast(
					m_manager.getApplicationContext(), 0,
					intent, 0);

			long firstTime;

			firstTime = System.currentTimeMillis();
			// nextInt(3300) gives 0..3299. A draw of 250 becomes 850 s, while 900 stays 900, so
			// delays from 600 to 1199 s are twice as likely as longer ones.
			Random random = new Random(System.currentTimeMillis());
			int r = random.nextInt(RETRY_LOGIN_INTERVAL_SEC);
			if (r < RETRY_LOGIN_MINIMUM_INTERVAL) {
				r = r + RETRY_LOGIN_MINIMUM_INTERVAL;
			}
			
			// r is at most 3299, so r * 1000 fits in an int before it is added to the long.
			firstTime += (r * 1000);
			am.set(AlarmManager.RTC_WAKEUP, firstTime, m_loginOperation);
			AOMLog.d(LOGTAG, "Set Login Request Alarm. : setLoginRequestAlarm : AOMAlarmManager");
			AOMLog.v(LOGTAG, "2", "TRY    ",
					"Try login next time in " + Integer.toString(r) + " sec.");

			result = true;
		} catch (Exception e) {
			AOMLog.e(LOGTAG, 
					"Fail to set AlarmManager: " + AOMLog.PrintException(e)
					 + " : setLoginRequestAlarm : AOMAlarmManager");
		}

		return result;
	}

	/**
	 * Like setLoginRequestAlarm, but the delay is exactly nTime seconds; for example, 120 fires
	 * two minutes from now. nTime * 1000 is int arithmetic, so values above 2147483 wrap. Zero or
	 * a negative value gives a time already due.
	 */
	public boolean setRateControlLoginRequestAlarm(int nTime) {
		AOMLog.d(LOGTAG, "IN setLoginRequestAlarm : AOMAlarmManager");

		boolean result = false;

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			// 예약을 걸기 전에 기존의 예약을 먼저 삭제해야 한다
			AOMLog.d(LOGTAG, "removeLoginRequestAlarm First.. : setRateControlLoginRequestAlarm : AOMAlarmManager");
			removeLoginRequestAlarm();
			removeWiFiLoginRequest();
			
			Intent intent = new Intent(ACTION_LOGIN);
			m_loginOperation = PendingIntent.getBroadcast(
					m_manager.getApplicationContext(), 0,
					intent, 0);

			long firstTime;

			firstTime = System.currentTimeMillis();
			firstTime += (nTime * 1000);
			am.set(AlarmManager.RTC_WAKEUP, firstTime, m_loginOperation);
			AOMLog.d(LOGTAG, "Set Rate Control Login Request Alarm. : setRateControlLoginRequestAlarm : AOMAlarmManager");
			AOMLog.v(LOGTAG, "2", "TRY    ", "Try login next time in "
					+ Integer.toString(nTime) + " sec.");

			result = true;
		} catch (Exception e) {
			AOMLog.e(LOGTAG, 
					"Fail to set AlarmManager: " + AOMLog.PrintException(e)
					 + " : setRateControlLoginRequestAlarm : AOMAlarmManager");
		}

		return result;
	}

	/**
	 * Errors from cancel are ignored; the field is cleared either way and true is always returned.
	 */
	public boolean removeLoginRequestAlarm() {
		AOMLog.d(LOGTAG, "IN removeLoginRequestAlarm");

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		if (m_loginOperation != null) {
			try {
				am.cancel(m_loginOperation);
			} catch (Exception e) {
			}

			m_loginOperation = null;
		}

		return true;
	}

	/**
	 * Tells only whether this object holds a login operation, not whether the system still has it
	 * pending.
	 */
	public boolean isLoginRequestAlarmRegistered() {
		return (m_loginOperation != null) ? true : false;
	}

	/**
	 * LOGIN_INTERVAL is the exclusive upper bound, in seconds, of the random draw and must be
	 * positive. Otherwise nextInt throws, the error is logged and false is returned. Unlike the
	 * cellular login, only the earlier WiFi alarm is cancelled.
	 */
	public boolean setWiFiLoginRequestAlarm(int LOGIN_INTERVAL) {
		AOMLog.d(LOGTAG, "IN setWiFiLoginRequestAlarm : AOMAlarmManager");

		boolean result = false;

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			// 예약을 걸기 전에 기존의 예약을 먼저 삭제해야 한다
			AOMLog.d(LOGTAG, "removeWiFiLoginRequestAlarm First.. : setWiFiLoginRequestAlarm : AOMAlarmManager");
			removeWiFiLoginRequest();
			
			Intent intent = new Intent(ACTION_WIFI_LOGIN);
			m_wifiLoginOperation = PendingIntent.getBroadcast(
					m_manager.getApplicationContext(), 
					0, intent, 0);

			long firstTime;

			firstTime = System.currentTimeMillis();
			Random random = new Random(System.currentTimeMillis());
			// With LOGIN_INTERVAL 900, a draw of 120 becomes 420 s and a draw of 500 stays 500, so
			// the delay lies in 300..899. If LOGIN_INTERVAL is 300 or less, every draw gets 300
			// added.
			int r = random.nextInt(LOGIN_INTERVAL);
			if (r < RETRY_WIFI_LOGIN_MINIMUM_INTERVAL) {
				r = r + RETRY_WIFI_LOGIN_MINIMUM_INTERVAL;
			}

			firstTime += (r * 1000);
			am.set(AlarmManager.RTC_WAKEUP, firstTime, m_wifiLoginOperation);
			AOMLog.d(LOGTAG, "Set WiFi Login Request Alarm. : setWiFiLoginRequestAlarm : AOMAlarmManager");
			AOMLog.v(LOGTAG, "2", "TRY    ",
					"Try WiFi login next time in " + Integer.toString(r) + " sec.");

			result = true;
		} catch (Exception e) {
			AOMLog.e(LOGTAG, 
					"Fail to set AlarmManager: " + AOMLog.PrintException(e)
					 + " : setLoginRequestAlarm : AOMAlarmManager");
		}

		return result;
	}


	/**
	 * Sets a fixed delay of nTime seconds for the WiFi login alarm, replacing any earlier WiFi
	 * alarm and leaving the cellular login alarm untouched.
	 */
	public boolean setWiFiRateControlLoginRequestAlarm(int nTime) {
		AOMLog.d(LOGTAG, "IN setWiFiRateControlLoginRequestAlarm : AOMAlarmManager");

		boolean result = false;

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		try {
			// 예약을 걸기 전에 기존의 예약을 먼저 삭제해야 한다
			AOMLog.d(LOGTAG, "removeWiFiLoginRequestAlarm First.. : setWiFiRateControlLoginRequestAlarm : AOMAlarmManager");
			removeWiFiLoginRequest();
			
			Intent intent = new Intent(ACTION_WIFI_LOGIN);
			m_wifiLoginOperation = PendingIntent.getBroadcast(
					m_manager.getApplicationContext(), 
					0, intent, 0);

			long firstTime;

			firstTime = System.currentTimeMillis();
			firstTime += (nTime * 1000);
			am.set(AlarmManager.RTC_WAKEUP, firstTime, m_wifiLoginOperation);
			AOMLog.d(LOGTAG, "Set WiFi Rate Control Login Request Alarm. : setWiFiRateControlLoginRequestAlarm : AOMAlarmManager");
			AOMLog.v(LOGTAG, "2", "TRY    ",
					"Try WiFi login next time in " + Integer.toString(nTime) + " sec.");

			result = true;
		} catch (Exception e) {
			AOMLog.e(LOGTAG, 
					"Fail to set AlarmManager: " + AOMLog.PrintException(e)
					 + " : setWiFiRateControlLoginRequestAlarm : AOMAlarmManager");
		}

		return result;
	}

	/**
	 * Like removeLoginRequestAlarm: cancel errors are swallowed, the field is cleared and true is
	 * always returned.
	 */
	public boolean removeWiFiLoginRequest() {
		AOMLog.d(LOGTAG, "IN removeWiFiLoginRequest");

		m_manager.getApplicationContext();
		AlarmManager am = (AlarmManager) m_manager.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		if (m_wifiLoginOperation != null) {
			try {
				am.cancel(m_wifiLoginOperation);
			} catch (Exception e) {
			}

			m_wifiLoginOperation = null;
		}

		return true;
	}
	
	public boolean isWiFiLoginRequestAlarmRegistered() {
		return (m_wifiLoginOperation != null) ? true : false;
	}

}
