/*
 * Runs a sudden-hazard test step. Init resets state and calls Start, which announces the step,
 * sounds the siren and arms a 2-second timer. Control is polled and moves through two stages using
 * bFirstCheck and bSecondCheck: first the vehicle must stop (nStatusEncoder 0), then the hazard
 * lights must show (nSensorWinker 3) within 3 seconds. Each stage races a delayed message on
 * mHandleCheck. Meeting the condition cancels that message; a timeout that finds the condition
 * still unmet deducts 15 points and calls End.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.comm.BoardControl;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class DangerState implements Content
{
	private Handler mHandler;
	/**
	 * Running total of deducted points, added to by Gamjeom and read back by GetMinusJumsu.
	 */
	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private boolean bFirstCheck;
	private boolean bSecondCheck;
	private long ContentStartTime = 0;
	private int nSoundType = 0;

	private int sidongCount = 0;
	
	@Override
	public void Init(Handler _handler) {
		mHandler = _handler;
		mMinusJumsu = 0;
		mDerailNo = 0;
		ContentStartTime = 0;
		nSoundType = 0;	
		sidongCount = 0;
		bFirstCheck = false;
		bSecondCheck = false;
		// The voice handler here does nothing, so sound callbacks are ignored during this step.
		SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity)TestActivity.mContext).SetTitleText("돌발");

		Start();
	}

	@Override
	public int GetContentNo() {
		return 7;
	}

	@Override
	public void Control() {
		//1단계: 정지 확인, 2단계: 비상점멸등 확인
		if(bFirstCheck)
			FirstCheck();
		// Both stages can be checked in one call, because FirstCheck sets bSecondCheck before this
		// test runs.
		if(bSecondCheck)
			SecondCheck();
	}
	
	@Override
	public int GetMinusJumsu() {
		return mMinusJumsu;
	}
	
	@Override
	public void Start()
	{
		((TestActivity)TestActivity.mContext).ContentJinip(mDerailNo+"", "돌발과제 시작");
		IntroSound();
	}


	@Override
	public void End()
	{

		SoundMediaManager.getInstance().Init(null);
		BoardControl.getInstance().YellowLight();
		((TestActivity)TestActivity.mContext).StopContentTime1();
		((TestActivity)TestActivity.mContext).DangerEnd();
	}

	private void Gamjeom(String _no, String _gamjeom, String _bigo)
	{
		// The point string is parsed, so "15" adds 15; a non-numeric value would throw
		// NumberFormatException.
		mMinusJumsu += Integer.parseInt(_gamjeom);
		((TestActivity)TestActivity.mContext).Gamjeom(_no, _gamjeom, mDerailNo+"", _bigo);
	}
	
	/**
	 * Message 0 is the stop timeout, 1 is the hazard-light timeout and 2 is the delayed restart
	 * caption; it runs on the looper of the thread that created this object.
	 */
	private Handler mHandleCheck = new Handler() {
		@Override
		public void handleMessage(final Message _msg)
		{
			if(_msg.what == 0) {
				FirstGamjeom();
			}
			if(_msg.what == 1){
				SecondGamjeom();
			}
			if(_msg.what == 2)
			{
				SecondSound();
			}
		}
	};
	private void FirstCheck()
	{
		if(GlobalValues.getInstance().nStatusEncoder==0)	//정지 했을때 등화점멸쪽으로
		{
			bFirstCheck = false;
			// Cancels the pending stop timeout so FirstGamjeom cannot deduct after the stop has
			// been seen.
			mHandleCheck.removeMessages(0);
			mHandleCheck.sendEmptyMessageDelayed(1, 3000);	//3초내 등화점멸 감지 안되면 감점
			bSecondCheck = true;
			FirstSound();
		}
	}

	private void SecondCheck()
	{
		if(GlobalValues.getInstance().nSensorWinker == 3)	//3초내 비상점멸등 감지되면 재출발 안내
		{
			bSecondCheck = false;
			mHandleCheck.removeMessages(1);

			SoundMediaManager.getInstance().Play("PDolBalOFF.wav");

			String sText = "비상점멸등을 소등하고 출발하세요.";

			if(GlobalValues.getInstance().sKindSound.equals("ENG"))
				sText = "Start after flashing the emergency lights off.";
			else if(GlobalValues.getInstance().sKindSound.equals("CHN"))
				sText = "把应急灯闪烁关掉，就要出发。";

			((TestActivity)TestActivity.mContext).SetContentText(sText);	

			// Shows the restart caption again 5 seconds later through message 2 and SecondSound,
			// for Korean only.
			mHandleCheck.sendEmptyMessageDelayed(2, 5000);
		}
	}

	private void FirstGamjeom()
	{
		// The condition is checked again at timeout, so a stop that Control has not yet seen still
		// avoids the deduction, though bFirstCheck stays set.
		if(GlobalValues.getInstance().nStatusEncoder!=0) {
			SoundMediaManager.getInstance().Play("Point51.wav");
			Gamjeom("2", "15", "2초내정지못함");
			End();
		}
	}
	private void SecondGamjeom()
	{
		if(GlobalValues.getInstance().nSensorWinker!=3)
		{
			SoundMediaManager.getInstance().Play("Point52.wav");	//3초내점멸감지안됨
			Gamjeom("3", "15", "3초내비상등켜지못함");
			End();
		}
	}

	private Handler mHandleVoice = new Handler()
	{
		@Override
		public void handleMessage(final Message _msg)
		{	
		}
	}; 

	private void IntroSound()
	{
		nSoundType = 0;
		BoardControl.getInstance().SirenDanger();
		SoundMediaManager.getInstance().Play("vdanger.wav");
		SoundMediaManager.getInstance().Play("vdanger.wav");
		SoundMediaManager.getInstance().Play("vdanger.wav");
		SoundMediaManager.getInstance().Play("danger.wav");		//(돌발, 돌발, 돌발, 이용, 이용) 등화제어 2초이내
		if(GlobalValues.getInstance().sKindSound.equals("KOR")) {
			String sText = "돌발, 돌발, 돌발\r\n이용~ 이용~\r\n2초 이내 정지하세요.";
			((TestActivity) TestActivity.mContext).SetContentText(sText);	//자막띄우기
		}

		// If no stop is seen within 2000 ms, message 0 reaches FirstGamjeom.
		mHandleCheck.sendEmptyMessageDelayed(0, 2000);	//2초내 정지 안되면 감점
		bFirstCheck = true;
	}
    private void FirstSound()
    {
    	nSoundType = 1;
    	SoundMediaManager.getInstance().Play("Beep.wav");	
    	if(GlobalValues.getInstance().sKindSound.equals("KOR")) {
    		String sText = "3초내에 비상점멸등을 켜세요.";
    		((TestActivity) TestActivity.mContext).SetContentText(sText);	//자막띄우기
    	}
    }

	private void SecondSound()
	{
		if(GlobalValues.getInstance().sKindSound.equals("KOR")) {
				String sText = "비상점멸등을 소등하고 출발하세요.";
				((TestActivity) TestActivity.mContext).SetContentText(sText);
		}
	}
}
