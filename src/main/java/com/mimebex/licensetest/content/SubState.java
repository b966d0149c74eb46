/*
 * Polls the seatbelt and hand-brake sensors in GlobalValues every 500 ms for as long as this
 * object exists. While bIsTesting is set, it reports a failing reading to TestActivity.Panjeong
 * with code "12" or "13". The constructor starts the loop, and SendMsg separately posts a Bundle
 * of strings to the handler it was given.
 */
package com.mimebex.licensetest.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;

public class SubState {

	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	
	private long 	ContentStartTime = 0;
	
	private int nSoundType = 0;
	private int nSoundDelay= 0;
	
	private int sidongCount = 0;
	
	private long lBeltOffDistance = 0;
	private long lHandOnDistance = 0;
	
	public SubState(Handler _handler) {
		mHandler = _handler;
		
		Init();
		
		// mHandleSubState is a field initializer, so it already exists when this runs, and the
		// first check happens once this thread's Looper handles message 0.
		mHandleSubState.sendEmptyMessage(0);
	}
	
	private void Init() {
		
		lBeltOffDistance = 0;
		lHandOnDistance = 0;
	}
	
	public void Control() {
		
	}
	
	public void SendMsg(int _what, String _hakmok, String _minus, String _bigo) {
		
		Message msg = mHandler.obtainMessage(_what);
		Bundle bundle = new Bundle();
		
		// content, courseNo and derailNo always go out as "0"; only the score field comes from
		// mMinusJumsu.
		bundle.putString("content", "0");
		bundle.putString("contentGamjeomJumsu", String.valueOf(mMinusJumsu));
		bundle.putString("hakmok", _hakmok);
		bundle.putString("minus", _minus);
		bundle.putString("courseNo", "0");
		bundle.putString("derailNo", "0");
		bundle.putString("bigo", _bigo);
		
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler;
	
	private Handler mHandleSubState = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				SafeBeltCheck();
				HandCheck();
				
				// The loop has no stop condition, so Panjeong is called again on every tick while
				// the sensor state persists.
				mHandleSubState.sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	
	private void SafeBeltCheck() {
		
		if (GlobalValues.getInstance().bIsTesting) {
			if(!GlobalValues.getInstance().bSensorBelt) {
				((TestActivity) TestActivity.mContext).Panjeong("12", "안전벨트실격");
			}
		}
	}
	
	private void HandCheck() {
		
		if (GlobalValues.getInstance().bIsTesting) {
			if(GlobalValues.getInstance().bSensorSidebrake) {
				((TestActivity) TestActivity.mContext).Panjeong("13", "핸드브레이크실격");
			}
		}
	}
}
