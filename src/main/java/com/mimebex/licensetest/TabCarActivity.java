/*
 * Shows the car settings held in GlobalValues in a tab, copying fourteen string fields into their
 * own EditText boxes when the tab is created. Nothing in this class reads the boxes back, so edits
 * made here do not reach GlobalValues.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

public class TabCarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_car);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The values are read only once here; later changes to GlobalValues show only when the
		// activity is created again.
		DisplayView();
	}
	/**
	 * Each field is copied as it stands, so an empty string in GlobalValues leaves its box empty.
	 */
	private void DisplayView() {
		
		EditText et = (EditText) findViewById(R.id.etCarType);
		et.setText(GlobalValues.getInstance().car_type);
		
		EditText et1 = (EditText) findViewById(R.id.etFmBb);
		et1.setText(GlobalValues.getInstance().fm_bb);
		
		EditText et2 = (EditText) findViewById(R.id.etBmBt);
		et2.setText(GlobalValues.getInstance().bm_bt);
		
		EditText et3 = (EditText) findViewById(R.id.etFmFb);
		et3.setText(GlobalValues.getInstance().fm_fb);
		
		EditText et4 = (EditText) findViewById(R.id.etFmFt);
		et4.setText(GlobalValues.getInstance().fm_ft);
		
		EditText et5 = (EditText) findViewById(R.id.etFmBt);
		et5.setText(GlobalValues.getInstance().fm_bt);
		
		EditText et6 = (EditText) findViewById(R.id.etPulse);
		et6.setText(GlobalValues.getInstance().pulse);
		
		EditText et7 = (EditText) findViewById(R.id.etRpm);
		et7.setText(GlobalValues.getInstance().rpm);
		
		EditText et8 = (EditText) findViewById(R.id.etStartKey);
		et8.setText(GlobalValues.getInstance().start_key);
		
		EditText et9 = (EditText) findViewById(R.id.etDefaultRpm);
		et9.setText(GlobalValues.getInstance().default_rpm);
		
		EditText et10 = (EditText) findViewById(R.id.etSpeedSet);
		et10.setText(GlobalValues.getInstance().speedset);
		
		EditText et11 = (EditText) findViewById(R.id.etHeadLight);
		et11.setText(GlobalValues.getInstance().headlight);
		
		EditText et12 = (EditText) findViewById(R.id.etWiper);
		et12.setText(GlobalValues.getInstance().wiper);
		
		EditText et13 = (EditText) findViewById(R.id.etBackTramsmission);
		et13.setText(GlobalValues.getInstance().back_transmission);
		
	}
}
