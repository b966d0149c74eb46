/*
 * Runs the engine-start task that opens the test: an intro message, then an instruction to start
 * the engine within 10 s, repeated on timeout. On message 12, mHandleSidongState starts the
 * on-screen timer and sends the step stored in nSoundType after nSoundDelay ms, so message 0 plays
 * the start instruction and message 1 acts as the 10 s timeout. Control checks engine RPM only
 * once nSoundType is above 0. A reading of 250 or more plays a melody and ends the task 10 s
 * later.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class SidongState implements Content {
	private Handler mHandler;
	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private long ContentStartTime = 0;
	
	private int nSoundType = 0; 
	private int nSoundDelay = 0;
	
	/**
	 * Number of 10 s windows that have timed out; the third one disqualifies.
	 */
	private int sidongCount = 0;
	
	private boolean bEndWait = false; //끝나기까지 대기
		
	@Override
	public void Init(Handler _handler) {
		mHandler = _handler;
		mMinusJumsu = 0;
		mDerailNo = 0;
		ContentStartTime = 0;
		nSoundType = 0;
		sidongCount = 0;
		bEndWait = false;		
		
		SoundMediaManager.getInstance().Init(mHandleSidongState);
		
		((TestActivity) TestActivity.mContext).SetTitleText("시험준비");
						
		Start();
	}
	
	@Override
	public int GetContentNo() {
		return 1;
	}	

	@Override
	public void Control() {
		// nSoundType stays 0 during the intro, so RPM is not checked until the start instruction
		// has been queued.
		if (GlobalValues.getInstance().isContentStart && !bEndWait && nSoundType > 0) {
			SidongCheck();
		}
	}

	@Override
	public int GetMinusJumsu() {
		return mMinusJumsu;
	}
	
	@Override
	public void Start() {
		if (!GlobalValues.getInstance().isContentStart) {
			((TestActivity) TestActivity.mContext).ContentJinip(String.valueOf(mDerailNo), "시동과제 시작");
			GlobalValues.getInstance().isContentStart = true;
			
			IntroSound();
		}		
	}

	@Override
	public void End() {
		SoundMediaManager.getInstance().Init(null);
		
		GlobalValues.getInstance().isContentStart = false;
		((TestActivity) TestActivity.mContext).ContentJinchul(String.valueOf(mDerailNo), "시동과제 종료");		
	}
	
	private void EndWait() {
		if (!bEndWait) {
			bEndWait = true;
			
			SoundMediaManager.getInstance().Init(null);
			
			((TestActivity) TestActivity.mContext).StopContentTime1();
									
			mHandleSidongState.sendEmptyMessageDelayed(13, 10000);
		}
	}	
	
	private void SidongCheck() {
		if (GlobalValues.getInstance().nRPM >= 250) {
			// While Control runs, nSoundType is 1, so this cancels the pending timeout message 1
			// and no retry or disqualification follows.
			mHandleSidongState.removeMessages(nSoundType);
			SoundMediaManager.getInstance().Play("Melody.wav");
			EndWait();
		}
	}
	
	private Handler mHandleSidongState = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 12) {				
				// The timer restarts on every message 12, including the one after the intro, where
				// message 0 stops it again 5 s later.
				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity) TestActivity.mContext).StartContentTime1(ContentStartTime);
				
				mHandleSidongState.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			}

			if (msg.what == 0) {
				((TestActivity) TestActivity.mContext).StopContentTime1();
				SidongSound();
			}

			if (msg.what == 1) {
				((TestActivity) TestActivity.mContext).StopContentTime1();
				ReSidongSound();
			}

			if (msg.what == 13) {
				End();
			}
		};
	};
	
	private void IntroSound() {
		nSoundType = 0;
		nSoundDelay = 5000;		

		SoundMediaManager.getInstance().Play("POPDeviceGuide.wav");
		// 잠시후 시험을 시작하겠습니다. \r\n시험은 음성지시에 따라 진행하며, 음성지시와 관계없이 다른 장치를 조작할 경우 감점될 수 있으니 유의바랍니다.
		String str = "잠시후 시험을 시작하겠습니다.\r\n시험은 음성지시에 따라 진행하며, 음성지시와 관계없이 다른 장치를 조작할 경우 감점될 수 있으니 유의바랍니다.";
		
		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "We Will begin the testing in a moment.\r\nThe Test Will follow the voice instructions and please note that if you manipulate other devices regardless of the voice instructions, your points can be deducted.";
		}else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "等一下开始考试，\r\n考试按照声音指示来进行\r\n随便操作别的装置的话，会扣分. 这该注意一下";
		}
				
		((TestActivity) TestActivity.mContext).SetContentText(str);		
	}	
	
	private void SidongSound() {
		nSoundType = 1;
		nSoundDelay = 10000;
		
		SoundMediaManager.getInstance().Play("POPDeviceStart.wav");
		// 이제부터 시험을 시작하겠습니다. \r\n\r\n10초 내에 엔진시동을 거세요
		String str = "이제부터 시험을 시작하겠습니다. \r\n\r\n10초 내에 엔진시동을 거세요";
		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "Now, We will begin the testing. \r\n\r\nPlease start the engine within 10 seconds.";
		}else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "现在开始考试， \r\n\r\n10秒内开发动机.";
		}
		((TestActivity) TestActivity.mContext).SetContentText(str);
	}
	
	/**
	 * Counts timeouts: the first sets the count to 1 and retries, the second to 2 and retries, the
	 * third to 3 and disqualifies with code "11", giving the driver three 10 s windows in total.
	 */
	private void ReSidongSound() {
		sidongCount++;
		
		if (sidongCount >= 3) {
			((TestActivity) TestActivity.mContext).Panjeong("11", "엔진미시동실격");
		}else {
			nSoundType = 1;
			nSoundDelay = 10000;
			
			SoundMediaManager.getInstance().Play("POPDeviceStartRetry.wav");
			// 시험을 시작하겠습니다. \r\n10초 내에 엔진시동을 거세요
			String str = "시험을 시작하겠습니다.\r\n10초 내에 엔진시동을 거세요";
			
			if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
				str = "Let's begin the testing. \r\n\r\nPlease start the engine within the Next 10seconds.";
			}else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
				str = "开始考试， \r\n\r\n10秒内开发动机。";
			}
					
			((TestActivity) TestActivity.mContext).SetContentText(str);
		}
	}
	
}
