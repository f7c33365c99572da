/*
 * Installs itself as the default uncaught-exception handler and keeps the earlier handler. On a
 * crash it logs, reports a network-triggered disconnect to the application manager, and then
 * passes the exception on to the earlier handler.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;

public class AOMErrorHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler PreviousHandler;
	private Context m_context = null;
	private AOMClientManager m_manager = null;
	
	public void Init(AOMClientManager manager)
	{
		PreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		m_manager = manager;
		m_context = m_manager.getApplicationContext();
		
	}
	
	public void uncaughtException(Thread t, Throwable e) {
		e.getCause();
	
		AOMLog.e("AOMC", "@@@@@@@@@@@@@killed");

		m_manager.getApplicationManager().onDisconnected(AOMLoginManager.TRIGGER_TYPE_NETWORK);
		
		PreviousHandler.uncaughtException(t, e);
		
		return;
	}
}
