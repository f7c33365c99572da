/*
 * Presents a hidden settings screen, loaded from a preference XML resource, that shows and edits
 * diagnostic state held in static fields of AOMClientManager, AOMLoginManager, AOMPushManager and
 * SystemBroadcastReceiver. onStart registers two receivers, asks the AOMClientManager service for
 * the login status and the AOMC ID, and gives each preference a listener that writes a static
 * field, writes a shared preference or sends a service intent. Service replies arrive either as
 * the launching intent or through m_receiver, which hands them to onNewIntent; both paths update
 * the login-status and AOMC ID summaries. Wi-Fi details are kept current by m_rssiChangeReceiver,
 * and onStop unregisters both receivers, so registration and unregistration stay paired per start.
 */
package com.skt.skaf.OA00199800;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.Toast;

public class AOMHiddenMenu extends PreferenceActivity {
	
	private final static String LOGTAG = "AOMC";
	/**
	 * Used in one place, as the default value of the log level list; it is passed as an Integer,
	 * while the list's current value is always set as a String.
	 */
	private final static int LOG_LEVEL = 1;
	
	/**
	 * Application context used by the listeners to start the AOMClientManager service, show toasts
	 * and launch AOMConfigurator. Because it is not an activity context, the activity launch needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context m_context;
	private SharedPreferences m_sharedPref;
	private final static int DIALOG_ID = 0x40;
	/**
	 * Built in onCreate, registered in onStart and unregistered in onStop. It passes LOGIN_RESULT2
	 * and AOMC_ID broadcasts to onNewIntent, so broadcast replies and intents delivered to the
	 * activity share one handler.
	 */
	private BroadcastReceiver m_receiver;
	/**
	 * Last known Wi-Fi SSID and RSSI. They are written in onStart and by m_rssiChangeReceiver, and
	 * are read only to build the "wifi" summary.
	 */
	private String m_wifiSSID = "";;
	private int m_wifiRSSI = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_context = this.getApplicationContext();
        
