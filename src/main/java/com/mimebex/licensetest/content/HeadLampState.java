/*
 * Runs the headlight task of a driving test, in which voice instructions ask the driver to switch
 * the headlight on, then to high beam, then back down and off, and the debounced headlight sensor
 * is checked at each step. On message 12, mHandleVoice sends the step stored in nSoundType after
 * nSoundDelay ms. Each step raises the next phase flag and arms a 5.5 s timeout on mHandleCheck.
 * Control checks the sensors each time it is called and moves on to the next phase early when the
 * reading matches. Every penalty and the success path go through EndWait, which cancels pending
 * steps and ends the task 5 s later.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class HeadLampState implements Content {

	private Handler mHandler;
	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private boolean isStartContent = false;
	private long ContentStartTime = 0;

	/**
	 * Step message that mHandleVoice sends when it receives message 12, and the delay in ms before
	 * sending it; each instruction method sets both.
	 */
	private int nSoundType = 0;
	private int nSoundDelay = 0;

	private boolean bFirstCheck = false; // 전조등 켜기
	private boolean bSecondCheck = false; // 상향등
	private boolean bThirdCheck = false; // 소등

	private boolean bThirdCheck1 = false; // 하향등 전환 확인

	private int nDelayLight = 0; // 전조등 딜레이
	/**
	 * elapsedRealtime when the current headlight change was first seen; 0 means no change is being
	 * timed.
	 */
	private long lSecDelayGear = 0;

	private boolean bEndWait = false; // 끝나기까지 대기

	/**
	 * Baselines captured at message 0, just before the first instruction, so that OtherControl
	 * penalises only changes made after that point.
	 */
	private int nWinkerInitValue; // 방향지시등
	private boolean bWiperInitValue; // 와이퍼

	@Override
	public void Init(Handler _handler) {
		mHandler = _handler;
		mMinusJumsu = 0;
		mDerailNo = 0;
		isStartContent = false;
		ContentStartTime = 0;
		nSoundType = 0;
		bEndWait = false;

		SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity) TestActivity.mContext).SetTitleText("전조등");

		nDelayLight = 0;
		lSecDelayGear = 0;

		bThirdCheck1 = false;

		// Start acts only while no content is marked started, so calling Init while one is running
		// resets the fields but plays no intro.
		Start();
	}

	@Override
	public int GetContentNo() {
		return 3;
	}

	@Override
	public void Control() {
		DelaySensor();

		// Nothing is checked once EndWait has begun, so a task already scored or passed cannot
		// collect more penalties or a disqualification during the 5 s wait.
		if (GlobalValues.getInstance().isContentStart && !bEndWait) {
			// The phase flags turn on only in order, so these three conditions pick out the
			// current step; a flag set in one block lets the next block run in the same call.
			if (bFirstCheck && !bSecondCheck && !bThirdCheck) {
				// 첫번째 체크
				OtherControl();
				FirstCheck();

			}

			if (bFirstCheck && bSecondCheck && !bThirdCheck) {
				// 두번째 체크
				OtherControl();
				SecondCheck();

			}

			if (bFirstCheck && bSecondCheck && bThirdCheck) {
				// 세번째 체크
				OtherControl();
				ThirdCheck();

			}

			// 지시 전에 차가 움직일때
			if (JwmCommonCore.getInstance().isCarMoving()) {
				RemoveAllMessage();
				((TestActivity) TestActivity.mContext).Panjeong("14",
						"지시전출발실격");
			}
		}
	}

	@Override
	public int GetMinusJumsu() {
		return mMinusJumsu;
	}

	@Override
	public void Start() {
		if (!GlobalValues.getInstance().isContentStart) {
			((TestActivity) TestActivity.mContext).ContentJinip(
					String.valueOf(mDerailNo), "전조등과제 시작");
			JwmCommonCore.getInstance().SetStartDistance(
					GlobalValues.getInstance().nForward);

			GlobalValues.getInstance().isContentStart = true;
			isStartContent = true;

			IntroSound();
		}
	}

	@Override
	public void End() {
		SoundMediaManager.getInstance().Init(null);

		GlobalValues.getInstance().isContentStart = false;
		((TestActivity) TestActivity.mContext).ContentJinchul(
				String.valueOf(mDerailNo), "전조등과제 종료");

	}

	private void EndWait() {
		if (!bEndWait) {
			bEndWait = true;

			SoundMediaManager.getInstance().Init(null);

			RemoveAllMessage();

			((TestActivity) TestActivity.mContext).StopContentTime1();
			// Message 13 is not among those RemoveAllMessage clears, so End still runs 5 s later
			// even if a later penalty cancels messages.
			mHandleCheck.sendEmptyMessageDelayed(13, 5000);
		}
	}

	/**
	 * Debounces the headlight sensor into nDelayLight: the first differing reading starts a 700 ms
	 * timer, and when it runs out the reading at that moment is adopted, even if it changed again
	 * in between. Example: the sensor goes from 0 to 1 at 10,000 ms, so lSecDelayGear becomes
	 * 10,000, and from 10,700 ms nDelayLight reads 1.
	 */
	private void DelaySensor() {
		if (lSecDelayGear == 0
				&& nDelayLight != GlobalValues.getInstance().nSensorHeadlight) {
			lSecDelayGear = SystemClock.elapsedRealtime();
		}

		if (lSecDelayGear + 700 <= SystemClock.elapsedRealtime()) {
			lSecDelayGear = 0;
			nDelayLight = GlobalValues.getInstance().nSensorHeadlight;
		}
	}

	/**
	 * Pending messages are cleared even when the penalty itself is ignored; once bEndWait is set,
	 * later penalties add nothing, so a winker and a wiper change seen in one call count only the
	 * winker's 5 points.
	 */
	private void Gamjeom(String _no, String _gamjeom, String _bigo) {
		RemoveAllMessage();

		if (!bEndWait) {
			mMinusJumsu += Integer.parseInt(_gamjeom);
			((TestActivity) TestActivity.mContext).Gamjeom(_no, _gamjeom,
					String.valueOf(mDerailNo), _bigo);
		}
	}

	private void RemoveAllMessage() {
		mHandleVoice.removeMessages(0);
		mHandleVoice.removeMessages(1);
		mHandleVoice.removeMessages(2);
		mHandleVoice.removeMessages(3);

		mHandleCheck.removeMessages(0);
		mHandleCheck.removeMessages(1);
		mHandleCheck.removeMessages(2);
	}

	/**
	 * Steps 1 to 3 each restart the on-screen timer and arm the matching timeout (0, 1, 2) 5.5 s
	 * ahead on mHandleCheck.
	 */
	private Handler mHandleVoice = new Handler() {
		public void handleMessage(Message msg) {

			Log.d("jwm", "HeadLamp Handler[" + msg.what + "]");

			if (msg.what == 12) {
				mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			}

			if (msg.what == 0) {
				nWinkerInitValue = GlobalValues.getInstance().nSensorWinker;
				bWiperInitValue = GlobalValues.getInstance().bSensorWiper;

				// Checked before the instruction plays: a debounced value above 0 here means the
				// light was already on and is penalised.
				PreFirstCommand();
				FirstCommandSound();
			}

			if (msg.what == 1) {
				PreSecondCommand();

				// Only from here does Control start watching for the value 1, so a light switched
				// on while the instruction is being set up is caught by PreFirstCommand instead.
				bFirstCheck = true;

				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity) TestActivity.mContext)
						.StartContentTime1(ContentStartTime);

				mHandleCheck.sendEmptyMessageDelayed(0, 5500);

			}

			if (msg.what == 2) {
				// The high beam (2) must still be on when the third instruction starts; a value of
				// 0 here means the light was switched off early.
				PreThirdCommand();

				bSecondCheck = true;

				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity) TestActivity.mContext)
						.StartContentTime1(ContentStartTime);

				mHandleCheck.sendEmptyMessageDelayed(1, 5500);

			}

			if (msg.what == 3) {
				// bSecondCheck is already true from FirstCheck; this step only restarts the timer
				// and arms timeout 2.
				bSecondCheck = true;

				ContentStartTime = SystemClock.elapsedRealtime();
				((TestActivity) TestActivity.mContext)
						.StartContentTime1(ContentStartTime);

				mHandleCheck.sendEmptyMessageDelayed(2, 5500);

			}
		};
	};

	/**
	 * Timeouts 0 to 2 stop the timer and score a penalty only if the debounced value still differs
	 * from the step's target (1, 2, 0); a step passed in time has already cancelled its timeout
	 * through RemoveAllMessage.
	 */
	private Handler mHandleCheck = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((TestActivity) TestActivity.mContext).StopContentTime1();
				FirstGamjeom();
			}

			if (msg.what == 1) {
				((TestActivity) TestActivity.mContext).StopContentTime1();
				SecondGamjeom();
			}

			if (msg.what == 2) {
				((TestActivity) TestActivity.mContext).StopContentTime1();
				ThirdGamjeom();
			}

			if (msg.what == 13) {
				End();
			}

		};
	};

	private void IntroSound() {
		nSoundType = 0;
		nSoundDelay = 3000;

		SoundMediaManager.getInstance().Play("PHeadlightGuide.wav");
		// 2번, 전조등 조작능력을 점검합니다.
		// 안내지시에 따라 전조등을 켠 후 상향등과 하향등 조작을 각각 1회씩 실시합니다.
		String str = "2번, 전조등 조작능력을 점검합니다.\r\n안내지시에 따라 전조등을 켠 후 상향등과 하향등 조작을 각각 1회씩 실시합니다.";

		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "No.2, Check the ability to manipulate headlight. \r\n According the instructions, please turn on the headlights and then operate the upper lights and the lower lights once each time";
		} else if (GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "第二，检查操作车前灯能力。 \r\n 按照通知，先把灯开，然后进行操作一次向上灯和向下灯。";
		}

		((TestActivity) TestActivity.mContext).SetContentText(str);
	}

	// 지시와 관계없이 다른 장치를 조작하면 감점 - 초기값이랑 달라지면 지적
	private void OtherControl() {
		// 방향지시등
		if (GlobalValues.getInstance().nSensorWinker != 0
				&& GlobalValues.getInstance().nSensorWinker != nWinkerInitValue) {
			Gamjeom("5", "5", "방향지시등 조작");

			SoundMediaManager.getInstance().Play("Point23.wav");
			EndWait();
		}

		// 와이퍼
		if (GlobalValues.getInstance().bSensorWiper
				&& GlobalValues.getInstance().bSensorWiper != bWiperInitValue) {
			Gamjeom("6", "5", "와이퍼 조작");

			SoundMediaManager.getInstance().Play("Point31.wav");
			EndWait();
		}

	}

	private void PreFirstCommand() {
		if (nDelayLight > 0) {
			Gamjeom("2", "5", "전조등미리켬");

			SoundMediaManager.getInstance().Play("Point13.wav");
			EndWait();
		}
	}

	private void PreSecondCommand() {
		if (nDelayLight == 2) {
			Gamjeom("2", "5", "상향등미리켬");

			SoundMediaManager.getInstance().Play("Point13.wav");
			EndWait();
		}
	}

	private void PreThirdCommand() {
		if (nDelayLight == 0) {
			Gamjeom("8", "5", "전조등미리끔");

			SoundMediaManager.getInstance().Play("Point13.wav");
			EndWait();
		}
	}

	/**
	 * Reaching 1 cancels timeout 0 and enters the second phase at once, before the next
	 * instruction has even played.
	 */
	private void FirstCheck() {
		if (nDelayLight == 1) {
			RemoveAllMessage();

			bSecondCheck = true;

			((TestActivity) TestActivity.mContext).StopContentTime1();

			SoundMediaManager.getInstance().Play("Beep.wav");

			SecondCommandSound();
		}
	}

	private void SecondCheck() {
		if (nDelayLight == 2) {
			RemoveAllMessage();

			bThirdCheck = true;

			((TestActivity) TestActivity.mContext).StopContentTime1();

			SoundMediaManager.getInstance().Play("Beep.wav");

			ThirdCommandSound();
		}
	}

	private void ThirdCheck() {
		// Uses the raw sensor rather than nDelayLight, so a stop at 1 shorter than the 700 ms
		// debounce still counts as passing through the low beam.
		if (GlobalValues.getInstance().nSensorHeadlight == 1 && !bThirdCheck1)
			bThirdCheck1 = true;

		// Passing through 1 before the debounced value reaches 0 is a success; going straight from
		// 2 to 0 is penalised as code "5".
		if (bThirdCheck1 && nDelayLight == 0) {
			RemoveAllMessage();

			SoundMediaManager.getInstance().Play("Melody.wav");

			EndWait();
		}

		if (!bThirdCheck1 && nDelayLight == 0) {
			Gamjeom("5", "5", "소등시하향등위반");

			SoundMediaManager.getInstance().Play("Point13.wav");

			EndWait();
		}
	}

	private void FirstGamjeom() {
		if (nDelayLight != 1) {
			Gamjeom("3", "5", "하향등켜지못함");

			SoundMediaManager.getInstance().Play("Point11.wav");
			EndWait();
		}
	}

	private void SecondGamjeom() {
		if (nDelayLight != 2) {
			Gamjeom("4", "5", "상향등켜지못함");

			SoundMediaManager.getInstance().Play("Point12.wav");
			EndWait();
		}
	}

	private void ThirdGamjeom() {
		if (nDelayLight != 0) {
			Gamjeom("5", "5", "전조등끄지못함");

			SoundMediaManager.getInstance().Play("Point13.wav");
			EndWait();
		}
	}

	/**
	 * A delay of 0 means step 1 follows as soon as message 12 arrives.
	 */
	private void FirstCommandSound() {

		nSoundType = 1;
		nSoundDelay = 0;

		SoundMediaManager.getInstance().Play("PHeadlightOn.wav");
		// 먼저, 5초 내에 전조등을 켜세요
		String str = "먼저, 5초 내에 전조등을 켜세요.";

		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "First, Within the next 5 seconds, Please turn on the headlights.";
		} else if (GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "5秒内先把车前灯开。";
		}

		((TestActivity) TestActivity.mContext).SetContentText(str);
	}

	private void SecondCommandSound() {
		nSoundType = 2;
		nSoundDelay = 0;

		SoundMediaManager.getInstance().Play("PHeadlightUp.wav");
		// 5초 내에 상향등으로 전환하세요.
		String str = "5초 내에 상향등으로 전환하세요.";
		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "Within the next 5 seconds, switch to upper headlights.";
		} else if (GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "5秒内，把车前灯转换向上灯。";
		}
		((TestActivity) TestActivity.mContext).SetContentText(str);
	}

	private void ThirdCommandSound() {
		nSoundType = 3;
		nSoundDelay = 0;

		SoundMediaManager.getInstance().Play("PHeadlightOff.wav");
		// 5초 내에 하향등으로 전환후 전조등을 끄세요.
		String str = "5초 내에 하향등으로 전환후 전조등을 끄세요.";
		if (GlobalValues.getInstance().sKindSound.equals("ENG")) {
			str = "Within the next 5 seconds, switch to lower headlights and turn them off.";
		} else if (GlobalValues.getInstance().sKindSound.equals("CHN")) {
			str = "5秒内，把向上灯转换向下灯，然后把车前灯关掉。";
		}

		((TestActivity) TestActivity.mContext).SetContentText(str);
	}

}
