/*
 * Runs the lane-keeping exercise over a fixed distance. Start records the starting nForward and
 * time. While the shared isContentStart flag is set, each Control call checks the end distance, a
 * five-minute time limit, lane departure and the seat belt, and fires a one-time random danger
 * event. Init must run first, because it picks the danger point and checks the hand brake once.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.sound.SoundMediaManager;

import java.util.Random;

public class CharoState implements Content {

    private Handler mHandler;
    private int mMinusJumsu = 0;
    private int mDerailNo = 0;

    private long ContentStartTime = 0;
    private int nSoundType = 0;
    private int nSoundDelay = 0;

    private int sidongCount = 0;
    private long lFirstDistance = 0;
    private long lFirstSec = 0;
    private boolean isDanger = false;
    private boolean isGamjeom = false;
    private int nDangerDistance = 0;

    @Override
    public void Init(Handler _handler) {

        mHandler = _handler;
        mMinusJumsu = 0;
        mDerailNo = 0;
        ContentStartTime = 0;
        nSoundType = 0;
        sidongCount = 0;
        isGamjeom = false;
        nDangerDistance = RandomDanger();
        SoundMediaManager.getInstance().Init(mHandleVoice);
        ((TestActivity) TestActivity.mContext).SetTitleText("차로준수");
        ((TestActivity)TestActivity.mContext).SetContentText("");
        isDanger = false;
        Start();
        HandCheck();
    }

    /**
     * The bound is psUp minus psDangerMax minus 1500 and must be positive, or nextInt throws; for
     * example, psUp "5000" and psDangerMax "1000" give 0 to 2499. DangerCheck adds psDangerMax
     * back, so the event lands between psDangerMax and psUp - 1501 past the start, before
     * CharoCheck ends the content at psUp.
     */
    private int RandomDanger() {
        Random m_rand = new Random();
        int nLoop = Integer.parseInt(GlobalValues.getInstance().psUp) - Integer.parseInt(GlobalValues.getInstance().psDangerMax);
        nLoop += -1500;
        return m_rand.nextInt(nLoop);
    }

    @Override
    public int GetContentNo() {
        return 8;
    }

    /**
     * CharoCheck runs first, but End only clears the flag, so the remaining checks still run in
     * this call.
     */
    @Override
    public void Control() {
        if (GlobalValues.getInstance().isContentStart) {

            CharoCheck();


            CharoSecCheck();

            DerailCheck();

            SafeBeltCheck();
            if (!isDanger) {
                DangerCheck();
            }
        }

    }

    @Override
    public int GetMinusJumsu() {
        return mMinusJumsu;
    }

    private Handler mHandleVoice = new Handler() {
        public void handleMessage(Message msg) {

        }
    };


    @Override
    public void Start() {
        if (!GlobalValues.getInstance().isContentStart) {
            lFirstDistance = GlobalValues.getInstance().nForward;
            lFirstSec = SystemClock.elapsedRealtime();
            ((TestActivity) TestActivity.mContext).ContentJinip(mDerailNo + "", "차로준수과제 시작");
            GlobalValues.getInstance().isContentStart = true;
        }
    }

    @Override
    public void End() {
        SoundMediaManager.getInstance().Init(null);
        GlobalValues.getInstance().isContentStart = false;
        ((TestActivity) TestActivity.mContext).StopContentTime1();
        ((TestActivity) TestActivity.mContext).ContentJinchul(mDerailNo + "", "차로준수과제 종료");
    }


    /**
     * isGamjeom limits this to one 15-point deduction per run, counted only while bIsMyCommand is
     * set.
     */
    private void DerailCheck() {
        if (!isGamjeom) {
            if (GlobalValues.getInstance().bIsMyCommand) {
                if (GlobalValues.getInstance().nDerailBit != 0) {
                    isGamjeom = true;
                    Gamjeom("2", "15", "차로이탈");
                    SoundMediaManager.getInstance().Play("Point41.wav");

                }
            }
        }
    }

    /**
     * Unlike the gear content, this does not cancel any handler messages; _gamjeom must parse as
     * an int.
     */
    private void Gamjeom(String _no, String _gamjeom, String _bigo) {
        mMinusJumsu += Integer.parseInt(_gamjeom);
        ((TestActivity) TestActivity.mContext).Gamjeom(_no, _gamjeom, mDerailNo + "", _bigo);
    }

    /**
     * Has no latch, so Panjeong is called on every call while testing without the belt.
     */
    private void SafeBeltCheck() {
        if (GlobalValues.getInstance().bIsTesting) {
            if (!GlobalValues.getInstance().bSensorBelt) {
                ((TestActivity) TestActivity.mContext).Panjeong("12", "안전벨트실격");
            }
        }
    }

    /**
     * Called once from Init, not from Control.
     */
    private void HandCheck() {
        if (GlobalValues.getInstance().bIsTesting) {
            if (GlobalValues.getInstance().bSensorSidebrake) {
                ((TestActivity) TestActivity.mContext).Panjeong("13", "핸드브레이크실격");
            }
        }
    }

    /**
     * Ends once the distance since Start exceeds psUp; for example, start 1000 with psUp 5000 ends
     * past nForward 6000.
     */
    private void CharoCheck() {
        if (lFirstDistance + Long.parseLong(GlobalValues.getInstance().psUp) < GlobalValues.getInstance().nForward) {
            End();
        }
    }

    /**
     * 300000 ms is five minutes after Start; with no latch, Panjeong and the sound repeat on every
     * later call.
     */
    private void CharoSecCheck() {
        if (lFirstSec + 300000 <= SystemClock.elapsedRealtime()) {
            ((TestActivity) TestActivity.mContext).Panjeong("15", "시간초과실격");
            SoundMediaManager.getInstance().Play("Point68.wav");
        }
    }

    /**
     * isDanger, set here, keeps Control from calling this again, so DangerCall happens at most
     * once per Init.
     */
    private void DangerCheck() {
        if (lFirstDistance + nDangerDistance + Long.parseLong(GlobalValues.getInstance().psDangerMax) < GlobalValues.getInstance().nForward) {
            isDanger = true;
            ((TestActivity)TestActivity.mContext).DangerCall();
        }
    }
}
