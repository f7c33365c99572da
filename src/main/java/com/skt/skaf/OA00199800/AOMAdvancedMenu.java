package com.skt.skaf.OA00199800;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Settings screen for the 3G push option. While started, it listens for the AOMC_ID broadcast so
 * the checkbox can follow the service's reply.
 */
public class AOMAdvancedMenu extends PreferenceActivity {
	private final static String LOGTAG = "AOMHiddenMenu";
	
	private Context m_context;
	private BroadcastReceiver m_receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AOMLog.d(LOGTAG, "IN onCreate : AOMAdvancedMenu");
		super.onCreate(savedInstanceState);

		m_context = getApplicationContext();
		
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AOMLog.d(LOGTAG, "onReceive( " + intent.getAction() + " )");
				// Sends the broadcast through onNewIntent so a broadcast and a relaunch with the
				// same action update the checkbox the same way.
				onNewIntent(intent);
			}	
		};
		
		addPreferencesFromResource(R.xml.advanced);
		PreferenceCategory network = (PreferenceCategory)findPreference("network");
		// Built in code rather than in R.xml.advanced, so the key "use3G" maps to this subclass.
		// The cast in onStart depends on that.
		DisabledAppearanceCheckboxPreference use3G = new DisabledAppearanceCheckboxPreference(m_context, null);
		use3G.setKey("use3G");
		use3G.setTitle("3G Push 사용");
		use3G.setSummary("항상 3G로 Push 서비스를 이용하기 원할 경우 On 해주세요.");
		network.addPreference(use3G);
	}
	
	protected void onStart() {
		AOMLog.d(LOGTAG, "IN onStart : AOMAdvancedMenu");
		super.onStart();
		
		// The receiver is never registered on this path, so the unregisterReceiver call in onStop
		// throws and is caught there.
		if (!AOMClientManager.getHIPRIAvailablity()) {
			DisabledAppearanceCheckboxPreference use3GPreferred = (DisabledAppearanceCheckboxPreference)findPreference("use3G");
			use3GPreferred.setChecked(false);
			use3GPreferred.setEnabledAppearance(false);
			Toast.makeText(m_context, R.string.not_support_3g_push, Toast.LENGTH_LONG).show();
		}
		else {
			((DisabledAppearanceCheckboxPreference)findPreference("use3G")).setEnabledAppearance(true);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.skt.aom.intent.receive.AOMC_ID");
			filter.addCategory("android.intent.category.DEFAULT");
			registerReceiver(m_receiver, filter);
			Intent intent = getIntent();
			// Asks the service for the ID unless the activity was launched with it. The reply
			// comes back as a broadcast to m_receiver.
			if( intent.getAction() == null || !intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID") ) {
				// aomc ID를 받아와야 함. 
				Intent si = new Intent(this, AOMClientManager.class);
				si.setAction("com.skt.aom.intent.send.GET_AOMC_ID");
				startService(si);
			}
			if (intent.getAction()!=null && intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID")) {
				// A missing "use3g" extra defaults to 1, so the box is shown as checked. The launch
				// value is used once; a later start asks the service, which holds the user's choice.
				int use3g = intent.getIntExtra("use3g", 1);
				intent.setAction(null);
	
				CheckBoxPreference pf3gPreferred = (CheckBoxPreference)findPreference("use3G");
				
				if (use3g == 1) {
					pf3gPreferred.setChecked(true);
				}
				else {
					pf3gPreferred.setChecked(false);
				}
			}
			
			Preference pfUse3G = findPreference("use3G");
			if (AOMClientManager.getHIPRIAvailablity()) {
				pfUse3G.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,Object newValue) {
						Intent intent = new Intent(m_context, AOMClientManager.class);
						intent.setAction("com.skt.aom.intent.send.SET_3G_PREF");

						// For a CheckBoxPreference, newValue is a Boolean, so its string form is
						// "true" or "false".
						boolean onoff = newValue.toString().equals("true");
						if (newValue.toString().equals("true")) {
							intent.putExtra("onoff", true);
						} else {
							intent.putExtra("onoff", false);
						}

						AOMLog.d(LOGTAG, "3G Preferred=" + onoff + " : onPreferenceChange : AOMAdvancedMenu");						
				        m_context.startService(intent);
						return true;
					}
	        	});   		          
			}
			else {
				pfUse3G.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						Toast.makeText(m_context, R.string.not_support_3g_push, Toast.LENGTH_LONG).show();
						return true;
					}
	        	});
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Expects an intent with a non-null action, both from the receiver and from the system.
		if(intent.getAction().equals("com.skt.aom.intent.receive.AOMC_ID")) {
			int use3g = intent.getIntExtra("use3g", 1);
			AOMLog.d(LOGTAG, "use3g=" + use3g +" : onNewIntent : AOMAdvancedMenu");
			CheckBoxPreference pf3gPreferred = (CheckBoxPreference)findPreference("use3G");
			
			if (use3g == 1) {
				pf3gPreferred.setChecked(true);
			}
			else {
				pf3gPreferred.setChecked(false);
			}
		}
	}

	protected void onStop() {
		AOMLog.d(LOGTAG, "IN onStop : AOMAdvancedMenu");
		try {
			// Registration happens only when HIPRI is available. Otherwise unregisterReceiver
			// throws, and the exception is only logged.
			unregisterReceiver(m_receiver);
		}
		catch (Exception e) {
			AOMLog.e(LOGTAG, "onStop() : " + AOMLog.PrintException(e));
		}
		super.onStop();
	}
	
	/**
	 * Checkbox that can look disabled while staying clickable, so a click shows the "not
	 * supported" toast instead of toggling. It uses the outer activity's m_context.
	 */
	public class DisabledAppearanceCheckboxPreference extends CheckBoxPreference 
	{
		// The enabled appearance flag. When false, the
		// view's children will always be disabled.
		protected boolean mEnabledAppearance = true;
		
		/* Constructor(s) */
		public DisabledAppearanceCheckboxPreference(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		
		/* Overrides */
		@Override
		protected void onBindView(View view) 
		{
			// Bind the view first
			super.onBindView(view);
			
			// Re-enable/disable the view (and all of it's descendants) explicity
			enableView(view, isEnabled() && mEnabledAppearance);
		}
		
		/** 
		 * Recursive method that explicity sets the view and all 
		 * of it's decendants to the specified enabled state.
		 */
		protected void enableView(View view, boolean enabled)
		{
			// Set the view state explicity
			view.setEnabled(enabled);
			
			// If this is a group, loop through the children and set their enabled state too
			if (view instanceof ViewGroup) 
			{
				ViewGroup grp = (ViewGroup)view;
				
				// Recurses so every nested child gets the same enabled state.
				for(int index = 0; index < grp.getChildCount(); index++)
					enableView(grp.getChildAt(index), enabled);
			}
		}
		
		/* Public interface */
		public void setEnabledAppearance(boolean enabled)
		{
			// Update the field
			mEnabledAppearance = enabled;
			
			// Tell the system that we need to rebind
			notifyChanged();
		}
		
		/* Click functionality override */
		@Override
		protected void onClick() 
		{
			// If we have an enabled appearance, handle the click, otherwise show a "not supported" toast
			if (mEnabledAppearance)
				super.onClick();
			else
				Toast.makeText(m_context, R.string.not_support_3g_push, Toast.LENGTH_LONG).show();
		}
	}
}
