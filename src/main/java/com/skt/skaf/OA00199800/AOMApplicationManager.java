/*
 * Keeps client apps' push registrations in the database and answers each registration by
 * broadcasting either a stored token or an error string. An app that registers before login is
 * queued in m_appListWaitLogin and answered from onLoginCompleted or onLoginFailed. An app whose
 * token request is outstanding is held in m_appListWaitToken until onTokenRequestResult, which
 * moves it back to the login queue if the server asks for a re-login. As a login listener it also
 * broadcasts service availability to every stored package on login or disconnect. After errors and
 * removals, a delayed check logs out when no stored app has a token. The lists are plain
 * ArrayLists shared by callers, callbacks and a Handler runnable, with no locking.
 */
package com.skt.skaf.OA00199800;

import android.content.pm.PackageManager;
import android.os.Handler;

import com.skt.skaf.OA00199800.AOMClientManager.AOMResultCode;
import com.skt.skaf.OA00199800.AOMDBManager.AppInfomation;

import java.util.ArrayList;

public class AOMApplicationManager implements IAOMLoginListener
{
	/**
	 * Status codes passed to requestChangingAppStatus and broadcast back to apps. The push flag
	 * written by this class holds 1 for on and 0 for off, never PUSH_OFF, so the reads compare
	 * only against PUSH_ON.
	 */
	public static final int APP_STATUS_PUSH_ON = 1;
	public static final int APP_STATUS_PUSH_OFF = 2;
	public static final int APP_STATUS_UNINSTALLED = 3;
	/**
	 * Pairs an app id with its package. Entries are matched by appId and dropped in
	 * onTokenRequestResult and onLoginCompleted.
	 */
	private class AppInfoNeedAvailableEvent
	{
		public String appId = "";
		public String pkgName = "";
	}
	private ArrayList<AppInfoNeedAvailableEvent> 		m_appListNeedAvailableEvent;
	private ArrayList<String> 													m_appListWaitLogin; 		/* appIds waiting for login to complete */
	/**
	 * App ids whose token request has been sent and not yet answered. registerApp and
	 * onLoginCompleted check it so they never send a second request for the same app.
	 */
	private ArrayList<String> 													m_appListWaitToken;
	/**
	 * Package names reported as replaced, consumed by the delayed check that onApplicationRemoved
	 * schedules.
	 */
	private ArrayList<String> 													m_appListUpgragePackage;
	private AOMClientManager 														m_manager = null;
	/**
	 * Result codes for a token request: 0 is success, negatives are failures. Only TIMEOUT,
	 * SERVER_ERROR and CONNECT_FAIL get their own error string in onTokenRequestResult; any other
	 * code falls to the default.
	 */
	private final int TOKEN_RESULT_SUCCESS = 0;
	private final int TOKEN_RESULT_RELOGIN_NEEDED = -600;
	private final int TOKEN_RESULT_AOMC_ID_NULL = -500;
	private final int TOKEN_RESULT_TIMEOUT = -400;
	private final int TOKEN_RESULT_CONNECT_FAIL = -300;
	private final int TOKEN_RESULT_SERVER_ERROR = -200;
	private final int TOKEN_RESULT_INTERNAL_ERROR = -100;
	
	private static final String LOGTAG = "AOMC";
	/**
	 * Error strings sent as the errCode argument of sendRegistrationResult.
	 */
	private static final String REGI_ERR_NETWORK_ERROR = "NETWORK_ERROR";
	private static final String REGI_ERR_INTERNAL_ERROR = "INTERNAL_ERROR";
	private static final String REGI_ERR_AOMC_DISABLED = "STATUS_OF_AOMC_IS_DISABLED";
	private static final String REGI_ERR_SERVER_ERROR = "SERVER_ERROR";
	private static final String REGI_ERR_SERVICE_UNAVAILABLE = "NOT_SUPPORTED_CONDITION";
	private static final String REGI_ERR_FAIL_TO_ADD_DB = "CONFIGURE_ERROR";
	private static final String REGI_ERR_FAIL_TO_CREATE_TOKEN = "FAIL_TO_CREATE_TOKEN";
	/**
	 * Pending thread that announces service unavailable after a disconnect. Each onDisconnected
	 * interrupts the previous one and replaces it.
	 */
	private Thread m_ThreadServiceUnavailable = null;
	private final int UNAVAILABLE_WAITING_TIME = 90*1000;  // wait in onDisconnected() before sending service unavailable
	/**
	 * Both delays are in milliseconds, the unit taken by Thread.sleep and Handler.postDelayed.
	 */
	private final int PKG_REINSTALL_CHECK_TIME = 30*1000; // wait in onApplicationRemoved() to check for re-install
	
