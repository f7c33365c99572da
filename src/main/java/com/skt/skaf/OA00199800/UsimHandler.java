/*
 * Reads subscriber, device, line number, operator and cell identifiers from the telephony service,
 * turning null results into empty strings. The constructor stores the TelephonyManager in a static
 * field and caches each value. Every getter then queries the service again and overwrites its
 * cached field, so results reflect the current state rather than the constructor's snapshot. The
 * static isBusy reads that same field, so an instance must have been constructed before it is
 * called.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public class UsimHandler
{
    private static final String LOGTAG = "AOMC";
	
	/**
	 * Static, so each new instance overwrites it; isBusy depends on it without needing an
	 * instance.
	 */
	private static TelephonyManager m_telephonyManager = null;
    
    private String m_imsi = null;		// Sub. 정보
    private String m_imei = null;		// 단말정보
    private String m_phoneNumber = null;
    private String m_networkOperator = null;
    private String m_simOperator = null;
    private int m_cid = 0;				// 현재 접속되어 있는 BS정보... 
	
	public UsimHandler(Context context)
	{
		m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// TelephonyManager 로 부터 각종 ID 정보 추출
		try
		{
			m_imsi = m_telephonyManager.getSubscriberId();
			m_imei = m_telephonyManager.getDeviceId();
			m_phoneNumber = m_telephonyManager.getLine1Number();
			m_networkOperator = m_telephonyManager.getNetworkOperator(); // 현재 참조하는 (갱신된) NW정보
			m_simOperator = m_telephonyManager.getSimOperator(); // SIM의 제조사 정보 (참고)
			
			if ( m_imsi == null )
				m_imsi = "";
			
			if ( m_imei == null )
				m_imei = "";
			
			if ( m_phoneNumber == null )
				m_phoneNumber = "";
			
			if ( m_networkOperator == null )
				m_networkOperator = "";
			
			if ( m_simOperator == null )
				m_simOperator = "";
			
			// Example: "+82-10-1234-5678" first loses its dashes to become "+821012345678", and
			// then "+82" becomes "0", giving "01012345678"; replace acts on every occurrence, not
			// just a prefix.
			m_phoneNumber = m_phoneNumber.replace("-", "");
			m_phoneNumber = m_phoneNumber.replace("+82", "0");
			
			AOMLog.d(LOGTAG, "IMSI = " + m_imsi + " : UsimHandler : UsimHandler" );
			AOMLog.d(LOGTAG, "IMEI = " + m_imei + " : UsimHandler : UsimHandler" );
			AOMLog.d(LOGTAG, "NO.  = " + m_phoneNumber + " : UsimHandler : UsimHandler" );
			AOMLog.d(LOGTAG, "NetOp= " + m_networkOperator + " : UsimHandler : UsimHandler" );
			AOMLog.d(LOGTAG, "SIMOp= " + m_simOperator + " : UsimHandler : UsimHandler" );
		}
		catch( Exception e )
		{
			// An exception partway leaves the fields not yet assigned at null; each getter reads
			// its value again and refills it.
			AOMLog.e(LOGTAG, "UsimHandler Construct failed.. " + AOMLog.PrintException(e) );
		}
	}
	
	public String getImsi()
	{
		m_imsi = m_telephonyManager.getSubscriberId();
		
		if ( m_imsi == null )
			m_imsi = "";
		
		return m_imsi;
	}
	
	public String getImei()
	{
		m_imei = m_telephonyManager.getDeviceId();
		
		if ( m_imei == null )
			m_imei = "";
		
		return m_imei;
	}
	
	public String getPhoneNumber()
	{
		m_phoneNumber = m_telephonyManager.getLine1Number();
		
		if ( m_phoneNumber == null )
		{
			m_phoneNumber = "";
		}
		else
		{
			m_phoneNumber = m_phoneNumber.replace("-", "");
			m_phoneNumber = m_phoneNumber.replace("+82", "0");
		}
		
		return m_phoneNumber;
	}
	
	public String getNetworkOperator()
	{
		m_networkOperator = m_telephonyManager.getNetworkOperator(); // 현재 참조하는 (갱신된) NW정보
		
		if ( m_networkOperator == null )
		{
			m_networkOperator = "";
		}
		
		return m_networkOperator;
	}
	
	public String getSimOperator()
	{
		m_simOperator = m_telephonyManager.getSimOperator();
		
		if ( m_simOperator == null )
		{
			m_simOperator = "";
		}
		
		return m_simOperator;
	}
	
	public int getCellId()
	{
		// Nothing here catches the cast or the getCid call, so a failure in either reaches the
		// caller, and m_cid keeps its last value.
		GsmCellLocation loc = (GsmCellLocation)m_telephonyManager.getCellLocation();
		m_cid = loc.getCid();
		
		return m_cid;
	}
	
	public static boolean isBusy()
	{
		boolean ret = false;
		int callState = m_telephonyManager.getCallState();
		
		// Only the off-hook state counts as busy; both ringing and idle return false.
		if( callState == TelephonyManager.CALL_STATE_OFFHOOK )
		{
		    AOMLog.d(LOGTAG, "CallState is CALL_STATE_OFFHOOK : isBusy : UsimHandler" );
			ret = true;
		}
		
		return ret;
	}
}
