/*
 * Runs one turn-signal task as a chain of handler messages. Start plays an intro, and the voice
 * sequence on mHandleVoice then asks the driver to switch on a randomly chosen side and afterwards
 * switch it off, each within a timed window. Control, called from outside, compares live
 * GlobalValues sensors against the expected state, while mHandleCheck fires the 5500 ms timeouts.
 * The bWinkerOnCheck and bWinkerOffCheck flags select which step Control checks. Any deduction, or
 * a completed off step, goes through EndWait, which calls End 5000 ms later.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.sound.SoundMediaManager;

import java.util.Random;

public class WinkerState implements Content{

	private Handler mHandler;

	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private boolean isStartContent = false;	
	private long 	ContentStartTime = 0;
	private int nSoundType = 0;
	private int nSoundDelay= 0;
	private int nWinkerType = 0;
	private boolean bWinkerOnCheck = false;
	private boolean bWinkerOffCheck = false;
	
	/**
	 * Captured when voice message 0 arrives, so OtherControl reacts only to headlight or wiper
	 * changes made after that point.
	 */
	private int nLampInitValue;
	private boolean bWiperInitValue;

	/**
	 * Set once by EndWait; it stops further Control checks and repeat EndWait calls until End
	 * runs.
	 */
	private boolean bEndWait = false;
	
	@Override
	public void Init(Handler _handler) {

		mHandler = _handler;
		mMinusJumsu = 0;
		mDerailNo = 0;
		isStartContent = false; 	
		ContentStartTime = 0;
		nSoundType = 0;
		bEndWait = false;
		
		// mHandleVoice is handed to SoundMediaManager here; End and EndWait pass null to detach
		// it.
		SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity) TestActivity.mContext).SetTitleText("방향지시등");
		
		Start();
	}

	@Override
	public int GetContentNo() {

		return 4;
	}

	@Override
	public void Control() {
		
		if(GlobalValues.getInstance().isContentStart && !bEndWait) {
			if(bWinkerOnCheck) {
				
				OtherControl();	
				// A deduction by OtherControl has ended the task.
				if(!bEndWait) WinkerOnCheck();
			}
			
			if(bWinkerOffCheck) {
				
				OtherControl();	
				if(!bEndWait) WinkerOffCheck();
			}
			
			// Runs on every Control call while the task is active, even before any prompt, and
			// empties both queues before Panjeong.
			if(JwmCommonCore.getInstance().isCarMoving()) {
				
				RemoveAllMessage();
				((TestActivity) TestActivity.mContext).Panjeong("14", "지시전출발실격");
			}
			
		}
	}

	@Override
	public int GetMinusJumsu() {

		return mMinusJumsu;
	}

	@Override
	public void Start() {
		
		// If isContentStart is already set, nothing is started and no intro or prompt sequence
		// begins.
		if (!GlobalValues.getInstance().isContentStart) {
			
			((TestActivity) TestActivity.mContext).ContentJinip(String.valueOf(mDerailNo), "방향지시등과제 시작");
			
			JwmCommonCore.getInstance().SetStartDistance(GlobalValues.getInstance().nForward);	
			GlobalValues.getInstance().isContentStart = true;
			isStartContent = true;
			
			IntroSound();
		}
	}
	
	@Override
	public void End() {
		
		SoundMediaManager.getInstance().Init(null);
		GlobalValues.getInstance().isContentStart = false;
		((TestActivity) TestActivity.mContext).ContentJinchul(String.valueOf(mDerailNo), "방향지시등과제 종료");
	}
	
	private void EndWait() {
		
		if(bEndWait == false) {
			
			bEndWait = true;
			
			SoundMediaManager.getInstance().Init(null);
			
			// Only timeouts 0 and 1 are removed; message 13 queued below is untouched, so End
			// follows 5000 ms later.
			mHandleCheck.removeMessages(0);
			mHandleCheck.removeMessages(1);
			
			((TestActivity) TestActivity.mContext).StopContentTime1();
			
			mHandleCheck.sendEmptyMessageDelayed(13, 5000);
		}
	}

	private void Gamjeom(String _no, String _gamjeom, String _bigo) {
		
		// Clearing pending voice messages and timeouts keeps a later prompt or timeout from adding
		// a second deduction for the same step.
		mHandleVoice.removeMessages(0);
		mHandleVoice.removeMessages(1);
		mHandleVoice.removeMessages(2);
		
		mHandleCheck.removeMessages(0);
		mHandleCheck.removeMessages(1);
		
		// Every caller passes "5". OtherControl does not check bEndWait between its two tests, so
		// one call can add headlight then wiper, giving 10.
		mMinusJumsu += Integer.parseInt(_gamjeom);
		((TestActivity) TestActivity.mContext).Gamjeom(_no, _gamjeom, String.valueOf(mDerailNo), _bigo);
	}
	
	private void RemoveAllMessage() { 
		
		mHandleVoice.removeMessages(0);
		mHandleVoice.removeMessages(1);
		mHandleVoice.removeMessages(2);
		
		mHandleCheck.removeMessages(0);
		mHandleCheck.removeMessages(1);
	}
	
	private int RandomWinker() {
		
		Random random = new Random();
		// Yields 0 or 1; WinkerSound treats 1 as right and 0 as left, matching sensor values 2 and
		// 1 in WinkerOnCheck.
		return random.nextInt(2);
	}
	
	private void IntroSound() {
		
		String sText = "3번, 방향지시등 조작능력입니다.";
		
		nSoundType = 0;
		// Paired with nSoundType 0, so a message 12 on mHandleVoice schedules message 0 three
		// seconds later.
		nSoundDelay = 3000;
		
		SoundMediaManager.getInstance().Play("PBlinkerGuide.wav");
		
		if(GlobalValues.getInstance().sKindSound.equals("ENG")) {
	    	sText = "No.3, Check the ability to manipulate turn signals.";
	    }
	    else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
	    	sText = "第三，操作方向指示灯能力。";
	    }
		
		((TestActivity) TestActivity.mContext).SetContentText(sText);
	}
	
	/**
	 * A headlight reading of 0 is never penalized. The wiper counts only when it reads true after
	 * being false at capture, which adds 5.
	 */
	private void OtherControl() {
		//wiper, 전조등
		if(GlobalValues.getInstance().nSensorHeadlight != 0 && 
				GlobalValues.getInstance().nSensorHeadlight != nLampInitValue) {
			
			Gamjeom("5", "5", "전조등 조작");
			SoundMediaManager.getInstance().Play("Point13.wav");
			EndWait();
		}
		if(GlobalValues.getInstance().bSensorWiper) {
			if(GlobalValues.getInstance().bSensorWiper != bWiperInitValue) {
				Gamjeom("6", "5", "와이퍼 조작");
				SoundMediaManager.getInstance().Play("Point31.wav");
				EndWait();
			}
		}
	}
	
	private void PreWinkerOn() {
		//지시등이 꺼저있어야되는데 켜저있는경우
		if(GlobalValues.getInstance().nSensorWinker != 0) {
			Gamjeom("2", "5", "지시등미리켬");
			SoundMediaManager.getInstance().Play("Point23.wav");
			EndWait();
		}
	}
	
	private void PreWinkerOff() {
		
		if(GlobalValues.getInstance().nSensorWinker == 0) {
			Gamjeom("7", "5", "지시등미리끔");
			SoundMediaManager.getInstance().Play("Point23.wav");
			EndWait();
		}
	}
	
	private void WinkerOnCheck() {
		
		// Type 0 expects sensor value 1 and type 1 expects 2. For example, type 0 with sensor 2
		// takes the wrong-side branch below, while sensor 0 changes nothing until the timeout.
		if((nWinkerType == 0 && GlobalValues.getInstance().nSensorWinker == 1) || 
		   (nWinkerType == 1 && GlobalValues.getInstance().nSensorWinker == 2)) {
			
			mHandleCheck.removeMessages(0);
			bWinkerOnCheck = false;
			
			((TestActivity) TestActivity.mContext).StopContentTime1();

			SoundMediaManager.getInstance().Play("Beep.wav");
			
			// Sets nSoundType 2, so the next message 12 leads straight to message 2 and the off
			// window.
			WinkerOffSound();
		}
		else if(nWinkerType == 0 && GlobalValues.getInstance().nSensorWinker == 2) {
			
			Gamjeom("3", "5", "좌지시등위반");
			SoundMediaManager.getInstance().Play("Point21.wav");
			EndWait();
		}
		else if(nWinkerType == 1 && GlobalValues.getInstance().nSensorWinker == 1) {
			
			Gamjeom("3", "5", "우지시등위반");
			SoundMediaManager.getInstance().Play("Point22.wav");
			EndWait();
		}
	}
	
	private void WinkerOffCheck() {
		
		if(GlobalValues.getInstance().nSensorWinker == 0) {
			
			mHandleCheck.removeMessages(1);
			bWinkerOffCheck = false;
			
			SoundMediaManager.getInstance().Play("Melody.wav");
			
			EndWait();
		}
	}
	
	private void WinkerOnGamjeom() {
		
		// Checked once when timeout 0 fires; any value other than the expected side, including 0,
		// costs 5 points.
		if((nWinkerType == 0 && GlobalValues.getInstance().nSensorWinker != 1) || 
		   (nWinkerType == 1 && GlobalValues.getInstance().nSensorWinker != 2)) {
			
			Gamjeom("3", "5", "지시등켜지못함");
			
			if(nWinkerType == 0)
				SoundMediaManager.getInstance().Play("Point21.wav");
			else
				SoundMediaManager.getInstance().Play("Point22.wav");
			EndWait();
		}
	}
	
	private void WinkerOffGamjeom() {
		
		if(GlobalValues.getInstance().nSensorWinker != 0) {
			
			Gamjeom("4", "5", "지시등끄지못함");
			SoundMediaManager.getInstance().Play("Point23.wav");
			EndWait();
		}
	}

	private Handler mHandleVoice = new Handler() {
		public void handleMessage(Message msg) {

			// Message 12 comes from outside this class and forwards whatever step nSoundType names
			// after nSoundDelay, so each sound routine must set both before it plays.
			if (msg.what == 12) {
				
				mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			}
			
			if (msg.what == 0) {
				
				nLampInitValue = GlobalValues.getInstance().nSensorHeadlight;
				bWiperInitValue = GlobalValues.getInstance().bSensorWiper;
				
				PreWinkerOn();
				// An early-on deduction has ended the task, so no prompt follows.
				if(bEndWait) return;
				WinkerSound();
			}
			
			if (msg.what == 1) {
				
				bWinkerOnCheck = true;
				
				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity) TestActivity.mContext).StartContentTime1(ContentStartTime);

				// Unless WinkerOnCheck removes it first, timeout 0 checks the sensor 5500 ms after
				// the on window opens.
				mHandleCheck.sendEmptyMessageDelayed(0, 5500);
			}
			
			if (msg.what == 2) {
				
				// If the signal is already off here, the deduction calls EndWait and nothing more is
				// armed.
				PreWinkerOff();
				if(bEndWait) return;
				
				bWinkerOffCheck = true;
				
				ContentStartTime = SystemClock.elapsedRealtime();
				
				((TestActivity) TestActivity.mContext).StartContentTime1(ContentStartTime);

				mHandleCheck.sendEmptyMessageDelayed(1, 5500);
			}
		}
	};
	
	private Handler	mHandleCheck = new Handler() {
		
		public void handleMessage(Message msg) {
			
			if (msg.what == 0) {

				((TestActivity) TestActivity.mContext).StopContentTime1();
				
				WinkerOnGamjeom();
			}
			
			if (msg.what == 1) {

				((TestActivity) TestActivity.mContext).StopContentTime1();
				
				WinkerOffGamjeom();
			}
			
			if (msg.what == 13) {
				End();
			}
		}
	};
	
	private void WinkerSound() {
		
		String sText = "5초내에 우측 방향지시등을 켜세요.";
		
		nSoundType = 1;
		nSoundDelay= 0;
		// Chosen again for each prompt; nSoundDelay 0 makes message 1 follow immediately on the
		// next message 12.
		nWinkerType = RandomWinker();

		if(nWinkerType == 1) {
			if(GlobalValues.getInstance().sKindSound.equals("ENG")) {
				sText = "Within the 5 seconds, please turn on the right turn signal";
		    }
		    else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
		    	sText = "5秒内，开右边指示灯。";
		    }
			
			SoundMediaManager.getInstance().Play("PRightBlinker.wav");
		}
		else {
			sText = "5초내에 좌측 방향지시등을 켜세요.";
			
			if(GlobalValues.getInstance().sKindSound.equals("ENG")) {
	    		sText = "Within the 5 seconds, Please turn on the left turn signal.";
		    }
		    else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
		    	sText = "5秒内，开左边指示灯。";
		    }
			
			SoundMediaManager.getInstance().Play("PLeftBlinker.wav");
		}
		
		((TestActivity) TestActivity.mContext).SetContentText(sText);
	}
	
	private void WinkerOffSound() {
		
		String sText = "5초내에 방향지시등을 끄세요.";
		
		nSoundType = 2;
		nSoundDelay= 0;
		
		SoundMediaManager.getInstance().Play("PBlinkerOff.wav");
		
		if(GlobalValues.getInstance().sKindSound.equals("ENG")) {
    		sText = "Within the 5 seconds, Please turn off the turn signal";
	    }
	    else if(GlobalValues.getInstance().sKindSound.equals("CHN")) {
	    	sText = "5秒内，把方向指示灯关掉。";
	    }
		
		((TestActivity) TestActivity.mContext).SetContentText(sText);
	}
}