	/**
	 * Every method dereferences manager, so it must be non-null. All four queues start empty.
	 */
	public AOMApplicationManager(AOMClientManager manager)
	{
		m_manager = manager;
		m_appListNeedAvailableEvent = new ArrayList<AppInfoNeedAvailableEvent>();
		m_appListWaitLogin = new ArrayList<String>();
		m_appListWaitToken = new ArrayList<String>();
		m_appListUpgragePackage = new ArrayList<String>();
	}

	/**
	 * Stores or updates the app's row first, so the app stays in the database even when a later
	 * check refuses it. Then it checks enabled state, service availability and login. Finally it
	 * answers with the existing token or starts a token request whose answer arrives in
	 * onTokenRequestResult. An exception inside the try is logged and sends no broadcast.
	 */
	public void registerApp(String appID, String packageName, int hidden, boolean needServiceAvailableEvent)
	{
		AOMDBManager cDBRef = m_manager.getDBManager();
		// The row is looked up by the app_id column. The hidden flag is set on both the insert and
		// update paths.
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
		
		try
		{
			if( appInfo == null )
			{  // Not exists App Infomation in DB
				appInfo = cDBRef.new AppInfomation(); 
				appInfo.setAppId(appID);
				appInfo.setPkgName(packageName);
				appInfo.setUsePN(APP_STATUS_PUSH_ON);
				appInfo.setHidden(hidden);
				
				long ret = cDBRef.addAppInfomation(appInfo);
				// The DB manager signals a failed insert with -1. The app then gets
				// CONFIGURE_ERROR and nothing further is tried.
				if( ret == -1 )
				{
					AOMLog.e(LOGTAG, "Fail to add application info to database! " + ": " + "registerApp" + " : " + "AOMApplicationManager");
					sendRegistrationError(appID, packageName, REGI_ERR_FAIL_TO_ADD_DB);
					return;
				}
			}
			else
			{  // Update Application Hidden status  
				appInfo.setHidden(hidden);
				boolean ret = cDBRef.updateAppInfomation(appInfo);
				if( !ret )
				{
					AOMLog.e(LOGTAG, "Fail to update application Hidden info to database! : registerApp  : AOMApplicationManager");
				}  		
			}

			// IsAOMEnabled returns an int, and 0 means disabled.
			if( m_manager.IsAOMEnabled() == 0 )
			{
				AOMLog.v(LOGTAG, "4.4", "TYPE_FAIL", ("AOM Disabled."));
				sendRegistrationError(appID, packageName, REGI_ERR_AOMC_DISABLED);				
				return;	
			}
			int available_service = m_manager.getLoginManager().checkServiceAvailable();
			
			if( available_service == 0 )
			{
				AOMLog.v(LOGTAG, "4.4", "TYPE_FAIL", ("Cannot use AOM service"));
				sendRegistrationError(appID, packageName, REGI_ERR_SERVICE_UNAVAILABLE);				
				return;	
			}
			
			
			int loginStatus = m_manager.getLoginManager().getLoginStatus();
			// The app waits in m_appListWaitLogin and is answered from onLoginCompleted or
			// onLoginFailed.
			if( loginStatus != AOMLoginManager.STATE_LOGIN_COMPLETED )
			{				
				AOMLog.e(LOGTAG, "loginStatus != AOMLoginManager.STATE_LOGIN_COMPLETED: " + "registerApp" + " : " + "AOMApplicationManager");
				m_appListWaitLogin.add(appID);
				// Any scheduled login-request alarm is cancelled before login is started right
				// away.
				m_manager.getAlarmManager().removeLoginRequestAlarm();
				m_manager.getLoginManager().startLogin();
				return;
			}

			// A null token and a zero-length token both count as missing. A stored token skips the
			// branch, and control falls through to the success broadcast after the try.
			if( appInfo.getToken() == null || (appInfo.getToken() != null && appInfo.getToken().length == 0) )
			{
				// The in-progress check keeps a repeated registerApp from sending a duplicate
				// request. The caller gets no broadcast now and waits for onTokenRequestResult.
				if( m_appListWaitToken.contains(appID) )
				{
					AOMLog.d(LOGTAG, "Token Request for APP "+appID+" is in progress.." + " : " + "registerApp" + " : " + "AOMApplicationManager");
					return;
				}
				
				AOMLog.v(LOGTAG, "4.4", "TYPE_TRY", "Get token of the APP(ID: " + appID + ")");
				boolean ret = m_manager.requestCreatingToken(appID);
				if( !ret )
				{
					AOMLog.e(LOGTAG, "Fail to nRequestCreatingToken - 1!" + " : " + "registerApp" + " : " + "AOMApplicationManager");
					sendRegistrationError(appID, appInfo.getPkgName(), REGI_ERR_FAIL_TO_CREATE_TOKEN);
					return;
				}
				
				// The app is queued only after the request was accepted, so a refused request
				// leaves no entry that would block a later retry.
				m_appListWaitToken.add(appID);
				return;
			}
		}
		catch (Exception e) {
			AOMLog.e(LOGTAG, "registerApp : "+ AOMLog.PrintException(e) + " : " + "registerApp");
			return;
		}

		// Reached only when the row already held a non-empty token.
		AOMLog.v(LOGTAG, "4.4", "TYPE_SUCCESS", "Get token of the APP(ID: " + appID + ")");
		m_manager.getMessageBroadcaster().sendRegistrationResult(appInfo.getPkgName(), appInfo.getToken(), null, null);
	}
	
