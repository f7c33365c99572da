/*
 * Handles each incoming push message: it counts it per network, keeps the CPU awake briefly, and
 * either posts a status-bar notice or passes it to the registered target app through the manager's
 * message broadcaster. onReceivePushMessage looks the app up in the database, checks the app's
 * push switch, and puts any failed broadcast into a failure list that holds at most two messages.
 * sendFailedPushMessage later replays the listed entries for one package and then empties the
 * whole list. A partial wake lock is taken when a push arrives, and a Runnable releases it two
 * seconds after the most recent push.
 */
package com.skt.skaf.OA00199800;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;

import java.util.ArrayList;

/**
 * Push message manager. 
 *
 */
public class AOMPushManager {
	private static final String LOGTAG = "AOMC";

	/**
	 * Each request code is odd and its response is the request plus one. onReceivePushMessage acts
	 * only on requests 1, 3, 11 and 13.
	 */
	public static final int MSG_TYPE_SIMPLE_REQUEST = 1;			// For Internal-App Push Request
	public static final int MSG_TYPE_SIMPLE_RESPONSE = 2;
	public static final int MSG_TYPE_USER_DEFINED_REQUEST = 3;
	public static final int MSG_TYPY_USER_DEFINED_RESPONSE = 4;
	
	public static final int MSG_TYPE_SKT_NOTICE_REQUEST = 11;		// For SKT Notice Request
	public static final int MSG_TYPE_SKT_NOTICE_REPONSE = 12;		
	
	public static final int MSG_TYPE_SP_NOTICE_REQUEST = 13;		// For SP Notice Request
	public static final int MSG_TYPE_SP_NOTICE_RESPONSE = 14;
	
	/**
	 * These are the values onReceivePushMessage can return.
	 */
	public static final int ERR_SUCCESS =0;
	public static final int ERR_APP_NOT_EXIST = 50;
	public static final int ERR_APP_TURN_OFF_PUSH = 54;
	
	// received push counters per network
	public static int RECV_PUSH_COUNT_3G = 0;
	/**
	 * Both counters are static, so every instance shares them and they last as long as the process
	 * does.
	 */
	public static int RECV_PUSH_COUNT_WIFI = 0;
	
	/**
	 * The service that owns this manager. It supplies the Context for system services and
	 * resources, and also the database, application manager and broadcaster. It must be set before
	 * any push arrives.
	 */
	private AOMClientManager m_manager = null;
	
	// for notification when receive a push request 
	private int m_lstNotiId = 0;
	
	/* Push 수신 후 CPU를 잠시 깨우기 위해 사용되는 코드들 */
	private Handler m_handler = null;
	/**
	 * The wake lock is static, so all instances share one lock. The Runnable below sets it back to
	 * null when it releases it.
	 */
	private static PowerManager.WakeLock m_wakeLock = null;	
	/**
	 * Time in milliseconds between the latest push and the release of the wake lock.
	 */
	private static final int WAKE_LOCK_TIME = 2000;
	
	/**
	 * Holds the arguments of one failed sendPushMessage call, so it can be replayed later with the
	 * same values. m_type is 0 for type 13 and 1 for types 1 and 3.
	 */
	class PushMessageInfo {
        public String m_targetPackageName;
        public char m_type;
        public byte[] m_message;
        public boolean m_needAck;
        public int m_transactionId;
        
	    PushMessageInfo(String targetPackageName,char type, byte[] message, boolean needAck,  int transactionId) {
       		m_targetPackageName = targetPackageName;
       		m_type = type;
       		m_message = message;
       		m_needAck = needAck;
       		m_transactionId = transactionId;
	    }
	}
	
