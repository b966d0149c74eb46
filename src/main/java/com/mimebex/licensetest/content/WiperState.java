/*
 * Runs the wiper task as a chain of voice steps and timed checks. Init resets the counters, gives
 * mHandleVoice to SoundMediaManager and calls Start, which marks the content as started and plays
 * the intro. Message 12 on mHandleVoice relays nSoundType as the next step: step 0 records the
 * lamp baselines and asks for the wipers on, step 1 arms the on-check, and step 2 arms the
 * off-check. Control must be polled repeatedly; it turns the armed flags into
 * WiperOnCheck/WiperOffCheck calls. mHandleCheck handles the 5.5 s timeouts and the final End,
 * which EndWait schedules after any penalty or success.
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

public class WiperState implements Content
{
	private int mMinusJumsu = 0; // 감점점수
	/**
	 * Sent as text to ContentJinip, Gamjeom and ContentJinchul; nothing in this class changes it
	 * from 0.
	 */
	private int mDerailNo = 0; // 탈선점수
	private boolean isStartContent = false;
	private long ContentStartTime = 0;
	private int nSoundType = 0;
	private int nSoundDelay = 0; // 음성 재생 딜레이
	/**
	 * Headlight and winker readings captured at voice step 0, just before the on-prompt.
	 */
	private int nLampInitValue, nWinkerInitValue;

	/**
	 * Armed by voice step 1 and cleared once the wipers are seen on.
	 */
	private boolean bWiperOnCheck = false;
	private boolean bWiperOffCheck = false;
	/**
	 * Once set, Control stops checking and EndWait ignores further calls until Init resets it.
	 */
	private boolean bEndWait = false;
	
	private Handler mHandler; // 컨텐츠 결과 반환

	public void Init(Handler _handler)
	{
		// 반드시 Init은 호출되어야 함
		mHandler = _handler;

		// 나머지 변수들은 초기화
		mMinusJumsu = 0;
		mDerailNo = 0;
		isStartContent = false;
		ContentStartTime = 0;
		nSoundType = 0;
		bEndWait = false;
		
		SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity)TestActivity.mContext).SetTitleText("와이퍼");
		
		// 컨텐츠 스타트
		Start();
	}
	
	public int GetContentNo()
	{
		return 5;
	}
	
	public void Control()
	{
		// Does nothing until Start has set the global flag, and nothing after EndWait, so
		// deductions cannot repeat during the closing delay.
		if (GlobalValues.getInstance().isContentStart && bEndWait == false)
		{
			// 켰는지 체크
			if (bWiperOnCheck)
			{
				OtherControl();
				// A deduction by OtherControl has ended the task.
				if (!bEndWait) WiperOnCheck();
			}
			
			// 껐는지 체크
			if (bWiperOffCheck)
			{
				OtherControl();
				if (!bEndWait) WiperOffCheck();
			}
			
			// 지시 전에 출발하면 실격
			if (JwmCommonCore.getInstance().isCarMoving())
			{
				RemoveAllMessage();
				((TestActivity)TestActivity.mContext).Panjeong("14", "지시전출발실격");
			}
		}
	}
	
	public int GetMinusJumsu()
	{
		return mMinusJumsu;
	}
	
	public void Start()
	{
		// If another content is already running, no intro plays, so no voice step ever starts.
		if(!GlobalValues.getInstance().isContentStart)
		{
			((TestActivity)TestActivity.mContext).ContentJinip(mDerailNo+"", "와이퍼과제 시작");
			
			// 전진거리 체크 시작
			JwmCommonCore.getInstance().SetStartDistance(GlobalValues.getInstance().nForward);
			GlobalValues.getInstance().isContentStart = true;
			isStartContent = true;
			
			IntroSound();
		}
	}
	
	public void End()
	{
		SoundMediaManager.getInstance().Init(null);
		// Clearing the global flag lets the next content's Start proceed.
		GlobalValues.getInstance().isContentStart = false;
		((TestActivity)TestActivity.mContext).ContentJinchul(mDerailNo+"", "와이퍼과제 종료");
	}
	
	// 감점을 주고 넘어가는 경우 보여줄 딜레이 텀을 준다.
	public void EndWait()
	{
		if(!bEndWait)
		{
			bEndWait = true;
			SoundMediaManager.getInstance().Init(null);
			RemoveAllMessage();
			
			((TestActivity)TestActivity.mContext).StopContentTime1();
			
			// Message 13 is not removed by RemoveAllMessage, so later deductions cannot cancel
			// this scheduled End.
			mHandleCheck.sendEmptyMessageDelayed(13, 10000);
		}
	}
	
	private void Gamjeom(String _no, String _gamjeom, String _bigo)
	{
		// 감점발생 시 예약된 메시지를 모두 삭제하여 음성 발생이 없도록 한다.
		RemoveAllMessage();
		
		// 감점
		mMinusJumsu += Integer.parseInt(_gamjeom);
		((TestActivity)TestActivity.mContext).Gamjeom(_no, _gamjeom, mDerailNo+"", _bigo);
	}
	
	private int RandomWinker()
	{
		Random random = new Random();
		// Returns 0 or 1.
		return random.nextInt(2);
	}
	
	/**
	 * Only pending voice steps 0–2 and timeouts 0–1 are cleared; relay message 12 and end message
	 * 13 stay queued.
	 */
	private void RemoveAllMessage()
	{
		mHandleVoice.removeMessages(0);
		mHandleVoice.removeMessages(1);
		mHandleVoice.removeMessages(2);
		mHandleCheck.removeMessages(0);
		mHandleCheck.removeMessages(1);
	}
	
	// 인트로
	private void IntroSound()
	{
		// 인트로 재생
		nSoundType = 0;
		// When the intro ends, message 12 posts step 0 after this 3000 ms delay; the prompts use a
		// delay of 0.
		nSoundDelay = 3000;
		SoundMediaManager.getInstance().Play("PWiperGuide.wav");
		
		String sText = "4번, 와이퍼 조작능력을 점검합니다.";
		// Any value other than "ENG" or "CHN" keeps the Korean text.
		if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			sText = "No.4, Check the ability to manipulate wipers.";
		else if(GlobalValues.getInstance().sKindSound.equals("CHN"))
			sText = "第四，操作刮水器能力。";
		
		((TestActivity)TestActivity.mContext).SetContentText(sText);
	}
	
	private void OtherControl()
	{
		// 전조등 조작했는지 체크
		if(	GlobalValues.getInstance().nSensorHeadlight != 0 &&
			GlobalValues.getInstance().nSensorHeadlight != nLampInitValue)
		{
			Gamjeom("5", "5", "전조등 조작");
			SoundMediaManager.getInstance().Play("Point13.wav");
			// If both lamps changed in one call, both 5-point deductions are added, but EndWait
			// runs only once.
			EndWait();
		}
		
		// 방향지시등 조작했는지 체크
		if(	GlobalValues.getInstance().nSensorWinker != 0 &&
			GlobalValues.getInstance().nSensorWinker != nWinkerInitValue)
		{
			Gamjeom("5", "5", "방향지시등 조작");
			SoundMediaManager.getInstance().Play("Point23.wav");
			EndWait();
		}
	}
	
	// 와이퍼 켜기 전 와이퍼버튼 체크
	private void PreWiperOn()
	{
		// Penalizes wipers that are already on when the on-prompt is due.
		if(GlobalValues.getInstance().bSensorWiper)
		{
			Gamjeom("2", "5", "와이퍼미리켬");
			SoundMediaManager.getInstance().Play("Point31.wav");
			EndWait();
		}
	}
	
	// 와이퍼 끄기 전 와이퍼버튼 체크
	private void PreWiperOff()
	{
		if(GlobalValues.getInstance().bSensorWiper == false)
		{
			Gamjeom("7", "5", "와이퍼미리끔");
			SoundMediaManager.getInstance().Play("Point32.wav");
			EndWait();
		}
	}
	
	private void WiperOnCheck()
	{
		// Success cancels the on-timeout and plays the off-prompt, which sets nSoundType to 2 so
		// the next relay arms the off-check.
		if(GlobalValues.getInstance().bSensorWiper)
		{
			RemoveAllMessage();
			bWiperOnCheck = false;
			
			((TestActivity)TestActivity.mContext).StopContentTime1();
			mHandleCheck.removeMessages(0);
			
			SoundMediaManager.getInstance().Play("Beep.wav");
			WiperOffSound();
		}
	}
	
	private void WiperOffCheck()
	{
		if(GlobalValues.getInstance().bSensorWiper == false)
		{
			RemoveAllMessage();
			bWiperOffCheck = false;
			
			// Switching off within the window completes the task, and it still ends through
			// EndWait's 10 s delay.
			SoundMediaManager.getInstance().Play("Melody.wav");
			EndWait();
		}
	}
	
	private void WiperOnGamjeom()
	{
		// Runs from timeout 0; the wipers could still be on if the on-check had not yet polled
		// them.
		if(!GlobalValues.getInstance().bSensorWiper)
		{
			Gamjeom("3", "5", "와이퍼켜지못함");
			SoundMediaManager.getInstance().Play("Point31.wav");
			EndWait();
		}
	}
	
	private void WiperOffGamjeom()
	{
		if(GlobalValues.getInstance().bSensorWiper)
		{
			Gamjeom("4", "5", "와이퍼끄지못함");
			SoundMediaManager.getInstance().Play("Point32.wav");
			EndWait();
		}
	}
	
	// 와이퍼 켜기 음성
	private void WiperSound()
	{
		nSoundType = 1;
		nSoundDelay = 0;
		SoundMediaManager.getInstance().Play("PWiperOn.wav");
		
		String sText = "5초 내에 와이퍼를 작동하세요.";
		if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			sText = "Within the next 5 seconds, turn on the wipers.";
		else if(GlobalValues.getInstance().sKindSound.equals("CHN"))
			sText = "5秒内，开刮水器。";
		
		((TestActivity)TestActivity.mContext).SetContentText(sText);
	}
	
	// 와이퍼 끄기 음성
	private void WiperOffSound()
	{
		nSoundType = 2;
		nSoundDelay = 0;
		SoundMediaManager.getInstance().Play("PWiperOff.wav");
		
		String sText = "5초 내에 와이퍼를 끄세요.";
		if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			sText = "Within the next 5 seconds, turn off the wipers.";
		else if(GlobalValues.getInstance().sKindSound.equals("CHN"))
			sText = "5秒内，关刮水器。";
		
		((TestActivity)TestActivity.mContext).SetContentText(sText);
	}
	
	private Handler mHandleVoice = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 12)
			{
				// Relays to the current nSoundType, for example step 0 three seconds after the
				// intro, or step 1 right after the on-prompt.
				mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			}
			
			if(msg.what == 0)
			{
				// Baselines come from the readings at this moment, so lamp changes made during the
				// intro are not penalized.
				nLampInitValue = GlobalValues.getInstance().nSensorHeadlight;
				nWinkerInitValue = GlobalValues.getInstance().nSensorWinker;
				PreWiperOn();
				// An early-on penalty has ended the task, so no prompt follows.
				if (bEndWait) return;
				
				WiperSound();
			}
			
			if(msg.what == 1)
			{
				bWiperOnCheck = true;
				
				// The shown timer starts here, and the timeout follows 5500 ms later unless
				// WiperOnCheck removes it first.
				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity)TestActivity.mContext).StartContentTime1(ContentStartTime);
				
				mHandleCheck.sendEmptyMessageDelayed(0, 5500);	
			}
			
			if(msg.what == 2)
			{
				// The wipers must still be on when the off-window opens, otherwise "switched off
				// early" is penalized and the task ends with nothing more armed.
				PreWiperOff();
				if (bEndWait) return;
				
				bWiperOffCheck = true;
				
				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity)TestActivity.mContext).StartContentTime1(ContentStartTime);
				
				// Timeout 1 calls WiperOffGamjeom unless WiperOffCheck has already cleared it.
				mHandleCheck.sendEmptyMessageDelayed(1, 5500);	
			}
		}
	};
	
	private Handler mHandleCheck = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 0) // 와이퍼 켜짐 미체크
			{
				((TestActivity)TestActivity.mContext).StopContentTime1();
				// Stops the shown timer first; the deduction applies only if the wipers are still
				// off.
				WiperOnGamjeom();
			}
				
			if(msg.what == 1) // 와이퍼 꺼짐 미체크
			{
				((TestActivity)TestActivity.mContext).StopContentTime1();
				WiperOffGamjeom();
			}
			
			if(msg.what == 13) // 과제 종료
			{
				End();
			}
				
		}
	};
}