	/**
	 * Handles the server's answer to requestCreatingToken. On success it saves the token and
	 * broadcasts both the registration result and an app-added event. On a connection or ID error
	 * the app joins the login queue for a retry. Any other error is reported to the app, followed
	 * by the delayed logout check.
	 */
	public void onTokenRequestResult(String appID, byte[] resToken, int iErrorCode)
	{
		AOMLog.d(LOGTAG, "IN [appId:" + appID + "]" + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
		
		AOMDBManager cDBRef = m_manager.getDBManager();
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
		
		// The in-progress flag is cleared before the row lookup, so even an unknown app id does
		// not stay blocked.
		m_appListWaitToken.remove(appID);
		
		if( appInfo == null )
		{
			AOMLog.e(LOGTAG, "No AppInfomation with AppID: " + appID + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
			return;
		}
			
		if( iErrorCode == 0 )
		{
			// When iErrorCode is 0, resToken must be non-null because its length is read here.
			int Length = resToken.length;
			
			AOMLog.d(LOGTAG, "Token length : " + Length); 
			
			try
			{
				// Only the first matching entry is removed. The loop breaks right after because
				// removal shifts later indices.
				for(int i=0; i<m_appListNeedAvailableEvent.size(); i++)
				{
					if( m_appListNeedAvailableEvent.get(i).appId.equals(appID) )
					{
						m_appListNeedAvailableEvent.remove(i);
						break;
					}
				}
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "Fail to Remove AppInfo from AppInfoNeedAvailableEvent : " + AOMLog.PrintException(e) + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
			}
			
			try
			{
				// A failed database update is only logged. The broadcast below still sends the
				// token held in the in-memory row.
				appInfo.setToken(resToken);
				cDBRef.updateAppInfomation(appInfo);
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "onTokenRequestResult() 216: " + AOMLog.PrintException(e) + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
			}

			m_manager.getMessageBroadcaster().sendRegistrationResult(appInfo.getPkgName(), appInfo.getToken(), null, null);
			m_manager.getMessageBroadcaster().sendAppAdded(appInfo.getPkgName(), 1);
			
			return;
		}
		else
		{
			String iError;
			AOMLog.d(LOGTAG, "Fail to Create Token! : onTokenRequestResult : AOMApplicationManager");
			
			// For example, -400 (timeout) and -200 both give SERVER_ERROR, -300 gives
			// NETWORK_ERROR, and -100 or -600 give FAIL_TO_CREATE_TOKEN. The string is used only
			// in the final else branch.
			switch(iErrorCode)
			{
					case TOKEN_RESULT_TIMEOUT:
					case TOKEN_RESULT_SERVER_ERROR:
							iError = REGI_ERR_SERVER_ERROR;
							break;
							
					case TOKEN_RESULT_CONNECT_FAIL:
							iError = REGI_ERR_NETWORK_ERROR;
							break;

					default:
							iError = REGI_ERR_FAIL_TO_CREATE_TOKEN;
							break;
			}

			// This app and every still-pending token app move to the login queue, so
			// onLoginCompleted asks for their tokens again after the re-login.
			if( iErrorCode == AOMResultCode.RC_Not_Found_AOM_Connection ) /* server has no connection for this client */
			{
				/* if server says that it does not have connection, re-login */
				AOMLog.e(LOGTAG, "Server told that can't Find AOMC Connection. Try Re-Login after 1 second." + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
				m_appListWaitLogin.add(appID);
				int size = m_appListWaitToken.size();
				
				for(int i=0; i<size; i++)
					m_appListWaitLogin.add(m_appListWaitToken.get(i));
				m_appListWaitToken.clear();
				
				// false keeps local identity. The branch below passes true, which its log text
				// ties to deleting the local ID and server info before logging in.
				m_manager.forcedReLogin(false);
			}
			else if( iErrorCode == AOMResultCode.RC_Not_Found_AOMCID ) /* server does not know this client's AOMC ID */
			{
				AOMLog.e(LOGTAG, "Server can't find AOMC ID. Try Re-Login after deleting local AOMC ID and AOM Server infos.");
				m_appListWaitLogin.add(appID);
				int size = m_appListWaitToken.size();
				
				for(int i=0; i<size; i++)
					m_appListWaitLogin.add(m_appListWaitToken.get(i));
				m_appListWaitToken.clear();
				
				m_manager.forcedReLogin(true);
			}
			else
			{
			
				sendRegistrationError(appID, appInfo.getPkgName(), iError);
				// The failed app may have been the last one with a token. The delayed check
				// decides whether to log out.
				checkRegisteredAppExistAndLogout();
			}
		}
	}
	
	/**
	 * Looks up the app by id first, then by package name if the id is null, empty or unknown. When
	 * the id matches, the stored package name replaces the argument. push_available is the stored
	 * flag (1 on, 0 off), or -1 when neither lookup finds a row, and it is broadcast to the
	 * package.
	 */
	public boolean sendAppStatus(String appID, String packageName)
	{
		AOMLog.d(LOGTAG, "sendAppStatus("+packageName+")");
		AOMDBManager DBManager = m_manager.getDBManager();
		AppInfomation appInfo = null;
		String pkg = packageName;

		if( appID != null && appID.length() > 0 )
		{
			appInfo = DBManager.getAppInfomation("app_id", appID);
		}
		
		if( appInfo == null )
		{
			appInfo = DBManager.getAppInfomation("pkg_name", packageName);
		}
		else
		{
			pkg = appInfo.getPkgName();
		}
		
		int push_available = -1; /* app not registered */
		
		if( appInfo != null )
		{
			push_available = appInfo.getUsePN();
		}
		
		return m_manager.getMessageBroadcaster().sendAppPushStatus(pkg, push_available);
	}
	
	/**
	 * Sends the status request to the server first, then applies the result locally. An accepted
	 * on/off request is stored and returns true with no broadcast, leaving onAppStatusChanged to
	 * report the outcome. An uninstall notice or a refused request skips storage and, when
	 * needCallback is set, broadcasts the status the app had before the request.
	 */
	public boolean changeAppStatus(String appID, int status, boolean needCallback)
	{
		AOMLog.d(LOGTAG, "IN [" + appID + ":" + new Integer(status).toString() + "]" + " : " + "changeAppStatus" + " : " + "AOMApplicationManager");
		boolean ret = m_manager.requestChangingAppStatus(appID, status);
		
		AOMDBManager cDBRef = m_manager.getDBManager();
		// For APP_STATUS_UNINSTALLED the row lookup is not used unless needCallback is true.
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
		
		if( status == APP_STATUS_UNINSTALLED )
		{
			AOMLog.v(LOGTAG, "4.1", "TYPE_CHECK", "Send message that Application(ID: " + appID + ") is REMOVED");
		}
		else if( ret )
		{
			if( appInfo == null )
			{
				AOMLog.e(LOGTAG, "No AppInfomation with AppID: " + appID + " : " + "changeAppStatus" + " : " + "AOMApplicationManager");
				return false;
			}
			else
			{
				try
				{
					if( status == APP_STATUS_PUSH_ON )
						appInfo.setUsePN(APP_STATUS_PUSH_ON);
					else
						appInfo.setUsePN(0);
					
					cDBRef.updateAppInfomation(appInfo);
				}
				catch (Exception e) {
					AOMLog.e(LOGTAG, "Fail to Set App staus to DB: " + AOMLog.PrintException(e) + " : " + "changeAppStatus" + " : " + "AOMApplicationManager");
					return false;
				}
				
				return true;
			}
		}
		
		// The requested status is inverted to report the unchanged state. For example, a refused
		// PUSH_ON (1) is reported as PUSH_OFF (2), and UNINSTALLED (3) passes through as 3. A
		// missing row makes getPkgName throw, and the catch below logs it.
		if( needCallback )
		{
			int changed_status = status;
			
			if( status == APP_STATUS_PUSH_ON )
				changed_status = APP_STATUS_PUSH_OFF;
			else if( status == APP_STATUS_PUSH_OFF )
				changed_status = APP_STATUS_PUSH_ON;
			
			try
			{
				m_manager.getMessageBroadcaster().sendChangeAppStatusResult(appInfo.getPkgName(), changed_status);
			}
			catch (Exception e)
			{
				AOMLog.e(LOGTAG, "Fail to send ChangeAppStatusResult. " + AOMLog.PrintException(e) + " : " + "changeAppStatus" + " : " + "AOMApplicationManager");
			}
		}
		
		return ret;
	}
	
	/**
	 * Confirms or rolls back the push flag that changeAppStatus stored optimistically. It then
	 * broadcasts service available or unavailable plus the change result. After the broadcasts,
	 * the two server errors below force a re-login.
	 */
	public void onAppStatusChanged(String appID, int iErrorCode)
	{
		AOMLog.d(LOGTAG, "IN [appId:" + appID + "]" + " : " + "onAppStatusChanged" + " : " + "AOMApplicationManager");
		
		AOMDBManager cDBRef = m_manager.getDBManager();
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
		
		if( appInfo == null )
		{			
			AOMLog.e(LOGTAG, "No AppInfomation with AppID: " + appID + " : " + "onAppStatusChanged" + " : " + "AOMApplicationManager");
			return;
		}
		
		int send_status;   		
		int changed_status = appInfo.getUsePN();
		
		if( iErrorCode != 0 )
		{
			// The status stored by changeAppStatus is put back: on (1) becomes 0 and 0 becomes on.
			changed_status ^= APP_STATUS_PUSH_ON;
			try {
				appInfo.setUsePN(changed_status);
				cDBRef.updateAppInfomation(appInfo);
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "Fail to Recover DB with failure for changing app status: " + AOMLog.PrintException(e) + " : " + "onAppStatusChanged" + " : " + "AOMApplicationManager");
			}
		}
		
		// Worked example: stored 1 with an error becomes 1^1 = 0, so the app gets unavailable and
		// PUSH_OFF. Stored 0 with an error becomes 1 and is reported as on. Any value other than 1
		// counts as off.
		if( changed_status == APP_STATUS_PUSH_ON )
		{
			send_status = APP_STATUS_PUSH_ON;
			m_manager.getMessageBroadcaster().sendServiceAvailable(appInfo.getPkgName(), AOMLoginManager.TRIGGER_TYPE_UI_PUSH_ONOFF, m_manager.getLoginManager().getLoginSessionType());
		}
		else
		{
			send_status = APP_STATUS_PUSH_OFF;
			m_manager.getMessageBroadcaster().sendServiceUnavailable(appInfo.getPkgName(), AOMLoginManager.TRIGGER_TYPE_UI_PUSH_ONOFF);
		}
		
		m_manager.getMessageBroadcaster().sendChangeAppStatusResult(appInfo.getPkgName(), send_status);
		
		if( iErrorCode == AOMResultCode.RC_Not_Found_AOM_Connection )
		{
			/* if server says that it does not have connection, re-login */
			AOMLog.e(LOGTAG, "Server told that can't Find AOMC Connection. Try Re-Login after 1 second." + " : " + "onTokenRequestResult" + " : " + "AOMApplicationManager");
			m_manager.forcedReLogin(false);
		}
		else if( iErrorCode == AOMResultCode.RC_Not_Found_AOMCID )
		{
			AOMLog.e(LOGTAG, "Server can't find AOMC ID. Try Re-Login after deleting local AOMC ID and AOM Server infos.");
			m_manager.forcedReLogin(true);
		}
	}
	
	/**
	 * Records a replaced package that has a stored row, so the delayed check in
	 * onApplicationRemoved treats the removal as an update and not an uninstall.
	 */
	public void onApplicationReplaced(String pkgName)
	{
		AOMLog.d(LOGTAG, "IN [ "+ pkgName + " ] : " + "onApplicationReplaced" + " : " + "AOMApplicationManager");
		
		AOMDBManager cDBRef = m_manager.getDBManager();
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("pkg_name", pkgName);
		if (appInfo == null) {
			AOMLog.d(LOGTAG, "Failed getAppInfomation");
			return;
		}
		
		if (m_appListUpgragePackage != null)
			m_appListUpgragePackage.add(pkgName);
	}
	
	/**
	 * Waits PKG_REINSTALL_CHECK_TIME before deciding whether the package was updated or really
	 * removed. If it was replaced or is still installed, pushes that failed during the update are
	 * resent. If it is gone, its row is deleted, the server and apps are told, and the logout
	 * check runs.
	 */
	public void onApplicationRemoved(final String pkgName)
	{
		AOMLog.d(LOGTAG, "IN [ "+ pkgName + " ] : " + "onApplicationRemoved" + " : " + "AOMApplicationManager");
		
		final AOMDBManager cDBRef = m_manager.getDBManager();
		AOMDBManager.AppInfomation appInfo = cDBRef.getAppInfomation("pkg_name", pkgName);

		 if (appInfo == null) {
			AOMLog.d(LOGTAG, "Failed getAppInfomation");
			return;
		}
		 
		 
		try {
		// new Handler() binds to the calling thread's Looper and throws when that thread has none.
		// The catch below logs that case and the removal check is dropped.
		final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				final PackageManager pkgManager = m_manager.getApplicationContext().getPackageManager();
					@Override
					public void run() {
					/* if app is successfully re-installed, app info will exist in PackageManager */
					if (m_appListUpgragePackage != null && m_appListUpgragePackage.contains(pkgName)) {	// APP was UPDATED
						m_appListUpgragePackage.remove(pkgName);
						AOMLog.d(LOGTAG, "m_appListUpgragePackage count [" +m_appListUpgragePackage.size() + "]");
						AOMLog.d(LOGTAG, "Package " + pkgName + " was REPLACED. Send received Push Messages while this package was updated to App");
						m_manager.getPushManager().sendFailedPushMessage(pkgName);
					} else {
							try {
								AOMLog.d(LOGTAG, "Get packetInfo name=" + pkgName + " : " + "onApplicationRemoved" + " : " + "AOMApplicationManager");
								// getPackageInfo throws NameNotFoundException when the package is
								// no longer installed. That exception is the only path that treats
								// the app as uninstalled.
								pkgManager.getPackageInfo(pkgName, 0);
								AOMLog.d(LOGTAG, "Package " + pkgName + " was UPDATED. Send received Push Messages while this package was updated to App");
								m_manager.getPushManager().sendFailedPushMessage(pkgName);
							} catch (PackageManager.NameNotFoundException e1) {	// APP was REMOVED 
								AOMLog.d(LOGTAG, "App REMOVED! Delete AppInfo from Database.. : " + "onApplicationRemoved" + " : " + "AOMApplicationManager");
								// The row is read again inside the runnable, before it is deleted,
								// to keep its app id for the uninstall message.
								AppInfomation appInfo = m_manager.getDBManager().getAppInfomation("pkg_name", pkgName);
								boolean ret = cDBRef.deleteAppInfomation("pkg_name", pkgName);
								if (ret)
									changeAppStatus(appInfo.getAppId(), APP_STATUS_UNINSTALLED, false);
								m_manager.getMessageBroadcaster().sendAppRemoved(pkgName);
								
								checkRegisteredAppExistAndLogout();
							}
					}
					
				}
			}, PKG_REINSTALL_CHECK_TIME);
			} catch (Exception e) {
			AOMLog.e(LOGTAG, AOMLog.PrintException(e) + " : " + "onApplicationRemoved" + " : " + "AOMApplicationManager");
			}

	}
	
