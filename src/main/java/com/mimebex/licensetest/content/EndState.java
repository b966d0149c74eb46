/*
 * Runs the final test step. Start announces it, records nForward as the start distance, sets the
 * shared isContentStart flag and plays the finish guide with a caption. Control does nothing; the
 * step ends through a timer chain across two handlers, after which a pass is reported and End
 * clears the shared flag.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class EndState implements Content
{
	private Handler mHandler;
	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private boolean isStartContent = false;
	private long ContentStartTime = 0;
	private int nSoundType = 0;
	private int nSoundDelay;
	
	@Override
	public void Init(Handler _handler) {
		mHandler = _handler;
		mMinusJumsu = 0;
		mDerailNo = 0;
		isStartContent = false;
		ContentStartTime = 0;
		nSoundType = 0;
		
		SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity)TestActivity.mContext).SetTitleText("시험종료");
		
		Start();
	}

	@Override
	public int GetContentNo() {
		return 9;
	}

	@Override
	public void Control() {
	}
	
	@Override
	public int GetMinusJumsu() {
		return mMinusJumsu;
	}
	
	@Override
	public void Start() {
		// If another step already holds the shared flag, nothing is announced or played and no
		// timer chain starts.
		if(GlobalValues.getInstance().isContentStart)
			return;
		
		((TestActivity)TestActivity.mContext).ContentJinip(mDerailNo+"", "종료과제 시작");
		JwmCommonCore.getInstance().SetStartDistance(GlobalValues.getInstance().nForward);
		
		GlobalValues.getInstance().isContentStart = true;
		isStartContent = true;
		
		IntroSound();
	}

	@Override
	public void End() {
		SoundMediaManager.getInstance().Init(null);
		GlobalValues.getInstance().isContentStart = false;
		// Drops any pending finish message so no pass verdict fires after the step has ended.
		mHandleCheck.removeMessages(0);
		mHandleCheck.removeMessages(1);

		((TestActivity)TestActivity.mContext).StopContentTime1();

		((TestActivity)TestActivity.mContext).ContentJinchul(mDerailNo+"", "종료과제 종료");
		
	}
	
	private Handler mHandleVoice = new Handler() {
		@Override
		public void handleMessage(final Message _msg)
		{
			// Because nSoundType is 0 and nSoundDelay is 3000, message 12 comes back here as
			// message 0 after 3 seconds, which then arms the check 2 seconds later, 5 seconds in
			// all.
			if(_msg.what == 12)	//음성 메세지 수신 시 Handle Delay 키기
				mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			if(_msg.what == 0)
			{
				mHandleCheck.sendEmptyMessageDelayed(0, 2000);
			}
		}
	};	
	
	private Handler mHandleCheck = new Handler() {
		@Override
		public void handleMessage(final Message _msg)
		{
			if(_msg.what == 0){
				SoundMediaManager.getInstance().Play("PFinish.wav");
				((TestActivity)TestActivity.mContext).Panjeong("1", "합격");
				End();
			}
		}
	};
	
	private void IntroSound()
	{
		nSoundType = 0;
		// Read by mHandleVoice when message 12 arrives, as the delay before message 0.
		nSoundDelay = 3000;

		SoundMediaManager.getInstance().Play("PFinishGuide.wav");
		
		String sText = "시험을 위한 주행을 마치겠습니다.\r\n차를 세우고 주차브레이크를 채워주시기 바랍니다.";
		
		if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			sText = "We will complete the driving test.\r\nPlease stop the vehicle and put the parking breake.";
		else if(GlobalValues.getInstance().sKindSound.equals("CHN"))
			sText = "行驶结束了，\r\n把车停下来后，搞停车制动器。";		
		
		((TestActivity)TestActivity.mContext).SetContentText(sText);
	}
}
