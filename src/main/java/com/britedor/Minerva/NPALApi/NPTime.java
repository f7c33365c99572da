/*
 * Turns one-shot AlarmManager alarms into a repeating timer for native code. NP_SetTimer schedules
 * an RTC_WAKEUP broadcast with the configured action after the given interval, and OnAlarmTimer
 * re-arms it with the stored interval before calling npOnTimer. SetContext and SetIntentAction
 * must come first, since setting or killing the timer returns -1 while either is null.
 * NP_KillTimer cancels the pending alarm and resets the interval to -1, which stops re-arming.
 */
package com.britedor.Minerva.NPALApi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.skt.skaf.OA00199800.AOMLog;

public class NPTime 
{
	private native static void npOnTimer();
	
	private static Context m_context = null;
	private static String m_action = null;
	private static PendingIntent m_timerOperation = null;
	private static long m_Interval = -1;
	private static boolean m_isSet = false;
	
	public static void SetContext(Context context)
	{
		AOMLog.i("AOMC", "SetContext()");	
		m_context = context;
	}

	public static void SetIntentAction(String action)
	{
		AOMLog.i("AOMC", "SetIntentAction()");	
		m_action = action;
	}
	
	public static void OnAlarmTimer()
	{
		AOMLog.i("AOMC", "OnAlarmTimer()");
		
		try
		{
			// An interval of -1, left by any kill, init or uninit, skips re-arming, but npOnTimer
			// is still called.
			if( m_Interval > 0 )
			{
				NP_SetTimer((int)m_Interval);	
			}

			npOnTimer();
		}
		catch(Exception e)
		{
			AOMLog.e("AOMC", "Fail to on alarm timer: "+AOMLog.PrintException(e));
		}
	}
	
	public NPTime()
	{
		AOMLog.i("AOMC", "NP_Time()");	
	}

	private static int NP_TimerInit()
	{
		int result = 0;
		AOMLog.i("AOMC", "NP_TimerInit()");
		
		try
		{
			// A kill with no context or action returns -1 without throwing, so init still reports
			// 0 in that case.
			NP_KillTimer();
	
			m_Interval = -1;
			m_isSet = false;
		}
		catch(Exception e)
		{
			AOMLog.e("AOMC", "Fail to init timer: "+AOMLog.PrintException(e));
			result = -1;
		}
		
		return result;
	}
	
	private static void NP_TimerUninit()
	{
		AOMLog.i("AOMC", "NP_TimerUninit()");
		
		try
		{
			NP_KillTimer();
			m_Interval = -1;
			m_isSet = false;
		}
		catch(Exception e)
		{
			AOMLog.e("AOMC", "Fail to uninit timer: "+AOMLog.PrintException(e));
		}
	}

	
	private static int NP_SetTimer(int lInterval)
	{

		int result = 0;
		
		AOMLog.i("AOMC", "NP_SetTimer("+lInterval+")");

		if( m_context == null || m_action == null)
		{
			Log.i("AOMC", "m_context or m_action is null");
			result = -1;
		}
		else
		{
			try
			{
				if( m_isSet == true )
				{
					// Killing resets m_Interval to -1, so the new interval has to be stored after
					// this call.
					NP_KillTimer();
				}
				
				m_Interval = lInterval;
			
				//Alarm Timer register
				AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(m_action);
				// This PendingIntent is kept so NP_KillTimer can pass the same object to cancel.
				m_timerOperation = PendingIntent.getBroadcast(m_context.getApplicationContext(), 0, intent, 0);
		    
				long firstTime = System.currentTimeMillis();
				// Wall-clock trigger time: with an interval of 5000 the alarm is due 5 s from now,
				// and RTC_WAKEUP wakes the device if it is asleep.
				firstTime += m_Interval;
		    
				am.set(AlarmManager.RTC_WAKEUP, firstTime, m_timerOperation);		    
		    
				m_isSet = true;
			}
			catch(Exception e)
			{
				AOMLog.e("AOMC", "Fail to set timer: "+AOMLog.PrintException(e));
				result = -1;
			}
		}					
		
		return result;
	}
	
	private static int NP_KillTimer()
	{
		int result = 0;
		
		AOMLog.i("AOMC", "NP_KillTimer()");	
		
		if( m_context == null || m_action == null)
		{
			AOMLog.i("AOMC", "m_context or m_action is null");
			result = -1;
		}
		else
		{
			try
			{
				AlarmManager am = (AlarmManager) m_context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			
				if( m_timerOperation != null )
				{
					am.cancel(m_timerOperation);
					m_timerOperation = null;
				}			

				m_Interval = -1;
				m_isSet = false;
			}
			catch(Exception e)
			{
				AOMLog.e("AOMC", "Fail to kill timer: "+AOMLog.PrintException(e));
				result = -1;
			}
		}
		
		return result;
	}
	
}
