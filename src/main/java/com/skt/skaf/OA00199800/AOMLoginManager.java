/*
 * Runs a device's login to a push server over two parallel sessions, one on mobile data and one on
 * Wi-Fi, and keeps the result reported to listeners, alarms, a config app and a widget.
 * Session.login first gets the local IP, then either replays the cached server list or starts the
 * AAS query thread. The query result comes back through m_AASResultHandler into processServerList,
 * which hands the list to each session whose m_isNeededAASResult is set. onReceiveServerList
 * checks the SIM values and sends the login request, and onLoginResult completes the login and
 * starts keep-alive, or retries, or fails. The Fire* methods then notify listeners and arm retry
 * alarms. Init must run first because it builds the sessions, handlers and listener list. The
 * no-argument Handlers bind to the calling thread's looper, so callers need a looper thread.
 */
package com.skt.skaf.OA00199800;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.skt.skaf.OA00199800.AASQueryManager.AomServerInfo;
import com.skt.skaf.OA00199800.AOMClientManager.AOMResultCode;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class manages all login process and procedures.
 */
public class AOMLoginManager implements ConnectivityControlListener, IWiFiHealthCheckerListener {
	private final static String LOGTAG = "AOMC";
	/**
	 * Login Session Type for 3G.
	 */
	public final static String SESSION_TYPE_3G_STR = "3G";
	/**
	 * Login Session Type for WiFi.
	 */
	public final static String SESSION_TYPE_WIFI_STR = "WiFi";
	
	/**
	 * The 3G type sets a high bit so the carrier subtypes below can OR low bits onto it.
	 * setKeepAliveResult maps a result back to a session by masking: SESSION_TYPE_3G_OTHER is
	 * 0x10000020 and SESSION_TYPE_3G_SKT is 0x10000050.
	 */
	public final static int SESSION_TYPE_3G = 0x10000000;
	public final static int SESSION_TYPE_WIFI = 0x0001;
	public final static int SESSION_TYPE_3G_OTHER = SESSION_TYPE_3G | 0x0020;
	public final static int SESSION_TYPE_3G_SKT = SESSION_TYPE_3G | 0x0050;
	
	
    /**
     *  Login Flow trigger type.
     *  UI Cick, Server message(Push) and Network change.
     */
	public static final int TRIGGER_TYPE_UI = 1;
	/**
	 * These values are stored by SetTriggerType and passed unchanged to every listener callback.
	 * Nothing in this class branches on them.
	 */
	public static final int TRIGGER_TYPE_UI_PUSH_ONOFF = 2;
	public static final int TRIGGER_TYPE_SERVER = 3;
	public static final int TRIGGER_TYPE_NETWORK = 4;
	
	
	/** Keep-Alive interval used when the first Keep-Alive try was timed out.
	 */
	private final static int MIN_KEEP_ALIVE_INTERVAL = 5*60*1000;
	
	
	/***
	 * 3G Login status.
	 */
	public static final int STATE_NOT_LOGIN = 1;
	/**
	 * A session normally moves from NOT_LOGIN, optionally through WAIT_NETWORK_CONNECTED, to
	 * LOGIN_INPROGRESS and then LOGIN_COMPLETED. Failure, logout and disconnect paths put it back
	 * to STATE_NOT_LOGIN.
	 */
	public static final int STATE_WAIT_NETWORK_CONNECTED = 2;
	public static final int STATE_LOGIN_INPROGRESS = 3;
	public static final int STATE_LOGIN_COMPLETED = 4;
	
	/**
	 * Network type
	 */
	public static final int SESSION_NETTYPE_LTE = 13;
	
	/**
	 * Manager Option Value.
	 */
	public boolean OPTION_3G_PREFERRED = true;
	
	/**
	 * Read by checkSKTSIMAndNetworkOperator. When true, a matching SIM operator is enough and the
	 * network operator is not compared.
	 */
	public static boolean OPTION_ROAMING_SUPPORTED = false;
	
	/**
	 * These counters are raised by increaseLoginCompleteCount and wrap back to 0 once they pass
	 * 2,000,000,000.
	 */
	public static int LOGIN_3G_COMPLETE_COUNT = 0;
	public static int LOGIN_WIFI_COMPLETE_COUNT = 0;
	
	/**
	 * Raised once per result in setKeepAliveResult and reset to 0 when FireOnDisconnected runs for
	 * that session type.
	 */
	public static int KEEPALIVE_COUNT_3G = 0;
	public static int KEEPALIVE_COUNT_WIFI = 0;
	
	
	/************************************************************************
	 * RSSI limits for WiFi Health Check and WiFi disconnection.
	 ************************************************************************/
	public static int RSSI_LIMIT_HEALTHCHECK = -75;
	public static int RSSI_LIMIT_DISCONNECT = -100;
	
	

	/**
	 * Retry count of send AAS query.
	 */
	public static int MAX_AAS_QUERY_COUNT = 3;
	/**
	 * Derived once at class load as 3 - 1 = 2, so later changes to MAX_AAS_QUERY_COUNT do not
	 * update it. onReceiveServerListFailed retries while the shared counter is 0, 1 or 2.
	 */
	public static int MAX_RETRY_AAS_QUERY_COUNT = MAX_AAS_QUERY_COUNT - 1;
	/**
	 * Delay in milliseconds before a session retries after a failed AAS query.
	 */
	public static int AAS_QUERY_RETRY_INTERVAL = 1000;
	
	/**
	 * Retry count of send CIS request..
	 */
	public static int MAX_CIS_TRY_COUNT = 1;
	/**
	 * Evaluates to 1 - 1 = 0. The retry branch in onReceiveServerList needs m_retryLoginCount < 0,
	 * which only happens after the operator check there has lowered the counter.
	 */
	public static int MAX_RETRY_CIS_TRY_COUNT = MAX_CIS_TRY_COUNT - 1;
	public static int CIS_RETRY_INTERVAL = 3000;
	
	/**
	 * Retry count of send AOMC registration request..
	 */
	public static int MAX_CIS_REGISTRATION_COUNT = 1;
	/**
	 * Also evaluates to 0, so onLoginResult takes its delayed retry only if the counter is already
	 * negative.
	 */
	public static int MAX_RETRY_CIS_REGISTRATION_COUNT = MAX_CIS_REGISTRATION_COUNT - 1;
	public static int CIS_REGISTRATION_RETRY_INTERVAL = 3000;
	
	/**
	 * Current AOMC app.version.
	 */
	public static int AOMC_VERSION = 222;
	
	
	/**
	 * Owner object that supplies the context, DB, alarm manager, broadcaster and the login, logout
	 * and keep-alive requests.
	 */
	private AOMClientManager m_manager = null;
	
	/**
	 * Both sessions are created in Init. Almost every method dereferences them, so calling
	 * anything before Init throws.
	 */
	private Session m_3GSession;
	private Session m_WiFiSession;
	
	/**
	 * Created and registered as a broadcast receiver in Init. uninit unregisters it and sets it to
	 * null.
	 */
	private ConnectivityControl m_cc = null;
	private UsimHandler m_usimHandler = null;

	
	/**
	 * Cached client ID sent with each login request. prepareNeededInfo loads it from the DB,
	 * onLoginResult replaces it when the server returns a different one, and it is cleared to ""
	 * when the phone number or IMSI changes.
	 */
	private String m_aocId = null;
	
	/**
	 * Timer for waiting Data(3G, HIPRI) network is connected.
	 */
	
	private Timer m_wait3GConnTimer = null;
	
	
	/**
	 * Device mode read from the DB record by prepareNeededInfo and sent unchanged in the login
	 * request.
	 */
	private int m_devMode;
	
	/**
	 * Created in Init. Before that, SetLoginListener's add throws inside its own catch, so the
	 * listener is not kept.
	 */
	ArrayList<IAOMLoginListener> m_listListener;
	

	/**
	 * These fields are sent in each login request. prepareNeededInfo refreshes them, and
	 * onReceiveServerList reads the operators and phone number again right before sending.
	 */
	private String m_usimPhoneNumber = "";
	private String m_usimImsi = "";
	private String m_networkOperator = "";
	private String m_simOperator = "";
	/**
	 * Replaced by prepareNeededInfo with a value derived from the package's version name. It falls
	 * back to AOMC_VERSION when that fails.
	 */
	private int m_currVersion = AOMC_VERSION;
	private String m_osName = "android";
	private String m_osVersion = android.os.Build.VERSION.RELEASE;
	private String m_osFingerPrint = android.os.Build.FINGERPRINT;
	private String m_devModel = android.os.Build.MODEL;
	/**
	 * Kept as the string "true" or "false" because it is passed to the login request as text.
	 * onReceiveServerList sets it.
	 */
	private String m_commonSMSSupported = "false";
	/**
	 * Set to "LTE" or "3G" in onReceiveServerList from the 3G session's data network type.
	 */
	private String m_dataNetworkType = SESSION_TYPE_3G_STR;
	
	/**
	 * AASQuery Related variables.
	 */
	private Thread m_AASQueryThread = null;
	/**
	 * Shared by both sessions. processServerList resets it on any list, and
	 * onReceiveServerListFailed uses it to limit query retries.
	 */
	private int	  m_retryAASQueryCount = 0;
	/**
	 * Messages arriving here carry either the server list or null for a failed query in msg.obj.
	 * It is bound to the looper of the thread that called Init.
	 */
	public Handler m_AASResultHandler = null;
	

	/**
	 * Set when checkLoginPossible finds no registered app. While it is set, a changed client ID
	 * does not trigger the re-register broadcast. FireOnLoginFailed and FireOnDisconnected clear
	 * it.
	 */
	private boolean m_isFirstLogin = false;
	
	/**
	 * Created lazily by startAASQueryThread and discarded by m_AASResultHandler after each result.
	 * FireOnLoginFailed reads its rate-control wait time, so it must still exist when a
	 * rate-control failure is reported.
	 */
	private AASQueryManager m_aas = null;
	
	/**
	 * Server list cache loaded from the DB in Init. A non-empty list lets login skip the AAS
	 * query. Null or empty forces a new query.
	 */
	ArrayList<AomServerInfo> m_lastAOMServerList = null;
	
	
	/**
	 * 3G always-on related variables.
	 */
	
	private Handler m_start3GHandler = null;
	/**
	 * Counts consecutive runs of m_start3GRunnable without mobile data on the non-timer path. The
	 * sixth miss reports a connect failure.
	 */
	private int m_repeatCountForStartForce3G = 0;
	
	
	/**
	 * WiFi Health Checker
	 */
	private WiFiHealthChecker m_wifiChecker = null;
	/**
	 * The health-check thread runs m_wifiChecker. Its result returns through
	 * onWifiHealthCheckResult to m_wifiHealthCheckResultHandler below.
	 */
	private Thread m_wifiHealthCheckThread = null;
	public Handler m_wifiHealthCheckResultHandler = null;
	
	/**
	 * RSSIChangeReceiver for WiFi AlwaysOn.
	 */
	private BroadcastReceiver m_rssiChangeReceiver = null;
	
	
	/**
	 * Login Trigger type.
	 * Default value is TRIGGER_TYPE_NETWORK.
	 */
	private int m_triggerType = TRIGGER_TYPE_NETWORK;
	
	
	/***
	 * Set when an LG device couldn't connect to the 3G network in time.
	 */
	public boolean m_isLGdevice3GUnavailable = false;
	/**
	 * When false, checkHIPRIAvailableDevice and prepareNeededInfo force OPTION_3G_PREFERRED off,
	 * and logins skip the forced-mobile loop and the Wi-Fi health check.
	 */
	public boolean m_isHIPRIAvailableDevice = true;
	public boolean m_isCommonSMSAvailableDevice = false;
	
    private final String ANDROID_INTENT_SERVICE_STATE = "android.intent.action.SERVICE_STATE";  

	
	/**
	 * One login session per network type, holding its state machine, retry counters and keep-alive
	 * tuning. The two instances read each other's state through m_3GSession and m_WiFiSession to
	 * decide whether to send a logout request or delete the cached server info.
	 */
	public class Session {
		private int m_type;
		/**
		 * Set only on the 3G session through SetDataNetworkType. A value of SESSION_NETTYPE_LTE
		 * (13) makes the login report "LTE".
		 */
		private int m_dataNetwokType;
		private String m_localIp = null;
		
		private String m_loginTimeStamp = "";
		private String m_logoutTimeStamp = "";
		private int m_loginState = STATE_NOT_LOGIN;
		/**
		 * Counts local IP failures. Three retries are allowed before the login is failed.
		 */
		private int m_retryGettingLocalIpCount = 0;
		/**
		 * Shared by the send-failure retry in onReceiveServerList and the result retry in
		 * onLoginResult. Both reset it to 0 when they finally fail or succeed.
		 */
		private int m_retryLoginCount = 0;
		/**
		 * Set by the outer setters and consumed by the next login(), which clears each flag after
		 * acting on it.
		 */
		private boolean m_isReceivedSMSPush = false;
		private boolean m_isForcedReLogin = false;
		/**
		 * Marks that this session is waiting for the next server-list result. processServerList
		 * and the failure branch of m_AASResultHandler deliver only to sessions with it set.
		 */
		private boolean m_isNeededAASResult = false;
		/**
		 * When true, the next startKeepAlive switches away from adaptive mode. setKeepAliveResult
		 * sets it only after a timeout whose ping test succeeds.
		 */
		private boolean m_isKeepAliveTimedOut = false;
		
		/**
		 * The last keep-alive interval that succeeded. 0 means none has succeeded yet on this SSID
		 * or session.
		 */
		private int m_lastSucceedKAInterval = 0;
		
		/**
		 * Compared in startKeepAlive. A different SSID clears the adaptive keep-alive state.
		 */
		private String m_lastSSID = ""; /* This will be checked in WiFi session */
		
		public Session(int type) {
			m_type = type;
		}
		
		public int getType() {
			return m_type;
		}
		
		public void setDataNetworkType(int type) {
			this.m_dataNetwokType = type;
		}
		
		public int getDataNetworkType() {
			return this.m_dataNetwokType;
		}
			
		public void setLoginState(int state) {
			m_loginState = state;
		}
		
		public int getLoginState() {
			return m_loginState;
		}
		
		public void setSMSPushReceived(boolean isReceived) {
			m_isReceivedSMSPush = true;
		}
		
		public void setForcedReLogin(boolean isForced) {
			m_isForcedReLogin = true;
		}
		
		public String getLocalIP() {
			return m_localIp;
		}
		
		public void setLoginTimeStamp(String timeStamp) {
			m_loginTimeStamp = timeStamp;
		}
		
		public void setLogoutTimeStamp(String timeStamp) {
			m_logoutTimeStamp = timeStamp;
		}
		
