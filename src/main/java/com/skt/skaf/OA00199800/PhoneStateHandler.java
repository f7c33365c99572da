/*
 * Watches the phone's call state and data-connection state for an AOMClientManager, logging every
 * event. When mobile data reports connected, it passes the reported network type to the manager's
 * login manager through SetDataNetworkType. The constructor fetches the telephony service through
 * the manager, builds one anonymous listener and registers it for both events, but only if that
 * service was found. stopTelephonyManagerPhoneStateListener unregisters that same listener
 * instance. The private helpers turn platform integer constants into readable names, which are
 * used only in log lines.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateHandler {
	private static final String LOGTAG = "AOMC";
	
	/**
	 * Set in the constructor, and looked up again inside the data-connection callback if it is
	 * still null.
	 */
	private TelephonyManager m_telephonyManager = null;
	ConnectivityManager m_cm = null;
	private AOMClientManager m_manager = null;
	/**
	 * Kept as a field so the stop method can pass this exact instance with LISTEN_NONE; a newly
	 * built listener would not cancel this registration.
	 */
	private PhoneStateListener m_listener = null;

	/**
	 * The manager must be non-null, because getSystemService is called on it right away; it is
	 * also kept for use inside the callbacks.
	 */
	PhoneStateHandler(AOMClientManager manager)
	{
		AOMLog.d(LOGTAG,"IN PhoneStateHandler");
		m_manager = manager;
		
		m_cm = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
		m_telephonyManager = (TelephonyManager)m_manager.getSystemService(Context.TELEPHONY_SERVICE);

		m_listener = new PhoneStateListener() {
			
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				AOMLog.i(LOGTAG,"IN : onCallStateChanged : PhoneStateHandler");
				AOMLog.d(LOGTAG,"======================================== : onCallStateChanged");
				AOMLog.d(LOGTAG," state          : " + state + " [" + getCallState(state) + "]");
				// A null incomingNumber is logged as the literal NULL instead of a number.
				if (incomingNumber == null)
					AOMLog.d(LOGTAG," incomingNumber : NULL");
				else
					AOMLog.d(LOGTAG," incomingNumber : "+incomingNumber);
				AOMLog.d(LOGTAG,"======================================== : onCallStateChanged");
				
				// Every call state only breaks here, so this callback has no effect beyond the log
				// lines above.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:				
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:

					break;
				}
				AOMLog.i(LOGTAG,"OUT : onCallStateChanged : PhoneStateHandler");
			}

			@Override
			public void onDataConnectionStateChanged(int state, int networkType){
				AOMLog.i(LOGTAG,"IN : onDataConnectionStateChanged : PhoneStateHandler");
				
				AOMLog.d(LOGTAG,"======================================== : onDataConnectionStateChanged");
				AOMLog.d(LOGTAG,
					" state        : " + state + " [" + getDataState(state) + "]");
				AOMLog.d(LOGTAG,
					" networkType  : " + networkType + " [" + getNetworkType(networkType) + "]");
				AOMLog.d(LOGTAG,"======================================== : onDataConnectionStateChanged");
				
				// Fetches the service again if the field is null, so the call-state check below
				// has a manager to query.
				if (m_telephonyManager == null)
				{
					m_telephonyManager = (TelephonyManager)m_manager.getSystemService(Context.TELEPHONY_SERVICE);
				}

				if (m_telephonyManager != null)
				{
					// The off-hook call state is only logged; it does not change how the data
					// state is handled below.
					int imState = m_telephonyManager.getCallState();
					if(imState == TelephonyManager.CALL_STATE_OFFHOOK)
					{
						AOMLog.d(LOGTAG,"CallState is CALL_STATE_OFFHOOK : onDataConnectionStateChanged ");
					}
					
					// Only DATA_CONNECTED changes anything: the callback's networkType (for
					// example NETWORK_TYPE_LTE) is stored in the login manager, and
					// getLoginManager's result is used without a null check. Disconnected,
					// connecting and suspended states only produce log lines.
					if ( state == TelephonyManager.DATA_CONNECTED ) {
						AOMLog.d(LOGTAG,"Data network is CONNECTED!!!     : onDataConnectionStateChanged");
						
						AOMLoginManager loginManager = m_manager.getLoginManager();						
						loginManager.SetDataNetworkType(networkType);
					}
					else if ( state == TelephonyManager.DATA_DISCONNECTED ) {
						AOMLog.d(LOGTAG,"Data network is DISCONNECTED!!!  : onDataConnectionStateChanged");
					}
					else {
						
						AOMLog.d(LOGTAG,"Data state is " + getDataState(state) + " : onDataConnectionStateChanged");
					}
				}
				
				AOMLog.i(LOGTAG,"OUT : onDataConnectionStateChanged : PhoneStateHandler");
			}
		};

        // Bitwise OR of the two masks subscribes one listener to both callbacks with a single
        // listen call; nothing is registered if no TelephonyManager was obtained.
        if (m_telephonyManager != null)
        {
	    	AOMLog.d(LOGTAG,
        		"Add PhoneStateListener(LISTEN_DATA_CONNECTION_STATE | LISTEN_CALL_STATE)  In PhoneStateHandler");
            
            m_telephonyManager.listen(m_listener, 
	            PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
	            PhoneStateListener.LISTEN_CALL_STATE
            	);
        }

	}
	
	/**
	 * Passing LISTEN_NONE with the registered listener removes both subscriptions; this does
	 * nothing when no TelephonyManager was obtained.
	 */
	public void stopTelephonyManagerPhoneStateListener()
	{
		AOMLog.d(LOGTAG,"IN stopTelephonyManagerPhoneStateListener");
		if (m_telephonyManager != null)
			m_telephonyManager.listen(m_listener,PhoneStateListener.LISTEN_NONE);
    }
	
	/**
	 * Returns "Unknown" with a capital U for unmatched values, unlike the other helpers, which
	 * return "unknown".
	 */
	private String getCallState(int callType) {
		String type;
		switch (callType) {
		case TelephonyManager.CALL_STATE_IDLE:
			type = "CALL_STATE_IDLE";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			type = "CALL_STATE_RINGING";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			type = "CALL_STATE_OFFHOOK";
			break;
		default:
			type = "Unknown";
			break;
		}
		return type;
	}

	/**
	 * The parameter is named callType but holds a data-connection state; for example
	 * DATA_SUSPENDED maps to "DATA_SUSPENDED", and any unmatched value maps to "unknown".
	 */
	private String getDataState(int callType) {
		String type;
		switch (callType) {
		case TelephonyManager.DATA_CONNECTED:
			type = "DATA_CONNECTED";
			break;
		case TelephonyManager.DATA_CONNECTING:
			type = "DATA_CONNECTING";
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			type = "DATA_DISCONNECTED";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			type = "DATA_SUSPENDED";
			break;
		default:
			type = "unknown";
			break;
		}
		return type;
	}

	/**
	 * Names the networkType passed to the data-connection callback. The constant
	 * NETWORK_TYPE_UNKNOWN gives "NETWORK_TYPE_UNKNOWN", while values not listed here give the
	 * lowercase "unknown".
	 */
	private String getNetworkType(int netType) {
		String type;
		switch (netType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			type = "NETWORK_TYPE_CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			type = "NETWORK_TYPE_EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			type = "NETWORK_TYPE_EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			type = "NETWORK_TYPE_EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			type = "NETWORK_TYPE_EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			type = "NETWORK_TYPE_EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			type = "NETWORK_TYPE_GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			type = "NETWORK_TYPE_HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			type = "NETWORK_TYPE_HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			type = "NETWORK_TYPE_HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			type = "NETWORK_TYPE_HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			type = "NETWORK_TYPE_IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			type = "NETWORK_TYPE_LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			type = "NETWORK_TYPE_UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			type = "NETWORK_TYPE_UNKNOWN";
			break;
		default:
			type = "unknown";
			break;
		}
		return type;
	}
	
	/**
	 * Same mapping as the int overload, but it reads the current type from the given
	 * TelephonyManager, so a null argument throws.
	 */
	private String getNetworkType(TelephonyManager phonyManager) {
		String type;
		switch (phonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			type = "NETWORK_TYPE_CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			type = "NETWORK_TYPE_EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			type = "NETWORK_TYPE_EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			type = "NETWORK_TYPE_EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			type = "NETWORK_TYPE_EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			type = "NETWORK_TYPE_EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			type = "NETWORK_TYPE_GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			type = "NETWORK_TYPE_HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			type = "NETWORK_TYPE_HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			type = "NETWORK_TYPE_HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			type = "NETWORK_TYPE_HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			type = "NETWORK_TYPE_IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			type = "NETWORK_TYPE_LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			type = "NETWORK_TYPE_UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			type = "NETWORK_TYPE_UNKNOWN";
			break;
		default:
			type = "unknown";
			break;
		}
		return type;
	}
	
}