	/**
	 * Messages that could not be delivered, oldest at index 0.
	 */
	private ArrayList<PushMessageInfo> m_FailedSentMsg = new ArrayList<PushMessageInfo>();
	/**
	 * When the list is full the oldest entry is dropped. For example, if A and B are held, a third
	 * failure C removes A and leaves B, C.
	 */
	private static final int MAX_FAILED_SENT_MSG = 2;
	
	
	/**
	 * Constructor of PushManager
	 * 
	 * @param parent
	 */
	public AOMPushManager(AOMClientManager parent) {
		m_manager = parent;
	}
	
	
	/**
	 * Handles a received push message: counts it, holds a CPU wake-lock for a while
	 * and delivers it to the target application (or shows the SKT notice).
	 * If delivery fails, the message is kept for a later retry.
	 * 
	 * @return ERR_SUCCESS, ERR_APP_NOT_EXIST or ERR_APP_TURN_OFF_PUSH
	 */
	public int onReceivePushMessage(int type, String appId, byte[] payload,
			boolean needAppAck, int transactionId, int session) {
		
    	AOMLog.v(LOGTAG,"3.11", "EVENT  ","Receive a PUSH =========");
    	AOMLog.d(LOGTAG,"===Receive a PUSH =========");
    	AOMLog.d(LOGTAG,"Type:    " + Integer.toString(type));
    	AOMLog.d(LOGTAG,"TranID:  " + Integer.toString(transactionId));
    	// The payload is decoded with the platform default charset only for logging. A null
    	// payload would throw here, before any counting.
    	AOMLog.d(LOGTAG,"Payload: " + new String(payload));
    	AOMLog.d(LOGTAG,"Session: " + String.format("0x%08x", session));
    	AOMLog.d(LOGTAG,"========================");

    	// calculate receiving push count according to the session bits
    	if( (AOMLoginManager.SESSION_TYPE_3G & session) == AOMLoginManager.SESSION_TYPE_3G) {
    		
    		// If the session has both the 3G and the WiFi bit set, only the 3G count grows,
    		// because the WiFi test is an else-if. Resetting once the count passes two billion
    		// keeps the increment below Integer.MAX_VALUE (2,147,483,647).
    		if (RECV_PUSH_COUNT_3G > (2*1000*1000*1000) ) {
    			RECV_PUSH_COUNT_3G = 0;
    		} 
    		RECV_PUSH_COUNT_3G++;    		
    	}
    	else if ( (AOMLoginManager.SESSION_TYPE_WIFI & session) == AOMLoginManager.SESSION_TYPE_WIFI) {

    		if (RECV_PUSH_COUNT_WIFI > (2*1000*1000*1000) ) {
    			RECV_PUSH_COUNT_WIFI = 0;
    		} 
    		RECV_PUSH_COUNT_WIFI++;     		
    	}
    	
    	
    	// Wake-lock & Wake-up this process for 2 seconds
    	PowerManager pw = (PowerManager) m_manager.getSystemService(Context.POWER_SERVICE);
		// A new lock is created only when none is held. A lock still held from an earlier push is
		// reused rather than acquired again.
		if(m_wakeLock == null || !m_wakeLock.isHeld()) {
	    	m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag"); 
			AOMLog.d(LOGTAG, "Start CPU Wake-Lock..!:onReceivePushMessage:AOMPushManager");
			m_wakeLock.acquire();
		}
				
		// new Handler() binds to the looper of the thread that makes the first call, so the
		// release runs on that thread. Later calls cancel the pending release before posting it
		// again. For example, pushes at 0 s and 1.5 s lead to one release at 3.5 s.
		if (m_handler == null) {
			m_handler = new Handler();
		}
		else {
			m_handler.removeCallbacks(m_runnable);
		}
		m_handler.postDelayed(m_runnable, WAKE_LOCK_TIME);  
    	
    	String pkgName = "";
    	int ret;        

    	ret = ERR_SUCCESS;

    	// Type 11 skips the app lookup, only shows a notice, and always returns ERR_SUCCESS.
    	if( type == MSG_TYPE_SKT_NOTICE_REQUEST) {
    		notifyReceivingMessage(type, payload, null);
    	} else{
    		// 3-0. Get Application Info. from local store.
    		AOMDBManager dbMgr = m_manager.getDBManager();
    		// The app is looked up by its "app_id" column. A null result means the app is not
    		// registered.
    		AOMDBManager.AppInfomation appInfo = dbMgr.getAppInfomation("app_id",
    				appId);
    		
    		// If we can't find application info from persistent store, skip processing this Push message.
    		if(appInfo == null) {
    			AOMLog.e(LOGTAG, "APP which has ID as " + appId + " is not Registered." +
    					":onReceivePushMessage:AOMPushManager");
    			AOMLog.v(LOGTAG, "3.13", "TYPE_FAIL", "There is no application has ID as " + appId 
    					+ " which can receive this push. report it to server");
    			
    			//report the error for some major error case
    			m_manager.getApplicationManager().checkRegisteredAppExistAndLogout();
    			
    			ret = ERR_APP_NOT_EXIST;
    		}
    		else {
    			switch(type) {
    			case MSG_TYPE_SIMPLE_REQUEST:
    			case MSG_TYPE_USER_DEFINED_REQUEST:
    			case MSG_TYPE_SP_NOTICE_REQUEST:
    				// 3-1. Try deliver a push to associated APP Components.
    				char msgType = 1; // default value
    				// A break inside this try leaves the whole switch, not just the try. So a push
    				// that is turned off (usePN 0), or any exception while reading the app info,
    				// skips both delivery and queuing. On an exception ret stays ERR_SUCCESS.
    				try {

    					pkgName = appInfo.getPkgName();
    					int usePN = appInfo.getUsePN();
    					// check turn off push condition
    					if ( usePN == 0 ){
    						ret = ERR_APP_TURN_OFF_PUSH;
    						break;
    					}
    					if (type == MSG_TYPE_SP_NOTICE_REQUEST )
    						msgType = 0;
     				} catch(Exception e) {
    					break;
    				}  
    				// A false result from the broadcaster sends the message to the failure list
    				// instead of returning an error.
    				boolean isSucc = m_manager.getMessageBroadcaster()
    						.sendPushMessage(pkgName, msgType, payload, needAppAck, transactionId );

    				if ( isSucc == true ) {
    					AOMLog.d(LOGTAG, "Success Push Message");
    				}
    				else {
    					// Push Resend Retry Mechanism
    		        	if (m_FailedSentMsg.size() >= MAX_FAILED_SENT_MSG) {
    		        		AOMLog.d(LOGTAG, "Remove first push message by max-size(" + MAX_FAILED_SENT_MSG + ") :onReceivePushMessage:AOMPushManager");
    		        		// The oldest entry is removed first, so the list never grows past
    		        		// MAX_FAILED_SENT_MSG.
    		        		m_FailedSentMsg.remove(0);
    		        	}
    		        	AOMLog.d(LOGTAG, "Add push message to FailedSendMsg List:onReceivePushMessage:AOMPushManager");
    		        	// The package name is stored so sendFailedPushMessage can pick out entries
    		        	// for one app.
    		        	m_FailedSentMsg.add(new PushMessageInfo(pkgName, msgType, payload, needAppAck, transactionId));    							
    				}
    				break;
    			default:
    				break;

    			}
    		}
    	}
    	return ret;
    }
     