		/**
		 * Returns true when a login has started or is already running or done, and false when it
		 * cannot start. The real outcome arrives later through onReceiveServerList and
		 * onLoginResult.
		 */
		public boolean login() {
			AOMLog.i(LOGTAG, "#@Try AOM Login.. TYPE: " + getTypeString());
			
			// Pending re-login flags are cleared here so a refused attempt does not carry them
			// into a later one.
			if(checkLoginPossible() == false) {
				m_isReceivedSMSPush = false;
				m_isForcedReLogin = false;
				m_loginState = STATE_NOT_LOGIN;
				return false;
			}
			
			
			/**
			 * If m_type was WiFi and 3G preference Setting is true,
			 * Return FALSE immediately.
			 */
			if(m_type == SESSION_TYPE_WIFI) {
				// A Wi-Fi login needs Wi-Fi up. With 3G preferred it returns false without
				// changing m_loginState.
				boolean isWiFiAvailable = ConnectivityControl.IsWifiAvailable(m_manager.getApplicationContext());
				if(!isWiFiAvailable) {
					AOMLog.e(LOGTAG, "Wi-Fi is Unavailable! : login : Session : AOMLoginManager");
					m_loginState = STATE_NOT_LOGIN;
					return false;
				}
				
				if(OPTION_3G_PREFERRED) {
					AOMLog.w(LOGTAG, "3G Preference Setting turned ON. Skip Wi-Fi Login!!! : login : Session : AOMLoginManager");
					return false;
				}
			}
			
			
			// An SMS push turns a completed session back to NOT_LOGIN so the code below runs a
			// fresh login. A session already in progress stays in progress.
			if(m_isReceivedSMSPush) {
				AOMLog.d(LOGTAG, "This login process is occured by SMS Push. TYPE: " + getTypeString());
				AOMLog.v(LOGTAG, "3.6", "EVENT  ", "Receive re-login request. TYPE: " + getTypeString());
				
				/**
				 * Reset Login State to NOT_LOGIN.
				 */
				if(m_loginState == STATE_LOGIN_COMPLETED) {
					m_loginState = STATE_NOT_LOGIN;
				}
				
				m_isReceivedSMSPush = false;
			}
			
			// A forced re-login resets any state to NOT_LOGIN, including in progress, so the login
			// restarts from the beginning.
			if(m_isForcedReLogin) {
				AOMLog.d(LOGTAG, "Forced Re-Login param is set. TYPE: " + getTypeString());
				AOMLog.v(LOGTAG, "2", "EVENT  ", "Receive re-login request. TYPE: " + getTypeString());
				m_loginState = STATE_NOT_LOGIN;
				m_isForcedReLogin = false;
			}
			
			// These early returns must come after the two resets above, or re-login requests on a
			// busy or completed session would be swallowed here.
			if(m_loginState == STATE_LOGIN_INPROGRESS) {
				AOMLog.d(LOGTAG, "#@Login is already in progress.. TYPE: " + getTypeString());
				m_isReceivedSMSPush = false;
				return true;
			}
			
			if(m_loginState == STATE_LOGIN_COMPLETED) {
				AOMLog.d(LOGTAG, "#@Login already completed. TYPE: " + getTypeString());
				m_isReceivedSMSPush = false;
				return true;
			}
			
			
			
			AOMLog.v(LOGTAG, "2", "TRY    ", "Start AOM Login.. TYPE: " + getTypeString());
			// The state is set before the asynchronous steps so that repeated triggers return
			// early at the check above.
			m_loginState = STATE_LOGIN_INPROGRESS;
			
			

			
			/**
			 * Cancel all registered Login Request Alarm events.
			 */
			m_manager.getAlarmManager().removeLoginRequestAlarm();
			
			/* Send intent to disable SKT 3G Calling Protect. */
			m_manager.send3GCallProtectUnlock();
			
			
			/**
			 * Get Local IP address.
			 */
			int netType = 0;
			// A failure here schedules a retry instead of failing at once.
			try {
				// The same value is passed on to startAASQueryThread.
				netType = (m_type == SESSION_TYPE_WIFI) ? ConnectivityControl.NET_WIFI : ConnectivityControl.NET_MOBILE;
				
				ConnectivityControl.AddressInfo localAddress = m_cc.GetLocalIp(netType, m_manager.getApplicationContext());
				m_localIp = localAddress.ip;
				AOMLog.v(LOGTAG, "2.3", "CHECK  ", "Local IP : " + m_localIp + " TYPE: " + getTypeString());
	
			} catch (Exception e) {
				AOMLog.v(LOGTAG, "2.4", "FAIL   ", "Error on getting local IP : " + e.toString()+ " TYPE: " + getTypeString());
				m_loginState = STATE_NOT_LOGIN;
				
				// The retry counter goes 0, 1, 2 across three retries spaced 3 s apart. The fourth
				// failure finds it at 3, reports RC_Connect_Fail and resets it. The Handler binds
				// to the calling thread's looper.
				if(m_retryGettingLocalIpCount < 3) {
					Runnable r = new Runnable() {
						public void run() {
							// On HIPRI devices the 3G retry goes back through
							// startLoginWith3GNetwork, which restarts the forced-mobile loop.
							// Other cases call login directly.
							if(m_type == SESSION_TYPE_3G) {
								if(m_isHIPRIAvailableDevice) {
									startLoginWith3GNetwork();
								} else {
									login();
								}
							} else {
								login();
							}
						}
					};
					AOMLog.v(LOGTAG, "2", "TRY    ", "Retry Login after 3 seconds..  TYPE: " + getTypeString());
					Handler h = new Handler();
					h.postDelayed(r, 3*1000);
					m_retryGettingLocalIpCount++;
				} else {
					AOMLog.v(LOGTAG, "2.4", "FAIL   ", "Fail to Local IP address. TYPE: " + getTypeString());
					FireOnLoginFailed(this, AOMResultCode.RC_Connect_Fail);
					m_retryGettingLocalIpCount = 0;
				}
			
				m_isReceivedSMSPush = false;
				return false;
			} 
			
			
			/***************************************************************
			 * If Last AOM Server List exists, process it directly.
			 * else, start AAS Query Thread.
			 ***************************************************************/
			AOMDBManager.BaseInfomation info = m_manager.getDBManager().getBaseInfomation();
			// If reading the ID throws, m_aocId keeps its previous value.
			try {
				m_aocId = info.getAocId();
			} catch (Exception e) {
				AOMLog.d(LOGTAG, "AOMC_ID is not exist. TYPE: " + getTypeString());
			}

			// With a cached list, processServerList runs synchronously, so onReceiveServerList for
			// this session finishes before login returns.
			if(m_lastAOMServerList != null && m_lastAOMServerList.size() > 0) {
				
				AOMLog.d(LOGTAG, "!!! Last AOM server list is exist. SKIP AAS Query !!! TYPE: " + getTypeString());
				
				m_isReceivedSMSPush = false;
				
				// The flag must be set before processServerList, which only dispatches to sessions
				// that have it.
				m_isNeededAASResult = true;
				
				processServerList(m_lastAOMServerList);
				
			} else {
				// The flag is set before starting the query so the result handler delivers the
				// list or the failure to this session.
				m_isNeededAASResult = true;

				boolean ret = startAASQueryThread(netType); 
				if(!ret) {
					AOMLog.e(LOGTAG, "Fail to Start AASQuery!! : login : Session : AOMLoginManager");
					m_isNeededAASResult = false;
					FireOnLoginFailed(this, AOMResultCode.RC_Internal_Error);
					return false;
				}
			}
			
			

			return true;
		}
		
		/**
		 * Start AAS Query Thread with m_type.
		 * 
		 * Returns false if the AAS address is invalid.
		 */
		public boolean startAASQueryThread(int netType) {
			boolean ret = false;
			
			String aasDomain = "";
			// 3G uses AAS_ADDRESS and Wi-Fi uses AAS_ADDRESS_PUBLIC. Either domain being null or
			// empty makes this method return false.
			if(m_type == SESSION_TYPE_3G) {
				aasDomain = AOMClientManager.AAS_ADDRESS;
			} else {
				aasDomain = AOMClientManager.AAS_ADDRESS_PUBLIC;
			}
			
			if(aasDomain == null) {
				AOMLog.e(LOGTAG, "Invalid AAS Address: " + aasDomain + " : startAASQueryThread : Session : AOMLoginManager");
				AOMLog.v(LOGTAG, "2.6", "FAIL   ", "Invalid AAS Address: " + aasDomain);
				return ret;
			}
			
			if(aasDomain.length() <= 0) {
				AOMLog.e(LOGTAG, "Invalid AAS Address: " + aasDomain + " : startAASQueryThread : Session : AOMLoginManager");
				AOMLog.v(LOGTAG, "2.6", "FAIL   ", "Invalid AAS Address: " + aasDomain);
				return ret;
			}
			
			// m_aas and its thread are shared by both sessions. The first caller's domain and
			// listener stay in use until m_AASResultHandler discards them after a result.
			if(m_aas == null) {
				m_aas = new AASQueryManager(m_manager);
				m_aas.init(aasDomain, m_aocId, m_usimPhoneNumber, this);
			}

			if(m_AASQueryThread == null) {
				m_AASQueryThread = new Thread(m_aas);
			}
			
			
			
			// Exceptions from starting the thread are only logged and ret is still set to true, so
			// the only false return comes from an invalid domain.
			try {
				if(m_AASQueryThread.isAlive()) {
					AOMLog.w(LOGTAG, "AAS Query Thread is still run. : startAASQueryThread : Session : AOMLoginManager");
					AOMLog.w(LOGTAG, "AAS Query Thread is stop by force : startAASQueryThread : Session : AOMLoginManager");
					m_AASQueryThread.interrupt();
					m_AASQueryThread.stop();
				}

				m_AASQueryThread.start();
				
			} catch (Exception e) {
				AOMLog.e(LOGTAG, "Fail to start AASQueryThread: " + AOMLog.PrintException(e));
			}
			ret = true;
	
			return ret;
			
		}
		
		/**
		 * Ends this session. A server logout request is sent only if this session had completed
		 * and the other session is fully logged out, because the two sessions share the
		 * server-side login.
		 */
		public void logout() {
			AOMLog.i(LOGTAG, "#@logout.. TYPE: " + getTypeString());
			
			// Already logged out, so the method only refreshes the status shown in the config app.
			if(m_loginState == STATE_NOT_LOGIN) {
				AOMLog.i(LOGTAG, "#@Not logged in. TYPE: " + getTypeString());
				sendLoginStatusToConfig(0);
				return;
			}
			
			forcedStopTryingCISLogin();
			
			if(m_loginState == STATE_LOGIN_COMPLETED) {
				if(m_type == SESSION_TYPE_WIFI) {
					if(m_3GSession.getLoginState() == STATE_NOT_LOGIN) {
						m_manager.requestAOMCLogout(m_type);
					} else {
						AOMLog.d(LOGTAG, "3G Session Already Logged-in. AOM LOGOUT Request will not be sent.");
					}
				} else {
					if(m_WiFiSession.getLoginState() == STATE_NOT_LOGIN) {
						m_manager.requestAOMCLogout(m_type);
					} else {
						AOMLog.d(LOGTAG, "WiFi Session Already Logged-in. AOM LOGOUT Request will not be sent.");
					}
				}
			}
			
			AOMLog.v(LOGTAG, "5", "TRY    ", "Logout. TYPE: " + getTypeString());
			
			if(m_loginState != STATE_NOT_LOGIN) {
				m_loginState = STATE_NOT_LOGIN;
				FireOnDisconnected(this);
			}
			
			// For 3G, the forced mobile connection is released after 1 s if it is up, and the
			// always-on loop is stopped.
			if(m_type == SESSION_TYPE_3G) {
				if( ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext()) ) {
					delayedStopForce3G();
				}
				stopForcedUsing3GHandler();
			} 
			
		}
		
