/*
 * Runs a stationary gear-shift exercise. Start reports entry and plays an intro, then a chain of
 * mHandleVoice messages picks a target gear, announces it and arms a 10.5 s deadline on
 * mHandleCheck. Control runs while the shared isContentStart flag is set. It debounces the gear
 * sensor into sDelayGear, checks first for the target gear and then for the return position, and
 * deducts points on a wrong gear or a missed deadline. Deductions and success both go through
 * EndWait, which freezes Control, cancels pending messages and schedules End five seconds later.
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

public class ChangeGearState implements Content {

    private Handler mHandler;
    private int mMinusJumsu = 0;
    private int mDerailNo = 0;
    private boolean isStartContent = false;

    private long ContentStartTime = 0;
    /**
     * Message code that the next what==12 on mHandleVoice re-posts; it steps 0 (announce target),
     * then 1 (start timing), then 2, which no branch handles.
     */
    private int nSoundType = 0;
    /**
     * Delay in ms for that re-post: 3000 after the intro, 0 after the gear announcement.
     */
    private int nSoundDelay = 0;
    /**
     * Set once the debounced gear matches the target; from then on Control calls SecondCheck
     * instead of FirstCheck.
     */
    private boolean bFirstCheck = false;
    private boolean bSecondCheck = false;

    /**
     * Debounced gear code that lags SensorGear by 700 ms; every check compares against this, not
     * the raw sensor.
     */
    private String sDelayGear = "0";
    /**
     * elapsedRealtime when a pending gear change was first seen, or 0 when none is pending.
     */
    private long nSecDelayGear = 0;
    /**
     * Once true, Control does nothing further; only EndWait sets it.
     */
    private boolean bEndWait = false;
    /**
     * Selects the target gear: 0 or 3 expect "2", 1 expects "7", 2 expects "1". It stays 0 until
     * GearSound picks one, so FirstCheck already expects "2" during the intro.
     */
    private int nGearType = 0;

    /**
     * Fields not reset here (bFirstCheck, bSecondCheck, nGearType, nSoundDelay) keep whatever
     * values they already hold.
     */
    @Override
    public void Init(Handler _handler) {
        mHandler = _handler;
        mMinusJumsu = 0;
        mDerailNo = 0;
        isStartContent = false;
        ContentStartTime = 0;
        nSoundType = 0;
        nSecDelayGear = 0;
        sDelayGear = "0";
        bEndWait = false;
        // Registered before Start so that mHandleVoice is in place when the intro plays.
        SoundMediaManager.getInstance().Init(mHandleVoice);
        ((TestActivity) TestActivity.mContext).SetTitleText("기어변속");
        Start();
    }

    @Override
    public int GetContentNo() {
        return 2;
    }

    /**
     * The debounce runs first so both checks see the same sDelayGear. FirstCheck can set
     * bFirstCheck and let SecondCheck act in the same call.
     */
    @Override
    public void Control() {
        if (GlobalValues.getInstance().isContentStart && !bEndWait) {
            DelayGear();
            if (!bFirstCheck && !bSecondCheck) {
                FirstCheck();
            }

            if (bFirstCheck && !bSecondCheck) {
                SecondCheck();
            }


            // Checked at every phase and with no latch, so Panjeong is called on each call while
            // the car moves. RemoveAllMessage leaves messages 12 and 13 pending.
            if (JwmCommonCore.getInstance().isCarMoving()) {
                RemoveAllMessage();
                ((TestActivity) TestActivity.mContext).Panjeong("14", "지시전출발실격");
            }
        }
    }

    @Override
    public int GetMinusJumsu() {
        return mMinusJumsu;
    }

    /**
     * Drives the prompts: a 12 re-posts nSoundType after nSoundDelay. After the intro (type 0,
     * 3000 ms) GearSound runs and sets type 1 with delay 0, so the next 12 runs branch 1 at once.
     */
    private Handler mHandleVoice = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 12) {
                mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
            }
            if (msg.what == 0) {
                GearSound();
            }

            // Starts the timed phase: it checks for early operation, records the start time for
            // the display and arms the 10.5 s deadline as message 0 on mHandleCheck.
            if (msg.what == 1) {
                nSoundType = 2;
                PreGearOn();
                ContentStartTime = SystemClock.elapsedRealtime();
                ((TestActivity) TestActivity.mContext).StartContentTime1(ContentStartTime);
                mHandleCheck.sendEmptyMessageDelayed(0, 10500);
            }

        }
    };

    /**
     * Message 0 is the 10.5 s deadline; message 13 is the delayed End that EndWait posts.
     */
    private Handler mHandleCheck = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                GearGamjeom();
            }
            if (msg.what == 13) {
                End();
            }

        }
    };

    /**
     * Does nothing if the shared isContentStart flag is already set. Otherwise it records nForward
     * as the start distance and claims the flag before the intro.
     */
    @Override
    public void Start() {
        if (!GlobalValues.getInstance().isContentStart) {
            ((TestActivity) TestActivity.mContext).ContentJinip(mDerailNo + "", "기어변속과제 시작");
            JwmCommonCore.getInstance().SetStartDistance(GlobalValues.getInstance().nForward);
            GlobalValues.getInstance().isContentStart = true;
            isStartContent = true;
            IntroSound();
        }
    }

    /**
     * Clears the sound manager's handler and releases the shared flag, so Control stops acting and
     * a later Start can proceed.
     */
    @Override
    public void End() {
        SoundMediaManager.getInstance().Init(null);
        GlobalValues.getInstance().isContentStart = false;
        ((TestActivity) TestActivity.mContext).ContentJinchul(mDerailNo + "", "기어변속과제 종료");
    }

    /**
     * Guarded so that only the first call acts. It freezes Control, cancels the deadline and all
     * prompt messages, stops the content timer and posts End (13) 5000 ms later.
     */
    private void EndWait() {
        if (!bEndWait) {
            bEndWait = true;
            SoundMediaManager.getInstance().Init(null);
            mHandleCheck.removeMessages(0);
            mHandleVoice.removeMessages(12);
            mHandleVoice.removeMessages(0);
            mHandleVoice.removeMessages(1);
            ((TestActivity) TestActivity.mContext).StopContentTime1();
            mHandleCheck.sendEmptyMessageDelayed(13, 5000);
        }
    }

    /**
     * Cancels the prompts and the deadline before scoring, so GearGamjeom cannot add a second
     * deduction. _gamjeom must parse as an int; for example, "5" adds 5 to mMinusJumsu.
     */
    private void Gamjeom(String _no, String _gamjeom, String _bigo) {
        RemoveAllMessage();
        mMinusJumsu += Integer.parseInt(_gamjeom);
        ((TestActivity) TestActivity.mContext).Gamjeom(_no, _gamjeom, mDerailNo + "", _bigo);
    }

    private void RemoveAllMessage() {
        mHandleVoice.removeMessages(0);
        mHandleVoice.removeMessages(1);
        mHandleCheck.removeMessages(0);
    }

    /**
     * A change reaches sDelayGear 700 ms after it is first seen, taking whatever SensorGear reads
     * then. For example, if the sensor goes from "0" to "2" at t=1000, sDelayGear becomes "2" at
     * t>=1700. If the lever is back at "0" by 1200, sDelayGear stays "0". With nothing pending, 0
     * + 700 is already past elapsedRealtime once the device has been up that long, so the value is
     * copied on each call.
     */
    private void DelayGear() {
        if (nSecDelayGear == 0 && !sDelayGear.equals(GlobalValues.getInstance().SensorGear)) {
            nSecDelayGear = SystemClock.elapsedRealtime();
        }

        if (nSecDelayGear + 700 <= SystemClock.elapsedRealtime()) {
            nSecDelayGear = 0;
            sDelayGear = GlobalValues.getInstance().SensorGear;
        }
    }

    /**
     * Returns 0 or 1, which GearSound maps to a vehicle-specific target.
     */
    private int RandomGear() {
        Random m_rand = new Random();
        return m_rand.nextInt(2);
    }


    /**
     * Type 0 with 3000 ms makes the chain call GearSound next. The text follows sKindSound, and
     * any value other than "ENG" or "CHN" keeps the Korean text.
     */
    private void IntroSound() {
        nSoundType = 0;
        nSoundDelay = 3000;
        SoundMediaManager.getInstance().Play("PGearGuide.wav");
        SoundMediaManager.getInstance().Play("PGearGuide2.wav");


        String message = "정지상태의 운전장치 조작능력은 주차브레이크를 그대로 둔 상태에서 4개 항목을 점검합니다.\r\n1번, 기어변속능력을 점검합니다.";
        if (GlobalValues.getInstance().sKindSound.equals("ENG"))
            message = "The stationary operation of the driving device skills will be tested by checking the four items while leaving the parking breake on\r\n" +
                        "No.1, Check the ability to shift gears.";

        else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
            message = "操作停止的驾驶装置能力是把停车制动器不动的状态下检4种项目\r\n" +
                    "第一，检查换档能力。";

        ((TestActivity) TestActivity.mContext).SetContentText(message);
    }

    /**
     * Runs when the timed phase begins; a nonzero nSensorWinker at that moment costs 5 points and
     * ends the content.
     */
    private void PreGearOn() {
        if (GlobalValues.getInstance().nSensorWinker != 0) {
            Gamjeom("2", "5", "기어미리조작");
            SoundMediaManager.getInstance().Play("Point02.wav");
            EndWait();
        }
    }

    private void FirstCheck() {
        if ((nGearType == 0 && sDelayGear.equals("2"))
                || (nGearType == 1 && sDelayGear.equals("7"))
                || (nGearType == 2 && sDelayGear.equals("1"))
                || (nGearType == 3 && sDelayGear.equals("2"))) {
            // The prompts stop, but the 10.5 s check stays armed for the return to neutral.
            mHandleVoice.removeMessages(0);
            mHandleVoice.removeMessages(1);
            SoundMediaManager.getInstance().Play("Beep.wav");
            bFirstCheck = true;
        }

        WrongChangeGearCheck();
    }

    /**
     * Neutral "0", and "1" for "2종자동", are tolerated; any other gear that differs from the target
     * costs 5 points. While nGearType is still 0, a gear other than "2" chosen before the prompt
     * is already penalized.
     */
    private void WrongChangeGearCheck() {


        if (!sDelayGear.equals("0")
                && !(GlobalValues.getInstance().car_type.equals("2종자동") && sDelayGear.equals("1"))
                && ((nGearType == 0 && !sDelayGear.equals("2"))
                || (nGearType == 1 && !sDelayGear.equals("7"))
                || (nGearType == 2 && !sDelayGear.equals("1"))
                || (nGearType == 3 && !sDelayGear.equals("2")))) {

            SoundMediaManager.getInstance().Play("Point01.wav");
            Gamjeom("4", "5", "기어변속틀림");
            EndWait();
        }

    }

    /**
     * Accepts "0", or "1" for "2종자동", as the return position and finishes with no deduction.
     */
    private void SecondCheck() {
        if (sDelayGear.equals("0") || (GlobalValues.getInstance().car_type.equals("2종자동") && sDelayGear.equals("1"))) {
            bSecondCheck = true;
            SoundMediaManager.getInstance().Play("Melody.wav");
            EndWait();
        }
    }

    /**
     * Fires at the 10.5 s deadline and deducts 5 under code "3" if the target gear or the return
     * was never reached. If both checks passed, it does nothing.
     */
    private void GearGamjeom() {
        if (!bFirstCheck) {
            SoundMediaManager.getInstance().Play("Point01.wav");
            Gamjeom("3", "5", "기어변속위반");
            EndWait();
        } else if (!bSecondCheck) {
            SoundMediaManager.getInstance().Play("Point02.wav");
            Gamjeom("3", "5", "기어중립위반");
            EndWait();
        }

    }

    /**
     * Sets type 1 with delay 0 so that the next 12 starts timing immediately. The "2종자동" test must
     * come before contains("2종"), which also matches it. That type always gets target 0; other
     * "2종" types map 0 to 2 and 1 to 1, and all remaining types map 0 to 3 and 1 to 1.
     */
    private void GearSound() {
        nSoundType = 1;
        nSoundDelay = 0;
        nGearType = RandomGear();

        String message;

        if (GlobalValues.getInstance().car_type.equals("2종자동")) {

            message = "10초 내에 변속기 레버를 [진행(D)]에넣었다가 \r\n다시 주차(P)위치로 전환하세요.";
            if (GlobalValues.getInstance().sKindSound.equals("ENG"))
                message = "Within the next 10 seconds, \r\n please put the transmission lever at the driving gear and \r\n then back to the parking position.";
            else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
                message = "10秒内，把变速器搞在驾车状态， \r\n 再搞在中立位置。";

            nGearType = 0;
            SoundMediaManager.getInstance().Play("PGearD.wav");
        } else if (GlobalValues.getInstance().car_type.contains("2종")) {
            if (nGearType == 0) {

                message = "10초 내에 변속기 레버를 [1단]에넣었다가 \r\n다시 중립위치로 전환하세요.";
                if (GlobalValues.getInstance().sKindSound.equals("ENG"))
                    message = "Within the next 10 seconds, \r\n please put the transmission lever at the 1st gear and \r\n then back to the neutral position.";
                else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
                    message = "10秒内，把变速器搞在头档， \r\n 再搞在中立位置。";

                nGearType = 2;
                SoundMediaManager.getInstance().Play("PGear1.wav");
            } else {

                message = "10초 내에 변속기 레버를 [후진]에넣었다가 \r\n다시 중립위치로 전환하세요.";
                if (GlobalValues.getInstance().sKindSound.equals("ENG"))
                    message = "Within the next 10 seconds, \r\n please put the transmission lever at the rear gear and \r\n then back to the neutral position.";
                else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
                    message = "10秒内，把变速器搞在后进状态， \r\n 再搞在中立位置。";

                nGearType = 1;
                SoundMediaManager.getInstance().Play("PGearR.wav");
            }
        } else {
            if (nGearType == 0) {

                message = "10초 내에 변속기 레버를 [2단]에넣었다가 \r\n다시 중립위치로 전환하세요.";
                if (GlobalValues.getInstance().sKindSound.equals("ENG"))
                    message = "Within the next 10 seconds, \r\n please put the transmission lever at the 2nd gear and \r\n then back to the neutral position.";
                else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
                    message = "10秒内，把变速器搞在2档状态， \r\n 再搞在中立位置。";

                nGearType = 3;
                SoundMediaManager.getInstance().Play("PGear2.wav");
            } else {


                message = "10초 내에 변속기 레버를 [후진]에넣었다가 \r\n다시 중립위치로 전환하세요.";
                if (GlobalValues.getInstance().sKindSound.equals("ENG"))
                    message = "Within the next 10 seconds, \r\n please put the transmission lever at the rear gear and \r\n then back to the neutral position.";
                else if (GlobalValues.getInstance().sKindSound.equals("CHN"))
                    message = "10秒内，把变速器搞在后进状态， \r\n 再搞在中立位置。";

                nGearType = 1;
                SoundMediaManager.getInstance().Play("PGearR.wav");
            }
        }

        ((TestActivity) TestActivity.mContext).SetContentText(message);
    }
}
