/*
 * Shows a preference screen with an optional master on/off checkbox and one checkbox per reported
 * app, and relays every user change to the AOMClientManager service through startService intents
 * with "send" actions. The service answers with "receive" broadcasts; m_receiver hands each one to
 * onNewIntent, which adds, removes or corrects entries in m_appList or reports the master toggle
 * result. drawScreen rebuilds both categories on every onStart, so requestApplicationList and
 * makeApplicationList must run after it. m_sharedPref holds the shared flags (showOnOff,
 * aomEnabled, showHiddenApp, noAboutPopupCheck). Holding the Menu key opens a dialog whose entered
 * text is matched against the code constants below.
 */
package com.skt.skaf.OA00199800;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.StringTokenizer;

public class  AOMConfigurator extends PreferenceActivity {

	private final String	 LOGTAG					= "AOMC";

	/**
	 * Id passed to showDialog and matched in onCreateDialog for the About dialog; it is the only
	 * id onCreateDialog builds itself.
	 */
	private final static int DIALOG_ID				= 0x0001005F;

	/**
	 * 이 화면을 종료시키는 Intent action
	 */
	public static final String KILL_ME				= "com.skt.aom.config.KILL_ME";

	/**
	 * Code constants matched against the text typed into the dialog opened from onKeyDown; each
	 * match triggers a different action there.
	 */
	private final String SECRET_CODE			= "32884334";
	private final String LOGLEVEL4_CODE			= "147891834";
	private final String LOGLEVEL1_CODE			= "147891831";
	private final String SHOW_HIDDEN_APP_CODE	= "*123258099*";
	private final String HIDE_HIDDEN_APP_CODE	= "*123258000*";
	private final String ENABLE_COMMON_SMS_CODE	= "*123258088*";
	private final String DISABLE_COMMON_SMS_CODE= "*123258077*";
	private final String RESET_LOG_CODE			= "4444";
	/**
	 * Both categories are recreated by drawScreen; the old references are kept so the previous
	 * instances can be removed from the screen before new ones are added.
	 */
	private PreferenceCategory	m_aom;
	private PreferenceCategory	m_appList;
	/**
	 * Assigned only when drawScreen runs with "showOnOff" true, so every user of this field checks
	 * for null first.
	 */
	private CheckBoxPreference	m_pfUseAom					= null;

	private Context m_context;
	/**
	 * Last array received with APP_LIST; each entry has the form pkgName||use||appName||hiddenFlag
	 * and is parsed by makeApplicationList.
	 */
	private String[] m_appInfoList						= null;
	private String m_inputedCode						= "";
	/**
	 * Set by makeApplicationList when a hidden entry was skipped, so the master switch can still
	 * be toggled while the visible list is empty.
	 */
	private boolean m_hiddenAppExist = false;

	// Background Service manager's Message receiver
	private BroadcastReceiver m_receiver;

	private SharedPreferences m_sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AOMLog.d(LOGTAG, "IN onCreate : AOMConfigurator");
		super.onCreate(savedInstanceState);

		// Locks the screen to portrait.
		this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_context = getApplicationContext();