		/**
		 * Same as logout but sends no logout request to the server.
		 */
		public void disconnect() {
			AOMLog.i(LOGTAG, "#@disconnect.. TYPE: " + getTypeString());
			
			if(m_loginState == STATE_NOT_LOGIN) {
				AOMLog.i(LOGTAG, "#@Not logged in. TYPE: " + getTypeString());
				sendLoginStatusToConfig(0);
				return;
			}
			
			forcedStopTryingCISLogin();
			
			AOMLog.v(LOGTAG, "5", "TRY    ", "Logout. TYPE: " + getTypeString());
			
			if(m_loginState != STATE_NOT_LOGIN) {
				m_loginState = STATE_NOT_LOGIN;
				FireOnDisconnected(this);
			}
			
			if(m_type == SESSION_TYPE_3G) {
				if( ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext()) ) {
					delayedStopForce3G();
				}
				stopForcedUsing3GHandler();
			} 
			
		}
		
		
		/**
		 * After a 1 s delay it re-checks the 3G session, so a login that started during the delay
		 * keeps the forced mobile connection.
		 */
		void delayedStopForce3G() {
			AOMLog.d(LOGTAG, "IN : delayedStopForce3G() : AOMLoginManager");
			
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					if(m_3GSession.getLoginState() == STATE_NOT_LOGIN) {
						m_cc.StopForce3G(m_manager.getApplicationContext());
					} else {
						AOMLog.d(LOGTAG, "stopForce3G() will not be called because 3G Session state is not LOGOUT.");
					}
				}
			}, 1*1000);
		}

		/**
		 * Retries the login after CIS_RETRY_INTERVAL (3000 ms) by replaying m_lastAOMServerList.
		 * The flag is raised around processServerList because that method dispatches only to
		 * sessions with m_isNeededAASResult set. The handler and runnable are reused until
		 * forcedStopTryingCISLogin drops them.
		 */
		void delayedAOMLoginRequest() {
			if(m_retryAOMLoginHandler == null) {
				m_retryAOMLoginHandler = new Handler();
			}
			
			if(m_retryAOMLoginRunnable == null) {
				m_retryAOMLoginRunnable = new Runnable() {
					public void run() {
						m_isNeededAASResult = true;
						processServerList(m_lastAOMServerList);
						m_isNeededAASResult = false;
					}
				};
			}
			
			m_retryAOMLoginHandler.postDelayed(m_retryAOMLoginRunnable, CIS_RETRY_INTERVAL);
		}
		
		Handler m_retryAOMLoginHandler = null;
		Runnable m_retryAOMLoginRunnable = null;
		/**
		 * Removes a pending delayed retry and drops the handler and runnable so the next retry
		 * creates new ones. It also asks the manager to cancel the login request for this session
		 * type.
		 */
		void forcedStopTryingCISLogin() {
			if(m_retryAOMLoginHandler != null) {
				m_retryAOMLoginHandler.removeCallbacks(m_retryAOMLoginRunnable);
			}
			m_retryAOMLoginHandler = null;
			m_retryAOMLoginRunnable = null;
			
			m_manager.requestCancelAOMLogin(m_type);
		}
		
		
		/**
		 * Handles the server's reply to the login request. A null or empty client ID counts as
		 * failure even when error is 0.
		 */
		public void onLoginResult(String aocId, int version, int error) {
			AOMLog.i(LOGTAG, "onLoginResult: " + aocId + ", " + version + ", " + String.valueOf(error));
			
			int aocIdLength = 0;
			
			if(aocId != null)
				aocIdLength = aocId.length();
			
			if(aocId == null || aocIdLength == 0 || error != 0) {
				// RC_Not_Found_AOMCID never takes the delayed retry. It deletes the stored AOMC ID
				// and starts a fresh login through forcedReLogin once the failure has been reported.
				if(m_retryLoginCount < MAX_RETRY_CIS_REGISTRATION_COUNT && error != AOMResultCode.RC_Not_Found_AOMCID) {
					m_retryLoginCount++;
					delayedAOMLoginRequest();
				} else {
					// Final failure: cancels pending retries, resets the counter and reports the
					// error before deciding on cache deletion.
					forcedStopTryingCISLogin();
					
					AOMLog.i(LOGTAG, "#@Fail to Login. TYPE: " + getTypeString());
					AOMLog.v(LOGTAG, "2.15", "FAIL   ", "Fail to login. TYPE: " + getTypeString());
					
					
					m_loginState = STATE_NOT_LOGIN;
					m_retryLoginCount = 0;
					
		
					FireOnLoginFailed(this, error);
					
					// The cached server info is deleted only if the other session is not in
					// progress or completed, since that session may still be using it.
					boolean isNeedDeleteAOMServerInfo = true;
					
					/***
					 * Check the other session is not doing Login.
					 * If the other session is in progress or completed, the AOM Server Info will not be deleted.
					 */
					if(m_type == SESSION_TYPE_3G) {
						if(m_WiFiSession.getLoginState() == STATE_LOGIN_INPROGRESS ||
								m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED	)
							isNeedDeleteAOMServerInfo = false;
					} else {
						if(m_3GSession.getLoginState() == STATE_LOGIN_INPROGRESS ||
								m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED	)
							isNeedDeleteAOMServerInfo = false;
					}
					
					
					if(isNeedDeleteAOMServerInfo) {
						AOMLog.d(LOGTAG, " ======= Delete AOM Server Informations! ======== ");
						m_lastAOMServerList = null;
						m_manager.getDBManager().deleteAOMServerInfo();
					}
					
					// Retry mechanism which is executed when CIS Response code is 0x33
					if(error == AOMResultCode.RC_Not_Found_AOMCID) {
						AOMLog.d(LOGTAG, "Login Response is 0x33. Delete AOMC ID and Retry login!");
						// forcedReLogin clears the stored ID, sets the forced flag on both
						// sessions and retries this session after 1 s.
						forcedReLogin(this, true);
					}
					
				}
					
					
				
			} else {
				AOMLog.i(LOGTAG, "#@AOM Client log in successfully. TYPE: " + getTypeString());
				
				// Masks the characters at indexes 4 to 14 for the log. A 20-character ID keeps its
				// first 4 and last 5 characters and shows 11 asterisks between them.
				StringBuilder maskAOMCID = new StringBuilder();
				for(int i=0; i<aocId.length(); i++) {
					if(i > 3 && i < 15) {
						maskAOMCID.append("*");
					} else {
						maskAOMCID.append(aocId.charAt(i));
					}
				}
					
				AOMLog.d(LOGTAG, "Success to Login. AOMC_ID: " + aocId + ", TYPE: " + getTypeString());
				AOMLog.v(LOGTAG, "2.14", "SUCCESS", "Success to Login. AOMC_ID: " + maskAOMCID + ", TYPE: " + getTypeString());
				
				m_loginState = STATE_LOGIN_COMPLETED;
				m_retryLoginCount = 0;
				
				/**
				 * Compare with last AOMCID. 
				 * If AOMCID is changed, Send RE-REGISTRATION Intent to Application Level.
				 */
				boolean isAomcIdChanged = false;
				// A new or changed ID is stored, and every application's token is blanked because
				// tokens issued under the old ID are no longer kept.
				if(m_aocId == null || !m_aocId.equals(aocId)) {
					/**
					 * Update AOMC ID with new AOMC ID.
	                 * Reset the token of all applications to empty String("")
	                 */
					AOMDBManager db = m_manager.getDBManager();
				
					AOMDBManager.BaseInfomation info = db.getBaseInfomation();
					info.setAocId(aocId);
					db.setBaseInfomation(info);
					db.updateAppInfomation("token", "", null /** updates all */);
					
					isAomcIdChanged = true;
					
					m_aocId = aocId;
				}
				
				/* Start Keep Alive */
				startKeepAlive();
				
				// Keep-alive is started before listeners are notified.
				FireOnLoginCompleted(this);
				
				
				
				// The re-register broadcast goes out only if the ID changed and checkLoginPossible
				// did not just report that no app is registered.
				if(isAomcIdChanged && !m_isFirstLogin) {
					AOMLog.d(LOGTAG, "RECEIVE NEW AOMC-ID!!! Send RE-REGISTER Intent to Applications : onLoginResult : Session : AOMLoginManager");
					m_manager.getMessageBroadcaster().sendReregisterRequest();
				}
				
				/***** 
				 * When Wi-Fi login is completed,
				 * 3G Session logs out.
				 *****/
				if(m_type == SESSION_TYPE_WIFI) {
					// Wi-Fi completion logs out 3G. Because Wi-Fi is now COMPLETED, the 3G logout
					// sends no server logout request.
					AOMLog.d(LOGTAG, "Wi-Fi Session Login is Completed. Disconnect 3G Session now. : onLoginResult : Session : AOMLoginManager");
					m_3GSession.logout();
				}

			}
			
		}
		
		
		/**
		 * Called when the TCP communication is disconnected.
		 * It means that AOMC <-> Server communication is disconnected.
		 */
		public void onDisconnected() {
			AOMLog.i(LOGTAG, "#@onDisconnected() TYPE:" + getTypeString());
			
			// While still active, pending retries are cancelled and FireOnDisconnected runs. That
			// may start a 3G login or arm retry alarms, depending on the other session.
			if(m_loginState != STATE_NOT_LOGIN) {
				AOMLog.v(LOGTAG, "5", "EVENT  ", "Session was disconnected! TYPE: " + getTypeString());
				
				forcedStopTryingCISLogin();
				/***
				 * Fire onDisonnected event immediately.
				 */
				FireOnDisconnected(this);
				
			} else {
				
				// Already logged out, so the method only releases the forced mobile connection if
				// it is up.
				if(m_type == SESSION_TYPE_3G) {
					if( ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext()) ) {
						delayedStopForce3G();
					}
				}
				
				
			}
			
			if(m_type == SESSION_TYPE_3G) {
				stopForcedUsing3GHandler();
			} 
			
			m_loginState = STATE_NOT_LOGIN;
			
			// Pushes the new state to the config app.
			sendLoginStatusToConfig(0);
			
			
			/***
			 * Check Adaptive Keep Alive is Timed-Out.
			 * If it's true, retry WiFi Login after 1 second.
			 *
			 */
			if(m_type == SESSION_TYPE_WIFI && m_isKeepAliveTimedOut && m_lastSucceedKAInterval > 0) {
				AOMLog.d(LOGTAG, "WiFi Session was Disconnected by Keep-Alive Timeout. Re-try WiFi Login");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startLoginWithWiFiNetwork();
					}
				}, 1 * 1000);
			}
		}
		
		
		
		/**
		 * Called when the AAS query returns no list. The cache is dropped so the next attempt
		 * queries again.
		 */
		public void onReceiveServerListFailed() {
			AOMLog.e(LOGTAG, "#@Fail to get AOMServerList! TYPE: " + getTypeString());
			AOMLog.v(LOGTAG, "2.8", "FAIL   ", "Fail to get AOM Server List. TYPE: " + getTypeString());
			
			m_isNeededAASResult = false;
			
			
			m_lastAOMServerList = null;
			m_manager.getDBManager().deleteAOMServerInfo();
			
			
			sendLoginStatusToConfig(0);
			m_loginState = STATE_NOT_LOGIN;
			
			
			/**
			 * Get fail reason.
			 */
			int reason = m_aas.getFailReason();
			m_aas.getRateControlWaitTime();
			
			
			
			/**
			 * If fail reason is 'Rate Control Failure Reason', 
			 * then m_retryAASQueryCount will not be increased and goes directly to FireOnLoginFailed.
			 * and also, AOM will set Rate Control Login Request Alarm.
			 */
			if(reason == AASQueryManager.FAIL_REASON_AAS_RESPONSE_RATE_CONTROL_FAILED) {
				// A rate-control failure fails at once and does not retry. FireOnLoginFailed then
				// reads the wait time from m_aas to set the rate-control alarm.
				FireOnLoginFailed(this, AOMResultCode.RC_Rate_Control);
				m_retryAASQueryCount = 0;
			} else {

				// The count starts at 0 and processServerList resets it. Failures one to three
				// retry after AAS_QUERY_RETRY_INTERVAL (1000 ms) with the count at 0, 1 and 2. The
				// fourth failure finds 3 > 2 and fails with RC_Connect_Fail for a DNS failure, or
				// RC_Server_Error otherwise.
				if(m_retryAASQueryCount > MAX_RETRY_AAS_QUERY_COUNT) {
					if(reason == AASQueryManager.FAIL_REASON_DNS_QUERY_FAILED) {
						FireOnLoginFailed(this, AOMResultCode.RC_Connect_Fail);
					} else {
						FireOnLoginFailed(this, AOMResultCode.RC_Server_Error);
					}
					m_retryAASQueryCount = 0;
				} else {
					// The retry goes back through the same entry point a fresh login would use for
					// this session type.
					Runnable r = new Runnable() {
						public void run() {
							if(m_type == SESSION_TYPE_3G) {
								if(m_isHIPRIAvailableDevice) {
									startLoginWith3GNetwork();
								} else {
									login();
								}
							} else {
								login();
							}
						}
					};
					// Incremented before posting, so the log shows the retry as 1, 2 or 3.
					m_retryAASQueryCount++;
					AOMLog.v(LOGTAG, "2.7", "TRY    ", "Retry to [ " + String.valueOf(m_retryAASQueryCount) + " ]th login after 1 second. TYPE: " + getTypeString());
					
					Handler h = new Handler();
					h.postDelayed(r, AAS_QUERY_RETRY_INTERVAL);
				}
			}
		}
		
		/**
		 * When AAS Query successfully finishes, this method is called.
		 * 
		 * @param serverCount
		 * @param serverIpList
		 * @param serverPortList
		 * @param serverTypeList
		 */
		public void onReceiveServerList(int serverCount, long serverIpList[], int serverPortList[], int serverTypeList[]) {
			// Cleared first, so a repeated processServerList call does not run this session's
			// request twice.
			m_isNeededAASResult = false;
			
			boolean ret = false;
			
			// Re-read right before sending because the SIM values may have loaded since
			// prepareNeededInfo ran.
			m_networkOperator = m_usimHandler.getNetworkOperator();
			m_simOperator = m_usimHandler.getSimOperator();
			m_usimPhoneNumber = m_usimHandler.getPhoneNumber();
			
			// Invalid operators lower the counter so the retry branch below runs. A counter of 0
			// drops to -1, passes -1 < 0, goes back to 0 and retries after 3000 ms. This repeats
			// for as long as the operators stay invalid.
			if(m_networkOperator == null || m_simOperator == null ||
					m_networkOperator.length() <= 0 || m_networkOperator.equals("0") ||
					m_simOperator.length() <= 0 || m_simOperator.equals("0") ) {
				AOMLog.e(LOGTAG, "NetOp("+m_networkOperator+") or SimOp("+m_simOperator+") is Invalid!! Try to get them after few seconds.");
				m_retryLoginCount--;
			} else simChecks: {
				// A phone number or SIM that can't log in breaks out to the failure below.
				if(m_usimPhoneNumber.length() == 0) {
					AOMLog.e(LOGTAG, "#@ !!!! Phone Number is not found! Can' Login!! : onReceiveServerList : AOMLoginManager");
					break simChecks;
				}
				
				// A number of "0" or fewer than six characters, such as "12345", is rejected.
				if(m_usimPhoneNumber.equals("0") || m_usimPhoneNumber.length() < 6) {
					AOMLog.e(LOGTAG, "#@ !!!! Phone Number[" + m_usimPhoneNumber + "] is not valid! Can' Login!! : onReceiveServerList : AOMLoginManager");
					break simChecks;
				}
				
				// Only SIM operator 45005 passes here, whatever OPTION_ROAMING_SUPPORTED says.
				if(!m_simOperator.equals("45005")) {
					AOMLog.e(LOGTAG, "#@ !!!! It's NOT SKT USIM! Can' Login!! : onReceiveServerList : AOMLoginManager");
					break simChecks;
				}
				
				// For Wi-Fi the SSID and RSSI are only logged. They do not affect the request.
				if(m_type == SESSION_TYPE_WIFI) {
					WifiManager wm = (WifiManager)m_manager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					String ssid = wm.getConnectionInfo().getSSID();
					int rssi = WiFiHealthChecker.getRSSILevel(m_manager.getApplicationContext(),  500, 100);
					AOMLog.i(LOGTAG, "[== WiFi Info ==] SSID : " + ssid + ", RSSI : " + String.valueOf(rssi));	
				}
				
		        
		        if(checkCommonSMSAvailableDevice()) {
		        	m_commonSMSSupported = "true";
		        } else {
		        	
		        	m_commonSMSSupported = "false";
		        }
		        
		        // The 3G session's network type is reported even when the Wi-Fi session is the one
		        // logging in.
		        if(get3GSession().getDataNetworkType() == SESSION_NETTYPE_LTE) {
		        	m_dataNetworkType = "LTE";
		        } else {
		        	m_dataNetworkType = "3G";
		        }
		        
		
		        /**
		         * If the AOMC ID doesn't contain the current Phone Number,
		         * AOMC ID and application tokens must be removed!
		         */
		        if(m_aocId != null && !m_aocId.contains(m_usimPhoneNumber)) {
		        	AOMLog.e(LOGTAG, "#@ !!!! Phone Number[" + m_usimPhoneNumber + "] not matched with AOMCID["+m_aocId+"]! Initialize AOMC ID and 3rd party application token!! : onReceiveServerList : AOMLoginManager");
					AOMLog.d(LOGTAG, "PhoneNumber or IMSI is Changed. Reset Applications' token : login : AOMLoginManager!");
					
					// An ID that does not contain the current phone number is cleared, and so are
					// all app tokens. String.contains is used, so an empty ID also lands here
					// whenever the number is non-empty.
					m_manager.getApplicationManager().resetAppTokens();
					
					m_aocId = "";
					
					AOMDBManager.BaseInfomation info = m_manager.getDBManager().getBaseInfomation();
					info.setAocId(m_aocId);
					info.setPhoneNumber(m_usimPhoneNumber);
					info.setImsi(m_usimImsi);
					
					m_manager.getDBManager().setBaseInfomation(info);
		        } 
		        
		        
				// A false return is handled as a failed send by the retry logic below.
				ret = m_manager.requestAOMCLogin(m_type, 
						m_localIp, 
						m_usimPhoneNumber,
						m_usimImsi,
						serverCount, 
						serverIpList, 
						serverPortList, 
						serverTypeList,
						m_devMode,
						m_aocId,
						m_networkOperator,
						m_simOperator,
						m_osName,
						m_osVersion, 
						m_osFingerPrint,
						m_currVersion,
						m_devModel,
						m_commonSMSSupported,
						m_dataNetworkType
						);
				
				if(!ret) {
					/*
					 * try once more..
					 */
					AOMLog.e(LOGTAG, "requestAOMCLogin returns false. TYPE: " + getTypeString());
					
				}
			
			}
				
			
			
			if(!ret) {
				// With MAX_RETRY_CIS_TRY_COUNT = 0, a failed send or SIM check fails at once with
				// -100, except in the operator case above, where the counter was lowered.
				if(m_retryLoginCount < MAX_RETRY_CIS_TRY_COUNT) {
					m_retryLoginCount++;
					AOMLog.v(LOGTAG, "2.10", "FAIL   ", "send login request failed.. retry after 3 seconds.. TYPE: " + getTypeString());
					delayedAOMLoginRequest();
				} else {
					AOMLog.v(LOGTAG, "2.10", "FAIL   ", "Fail to Login. TYPE: " + getTypeString());
					// Final send failure: pending retries are cancelled and RC_Internal_Error is
					// reported.
					forcedStopTryingCISLogin();
					m_loginState = STATE_NOT_LOGIN;
					FireOnLoginFailed(this, AOMResultCode.RC_Internal_Error);
					m_retryLoginCount = 0;
				}
			}
		}

		public boolean isNeededAASResult() {
			return m_isNeededAASResult;
		}
		
		public String getLoginTimeStamp() {
			return m_loginTimeStamp;
		}
		
		public String getLogoutTimeStamp() {
			return m_logoutTimeStamp;
		}
		
		public String getTypeString() {
			return (m_type == SESSION_TYPE_3G) ? SESSION_TYPE_3G_STR : SESSION_TYPE_WIFI_STR;
		}
		
		public void setLastSucceedKAInterval(int interval) {
			m_lastSucceedKAInterval = interval;
		}
		
		/**
		 * Stores the flag. If the Wi-Fi session is already logged out and an earlier interval had
		 * succeeded, a Wi-Fi login is retried after 1 s.
		 */
		public void setKeepAliveTimedOut(boolean isKeepAliveTimedOut) {
			AOMLog.d(LOGTAG, "IN [isKeepAliveTimedOut : "+String.valueOf(isKeepAliveTimedOut)+"] : setKeepAliveTimedOut : Session : AOMLoginManager");
			
			m_isKeepAliveTimedOut = isKeepAliveTimedOut;
			
			if(m_type == SESSION_TYPE_WIFI && m_loginState == STATE_NOT_LOGIN && isKeepAliveTimedOut && 
					m_lastSucceedKAInterval > 0) {
				AOMLog.d(LOGTAG, "WiFi Session was Disconnected by Keep-Alive Timeout. Re-try WiFi Login : setKeepAliveTimedOut : Session : AOMLoginManager");
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startLoginWithWiFiNetwork();
					}
				}, 1 * 1000);
			}
		}
		
		/**
		 * Chooses the keep-alive type and interval and passes them to the manager. The timed-out
		 * flag is cleared on every path, so it affects only one start.
		 */
		public boolean startKeepAlive() {
			AOMLog.d(LOGTAG, "IN startKeepAlive : Session : AOMLoginManager");

			int sessionType = m_type;
			if(sessionType == SESSION_TYPE_3G) {
				// On 3G, network operator 45005 selects the SKT subtype with a fixed interval of
				// 0. Any other operator uses the adaptive logic below.
				if (m_usimHandler.getNetworkOperator().equals("45005")) {
					sessionType = AOMLoginManager.SESSION_TYPE_3G_SKT;
				} else {
					sessionType = AOMLoginManager.SESSION_TYPE_3G_OTHER;
				}
			} else if(sessionType == SESSION_TYPE_WIFI) {
				/***
				 * Check there is SSID changed..
				 */
				WifiManager wm = (WifiManager)m_manager.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				String ssid = wm.getConnectionInfo().getSSID();
				// A new SSID resets the adaptive state, so a learned interval is not reused on a
				// different Wi-Fi network.
				if(!ssid.equals(m_lastSSID)) {
					AOMLog.d(LOGTAG, "SSID is changed. Start Adaptive Keep-Alive with Default Interval");
					m_lastSSID = ssid;
					setKeepAliveTimedOut(false);
					setLastSucceedKAInterval(0);
				}
			}

			int interval = 0;
			boolean isFixedInterval = false;
			if(sessionType == AOMLoginManager.SESSION_TYPE_3G_SKT) {
				isFixedInterval = true;
				interval = 0;
			} else {
				// Worked cases: not timed out with a last success of 600000 gives adaptive from
				// 600000. Timed out with 600000 gives fixed 600000. Timed out with no success
				// gives adaptive from MIN_KEEP_ALIVE_INTERVAL (300000).
				if(!m_isKeepAliveTimedOut) {
					/*** 
					 * Adaptive Keep-Alive 
					 ***/
					AOMLog.d(LOGTAG, "Start Adaptive Keep-Alive. : startKeepAlive : Session : AOMLoginManager");
					isFixedInterval = false;
					
					if(m_lastSucceedKAInterval > 0) {
						AOMLog.d(LOGTAG, "Last Keep-alive Interval is "+String.valueOf(m_lastSucceedKAInterval)+" ms. start with this value. : startKeepAlive : AOMLoginManager");
						interval = m_lastSucceedKAInterval;
					}
					
				} else {
					/***
					 * NOT Adaptive!
					 */
					if(m_lastSucceedKAInterval > 0) {
						AOMLog.d(LOGTAG, "Last Keep-Alive is TIMED-OUT. Start Fixed Keep-alive with interval("+String.valueOf(m_lastSucceedKAInterval)+") : startKeepAlive : Session : AOMLoginManager");
						isFixedInterval = true;
						interval = m_lastSucceedKAInterval;
						m_isKeepAliveTimedOut = false;
					} else {
						AOMLog.d(LOGTAG, "Last Keep-Alive was First trying but TIMED-OUT. restart Keep-Alive with MIN_KEEP_ALIVE_INTERVAL : startKeepAlive : Session : AOMLoginManager");
						isFixedInterval = false;
						interval = MIN_KEEP_ALIVE_INTERVAL;
						m_isKeepAliveTimedOut = false;
						
					}
				}
			}

			m_isKeepAliveTimedOut = false;

			return m_manager.startKeepAlive(sessionType, interval, isFixedInterval);
		}
	}; // End of Class Session.

	
	
	/**
	 * Constructor.
	 * 
	 * @param manager
	 * 				An instance of AOMClientManager.
	 */
	public AOMLoginManager(AOMClientManager manager) {
		// The constructor only stores the manager. Init does all setup and must be called before
		// other methods.
		m_manager = manager;
	}
	
	
	/**
	 * Initialization.
	 */
	public void Init() {
		AOMLog.d(LOGTAG, "IN Init : AOMLoginManager");
		// Runs before m_usimHandler and the sessions are created in this method. startLogin calls
		// it again once they exist.
		prepareNeededInfo();
		
		m_cc = new ConnectivityControl(this);
		
		/* Register connectivitychange BroadcastReceiver */
		try {
			// m_cc receives connectivity, Wi-Fi state and airplane-mode broadcasts and drives this
			// class through the ConnectivityControlListener methods at the end of the file.
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction ("android.net.wifi.STATE_CHANGE");
			m_manager.getApplicationContext().registerReceiver(m_cc, filter);
			
			/* Register AIRPLANEMODE BroadcastReceiver */
			IntentFilter serviceStateintentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			m_manager.getApplicationContext().registerReceiver(m_cc,serviceStateintentFilter);
			
			
			m_listListener = new ArrayList<IAOMLoginListener>();
			
	
			m_usimHandler = new UsimHandler(m_manager.getApplicationContext());
			
			/**
			 * Load Base Informations from DB.
			 */
			AOMDBManager.BaseInfomation baseInfomation = m_manager.getDBManager().getBaseInfomation();
			try {
				baseInfomation.getNoPopupChecked();
			} catch (Exception e) {
				
			}
			
			// A missing cache becomes an empty list. login tests its size, so an empty list still
			// triggers a query.
			m_lastAOMServerList = m_manager.getDBManager().getAOMServerInfo();
			if(m_lastAOMServerList == null) {
				m_lastAOMServerList = new ArrayList<AomServerInfo>();
			}
			
			m_3GSession = new Session(SESSION_TYPE_3G);
			m_WiFiSession = new Session(SESSION_TYPE_WIFI);
			
			// A list goes to processServerList. Null means failure and goes to each session still
			// waiting. Afterwards the thread and m_aas are discarded so the next query builds new
			// ones.
			m_AASResultHandler = new Handler() {
				public void handleMessage(Message msg) {
					AOMLog.d(LOGTAG, "IN handleMessage : m_AASResultHandler : AOMLoginManager");
					@SuppressWarnings("unchecked")
					ArrayList<AomServerInfo> infoList = (ArrayList<AomServerInfo>) msg.obj;
					if (infoList != null) {
						AOMLog.d(LOGTAG, "AAS Querty Completed successfully. : m_AASResultHandler : AOMLoginManager ");
						processServerList(infoList);
					 }  else {
						 AOMLog.d(LOGTAG, "AAS Querty FAILED! Call Session.onReceiveServerListFailed : m_AASResultHandler : AOMLoginManager ");
						 if(m_3GSession.isNeededAASResult()) {
							 m_3GSession.onReceiveServerListFailed();
						 }
						 if(m_WiFiSession.isNeededAASResult()) {
							 m_WiFiSession.onReceiveServerListFailed();
						 }
							
					 }
					if(m_AASQueryThread != null) {
						m_AASQueryThread.interrupt();
						m_AASQueryThread = null;
						m_aas = null;
					}
					
					
				}
				
			};
			
			// A healthy Wi-Fi starts the Wi-Fi login. An unhealthy one puts the Wi-Fi session back
			// to NOT_LOGIN and falls back to the mobile login.
			m_wifiHealthCheckResultHandler = new Handler() {
				public void handleMessage(Message msg) {
					AOMLog.d(LOGTAG, "IN handleMessage : m_wifiHealthCheckResultHandler : AOMLoginManager");
					Boolean result = (Boolean)msg.obj;
					if(result) {
						AOMLog.d(LOGTAG, "WiFi Health Check Returns TRUE : : m_wifiHealthCheckResultHandler : AOMLoginManager");
						AOMLog.v(LOGTAG, "2", "SUCCESS", "Success WiFi Health check");
						// Start AOM Login with WiFi.
						m_WiFiSession.login();
					} else {
						AOMLog.e(LOGTAG, "WiFi Heath Check Failed! : m_wifiHealthCheckResultHandler : AOMLoginManager");
						AOMLog.v(LOGTAG, "2", "FAIL   ", "Fail to WiFi Health check");
						// Disconnect from Wi-Fi network and connect to 3G network.
						m_WiFiSession.setLoginState(STATE_NOT_LOGIN);
						startLoginWith3GNetwork();
					}
					// The reference is dropped only while the thread is still alive. A finished
					// thread stays referenced until startLoginWithWiFiNetwork replaces it.
					if(m_wifiHealthCheckThread != null) {
						if(m_wifiHealthCheckThread.isAlive()) {
							m_wifiHealthCheckThread.interrupt();
							m_wifiHealthCheckThread = null;
						}
					}
				}
			};
			
			// Runs before startLogin so a device without HIPRI has the 3G preference turned off
			// before the first login.
			checkHIPRIAvailableDevice();
			startLogin();
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "o : " + AOMLog.PrintException(e) + " : init : AOMLoginManager");
		}
	}
	
	
	public boolean checkHIPRIAvailableDevice() {
		AOMLog.d(LOGTAG, "IN checkHIPRIAvailableDevice : AOMLoginManager");
		// A device without HIPRI cannot prefer 3G, so the option is forced off.
		m_isHIPRIAvailableDevice = AOMClientManager.getHIPRIAvailablity();
		
		if(!m_isHIPRIAvailableDevice) {
			OPTION_3G_PREFERRED = false;
		}
		
		return m_isHIPRIAvailableDevice;
	}
	
	
	/**
	 * Check Common SMS supporting available
	 * @return
	 */
	public boolean checkCommonSMSAvailableDevice() {
		AOMLog.d(LOGTAG, "IN checkCommonSMSAvailableDevice : AOMLoginManager");
		// The manager's answer is cached in m_isCommonSMSAvailableDevice and also returned.
		m_isCommonSMSAvailableDevice = AOMClientManager.getCommonSMSAvailablity();

		return m_isCommonSMSAvailableDevice;
	}
	
	
	/**
	 * Get Login Session for 3G
	 * 
	 * @return
	 * 				Session class for 3G Login.
	 */
	public Session get3GSession() {
		return m_3GSession;
	}

	
	
	
	/**
	 * Get Login Session for WiFi
	 * 
	 * @return
	 * 				Session class for WiFi Login.
	 */
	public Session getWiFiSession() {
		return m_WiFiSession;
	}
	
	
	
	/**
	 * Check can be available to AOM Service. 
	 * 
	 * @return
	 * 			Returns 1 is Service is Available.
	 * 			Returns 0 Otherwise.
	 */
	public int checkServiceAvailable() {
		AOMLog.d(LOGTAG, "IN checkServiceAvailable : AOMLoginManager");
		// Returns 0 unless the service is enabled, a phone number is present and the operator
		// check passes.
		int enabled = m_manager.IsAOMEnabled();
		if (enabled != 1) {
			AOMLog.v(LOGTAG, "4.1", "FAIL   ", "AOM was Disabled.");
			return 0;
		} else {
			AOMLog.d(LOGTAG, "AOM was Enabled : checkServiceAvailable : AOMLoginManager");
		}
		
		if(m_usimHandler == null) {
			m_usimHandler = new UsimHandler(m_manager.getApplicationContext());
		}
		
		String m_deviceName = android.os.Build.MODEL;

		String mdn = m_usimHandler.getPhoneNumber();
		
		AOMLog.d(LOGTAG, "Current Phone Number    : " + mdn + " : checkServiceAvailable : AOMLoginManager");
		
		if(mdn.length() == 0) {
			AOMLog.e(LOGTAG, "#@ !!!! Phone Number is not found! : checkServiceAvailable : AOMLoginManager");
			return 0;
		} else if (checkSKTSIMAndNetworkOperator() == false) {
			return 0;
		}

		return 1;
	}
	
	/**
	 * Check the USIM and Network service operator enable.
	 * 
	 * @return
	 * 			true if it's SKT USIM and Network is available.
	 */
	public boolean checkSKTSIMAndNetworkOperator() {
		// Compares the current operators with the values stored on the last read. If stored SIM is
		// 45005 and current SIM is empty, it passes as not yet loaded. SIM 45005 with a non-45005
		// network fails unless roaming is supported. Any other SIM passes only if nothing has
		// loaded yet, for example network 45005 with both SIM values empty when roaming is off.
		boolean result = true;
		
		String networkOperator = m_usimHandler.getNetworkOperator();
		String simOperator = m_usimHandler.getSimOperator();
		
		
		AOMLog.d(LOGTAG, "ROAMING_SUPPORTED       : " + OPTION_ROAMING_SUPPORTED + " : checkSKTSIMAndNetworkOperator : AOMLoginManager");
		AOMLog.d(LOGTAG, "Current Network Operator: " + networkOperator + " : checkSKTSIMAndNetworkOperator : AOMLoginManager");
		AOMLog.d(LOGTAG, "Current Sim Operator    : " + simOperator + " : checkSKTSIMAndNetworkOperator : AOMLoginManager");
		
		/**
		 * The stored operator is SKT but the current one isn't loaded yet.
		 */
		boolean isStoredSKTOperator;
		if(OPTION_ROAMING_SUPPORTED) {
			isStoredSKTOperator = m_simOperator.equals("45005") && simOperator.length() == 0;
		} else {
			isStoredSKTOperator = (m_networkOperator.equals("45005") && networkOperator.length() == 0) ||
					(m_simOperator.equals("45005") && simOperator.length() == 0);
		}
		if(isStoredSKTOperator) {
			return true;
		}
		
		if(simOperator.equals("45005")) {
			if(!OPTION_ROAMING_SUPPORTED && !networkOperator.equals("45005")) {
				AOMLog.v(LOGTAG, "4.1", "FAIL   ", "It's not SKT Network / USIM.. Can't login.");
				result = false;
			}
		} else {
			boolean isNotLoaded;
			if(OPTION_ROAMING_SUPPORTED) {
				isNotLoaded = networkOperator.length() != 0 && m_simOperator.length() == 0 && simOperator.length() == 0;
			} else {
				isNotLoaded = networkOperator.equals("45005") && m_simOperator.length() == 0 && simOperator.length() == 0;
			}
			
			if(isNotLoaded) {
				AOMLog.w(LOGTAG, "USIM operator information isn't loaded yet! : checkServiceAvailable : AOMLoginManager");
			} else {
				AOMLog.v(LOGTAG, "4.1", "FAIL   ", "It's not SKT Network / USIM.. Can't login.");
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Check the possible to login.
	 * 
	 * @return
	 */
	public boolean checkLoginPossible() {
		// Besides the check, this has side effects: the cached server list is deleted when the
		// stored ID is null or empty, and with no registered app it broadcasts a re-register
		// request and sets m_isFirstLogin.
		AOMLog.d(LOGTAG, "IN checkLoginPossible : AOMLoginManager");
		if(checkServiceAvailable() == 1) {
			AOMLog.d(LOGTAG, "checkServerAvailable is OK. : checkLoginPossible : AOMLoginManager");
		} else {
			return false;
		}
		
		/**
		 * If AOMC-ID doesn't exist, delete the stored AOM Server List.
		 */
		
		AOMDBManager.BaseInfomation info = m_manager.getDBManager().getBaseInfomation();
		String aomcID = "";
		try {
			aomcID = info.getAocId();
		} catch (Exception e) {
			
		}
		
		if(aomcID == null) {
			AOMLog.e(LOGTAG, "aomcID is null : checkLoginPossible : AOMLoginManager");
			m_lastAOMServerList = null;
			m_manager.getDBManager().deleteAOMServerInfo();
		} else if(aomcID.length() == 0) {
			AOMLog.e(LOGTAG, "aomcID length is 0 : checkLoginPossible : AOMLoginManager");
			m_lastAOMServerList = null;
			m_manager.getDBManager().deleteAOMServerInfo();
		}

		
		/*** 
		 * Check there is no installed 3rd party applications using AOM.
		 **/
		ArrayList<AOMDBManager.AppInfomation> appList = m_manager.getApplicationManager().getApplicationList();
		// With no app registered there is nothing to deliver pushes to, so login is refused.
		if(appList == null || (appList != null && appList.size() <= 0)) {
			AOMLog.d(LOGTAG, "#@No installed APP use PUSH! : checkLoginPossible : AOMLoginManager");
			m_manager.getMessageBroadcaster().sendReregisterRequest();
			m_isFirstLogin = true;
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Starts AOM Login process.
	 */
	void startLogin() {
		AOMLog.d(LOGTAG, "IN startLogin : AOMLoginManager");
		AOMLog.d(LOGTAG, "================== START AOM LOGIN ===================");
		
		AOMLog.v(LOGTAG, "2", "TRY    ", "Start Login..");
		
		// Refreshes the SIM values, stored ID and 3G preference before deciding.
		prepareNeededInfo();

		if(checkLoginPossible() == false) {
			return;
		}
		
		if(OPTION_3G_PREFERRED)  {
			AOMLog.w(LOGTAG, "//////////////////////////////////////");
			AOMLog.w(LOGTAG, "// 3G PREFERRED OPTION was turned ON! ");
			AOMLog.w(LOGTAG, "//////////////////////////////////////");
		} else {
			AOMLog.w(LOGTAG, "//////////////////////////////////////");
			AOMLog.w(LOGTAG, "// 3G PREFERRED OPTION was turned OFF! ");
			AOMLog.w(LOGTAG, "//////////////////////////////////////");
		}
		
		// Check WiFi and 3G network state then try to login each.
		
		boolean isWiFiAvailable = ConnectivityControl.IsWifiAvailable(m_manager.getApplicationContext());
		boolean is3GAvailable = ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext());
		
		AOMLog.d(LOGTAG, "isWiFiAvailable: " + Boolean.toString(isWiFiAvailable) + " : startLogin : AOMLoginManager");
		AOMLog.d(LOGTAG, "is3GAvailable: " + Boolean.toString(is3GAvailable) + " : startLogin : AOMLoginManager");
		
		/*
		 * If OPTION_3G_PREFERRED is FALSE and WiFi is available, start Login with WiFi.
		 * Then try to Login with 3G.
		 */
		if(m_isHIPRIAvailableDevice) {
			
			// HIPRI devices start the Wi-Fi health check unless 3G is preferred, and then also
			// start the mobile path. Other devices call login directly on each network that is up.
			if(!OPTION_3G_PREFERRED && isWiFiAvailable) {
				startLoginWithWiFiNetwork();
			} 
			
			startLoginWith3GNetwork();
			
		} else {
			if (isWiFiAvailable)
				m_WiFiSession.login();
			
			if(is3GAvailable) 
				m_3GSession.login();
		}
	}
	
	/**
	 * Start AOM Login with 3G network.
	 */
	void startLoginWith3GNetwork() {
		AOMLog.d(LOGTAG, "IN startLoginWith3GNetwork : AOMLoginManager");
		AOMLog.d(LOGTAG, "================ START AOM LOGIN With 3G =================");
		
		if(checkLoginPossible() == false) {
			return;
		}
		
		// Removes any pending loop run first so only one chain of m_start3GRunnable is active. It
		// also returns a waiting 3G session to NOT_LOGIN.
		stopForcedUsing3GHandler();
		
		// No mobile login once Wi-Fi has completed, because Wi-Fi completion itself logs 3G out.
		if(m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED) {
			AOMLog.d(LOGTAG, "Wi-Fi Session Already Login completely.");
			return;
		}
		
		
		AOMLog.v(LOGTAG, "2", "TRY    ", "Start Login with 3G Network");
		
		
		/**
		 * Start 3G always-on handler.
		 */
		// Initialize Always-On 3G Handler.
		if(m_start3GHandler != null) {
			m_start3GHandler = null;
		}
		m_start3GHandler = new Handler();
		// The loop restarts with a clean miss count and first runs 3 s later.
		m_repeatCountForStartForce3G = 0;
		
		// Start runnable handler.
		m_start3GHandler.postDelayed(m_start3GRunnable, 3*1000);
		
		

		/***
		 * Check 3G Connectivity Information.
		 * If Data connection is already on, then AOMC start Login immediately.
		 * 
		 */		
		
		if(!ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext())) {
			AOMLog.v(LOGTAG, "2", "TRY    ", "Try to connect HIPRI first..");
			AOMLog.d(LOGTAG, "#@Try to connect to Sepecial Network Feature before Login..  : startLoginWith3GNetwork : AOMLoginManager");
			// Without mobile data the session only waits. stopForcedUsing3GHandler puts this state
			// back to NOT_LOGIN.
			m_3GSession.setLoginState(STATE_WAIT_NETWORK_CONNECTED);
		} else {
			AOMLog.d(LOGTAG, "#@Special 3G Connection is available. : startLoginWith3GNetwork : AOMLoginManager");
			m_3GSession.login();
		}
		
		
	};
	
	
	
	/**
	 * Start AOM Login with WiFi network.
	 */
	void startLoginWithWiFiNetwork() {
		AOMLog.d(LOGTAG, "IN startLoginWithWiFiNetwork : AOMLoginManager");
		AOMLog.d(LOGTAG, "============== START AOM LOGIN With WiFi ===============");
		
		if(checkLoginPossible() == false) {
			return;
		}
		
		/**
		 * Check WiFi Status!
		 */
		boolean isWiFiAvailable = ConnectivityControl.IsWifiAvailable(m_manager.getApplicationContext());
		if(!isWiFiAvailable) {
			AOMLog.e(LOGTAG, "Wi-Fi is Unavailable! : startLoginWithWiFiNetwork : AOMLoginManager");
			return;
		}
		// Starts only from NOT_LOGIN, so a waiting, in-progress or completed Wi-Fi session is left
		// alone.
		if(m_WiFiSession.getLoginState() != STATE_NOT_LOGIN) {
			AOMLog.d(LOGTAG, "Wi-Fi Session Already Login progress or completed");
			return;
		}
		
		AOMLog.v(LOGTAG, "2", "TRY    ", "Start Login with Wi-Fi Network");
		if(isHIPRIAvailableDevice()) {
			AOMLog.v(LOGTAG, "2", "TRY    ", "Try to Check Wi-Fi is Healthy..");
			
			// The session waits while the health check runs. m_wifiHealthCheckResultHandler then
			// either calls login or falls back to mobile.
			m_WiFiSession.setLoginState(STATE_WAIT_NETWORK_CONNECTED);
			
			/***
			 * Initialize WiFiHealthChecker if it is null.
			 */
			if(m_wifiChecker == null) {
				m_wifiChecker = new WiFiHealthChecker(this);
				m_wifiChecker.init();
			}
			
			// Only one health-check thread runs at a time. The checker object is reused between
			// runs.
			if(m_wifiHealthCheckThread != null && m_wifiHealthCheckThread.isAlive()) {
				AOMLog.d(LOGTAG, "Wi-Fi Health checker is already running..");
			} else {
				m_wifiHealthCheckThread = new Thread(m_wifiChecker);
				m_wifiHealthCheckThread.start();
			}
			
		} else {
			m_WiFiSession.login();
		}
	};
	
	
	/**
	 * Disconnect with WiFi network first.
	 */
	void stopLoginWithWiFiNetwork() {
		// Stops a running health check, then logs the Wi-Fi session out, which sends the server
		// logout request when the rules in Session.logout allow it.
		AOMLog.d(LOGTAG, "IN stopLoginWithWiFiNetwork : AOMLoginManager");
		
		/**
		 * Stop WiFi Health Checking before disconnect 
		 * with WiFi network.
		 */
		if(m_wifiHealthCheckThread != null) {
			if(m_wifiHealthCheckThread.isAlive()) {
				m_wifiHealthCheckThread.interrupt();
				m_wifiHealthCheckThread = null;
				m_wifiChecker = null;
			}
		}
		
				
		/**
		 * Logout SKTAOM WiFi Session.
		 */
		m_WiFiSession.logout();
	};
	
	
	
	
	void disconnectWithWiFiNetwork() {
		// Same as stopLoginWithWiFiNetwork but uses Session.disconnect, so no logout request goes
		// to the server.
		AOMLog.d(LOGTAG, "IN stopLoginWithWiFiNetwork : AOMLoginManager");
		
		/**
		 * Stop WiFi Health Checking before disconnect 
		 * with WiFi network.
		 */
		if(m_wifiHealthCheckThread != null) {
			if(m_wifiHealthCheckThread.isAlive()) {
				m_wifiHealthCheckThread.interrupt();
				m_wifiHealthCheckThread = null;
				m_wifiChecker = null;
			}
		}
		
				
		/**
		 * Disconnect SKTAOM WiFi Session.
		 */
		m_WiFiSession.disconnect();
	};

	
	
	
	/**
	 * Prepare needed informations from local DB.
	 * Check AAS Domain and initialize local DB if needed.
	 */
	void prepareNeededInfo() {
		// These m_-prefixed names are locals holding the DB-stored values. They stay "" and 1 if
		// no record exists. The method also picks the 3G preference: 3G is preferred only when
		// use3G is 1 and the device supports HIPRI.
		String m_phoneNumber = "";		// DB Stored phone Number Which which we got from USIM in last AOMCID registration.
		String m_imsi = "";				// DB Stored IMSI Which which we got from USIM in last AOMCID registration.
		int m_use3g = 1;
		m_devMode = 0;
		AOMDBManager.BaseInfomation info = m_manager.getDBManager().getBaseInfomation();
		/**
		 * Current AAS Domain.
		 */
		String aasDomain = AOMClientManager.AAS_ADDRESS;
		try {
			// With no DB record, one is created holding just the current AAS domain.
			if (info == null) {
				AOMLog.d(LOGTAG, "No BaseInfo is exist. create new one. : login : AOMLoginManager");
				info = m_manager.getDBManager().new BaseInfomation();
				info.setAASDomain(aasDomain);
				
				m_manager.getDBManager().setBaseInfomation(info);
			} else {
				
				String domainInDB = info.getAASDomain();
				if (domainInDB == null) {
					AOMLog.e(LOGTAG, "AAS Domain is null! Delete AOM Server Info! : login : AOMLoginManager");
					m_manager.getDBManager().deleteAOMServerInfo();
					
					info.setAASDomain(aasDomain);
					info.setAocId("");
					m_manager.getDBManager().setBaseInfomation(info);
					
					m_lastAOMServerList = null;
					
					m_3GSession.setLoginState(STATE_NOT_LOGIN);
					m_WiFiSession.setLoginState(STATE_NOT_LOGIN);
					return;
				} else if (domainInDB.length() > 0 && !domainInDB.equals(aasDomain)) {
					AOMLog.d(LOGTAG, "AAS Domain[" + domainInDB + "] is Changed to [" + aasDomain + "]! Delete AOM Server Info! : login : AOMLoginManager");
					m_manager.getDBManager().deleteAOMServerInfo();
					
					info.setAASDomain(aasDomain);
					info.setAocId("");
					m_manager.getDBManager().setBaseInfomation(info);
					
					m_lastAOMServerList = null;
					
					m_3GSession.setLoginState(STATE_NOT_LOGIN);
					m_WiFiSession.setLoginState(STATE_NOT_LOGIN);
					
					return;
				}

				m_aocId = info.getAocId();
				m_phoneNumber = info.getPhoneNumber();
				m_imsi = info.getImsi();
				m_use3g = info.getUse3G();
				m_devMode = info.getDevMode();
			}
		} catch (Exception e) {
			AOMLog.d(LOGTAG, "Exception " + AOMLog.PrintException(e)+ " : login : AOMLoginManager");
		}
		
		if(m_usimHandler == null) {
			m_usimHandler = new UsimHandler(m_manager.getApplicationContext());
		}
		
		m_usimPhoneNumber = m_usimHandler.getPhoneNumber();
		m_usimImsi = m_usimHandler.getImsi();
		
		m_networkOperator = m_usimHandler.getNetworkOperator();
		m_simOperator = m_usimHandler.getSimOperator();
		
		AOMLog.d(LOGTAG, "Stored IMSI = " + m_imsi + " : login : AOMLoginManager");
		AOMLog.d(LOGTAG, "Stored NO.  = " + m_phoneNumber + " : login : AOMLoginManager");
		
		
		m_osName = "android";
		m_osVersion = android.os.Build.VERSION.RELEASE;
		m_osFingerPrint = android.os.Build.FINGERPRINT;
		m_osFingerPrint = android.os.Build.FINGERPRINT;
		
		try {
	    	// The version name is parsed as a number and multiplied by 100. "2.5" becomes 250, and
	    	// "0.5" becomes 50, which is raised to 150. A name that fails to parse falls back to
	    	// AOMC_VERSION in the catch.
	    	PackageInfo packageInfo = m_manager.getPackageManager().getPackageInfo("com.skt.skaf.OA00199800", 0);
	    	
	    	if(packageInfo == null) {
	    		m_currVersion = AOMC_VERSION;
	    		AOMLog.e(LOGTAG, "AOMC Package Info is null,  set m_currVersion=[" + m_currVersion+ "] ========  : login : AOMLoginManager");
	    	} else {
	    		Double version = Double.valueOf(packageInfo.versionName);
		    	AOMLog.d(LOGTAG, " + App Version Name [" + version + "]");
		    	Integer versionInt = (int)(version * 100);
		    	AOMLog.d(LOGTAG, " + App Version [" + versionInt + "]");
	    	 	m_currVersion = versionInt.intValue();
	    	 	if(m_currVersion < 100) {
	    	 		m_currVersion = m_currVersion + 100;
	    	 	}
	    	}

			AOMLog.e(LOGTAG, "Current version : " + m_currVersion + " ========  : login : AOMLoginManager");
	    } catch (Exception e) {
	   		AOMLog.e(LOGTAG, "!!!!!!!!" + AOMLog.PrintException(e) + "  : login : AOMLoginManager");
			m_currVersion = AOMC_VERSION;
    		AOMLog.e(LOGTAG, "AOMC Package Info is null,  set m_currVersion=[" + m_currVersion + "] ========  : login : AOMLoginManager");
		}
		
		
		// Update the 3g preference value from DB.
		if(m_use3g == 1 && m_isHIPRIAvailableDevice)
			OPTION_3G_PREFERRED = true;
		else
			OPTION_3G_PREFERRED = false;
			
		
		
		
		/* 
		 * Check the current imsi and phone number from the values stored in the DB. 
		 * If it is change, remove the optional ID and Application token in DB for new registration.
		 */
		
		if (
				m_usimPhoneNumber == null || m_usimPhoneNumber.length() == 0 ||
				(m_phoneNumber != null && !m_phoneNumber.equals(m_usimPhoneNumber))
			
				 ||
				m_usimImsi == null || m_usimImsi.length() == 0 ||
				(m_imsi != null && !m_imsi.equals(m_usimImsi))
			) {
			
			AOMLog.d(LOGTAG, "PhoneNumber or IMSI is Changed. Reset Applications' token : login : AOMLoginManager!");
			
			// An empty SIM number or IMSI, or a value that differs from the stored one, clears the
			// tokens, the ID and the cached list so the next login registers afresh. A null stored
			// value is skipped in the comparison.
			m_manager.getApplicationManager().resetAppTokens();
			
			m_aocId = "";
			info.setAocId(m_aocId);
			info.setPhoneNumber(m_usimPhoneNumber);
			info.setImsi(m_usimImsi);
			boolean ret = m_manager.getDBManager().setBaseInfomation(info);
			if(!ret) {
				AOMLog.e(LOGTAG, "Fail to Update BaseInfomation to Database!  : login : AOMLoginManager");
			} 
			m_lastAOMServerList = null;
			m_manager.getDBManager().deleteAOMServerInfo();
		}
	}
	
	
	
	/**
	 * Process received Server list data.
	 * 
	 * @param serverList
	 */
	private void processServerList(ArrayList<AomServerInfo> serverList) {
		AOMLog.d(LOGTAG, "IN processServerList : AOMLoginManager");
		
		// Any list, cached or fresh, ends the AAS retry sequence.
		m_retryAASQueryCount = 0;
		
		ArrayList<AomServerInfo> infoList = serverList;
	

		if (infoList != null) {
				
			// ArrayList.equals compares element by element, so the DB is written only when the
			// list content differs.
			if (m_lastAOMServerList==null || (m_lastAOMServerList != null && !m_lastAOMServerList.equals(infoList))) {
				m_lastAOMServerList = infoList;
				
				m_manager.getDBManager().setAOMServerInfo(infoList);
			}
			
			int serverCount = infoList.size();
			long serverIpList[] = new long[serverCount];
			int serverPortList[] = new int[serverCount];
			int serverTypeList[] = new int[serverCount];
			
			AOMLog.d(LOGTAG, "==== CIS List ==== : processServerList : AOMLoginManager");
			for (int i = 0; i < serverCount; i++) {
				serverIpList[i] = infoList.get(i).intIP;
				serverPortList[i] = infoList.get(i).port;
				serverTypeList[i] = infoList.get(i).type;

				AOMLog.d(LOGTAG, "IP: " + infoList.get(i).strIP + ", PORT: " + serverPortList[i] + ", TYPE: " + serverTypeList[i]);
				
				/* Make Request Route for LGU+ HIPRI */
				if(infoList.get(i).type == SESSION_TYPE_3G) {
					/* IP Address in list */
					if(AOMClientManager.getHIPRIAvailablity()) {
						// A request route is added for each entry whose type equals
						// SESSION_TYPE_3G, when the device supports HIPRI.
						ConnectivityControl.AddHostToRequestRoute(m_manager.getApplicationContext(), infoList.get(i).strIP);
					}
				} 
				
			}
			
			
			// Both waiting sessions can receive the same list in one call.
			if(m_3GSession.isNeededAASResult()) {
				m_3GSession.onReceiveServerList(serverCount, serverIpList, serverPortList, serverTypeList);
			}
			
			if(m_WiFiSession.isNeededAASResult()) {
				m_WiFiSession.onReceiveServerList(serverCount, serverIpList, serverPortList, serverTypeList);
			}
			
		} else {
			AOMLog.e(LOGTAG, "AOM Server Info List is null! : processServerList : AOMLoginManager");
		}

		
	}
	
	/**
	 * This method could be called when login parameter changed like
	 * Re-Login Request SMS recevived from AOM Server.
	 * 
	 * @param isReceived	Set this flag as received from Re-Login push SMS.
	 */
	public void setSMSPushReceived(boolean isReceived) {
		// Both sessions get the flag, which the next login() consumes. Wi-Fi is also set straight
		// to NOT_LOGIN.
		m_3GSession.setSMSPushReceived(isReceived);
		m_WiFiSession.setSMSPushReceived(isReceived);
		
		m_WiFiSession.setLoginState(STATE_NOT_LOGIN);
	}
	
	/**
	 * Both sessions get the flag. Their next login() resets any state to NOT_LOGIN and starts
	 * over.
	 */
	public void setForcedReLogin(boolean isForced) {
		m_3GSession.setForcedReLogin(isForced);
		m_WiFiSession.setForcedReLogin(isForced);
	}
	
	/**
	 * Set AOLoginListener to AOMLoginManager.
	 * 
	 * 
	 * @param listener
	 * 				AOM Login Listener.
	 */
	public void SetLoginListener(IAOMLoginListener listener) {
		try {
			// The contains check keeps a listener from being notified twice.
			if(!m_listListener.contains(listener)) {
				m_listListener.add(listener);
			}
		} catch (Exception e){
			AOMLog.e(LOGTAG, "Fail to Add IAOMLoginListener: " + AOMLog.PrintException(e));
		}
	}
	
	/**
	 * Remove Login Listener.
	 * 
	 * @param listener 
	 * 				Listener to be removed.
	 */
	public void RemoveLoginListener(IAOMLoginListener listener) {
		try {
			m_listListener.remove(listener);
		} catch(Exception e) {
			AOMLog.e(LOGTAG, "Fail to Remove IAOMLoginListener");
		}
	}
	
	
	/**
	 * Get USIM Hanlder instance.
	 * 
	 * @return
	 * 			An UsimHandler class instance.
	 */
	public UsimHandler getUsimHandler() {
		return m_usimHandler;
	}
	
	
	/**
	 * Logout all AOM Sessions. 
	 */
	public void logout() {
		// 3G goes first. Its logout skips the server request while Wi-Fi is still active. Wi-Fi
		// then finds 3G logged out and sends the request itself if it had completed.
		m_3GSession.logout();
		stopLoginWithWiFiNetwork();
	}
	
	
	/**
	 * Uninitialize AOM Login Manager.
	 */
	public void uninit() {
		// StopForce3G runs before m_cc is unregistered and set to null.
		m_cc.StopForce3G(m_manager.getApplicationContext());
		AOMLog.e(LOGTAG, "m_cc.StopForce3G(m_manager.getApplicationContext()) : uninit : AOMLoginManager");
		
		try {
			m_manager.getApplication().unregisterReceiver(m_cc);
			m_cc = null;
		} catch (Exception e) {
			AOMLog.d(LOGTAG, "unregisterReceiver(m_cc)");
		}
	}
	
	
	/****************************************
	 * 3G Always ON Handling Method and Variable
	 * It will be start with Handler class. 
	 ****************************************/
	public Runnable m_start3GRunnable = new Runnable() {
		@Override
		public void run() {
			// Called first 3 s after startLoginWith3GNetwork. With mobile data up, it reposts
			// itself every 5 s and starts the 3G login from NOT_LOGIN. On models matching the name
			// checks it arms one 30 s timer. Elsewhere it reposts every 5 s, and on the sixth
			// straight miss reports failure. FireOnLoginFailed then calls
			// stopForcedUsing3GHandler, which removes the repost just made and ends the loop.
			try {
			
				/************************************************
				 * Don't call startForce3G() again once this
				 * LG device failed to connect to 3G network.
				 ************************************************/
				if(!m_isLGdevice3GUnavailable) {
					m_cc.StartForce3G(m_manager.getApplicationContext());
				}
			
				if(ConnectivityControl.Is3GAvailable(m_manager.getApplicationContext())) {
					// Reposting first keeps the loop, and so the forced mobile connection, alive
					// while logged in.
					m_start3GHandler.postDelayed(m_start3GRunnable, 1000*5);
					m_isLGdevice3GUnavailable = false;
					if(m_3GSession.getLoginState() == STATE_NOT_LOGIN) {
						cancel3GConnWaitTimer();
						m_3GSession.login();
					}
				} else {
					String deviceName = android.os.Build.MODEL;
					AOMLog.d(LOGTAG, "Build.MODEL : " + deviceName+ " m_start3GRunnable : AOMLoginManager");
					
					if (deviceName.contains("LG") || deviceName.contains("SU950")) {
						AOMLog.d(LOGTAG, "This is LG device. Don't call startForce3G() repeatly. : m_start3GRunnable : AOMLoginManager");
						
						// Start 3G connection 30 seconds timer.
						if(m_wait3GConnTimer != null) {
							m_wait3GConnTimer.cancel();
							m_wait3GConnTimer = null;
						}
							
						m_wait3GConnTimer = new Timer();
						// The TimerTask runs on the Timer's own thread; it hands the failure to the
						// main thread, which owns the session state.
						m_wait3GConnTimer.schedule(
					    		new TimerTask(){
					                @Override
					                public void run() {
					                	new Handler(Looper.getMainLooper()).post(new Runnable() {
					                	public void run() {
					                	AOMLog.e(LOGTAG, "#@Can't Connect to Special Network Feature!!! : m_start3GRunnable : AOMLoginManager");
					                	AOMLog.v(LOGTAG, "2", "FAIL   ", "Fail to connect Network");
					                	m_repeatCountForStartForce3G = 0;
					                	m_isLGdevice3GUnavailable = true;
										FireOnLoginFailed(m_3GSession, AOMResultCode.RC_Connect_Fail);
					                	}
					                	});
					                }
					            }, 1000*30);
					} else {
					
						m_start3GHandler.postDelayed(m_start3GRunnable, 1000*5);
						m_repeatCountForStartForce3G++;
						if(m_repeatCountForStartForce3G > 5) {
							AOMLog.e(LOGTAG, "#@Can't Connect to Special Network Feature!!! : m_start3GRunnable : AOMLoginManager");
							AOMLog.v(LOGTAG, "2", "FAIL   ", "Fail to connect Network");
							
							m_repeatCountForStartForce3G = 0;
							FireOnLoginFailed(m_3GSession, AOMResultCode.RC_Connect_Fail);
						}
					}
				}

			} catch (Exception e) {
				AOMLog.e(LOGTAG,"runnable fail: " + AOMLog.PrintException(e) + " : m_start3GRunnable : AOMLoginManager");
			}
			
		}	
	};
	
	
	public void cancel3GConnWaitTimer() {
		// Cancels the 30 s deadline, resets the loop state and cancels the notification with this
		// ID.
		if(m_wait3GConnTimer != null) {
			m_wait3GConnTimer.cancel();
		}
		m_repeatCountForStartForce3G = 0;
		m_isLGdevice3GUnavailable = false;
	    NotificationManager notificationManager = (NotificationManager)m_manager.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    int notiCode = 0xFFFF;
	    
	    notificationManager.cancel(notiCode);
	}
	
	
	
	/**
	 * Stop the thread to keep 3G always on.
	 */
	public void stopForcedUsing3GHandler() {
		// Removes the pending loop run and turns a 3G session that was waiting for the network
		// back to NOT_LOGIN.
		if(m_start3GHandler != null)
			m_start3GHandler.removeCallbacks(m_start3GRunnable);
		
		
		if(m_3GSession.getLoginState() == STATE_WAIT_NETWORK_CONNECTED) {
			m_3GSession.setLoginState(STATE_NOT_LOGIN);
		}
		
	}
	/***********************************************
	 * 3G Always ON Handling Method and Variable End.
	 ***********************************************/
	
	
	
	/**
	 * Get login status for both of 3G nad WiFi sessions.
	 * 
	 * @return
	 * 			Returns STATE_NOT_LOGIN if both of sessions are not logged in. 
	 * 			Otherwise, returns STATE_LOGIN_COMPLETED.
	 */
	public int getLoginStatus() {
		// WAIT_NETWORK_CONNECTED and LOGIN_INPROGRESS both count as not logged in here.
		return ((m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED || m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED) ? 
				STATE_LOGIN_COMPLETED : STATE_NOT_LOGIN);
	}
	
	/**
	 * Get login status of single session.
	 * 
	 * @return
	 * 			Returns the login state of the session.
	 * 			Returns STATE_NOT_LOGIN for an unknown session type.
	 */
	public int getLoginStatus(int loginType) {
		// Any type other than the two plain session values returns STATE_NOT_LOGIN.
		int loginStatus = STATE_NOT_LOGIN;
		
		if(loginType == SESSION_TYPE_3G)
			loginStatus = m_3GSession.getLoginState();
		else if(loginType == SESSION_TYPE_WIFI) 
			loginStatus = m_WiFiSession.getLoginState();
		
		return loginStatus;
	}
	
	
	
	/**
	 * Get Login Time stamp for Login type.
	 * 
	 * @param loginType
	 * 					Login Type (3G or WiFi).
	 * 
	 * @return
	 * 					Login Time stamp. [6/25,11:2:47].
	 */
	public String getLoginTimeStamp(int loginType) {
		String timeStamp = "";
		if(loginType == SESSION_TYPE_3G)
			timeStamp = m_3GSession.getLoginTimeStamp();
		else if(loginType == SESSION_TYPE_WIFI)
			timeStamp = m_WiFiSession.getLoginTimeStamp();
		return timeStamp;
	}
	
	
	/**
	 * Get Logout Time stamp for Login type.
	 * 
	 * @param loginType
	 * 					Login Type (3G or WiFi).
	 * 					
	 * @return
	 * 					Logut Time stamp. [6/25,11:2:47].
	 */
	public String getLogoutTimeStamp(int loginType) {
		String timeStamp = "";
		if(loginType == SESSION_TYPE_3G)
			timeStamp = m_3GSession.getLogoutTimeStamp();
		else if(loginType == SESSION_TYPE_WIFI)
			timeStamp = m_WiFiSession.getLogoutTimeStamp();
		return timeStamp;
	}
	
	
	/**
	 * Get Local IP for 3G Session
	 * 
	 * @return
	 * 				String representation of IP address.
	 */
	public String get3GLocalIP() {
		return m_3GSession.getLocalIP();
	}
	
	
	/**
	 * Get Local IP for WiFi Session
	 * 
	 * @return
	 * 				String representation of IP address.
	 */
	public String getWiFiLocalIP() {
		return m_WiFiSession.getLocalIP();
	}
	
	/**
	 * Login process is completely finished. Call all listeners.
	 * 
	 * @param session
	 * 				Login Session.
	 */
	private void FireOnLoginCompleted(Session session) {
		
		AOMLog.w(LOGTAG, "===================================================================================");
		AOMLog.d(LOGTAG, "AOMC Login Completed, TYPE: " + session.getTypeString()  + " : FireOnLoginCompleted : AOMLoginManager");
		AOMLog.w(LOGTAG, "===================================================================================");

		
		// increase Login complete count.
		increaseLoginCompleteCount(session.getType());
		
		/**
		 * Save AOM Login Time Stamp.
		 */
		Calendar cal = new GregorianCalendar();
    	// The time fields are not zero-padded, so 9 seconds prints as 9.
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minite = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	String loginTimeStamp = "["+month+"/"+day+","+hour+":"+minite+":"+second+"]";
    	
    	session.setLoginTimeStamp(loginTimeStamp);
    	session.setLogoutTimeStamp("");
		
		/**
		 * For AOM Config, send Login status Broadcastreceiver,
		 */
		sendLoginStatusToConfig(1);
		
		// True when the other session had already completed, telling listeners the active
		// transport changed.
		boolean isSessionChanged = false;
		
		
		/**
		 * Check whether the other session was already logged in.
		 */
		if(session.getType() == SESSION_TYPE_3G) {
			if(m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED) {
				AOMLog.d(LOGTAG, "Wi-Fi Session was already Logged in : FireOnLoginCompleted : AOMLoginManager");
				isSessionChanged = true;
			}
			
		} 
		else {
			// The receiver is created once and registered on each Wi-Fi completion. It only logs
			// the new RSSI. FireOnDisconnected unregisters it.
			if(m_rssiChangeReceiver == null) {
				m_rssiChangeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// rssiInfo must be read via getExtra()
						int rssi = intent.getIntExtra("newRssi", 0);
						AOMLog.d(LOGTAG, "WiFi RSSI value is changed: " + String.valueOf(rssi) + " : m_rssiChangeReceiver : AOMLoginManager");
					}
				};
			}
			
			m_manager.registerReceiver(m_rssiChangeReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
			
			
			if(m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED) {
				AOMLog.d(LOGTAG, "3G Session was already Logged in : FireOnLoginCompleted : AOMLoginManager");
				isSessionChanged = true;
			}
		}
		
		
		// The null check runs on every pass, so a missing list just skips notification.
		for(int i=0; m_listListener != null && i < m_listListener.size(); i++) {
			IAOMLoginListener listener = m_listListener.get(i);
			if(listener != null)
				listener.onLoginCompleted(m_triggerType, session.getTypeString(), isSessionChanged);
		}
		
		SendToWidget(true);
	}

	/**
	 * Login process is failed. Call all listeners.
	 * 
	 * @param session
	 * 				Login Session.
	 * 
	 * @param error	
	 * 				Error code.
	 */
	private void FireOnLoginFailed(Session session, int error) {
		// Resets the session, stamps the logout time and updates the config app. It then arms a
		// retry alarm and suppresses the listener callbacks if the other session is still active.
		AOMLog.d(LOGTAG, "IN [session: "+session.getTypeString()+", error: "+String.valueOf(error) + " : FireOnLoginFailed : AOMLoginManager");
		AOMLog.v(LOGTAG, "2", "FAIL   ", "AOMC Login Failed! error: "+ Integer.toString(error) + " TYPE: " + session.getTypeString());
		session.setLoginState(STATE_NOT_LOGIN);
		
		m_isFirstLogin = false;
		
		/** 
		 * Update Logout Time Stamp.
		 */
    	Calendar cal = new GregorianCalendar();
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minite = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	
    	session.setLoginTimeStamp("");
    	session.setLogoutTimeStamp("["+month+"/"+day+","+hour+":"+minite+":"+second+"]");
		
		/**
		 * For AOM Config, send Login status Broadcastreceiver,
		 */
		sendLoginStatusToConfig(0);
		
		// A 3G failure always stops the forced mobile loop and connection. If Wi-Fi is waiting, in
		// progress or completed, listeners are not told.
		if(session.getType() == SESSION_TYPE_3G) {
			AOMLog.d(LOGTAG, "Login Failed with 3G Session. : FireOnLoginFailed : AOMLoginManager");
			stopForcedUsing3GHandler();
			
			m_cc.StopForce3G(m_manager.getApplicationContext());
			
			/*** 
			 * Check WiFi Session is connected or not.
			 */
			if(m_WiFiSession.getLoginState() != STATE_NOT_LOGIN) {
				AOMLog.d(LOGTAG, "Not notice to apps because Wi-Fi Session has been connecting or connected. : FireOnLoginFailed : AOMLoginManager");
				
				return;
			}
			
			
			/**
			 * Clear all registered alarm for AOMC logins with Wi-Fi.
			 */
			AOMAlarmManager am = m_manager.getAlarmManager();
			if(am.isWiFiLoginRequestAlarmRegistered()) {
				am.removeWiFiLoginRequest();
			}
			
			
			// The wait time is logged as minutes and passed to the alarm multiplied by 60, so 10
			// becomes 600. m_aas must still exist here.
			if(error == AOMResultCode.RC_Rate_Control) {
				// set Rate Control Alarm for 3G Session!
				int waitTime = m_aas.getRateControlWaitTime();
				AOMLog.d(LOGTAG, "Login Failed with 3G Session. : Rate Control Time["+waitTime+"]min : AOMLoginManager");
				am.setRateControlLoginRequestAlarm(waitTime*60);
			} else {
				am.setLoginRequestAlarm();
			}
		} else {
			// A rate-controlled Wi-Fi failure only arms the Wi-Fi rate alarm. Otherwise HIPRI
			// devices get the long Wi-Fi retry alarm. If 3G is idle, HIPRI devices then start the
			// mobile login and others get the short Wi-Fi alarm.
			AOMLog.d(LOGTAG, "Login Failed with WiFi Session. : FireOnLoginFailed : AOMLoginManager");
			/**
			 * Caution! When login was rate controlled (-600), Retry LoginRequestAlarm 
			 * should not be cancelled!
			 */
			if(error == AOMResultCode.RC_Rate_Control) {
				// set Rate Control Alarm for Wi-Fi Session!
				int waitTime = m_aas.getRateControlWaitTime();
				AOMLog.d(LOGTAG, "Login Failed with WiFi Session. : Rate Control Time["+waitTime+"]min : AOMLoginManager");
				m_manager.getAlarmManager().setWiFiRateControlLoginRequestAlarm(waitTime*60);
			} else {
				if(m_isHIPRIAvailableDevice)
					m_manager.getAlarmManager().setWiFiLoginRequestAlarm(AOMAlarmManager.RETRY_WIFI_LOGIN_INTERVAL_LONG);
				
				/*** 
				 * Check 3G Session is connected or not.
				 */
				if(m_3GSession.getLoginState() != STATE_NOT_LOGIN) {
					AOMLog.d(LOGTAG, "Not notice to apps because 3G Session has been connecting or connected. : FireOnLoginFailed : AOMLoginManager");
					return;
				}
				
				if(m_isHIPRIAvailableDevice)
					startLoginWith3GNetwork();
				else
					m_manager.getAlarmManager().setWiFiLoginRequestAlarm(AOMAlarmManager.RETRY_WIFI_LOGIN_INTERVAL_SHORT);
				
			}
		}
		
		for(int i=0; m_listListener != null && i < m_listListener.size(); i++) {
			IAOMLoginListener listener = m_listListener.get(i);
			if(listener != null)
				listener.onLoginFailed(m_triggerType, error);
		}
		
		SendToWidget(false);
		
	}
	
	/**
	 * Login process is disconnected. Call all listeners.
	 * 
	 * @param session
	 * 				Login Session.
	 * 
	 */
	private void FireOnDisconnected(Session session) {

		
		// Mirrors FireOnLoginFailed: resets the session, stamps the logout time, and arms retries
		// or starts 3G depending on the other session's state.
		session.setLoginState(STATE_NOT_LOGIN);
		m_isFirstLogin = false;
		
	    Calendar cal = new GregorianCalendar();
    	int month = cal.get(Calendar.MONTH) + 1;
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minite = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	
    	session.setLoginTimeStamp("");
    	session.setLogoutTimeStamp("["+month+"/"+day+","+hour+":"+minite+":"+second+"]");
		
		/**
		 * For AOM Config, send Login status Broadcastreceiver,
		 */
		sendLoginStatusToConfig(1);
		
		if(session.getType() == SESSION_TYPE_3G) {
			AOMLog.d(LOGTAG, "3G Session was disconnected. : FireOnDisconnected : AOMLoginManager");
			KEEPALIVE_COUNT_3G = 0;
			
			/*** 
			 * Check WiFi Session is connected or not.
			 */
			if(m_WiFiSession.getLoginState() != STATE_NOT_LOGIN) {
				AOMLog.d(LOGTAG, "Not notice to apps because Wi-Fi Session has been connecting or connected. : FireOnDisconnected : AOMLoginManager");
				return;
			}
			
			// With Wi-Fi idle, a pending Wi-Fi retry alarm is replaced by the general login retry
			// alarm.
			AOMAlarmManager am = m_manager.getAlarmManager();
			if(am.isWiFiLoginRequestAlarmRegistered()) {
				am.removeWiFiLoginRequest();
			}
			
			am.setLoginRequestAlarm();
			
		} else {
			AOMLog.d(LOGTAG, "WiFi Session was disconnected. : FireOnDisconnected : AOMLoginManager");
			KEEPALIVE_COUNT_WIFI = 0;
			
			/***
			 * WiFi session disconnected, unregister RSSI Changed callback receiver.
			 */
			try {
				// Throws if the receiver was never registered, so failures are ignored.
				m_manager.unregisterReceiver(m_rssiChangeReceiver);
			} catch (Exception e) {
				
			}
			
			if(m_isHIPRIAvailableDevice) {
				m_manager.getAlarmManager().setWiFiLoginRequestAlarm(AOMAlarmManager.RETRY_WIFI_LOGIN_INTERVAL_LONG);
			
			}
			
			/*** 
			 * Check 3G Session is connected or not.
			 */
			if(m_3GSession.getLoginState() != STATE_NOT_LOGIN) {
				AOMLog.d(LOGTAG, "Not notice to apps because 3G Session has been connecting or connected. : FireOnDisconnected : AOMLoginManager");
				return;
			}
			
			if(m_isHIPRIAvailableDevice)
				startLoginWith3GNetwork();
			else
				m_manager.getAlarmManager().setWiFiLoginRequestAlarm(AOMAlarmManager.RETRY_WIFI_LOGIN_INTERVAL_SHORT);
		}
		
		
		
		
		for(int i=0; m_listListener != null && i < m_listListener.size(); i++) {
			IAOMLoginListener listener = m_listListener.get(i);
			if(listener != null)
				listener.onDisconnected(m_triggerType);
		}
		
		SendToWidget(false);
	}

	
	/**
	 * Send login status to AOM configuration app. 
	 */
	public void sendLoginStatusToConfig(int isLogin) {
		// Index 0 is 3G and index 1 is Wi-Fi. A completed session reports its login stamp, and any
		// other session reports its logout stamp.
		int[] loginStatus = new int[2];
		String[] loginTimeStamp = {"", ""}; 
		
		if(m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED) {
			loginStatus[0] = 1;
			loginTimeStamp[0] = m_3GSession.getLoginTimeStamp();
		} else {
			loginStatus[0] = 0;
			loginTimeStamp[0] = m_3GSession.getLogoutTimeStamp();
		}
		
		if(m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED) {
			loginStatus[1] = 1;
			loginTimeStamp[1] = m_WiFiSession.getLoginTimeStamp();
		} else {
			loginStatus[1] = 0;
			loginTimeStamp[1] = m_WiFiSession.getLogoutTimeStamp();
		}
		
		m_manager.getMessageBroadcaster().sendLoginStatusToConfig(loginStatus, loginTimeStamp);
		
		// The && terms bind before ||. A second broadcast goes out when isLogin is 1 and either
		// session completed, or when both sessions are NOT_LOGIN whatever isLogin is. For example,
		// isLogin 0 with 3G completed sends only the first.
		if(isLogin == 1 && (m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED || m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED) ||
				m_3GSession.getLoginState() == STATE_NOT_LOGIN && m_WiFiSession.getLoginState() == STATE_NOT_LOGIN) {
			m_manager.getMessageBroadcaster().sendLoginStatusToConfig(loginStatus);
		}
	}
	
	
	/**
	 * Set the trigger type reported to the login listeners.
	 * 
	 * @param type
	 */
	public 	void SetTriggerType(int type) {
		m_triggerType = type;
	}


	/**
	 * Set keep-alive alarm result to Login Session.
	 * 
	 * @param sessionType
	 * @param error
	 * @param interval
	 */
	public void setKeepAliveResult(int sessionType, int error, int interval) {
		AOMLog.d(LOGTAG, "IN [sessionType:"+sessionType+", error:"+error+", interval:"+interval+"] setKeepAliveResult : AOMLoginManager");
		
		// The counter branch compares exactly, so any type other than plain SESSION_TYPE_WIFI
		// counts as 3G.
		if(sessionType == SESSION_TYPE_WIFI) {
			KEEPALIVE_COUNT_WIFI++;
		} else {
			KEEPALIVE_COUNT_3G++;
		}
		
		Session session = null;
		
		// SESSION_TYPE_3G_OTHER (0x10000020) maps to the 3G session. SESSION_TYPE_3G_SKT
		// (0x10000050) masked with 0x10000020 gives 0x10000000, so such a result, like plain
		// SESSION_TYPE_3G, matches no session and only the counter changes.
		if((sessionType & SESSION_TYPE_WIFI) == SESSION_TYPE_WIFI) {
			session = m_WiFiSession;
		} else if((sessionType & SESSION_TYPE_3G_OTHER) == SESSION_TYPE_3G_OTHER) {
			session = m_3GSession;
		}
		
		if(session != null) {
			// A success records the interval that startKeepAlive reuses and clears the timed-out
			// flag.
			if(error == 0) {
				AOMLog.d(LOGTAG, "@@#Success to Keep-Alive with " + session.getTypeString() + " Session, interval is " + interval);
				session.setLastSucceedKAInterval(interval);
				session.setKeepAliveTimedOut(false);
				
			} else {
				// On a timeout, a background thread pings through the session's interface and
				// posts the outcome to a Handler on the calling thread. The flag becomes true only
				// if a ping succeeded, so the fixed-interval fallback is used only when the
				// network itself still works. Other error codes are ignored.
				if(error == AOMResultCode.RC_Timeout) { /* Timed-Out */
					AOMLog.d(LOGTAG, "@@#Keep-Alive TIMED-OUT!! with " + session.getTypeString() + " Session, interval is " + interval);
					final Session kaSession = session;
					Handler keepaliveResultHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							boolean ret = (Boolean)msg.obj;
							kaSession.setKeepAliveTimedOut(ret);
							super.handleMessage(msg);
						}
					};
					
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							NetworkInterface intf = null;
							if(kaSession.getType() == SESSION_TYPE_WIFI) {
								intf = ConnectivityControl.getWifiNetworkInterface(m_manager.getApplicationContext());
							} else {
								intf = ConnectivityControl.get3GNetworkInterface(m_manager.getApplicationContext());
							}
							
							// With no interface found, no message is posted and the flag stays as
							// it was.
							if(intf != null) {
								String intfName = intf.getName();
								String[] cantidates = {
										ConnectivityControl.PING_CANDIDATES[0],
										ConnectivityControl.PING_CANDIDATES[1]
										};
								int nRet = 0;
								String strDnsAddr = "";
								int idx = 0;
								// The two candidates are tried in order and the loop stops at the
								// first success. An index equal to the array length means both
								// failed.
								for(idx=0; idx<cantidates.length; idx++) {
									strDnsAddr = cantidates[idx];
									nRet = ConnectivityControl.pingHostname(strDnsAddr, intfName);
									if(nRet == 1)
										break;
								}
								if(idx == cantidates.length) {
									AOMLog.d(LOGTAG, "Keep-alive was timed out and Ping test was failed too! : setKeepAliveResult : AOMLoginManager");
								} else {
									AOMLog.d(LOGTAG, "Keep-alive was timed out but Network is working! : setKeepAliveResult : AOMLoginManager");
								}

								Message msg = keepaliveResultHandler.obtainMessage();
								msg.obj = new Boolean((nRet==1) ? true : false);
								keepaliveResultHandler.sendMessage(msg);
							}
						}
					});
					
					AOMLog.d(LOGTAG, "@@# Start PING Test Thread...");
					thread.start();
				}
			}
		}	
	}
	
	
	/**
	 * <b>forcedReLogin</b>(Object <i>session</i>, boolean <i>isDeleteAOMCId</i>)<br /> 
	 * Try login after 1 second. if <i>isDeleteAOMCId</i> parameter
	 * is true, then delete AOMC ID and try login
	 * 
	 * @param isDeleteAOMCId
	 */
	public void forcedReLogin(Session session, boolean isDeleteAOMCId) {
		// Final copy for use inside the delayed runnable.
		final Session reloginSession = session;
		
		if(isDeleteAOMCId) {
			// Only the stored ID is cleared. m_aocId is reloaded from the DB by the next
			// prepareNeededInfo.
			AOMDBManager.BaseInfomation info = m_manager.getDBManager().getBaseInfomation();
			if(info != null) {
				info.setAocId("");
				m_manager.getDBManager().setBaseInfomation(info);
			}
		}
		
		SetForcedReLogin(true);
		
		Runnable r = new Runnable() {
			public void run() {
				if(reloginSession.getType() == SESSION_TYPE_3G) {
					if(m_isHIPRIAvailableDevice) {
						startLoginWith3GNetwork();
					} else {
						reloginSession.login();
					}
				} else {
					reloginSession.login();
				}
			}
		};

		AOMLog.v(LOGTAG, "2", "TRY    ", "Retry Login after 1 seconds..  TYPE: " + reloginSession.getTypeString());
		
		// The retry runs 1 s later on the calling thread's looper.
		Handler h = new Handler();
		h.postDelayed(r, 1*1000);
	}
	
	/**
	 * <b>getLoginSessionType</b>() <br />
	 * Get current login session type.
	 * @return
	 * 			Returns "3G" or "WiFi" String. 
	 */
	public String getLoginSessionType() {
		// When both sessions are completed, Wi-Fi is reported. With neither completed, it returns
		// "".
		if(m_WiFiSession.getLoginState() == STATE_LOGIN_COMPLETED)
			return m_WiFiSession.getTypeString();
		else if(m_3GSession.getLoginState() == STATE_LOGIN_COMPLETED)
			return m_3GSession.getTypeString();
		return "";
	}
	
	/**
	 * <b>isHIPRIAvailableDevice</b>() <br />
	 * Is LGU+ HIPRI available LGU+ device?
	 * @return
	 */
	public boolean isHIPRIAvailableDevice() {
		return m_isHIPRIAvailableDevice;
	}
	
	/**
	 * <b>SendToWidget</b>(boolean <i>isOn</i>) <br />
	 * Sending Intent to Widget ON/OFF.
	 * @param isOn
	 */
	public void SendToWidget(boolean isOn) {
        Intent intent2= new Intent("com.skt.aom.intent.WIDGET_UPDATE"); 
        // Broadcasts the combined state to the widget: true on a completion, false on a failure or
        // disconnect.
        intent2.putExtra("loginState", isOn);
        // The login state goes to this package's widget only.
        intent2.setPackage(m_manager.getPackageName());
     	m_manager.getMessageBroadcaster().sendBroadcastIntent(intent2);

	}
	
	
	/**
	 * Set whether this device supports HIPRI.
	 * 
	 * @param ons
	 */
	public void setHIPRIAvailableDevices(boolean ons) {
		m_isHIPRIAvailableDevice = ons;
	}
	
	/**
	 * on3GPreferenceSettingChanged(boolean onoff)<br />
	 * call this method when 3G Preference Settings Changes(ON/OFF).
	 * 
	 * 
	 */
	public void on3GPreferenceSettingChanged(boolean onoff) {
		// Turning it on ends an active Wi-Fi session; on HIPRI devices FireOnDisconnected then
		// starts the mobile login. With nothing active it forces a fresh 3G login. Turning it off
		// starts the Wi-Fi path if Wi-Fi is up, and a Wi-Fi completion later logs 3G out.
		OPTION_3G_PREFERRED = onoff;
		
		if (onoff) {
			AOMLog.w(LOGTAG, "////////////////////////////////////////////////////////////////////////////////////////");
			AOMLog.w(LOGTAG, "3G Peference Setting was changed to ON. : on3GPreferenceSettingChanged : AOMLoginManager");
			AOMLog.w(LOGTAG, "////////////////////////////////////////////////////////////////////////////////////////");

			// Stop Login with Wi-Fi Session.
			if(m_WiFiSession.getLoginState() != STATE_NOT_LOGIN) {
				AOMLog.d(LOGTAG, "WiFi Session login is in progress or completed. " +
						"STOP Login with WiFi Network. : on3GPreferenceSettingChanged : AOMLoginManager");
				
				stopLoginWithWiFiNetwork();
			} else {
				if(m_3GSession.getLoginState() == STATE_NOT_LOGIN && m_WiFiSession.getLoginState() == STATE_NOT_LOGIN) {
					AOMLog.d(LOGTAG, "There's no Session Logged in. Try to Login with 3G Session. : on3GPreferenceSettingChanged : AOMLoginManager");
					m_3GSession.setForcedReLogin(true);
					startLoginWith3GNetwork();
				}
			}
			
		} else {
			AOMLog.w(LOGTAG, "/////////////////////////////////////////////////////////////////////////////////////////");
			AOMLog.d(LOGTAG, "3G Peference Setting was changed to OFF. : on3GPreferenceSettingChanged : AOMLoginManager");
			AOMLog.w(LOGTAG, "/////////////////////////////////////////////////////////////////////////////////////////");
			
			// Start with WiFi Session.
			boolean isWiFiAvailable = ConnectivityControl.IsWifiAvailable(m_manager.getApplicationContext());
			if(isWiFiAvailable) {
				AOMLog.d(LOGTAG, "WiFi is Available. Try to login with WiFi Network.  : on3GPreferenceSettingChanged : AOMLoginManager");
				startLoginWithWiFiNetwork();
			}
		}
	}
	
	
	/**
	 * increaseLoginCompleteCount(int loginType)
	 * increases Login Complete count each Session.
	 * 
	 * @param loginType
	 * 					Login Type (3G or WiFi).
	 * 
	 */
	private void increaseLoginCompleteCount(int loginType) {
		
		
		// The counter wraps to 0 before incrementing once it passes 2,000,000,000, so it stays
		// below the int limit of 2,147,483,647.
		if(loginType == SESSION_TYPE_3G) {
			// Check Count is not over the number limit.
			if(LOGIN_3G_COMPLETE_COUNT > 2000000000) {
				LOGIN_3G_COMPLETE_COUNT = 0;
			}
			
			LOGIN_3G_COMPLETE_COUNT++;
			AOMLog.d(LOGTAG, "3G increase Login Count=" + LOGIN_3G_COMPLETE_COUNT+" : increaseLoginCompleteCount : AOMLoginManager");	
			
		} else if(loginType == SESSION_TYPE_WIFI) {
			if(LOGIN_WIFI_COMPLETE_COUNT > 2000000000) {
				LOGIN_WIFI_COMPLETE_COUNT = 0;
			}
			
			LOGIN_WIFI_COMPLETE_COUNT++;
			AOMLog.d(LOGTAG, "Wifi increase Login Count=" + LOGIN_WIFI_COMPLETE_COUNT+" : increaseLoginCompleteCount : AOMLoginManager");
			
		}
	}
	
	
	/**
	 * ConnectivityControl Listener.
	 */
	@Override
	public Context GetContext() {
		// The ConnectivityControlListener and IWiFiHealthCheckerListener methods from here on
		// forward to the lowercase methods above.
		return m_manager.getApplicationContext();
	}
	
	@Override
	public void SetForcedReLogin(boolean isForcedReLogin) {
		setForcedReLogin(isForcedReLogin);
	}
	
	@Override
	public void StartLoginWith3GNetwork() {
		startLoginWith3GNetwork();
	}
	
	@Override
	public boolean CheckHIPRIAvailableDevice() {
		return checkHIPRIAvailableDevice();
	}
	@Override
	public void SetHIPRIAvailableDevices(boolean ons) {
		setHIPRIAvailableDevices(ons);
	}
	@Override
	public void Cancel3GConnWaitTimer() {
		cancel3GConnWaitTimer();
	}

	@Override
	public void StopForcedUsing3GHandler() {
		stopForcedUsing3GHandler();
	}
	
	@Override
	public boolean IsHIPRIAvailableDevice() {
		return isHIPRIAvailableDevice();
	}
	
	@Override
	public boolean IsLoginInprogress() {
		// True if either session is mid-login. Waiting for the network does not count.
		return get3GSession().getLoginState() == STATE_LOGIN_INPROGRESS || getWiFiSession().getLoginState() == STATE_LOGIN_INPROGRESS;
	}

	@Override
	public boolean IsLoginRequestAlarmRegistered() {
		return m_manager.getAlarmManager().isLoginRequestAlarmRegistered();
	}
	
	/**
	 * Calls Session.login directly, skipping the health check and the forced-mobile loop of the
	 * startLogin* paths.
	 */
	@Override
	public void Login(boolean isFor3G) {
		if(isFor3G)
			get3GSession().login();
		else
			getWiFiSession().login();
	}
	
	@Override
	public void OnDisconnected(boolean isFor3G) {
		if(isFor3G)
			get3GSession().onDisconnected();
		else
			getWiFiSession().onDisconnected();
	}

	@Override
	public boolean IsLoginSuccess(boolean is3GSession) {
		// Reads the state fields directly, which gives the same value as getLoginState.
		boolean isSuccess = (is3GSession ? get3GSession().m_loginState : getWiFiSession().m_loginState) == STATE_LOGIN_COMPLETED;
		return isSuccess;
	}

	/**
	 * Maps to the disconnect variant, so a Wi-Fi stop coming from ConnectivityControl sends no
	 * logout request to the server.
	 */
	@Override
	public void StopLoginWithWiFiNetwork() {
		disconnectWithWiFiNetwork();
	}

	@Override
	public void StartLoginWithWiFiNetwork() {
		startLoginWithWiFiNetwork();
	}

	@Override
	public boolean Is3GPreferred() {
		return OPTION_3G_PREFERRED;
	}
	
	
	
	@Override
	public void onWifiHealthCheckResult(boolean isSuccess) {
		AOMLog.w(LOGTAG, "IN [isSuccess : " + isSuccess + "] : sendMessage : WiFiHealthChecker");
		
		// Runs on the health-checker thread. sendMessage retargets the message to
		// m_wifiHealthCheckResultHandler, so the result is handled on that handler's thread.
		Message toMain = m_AASResultHandler.obtainMessage();
		toMain.obj = new Boolean(isSuccess);
		m_wifiHealthCheckResultHandler.sendMessage(toMain);
		
		AOMLog.w(LOGTAG, " - [WHC] ===========================================================");
		AOMLog.w(LOGTAG, " - [WHC]  WiFiHealthChecker thread STOPPED.. : sendMessage : WiFiHealthChecker");
		AOMLog.w(LOGTAG, " - [WHC] ===========================================================");
		
	}

	@Override
	public void OnHealthCheckResult(boolean isSuccess) {
		onWifiHealthCheckResult(isSuccess);
	}
	
	@Override
	public void SetDataNetworkType(int type) {
		// Only the 3G session stores this value. onReceiveServerList reads it to choose between
		// "LTE" and "3G".
		m_3GSession.setDataNetworkType(type);
	}
}