	/**
	 * Clears the token column through the DB manager's column update and returns its result. An
	 * empty token counts as missing, so affected apps request a new one on their next registration
	 * or login.
	 */
	public boolean resetAppTokens()
	{
		AOMDBManager cDBRef = m_manager.getDBManager();
		return cDBRef.updateAppInfomation("token", "", null);
	}
	
	/**
	 * Broadcasts a failed registration: a null token with the error string. appID is not used.
	 */
	public void sendRegistrationError(String appID, String pkgName, String errCode)
	{
		m_manager.getMessageBroadcaster().sendRegistrationResult(pkgName, null, null, errCode);
	}
	
	public ArrayList<AppInfomation> getApplicationList()
	{
		AOMDBManager cDBRef = m_manager.getDBManager();
		
		return cDBRef.getAppInfomationList();
	}
	
	/**
	 * Broadcasts each stored row as its toString form. A null row leaves a null slot in the array.
	 * A null list sends nothing.
	 */
	public void SendApplicationList()
	{
		try
		{
			ArrayList<AppInfomation> sendAppList = getApplicationList();
			
			if( sendAppList != null )
			{
				AOMLog.d(LOGTAG, "Application count = " + String.valueOf(sendAppList.size()) + " : " + "SendApplicationList" + " : " + "AOMApplicationManager");

				String[] appList = new String[sendAppList.size()];
				for(int i=0; i<appList.length; i++)
				{
					if( sendAppList.get(i) != null )
					{
						appList[i] = sendAppList.get(i).toString();
						AOMLog.d(LOGTAG, "appList " + String.valueOf(i) + " : " + appList[i] + " : " + "SendApplicationList" + " : " + "AOMApplicationManager");
					}
				}

				m_manager.getMessageBroadcaster().sendApplicationInfoList(appList);
			}
			else
				AOMLog.d(LOGTAG, "Application list is null : SendApplicationList : AOMApplicationManager");
		}
		catch (Exception e) {
			AOMLog.e(LOGTAG, "Fail to Send APP List: " + AOMLog.PrintException(e) + " : " + "SendApplicationList" + " : " + "AOMApplicationManager");
		}
	}
	
