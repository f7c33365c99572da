/*
 * Runs a background Android service that keeps a push-client session alive through a native
 * library and hands the work to helper managers (database, login, application, push, alarm, phone
 * state, broadcaster). onCreate builds those managers, sets up logging and picks the server
 * address. onStartCommand then dispatches each incoming intent by its action string. The request*
 * wrappers call the native n* methods, and the static cb* methods pass results back to the
 * managers through static fields. The enable flag m_useAOM mirrors the stored base information,
 * and a static partial wake lock is taken on an alarm and released after 30 seconds or by a
 * keep-alive or disconnect callback.
 */
package com.skt.skaf.OA00199800;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.britedor.Minerva.NPALApi.NPTime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * One running instance owns every manager, but the managers are stored in static fields so that
 * the static cb* methods can reach them. None of them exist before onCreate has run.
 */
public class AOMClientManager extends Service {

	private final static String LOGTAG = "AOMC";
	

    // for Intent(SENDING_INTENT)
	public static final String PACKAGE = "package";
	public static final String APP_STATUS = "appStatus";
	public static final String NEED_SERVICE_AVAILABLE_EVENT = "needSAEvent";
	public static final String HIDE	= "hide";
	public static final String APP_ID = "appId";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String AOMSMS_PUSH_TESTER_PACKAGE_NAME = "com.britedor.smspushsender";
	

	// Not Supported Device List of the HIPRI service
	public static final String HIPRI_UNAVAIL_DEVICE_LIST = "X10i, E10i, U20i, A853, MB501, MB525, MB860, XT720, XT800W"+"SHW-M190S"+"LG-SU660";
	// Supported Device List of the Common SMS service
	public static final String COMMON_SMS_SUPPORTED_DEVICE_LIST = "LG-F160SLG-F180SLG-F200SLG-F240SLG-F260SLG-F320S"+"SHV-E220SSHV-E230SSHV-E250SSHV-E270SSHV-E300SSHV-E310SSHV-E330SSHV-E400SSHV-E275S"+"SM-N900SSM-C150S"+"EK-KC120S"+"IM-A840SIM-A850SIM-A860SIM-A870SIM-A840SPIM-A880S";
	// Whether or not the common SMS is supported embedded in the AOMClient.apk
	private static boolean m_isEmbeddedCommonSMS = true;            
	public static final boolean ENABLE_ALL_DEVICE_COMMON_SMS = false;

	// AAS Server Address Related
	public static String AAS_ADDRESS;
	/**
	 * onCreate sets AAS_ADDRESS from the stored domain, or from the release target when nothing is
	 * stored. It sets AAS_ADDRESS_PUBLIC only when AAS_ADDRESS equals one of the three known
	 * resource addresses; otherwise that field keeps whatever value it held before.
	 */
	public static String AAS_ADDRESS_PUBLIC;

	// Samsung Push Platform Related
	public static final String SAMSUNG_PUSH_PLATFORM_PACKAGE_NAME = "com.sec.spp.push";

	// so library load
	static
	{
		// Runs once when the class loads, before any instance exists, so the n* native methods are
		// bound before onCreate or any request wrapper can call them.
		AOMLog.e(LOGTAG, "Load Library...: cbNativeLog() : AOMClientManager");
		try{ 
			System.loadLibrary("AOMClientManager");
		} catch(Exception e){
			AOMLog.e(LOGTAG, "Library Load Failed: "+AOMLog.PrintException(e)+": cbNativeLog() : AOMClientManager");
		}
	}

	// Internal Action Related
	public static final String INTERNAL_INTENT_PROCESS_DISCONNECTED = "com.skt.aom.intent.internal.LOGOUT";
	/**
	 * These actions come from the service's own components and are handled in onStartCommand.
	 * While m_useAOM is 0 the disabled gate drops every one of them.
	 */
	public static final String INTERNAL_INTENT_REQUEST_LOGIN = "com.skt.aom.intent.internal.LOGIN";
	public static final String INTERNAL_INTENT_REPLACE_APPINFO = "com.skt.aom.intent.internal.REPLACE_APPINFO";
	public static final String INTERNAL_INTENT_REMOVE_APPINFO = "com.skt.aom.intent.internal.REMOVE_APPINFO";
	public static final String INTERNAL_INTENT_RESTART_SERVICE = "com.skt.aom.intent.internal.RESTART_SERVICE";
	public static final String INTERNAL_INTENT_RECEIVE_ALARM = "com.skt.aom.intent.internal.RECEIVE_ALARM";	
	public static final String INTERNAL_INTENT_TIMER_ALARM = "com.skt.aom.intent.internal.TIMER_ALARM";	
	
	// Sending Intent(Event/Action) related
	private final String SENDING_INTENT_REGISTER = "com.skt.aom.intent.send.REGISTER";
	private final String SENDING_INTENT_ACK = "com.skt.aom.intent.send.ACK";
	private final String SENDING_INTENT_UNREGISTER = "com.skt.aom.intent.send.UNREGISTER"; 
	private final String SENDING_INTENT_CHECK_SERVICE_AVAIL = "com.skt.aom.intent.send.CHECK_SERVICE_AVAILABILITY";	
	private final String SENDING_INTENT_CHECK_STATUS_OF_SERVICE = "com.skt.aom.intent.send.CHECK_STATUS_OF_SERVICE";
	private final String SENDING_INTENT_CHECK_STATUS_OF_MY_PUSH = "com.skt.aom.intent.send.CHECK_STATUS_OF_MY_PUSH"; 
	/**
	 * The public SENDING_INTENT_* actions below, together with the private ones above, make up the
	 * command set onStartCommand accepts from client apps.
	 */
	public static final String SENDING_INTENT_GET_LOGIN_STATUS = "com.skt.aom.intent.send.GET_LOGIN_STATUS";
	public static final String SENDING_INTENT_DISABLE_AOM = "com.skt.aom.intent.send.DISABLE_AOM";
	public static final String SENDING_INTENT_ENABLE_AOM = "com.skt.aom.intent.send.ENABLE_AOM";
	public static final String SENDING_INTENT_GET_APPLIST = "com.skt.aom.intent.send.GET_APPLIST";
	public static final String SENDING_INTENT_CHANGE_APPSTATUS = "com.skt.aom.intent.send.CHANGE_APPSTATUS";
	public static final String SENDING_INTENT_SWITCH_SB_CS = "com.skt.aom.intent.send.SWITCH_SB_CS";
	public static final String SENDING_INTENT_START_SERVICE = "com.skt.aom.intent.send.START_SERVICE";
	public static final String SENDING_INTENT_SET_LOG = "com.skt.aom.intent.send.SET_LOG";
	public static final String SENDING_INTENT_GET_BASE_INFO = "com.skt.aom.intent.send.GET_AOMC_ID";
	public static final String SENDING_INTENT_SET_3G_PREF = "com.skt.aom.intent.send.SET_3G_PREF";
	
	// for sending intent (3G Call protect)
	public static final String SKT_INTENT_CALL_PROTECTION_MENU_ON = "com.skt.CALL_PROTECTION_MENU_ON";
	/**
	 * ON is broadcast by send3GCallProtectLock and by m_runnable; OFF is broadcast only by
	 * send3GCallProtectUnlock.
	 */
	public static final String SKT_INTENT_CALL_PROTECTION_MENU_OFF = "com.skt.CALL_PROTECTION_MENU_OFF";

	// Wake-Lock Handling
	private static PowerManager.WakeLock m_wakeLock = null;
	
	// Message Broadcasting
	private static AOMMessageBroadcaster m_msgBroadcaster = null;
	
	// DB Manager
	private static AOMDBManager m_dbManager = null;
	
