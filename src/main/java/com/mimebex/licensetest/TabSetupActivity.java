package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.mimebex.licensetest.filecontrol.FileControl;

/**
 * Settings screen that edits connection and test values held in GlobalValues.
 */
public class TabSetupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_setup);
		
		// Keeps the display awake for as long as this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayView();
		findViewById(R.id.buttonSetupSave).setOnClickListener(on_click);
	}
	
	private View.OnClickListener on_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the save button id is acted on; clicks from any other view fall through.
			switch (v.getId()) {
				case R.id.buttonSetupSave:
					Save();
					break;
			}
		}
	};
	
	/**
	 * Field ids and GlobalValues members are paired the same way here and in Save, so a new
	 * setting needs a line in both.
	 */
	private void DisplayView() {
		EditText singgeEdit = (EditText) findViewById(R.id.etSchoolCode);
		singgeEdit.setText(GlobalValues.getInstance().sSchoolCode);
		singgeEdit = (EditText) findViewById(R.id.etTotalSec);
		singgeEdit.setText(GlobalValues.getInstance().sTotalSec);
		singgeEdit = (EditText) findViewById(R.id.etSoundKind);
		singgeEdit.setText(GlobalValues.getInstance().sKindSound);
		singgeEdit = (EditText) findViewById(R.id.etServerIP);
		singgeEdit.setText(GlobalValues.getInstance().server_ip);
		singgeEdit = (EditText) findViewById(R.id.etServerPort);
		singgeEdit.setText(GlobalValues.getInstance().server_port);
		singgeEdit = (EditText) findViewById(R.id.etWifi);
		singgeEdit.setText(GlobalValues.getInstance().wifi_name);
		singgeEdit = (EditText) findViewById(R.id.etWifiPW);
		singgeEdit.setText(GlobalValues.getInstance().wifi_password);
		singgeEdit = (EditText) findViewById(R.id.etIgnoreMagLen);
		singgeEdit.setText(GlobalValues.getInstance().ignore_mag_len);
		singgeEdit = (EditText) findViewById(R.id.etSearchMagLen);
		singgeEdit.setText(GlobalValues.getInstance().search_mag_len);
		singgeEdit = (EditText) findViewById(R.id.etRfNo);
		singgeEdit.setText(GlobalValues.getInstance().rfNo);
		
		
	}
	
	/**
	 * Copies every field back as raw text with no checks; an empty field stores an empty string.
	 */
	private void Save() {
		EditText singgeEdit = (EditText) findViewById(R.id.etSchoolCode);
		GlobalValues.getInstance().sSchoolCode = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etTotalSec);
		GlobalValues.getInstance().sTotalSec = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etSoundKind);
		GlobalValues.getInstance().sKindSound  = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etServerIP);
		GlobalValues.getInstance().server_ip = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etServerPort);
		GlobalValues.getInstance().server_port = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etWifi);
		GlobalValues.getInstance().wifi_name = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etWifiPW);
		GlobalValues.getInstance().wifi_password = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etIgnoreMagLen);
		GlobalValues.getInstance().ignore_mag_len = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etSearchMagLen);
		GlobalValues.getInstance().search_mag_len = singgeEdit.getText().toString();
		singgeEdit = (EditText) findViewById(R.id.etRfNo);
		GlobalValues.getInstance().rfNo = singgeEdit.getText().toString();

		// Runs after all fields are copied, so ChangeCar sees the new values together with the
		// current sCarNo.
		FileControl fc = new FileControl(null);
		fc.ChangeCar(GlobalValues.getInstance().sCarNo);
	}
	
}
