/*
 * Shows a live panel of vehicle sensor states by reading the shared GlobalValues singleton about
 * every 100 ms. onCreate sends one message to msHandler, and each handled message redraws the
 * panel through DisplaySensor and schedules the next one. onDestroy removes the pending message,
 * which ends the loop. DisplaySensor prints speed and rpm as text and turns each flag or code into
 * an on or off drawable through SensorControl.DisplayButton. It also writes shared state: it
 * clears the RF receive and send flags once their timestamps are more than 200 ms old.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mimebex.licensetest.comm.SensorControl;

public class TabSensorActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_sensor);
		// Starts the refresh loop; each handled message posts the next one, so a single message
		// here keeps it running until onDestroy removes the pending one.
		msHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		// Dropping the queued message stops the loop, so DisplaySensor is not run against a
		// destroyed activity.
		msHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so DisplaySensor may update views here.
	 */
	Handler msHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				DisplaySensor();
				// The delay starts after drawing, so each cycle takes 100 ms plus the time
				// DisplaySensor needs.
				msHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	private void DisplaySensor() {
		TextView tv = (TextView) findViewById(R.id.SensorSpeed);
		// "%3.0f" rounds to a whole number padded to three characters, so 57.6 shows as " 58 km";
		// "%4d" turns an nRPM of 800 into " 800 rpm".
		tv.setText(String.format("%3.0f km", GlobalValues.getInstance().fSpeed));
		tv = (TextView) findViewById(R.id.SensorRpm);
		tv.setText(String.format("%4d rpm", GlobalValues.getInstance().nRPM));

		tv = (TextView) findViewById(R.id.SensorForward);
		if (GlobalValues.getInstance().nStatusEncoder == 1)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorLeftLight);
		// nSensorWinker is a code: 1 lights the left indicator, 2 the right, and 3 both; any other
		// value leaves both off.
		if (GlobalValues.getInstance().nSensorWinker == 1 || GlobalValues.getInstance().nSensorWinker == 3)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorRightLight);
		if (GlobalValues.getInstance().nSensorWinker == 2 || GlobalValues.getInstance().nSensorWinker == 3)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorHandBreak);
		if (GlobalValues.getInstance().bSensorSidebrake)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorGearTop);
		// SensorGear is compared as a string and must be non-null. "1" lights the top view, "2"
		// the bottom view and "7" the back view, so any other value leaves all three off.
		if (GlobalValues.getInstance().SensorGear.equals("1"))
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorGearBottom);
		if (GlobalValues.getInstance().SensorGear.equals("2"))
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorGearBack);
		if (GlobalValues.getInstance().SensorGear.equals("7"))
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);

		tv = (TextView) findViewById(R.id.SensorBelt);
		if (GlobalValues.getInstance().bSensorBelt)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorKey);
		if (GlobalValues.getInstance().bSensorKey)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorTailLamp);
		// nSensorHeadlight holds one code, so the tail lamp (1) and lamp (2) views are never both
		// on.
		if (GlobalValues.getInstance().nSensorHeadlight == 1)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorLamp);
		if (GlobalValues.getInstance().nSensorHeadlight == 2)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorWiper);
		if (GlobalValues.getInstance().bSensorWiper)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorRecv);
		// RF indicators turn off when nothing was received/sent for 200 ms
		if (GlobalValues.getInstance().nDelayRecvRf + 200 <  System.currentTimeMillis())
			GlobalValues.getInstance().bRecvRf = false; 
		if (GlobalValues.getInstance().nDelaySendRf + 200 <  System.currentTimeMillis())
			GlobalValues.getInstance().bSendRf = false;
		
		// This reads the flag after the expiry check above. A receive stamped at 1000 still shows
		// at 1200 and turns off from 1201, because 1000 + 200 < 1201.
		if (GlobalValues.getInstance().bRecvRf)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);
		tv = (TextView) findViewById(R.id.SensorSend);
		if (GlobalValues.getInstance().bSendRf)
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_on);
		else
			SensorControl.getInstance().DisplayButton(tv, "", R.drawable.custom_sensor_off);

		TextView tvSignal = (TextView) findViewById(R.id.textSignal);
		// String concatenation turns any type into text, and a null value shows as "null".
		tvSignal.setText("" + GlobalValues.getInstance().sSignalNo);
		
	}

}