	/**
	 * Announces service unavailable to every stored package on a separate thread. For a network
	 * trigger the announcement is held back for 90 seconds and dropped if login completes in that
	 * time.
	 */
	@Override
	public void onDisconnected(final int triggerType)
	{
		AOMLog.d(LOGTAG, "IN [ triggerType : " + triggerType + "]" + " : " + "onDisconnected" + " : " + "AOMApplicationManager");
		// The package list is read once here, so apps added during the wait are not announced.
		final ArrayList<AppInfomation> list = m_manager.getDBManager().getAppInfomationList();
		
		if( m_ThreadServiceUnavailable != null )
		{
			// An interrupt during the 90-second sleep ends the old thread through its outer catch.
			// One arriving during a 100 ms pause between apps is caught by the inner catch, and
			// that thread keeps sending.
			m_ThreadServiceUnavailable.interrupt();
		}
		
		m_ThreadServiceUnavailable = new Thread()
		{
			@Override
			public void run() {
				
				try {
					
					// For a network trigger the apps are told nothing if login completes within
					// UNAVAILABLE_WAITING_TIME. An interrupt here lands in the outer catch and
					// ends the thread silently.
					if( triggerType == AOMLoginManager.TRIGGER_TYPE_NETWORK )
					{
						AOMLog.d(LOGTAG, "Waiting 90sec" + " : " + "run()" + " : " + "AOMApplicationManager");
						AOMLog.d(LOGTAG, "LoginStatus :"+m_manager.getLoginManager().getLoginStatus() + " : " + "run()" + " : " + "AOMApplicationManager");
						Thread.sleep(UNAVAILABLE_WAITING_TIME);
						AOMLog.d(LOGTAG, "LoginStatus :"+m_manager.getLoginManager().getLoginStatus() + " : " + "run()" + " : " + "AOMApplicationManager");
						if( m_manager.getLoginManager().getLoginStatus() == AOMLoginManager.STATE_LOGIN_COMPLETED )
							return;
					}
					
					AOMLog.d(LOGTAG, "sendServiceUnavailable" + " : " + "run()" + " : " + "AOMApplicationManager");

					// Broadcasts are spaced 100 ms apart, so n packages take about n × 100 ms.
					for(int i=0; i < list.size(); i++)
					{
						String pkgName = list.get(i).getPkgName();
						m_manager.getMessageBroadcaster().sendServiceUnavailable(pkgName, triggerType);

						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e) {}
			}
		};
		
		try
		{
			m_ThreadServiceUnavailable.start();
		}
		catch (Exception e) {
			AOMLog.e(LOGTAG, "Fail to start thread for sending login status to 3rd pary apps: " + AOMLog.PrintException(e) + " : " + "onDisconnected" + " : " + "AOMApplicationManager");
		}
	}
	
	/**
	 * Answers every app waiting for login with one error string, then empties the queue, so a
	 * later login completion does not answer them again.
	 */
	@Override
	public void onLoginFailed(int triggerType, int error)
	{
		AOMLog.e(LOGTAG, "IN [fromType:" + triggerType + ", error:" + error + "]" + " : " + "onLoginFailed" + " : " + "AOMApplicationManager");
		String iError;
		
		// Any other code is reported as service unavailable.
		if( error == AOMResultCode.RC_Connect_Fail )
			iError = REGI_ERR_NETWORK_ERROR;
		else if( error == AOMResultCode.RC_Internal_Error )
			iError = REGI_ERR_INTERNAL_ERROR;
		else if( error == AOMResultCode.RC_Server_Error )
			iError = REGI_ERR_SERVER_ERROR;
		else
			iError = REGI_ERR_SERVICE_UNAVAILABLE;
		
		// A waiting id with no row makes getPkgName throw. That is logged, and the loop moves on
		// to the next app.
		int size = m_appListWaitLogin.size();
		AOMLog.d(LOGTAG, "=========== size : " + size + " : " + "onLoginFailed" + " : " + "AOMApplicationManager");
		
		for(int i=0; i<size; i++)
		{
			String appID = m_appListWaitLogin.get(i);
			AOMDBManager cDBRef = m_manager.getDBManager();
			AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
			
			try
			{
				sendRegistrationError(appID, appInfo.getPkgName(), iError);
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "ApplicationManager.onLoginFailed(): " + AOMLog.PrintException(e) + " : " + "onLoginFailed" + " : " + "AOMApplicationManager");
			}
		}
		
		m_appListWaitLogin.clear();
	}
	
