/*
 * Displays the launching intent's "payload" string extra in a non-cancelable alert dialog and
 * closes the activity when the dialog's one button is pressed. onCreate stores the extra in
 * m_payload before calling showDialog, so onCreateDialog builds the dialog from that value. The
 * other lifecycle overrides only call the superclass.
 */
package com.skt.skaf.OA00199800;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class SKTNoticeViewer extends Activity {
	
	private final String LOGTAG = "AOMC";
	private static final int DIALOG_ID = 65632;
	private String m_payload = "";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If the intent has no such extra, m_payload becomes null instead of keeping its ""
		// default.
		m_payload = intent.getStringExtra("payload");
		// Managed dialogs are created once per id through onCreateDialog and then reused, so the
		// message is fixed when the dialog is first built.
		showDialog(DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_ID:
				getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("SKT 공지사항");
				// The back key cannot dismiss the dialog, so the positive button, which finishes
				// the activity, is the only way out.
				builder.setCancelable(false);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(m_payload);
				builder.setPositiveButton("확인", 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SKTNoticeViewer.this.finish();
						}
					}
				);
				
				dialog = builder.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent only reaches the superclass; m_payload and the shown dialog keep their
		// earlier values.
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