	// Login Manager
	private static AOMLoginManager m_loginManager = null;
	
	// Application Manager
	private static AOMApplicationManager m_appManager = null;
	
	// Push Manager
	private static AOMPushManager m_pushManager = null;
	
	// Alarm Manager
	private static AOMAlarmManager m_alarmManager = null;
	
	// Phone State Handler
	private static PhoneStateHandler m_phoneStateHandler = null;
	
	/**
	 * 1 means enabled and 0 means disabled. onCreate loads it through CheckUseAOM, the ENABLE and
	 * DISABLE actions change it only after the database write succeeds, and onDestroy reads it to
	 * decide whether to arm the restart alarm.
	 */
	private int m_useAOM = 1;
	/**
	 * Created the first time send3GCallProtectUnlock needs it, so it is bound to the looper of the
	 * thread that made that first call.
	 */
	private Handler m_handler = null;

	// native Method(JNI) - from Application Layer to Callee
	protected native boolean nEnableLog(boolean flag);
	/**
	 * Each of these is reached through a wrapper (request*, startKeepAlive, or nEnableLog straight
	 * from onCreate and SET_LOG). The request* wrappers log their arguments and turn a thrown
	 * exception into a false result.
	 */
	protected native boolean nRequestCreatingToken(String appId);
	protected native boolean nRequestChangingAppStatus(String appId, int status);
	protected native boolean nRequestAOMCLogin(int sessionType, String localIp, String phoneNumber, String imsi, int serverCount, long[] serverIpList, int[] serverPortList, int[] serverTypeList, int devMode, String aocId, String networkOperator, String simOperator, String osName, String osVersion, int currVersion, String devModel, String commonSMSSupported, String dataNetworkType);
	protected native boolean nRequestAOMCLogout(int sessionType);
	protected native boolean nRequestCancelAOMLogin(int sessionType);
	protected native boolean nRequestSendingAck(String appId, int transactionID);
	protected native boolean nStartKeepAlive(int sessionType, int interval, boolean enforced);
	
	/**
	 * Returns the raw int flag, 1 or 0, not a boolean.
	 */
	public int IsAOMEnabled(){
		return this.m_useAOM;
	}
	
	/**
	 * Broadcasts the protection ON intent only when the system setting reads 0. A value of 1, or
	 * any other value, sends nothing.
	 */
	public void send3GCallProtectLock(){
		int callProtectBar=0;
		try{
			// Devices without this system setting throw SettingNotFoundException, and the method
			// then does nothing at all.
			callProtectBar = Settings.System.getInt(getContentResolver(), "enable_call_protect_when_calling");
		}
		catch(Settings.SettingNotFoundException e1){
			AOMLog.d(LOGTAG, "send3GCallProtectLock is not supported  : AOMClientManager");
			return;
		}
		AOMLog.d(LOGTAG, "3g call protect is "+callProtectBar+" : send3GCallProtectLock() : AOMClientManager");
		if(callProtectBar==0){
			AOMLog.d(LOGTAG, "send Intent(SKT_INTENT_CALL_PROTECTION_MENU_ON)  : AOMClientManager");
			Intent si = new Intent(SKT_INTENT_CALL_PROTECTION_MENU_ON);
			m_msgBroadcaster.sendBroadcastIntent(si);
		}
	}

	public void send3GCallProtectUnlock(){
		// The unlock/relock cycle only matters during a call. When UsimHandler reports no call, it
		// returns before reading the setting.
		if(UsimHandler.isBusy()==false){
			AOMLog.d(LOGTAG, "Call is IDLE, Skip send3GCallProtectUnlock(): send3GCallProtectUnlock() : AOMClientManager");
			return;
		}
		int callProtectBar=0;
		try{
			callProtectBar = Settings.System.getInt(getContentResolver(), "enable_call_protect_when_calling");
		}
		catch(Settings.SettingNotFoundException e1){
			AOMLog.d(LOGTAG, "send3GCallProtectUnlock is not supported  : AOMClientManager");
			return;
		}
		AOMLog.d(LOGTAG, "3g call protect is "+callProtectBar+" : send3GCallProtectUnlock() : AOMClientManager");
		// Only when protection is currently on (1): broadcast OFF now, then schedule m_runnable to
		// broadcast ON again 5 seconds later.
		if(callProtectBar==1){
			AOMLog.d(LOGTAG, "send Intent(SKT_INTENT_CALL_PROTECTION_MENU_OFF)  : AOMClientManager");
			Intent si = new Intent(SKT_INTENT_CALL_PROTECTION_MENU_OFF);
			m_msgBroadcaster.sendBroadcastIntent(si);
			if(m_handler == null){
				m_handler = new Handler();
			}else{
				// Drops any relock still pending, so repeated calls slide the timer. For example,
				// calls at t=0 and t=3 s produce one ON broadcast at t=8 s, not two.
				m_handler.removeCallbacks(m_runnable);
			}
			// postDelayed returns false when the handler's looper is quitting. The relock is then
			// never sent, and only a warning is logged.
			if(m_handler.postDelayed(m_runnable, 5000)==false){
				AOMLog.w(LOGTAG, "SKT_INTENT_CALL_PROTECTION_MENU_ON handler fail...: send3GCallProtectUnlock() : AOMClientManager");
			}else{
				AOMLog.w(LOGTAG, "SKT_INTENT_CALL_PROTECTION_MENU_ON handler is wait for 5 sec: send3GCallProtectUnlock() : AOMClientManager");
			}
		}
	}
	