	/**
	 * Finishes registration for every app queued before login by requesting a missing token or
	 * broadcasting a stored one. It then empties the queue and, on a thread, tells each stored
	 * package the service is available.
	 */
	@Override
	public void onLoginCompleted(final int triggerType, final String sessionType, final boolean isSessionChanged)
	{
		AOMLog.i(LOGTAG, "IN [triggerType: " + triggerType + ", sessionType: "+ sessionType + "]" + " : " + "onLoginCompleted" + " : " + "AOMApplicationManager");
		int size = m_appListWaitLogin.size();
		
		for(int i=0; i<size; i++)
		{
			String appID = m_appListWaitLogin.get(i);
			AOMDBManager cDBRef = m_manager.getDBManager();
			AppInfomation appInfo = cDBRef.getAppInfomation("app_id", appID);
			
			if( appInfo == null)
				continue;
				
			try
			{
				// Same token test as registerApp. A refused request is answered with
				// FAIL_TO_CREATE_TOKEN at once, and an accepted one is tracked in
				// m_appListWaitToken.
				if( appInfo.getToken() == null || (appInfo.getToken() != null && appInfo.getToken().length == 0) )
				{
					if( m_appListWaitToken.contains(appID) )
					{
						AOMLog.d(LOGTAG, "Token Request for APP "+appID+" is in progress.." + " : " + "onLoginCompleted" + " : " + "AOMApplicationManager");
					}
					else
					{
						AOMLog.v(LOGTAG, "4.4", "TYPE_TRY", "Get token of the APP(ID: " + appID + ")");
						boolean ret = m_manager.requestCreatingToken(appID);
						if( !ret )
						{
							AOMLog.e(LOGTAG, "Fail to nRequestCreatingToken - 2!" + " : " + "onLoginCompleted" + " : " + "AOMApplicationManager");
							sendRegistrationError(appID, appInfo.getPkgName(), REGI_ERR_FAIL_TO_CREATE_TOKEN);
						}
						else
						{
							m_appListWaitToken.add(appID);
						}
					}
				}
				else
				{
					AOMLog.v(LOGTAG, "4.4", "TYPE_SUCCESS", "Get token of the APP(ID: " + appID + ")");
					m_manager.getMessageBroadcaster().sendRegistrationResult(appInfo.getPkgName(), appInfo.getToken(), null, null);
				}
				
				for(int idx=0; idx<m_appListNeedAvailableEvent.size(); idx++)
				{
					if( m_appListNeedAvailableEvent.get(idx).appId.equals(appID) )
						m_appListNeedAvailableEvent.remove(idx);
				}
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "AppManager.onLoginCompleted()" + AOMLog.PrintException(e) + " : " + "onLoginCompleted" + " : " + "AOMApplicationManager");
			}
		}
		