    /**
     * After receiving Push, calling this function to send response.
     * @param appId
     * @param transactionId
     * @return always true
     *
     */
    public boolean sendApplicationLevelAck(String appId, int transactionId) {
    	
    	AOMLog.v(LOGTAG, "3.11", "TYPE_TRY", "Send App level ACK");
    	// The request goes to the manager without checking appId, and its outcome is not seen
    	// here.
    	m_manager.requestSendingAck(appId, transactionId);
   	
    	return true;
    	
    }

	/**
	 * Notification : Calling MSG_TYPE_SKT_NOTICE_REQUEST & MSG_TYPE_SIMPLE_REQUEST push message.
	 * @param type MSG_TYPE 
	 * @param payload  push payload msg user definition.
	 * @param appPackageName  application package name.
	 * 
	 */
	private void notifyReceivingMessage(int type, byte[] payload,
			String appPackageName) {

		// Ids wrap to 0 once they pass 0xffff (65535). Only the app branch below moves the id
		// forward, so each type-11 notice reuses the current id and replaces the earlier one with
		// that id.
		if( m_lstNotiId > 0xffff ) {
			m_lstNotiId = 0;
		}
		
		Notification noti;
		PendingIntent sender;
		
		NotificationManager notiManager = (NotificationManager)
				m_manager.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		
		if( type == MSG_TYPE_SKT_NOTICE_REQUEST ) {
			String ticket = m_manager.getResources().getString(R.string.sktnoticetitle);
			String msg =	new String(payload);
            Intent intent = new Intent(m_manager.getApplicationContext(), 
                    SKTNoticeViewer.class);
            intent.putExtra("payload", msg);
            // With request code 0 and FLAG_UPDATE_CURRENT, the "payload" extra of the one existing
            // PendingIntent is replaced. A tap therefore opens the viewer with the newest text.
            sender = PendingIntent.getActivity(m_manager.getApplicationContext(), 0 , intent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);

			noti = new Notification(); 			  	
			noti.tickerText = ticket; 
			// Type-11 notices use this app's own icon, not the target's.
			noti.icon = m_manager.getApplicationInfo().icon; 
			noti.when = System.currentTimeMillis(); 			
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			noti.flags |=  Notification.FLAG_AUTO_CANCEL;   		
			noti.setLatestEventInfo(m_manager.getApplicationContext(), ticket, msg, sender);
			notiManager.notify(m_lstNotiId, noti);
		} 
		else if( type == MSG_TYPE_SIMPLE_REQUEST ) {
			// Gets the target app's label, icon and launch intent. If the package cannot be found,
			// it logs and returns without posting anything.
			final PackageManager pm = m_manager.getApplicationContext().getPackageManager();
	        String appName;
	        String msg =	new String(payload); 
	        ApplicationInfo ai = null;
	        Intent intent = null;      
	        int iconId = 0;	        
	        try {
	        	PackageInfo packageInfo = pm.getPackageInfo(appPackageName, 0);
	        	ai =  packageInfo.applicationInfo;
	        	appName = ai.loadLabel(pm).toString();
	        	iconId = ai.icon;
	        	intent = pm.getLaunchIntentForPackage(appPackageName);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
 	        	
	        } catch (PackageManager.NameNotFoundException e) {
	        	AOMLog.e(LOGTAG, "Can't find Application Info package name = " + appPackageName 
	        			+ ": notifyReceivingMessage :AOMPushManager");
	        	return;
	        }
	   
	        // Request code 0 and flags 0 are used, so an existing PendingIntent that matches this
	        // intent is reused as it is.
	        sender = PendingIntent.getActivity(m_manager.getApplicationContext(), 0 , intent, 0);
			noti = new Notification(); 			  	
			noti.tickerText = appName; 
			noti.icon = iconId; 
			noti.when = System.currentTimeMillis(); 
			noti.flags |=  Notification.FLAG_AUTO_CANCEL;   
			noti.setLatestEventInfo(m_manager.getApplicationContext(), appName, msg, sender);  
			// The post-increment posts with the current id and then advances it for the next
			// notice.
			notiManager.notify(m_lstNotiId++, noti);
		}
	}
	
