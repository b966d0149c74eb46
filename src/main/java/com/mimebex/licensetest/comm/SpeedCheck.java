/*
 * Smooths a speed estimate from the nForward change since the last call.
 */
package com.mimebex.licensetest.comm;

import com.mimebex.licensetest.GlobalValues;

public class SpeedCheck {
	private long oldForward = 0;
	
	public void CheckSpeed(float _ms) {
		float fTemp;
		float fTime;
		
		fTime = _ms / 36;

		fTemp = GlobalValues.getInstance().nForward - oldForward;
		fTemp = fTemp / fTime;
		// E.g. _ms 360 gives fTime 10, a delta of 50 gives 5, and an old fSpeed of 3 becomes 4.
		GlobalValues.getInstance().fSpeed = (GlobalValues.getInstance().fSpeed + fTemp) / 2;
		
		oldForward = GlobalValues.getInstance().nForward;
	}
}