        // The receiver is only created here; it starts receiving once onStart registers it.
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AOMLog.d(LOGTAG, "onReceive( "   + intent.getAction() + " )");
                onNewIntent(intent);
            }
        };
        
        // Must run before any findPreference call. onStart assumes every key it looks up exists in
        // this resource with the type it casts to.
        addPreferencesFromResource(R.xml.hiddenmenu);
        // Default shared preferences, the same store the preference screen persists into. The
        // showOnOff and showHiddenApp flags are read from and written to it directly.
        m_sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	AOMLog.d(LOGTAG, "IN onStart : AOMHiddenMenu");
    	
        // Accepts only the two reply actions the service sends back. Any other broadcast is
        // filtered out before it reaches onNewIntent.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.skt.aom.intent.receive.LOGIN_RESULT2");
        filter.addAction("com.skt.aom.intent.receive.AOMC_ID");
        filter.addCategory("android.intent.category.DEFAULT");
        
        this.registerReceiver(m_receiver, filter);
        
		Intent intent = getIntent();
		
		AOMLog.d(LOGTAG, "getAction=" + intent.getAction() + " : onStart : AOMHiddenMenu");
		// If the activity was not started by a service reply (null action or any other action), it
		// asks the service for both the login status and the AOMC ID, and the answers return
		// through m_receiver. If the launching intent is itself a reply, no request is sent and
		// that intent is handled just below.
		if (intent.getAction() == null || 
				(!intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT2") && 
				 !intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID") )) {
			Intent si = new Intent(this,com.skt.skaf.OA00199800.AOMClientManager.class);
			si.setAction("com.skt.aom.intent.send.GET_LOGIN_STATUS");
			startService(si);
			
			// The same Intent object is reused with a new action; each startService call queues
			// its own start request, so both actions are delivered.
			si.setAction("com.skt.aom.intent.send.GET_AOMC_ID");
			startService(si);
		}
		
		if (intent.getAction() != null && intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT2")) {
			// The arrays hold the 3G entry at index 0 and the WiFi entry at index 1, as
			// changeAOMLoginStatus reads them.
			int[] status = intent.getIntArrayExtra("status");
			String[] timeStamp = intent.getStringArrayExtra("timestamp");
			changeAOMLoginStatus(status, timeStamp);
			
		}
        else if (intent.getAction() != null && intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID")) {
           	String aomcId = intent.getStringExtra("aomcId");
           	
           	try {
				Preference pfAomcId = (Preference)findPreference("aomc_id");
				pfAomcId.setSummary(aomcId);
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "Fail to get AOMC ID from Intent: " + AOMLog.PrintException(e));
			}
        }
		
		CheckBoxPreference pfUseSandBox = (CheckBoxPreference)findPreference("useSandBox");
		String aasDomain = AOMClientManager.AAS_ADDRESS;
		AOMLog.d(LOGTAG, "Current Set AAS ADDRESS is [" + aasDomain + "]");
		
		// The box is ticked only when the static address equals the sandbox resource string; in
		// any other case it keeps whatever state the preference already had.
		if (aasDomain.equals(this.getResources().getString(R.string.aas_address_sb))) {
			pfUseSandBox.setChecked(true);
		}
		
		// Changing the box rewrites both static server addresses before SWITCH_SB_CS is sent, so
		// they already hold the new values when the request goes out. It then launches
		// AOMConfigurator with KILL_ME and finishes this screen. CLEAR_TOP together with
		// SINGLE_TOP hands the intent to an existing AOMConfigurator at the top instead of
		// stacking a new one.
		pfUseSandBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				AOMLog.d(LOGTAG, "Change UseSandBox=" + newValue.toString() + " : onPreferenceChange : AOMHiddenMenu");
				// A CheckBoxPreference delivers a Boolean, so toString yields exactly "true" or
				// "false".
				if (newValue.toString().equals("true")) {
					AOMClientManager.AAS_ADDRESS = getResources().getString(R.string.aas_address_sb);
					AOMClientManager.AAS_ADDRESS_PUBLIC = getResources().getString(R.string.aas_address_sb_public);
				}
				else {
					AOMClientManager.AAS_ADDRESS = getResources().getString(R.string.aas_address_cs);
					AOMClientManager.AAS_ADDRESS_PUBLIC = getResources().getString(R.string.aas_address_cs_public);
				}
				Intent serviceIntent = new Intent(m_context, com.skt.skaf.OA00199800.AOMClientManager.class);
				serviceIntent.setAction("com.skt.aom.intent.send.SWITCH_SB_CS");
				m_context.startService(serviceIntent);
                
                Toast.makeText(m_context, R.string.change_server_setting, Toast.LENGTH_LONG).show();
                
                Intent intent = new Intent(m_context, com.skt.skaf.OA00199800.AOMConfigurator.class);
                intent.setAction("com.skt.aom.config.KILL_ME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                m_context.startActivity(intent);
                finish();
                
				return true;
			}
			
		});

		int curLogLevel = AOMLog.GetLogLevel();
		CheckBoxPreference pfEnableLog = (CheckBoxPreference)findPreference("enableLog"); 
		// Any positive AOMLog level ticks the box; for example, level 0 leaves it unticked and
		// level 3 ticks it.
		if (curLogLevel>0) {
			pfEnableLog.setChecked(true);
		}
		else {
			pfEnableLog.setChecked(false);
		}
		final ListPreference pfListLogLevel = (ListPreference)findPreference("logLevel");
		CharSequence cs = new StringBuilder(getString(R.string.log_level)).append(Integer.toString(curLogLevel)).toString();
		pfListLogLevel.setDefaultValue(LOG_LEVEL);
		pfListLogLevel.setSummary(cs);
		// ListPreference values are strings, so the current level is converted before it is set.
		pfListLogLevel.setValue(Integer.toString(curLogLevel));
		// The listener stores the value itself with setValue and returns false so the framework
		// does not apply the change a second time. The SET_LOG logLevel extra is the position of
		// the value in the list's entry values, not the value itself. The "package" extra carries
		// the preference key, here "logLevel".
		pfListLogLevel.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				AOMLog.d(LOGTAG, "Change loglevel=" + newValue.toString() + " : onPreferenceChange : AOMHiddenMenu");
				pfListLogLevel.setValue((String) newValue);
				CharSequence cs = new StringBuilder(getString(R.string.log_level)).append(": ").append(pfListLogLevel.getValue()).toString();;
				pfListLogLevel.setSummary(cs);
				
				Intent intent = new Intent(m_context, com.skt.skaf.OA00199800.AOMClientManager.class);
				intent.setAction("com.skt.aom.intent.send.SET_LOG");
				intent.putExtra("package", preference.getKey());
				intent.putExtra("logLevel", pfListLogLevel.findIndexOfValue(pfListLogLevel.getValue()));
				intent.putExtra("onoff", true);
				m_context.startService(intent);
				return false;
			}
		});
		// Turning logging on sends onoff true with the list's current index and enables the list.
		// Turning it off sends onoff false with level 0 and disables the list. Returning true lets
		// the checkbox keep its new state.
		pfEnableLog.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent intent = new Intent(m_context, com.skt.skaf.OA00199800.AOMClientManager.class);
				intent.setAction("com.skt.aom.intent.send.SET_LOG");
				intent.putExtra("package", preference.getKey());
				AOMLog.d(LOGTAG, "Change enablelog=" + newValue.toString() + " : onPreferenceChange : AOMHiddenMenu");
				if (newValue.toString().equals("true")) {
					intent.putExtra("onoff", true);
					intent.putExtra("logLevel", pfListLogLevel.findIndexOfValue(pfListLogLevel.getValue()));
					m_context.startService(intent);
					pfListLogLevel.setEnabled(true);
				}
				else {
					intent.putExtra("onoff", false);
					intent.putExtra("logLevel", 0);
					m_context.startService(intent);
					pfListLogLevel.setEnabled(false);
				}
				return true;
			}
		});
		
		CheckBoxPreference pfShowOnOff = (CheckBoxPreference)findPreference("showOnOff");
		// The stored flag defaults to false. The listener commits it synchronously under the same
		// key the box uses, so the next onStart reads it back.
		boolean bShowOnOff = m_sharedPref.getBoolean("showOnOff", false);
		pfShowOnOff.setChecked(bShowOnOff);
		pfShowOnOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean value = false;
				if(newValue.toString().equals("true")) {
					value = true;
				}
			    SharedPreferences.Editor edit=m_sharedPref.edit();
			    edit.putBoolean("showOnOff", value);
			    edit.commit();
				return true;
			}
			
		});
		
		CheckBoxPreference pfShowHiddenApp = (CheckBoxPreference)findPreference("showHiddenApp");
		boolean bShowHiddenApp = m_sharedPref.getBoolean("showHiddenApp", false);
		pfShowHiddenApp.setChecked(bShowHiddenApp);
		pfShowHiddenApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean value = false;
				if(newValue.toString().equals("true")) {
					value = true;
				}
				SharedPreferences.Editor edit=m_sharedPref.edit();
				edit.putBoolean("showHiddenApp", value);
				edit.commit();
				return true;
			}
			
		});
		
		// This box mirrors a static flag in AOMClientManager through its getter and setter rather
		// than a stored preference, so it shows whatever that flag holds when the screen starts.
		CheckBoxPreference pfEnableCommonSMS = (CheckBoxPreference)findPreference("enableCommonSMS");
		boolean bEnableCommonSMS = AOMClientManager.getForceCommonSMSAvailablity();
		pfEnableCommonSMS.setChecked(bEnableCommonSMS);
		pfEnableCommonSMS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean value = false;
				if(newValue.toString().equals("true")) {
					value = true;
				}
				AOMClientManager.setForceCommonSMSAvailablity(value);
				return true;
			}
			
		});
		
		EditTextPreference pfWiFiHealthCheckRssi = (EditTextPreference)findPreference("healthcheck_rssi");
		
		// On first run there is no stored text, so the preference is seeded from the current
		// static limit. Afterwards the stored text wins and overwrites the static each time the
		// screen starts. The change listeners refuse text that is not a plain integer, so it is
		// never stored.
		if (pfWiFiHealthCheckRssi.getText() == null) {
			pfWiFiHealthCheckRssi.setText(String.valueOf(AOMLoginManager.RSSI_LIMIT_HEALTHCHECK));
		}
		else {
			// Copies the stored text into the static limit on every start after the first.
			AOMLoginManager.RSSI_LIMIT_HEALTHCHECK = Integer.parseInt(pfWiFiHealthCheckRssi.getText());
		}
		
		// Integer.parseInt accepts a leading minus sign, so "-75" sets the limit to -75. Text such
		// as "abc" or an empty string throws, and returning false keeps both the stored text and
		// the static value unchanged.
		pfWiFiHealthCheckRssi.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				AOMLog.d(LOGTAG, "Change WiFiHealthCheckRssi=" + newValue.toString() + " : onPreferenceChange : AOMHiddenMenu" );
				try {
					AOMLoginManager.RSSI_LIMIT_HEALTHCHECK = Integer.parseInt((String)newValue);
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			}
			
		});
		
		// Uses the same seed-or-restore pattern as the health-check limit, for the disconnect
		// limit.
		EditTextPreference pfWiFiDisconnectRssi = (EditTextPreference)findPreference("disconnect_rssi");
		if (pfWiFiDisconnectRssi.getText() == null) {
			pfWiFiDisconnectRssi.setText(String.valueOf(AOMLoginManager.RSSI_LIMIT_DISCONNECT));
		}
		else {
			AOMLoginManager.RSSI_LIMIT_DISCONNECT = Integer.parseInt(pfWiFiDisconnectRssi.getText());
		}
		pfWiFiDisconnectRssi.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				AOMLog.d(LOGTAG, "Change WiFiDisconnectRssi=" + newValue.toString() + " : onPreferenceChange : AOMHiddenMenu");
				try {
					AOMLoginManager.RSSI_LIMIT_DISCONNECT = Integer.parseInt((String)newValue);
				} catch (NumberFormatException e) {
					return false;
				}
				return true;
			}
			
		});
		// The keep-alive counts are read once per onStart; the summary does not change while the
		// screen stays open.
		Preference keepAlive = (Preference)findPreference("keepalive");
		keepAlive.setSummary("3G : " + AOMLoginManager.KEEPALIVE_COUNT_3G + getString(R.string.count) + " \n"
				+ "WiFi : " + String.valueOf(AOMLoginManager.KEEPALIVE_COUNT_WIFI) + getString(R.string.count));
		
        PackageInfo pi;
        
        try {
            // Any failure to read the package info is only logged, and the version summary keeps
            // its resource default.
            pi = getPackageManager().getPackageInfo("com.skt.skaf.OA00199800",0);
            String version = pi.versionName;
            Preference pfVersion = (Preference)findPreference("version");
            pfVersion.setSummary("v" + version);
        } catch (Exception e) {
        	AOMLog.e(LOGTAG, "!!!!!!!!" + AOMLog.PrintException(e));
        }
        
		Preference wifi = (Preference)findPreference("wifi");
		String summary = "Not connected";
		// The summary stays "Not connected" unless ConnectivityControl reports Wi-Fi. Otherwise
		// SSID and RSSI come from the current connection info.
		if (ConnectivityControl.IsWifiAvailable(getApplicationContext())) {
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			m_wifiSSID = wm.getConnectionInfo().getSSID();
			m_wifiRSSI = wm.getConnectionInfo().getRssi();
			
			summary = "SSID: " + m_wifiSSID + "\n" + "RSSI: " + String.valueOf(m_wifiRSSI);
		}
		wifi.setSummary(summary);
		
        //Intent filter for RSSI change monitoring
        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.RSSI_CHANGED_ACTION);
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        
        // The receiver is a field initialised when the activity is constructed, so it already
        // exists here. It listens for both RSSI changes and connectivity changes until onStop.
        registerReceiver(m_rssiChangeReceiver, f);
        
		Preference loginCnt = (Preference)findPreference("login_count");
		loginCnt.setSummary("3G : " + String.valueOf(AOMLoginManager.LOGIN_3G_COMPLETE_COUNT) + getString(R.string.count)
				+ " \n" + "WiFi : " + String.valueOf(AOMLoginManager.LOGIN_WIFI_COMPLETE_COUNT) + getString(R.string.count));
		// Tapping a counter opens the reset dialog: type 1 resets login counts, type 2 push counts
		// and type 3 SMS counts.
		loginCnt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
		   @Override
		   public boolean onPreferenceClick(Preference preference) {
			   popupDialog(1);
			   return true;
		   }
		});
		Preference pushCnt = (Preference)findPreference("push_count");
		pushCnt.setSummary("3G : " + String.valueOf(AOMPushManager.RECV_PUSH_COUNT_3G) + getString(R.string.count)
				+ " \n" + "WiFi : " + String.valueOf(AOMPushManager.RECV_PUSH_COUNT_WIFI) + getString(R.string.count));
		pushCnt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				popupDialog(2);
				return true;
			}
		});
		Preference smsCnt = (Preference)findPreference("sms_count");
		// String.valueOf prints the last receive time as stored, including "null" if the static
		// was never set.
		smsCnt.setSummary(getString(R.string.receive_count) + " : " + String.valueOf(SystemBroadcastReceiver.RECV_SMS_COUNT) + getString(R.string.count)
				+ " \n" + getString(R.string.last_recipient) + " : " + String.valueOf(SystemBroadcastReceiver.LAST_RECV_SMS_TIME) );
		smsCnt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				popupDialog(3);
				return true;
			}
		});
    }
    
    /**
     * Writes the title and summary of seven preferences to the log. Each lookup has its own try
     * block, so a missing preference or a null summary skips only that entry. It is called after
     * an AOMC ID update.
     */
    private void DisplayToLog() {
    	AOMLog.d(LOGTAG, "========Display:Start============");
    	try {
    		Preference pfAomcId = (Preference)findPreference("aomc_id");
    		AOMLog.d(LOGTAG, pfAomcId.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + pfAomcId.getSummary().toString());
    	}
    	catch (Exception e) {}
   		
    	try {
    		Preference pfstatus = (Preference)findPreference("aom_login_status");
    		AOMLog.d(LOGTAG, pfstatus.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + pfstatus.getSummary().toString());
    	}
    	catch (Exception e) {}
    		
    	try {
    		Preference pfVersion = (Preference)findPreference("version");
    		AOMLog.d(LOGTAG, pfVersion.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + pfVersion.getSummary().toString());
    	}
    	catch (Exception e) {}
    	
    	try {
    		Preference wifi = (Preference)findPreference("wifi");
    		AOMLog.d(LOGTAG, "[" + wifi.getTitle().toString() + "]");
    		AOMLog.d(LOGTAG, wifi.getSummary().toString());
    	}
    	catch (Exception e) {}
    	
    	try {
    		Preference loginCnt = (Preference)findPreference("login_count");
    		AOMLog.d(LOGTAG, loginCnt.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + loginCnt.getSummary().toString());
    	}
    	catch (Exception e) {}
    	
    	try {
    		Preference pushCnt = (Preference)findPreference("push_count");
    		AOMLog.d(LOGTAG, pushCnt.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + pushCnt.getSummary().toString());
    	}
    	catch (Exception e) {}
    	
    	try {
    		Preference smsCnt = (Preference)findPreference("sms_count");
    		AOMLog.d(LOGTAG, smsCnt.getTitle().toString());
    		AOMLog.d(LOGTAG, "  " + smsCnt.getSummary().toString());
    	}
    	catch (Exception e) {}
    	
    	AOMLog.d(LOGTAG, "========Display:End============");
    }
    
    /**
     * Needs status and timeStamp with at least two entries (index 0 for 3G, index 1 for WiFi);
     * status 1 means logged in and any other value means logged out. For example, status {1,0}
     * with timestamps {"t0","t1"} on the sandbox gives "3G <login_completed>. t0 to SandBox"
     * followed by a line "WiFi <logged_out>. t1 to SandBox". popupDialog later searches this text,
     * so the two formats must stay in step.
     */
    private void changeAOMLoginStatus(int[] status, String[] timeStamp) {
        Preference pfUseAom = (Preference)findPreference("aom_login_status");
    	String currentServer = "";
    	// The server suffix depends only on whether the current address contains "aomsb".
    	if (AOMClientManager.AAS_ADDRESS.contains("aomsb")) {
    		currentServer = " to SandBox";
    	}
    	else {
    		currentServer = " to CS";
    	}
    	String summary = "";
    	if (status[0] == 1) {
    		summary = "3G " + getString(R.string.login_completed) + ". " + timeStamp[0] + currentServer;
    	}
    	else {
    		summary = "3G " + getString(R.string.logged_out) + ". " + timeStamp[0] + currentServer;
    	}
    	
    	if (status[1] == 1) {
    		summary += "\n" + "WiFi " + getString(R.string.login_completed) + ". " + timeStamp[1] + currentServer;
    	}
    	else {
    		summary += "\n" + "WiFi " + getString(R.string.logged_out) + ". " + timeStamp[1] + currentServer;
    	}
		AOMLog.d(LOGTAG, "changeAOMLoginStatus : changeAOMLoginStatus : AOMHiddenMenu");
		AOMLog.d(LOGTAG, summary);
		
		pfUseAom.setSummary(summary);
		
		// Every status update also asks for the AOMC ID again. The reply returns through
		// m_receiver to the AOMC_ID branch of onNewIntent.
		Intent si = new Intent(this,com.skt.skaf.OA00199800.AOMClientManager.class);
		
		si.setAction("com.skt.aom.intent.send.GET_AOMC_ID");
		startService(si);
		
		// The login counters may have changed together with the status, so their summary is
		// rebuilt here.
		Preference loginCnt = (Preference)findPreference("login_count");
		loginCnt.setSummary("3G : " + String.valueOf(AOMLoginManager.LOGIN_3G_COMPLETE_COUNT) + getString(R.string.count)
				+ " \n" + "WiFi : " + String.valueOf(AOMLoginManager.LOGIN_WIFI_COMPLETE_COUNT) + getString(R.string.count));
    }
    
    /**
     * Shows a confirmation dialog that cannot be dismissed with the back key. "Yes" resets the
     * counters chosen by type and redraws that summary, and "No" cancels. A type other than 1, 2
     * or 3 makes "Yes" do nothing.
     */
    private void popupDialog(final int type)
    {
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	    alt_bld.setMessage(R.string.q_init_count).setCancelable(false)
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id) {
                 // Action for 'Yes' Button
            	switch(type) {
            	case 1:
            		AOMLoginManager.LOGIN_3G_COMPLETE_COUNT = 0;
            		AOMLoginManager.LOGIN_WIFI_COMPLETE_COUNT = 0;
            		
            		Preference pfUseAom = (Preference)findPreference("aom_login_status");
            		String strLoginState = pfUseAom.getSummary().toString();
            		// After zeroing, each network that the status summary shows as logged in
            		// counts as 1. For example, a summary with 3G logged in and WiFi logged out
            		// leaves 3G at 1 and WiFi at 0. This works only while the text matches the
            		// format built in changeAOMLoginStatus.
            		if (strLoginState.contains("3G " + getString(R.string.login_completed))) {
            			++AOMLoginManager.LOGIN_3G_COMPLETE_COUNT;
            		}
            		
            		if (strLoginState.contains("WiFi " + getString(R.string.login_completed))) {
            			++AOMLoginManager.LOGIN_WIFI_COMPLETE_COUNT;
            		}
            		
            		Preference loginCnt = (Preference)findPreference("login_count");
            		loginCnt.setSummary("3G : " + String.valueOf(AOMLoginManager.LOGIN_3G_COMPLETE_COUNT) + getString(R.string.count) 
            				+ " \n" + "WiFi : " + String.valueOf(AOMLoginManager.LOGIN_WIFI_COMPLETE_COUNT) + getString(R.string.count));
            	break;
            	case 2:
            		AOMPushManager.RECV_PUSH_COUNT_3G = 0;
            		AOMPushManager.RECV_PUSH_COUNT_WIFI = 0;
            		
            		Preference pushCnt = (Preference)findPreference("push_count");
            		pushCnt.setSummary("3G : " + String.valueOf(AOMPushManager.RECV_PUSH_COUNT_3G) + getString(R.string.count)
            				+ " \n" + "WiFi : " + String.valueOf(AOMPushManager.RECV_PUSH_COUNT_WIFI) + getString(R.string.count));
            	break;
            	case 3:
            		SystemBroadcastReceiver.RECV_SMS_COUNT = 0;
            		// The last receive time becomes an empty string, so the redrawn summary shows
            		// the label with nothing after the colon.
            		SystemBroadcastReceiver.LAST_RECV_SMS_TIME = "";
            		
            		Preference smsCnt = (Preference)findPreference("sms_count");
            		smsCnt.setSummary(getString(R.string.receive_count) + " : " + String.valueOf(SystemBroadcastReceiver.RECV_SMS_COUNT) + getString(R.string.count)
            				+ " \n" + getString(R.string.last_recipient) + " : " + String.valueOf(SystemBroadcastReceiver.LAST_RECV_SMS_TIME));
            	break;
            	default:
            		break;
            	}
             }
    });
    alt_bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int id) {
              // Action for 'NO' Button
              dialog.cancel();
         }
    });
    AlertDialog alert = alt_bld.create();
    // Title for AlertDialog
    alert.setTitle("Title");
    // Icon for AlertDialog
    alert.setIcon(R.drawable.icon);
    alert.show();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Handles broadcasts forwarded by m_receiver as well as intents delivered to this activity.
     * Unlike onStart, it calls equals on the action directly, so it expects every intent to carry
     * an action. m_receiver's filter only lets in the two reply actions.
     */
    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	AOMLog.d(LOGTAG, "action=" + intent.getAction() + " : onNewIntent : AOMHiddenMenu");
    	
    	if (intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT2")) {
    		int[] status = intent.getIntArrayExtra("status");
    		String[] timeStamp = intent.getStringArrayExtra("timestamp");
    		changeAOMLoginStatus(status, timeStamp);
    	}
    	else if (intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID")) {
    		String aomcId = intent.getStringExtra("aomcId");
    		int use3g = intent.getIntExtra("use3g", 1);
    		
    		AOMLog.d(LOGTAG, "aomc_id=" + aomcId + " : onNewIntent : AOMHiddenMenu");
    		try {
				Preference pfAomcId = (Preference)findPreference("aomc_id");
				pfAomcId.setSummary(aomcId);
			}
			catch (Exception e) {
				AOMLog.e(LOGTAG, "Fail to get AOMC ID from Intent: " + AOMLog.PrintException(e));
			}
    		// The screen's current state is logged once the ID summary has been updated.
    		DisplayToLog();
    	}
    }
    
    @Override
    protected void onStop() {
    	// Both receivers are unregistered in one try block. An exception is logged rather than
    	// propagated, and super.onStop still runs afterwards.
    	try {
    		this.unregisterReceiver(m_receiver);
    		this.unregisterReceiver(m_rssiChangeReceiver);
    	} catch (Exception e) {
    		AOMLog.e(LOGTAG, "onStop() : " + AOMLog.PrintException(e));
    	}
    	super.onStop();
    }
    
    private int getCID() {
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Casts the cell location to GsmCellLocation and returns its cell ID.
		GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

		return location.getCid();
	}
    
    /**
     * On an RSSI change, the new value comes from EXTRA_NEW_RSSI (0 if absent) and the SSID from
     * the current connection info. On a connectivity change, only Wi-Fi network info is handled:
     * connected shows SSID and RSSI from the connection info, and disconnected shows "Not
     * connected". Changes on other network types leave the summary as it is.
     */
    private BroadcastReceiver m_rssiChangeReceiver = new BroadcastReceiver() {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		AOMLog.d(LOGTAG, "action=" + intent.getAction() + " : onNewIntent : AOMHiddenMenu");
    		String summary = "";
    		
    		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    		Preference wifi = (Preference)findPreference("wifi");
    		if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
    			m_wifiRSSI = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
    			m_wifiSSID = wm.getConnectionInfo().getSSID();
    			
    			summary = "SSID: " + m_wifiSSID + "\n" + "RSSI: " + String.valueOf(m_wifiRSSI);
    			wifi.setSummary(summary);
    			AOMLog.d(LOGTAG, summary);
    		}
    		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
    			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
    			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    				if (netInfo.isConnected()) {
    					m_wifiSSID = wm.getConnectionInfo().getSSID();
    					m_wifiRSSI = wm.getConnectionInfo().getRssi();
    					
    					summary = "SSID: " + m_wifiSSID + "\n" + "RSSI: " + String.valueOf(m_wifiRSSI);
    				}
    				else if (!netInfo.isConnected()) {
    					summary = "Not connected";
    				}
    				wifi.setSummary(summary);
    				AOMLog.d(LOGTAG, summary);
    			}
    		}
    	}
    };
}