	/**
	 * Delayed relock posted by send3GCallProtectUnlock. It sends ON unconditionally and does not
	 * re-read the setting.
	 */
	private Runnable m_runnable = new Runnable(){
		public void run(){
			AOMLog.d(LOGTAG, "send Intent(SKT_INTENT_CALL_PROTECTION_MENU_ON)  : AOMClientManager");
			Intent si = new Intent(SKT_INTENT_CALL_PROTECTION_MENU_ON);
			m_msgBroadcaster.sendBroadcastIntent(si);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Fixed at 4, so the switch always takes the CS case with log level 1. The other cases are
		// reached only by changing this value.
		int releaseMode = 4;
		String releaseModeLog = "";
		String releaseTargetServer = "";
		int releaseLogLevel = 1;
		
		switch(releaseMode)
		{
		case 1:
			releaseTargetServer = getResources().getString(R.string.aas_address_sb);
			releaseModeLog = "for SANDBOX (Debug)";
			releaseLogLevel = 3;
			break;
		case 2:
			releaseTargetServer = getResources().getString(R.string.aas_address_sb);
			releaseModeLog = "for SANDBOX (Release)";
			releaseLogLevel = 1;
			break;
		case 3:
			releaseTargetServer = getResources().getString(R.string.aas_address_cs);
			releaseModeLog = "for CS (Debug)";
			releaseLogLevel = 3;
			break;
		case 4:			
			releaseTargetServer = getResources().getString(R.string.aas_address_cs);
			releaseModeLog = "CS";
			releaseLogLevel = 1;
			break;
		case 5:
			releaseTargetServer = getResources().getString(R.string.aas_address_tb);
			releaseModeLog = "for TB (Debug)";
			releaseLogLevel = 3;
			break;
		case 6:
			releaseTargetServer = getResources().getString(R.string.aas_address_tb);
			releaseModeLog = "for TB (Release)";
			releaseLogLevel = 1;
			break;
		default:
			break;
		}
		
		// Every manager receives this service as its context. They must all exist before NPTime,
		// logging and the login manager's Init below, and before any cb* callback arrives.
		m_msgBroadcaster = new AOMMessageBroadcaster(this);
		m_dbManager = new AOMDBManager(this);
		m_loginManager = new AOMLoginManager(this);
		m_appManager = new AOMApplicationManager(this);
		m_pushManager = new AOMPushManager(this);
		m_alarmManager = new AOMAlarmManager(this);			
		m_phoneStateHandler = new PhoneStateHandler(this);
		// A system SMS receiver is registered only when common SMS is not embedded. The field
		// starts true, so with the shown code this branch runs only if
		// setForceCommonSMSAvailablity(false) ran earlier in the process.
		if(m_isEmbeddedCommonSMS == false)
		{			
			// register SMS(Sys) receiver
			IntentFilter filter = new IntentFilter(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);  // "android.provider.Telephony.SMS_RECEIVED"
			// Highest priority puts this receiver ahead of other ordered-broadcast receivers for
			// incoming SMS.
			filter.setPriority(Integer.MAX_VALUE);
			this.registerReceiver(new SystemBroadcastReceiver(), filter);
		}

		// NPTime gets the service context and the timer action string here; onDestroy clears both
		// again.
		NPTime.SetContext(this);
		NPTime.SetIntentAction("com.skt.aom.intent.ACTION_TIMER");

		AOMErrorHandler errorRepoter = new AOMErrorHandler();
		errorRepoter.Init(this);
			
		// From here on, an uncaught exception on any thread goes to AOMErrorHandler.
		Thread.setDefaultUncaughtExceptionHandler(errorRepoter);

		// set log-level
		AOMDBManager.BaseInfomation baseInfo = m_dbManager.getBaseInfomation();
		// The stored level is read and then replaced by releaseLogLevel, so the release mode
		// decides the startup level. The SET_LOG action can still change it later.
		int logLevel = 0;
		if (baseInfo != null) {
			logLevel = baseInfo.getLogLevel();
		}
		// overwrite Log-level depending on Debug/Release mode
		logLevel = releaseLogLevel;
		
		// Level 3 turns on both the file log and native logging. Level 2 writes the file log with
		// native logging off. Level 4 turns on only native logging. Any other level, including the
		// default 1, leaves native logging off.
		if (logLevel == 3) {
			AOMLog.SetLogLevel(logLevel);
			AOMLog.WriteToFileLog("========= AOMC started ========: onCreate() : AOMClientManager");			
			nEnableLog(true);
		} else if (logLevel == 2) {
			AOMLog.SetLogLevel(logLevel);
			AOMLog.WriteToFileLog("========= AOMC started ========: onCreate() : AOMClientManager");
			nEnableLog(false);
		} else {
			AOMLog.SetLogLevel(logLevel);
			// native log only at level 4
			if (logLevel == 4) {
				nEnableLog(true);
			} else {
				nEnableLog(false);
			}
		}
		
		AOMLog.d(LOGTAG, "IN : onCreate() : AOMClientManager");
		
		// AAS Address Initialize
		if(baseInfo!=null)
			AAS_ADDRESS = baseInfo.getAASDomain();
			
		// A null or empty stored domain both fall back to the release target. With releaseMode 4,
		// that is the aas_address_cs resource.
		if(null==AAS_ADDRESS)
			AAS_ADDRESS = releaseTargetServer;
		else if(AAS_ADDRESS.length()==0)
			AAS_ADDRESS = releaseTargetServer;
		
		// Maps the chosen internal address to its public counterpart. Comparison is by exact
		// string equality against the three resource values.
		if(AAS_ADDRESS.equals(this.getResources().getString(R.string.aas_address_cs))){
			AAS_ADDRESS_PUBLIC = this.getResources().getString(R.string.aas_address_cs_public);
		}else if(AAS_ADDRESS.equals(this.getResources().getString(R.string.aas_address_sb))){
			AAS_ADDRESS_PUBLIC = this.getResources().getString(R.string.aas_address_sb_public);
		}else if(AAS_ADDRESS.equals(this.getResources().getString(R.string.aas_address_tb))){
			AAS_ADDRESS_PUBLIC = this.getResources().getString(R.string.aas_address_tb_public);
		}
		
		AOMLog.v(LOGTAG, "===================================================================");
		AOMLog.v(LOGTAG, " RELEASE MODE : "+releaseModeLog+", BUILD DATE: 2013/02/21 15:30:00 (r826)");
		AOMLog.v(LOGTAG, "===================================================================");
		if(this.m_isEmbeddedCommonSMS){
			AOMLog.v(LOGTAG, " EMBEDDED RELEASE");
			AOMLog.v(LOGTAG, "===================================================================");
		}
		
		AOMLog.d(LOGTAG, "###############################");
		AOMLog.d(LOGTAG, "##AOMClientManager Created!!!##");
		AOMLog.d(LOGTAG, "###############################");
		
		// Information whether when AOMC is started.
		if (baseInfo == null) {
			AOMLog.d(LOGTAG, "AOMC is start of first.");
		} else {
			AOMLog.e(LOGTAG, "Warning!!!, Already baseInfomation existed, It is points to the possibility of died.");
			// Existing base information means an earlier run has already written to the database.
			// Only at debug level 3 is this shown to the user as an auto-cancelling notification.
			if (logLevel == 3) {
				Notification noti = new Notification();
				noti.tickerText = getString(R.string.debug_notify);
				noti.icon = this.getApplicationInfo().icon;
				noti.when = System.currentTimeMillis();
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent(this, AOMClientManager.class);
				PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0, intent, 0);
				noti.setLatestEventInfo(this, getString(R.string.debug_notify1),
						getString(R.string.debug_notify2), contentIntent);
				((NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
								1, noti);
			}
		}

		// The service is running again, so any restart alarm armed by an earlier onDestroy is
		// cancelled.
		m_alarmManager.removeRestartServiceAlarm();

		// With no stored base information, CheckUseAOM returns true, so a first run starts
		// enabled.
		boolean ret = CheckUseAOM();
		if (ret == false) {
			m_useAOM = 0;
		}
		
		// Init runs before the listener is attached, so the application manager only hears login
		// events raised after Init.
		m_loginManager.Init();
		m_loginManager.SetLoginListener(m_appManager);
	}

	@Override
	public void onDestroy() {
		// The login manager is uninitialised before the database closes.
		AOMLog.d(LOGTAG, "IN : onDestroy() : AOMClientManager");
		AOMLog.WriteToFileLog("========= AOMC Destroyed ========: onDestroy() : AOMClientManager");
		
		if (m_loginManager != null) {
			m_loginManager.uninit();
		} else {
			AOMLog.e(LOGTAG, "m_loginManager is null!!: onDestroy() : AOMClientManager");
		}
		
		if (m_dbManager != null) {
			m_dbManager.closeDatabase();
		}
		if (m_phoneStateHandler != null) {
			m_phoneStateHandler.stopTelephonyManagerPhoneStateListener();
		}
		// The restart alarm is armed only while AOM is enabled, so a disabled service stays
		// stopped after it is destroyed.
		if(m_alarmManager != null && this.m_useAOM == 1){
			m_alarmManager.setRestartServiceAlarm();
		}
		NPTime.SetContext(null);
		NPTime.SetIntentAction(null);
		
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AOMLog.d(LOGTAG, "IN : onLowMemory() : AOMClientManager");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		AOMLog.d(LOGTAG, "IN : onStartCommand() : AOMClientManager");
		
		// A null intent, which the platform delivers when it restarts a sticky service, skips all
		// dispatch and still returns START_STICKY.
		if(intent != null){
			String action = intent.getAction();
			AOMLog.d(LOGTAG, "#@ [IN] "+intent.toString()+" : onStartCommand : AOMClientManager");
			Bundle extras = intent.getExtras();
			if( extras != null){
				AOMLog.d(LOGTAG, "#@      "+extras.toString()+" : onStartCommand : AOMClientManager");
			}
			
			// A non-null intent without an action is handed to the base class and gets no handling
			// here.
			if(action == null){				
				return super.onStartCommand(intent, flags, startId);
			}
			
			// While disabled, only enable, the app list, base info, registration and the three
			// status checks pass. Clients can still register and query, but login, logout, alarm
			// and settings actions are dropped.
			if(	this.m_useAOM == 0 
					&& action.equals(SENDING_INTENT_ENABLE_AOM) == false
					&& action.equals(SENDING_INTENT_GET_APPLIST) == false
					&& action.equals(SENDING_INTENT_GET_BASE_INFO) == false
					&& action.equals(SENDING_INTENT_REGISTER) == false
					&& action.equals(SENDING_INTENT_CHECK_SERVICE_AVAIL) == false
					&& action.equals(SENDING_INTENT_CHECK_STATUS_OF_SERVICE) == false
					&& action.equals(SENDING_INTENT_CHECK_STATUS_OF_MY_PUSH) == false
					){
				
				AOMLog.v(LOGTAG, "2.17", "FAIL   ", "AOM Disabled.");
				
				return super.onStartCommand(intent, flags, startId);
			}
			
			try{
				if(action.equals(SENDING_INTENT_REGISTER)){
					
					AOMLog.v(LOGTAG, "4.4", "EVENT  ", "Receiving intent, action : " + action);
					
					String appId = intent.getStringExtra(APP_ID);
					String pkgName = intent.getStringExtra(PACKAGE);
					// The hidden option defaults to 0 and is passed to registerApp unchanged.
					int hide = intent.getIntExtra(HIDE, 0x0);
					boolean needServiceAvailableEvent = intent.getBooleanExtra(NEED_SERVICE_AVAILABLE_EVENT, false);
					AOMLog.d(LOGTAG, "App Hidden Option : " + hide + " : onStartCommand() : AOMClientManager");
					
					AOMLog.v(LOGTAG, "4.4", "EVENT  ", "Receiving intent, APP_ID : " + appId + " ["+pkgName+"]");

					m_appManager.registerApp(appId, pkgName, hide, needServiceAvailableEvent);
					
				}else if(action.equals(SENDING_INTENT_ACK)){
					
					AOMLog.v(LOGTAG, "Receiving intent, action : " + action + ": onStartCommand() : AOMClientManager");
					
					String appId = intent.getStringExtra(APP_ID);
					// A missing transaction id becomes 0 and is still forwarded as an ACK.
					int transactionId = intent.getIntExtra(TRANSACTION_ID, 0);
					
					m_pushManager.sendApplicationLevelAck(appId, transactionId);
					
				}else if(action.equals(SENDING_INTENT_UNREGISTER)){				
					
					// Unregister is only logged; no state changes.
					AOMLog.v(LOGTAG, "Receiving intent, action : " + action + ": onStartCommand() : AOMClientManager");
						
				}else if(action.equals(SENDING_INTENT_CHECK_SERVICE_AVAIL)){
					
					AOMLog.v(LOGTAG, "4.1", "EVENT  ", "Receiving intent, action : " + action);
					
					String pkgName = intent.getStringExtra(PACKAGE);
					// The status integer comes from the login manager and is broadcast to the
					// requesting package as-is.
					int status = m_loginManager.checkServiceAvailable();
					
					m_msgBroadcaster.sendServiceAvailablity(pkgName, status);
					
				}else if(action.equals(SENDING_INTENT_CHECK_STATUS_OF_SERVICE)){
					
					AOMLog.v(LOGTAG, "4.2", "EVENT  ", "Receiving intent, action : " + action);
					
					String pkgName = intent.getStringExtra(PACKAGE);
					int status = m_loginManager.getLoginStatus();
					// Reduced to 1 when login has completed and 0 for every other login state.
					if(status == AOMLoginManager.STATE_LOGIN_COMPLETED){
						m_msgBroadcaster.sendLoginStatusTo3rdPartyApp(pkgName, 1);
					}else{
						m_msgBroadcaster.sendLoginStatusTo3rdPartyApp(pkgName, 0);
					}
					
				}else if(action.equals(SENDING_INTENT_CHECK_STATUS_OF_MY_PUSH)){
					
					AOMLog.v(LOGTAG, "4.3", "EVENT  ", "Receiving intent, action : " + action);
					
					String appId = intent.getStringExtra(APP_ID);
					String pkgName = intent.getStringExtra(PACKAGE);
					
					m_appManager.sendAppStatus(appId, pkgName);
					
				}else if(action.equals(SENDING_INTENT_GET_LOGIN_STATUS)){
						
					m_loginManager.sendLoginStatusToConfig(1);
					
				}else if(action.equals(SENDING_INTENT_ENABLE_AOM)){
					
					// With no stored base information, ret stays true. The flag is then set in
					// memory without being persisted, which matches CheckUseAOM treating missing
					// info as enabled. After that, the pending login alarm is dropped and login
					// starts right away.
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					boolean ret = true;
					try{
						if(info != null){
							info.setUseAom(1);							
							ret = m_dbManager.setBaseInfomation(info);
						}
						if(ret){
							this.m_useAOM = 1;
						}
						m_loginManager.SetTriggerType(AOMLoginManager.TRIGGER_TYPE_UI);
						m_alarmManager.removeLoginRequestAlarm();
						m_loginManager.startLogin();
					}catch(Exception e){
						AOMLog.e(LOGTAG, "!!!!!! BaseInfomation is NULL !!!!! : onStartCommand : AOMClientManager");						
					}
				}else if(action.equals(SENDING_INTENT_DISABLE_AOM)){
					
					// Unlike enable, disable creates base information when none exists so that the
					// 0 is persisted. The in-memory flag changes only after the write succeeds,
					// and logout runs either way.
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					try{
						if (info == null) {
							info = m_dbManager.new BaseInfomation();
						}
						info.setUseAom(0);
						boolean ret = m_dbManager.setBaseInfomation(info);
						if(ret){
							this.m_useAOM = 0;
						}
						m_loginManager.SetTriggerType(AOMLoginManager.TRIGGER_TYPE_UI);
						m_loginManager.logout();
					}catch(Exception e){
						AOMLog.e(LOGTAG, "!!!!!! BaseInfomation is NULL !!!!!: onStartCommand() : AOMClientManager");
					}
				}else if(action.equals(SENDING_INTENT_SWITCH_SB_CS)){
					// Clears the stored client id, writes the current AAS_ADDRESS as the domain,
					// deletes every app record (null, null) and forces a fresh login. The logout
					// must come before setForcedReLogin and startLogin.
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					if (info == null) {
						info = m_dbManager.new BaseInfomation();
					}
					try{						
						info.setAocId("");
						info.setAASDomain(AAS_ADDRESS);
						m_dbManager.setBaseInfomation(info);
					}catch(Exception e){
						
					}
					m_dbManager.deleteAppInfomation(null, null);
					m_loginManager.logout();
					m_loginManager.setForcedReLogin(true);
					m_loginManager.startLogin();
				}else if(action.equals(SENDING_INTENT_GET_APPLIST)){
					m_appManager.SendApplicationList();
				}else if(action.equals(SENDING_INTENT_CHANGE_APPSTATUS)){
					String pkgName = intent.getStringExtra(PACKAGE);					

					try {
		                // Looks the app up by package name. An unknown package makes info null,
		                // and the resulting exception is caught and logged.
		                AOMDBManager.AppInfomation info = m_dbManager.getAppInfomation("pkg_name",pkgName);
		                String appId = info.getAppId();
		                // A missing status extra defaults to 1 (push on); any other value means
		                // push off.
		                int status = intent.getIntExtra(APP_STATUS, 1);
						
		                // Do AOMC/AAS Comm.
		                if(status == 1){
		                	m_appManager.changeAppStatus(appId, AOMApplicationManager.APP_STATUS_PUSH_ON, true);
		                }else{
		                	m_appManager.changeAppStatus(appId, AOMApplicationManager.APP_STATUS_PUSH_OFF, true);
		                }
					} catch (Exception e) {
						AOMLog.e(LOGTAG, "Fail to Change App Status. "+AOMLog.PrintException(e));
					}

				}else if(action.equals(SENDING_INTENT_SET_LOG)){
					// With onoff false, level 0 is stored and native logging is turned off. With
					// onoff true, the logLevel extra is stored. For example, true with level 2
					// gives Java level 2 and native logging off, while true with level 3 or more
					// turns native logging on.
					boolean onoff = intent.getBooleanExtra("onoff", false);
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					if (info == null) {
						info = m_dbManager.new BaseInfomation();
					}
					int loglevel = 0;
					if (onoff) {
						loglevel = intent.getIntExtra("logLevel", 0);
						info.setLogLevel(loglevel);
					} else {
						info.setLogLevel(0);
					}
					m_dbManager.setBaseInfomation(info);
					// A negative level is stored in the database but not applied to AOMLog.
					if(loglevel>=0){
						AOMLog.SetLogLevel(loglevel);
					}
					if(loglevel>=3){
						nEnableLog(onoff); 
					}
					else{
						nEnableLog(false); 
					}
				}else if(action.equals(SENDING_INTENT_GET_BASE_INFO)){
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					if (info == null) {
						info = m_dbManager.new BaseInfomation();
					}
					// A null or empty client id is reported as "NONE" together with the stored 3G
					// preference.
					String aocid = "NONE";
					try{
						aocid = info.getAocId();
						if(aocid==null)
							aocid = "NONE";
						else if(aocid.length()<=0)
							aocid = "NONE";
					}catch(Exception e)
					{
						
					}
					m_msgBroadcaster.sendBaseInfo(aocid,info.getUse3G());
				}else if(action.equals(SENDING_INTENT_SET_3G_PREF)){
					// Defaults to enabled; true is stored as 1 and false as 0. The login manager
					// is told only after the database write has not thrown.
					boolean use3G = intent.getBooleanExtra("onoff", true);
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					if (info == null) {
						info = m_dbManager.new BaseInfomation();
					}
					int _use3G = 0;
					if(use3G)
						_use3G = 1;
					try{
						info.setUse3G(_use3G);
						m_dbManager.setBaseInfomation(info);
						AOMLog.d(LOGTAG, "Set 3G Preference to "+String.valueOf(use3G)+" : onStartCommand() : AOMClientManager");
						m_loginManager.on3GPreferenceSettingChanged(use3G);
					}catch(Exception e){
						AOMLog.e(LOGTAG, "Fail to Set 3G Preference: "+AOMLog.PrintException(e)+" : onStartCommand() : AOMClientManager");						
					}
				}else if(action.equals(INTERNAL_INTENT_REQUEST_LOGIN)){
					// A forced request cancels the pending login alarm so that a retry is not also
					// scheduled.
					boolean forcedLogin = intent.getBooleanExtra("forced", false);
					if(forcedLogin == true){
						m_alarmManager.removeLoginRequestAlarm();
					}
					
					String from = intent.getStringExtra("from");
					// Marks that login was triggered by an SMS push.
					if((from != null) && from.equals("SMS"))
					{
						m_loginManager.setSMSPushReceived(true);
					}
					
					// A WiFi-only login goes through the HIPRI path on devices the login manager
					// approves, and otherwise logs in the WiFi session directly.
					boolean wifiOnly = intent.getBooleanExtra("wifiOnly", false);
					if (wifiOnly == true) {
						if (m_loginManager.isHIPRIAvailableDevice())
							m_loginManager.startLoginWithWiFiNetwork();
						else {
							(m_loginManager.getWiFiSession()).login();
						}
					} else {
						m_loginManager.startLogin();
					}
					
				}else if(action.equals(INTERNAL_INTENT_PROCESS_DISCONNECTED)){
					// Logs out only the session named in the extra. A type of 0, or any other
					// value, does nothing.
					int sessionType = intent.getIntExtra("sessionType", 0);
					if(sessionType == AOMLoginManager.SESSION_TYPE_3G){
						(m_loginManager.get3GSession()).logout();
						
						// WiFi is in Login status.
						if( (m_loginManager.getWiFiSession()).getLoginState() == AOMLoginManager.STATE_NOT_LOGIN){
							// The login retry alarm is armed only when the other session is also
							// not logged in, so one live session suppresses retries.
							m_alarmManager.setLoginRequestAlarm();
						}
					}else if(sessionType == AOMLoginManager.SESSION_TYPE_WIFI){
						(m_loginManager.getWiFiSession()).logout();
						
						// 3G is in Login status.
						if( (m_loginManager.get3GSession()).getLoginState() == AOMLoginManager.STATE_NOT_LOGIN){
							m_alarmManager.setLoginRequestAlarm();
						}
					}
				}else if(action.equals(INTERNAL_INTENT_REMOVE_APPINFO)){
					String pkgName = intent.getStringExtra(PACKAGE);
					m_appManager.onApplicationRemoved(pkgName);
				}else if(action.equals(INTERNAL_INTENT_REPLACE_APPINFO)){					
					String pkgName = intent.getStringExtra(PACKAGE);
					m_appManager.onApplicationReplaced(pkgName);
				}else if(action.equals(INTERNAL_INTENT_RECEIVE_ALARM)){
					// Hold a partial CPU wake-lock for up to 30 seconds
				    PowerManager pw = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				    // One static lock is reused across alarms. It is created only when none is
				    // held, because the release path below sets the field to null after the last
				    // release.
				    if(m_wakeLock == null)
				    {
				    	m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
				    }						    
				    AOMLog.d(LOGTAG, "Start CPU Wake-Lock..! : onStartCommand : AOMClientManager");
					// Every alarm adds one acquire. The runnable posted below removes exactly one
					// of them 30 seconds later.
					m_wakeLock.acquire();
					Handler handler = new Handler();
					Runnable r=new Runnable(){
					    public void run() {
					    	if(m_wakeLock != null){
						    	if(m_wakeLock.isHeld()){
						    		// Each alarm releases its own acquire; the last one lets go of the lock.
						    		m_wakeLock.release();
						    		if(!m_wakeLock.isHeld()){
								    m_wakeLock = null;
								    
								    AOMLog.d(LOGTAG, "Stop CPU Wake-Lock..! : onStartCommand : AOMClientManager");
						    		}
						    	}
					    	}
					    }
					};
					// The handler is bound to the looper of the thread running onStartCommand.
					handler.postDelayed(r, 30 * 1000);
				}else if(action.equals(this.INTERNAL_INTENT_TIMER_ALARM)){
					AOMLog.d(LOGTAG, "[onStartCommand] Call OnAlarmTimer");
					// Re-arms call protection first, then lets NPTime process the timer.
					send3GCallProtectUnlock();
					NPTime.OnAlarmTimer();
				}else if(action.equals(this.SENDING_INTENT_START_SERVICE)){
					// A missing extra counts as checked (1). Login starts after the choice is
					// stored.
					boolean checked = intent.getBooleanExtra("stopPopup", true);
					AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
					if (info == null) {
						info = m_dbManager.new BaseInfomation();
					}
					if(checked){
						info.setNoPopupChecked(1);
					}else{
						info.setNoPopupChecked(0);
					}
					m_dbManager.setBaseInfomation(info);
					m_loginManager.startLogin();	
				}
	    	}catch(Exception e){
	    		// A failure in any branch is logged here, and the service still returns
	    		// START_STICKY.
	    		AOMLog.v(LOGTAG, "onStartCommand() Error: " + AOMLog.PrintException(e) + ": onStartCommand() : AOMClientManager");
	    	}
		}
		
		// Asks the platform to recreate the service after it is killed. The restart then delivers
		// the null intent handled above.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, so clients can only reach this service through startService
		// intents.
		return null;
	}

	/**
	 * @return the m_dbManager
	 */
	public AOMDBManager getDBManager() {
		return m_dbManager;
	}

	public AOMMessageBroadcaster getMessageBroadcaster()
	{
		return m_msgBroadcaster;
	}
	
	/**
	 * @return the m_appManager
	 */
	public AOMApplicationManager getApplicationManager() {
		return m_appManager;
	}
	
	/**
	 * @return the m_loginManager
	 */
	public AOMLoginManager getLoginManager() {
		return m_loginManager;
	}
	
	public AOMAlarmManager getAlarmManager(){
		return m_alarmManager;		
	}
	
	public AOMPushManager getPushManager(){
		return m_pushManager;
	}

	/**
	 * Missing base information counts as enabled. Otherwise only a stored useAom of exactly 1 is
	 * enabled.
	 */
	public boolean CheckUseAOM() {
		AOMDBManager.BaseInfomation info = m_dbManager.getBaseInfomation();
		if (info == null) {
			return true;
		} else {
			int ret = info.getUseAom();
			if (ret == 1) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	// Public API declaration
	public boolean requestCreatingToken(String appId){
		
		AOMLog.d(LOGTAG, "IN [appId:"+appId+"] : onStartCommand() : AOMClientManager");
		// Call protection is lifted before every network request made by these wrappers, and
		// m_runnable puts it back after 5 seconds.
		send3GCallProtectUnlock();
		boolean result = false;
		
		try{
			result = this.nRequestCreatingToken(appId);
		}catch(Exception e){
			AOMLog.e(LOGTAG, "b : "+AOMLog.PrintException(e)+": requestCreatingToken() : AOMClientManager");
		}

		return result;
	}
	
	public boolean requestChangingAppStatus(String appId, int status){
		AOMLog.d(LOGTAG, "IN [appId:"+appId+", status:"+status+"] : onStartCommand() : AOMClientManager");
		send3GCallProtectUnlock();
		
		boolean result = false;
		
		try{
			result = this.nRequestChangingAppStatus(appId, status);
		}catch(Exception e){
			AOMLog.e(LOGTAG, "c : "+AOMLog.PrintException(e)+": requestCreatingToken() : AOMClientManager");
		}
		return result;
	}
	
	/**
	 * osFingerPrint is only logged and is not passed to the native login. Being synchronized, this
	 * method and startKeepAlive never run at the same time on this service.
	 */
	public synchronized boolean requestAOMCLogin(int sessionType, String localIp, String phoneNumber, String imsi, int serverCount, long[] serverIpList, int[] serverPortList, int[] serverTypeList, int devMode, String aocId, String networkOperator, String simOperator, String osName, String osVersion, String osFingerPrint, int currVersion, String devModel, String commonSMSSupported, String dataNetworkType){
		
		AOMLog.d(LOGTAG, "IN : requestAOMCLogin() : AOMClientManager");
		AOMLog.d(LOGTAG, " + sessionType        ["+sessionType+"]");
		AOMLog.d(LOGTAG, " + dataNetworkType    ["+dataNetworkType+"]");
		AOMLog.d(LOGTAG, " + localIp            ["+localIp+"]");
		AOMLog.d(LOGTAG, " + phoneNumber        ["+phoneNumber+"]");
		AOMLog.d(LOGTAG, " + imsi               ["+imsi+"]");
		AOMLog.d(LOGTAG, " + serverCount        ["+serverCount+"]");
		AOMLog.d(LOGTAG, " + aocId              ["+aocId+"]");
		AOMLog.d(LOGTAG, " + currVersion        ["+currVersion+"]");
		AOMLog.d(LOGTAG, " + devModel           ["+devModel+"]");
		AOMLog.d(LOGTAG, " + osName           	["+osName+"]");
		AOMLog.d(LOGTAG, " + osVersion          ["+osVersion+"]");
		AOMLog.d(LOGTAG, " + osFingerPrint      ["+osFingerPrint+"]");
		AOMLog.d(LOGTAG, " + networkOperator    ["+networkOperator+"]");
		AOMLog.d(LOGTAG, " + simOperator        ["+simOperator+"]");
		AOMLog.d(LOGTAG, " + commonSMSSupported ["+commonSMSSupported+"]");
			
		boolean ret = false;
		
		try {

			ret = this.nRequestAOMCLogin(sessionType, localIp, phoneNumber,
					imsi, serverCount, serverIpList, serverPortList,
					serverTypeList, devMode, aocId, networkOperator,
					simOperator, osName, osVersion, currVersion, devModel,
					commonSMSSupported, dataNetworkType);
			
		} catch (Exception e) {
			AOMLog.e(LOGTAG, AOMLog.PrintException(e)
					+ ": requestAOMCLogin() : AOMClientManager");
		}

		return ret;
	}
	
	
	public synchronized boolean startKeepAlive(int sessionType, int interval, boolean isFixedInterval){
		
		AOMLog.d(LOGTAG, "IN [sessionType:"+sessionType+", interval:"+interval+", isFixedInterval:"+String.valueOf(isFixedInterval)+"] : startKeepAlive : AOMClientManager");
		
		boolean result = false;
	
		// Only the three concrete session types reach native code. Anything else logs an error and
		// returns false without a native call.
		if(sessionType == AOMLoginManager.SESSION_TYPE_3G_SKT
			|| sessionType == AOMLoginManager.SESSION_TYPE_3G_OTHER
			|| sessionType == AOMLoginManager.SESSION_TYPE_WIFI){
			result = this.nStartKeepAlive(sessionType, interval, isFixedInterval);					
		}else{
			AOMLog.e(LOGTAG, "Wrong Session-Type("+String.valueOf(sessionType)+") was inputed : startKeepAlive : AOMClientManager");					
			return false;
		}
		
		return result;
	}
	
	
	public boolean requestAOMCLogout(int sessionType){
	
		AOMLog.d(LOGTAG, "IN [sessionType: "+String.valueOf(sessionType)+"] : requestAOMCLogout() : AOMClientManager");
		send3GCallProtectUnlock();
		
		boolean ret = false;
		
		try {	

			ret = this.nRequestAOMCLogout(sessionType);
		
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "e : "+AOMLog.PrintException(e)+": requestAOMCLogout() : AOMClientManager");
		}
			
		return ret;
    }
	
	public boolean requestCancelAOMLogin(int sessionType){
	
		AOMLog.d(LOGTAG, "IN [sessionType: "+String.valueOf(sessionType)+"] : requestCancelAOMLogin() : AOMClientManager");
		
		boolean ret = false;
		
		try {
			
			ret = this.nRequestCancelAOMLogin(sessionType);
		
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "e : "+AOMLog.PrintException(e)+": requestCancelAOMLogin() : AOMClientManager");
		}
			
		return ret;
    }
	
	
	// Application level ACK for a received push message
	public boolean requestSendingAck(String appId, int transactionId){
		
		AOMLog.d(LOGTAG, "IN [appId:"+appId+"transactionId:"+transactionId+"]: requestSendingAck() : AOMClientManager");
		boolean ret = false;
		
		try {
			
			// Unlike the other request wrappers, this one does not lift call protection first.
			ret = this.nRequestSendingAck(appId, transactionId);
			
		} catch (Exception e) {
			
			AOMLog.e(LOGTAG, "f : "+AOMLog.PrintException(e)+" requestSendingAck : AOMClientManager");
		}
			  
		return ret;  
    }
	
	
	// Not implemented; always reports success
	public boolean requestSendingErrorResponse(String appId, int transactionId, int error){
		AOMLog.d(LOGTAG, "IN : requestSendingErrorResponse() : AOMClientManager");
		return true;
    }
	
	// Callback API declaration
	public static void cbTokenRequestResult(String appId, byte[] token, int error){
				
		// Like every cb* method, this forwards to a manager held in a static field, and a thrown
		// exception is only logged.
		AOMLog.d(LOGTAG, "IN : cbTokenRequestResult() : AOMClientManager");
		
		try{
			m_appManager.onTokenRequestResult(appId, token, error);
		}catch(Exception e){
			AOMLog.e(LOGTAG, "g : "+AOMLog.PrintException(e)+": cbTokenRequestResult() : AOMClientManager");
		}
	}
	
	public static void cbChangingAppStatusResult(String appId, int code){
		
		AOMLog.d(LOGTAG, "IN : cbChangingAppStatusResult() : AOMClientManager");
		
		try{
			m_appManager.onAppStatusChanged(appId, code);
		}catch(Exception e){
			AOMLog.e(LOGTAG, "h : "+AOMLog.PrintException(e)+": cbChangingAppStatusResult() : AOMClientManager");
		}
	}
	
	public static void cbLoginRequestResult(int sessionType, String aocId, int version, int error){
		
		AOMLog.d(LOGTAG, "IN : [sessionType - "+Integer.toString(sessionType)+", aomcId - "+aocId+", version - "+Integer.toString(version)+", error - "+Integer.toString(error)+"] cbLoginRequestResult() : AOMClientManager");
				
		
		// Masks with SESSION_TYPE_3G. Any session type that contains all of those bits is routed
		// to the 3G session, and every other type goes to WiFi.
		int netType = sessionType & AOMLoginManager.SESSION_TYPE_3G;
		
		try{
			if(netType == AOMLoginManager.SESSION_TYPE_3G){				
				(m_loginManager.get3GSession()).onLoginResult(aocId, version, error);
			}else{				
				(m_loginManager.getWiFiSession()).onLoginResult(aocId, version, error);
			}			
		}catch(Exception e){
			
			AOMLog.e(LOGTAG, "i : "+AOMLog.PrintException(e)+": cbLoginRequestResult() : AOMClientManager");			
		}
		// The trigger is reset to network even when the forwarding above threw.
		m_loginManager.SetTriggerType(AOMLoginManager.TRIGGER_TYPE_NETWORK);
	}
	
	public static void cbLogoutRequestResult(int sessionType){
				
		AOMLog.d(LOGTAG, "IN : cbLogoutRequestResult() : AOMClientManager");
		
		try{
			// Logout routes by exact equality, not by the mask used for login results. A logout is
			// reported to the session as a login result with a null id, version 0 and error 0.
			if(sessionType == AOMLoginManager.SESSION_TYPE_3G){				
				(m_loginManager.get3GSession()).onLoginResult(null, 0, 0);
			}else{				
				(m_loginManager.getWiFiSession()).onLoginResult(null, 0, 0);
			}
		}catch(Exception e){
			AOMLog.e(LOGTAG, "j : "+AOMLog.PrintException(e)+": cbLogoutRequestResult() : AOMClientManager");
		}
		m_loginManager.SetTriggerType(AOMLoginManager.TRIGGER_TYPE_NETWORK);
	}
	
	public static int cbReceivePushMessage(int type, String appId, byte[] payload, boolean needAppAck, int transactionId, int network){
		
		AOMLog.d(LOGTAG, "IN : cbReceivePushMessage() : AOMClientManager");
		int registerResult = AOMResultCode.RC_Success;
		
		try{
			// If the push manager throws, the exception is logged and RC_Success is still returned
			// to the caller.
			registerResult = m_pushManager.onReceivePushMessage(type, appId, payload, needAppAck, transactionId, network);
		}catch(Exception e){
			AOMLog.e(LOGTAG, "k : "+AOMLog.PrintException(e)+": cbReceivePushMessage() : AOMClientManager");
		}
			
		return registerResult;
	}
	
	public static void cbSetNextWakeupInterval(int interval){
		
		AOMLog.d(LOGTAG, "IN [interval:"+interval+"]: cbSetNextWakeupInterval() : AOMClientManager");
		
		try{
			
			// Drops one acquire and clears the field even if other alarm acquires remain, so the
			// next alarm builds a new lock.
			if(m_wakeLock != null){
		    	if(m_wakeLock.isHeld()){
		    		m_wakeLock.release();
				    m_wakeLock = null;
				    AOMLog.d(LOGTAG, "Stop CPU Wake-Lock..!: cbSetNextWakeupInterval() : AOMClientManager");
		    	}
	    	}
			
			AOMLog.WriteToFileLog("Set Next KeepAlive time: " + Integer.toString(interval)+" ceSetNextWakeupInterval : AOMClientManager");
		}catch(Exception e){
				AOMLog.e(LOGTAG, "l : "+AOMLog.PrintException(e)+": cbSetNextWakeupInterval() : AOMClientManager");
		}
	}
	
	public static void cbKeepAliveResult(int sessionType, int error, int interval){
		
		AOMLog.d(LOGTAG, "IN [sessionType:"+sessionType+", error:"+error+", interval:"+interval+"] cbKeepAliveResult : AOMClientManager");
						
		// The result is always handed to the login manager. The keep-alive notify is broadcast to
		// the SAMSUNG_PUSH_PLATFORM_PACKAGE_NAME package only when error is 0.
		m_loginManager.setKeepAliveResult(sessionType, error, interval);
		if(error == 0){
			m_msgBroadcaster.sendKeepAliveNotify(SAMSUNG_PUSH_PLATFORM_PACKAGE_NAME, interval);
		}
	}
	
    public static int cbGetCellID(){
    	
		AOMLog.d(LOGTAG, "IN : cbGetCellID() : AOMClientManager");
		
		int nCellID = 0;
		
		try{
			// Returns 0 when the cell id cannot be read.
			nCellID = m_loginManager.getUsimHandler().getCellId();
		}catch(Exception e)
		{
			AOMLog.e(LOGTAG, "m : "+AOMLog.PrintException(e)+": cbGetCellID() : AOMClientManager");
		}

		AOMLog.d(LOGTAG, "CellID: "+nCellID+": cbGetCellID() : AOMClientManager");
				
		return nCellID;
    }
    
    public static int cbGetPresenceCode(){    	
		AOMLog.d(LOGTAG, "IN : cbGetPresenceCode() : AOMClientManager");		
		// Always returns 0.
		return 0;
    }
    
    public static boolean cbIsBusy(){
		AOMLog.d(LOGTAG, "IN : cbIsBusy() : AOMClientManager");    			
		return UsimHandler.isBusy();
    }
    
	public static void cbDisconnected(int EnvironmentType, int NetworkType){	
		AOMLog.d(LOGTAG, "IN : cbDisconnected() : AOMClientManager");
		
		// A disconnect ends the wake-lock window early, the same way cbSetNextWakeupInterval does.
		if(m_wakeLock != null){
	    	if(m_wakeLock.isHeld()){
	    		m_wakeLock.release();
			    m_wakeLock = null;
			    AOMLog.d(LOGTAG, "Stop CPU Wake-Lock..!: cbDisconnected() : AOMClientManager");
	    	}
    	}
		
		// Only exact 3G or WiFi types reach a session. Any other type only updates the trigger
		// type.
		if(NetworkType == AOMLoginManager.SESSION_TYPE_3G)
		{   
			m_loginManager.get3GSession().onDisconnected();
		}
		else if(NetworkType == AOMLoginManager.SESSION_TYPE_WIFI)
		{
			m_loginManager.getWiFiSession().onDisconnected();
		}
		
		m_loginManager.SetTriggerType(AOMLoginManager.TRIGGER_TYPE_NETWORK);
	}

	public static void cbNativeLog(String strNativeLog){
		AOMLog.d(LOGTAG, "NTL: "+strNativeLog);
	}
	
	public static String cbGetAppList(){
		ArrayList<AOMDBManager.AppInfomation> list = m_dbManager.getAppInfomationList();
		String totalAppList="";
		// Builds "appId:status" entries joined by "-". For example, app a with push on and app b
		// with any other usePN value give "a:" plus APP_STATUS_PUSH_ON, then "-b:", plus
		// APP_STATUS_PUSH_OFF. An empty list gives "".
		for(int i=0 ; i < list.size() ; i++){
			String appId = list.get(i).getAppId();
			
			int pnType = AOMApplicationManager.APP_STATUS_PUSH_ON;
			// Any usePN value other than APP_STATUS_PUSH_ON is reported as APP_STATUS_PUSH_OFF.
			if(list.get(i).getUsePN() == AOMApplicationManager.APP_STATUS_PUSH_ON)
				pnType = AOMApplicationManager.APP_STATUS_PUSH_ON;
			else
				pnType = AOMApplicationManager.APP_STATUS_PUSH_OFF;
			// The separator goes before every entry except the first, so the string never ends
			// with "-".
			if(i!=0)
				totalAppList = totalAppList + "-";
			totalAppList = totalAppList + String.format("%s:%d", appId, pnType);
		}
		
		AOMLog.d(LOGTAG, "AppList is "+ totalAppList);
		
		return totalAppList;
	}
		
	public static boolean getHIPRIAvailablity(){
		// Always returns false.
		return false; 
	}	
	
	public static boolean getCommonSMSAvailablity(){
		
		boolean isSupport = false;
		String model = Build.MODEL;
		
		// The embedded flag starts true, so every model is reported as supported unless
		// setForceCommonSMSAvailablity(false) has run.
		if (m_isEmbeddedCommonSMS){
			AOMLog.d(LOGTAG, "////////////////////////////////////////////////////////////////////////////////");
			AOMLog.d(LOGTAG, "// This device model name is "+model + ". It supports Common SMS by force!!! ");
			AOMLog.d(LOGTAG, "////////////////////////////////////////////////////////////////////////////////");
			isSupport = true;
		}
		else if(COMMON_SMS_SUPPORTED_DEVICE_LIST.contains(model)){
			// contains() is a substring search over the whole run-together list. Any model name
			// that appears anywhere inside it counts as supported.
			AOMLog.d(LOGTAG, "////////////////////////////////////////////////////////////////////////////////");
			AOMLog.d(LOGTAG, "// This device model name is "+model + ". It supports Common SMS nomally!!! ");
			AOMLog.d(LOGTAG, "////////////////////////////////////////////////////////////////////////////////");
			isSupport = true;
		}
			
		return isSupport; 
	}
	
	public static void setForceCommonSMSAvailablity(boolean status){
		AOMLog.d(LOGTAG, "Common SMS status["+status+"] : setForceCommonSMSAvailablity() : AOMClientManager");
		// Static, so the choice lasts for the whole process and is also read by onCreate when
		// deciding whether to register the SMS receiver.
		m_isEmbeddedCommonSMS = status;
	}
	
	public static boolean getForceCommonSMSAvailablity(){
		AOMLog.d(LOGTAG, "Common SMS status["+m_isEmbeddedCommonSMS+"] : getForceCommonSMSAvailablity() : AOMClientManager");
		return m_isEmbeddedCommonSMS;
	}
	
	public static String getProp(String property) {
		Process process = null;
		BufferedReader br = null;
		String property_value = null;
	 
		try {
		    // Runs the getprop command and reads its standard output.
		    process = Runtime.getRuntime().exec("getprop " + property);
		    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    String line;
		    while ((line = br.readLine()) != null) {
		    	// Each line overwrites the previous one, so the last line of output wins.
		    	property_value = line;
		    }
		    process.waitFor();
		} catch (Exception e) {
		    AOMLog.d(LOGTAG, "Unexpected error - Here is what I know: "+ e.getMessage() + " : getProp : AOMClientManager");
		    
		}
		finally {
		    try {
		    	if(br!=null)
		    		br.close();
		        process.destroy();
		    } catch (Exception e) {
		    }
		}
		 
		// Null when the command produced no output or failed.
		return property_value;
	}
	
	public boolean showCheck3GDlg(){

		// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
		Intent i =  new Intent(this, AOMCheckPopup.class);		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);			

		// Always returns false, whatever happens to the popup.
		return false;
	}
	
