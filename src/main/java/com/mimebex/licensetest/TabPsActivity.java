/*
 * Steps through route points in a tab. nPsPoint is the current index, and the previous and next
 * buttons move it between 0 and the last index of GlobalValues.sPSdata. ShowPsData asks
 * JwmCommonCore to load that point into GlobalValues, then copies eight route fields into the text
 * views.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimebex.licensetest.core.JwmCommonCore;

public class TabPsActivity extends Activity {
	/**
	 * Starts at the first route point each time the activity is created.
	 */
	private int nPsPoint = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_ps);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ShowPsData(nPsPoint);
		
		findViewById(R.id.btnPsPrev).setOnClickListener(on_click);
		findViewById(R.id.btnPsNext).setOnClickListener(on_click);
	}

	private View.OnClickListener on_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnPsPrev:
					// Stays at 0, so pressing previous on the first point shows it again.
					if (nPsPoint > 0) {
						nPsPoint--;
					}
					ShowPsData(nPsPoint);
					break;
					
				case R.id.btnPsNext:
					// The index stops at the last route point.
					if (nPsPoint < GlobalValues.getInstance().sPSdata.size() - 1) {
						nPsPoint++;
					}
					ShowPsData(nPsPoint);
					break;
			}
		}
	};
	
	/**
	 * LoadPSPoint must run first, because the text views are filled from the GlobalValues fields
	 * it sets.
	 */
	private void ShowPsData(int _no) {
		JwmCommonCore.getInstance().LoadPSPoint(_no);
		TextView tv = (TextView) findViewById(R.id.txtContent);
		tv.setText(GlobalValues.getInstance().psTitle);
		
		TextView tv1 = (TextView) findViewById(R.id.txtManyCsNo);
		tv1.setText(GlobalValues.getInstance().psManyCsNo);
		
		TextView tv2 = (TextView) findViewById(R.id.txtCsNo);
		tv2.setText(GlobalValues.getInstance().psCsNo);
		
		TextView tv3 = (TextView) findViewById(R.id.txtDerailNo);
		tv3.setText(GlobalValues.getInstance().psDerailNo);
		
		TextView tv4 = (TextView) findViewById(R.id.txtDirectly);
		tv4.setText(GlobalValues.getInstance().psDirectly);
		
		TextView tv5 = (TextView) findViewById(R.id.txtInMgNo);
		tv5.setText(GlobalValues.getInstance().psInMgNo);
		
		TextView tv6 = (TextView) findViewById(R.id.txtOutMgNo);
		tv6.setText(GlobalValues.getInstance().psOutMgNo);
		
		TextView tv7 = (TextView) findViewById(R.id.txtUp);
		tv7.setText(GlobalValues.getInstance().psUp);
		
	}
}
