/*
 * Turns system and app broadcasts into start requests for AOMClientManager, each carrying an
 * internal action and extras that tell the service what happened. Boot, package, alarm, restart,
 * login and timer broadcasts are forwarded directly. Common push broadcasts and raw incoming SMS
 * are first matched against fixed filter strings or character positions, and a match triggers a
 * forced login. Timer events and matched pushes take a partial wake lock held in static state and
 * schedule its release after WAKE_LOCK_TIME. Matched pushes also update public static counters
 * that other code can read.
 */
package com.skt.skaf.OA00199800;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.SmsMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SystemBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Searched for as a plain substring anywhere in the joined bodies of a raw SMS; a hit alone
	 * marks the message as a push, and the string is only compared, never parsed.
	 */
	private static final String SMS_PUSH_FILTER = "x9S89iCzu7rOv6G8rSC43rjwuK7AzsDatMIgwMzB3yDG98DOxc3A07+hIMCvwMfH2L7fx8M=1";
	/**
	 * Its six characters are compared, in order, with fixed indices 5, 13, 22, 34, 45 and 57 of
	 * the joined SMS text, so it must stay at least six characters long or charAt throws.
	 */
	private static final String SMS_PUSH_PATTEN = "wPkueA";
	/**
	 * Substring searched for in the msg_body extra of a common push broadcast; it is only
	 * compared, never parsed.
	 */
	private static final String COMMON_SMS_PUSH_FILTER = "QU9NQ1JlZw==";
	private static final String INTENT_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String INTENT_COMMON_SMS_RECEIVED = "com.skt.push.SMS_PUSH";
	private static final String LOGTAG = "AOMC";
	/**
	 * Delay before m_runnable releases the wake lock; each new timer or matched push cancels the
	 * pending release and restarts this window from zero.
	 */
	private static final int WAKE_LOCK_TIME = 2000; // ms
	/**
	 * Incremented once per matched SMS or common push, never for the other broadcasts; it is
	 * static, so it lasts as long as the process.
	 */
	public static int RECV_SMS_COUNT = 0;
	/**
	 * Local time of the last matched push as [month/day,hour:minute:second] with unpadded fields,
	 * e.g. [3/7,9:5:2]; it stays empty until the first match.
	 */
	public static String LAST_RECV_SMS_TIME = "";
	
	/**
	 * Shared by all receiver instances so that a later broadcast can see whether a lock is still
	 * held; a new lock is created only when none is held.
	 */
	private static PowerManager.WakeLock m_wakeLock = null;
	// Static like the lock: each broadcast gets a new receiver, and a later event must cancel the
	// release that an earlier one scheduled.
	private static Handler m_handler = null;
	/**
	 * Releases the lock only if it is still held, then clears the field so that the next event
	 * builds a fresh lock instead of reusing a released one.
	 */
	private static Runnable m_runnable = new Runnable() {
		public void run() {
			if ( m_wakeLock != null && m_wakeLock.isHeld() )
			{
				m_wakeLock.release();
				m_wakeLock = null;
				AOMLog.d(LOGTAG, "Stop CPU Wake-Lock..!");
			}
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AOMLog.d(LOGTAG, "IN : onReceive() : SystemBroadcastReceiver" );
		
		// The action is read outside the try, but it is first used inside it, so an intent with a
		// null action fails on the first equals and only reaches the catch log.
		String action = intent.getAction();
		
		// Every branch runs inside this try, so a failure such as a missing data Uri or missing
		// pdus is only logged and onReceive returns normally.
		try {
			AOMLog.d(LOGTAG, "#@ [IN] " + intent.toString() + " : onReceive : SystemBroadcastReceiver" );
			Bundle exBundle = intent.getExtras();
			
			if ( exBundle != null )
			{
				AOMLog.d(LOGTAG, "#@      " + exBundle.toString() + " : onReceive : SystemBroadcastReceiver" );
			}
			
			// BOOT_COMPLETE EVENT
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client onReceive() : SystemBroadcastReceiver" );
			}
			
			// PACKAGE_REMOVED
			else if (action.equals (Intent.ACTION_PACKAGE_REMOVED)) 
			{
				// 해당 앱의 버전 정보삭제
				String data = intent.getData().getSchemeSpecificPart();
				
				// The package name comes from the scheme-specific part of the data Uri, e.g.
				// package:com.example.app yields com.example.app.
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.REMOVE_APPINFO");
				newintent.putExtra("package", data);
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client - com.skt.aom.intent.internal.REMOVE_APPINFO" + "onReceive() : SystemBroadcastReceiver" );
			}
			
			// PACKAGE_REPLACED
			else if (action.equals (Intent.ACTION_PACKAGE_REPLACED)) 
			{
				String data = intent.getData().getSchemeSpecificPart();
				
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.REPLACE_APPINFO");
				newintent.putExtra("package", data);
				context.startService(newintent);
			}
			
			// KEEP-ALIVE
			if ( action.equals("com.skt.aom.intent.ACTION_ALARM") ) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.RECEIVE_ALARM");
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client for Keep-Alive" + "onReceive() : SystemBroadcastReceiver" );
			}
			
			else if( action.equals("com.skt.aom.intent.ACTION_RESTART") ) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client onReceive() : SystemBroadcastReceiver" );
			}
			
			else if(action.equals("com.skt.aom.intent.ACTION_ALIVE") ) 
			{
				// Only logs; no service is started for this action.
				AOMLog.d(LOGTAG, "#@ AOM Client Alive Check onReceive() : SystemBroadcastReceiver" );
			}
			
			else if(action.equals("com.skt.aom.intent.ACTION_LOGIN") ) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.LOGIN");
				newintent.putExtra("forced", true);
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client - com.skt.aom.intent.ACTION_LOGIN : onReceive() : SystemBroadcastReceiver" );
			}
			
			else if(action.equals("com.skt.aom.intent.ACTION_WIFI_LOGIN") ) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.LOGIN");
				// Same internal LOGIN action as ACTION_LOGIN, told apart only by the wifiOnly
				// extra instead of forced.
				newintent.putExtra("wifiOnly", true);
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Start AOM Client - com.skt.aom.intent.ACTION_WIFI_LOGIN : onReceive() : SystemBroadcastReceiver" );
			}
			
			else if(action.equals("com.skt.aom.intent.ACTION_TIMER") ) 
			{
				Intent newintent = new Intent(context, AOMClientManager.class);
				newintent.setAction("com.skt.aom.intent.internal.TIMER_ALARM");
				context.startService(newintent);
				
				AOMLog.d(LOGTAG, "#@ Call Native Timer CB.. onReceive() : SystemBroadcastReceiver" );
				
				// The lock is taken after the service start is requested; the pending release is
				// then cancelled and posted again, so overlapping events keep the CPU awake until
				// WAKE_LOCK_TIME after the latest one.
				PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				
				if ( m_wakeLock == null || !m_wakeLock.isHeld() )
				{
					m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSReceive");
					AOMLog.d(LOGTAG, "Start CPU Wake-Lock..!(ACTION_TIMER)onReceive() : SystemBroadcastReceiver" );
				    m_wakeLock.acquire();
				}
			    
			    if ( m_handler == null )
			    {
			    	// Created on the thread that first reaches this line, and later posts use that
			    	// thread's looper; an existing handler first drops the pending release so that
			    	// only one release is ever queued.
			    	m_handler = new Handler();
			    }
			    else
			    {
			    	m_handler.removeCallbacks(m_runnable);
			    }
			    
			    m_handler.postDelayed(m_runnable, WAKE_LOCK_TIME);
			}
			
			else if ( action.equals(INTENT_COMMON_SMS_RECEIVED) ) 
			{
				AOMLog.d(LOGTAG, "#@ Common SMS onReceive() : SystemBroadcastReceiver" );
				
				Bundle bundle = intent.getExtras();
				String intentType, aid;
				boolean isExist = false;
				
				if ( bundle == null )
				{
					AOMLog.w(LOGTAG, "#@ Common SMS is empty : SystemBroadcastReceiver" );
					
					// Returns before the End log line; nothing else is done for this action.
					return;
				}
				
				// APP 별 Filter 정보...
				intentType = intent.getType();
				// The app id is looked up under AID first, then under aid; if both are absent it
				// becomes an empty string, so the contains calls below cannot throw.
				aid = bundle.getString("AID");
				
				if ( intentType == null )
				{
					AOMLog.w(LOGTAG, "#@ Common SMS, intent type is null : SystemBroadcastReceiver" );
					// An empty type can never contain the app id, so matching then depends on the
					// aid alone.
					intentType = "";
				}
				
				// Intent Type 이랑은 다르게 본 Application 의 ID 를 갖도록 구성되어 있음.
				if ( aid == null )
				{
					AOMLog.w(LOGTAG, "#@ Common SMS, AID is null : SystemBroadcastReceiver" );
					aid = bundle.getString("aid");
					
					if ( aid == null )
					{
						AOMLog.w(LOGTAG, "#@ Common SMS, aid is null : SystemBroadcastReceiver" );
						aid = "";
					}
					else
					{
						AOMLog.d(LOGTAG, "#@ Common SMS, aid[" + aid +"] : SystemBroadcastReceiver" );
					}
				}
				
				AOMLog.d(LOGTAG, "#@ Common SMS intentType[" + intentType + "] AppId[" + aid + "] onReceive() : SystemBroadcastReceiver" );
				
				String aomcAppID = "OA00199800";
				// isExist is only logged; the test below repeats the check and also accepts the
				// app id inside the MIME type.
				isExist = aid.contains(aomcAppID);
				AOMLog.d(LOGTAG, "#@ Common SMS smsAppID[" + aid + "] isExist[" + isExist + "]" );
				
				// 패키지 정보가 매치되면 true
				if ( intentType.contains(aomcAppID) || aid.contains(aomcAppID) )
				{
					String smsContent = bundle.getString("msg_body");
					
					if ( smsContent == null )
					{
						smsContent = "";
					}
					
					AOMLog.d(LOGTAG, "#@ Common SMS smsContent[" + smsContent + "] onReceive() : SystemBroadcastReceiver" );
					
					// Common 규격 SMS Filter 검색 
					if ( smsContent.indexOf(COMMON_SMS_PUSH_FILTER) != -1 )
					{
						Intent newintent = new Intent(context, AOMClientManager.class);
						newintent.setAction("com.skt.aom.intent.internal.LOGIN");
						newintent.putExtra("forced", true);
						newintent.putExtra("from", "SMS");
						
						PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						
						if ( m_wakeLock == null || !m_wakeLock.isHeld() )
						{
							m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSReceive");
							AOMLog.d(LOGTAG, "Start CPU Wake-Lock..!onReceive() : SystemBroadcastReceiver" );
						    m_wakeLock.acquire();
						}
					    
					    if ( m_handler == null )
					    {
					    	m_handler = new Handler();
					    }
					    else
					    {
					    	m_handler.removeCallbacks(m_runnable);
					    }
					    
					    m_handler.postDelayed(m_runnable, WAKE_LOCK_TIME);
						
						// Unlike the timer branch, the lock is taken and its release is scheduled
						// before the service start is requested.
						context.startService(newintent);
						
						AOMLog.d(LOGTAG, "#@ Start AOM Client - com.skt.aom.intent.internal.LOGIN" + "onReceive() : SystemBroadcastReceiver" );
						AOMLog.v(LOGTAG, "3.6", "EVENT  ", "Received a Common Message for Push.." );
						
						RECV_SMS_COUNT++;
		            
						Calendar cal = new GregorianCalendar();
			            int month = cal.get(Calendar.MONTH) + 1;
			            int day = cal.get(Calendar.DAY_OF_MONTH);
			            int hour = cal.get(Calendar.HOUR_OF_DAY);
			            int minute = cal.get(Calendar.MINUTE);
			            int second = cal.get(Calendar.SECOND);
			            // With month being zero-based, a time of 9:05:02 on March 7 gives month
			            // 2+1=3 and the string [3/7,9:5:2].
			            LAST_RECV_SMS_TIME = "[" + month + "/" + day + "," + hour + ":" + minute + ":" + second + "]";
					}
					
					// Common 규격 SMS Filter 검색 End
				}
				
				AOMLog.d(LOGTAG, "#@ Common SMS End, onReceive() : SystemBroadcastReceiver" );
			}
			
			// PUSH SMS 관련 Receiver
			else if ( action.equals(INTENT_SMS_RECEIVED) ) 
			{
				// Get the SMS message.
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs;
				String strMsg = "";
				boolean isSKTPushSMS = false;
				boolean isSMSPushPatten = false;
				
				if (bundle != null)
				{
					StringBuffer buf = new StringBuffer();
					
					// Retrieve the SMS message received.
					Object[] pdus = (Object[]) bundle.get("pdus");
					// If the pdus extra is missing, pdus is null and this line throws into the
					// catch; a multipart SMS arrives as several PDUs whose bodies are appended in
					// order.
					msgs = new SmsMessage[pdus.length];
					
					for (int i=0; i<msgs.length; i++)
					{
						msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
						
						buf.append(msgs[i].getMessageBody().toString());
					}
					
					// The newline counts toward the length check below, but since the pattern
					// holds no newline, index 57 matches only if the bodies alone reach 58
					// characters.
					buf.append("\n");
					strMsg = buf.toString();
					
					// Filter SMS Full-text
					if ( buf.length() >= 58 && buf.charAt(5) == SMS_PUSH_PATTEN.charAt(0) &&
												buf.charAt(13) == SMS_PUSH_PATTEN.charAt(1) &&
												buf.charAt(22) == SMS_PUSH_PATTEN.charAt(2) &&
												buf.charAt(34) == SMS_PUSH_PATTEN.charAt(3) &&
												buf.charAt(45) == SMS_PUSH_PATTEN.charAt(4) &&
												buf.charAt(57) == SMS_PUSH_PATTEN.charAt(5) ) 
					{
						// Reached when the characters at indices 5, 13, 22, 34, 45 and 57 equal
						// the pattern's characters in order; the minimum length of 58 guarantees
						// that index 57 exists.
						isSMSPushPatten = true;
						AOMLog.d(LOGTAG, "#@ SMS Patten Matched!!!, " + "onReceive() : SystemBroadcastReceiver" );
					}
					
					// Filter가 검색되면
					if ( strMsg.indexOf(SMS_PUSH_FILTER) != -1 ) {
						// Either this substring hit or the positional pattern alone is enough to
						// treat the SMS as a push.
						isSKTPushSMS = true;
					}
					
					// 메시지 부분 검색, SMS Patten or Filter 발견되었을 때
					if ( isSKTPushSMS || isSMSPushPatten ) 
					{
						Intent newintent = new Intent(context, AOMClientManager.class);
						newintent.setAction("com.skt.aom.intent.internal.LOGIN");
						newintent.putExtra("forced", true);
						newintent.putExtra("from", "SMS");
						
						PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						
						if ( m_wakeLock == null || !m_wakeLock.isHeld() )
						{
							m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSReceive");
							AOMLog.d(LOGTAG, "Start CPU Wake-Lock..!onReceive() : SystemBroadcastReceiver" );
						    m_wakeLock.acquire();
						}
					    
					    if ( m_handler == null )
					    {
					    	m_handler = new Handler();
					    }
					    else
					    {
					    	m_handler.removeCallbacks(m_runnable);
					    }
					    
					    m_handler.postDelayed(m_runnable, WAKE_LOCK_TIME);
						
						context.startService(newintent);
						
						// For an ordered broadcast, this stops delivery of a matched push SMS to
						// lower-priority receivers; the common push path makes no such call.
						this.abortBroadcast();
						
						AOMLog.d(LOGTAG, "#@ Start AOM Client - com.skt.aom.intent.internal.LOGIN" + "onReceive() : SystemBroadcastReceiver" );
						AOMLog.v(LOGTAG, "3.6", "EVENT  ", "Received a SMS for Push.." );
		            
						RECV_SMS_COUNT++;
		            
						Calendar cal = new GregorianCalendar();
			            int month = cal.get(Calendar.MONTH)+1;
			            int day = cal.get(Calendar.DAY_OF_MONTH);
			            int hour = cal.get(Calendar.HOUR_OF_DAY);
			            int minute = cal.get(Calendar.MINUTE);
			            int second = cal.get(Calendar.SECOND);
			            LAST_RECV_SMS_TIME = "[" + month + "/" + day + "," + hour + ":" + minute + ":" + second + "]";
					}
				}
			}
		} 
		catch(Exception e) 
		{
			// Logged at info level only; no service is started for a broadcast that failed
			// partway.
			AOMLog.i(LOGTAG, "onReceive Exception : " + AOMLog.PrintException(e) + "onReceive() : SystemBroadcastReceiver" );
		}
	}

}
