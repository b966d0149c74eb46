/*
 * A sensor calibration tab: it shows live encoder and RPM readings from GlobalValues through a
 * handler loop that posts itself again. Its buttons clear the board, show the encoder count
 * doubled, or divide an entered RPM by the sensor RPM. The loop starts in onCreate and stops in
 * onDestroy.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mimebex.licensetest.comm.BoardControl;

public class TabMsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_ms);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.buttonEncoderStart).setOnClickListener(on_click);
		findViewById(R.id.buttonEncoder).setOnClickListener(on_click);
		findViewById(R.id.buttonRPM).setOnClickListener(on_click);
		
		// Starts the refresh loop. Each message posts the next one, so the display keeps updating
		// until onDestroy removes the pending one.
		msHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending refresh ends the loop, so it no longer updates views after the
		// activity is destroyed.
		msHandler.removeMessages(0);
		super.onDestroy();
	}
	private View.OnClickListener on_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.buttonEncoderStart:
					// Calls Clear on the shared board control.
					BoardControl.getInstance().Clear();
					break;
				case R.id.buttonEncoder:
					BojeongEncoder();
					break;
				case R.id.buttonRPM:
					BojeongRPM();
					break;
			}
		}
	};
	private void BojeongEncoder() {
		TextView tv = (TextView) findViewById(R.id.textEncoderBojeong);
		float fBaseEncoder = 0;
		
		// Takes the current encoder reading times two, as a float.
		fBaseEncoder = GlobalValues.getInstance().nSensorEncoder * 2L;
		tv.setText(""+fBaseEncoder);
	}
	private void BojeongRPM() {
		float fBaseRPM = 0;
		TextView tv = (TextView) findViewById(R.id.textRPMBojeong);
		EditText edRpm = (EditText) findViewById(R.id.editRPM);
		try {
			// For example, entering 800 with a sensor RPM of 400 shows 2.0. A sensor RPM of 0
			// shows 0.0, and text that is not a number leaves the label unchanged.
			float fTempRPM = Float.parseFloat(edRpm.getText().toString());
			if (GlobalValues.getInstance().nSensorRPM > 0) {
				fBaseRPM = fTempRPM / GlobalValues.getInstance().nSensorRPM;
			}
			tv.setText(""+fBaseRPM);
		} catch (Exception e) {
		}
	}
	// refreshes the sensor values every 200 ms
	Handler msHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DisplaySensor();
				msHandler.sendEmptyMessageDelayed(0, 200);
				break;
			}
		}
	};
	/**
	 * Reads the two sensor values at the moment of each refresh.
	 */
	private void DisplaySensor() {
		TextView tv = (TextView) findViewById(R.id.textEncoderSensor);
		tv.setText("Encoder sensor : " + GlobalValues.getInstance().nSensorEncoder);
		
		tv = (TextView) findViewById(R.id.textRPMSensor);
		tv.setText("Rpm sensor : " + GlobalValues.getInstance().nSensorRPM);
	}
}
