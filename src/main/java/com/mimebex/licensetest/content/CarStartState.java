/*
 * Runs the vehicle-start exam step as a chain of voice prompts and timers on the UI thread.
 * Control calls Start, which runs once while the shared isContentStart flag is clear: it records
 * the starting distance and plays the intro. When mHandleVoice gets message 12, it re-posts the
 * code held in nSoundType, so the intro leads to the start command and each command opens a
 * 10-second window on mHandleCheck. During that window Control polls for movement, and moving ends
 * the step with a beep and a yellow light. Each window that runs out without movement brings a
 * retry or a disqualification.
 */
package com.mimebex.licensetest.content;

import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;
import com.mimebex.licensetest.comm.BoardControl;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class CarStartState implements Content{
	
	private Handler mHandler;
	private int mMinusJumsu = 0;
	private int mDerailNo = 0;
	private boolean isStartContent = false;
	private long ContentStartTime = 0;
	
	/**
	 * The code mHandleVoice re-posts on message 12: 0 after the intro, 1 after the first start
	 * command, 2 after a retry; nSoundDelay is that post's delay in milliseconds.
	 */
	private int nSoundType = 0;
	private int nSoundDelay = 0;
	
	/**
	 * Set once the first start command has been handled; only then does Control poll FirstCheck.
	 */
	private boolean bFirstCheck = false;
	private boolean bSecondCheck = false;
	private boolean bThirdCheck = false;
	
	/**
	 * Set when the car moved before any start command, which keeps FirstCommandSound from playing.
	 */
	private boolean bCarMoving = false;
	
	private int nDelayLight = 0;
	private long lSecDelayGear = 0;
	
    /**
     * Must run before Control, since it hands mHandleVoice to the sound manager, and message 12 on
     * that handler drives every later step.
     */
    public void Init(Handler _handler){
    	mHandler = _handler;
        mMinusJumsu = 0;
        mDerailNo = 0;
        isStartContent = false;
        ContentStartTime = 0;
        nSoundType = 0;
        bCarMoving = false;
        SoundMediaManager.getInstance().Init(mHandleVoice);
		((TestActivity)TestActivity.mContext).SetTitleText("시험준비 및 차량출발");
    }
    
	public  int GetContentNo()
    {
    	return 6;
    }
	/**
	 * Called repeatedly; Start does nothing after its first run until End clears the global flag.
	 */
	public void Control(){
		Start();
		
		if(GlobalValues.getInstance().isContentStart){
			if(bFirstCheck){
				FirstCheck();
			}
		}
	}
	
	public int GetMinusJumsu(){
		return mMinusJumsu;
	}
	
	public void Start(){
		if(!GlobalValues.getInstance().isContentStart){
			((TestActivity)TestActivity.mContext).ContentJinip(mDerailNo+"", "차량출발과제 시작");
			GlobalValues.getInstance().isContentStart = true;
			isStartContent = true;
			// Records the current forward count as the origin of the distance driven in this step.
			JwmCommonCore.getInstance().SetStartDistance(GlobalValues.getInstance().nForward);
			IntroSound();
		}
	}
	
	/**
	 * Passes null to the sound manager first so voice messages no longer reach this step, then
	 * cancels every pending prompt and timeout.
	 */
	public void End(){
		SoundMediaManager.getInstance().Init(null);
		GlobalValues.getInstance().isContentStart = false;
		RemoveAllMessage();
		((TestActivity)TestActivity.mContext).StopContentTime1();
		((TestActivity)TestActivity.mContext).ContentJinchul(mDerailNo+"", "차량출발과제 종료");
	}
	
	/**
	 * Clears each message code both handlers use, so a queued command or 10-second timeout cannot
	 * fire after the step ends or a disqualification.
	 */
	private void RemoveAllMessage(){
    	mHandleVoice.removeMessages(0);
    	mHandleVoice.removeMessages(1);
    	mHandleVoice.removeMessages(2);
    	mHandleVoice.removeMessages(12);
        mHandleCheck.removeMessages(0);
        mHandleCheck.removeMessages(1);
	}
	
	private void IntroSound(){
    	nSoundType = 0;
    	nSoundDelay = 0;
    	SoundMediaManager.getInstance().Play("PStartGuide.wav");
    	String str = "지금부터 운행상태의 운전장치.\r\n"
    			+ "조작능력을 점검합니다.\r\n"
    			+ "안전을 위해 주행속도는 20Km/h미만을\r\n"
    			+ "유지하십시오.\r\n"
    			+ "점검항목은 차로준수와 돌발상황시 급정지능력으로, "
    			+ "출발 지시 후 5분내에 50미터 주행을 마쳐야 합니다.";
    	// Any value other than ENG or CHN keeps the Korean text.
    	if(GlobalValues.getInstance().sKindSound.equals("ENG")){
			str = 	"From now, we will check your ability to run the operations of the driving devices.\r\n"+
			 			" For safety, maintain the driving speed under 20 km"
		               +"per hour The Check items include complying"
		               +" with lanes, emergency stop capability in accidents,"
			           +" and you must complete the 50m drive within the 5 minutes "
		               + "after the starting instructions.";		
		}else if(GlobalValues.getInstance().sKindSound.equals("CHN")){
			str = 	"从现在开始检查操作运行状态的运行装置能力。\r\n"+
				 	" 为了安全，行驶速度维持不足20km。  "
		            +"\r\n检查项目是遵守车道和突发状况上急着停下来的能力。\r\n"
		            +" 开始后5分钟内要驾驶完50m的行驶。 ";		
		}
		((TestActivity)TestActivity.mContext).SetContentText(str);
    }
    
	/**
	 * Moving before the start command is disqualification 14, and every queued prompt is
	 * cancelled.
	 */
	private void PreFirstCommand(){
		if(JwmCommonCore.getInstance().isCarMoving()){
			bCarMoving = true;
			RemoveAllMessage();
			((TestActivity)TestActivity.mContext).Panjeong("14", "지시전출발실격");
		}
	}
    
	/**
	 * The success path: any movement inside an open window completes the step.
	 */
	private void FirstCheck(){
		if(JwmCommonCore.getInstance().isCarMoving()){
			SoundMediaManager.getInstance().Play("Beep.wav");
			BoardControl.getInstance().YellowLight();
			End();
		}
	}
	
	private void FirstGamjeom(){
		SecondCommandSound();
	}
	
	/**
	 * Counts windows that expired without movement. The first and second timeouts bring retries 1
	 * and 2, and the third reaches 3 and disqualifies.
	 */
	private int startCount = 0;
	private void FirstCommandSound(){
		if(!bCarMoving){
        	nSoundType = 1;
        	nSoundDelay = 0;
        	SoundMediaManager.getInstance().Play("PStart.wav");
			String str = "그럼 시작하겠습니다.\r\n10초 내에 주차브레이크를 풀고 출발하세요.";
			if(GlobalValues.getInstance().sKindSound.equals("ENG")){
				str = 	"Let's begin. \r\n Within the next 10 Seconds, "
			               +"Please loosen the parking breake and start.";		
			}else if(GlobalValues.getInstance().sKindSound.equals("CHN")){
				str = 	"开始，10秒内解开制动器要出发。 ";		
			}
			((TestActivity)TestActivity.mContext).SetContentText(str);
		}
	}
	
	private void SecondCommandSound(){
		startCount++;
		// The check is >= rather than ==, so a stray timeout after disqualification still takes
		// this branch.
		if(startCount >=3){
			RemoveAllMessage();
			((TestActivity)TestActivity.mContext).Panjeong("14", "출발못함실격");
		}else{
        	nSoundType = 2;
        	nSoundDelay = 0;
			SoundMediaManager.getInstance().Play("PStartRetry.wav");
			String str = "다시 지시합니다.\r\n10초 내에 주차브레이크를 풀고 출발하세요.("+startCount+")";
			if(GlobalValues.getInstance().sKindSound.equals("ENG")){
				str = 	"I am re-directing. \r\nWithin the next 10 Seconds, "
			               +"Please loosen the parking breake and start."+"("+startCount+")";		
			}else if(GlobalValues.getInstance().sKindSound.equals("CHN")){
				str = 	"再提醒您，\r\n10秒内解开制动器要出发。"+"("+startCount+")" ;		
			}
			((TestActivity)TestActivity.mContext).SetContentText(str);
		}
	}

    private Handler mHandleVoice = new Handler()
    {
    	public void handleMessage(Message msg)
		{
			// Message 12 forwards to the stage stored in nSoundType instead of being handled
			// itself.
			if(msg.what == 12){
				mHandleVoice.sendEmptyMessageDelayed(nSoundType, nSoundDelay);
			}
    		if (msg.what == 0)
    		{
    			PreFirstCommand();
    			FirstCommandSound();
    		}
    		else if (msg.what == 1)
    		{
				bFirstCheck = true;
				ContentStartTime = android.os.SystemClock.elapsedRealtime();
	    		((TestActivity)TestActivity.mContext).StartContentTime1(ContentStartTime);
	        	// The 10-second window matches the spoken instruction; if mHandleCheck's message 0
	        	// arrives first, the driver did not start.
	        	mHandleCheck.sendEmptyMessageDelayed(0, 10000);
    		}else if (msg.what == 2)
    		{
				ContentStartTime = android.os.SystemClock.elapsedRealtime();
	    		((TestActivity)TestActivity.mContext).StartContentTime1(ContentStartTime);
	        	mHandleCheck.sendEmptyMessageDelayed(0, 10000);
    		}
    }
    };

    private Handler mHandleCheck = new Handler()
    {
    	public void handleMessage(Message msg)
		{
    		if (msg.what == 0)
    		{
    			((TestActivity)TestActivity.mContext).StopContentTime1();
				// A timeout goes straight to the next retry or to disqualification through
				// SecondCommandSound.
				FirstGamjeom();
    		}
    }
    };
	
}