	/*
 	Runnable for CPU Wake-Lock releasing 
  */ 
 	private Runnable m_runnable = new Runnable() {
        @Override
        public void run() {
                // The lock is released only if it is still held. The static reference is then
                // cleared so the next push creates a new lock.
                if(m_wakeLock != null && m_wakeLock.isHeld()) {
                	m_wakeLock.release();
                	m_wakeLock = null;
                	AOMLog.d(LOGTAG, "Stop CPU Wake-Lock..!");
                }
        }
	};
	
	
	
	/**
	 * 전송에 실패하여 보관된 Push 메시지 중 해당 APP 패키지의 메시지를 다시 전송하고, 보관 목록을 비운다.
	 * @param pkgName Failed 됐던 Push 메시지를 받을 APP 패키지명. 
	 * @return  boolean
	 */
	public boolean sendFailedPushMessage(String pkgName) {
       	AOMLog.d(LOGTAG, "IN [pkgName:" + pkgName + "] : sendFailedPushMessage : AOMPushManager");
    	AOMLog.d(LOGTAG, "m_FailedSentMsg size=" + m_FailedSentMsg.size() + " : sendFailedPushMessage : AOMPushManager");
    	
    	// An empty list returns at once with nothing sent.
    	if ( m_FailedSentMsg.size() == 0 ) {
    		return true;
    	}

    	// Entries whose package matches are replayed in the order they were stored. A replay that
    	// fails is logged but not queued again.
    	for (int iChk=0; iChk < m_FailedSentMsg.size(); iChk++) {
			PushMessageInfo psi = m_FailedSentMsg.get(iChk);
   	    	AOMLog.d(LOGTAG, " [" + iChk + "] PushMessageInfo(pkgName=" + psi.m_targetPackageName);
			// A null pkgName never matches, because equals(null) returns false.
			if (psi.m_targetPackageName.equals(pkgName)) {
		    	boolean isSucc = m_manager.getMessageBroadcaster()
		    			.sendPushMessage(pkgName, psi.m_type, psi.m_message, psi.m_needAck, psi.m_transactionId );

				if ( isSucc ) {
			       	AOMLog.d(LOGTAG, "Success sendFailedPushMessage : sendFailedPushMessage : AOMPushManager");
				} 
				else {
			       	AOMLog.d(LOGTAG, "Failed sendFailedPushMessage : sendFailedPushMessage : AOMPushManager");
				}
			}
				
		}
    	  
    	// The whole list is cleared, including entries for other packages, which are dropped
    	// without a retry. True is returned on every path.
    	if ( m_FailedSentMsg.size() > 0 ) {
	       	AOMLog.d(LOGTAG, "Clear m_FailedSentMsg list : sendFailedPushMessage : AOMPushManager");
    		m_FailedSentMsg.clear();
    	}
    	return true;
	}
}
