/*
 * Shows a notice screen from the popup layout with a checkbox and a confirm button that only
 * finishes the activity. Whenever the activity stops, whether through confirm or through being
 * covered or left, it sends START_SERVICE to AOMClientManager with the checkbox state as the
 * stopPopup extra. The checked field starts false, and nothing in this class changes it.
 */
package com.skt.skaf.OA00199800;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class AOMCheckPopup extends Activity {
	private static final int CHECK_RE_SHOW = 1001;
	private static final int DIALOG_CHECK_3G = 65630;

	private final String LOGTAG = "AOMC";
	private boolean checked;
	private CheckBox m_checkBox;
	private Button m_button;
	private Context m_context;
	
	public AOMCheckPopup() {
		super();
		checked = false;
		m_checkBox = null;
		m_button = null;
		m_context = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup);
		setTitle("알림");
		m_context = getApplicationContext();
		
		m_checkBox = (CheckBox) findViewById(R.id.CheckStopPopup);

		m_button = (Button) findViewById(R.id.Confirm);
		m_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public boolean getChecked() {
		return checked;
	}

	protected void onStop() {	

		Intent intent = new Intent(m_context, AOMClientManager.class);
		intent.setAction("com.skt.aom.intent.send.START_SERVICE");			
		intent.putExtra("stopPopup", m_checkBox.isChecked());
		startService(intent);
		
		super.onStop();
	}
	
}