		// Cleared only after the loop. Apps whose request was refused have already received their
		// error.
		m_appListWaitLogin.clear();

		Thread thread = new Thread()
		{
			@Override
			public void run() {
				final ArrayList<AppInfomation> list = m_manager.getDBManager().getAppInfomationList();
				for(int i=0; list != null && i < list.size(); i++)
				{
					String pkgName = list.get(i).getPkgName();
					// When the session changed, no availability is broadcast, but the 100 ms pause
					// per package still runs.
					if( !isSessionChanged )
						m_manager.getMessageBroadcaster().sendServiceAvailable(pkgName, triggerType, sessionType);

					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}	
			}				
		};

		try
		{
			thread.start();
		}
		catch (Exception e) {
			AOMLog.e(LOGTAG, "Fail to start thread for sending login status to 3rd party apps: " + AOMLog.PrintException(e) + " : " + "onLoginCompleted" + " : " + "AOMApplicationManager");
		}
	}
	
	/**
	 * Posts a check 5000 ms later on the calling thread's Looper, which must exist. The count is
	 * taken when the check runs, so an app that gets a token within those 5 seconds keeps the
	 * session. Logout happens only when the count of apps with tokens is zero or below.
	 */
	public void checkRegisteredAppExistAndLogout()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AOMDBManager cDBRef = m_manager.getDBManager();
				int registeredAppCount = cDBRef.getTokenAppCount();
				if( registeredAppCount <= 0 )
				{
					AOMLog.v(LOGTAG, "2.2", "TYPE_CHECK", "AOMC log out from server because there's no application uses the push service.");
					m_manager.getLoginManager().logout();
				}
			}
		}, 5000);
	}
}