		// Forwards every registered broadcast into onNewIntent, so broadcasts and intents that
		// re-deliver to this activity share one dispatch path.
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AOMLog.d(LOGTAG, "onReceive( "+intent.getAction()+" ) : onReceive : AOMConfigurator");
				onNewIntent(intent);
			}
		};
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.config);

		m_sharedPref		= PreferenceManager.getDefaultSharedPreferences(this);
		// Needs the "mainscreen" PreferenceScreen from the XML loaded just above; findPreference
		// would otherwise return nothing to add categories to.
		drawScreen();
		// Defaults to false, so the About popup appears until the user has stored true for this
		// key.
		boolean checked = m_sharedPref.getBoolean("noAboutPopupCheck", false);

		if( checked == false ) {
			showDialog(DIALOG_ID);
		}
	}

	private void drawScreen() {
		PreferenceScreen	screen;
		boolean				bShowOnOff;

		screen = (PreferenceScreen)findPreference("mainscreen");
		// Removing the previous category first keeps repeated calls (onCreate, then each onStart)
		// from stacking duplicate categories.
		if ( m_aom != null ) screen.removePreference(m_aom);
		bShowOnOff = m_sharedPref.getBoolean("showOnOff", false);
		if ( bShowOnOff ) {
			m_aom = new PreferenceCategory(m_context);
			m_aom.setTitle(R.string.AOMOnOff);
			m_aom.setKey("useAOMTCategory");
			screen.addPreference(m_aom);

			m_pfUseAom = new CheckBoxPreference(m_context);
			m_pfUseAom.setKey("useAOM");
			m_pfUseAom.setTitle(R.string.AOMOnOffTitle);
			m_pfUseAom.setSummary(R.string.AOMOnOffSummary);
			
			// An unset key counts as enabled.
			boolean isAomEnabled = m_sharedPref.getBoolean("aomEnabled", true);
			m_pfUseAom.setChecked(isAomEnabled);
			m_aom.addPreference(m_pfUseAom);
		}
		// The app category is always replaced by an empty one; entries come back only when an
		// APP_LIST result reaches makeApplicationList or addToApplicationList.
		if ( m_appList != null ) screen.removePreference(m_appList);
		m_appList = new PreferenceCategory(m_context);
		m_appList.setKey("appUsePN");
		m_appList.setTitle(R.string.AOMApplicationList);
		screen.addPreference(m_appList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AOMLog.d(LOGTAG, "IN onNewIntent : AOMConfigurator");
		super.onNewIntent(intent);
		
		// Dispatches on the action: APP_LIST rebuilds the list, CHANGE_RESULT reconciles one
		// checkbox, APP_ADDED and APP_REMOVED edit one entry, LOGIN_RESULT finishes a master
		// toggle, KILL_ME closes the screen.
		if( intent.getAction().equals("com.skt.aom.intent.receive.APP_LIST") ) {
			m_appInfoList = intent.getStringArrayExtra("appInfoList");
			if(m_appInfoList != null) {
				makeApplicationList();
			}
		} else if( intent.getAction().equals("com.skt.aom.intent.receive.CHANGE_RESULT") ) {
			String pkgName = intent.getStringExtra("package");
			// A missing "status" extra counts as 1 (on) here but as 0 for APP_ADDED below.
			int status = intent.getIntExtra("status", 1);
			
			changeAppChecked(pkgName, status);
			
		} else if( intent.getAction().equals("com.skt.aom.intent.receive.APP_ADDED") ) {
			String pkgName = intent.getStringExtra("package");
			int status = intent.getIntExtra("status", 0);
			
			addToApplicationList(pkgName, status);
			
		} else if( intent.getAction().equals("com.skt.aom.intent.receive.APP_REMOVED") ) {
			String pkgName = intent.getStringExtra("package");
			
			removeFromApplicationList(pkgName);
		} else if( intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT") ) {
			int status[] = intent.getIntArrayExtra("status");
			
			changeAOMLoginStatus(status);
			
			// The master checkbox is unselectable only while a toggle sent from its change
			// listener awaits this reply, so these toasts appear only as the answer to a user
			// toggle.
			if ( (m_pfUseAom != null) && (m_pfUseAom.isSelectable()==false) ) {
				// Either status slot equal to 1 reports success of turning on; otherwise the
				// checkbox state picks the message, e.g. status {0,0} with the box checked still
				// shows the "on success" toast.
				if ((status[0] == 1) || (status[1] == 1)) {
					Toast.makeText(
                        m_context,
                        R.string.alarmOnSuccess,
                        Toast.LENGTH_SHORT
					).show();
				}else {
					if (m_pfUseAom.isChecked()) {
						Toast.makeText(
		                        m_context,
								R.string.alarmOnSuccess,
								Toast.LENGTH_SHORT
						).show();
					} else {
						Toast.makeText(
		                        m_context,
								R.string.alarmOffSuccess,
								Toast.LENGTH_SHORT
						).show();
					}
				}
			}
			// Makes the master checkbox selectable again after any LOGIN_RESULT, ending the wait
			// started in its change listener.
			SetAlarmSelectable(true);
		} else if( intent.getAction().equals("com.skt.aom.intent.receive.3G_CHECK") ) {

		} else if( intent.getAction().equals(KILL_ME) ) {
			AOMLog.d(LOGTAG, "IN onNewIntent : KILL_ME");
			finish();
		}
	}

	@Override
	protected void onStart() {
		AOMLog.d(LOGTAG, "IN onStart() : AOMConfigurator");
		// Rebuilds the categories each time the screen becomes visible, which also empties the app
		// list before it is refilled below.
		drawScreen();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.skt.aom.intent.receive.3G_CHECK");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_LIST");
		intentFilter.addAction("com.skt.aom.intent.receive.CHANGE_RESULT");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_ADDED");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_REMOVED");
		intentFilter.addAction("com.skt.aom.intent.receive.LOGIN_RESULT");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and again in onResume; onPause and onStop both unregister inside
		// try/catch because unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(m_receiver, intentFilter);

		Intent intent = getIntent();

		AOMLog.e(LOGTAG, "intent.getAction(): " + intent.getAction() + " : onStart : AOMConfigurator");
		
		// A launch intent carrying LOGIN_RESULT, APP_LIST or CHANGE_RESULT is handled from its own
		// payload; any other action, or none, asks the service for login status and the app list.
		if(intent.getAction() != null) {
			if( intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT") ||
				intent.getAction().equals("com.skt.aom.intent.receive.APP_LIST") || 
				intent.getAction().equals("com.skt.aom.intent.receive.CHANGE_RESULT") ) {
				
				if( intent.getAction().equals("com.skt.aom.intent.receive.APP_LIST") ) {
					m_appInfoList = intent.getStringArrayExtra("appInfoList");
					makeApplicationList();
				} else if( intent.getAction().equals("com.skt.aom.intent.receive.CHANGE_RESULT") ) {
					String pkgName = intent.getStringExtra("package");
					int status = intent.getIntExtra("status", 1);
					
					changeAppChecked(pkgName, status);
					// Reconciles the checkbox, then clears the list and asks for a fresh one, so
					// the entry is rebuilt when APP_LIST arrives.
					requestApplicationList();
					
				} else if( intent.getAction().equals("com.skt.aom.intent.receive.APP_ADDED") ) {
					String pkgName = intent.getStringExtra("package");
					int status = intent.getIntExtra("status", 0);
					
					addToApplicationList(pkgName, status);
					
				} else if( intent.getAction().equals("com.skt.aom.intent.receive.APP_REMOVED") ) {
					String pkgName = intent.getStringExtra("package");
					
					removeFromApplicationList(pkgName);
				} else if( intent.getAction().equals("com.skt.aom.intent.receive.LOGIN_RESULT") ) {
					int status[] = intent.getIntArrayExtra("status");
					
					changeAOMLoginStatus(status);
					requestApplicationList();
				} else if( intent.getAction().equals("com.skt.aom.intent.receive.3G_CHECK") ) {

				} else if( intent.getAction().equals(KILL_ME) ) {
					AOMLog.d(LOGTAG, "IN intent.getAction() : KILL_ME");
					finish();
				}
			} else {
				requestLoginStatus();
				requestApplicationList();				
			}
		} else {
			AOMLog.d(LOGTAG, "IN intent.getAction() is NULL");
			requestLoginStatus();
			requestApplicationList();			
		}

		// The master listener can only be attached when drawScreen created the checkbox.
		if (m_pfUseAom == null) {
			AOMLog.d(LOGTAG, "m_pfUseAom is NULL");
		}
		else {
			m_pfUseAom.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {	
					@Override
					public boolean onPreferenceChange(
							Preference preference,
							Object newValue
					) {
						Intent intent = new Intent(m_context, AOMClientManager.class);
						// With no visible entries and no hidden ones there is nothing to switch,
						// so returning false leaves the checkbox unchanged.
						if ((m_appList.getPreferenceCount() == 0) && (!m_hiddenAppExist)){
                            Toast.makeText(
                                    m_context,
                                    R.string.alarmNoApp,
                                    Toast.LENGTH_SHORT
                            ).show();
                            return false;
						} else {
							// Blocks further toggles until LOGIN_RESULT arrives in onNewIntent,
							// which shows the outcome and re-enables the checkbox.
							SetAlarmSelectable(false);

							AOMLog.d(LOGTAG, "UseAOM=" + newValue.toString() + " : onCreate : AOMConfigurator");
							// 체크박스 Event처리
							if( newValue.toString().equals("true") ){
								Toast.makeText(
	                                    m_context,
	                                    R.string.alarmOnTry,
	                                    Toast.LENGTH_SHORT
								).show();
								intent.setAction("com.skt.aom.intent.send.ENABLE_AOM");
								// startService returns null when the service cannot be found; only
								// a non-null result enables the list and stores aomEnabled=true.
								ComponentName ret = m_context.startService(intent);
								if (ret != null) {
									m_appList.setEnabled(true);
									SharedPreferences.Editor editor = m_sharedPref.edit();
									editor.putBoolean("aomEnabled", true);
									editor.commit();
								} else Toast.makeText(
	                                    m_context,
	                                    R.string.alarmOnFail,
	                                    Toast.LENGTH_SHORT
								).show();
							} else {
								Toast.makeText(
	                                    m_context,
	                                    R.string.alarmOffTry,
	                                    Toast.LENGTH_SHORT
								).show();
								intent.setAction("com.skt.aom.intent.send.DISABLE_AOM");
								// Same pattern as the enable branch: the list is disabled and
								// aomEnabled=false is stored only when the service could be
								// started.
								ComponentName ret = m_context.startService(intent);
								if (ret != null) {
									m_appList.setEnabled(false);
									SharedPreferences.Editor editor = m_sharedPref.edit();
									editor.putBoolean("aomEnabled", false);
									editor.commit();
								} else Toast.makeText(
	                                    m_context,
	                                    R.string.alarmOffFail,
	                                    Toast.LENGTH_SHORT
								).show();
							}
						}
						return true;
					}
				}
			);
		}

		super.onStart();

	}

	@Override
	protected void onPause() {
		AOMLog.d(LOGTAG, "IN onPause : AOMConfigurator");
		// onPause runs before onStop, so the second unregister usually throws and the exception is
		// ignored.
		try {
			unregisterReceiver(m_receiver);
		}catch(Exception e) {
			
		}
		
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Registers again on every resume so results keep arriving after a pause; onPause undoes
		// it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.skt.aom.intent.receive.3G_CHECK");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_LIST");
		intentFilter.addAction("com.skt.aom.intent.receive.CHANGE_RESULT");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_ADDED");
		intentFilter.addAction("com.skt.aom.intent.receive.APP_REMOVED");
		intentFilter.addAction("com.skt.aom.intent.receive.LOGIN_RESULT");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(m_receiver, intentFilter);
		
		super.onResume();
		
	}
	@Override
	protected void onStop() {
		AOMLog.d(LOGTAG, "IN onStop : AOMConfigurator");
		try {
			unregisterReceiver(m_receiver);
		}catch(Exception e) {
			
		}
		super.onStop();
	}

	protected void onDestroy() {
		AOMLog.d(LOGTAG, "IN onDestroy : AOMConfigurator");
		super.onDestroy();
	}

	private void changeAOMLoginStatus (int[] status){
	}

	private void requestLoginStatus() {
		Intent intent = new Intent(this, AOMClientManager.class);
		intent.setAction("com.skt.aom.intent.send.GET_LOGIN_STATUS");
		// The answer comes back as a LOGIN_RESULT broadcast.
		startService(intent);
	}

	private void requestApplicationList() {
		// Empties the visible list at once; it stays empty until the service sends APP_LIST.
		m_appList.removeAll();
		
		Intent intent = new Intent(this, AOMClientManager.class);
		intent.setAction("com.skt.aom.intent.send.GET_APPLIST");
		startService(intent);
	}

	public void makeApplicationList() {
        int			i;
        int			cnt;
        int			use_pn;
        int			hidden;
        boolean		showHiddenApp;
        String		pkgName;
        String		tokenVal;
        StringTokenizer		token;
        
        // m_appInfoList must be non-null here; onNewIntent checks this, while the onStart APP_LIST
        // path passes the extra straight through.
        cnt = m_appInfoList.length;
        // Reset per rebuild so a hidden entry from an older list does not linger.
        m_hiddenAppExist = false;
        for (i=0;i<cnt;i++) {
        	if (m_appInfoList[i] != null) {
        		// amcs에 저장된 app_list정보 형식 pkgName||0||appName||hiddenAppFlag
        		token = new StringTokenizer(m_appInfoList[i], "||");
        		if (token != null) {
        			pkgName = token.nextToken();
        			// Both numeric fields go through Integer.parseInt, so a non-numeric value
        			// throws NumberFormatException out of this method.
        			use_pn = Integer.parseInt(token.nextToken());
        			tokenVal = token.nextToken();

        			AOMLog.d(LOGTAG, "IN tokenVal:" + String.valueOf(tokenVal)); 
        			
        			hidden = Integer.parseInt(token.nextToken());
        			
        			// 숨김 앱은 showHiddenApp 설정이 켜진 경우에만 표시
        			showHiddenApp = m_sharedPref.getBoolean("showHiddenApp", false);
        			// Shown when hidden apps are enabled or the flag is 0: flag 1 with
        			// showHiddenApp false is skipped and only marks m_hiddenAppExist; any flag
        			// other than 0 or 1 is skipped without marking.
        			if ((showHiddenApp==true) || (hidden==0)) {
        				// 앱 이름이 null이 아닌 경우에만 등록
        				if( tokenVal == null || tokenVal.equals("null") ) {
        					
        				} else {
        					// The use field becomes the initial checked state;
        					// addToApplicationList also drops duplicates and packages not
        					// installed.
        					addToApplicationList(pkgName, use_pn);
        				}
        			} else {
        				if (hidden==1) {
        					m_hiddenAppExist = true;
        				}
        			}
        		}
        	}
        }
        
        
        boolean isAomEnabled;
        // Prefers the live checkbox state and falls back to the stored flag when the master
        // checkbox was not drawn.
        if (m_pfUseAom != null) {
        	isAomEnabled = m_pfUseAom.isChecked();
        } else {
        	isAomEnabled = m_sharedPref.getBoolean("aomEnabled", true);
        }
        
        // Only disables; the list is enabled again only from the master checkbox listener.
        if (isAomEnabled==false) {
        	m_appList.setEnabled(false);
        }
	}

	private void addToApplicationList(String pkgName, int status) {

		AOMLog.d(LOGTAG, "IN [pkgName: "+pkgName+", status: "+Integer.toString(status)+"] addToApplicationList : AOMConfigurator");
		IconCheckBoxPreference				app;
		CheckBoxPreference					pf;
		int									index;
		int									cnt;
		boolean								pnOn;
		String								title;
		Drawable							icon;


		// Created before the duplicate check and discarded if the package is already listed or
		// cannot be resolved.
		app = new IconCheckBoxPreference(getApplicationContext());

		cnt = m_appList.getPreferenceCount();
		for (index=0;index<cnt;index++)	{
			pf = (CheckBoxPreference)m_appList.getPreference(index);
			if ( pf == null ) continue;
			// Keys are package names, so an already-listed package returns without change.
			if (pf.getKey().equals(pkgName) == true) return;
		}
		try {
			PackageManager pkgManager = getPackageManager();
			if (pkgManager == null) return;
			// getPackageInfo throws NameNotFoundException for a package not installed on the
			// device, handled below.
			PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
			if (pkgInfo == null) return;
			ApplicationInfo info = pkgInfo.applicationInfo;
			if (info == null) return;
			title = info.loadLabel(pkgManager).toString();
			// An empty label falls back to the package name as the title.
			if (title == null) title = pkgName;
			else if (title.length() == 0) title = pkgName;
			icon = info.loadIcon(pkgManager); 
		} catch (PackageManager.NameNotFoundException e) {
			AOMLog.e(LOGTAG, "Can't find Application Info package name = " + pkgName + "addToApplicatonList : AOMConfigurator");
			return;
		}
		app.setTitle(title);
		app.setKey(pkgName);
		app.setIcon(icon);
		// Only status 1 checks the box; 0 and any other value leave it unchecked.
		pnOn = (status == 1) ? true : false;
		try {
			app.setOnPreferenceChangeListener(m_appPreferenceChangeListener);

		} catch(Exception e) {
			AOMLog.e(LOGTAG, "n : " + AOMLog.PrintException(e));
		}

		// Added before setChecked because attaching restores any value stored under this key;
		// setting it afterwards lets the service status win, and a programmatic setChecked does
		// not fire the change listener, so no request is sent back.
		m_appList.addPreference(app);
		app.setChecked(pnOn);
	}

	/**
	 * Removes only the first entry whose key equals pkgName; an unknown package leaves the list
	 * unchanged.
	 */
	private void removeFromApplicationList(String pkgName) {
		int					index;
		int					cnt;
		CheckBoxPreference	pf;

		cnt = m_appList.getPreferenceCount();
		for (index=0;index<cnt;index++){
			pf = (CheckBoxPreference)m_appList.getPreference(index);
			if ( pf == null ) continue;
			if (pf.getKey().equals(pkgName) == false) continue;
			m_appList.removePreference(pf);
			break;
		}
	}
	
	/**
	 * Compares the status the service reports with the checkbox: a mismatch shows a failure toast
	 * and forces the box to the reported state, a match shows a success toast with the app title.
	 * E.g. user checks an app, service replies 0, so the box is unchecked again with the failure
	 * message; statuses other than 0 and 1 change nothing.
	 */
	private void changeAppChecked(String pkgName, int status) {
        int					index;
        int					cnt;
        CheckBoxPreference	pf;
        
        cnt = m_appList.getPreferenceCount();
        for (index=0;index<cnt;index++) {
        	pf = (CheckBoxPreference)m_appList.getPreference(index);
        	if (pf == null) continue;
        	if (pf.getKey().equals(pkgName) == false) continue;
        	AOMLog.d(LOGTAG, "["+index+"] status="+status+"isChecked="+pf.isChecked()+" : changeAppChecked : AOMConfigurator");
        	if(status == 1) {
        		if (pf.isChecked() == false) { 
        			Toast.makeText(
        					this,
        					R.string.change_app_status_failed,
        					Toast.LENGTH_SHORT
        			).show();
        			pf.setChecked(true);        			
	        	} else {
					Toast.makeText(
	                        m_context,
	                        pf.getTitle() + getString(R.string.app_status_on_success),
	                        Toast.LENGTH_SHORT
					).show();
	        	}
	       	} else if (status == 0) {
	       		if (pf.isChecked()) {
	       			Toast.makeText(
	        					this,
	        					R.string.change_app_status_failed,
	        					Toast.LENGTH_SHORT
	        		).show();
	       			pf.setChecked(false);
	        	} else {
					Toast.makeText(
	                        m_context,
	                        pf.getTitle() + getString(R.string.app_status_off_success),
	                        Toast.LENGTH_SHORT
					).show();
	        	}
	       	}
        	break;
        }
	}

	//
	// AOM 사용 체크박스의 선택 가능 여부 설정
	//
	private void SetAlarmSelectable(boolean onOff) {
		AOMLog.d(LOGTAG, "SetAlarmSelectable " + onOff);
		// The master checkbox may not exist when "showOnOff" is off.
		if (m_pfUseAom != null) {
			m_pfUseAom.setSelectable(onOff);
		}
	}


	/**
	 * A long Menu press focuses the list view, switches the input method to a fixed Korean IME and
	 * forces the soft keyboard open; other keys go to the default handling. The long press is
	 * reported because onKeyDown calls startTracking.
	 */
	public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
		boolean result = true;

		AOMLog.d(LOGTAG, "keyCode : " + keyCode
				+ " KeyEvent : " + event.toString());

		if( keyCode == KeyEvent.KEYCODE_MENU ) {

			View v = (View) getListView();
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);

			InputMethodManager inputMethodManager =
					(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.setInputMethod(v.getWindowToken(),
					"com.google.android.inputmethod.korean/.KoreanIme");
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		} else {
			result = super.onKeyLongPress( keyCode, event );
		}

		return result;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        AOMLog.e(LOGTAG, "keycode=" + Integer.toString(keyCode) + " repeatCount=" + event.getRepeatCount());

        // Non-Menu keys and the first Menu press go to default handling; only repeats of a held
        // Menu key open the code dialog.
        if ((keyCode != KeyEvent.KEYCODE_MENU)) {
            result = super.onKeyDown(keyCode, event);
        } else if (event.getRepeatCount() >= 1) {
        	event.startTracking();
        	//show input box
        	AlertDialog.Builder alert = new AlertDialog.Builder(this); 
        	final EditText input = new EditText(this);

        	alert.setView(input);
        	
        	new AlertDialog.Builder(this).setTitle("Input code").setView(input).setPositiveButton( "Ok", 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	// The typed text is compared against each code constant in turn; text
                        	// matching none does nothing.
                        	m_inputedCode = input.getText().toString();
                            if (m_inputedCode.equals(SECRET_CODE)) {
                            	Toast.makeText(m_context, "Secret code inputed!", Toast.LENGTH_LONG).show();
                            	m_inputedCode = "";
                            	// A match on SECRET_CODE opens AOMHiddenMenu.
                            	Intent intent= new Intent(m_context, AOMHiddenMenu.class);
    							startActivity(intent);
                            } else if (m_inputedCode.equals(LOGLEVEL4_CODE)) {
                            	Intent intent = new Intent(m_context, AOMClientManager.class);
    							intent.setAction("com.skt.aom.intent.send.SET_LOG");
    							intent.putExtra("logLevel", 4);
    							intent.putExtra("onoff", true);
    							m_context.startService(intent);
                            	Toast.makeText(m_context, R.string.file_log_start, Toast.LENGTH_LONG).show();
                            	m_inputedCode = "";
                            } else if (m_inputedCode.equals(LOGLEVEL1_CODE)) {
                            	Intent intent = new Intent(m_context, AOMClientManager.class);
    							intent.setAction("com.skt.aom.intent.send.SET_LOG");
    							intent.putExtra("logLevel", 1);
    							intent.putExtra("onoff", true);
    							m_context.startService(intent);
                            	Toast.makeText(m_context, R.string.file_log_stop, Toast.LENGTH_LONG).show();
                            	m_inputedCode = "";
                            } else if (m_inputedCode.equals(RESET_LOG_CODE)) {
                            	Intent intent = new Intent(m_context, AOMClientManager.class);
    							intent.setAction("com.skt.aom.intent.send.SET_LOG");
    							intent.putExtra("logLevel", 4);
    							intent.putExtra("onoff", true);
    							m_context.startService(intent);
    							// The same intent is sent twice: first with logLevel 4, then after
    							// its extras are overwritten with logLevel 3.
    							intent.putExtra("logLevel", 3);
    							intent.putExtra("onoff", true);
    							m_context.startService(intent);
                            	Toast.makeText(m_context, R.string.file_log_init, Toast.LENGTH_LONG).show();
                            } else if (m_inputedCode.equals(SHOW_HIDDEN_APP_CODE)) {
                            	SharedPreferences.Editor editor = m_sharedPref.edit();
                        		// Stored first so makeApplicationList, run when the new APP_LIST
                        		// arrives, reads the new showHiddenApp value.
                        		editor.putBoolean("showHiddenApp", true);
                        		editor.commit();

                        		m_appList.removeAll();
                        		requestApplicationList();
                        		
                            } else if (m_inputedCode.equals(HIDE_HIDDEN_APP_CODE)) {
                            	SharedPreferences.Editor editor = m_sharedPref.edit();
                        		editor.putBoolean("showHiddenApp", false);
                        		editor.commit();
                        		
                        		m_appList.removeAll();
                        		requestApplicationList();
                        		
                            } else if (m_inputedCode.equals(ENABLE_COMMON_SMS_CODE)) {
                            	// Sets a static flag on AOMClientManager directly instead of
                            	// sending an intent.
                            	AOMClientManager.setForceCommonSMSAvailablity(true);
                            } else if (m_inputedCode.equals(DISABLE_COMMON_SMS_CODE)) {
                            	AOMClientManager.setForceCommonSMSAvailablity(false);
                            }
                        }
                    }).setNegativeButton("Cancel",  
                            new DialogInterface.OnClickListener() {  
                                public void onClick(DialogInterface dialog, int whichButton) {  
                                	
                                }  
                     }).show();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 	
        super.onCreateOptionsMenu(menu); 
        // Adds an "About" item to the menu
        menu.add("About").setIcon(android.R.drawable.ic_menu_help);
        return true; 
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Any item whose title is not "About" opens AOMAdvancedMenu.
		if( item.getTitle().equals("About") ) {
			showDialog(DIALOG_ID);
		} else { 
			Intent intent= new Intent(this, AOMAdvancedMenu.class);
			startActivity(intent);
		}
		return true;
    }
	
	@Override         
	protected Dialog onCreateDialog(int id) {
		AOMLog.d(LOGTAG, "onCreateDialog id : " + id);
		Dialog dialog;
		switch(id){
			case (DIALOG_ID): {
				LayoutInflater inflater = getLayoutInflater();
				View v = inflater.inflate(R.layout.aboutpopupcheck, null);

				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				builder.setTitle("About");
				builder.setCancelable(false);
				
				String vcode = "";
				try {
	                // Any failure leaves vcode empty, so the title line still shows with no
	                // version number.
	                PackageInfo pi = getPackageManager().getPackageInfo("com.skt.skaf.OA00199800", 0);
	                vcode = pi.versionName;
	            } catch (Exception e) {
	            	AOMLog.e(LOGTAG, "!!!!!!!!"+AOMLog.PrintException(e));
	            }

				String aboutTxt = "SmartPush v" + vcode + "\n\n";
				aboutTxt += getResources().getString(R.string.about);
				TextView about = (TextView) v.findViewById(R.id.aboutview);
				about.setText(aboutTxt);
				final CheckBox cb = (CheckBox)v.findViewById(R.id.noPopupCheck); 
				// Defaults to true when the key is unset, so confirming without touching the box
				// stores true and suppresses the popup on the next launch.
				boolean checked = m_sharedPref.getBoolean("noAboutPopupCheck", true);
				cb.setChecked(checked);
				cb.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Each toggle is written at once, and the confirm button writes the
							// final state again.
							SharedPreferences.Editor editor = m_sharedPref.edit();
							editor.putBoolean("noAboutPopupCheck", isChecked);
							editor.commit();
						}					
					}
				);
				// setCancelable(false) above leaves the confirm button as the only way to close
				// the dialog.
				builder.setView(v); 
				builder.setIcon(android.R.drawable.ic_dialog_info);
				
				builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isChecked = cb.isChecked();
						SharedPreferences.Editor editor = m_sharedPref.edit();
						editor.putBoolean("noAboutPopupCheck", isChecked);
						editor.commit();
					}
				});
				dialog = builder.create();
				break;
			}
			default:
	            dialog = super.onCreateDialog(id);
		}
		return dialog;
	}   
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

        AOMLog.e(LOGTAG, "keycode=" + Integer.toString(keyCode));
        // Logs every key code, then passes the event on unchanged, so onKeyDown and onKeyLongPress
        // still receive it.
        return super.dispatchKeyEvent(event);
	}

	/**
	 * A checkbox preference with a layout that has an R.id.icon ImageView, used for each app row
	 * in m_appList.
	 */
	private class IconCheckBoxPreference extends CheckBoxPreference {
		private Drawable mIcon = null;
		
		public IconCheckBoxPreference( Context context ) {
			super(context);
			setLayoutResource(R.layout.icon_checkbox_preference);
		}

		@Override
		public void onBindView(View view) {
			super.onBindView(view);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			// The icon is drawn only when the layout has the image view and an icon was set.
			if ((imageView != null) && (mIcon != null)) {
				imageView.setImageDrawable(mIcon);
			}
		}

		@Override
		public void setIcon(Drawable icon) {
			// Updates the icon only when it differs from the stored one; notifyChanged then
			// rebinds the row so onBindView shows the new drawable.
			if ((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon))) {
				mIcon = icon;
				notifyChanged();
			}
		}
	}
	/**
	 * Shared by every app row: sends CHANGE_APPSTATUS with the package key and 1 or 0. Returning
	 * true lets the box change at once; the CHANGE_RESULT reply then goes through
	 * changeAppChecked, which puts the box back if the service reports the other state.
	 */
	private Preference.OnPreferenceChangeListener m_appPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange( Preference pf, Object newValue ) {
			
			Intent intent = new Intent(m_context, AOMClientManager.class);
			intent.setAction("com.skt.aom.intent.send.CHANGE_APPSTATUS");
			intent.putExtra("package", pf.getKey());
			
			AOMLog.d(LOGTAG, "Changed app-status="+newValue.toString()+", app="+pf.getKey()+" : changeAppChecked : AOMConfigurator");
			if( newValue.toString().equals("true")) {
				intent.putExtra("appStatus", 1);
				m_context.startService(intent);
			} else {
				intent.putExtra("appStatus", 0);
				m_context.startService(intent);
			}
			
			return true;
		}
	};
}
