/*
 * Lets the user view and edit settings kept in the GlobalValues singleton. onCreate keeps the
 * screen on, copies each field into its EditText through DisplayView and wires the save button.
 * Save copies every box back as a raw string, without parsing or checking, and then calls
 * FileControl.ChangeCar with the current car number. Both methods pair the same ten view ids with
 * the same ten fields, so a setting added to one needs the same entry in the other.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.mimebex.licensetest.filecontrol.FileControl;

public class TabSetupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_setup);
		
		// The flag keeps the display awake only while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayView();
		findViewById(R.id.buttonSetupSave).setOnClickListener(on_click);
	}
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the save button is given this listener, so other ids fall through and are
			// ignored.
			switch (v.getId()) {
				case R.id.buttonSetupSave:
					Save();
					break;
			}
		}
	};
	
	private void DisplayView() {
		EditText et = (EditText) findViewById(R.id.etSchoolCode);
		et.setText(GlobalValues.getInstance().sSchoolCode);
		et = (EditText) findViewById(R.id.etTotalSec);
		et.setText(GlobalValues.getInstance().sTotalSec);
		et = (EditText) findViewById(R.id.etSoundKind);
		et.setText(GlobalValues.getInstance().sKindSound);
		et = (EditText) findViewById(R.id.etServerIP);
		et.setText(GlobalValues.getInstance().server_ip);
		et = (EditText) findViewById(R.id.etServerPort);
		et.setText(GlobalValues.getInstance().server_port);
		et = (EditText) findViewById(R.id.etWifi);
		et.setText(GlobalValues.getInstance().wifi_name);
		et = (EditText) findViewById(R.id.etWifiPW);
		et.setText(GlobalValues.getInstance().wifi_password);
		et = (EditText) findViewById(R.id.etIgnoreMagLen);
		et.setText(GlobalValues.getInstance().ignore_mag_len);
		et = (EditText) findViewById(R.id.etSearchMagLen);
		et.setText(GlobalValues.getInstance().search_mag_len);
		et = (EditText) findViewById(R.id.etRfNo);
		et.setText(GlobalValues.getInstance().rfNo);
		
		
	}
	
	private void Save() {
		EditText et = (EditText) findViewById(R.id.etSchoolCode);
		// Text is stored exactly as typed; for example, an empty port box leaves server_port as
		// "".
		GlobalValues.getInstance().sSchoolCode = et.getText().toString();
		et = (EditText) findViewById(R.id.etTotalSec);
		GlobalValues.getInstance().sTotalSec = et.getText().toString();
		et = (EditText) findViewById(R.id.etSoundKind);
		GlobalValues.getInstance().sKindSound  = et.getText().toString();
		et = (EditText) findViewById(R.id.etServerIP);
		GlobalValues.getInstance().server_ip = et.getText().toString();
		et = (EditText) findViewById(R.id.etServerPort);
		GlobalValues.getInstance().server_port = et.getText().toString();
		et = (EditText) findViewById(R.id.etWifi);
		GlobalValues.getInstance().wifi_name = et.getText().toString();
		et = (EditText) findViewById(R.id.etWifiPW);
		GlobalValues.getInstance().wifi_password = et.getText().toString();
		et = (EditText) findViewById(R.id.etIgnoreMagLen);
		GlobalValues.getInstance().ignore_mag_len = et.getText().toString();
		et = (EditText) findViewById(R.id.etSearchMagLen);
		GlobalValues.getInstance().search_mag_len = et.getText().toString();
		et = (EditText) findViewById(R.id.etRfNo);
		GlobalValues.getInstance().rfNo = et.getText().toString();

		// This runs after every field is assigned, so anything ChangeCar reads from GlobalValues
		// is already updated. sCarNo is not editable on this screen, so the existing car number is
		// passed.
		FileControl fc = new FileControl(null);
		fc.ChangeCar(GlobalValues.getInstance().sCarNo);
	}
	
}