	public void forcedReLogin(boolean clearAomcId){
		AOMLog.d(LOGTAG, "IN : forcedReLogin() : AOMClientManager");
		
		// When clearAomcId is true, the stored client id is emptied first so the next login does
		// not reuse it. Without base information there is nothing to clear.
		if(clearAomcId == true){
			AOMLog.d(LOGTAG, "==================== Clear AOMC ID First!!! =========================");
			AOMDBManager.BaseInfomation baseInfo = this.getDBManager().getBaseInfomation();
			if(baseInfo != null){
				// Remove AOMC
				baseInfo.setAocId("");
				this.getDBManager().setBaseInfomation(baseInfo);
			}
		}
		
		AOMLog.d(LOGTAG, "==================== Try login again after 1 sec =========================");		
		// The handler binds to the caller's looper, and after 1 second it sets the forced flag and
		// starts login, in that order.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AOMClientManager.this.getLoginManager().setForcedReLogin(true);
				AOMClientManager.this.getLoginManager().startLogin();
			}
		}, 1000);
	}
	
	
	/**
	 * Negative codes are local or transport failures and non-negative codes are protocol results.
	 * In this class only RC_Success is used, as cbReceivePushMessage's default.
	 */
	public class AOMResultCode {

		// Common
		static final int RC_Success = 0;

		static final int RC_Internal_Error = -100; 
		static final int RC_Server_Error = -200; 
		static final int RC_Connect_Fail = -300; 
		static final int RC_AOMC_ID_NULL = -500; 
		static final int RC_Rate_Control = -600; 
			
		static final int RC_AOMC_ID_Parsing_Error = 20;
		static final int RC_APP_ID_Parsing_Error = 21;
		static final int RC_Payload_Length_Parsing_Error = 22;
		static final int RC_Payload_Parsing_Error = 23;
		static final int RC_Payload_Length_Not_Match = 33;
		static final int RC_List_Len_Not_Match_App_ID_List = 34;
		static final int RC_List_Len_Not_Multiple_App_ID = 35;
		static final int RC_Service_Unavailable = 36;
		static final int RC_Not_Supported_Version = 17;
		static final int RC_Not_Supported_Qos = 18;
		static final int RC_Transaction_ID_Parsing_Error = 19;		
		static final int RC_AOMC_ID_Not_Match = 49;
		static final int RC_Not_Exist_App = 50;

		static final int RC_Not_Found_AOMCID = 51;
		static final int RC_Not_Found_AOM_Connection = 52;	
		static final int RC_Reg_Response_401 = 161;
		static final int RC_Reg_Response_403 = 162;			

		static final int RC_Timeout = 53;        

		}
		
}
