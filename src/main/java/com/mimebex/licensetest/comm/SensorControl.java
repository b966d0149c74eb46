/*
 * Shared helper that sets a TextView's background resource and, for non-empty text, its label.
 */
package com.mimebex.licensetest.comm;

import android.widget.TextView;

public class SensorControl {
	private static SensorControl sc_instance;
	public static SensorControl getInstance() {
		if (sc_instance == null) {
			sc_instance = new SensorControl();
        }
        return sc_instance;
	}
	
	public void DisplayButton(TextView _tv, String _txt, int _color) {
		_tv.setBackgroundResource(_color);
		// Empty text keeps the current label.
		if(!_txt.equals(""))
			_tv.setText(_txt);
	}
}
