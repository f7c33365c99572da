/*
 * Polls native socket events through Android Handlers, switched by SetAirplaneMode: leaving
 * airplane mode creates a Handler and posts the selected runnable after 100 ms, and entering it
 * removes that runnable and drops the Handler. With isRunnableTick false, the async runnable is
 * used. Every 20 s it starts a NetAsyncTask that sends 40 messages 500 ms apart to DateHandler,
 * which calls npCheckSocketEvent for each. All state is static.
 */
package com.britedor.Minerva.NPALApi;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.skt.skaf.OA00199800.AOMLog;

public class NPNet 
{
	public NPNet()
	{
		AOMLog.i(LOGTAG, "NP_Net()");
	}

	public static void SetAirplaneMode(boolean onOff)
	{
		AOMLog.i(LOGTAG, "SetAirplaneMode onOff="+onOff);	

		if( supportAirplaneMode)
		{
			if( onOff )
				NP_netUninit();
			else
				NP_netInit();
		}
	}
	
	private static int NP_netInit()
	{
		int result = 0;
		// A non-null Handler means polling is already running, so a repeated init returns 0
		// without posting a second loop.
		if( m_Handler == null )
		{
			AOMLog.i(LOGTAG, "NP_netInit()");
			
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, and the runnables then run there.
			m_Handler = new Handler();
			if( m_Handler == null )
			{
				AOMLog.e(LOGTAG, "m_Handler is null");
				result = -1;
			}
			else
			{
				if( isRunnableTick )
				{
					m_CurrentRunnable = m_Runnable;
					AOMLog.i(LOGTAG, "runnnable is tick mode");						
				}
				else
				{
					m_CurrentRunnable = m_AsyncTaskRunnable;						
					AOMLog.i(LOGTAG, "runnnable is async task mode");					
				}
				
				boolean ret = m_Handler.postDelayed(m_CurrentRunnable, 100);
				if( ret == false )
					result = -1;
			}
		}
		return result;
	}
	
	private static void NP_netUninit()
	{
		AOMLog.i(LOGTAG, "NP_netUninit()");
		
		if( m_Handler != null )
		{
			// Only pending posts are removed; a NetAsyncTask already running keeps messaging
			// DateHandler until its 40 sends end.
			m_Handler.removeCallbacks(m_CurrentRunnable);
			m_Handler = null;			
		}
	}
	
	private native static void npCheckSocketEvent();
	
	private final static String LOGTAG = "AOMC";
	
	private final static boolean supportAirplaneMode = true;
	private final static boolean isRunnableTick = false;
	private static Handler m_Handler	 = null;
	private static Runnable m_CurrentRunnable = null;
	
	private static NetAsyncTask m_netTask = null;
	private final static int runnableWaitTime = 20000;

	private final static int sleepWaitTime = 500;
	
	private static Runnable m_Runnable = new Runnable() {
	    public void run() {
	    	try
	    	{
		    	npCheckSocketEvent();
		  
		    	boolean ret = m_Handler.postDelayed(m_Runnable, 100);	    		
		    	if(ret == false)
		    		AOMLog.e(LOGTAG, "postDelayed fail");		    	
	    	}
	    	catch( Exception e )
	    	{
	    		AOMLog.e(LOGTAG, "npCheckSocketEvent() Error");	    			    		
	    	}
	    }
	};
		
	/**
	 * Created while the class loads, so its messages are handled on the Looper of the thread that
	 * first loads NPNet.
	 */
	static DateHandler dateHandler = new DateHandler();
	
	private static Runnable m_AsyncTaskRunnable = new Runnable() {
	    public void run() {
	    	
	    	m_netTask = new NetAsyncTask();
	    	
	    	try
	    	{
	    		m_netTask.execute("1");
		    	boolean ret = m_Handler.postDelayed(m_AsyncTaskRunnable, runnableWaitTime);	    		
		    	
		    	if(ret == false)
		    		AOMLog.e(LOGTAG, "postDelayed fail");		    			    				    	
		    	}
	    	catch( Exception e )
	    	{
	    		AOMLog.e(LOGTAG, "npCheckSocketEvent() Error");	    			    		
	    	}	    	
	    }
	};

		static private class DateHandler extends Handler  
		{
			@Override
			public void handleMessage(Message msg) 
			{		
				npCheckSocketEvent();
			}			
		}
		
		static class NetAsyncTask extends AsyncTask<String, Integer, Long> {
			
			protected Long doInBackground(String... arg0) {

				int i,j;						

				i=0;
				// 20000 / 500 gives 40 iterations, one native check request every half second,
				// covering the 20 s repost interval.
				j = runnableWaitTime/sleepWaitTime;
				while (i<j)
				{						
					Message msg = dateHandler.obtainMessage(1);
					dateHandler.sendMessage(msg);
					SystemClock.sleep(sleepWaitTime);					
					i++;
				}							
				
				return null;				
			}
		}
}
