/*
 * Runs one driving test session on screen. A 200 ms tick on mTestHandler refreshes the Bluetooth
 * button, checks speed and drives the active Content and DangerState objects. The same handler
 * also takes course events from TestCore as message 10 and RF commands as message 20. A test
 * starts from the button, from RF command 101 or from the sensor check, and InitTest resets the
 * running total to 100 and loads the current section. The public callbacks write rows to detaildb
 * through SetDetailDB and can end the test through SetJudge and EndTest. Section data loads on a
 * worker thread and returns to the UI thread through mContentHandler.
 */
package com.mimebex.licensetest;

import android.app.ActivityGroup;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TabHost;
import android.widget.TextView;

import com.mimebex.licensetest.comm.BoardControl;
import com.mimebex.licensetest.comm.RfDataControl;
import com.mimebex.licensetest.comm.SpeedCheck;
import com.mimebex.licensetest.content.CarStartState;
import com.mimebex.licensetest.content.ChangeGearState;
import com.mimebex.licensetest.content.CharoState;
import com.mimebex.licensetest.content.Content;
import com.mimebex.licensetest.content.DangerState;
import com.mimebex.licensetest.content.EndState;
import com.mimebex.licensetest.content.HeadLampState;
import com.mimebex.licensetest.content.SidongState;
import com.mimebex.licensetest.content.WinkerState;
import com.mimebex.licensetest.content.WiperState;
import com.mimebex.licensetest.core.JwmCommonCore;
import com.mimebex.licensetest.core.MagCore;
import com.mimebex.licensetest.core.TestCore;
import com.mimebex.licensetest.sound.SoundMediaManager;

public class TestActivity extends ActivityGroup {

	/**
	 * Set to this activity in onCreate so other classes can reach the running instance through a
	 * static field.
	 */
	public static Context mContext;

	private Animation nowContentAnim;
	
	private Animation scaleAnim;
	
	private Chronometer chronometerTotalTime;
	
	private Chronometer chronometerContentTime;
	
	private Chronometer chronometerContentTime1;
	
	/**
	 * Running total shown in the Jumsu view. InitTest sets it to 100, and each SetJumsu call
	 * subtracts from it.
	 */
	private int mTotalJumsu = 0;
	
	/**
	 * Threshold for an automatic fail in SetDetailDB, replaced by RF command 100. While it stays
	 * below 80, which includes this default of 20, CheckTestStart may start a test on its own.
	 */
	private int mPassJumsu = 20;
	
	/**
	 * Result code for the current test. 0 means still running, 1 or less passes, 2 fails on
	 * points, and any other value takes the zero-points branch of SetJudge. The tick loop only
	 * drives content while this is 0.
	 */
	private int mJudge = 0;
	
	private int mRfCount = 0;
	
	/**
	 * High bits of the first byte of the RF 103 reply. It is 0x40 before any test, 0x80 while
	 * testing and 0xC0 after EndTest.
	 */
	private byte mByteTestState = 0x40;
	
	/**
	 * Set by RF commands 100 and 101. Once it is true, CheckTestStart no longer starts a test from
	 * the sensor.
	 */
	private boolean isRFStart = false;
	
	private int nResultZCourseTime = 0;
	private int nResultSCourseTime = 0;
	private int nResultTCourseTime = 0;
	private int nResultPCourseTime = 0;
	
	private int nResultTotalTime = 0;
	
	/**
	 * Index of the current section. GetContent uses it for the current label and this value plus
	 * one for the next label. LoadPSPoint receives it when a section loads.
	 */
	private int nNowPSPoint = 0;
	
	private SpeedCheck speedCheck;
	
	private TestCore mTestCore;
	
	/**
	 * Message code that TestCore uses to post course events to mTestHandler. The data and arg
	 * strings go to ShowHandleMsg.
	 */
	public static final int HANDLE_MSG_TEST_CORE = 10;
	
	/**
	 * Dims a tapped view to half opacity as click feedback.
	 */
	private AlphaAnimation buttonClick = new AlphaAnimation(1f, 0.5f);
	
	private View.OnClickListener on_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.startAnimation(buttonClick);
			
			switch(v.getId())
			{
				case R.id.ButtonNowContent:
					StartTest();
					break;
				case R.id.ButtonNextContent:
					// Skipping ahead is allowed only between tests. It only moves the index and
					// relabels the buttons; the section itself is loaded by PsLoad when the next
					// test starts.
					if(!GlobalValues.getInstance().bIsTesting)
					{
						nNowPSPoint++;
						DisplayContent();
					}
					
					break;
				case R.id.ButtonTestSound:
					ChangeSound();
					break;
			}
					
		}
	
	};
	
	Handler mTestHandler = new  Handler() {
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// Message 0 is the self-rescheduling tick. Each run posts the next one 200 ms later,
	    	// so exactly one tick stays pending until onDestroy removes it.
	    	if(msg.what == 0)
	    	{
	    		BtBluetoothControl();
	    		CheckTestStart();
	    		speedCheck.CheckSpeed(200);
	    		// Content logic runs only while a test is in progress, no result has been set and
	    		// a section state is loaded. The danger state runs only as an addition to an
	    		// active section.
	    		if(mJudge == 0 && ContentProcess != null && GlobalValues.getInstance().bIsTesting)
	    		{
	    			ContentProcess.Control();
	    			if(DangerProcess != null)
	    			{
	    				DangerProcess.Control();
	    			}
	    		}
		    	mTestHandler.sendEmptyMessageDelayed(0, 200);
	    	}
	    	
	    	if(msg.what == HANDLE_MSG_TEST_CORE)
	    	{
	    		ShowHandleMsg(msg.getData().getString("data"), msg.getData().getString("arg"));
	    	}
	    	
	    	// Message 20 carries an RF command ID and its argument as Bundle strings.
	    	if(msg.what == 20)
	    	{
	    		RfDataProcess(msg.getData().getString("commandID"), msg.getData().getString("arg"));
	    	}
	    	
	    }
	};

	/**
	 * The 200 ms polling loop is started here and keeps itself going until onDestroy removes the
	 * pending tick.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		mContext = this;
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		nowContentAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
		
		speedCheck = new SpeedCheck();
		
		chronometerTotalTime = (Chronometer)this.findViewById(R.id.ChronometerTotalTime);
		chronometerContentTime = (Chronometer)this.findViewById(R.id.ChronometerContentTime);
		chronometerContentTime1 = (Chronometer)this.findViewById(R.id.ChronometerContentTime1);
		
		// The first tick is only queued here. It runs on this thread's looper after onCreate
		// returns, so every field set below is ready by then.
		mTestHandler.sendEmptyMessage(0);
		
		RfDataControl.getInstance().Init(mTestHandler);
		
		BoardControl.getInstance().Clear();
	
		TextView tv = (TextView)this.findViewById(R.id.StudentNo);
		tv.setText(GlobalValues.getInstance().studentNo);
		
		
		findViewById(R.id.ButtonNowContent).setOnClickListener(on_click);
		findViewById(R.id.ButtonNextContent).setOnClickListener(on_click);
		findViewById(R.id.ButtonTestSound).setOnClickListener(on_click);
		
		//스냅용탭
		TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
		// A TabHost that hosts activities must be set up with the local activity manager.
		// TabGamjeomActivity.mContext, which later calls rely on, is set by that tab activity once
		// it is created.
		tabHost.setup(this.getLocalActivityManager());
		
		TabHost.TabSpec specGamjeom;
		TabHost.TabSpec specSensor;
		
		// 감점사항 리스트
		specGamjeom = tabHost.newTabSpec("tagGamjeom");
		specGamjeom.setIndicator("", getResources().getDrawable(R.drawable.testgam));
		Intent GamjeomIntent = new Intent(this, TabGamjeomActivity.class);
		specGamjeom.setContent(GamjeomIntent);

		// 센서결과
		specSensor = tabHost.newTabSpec("tagSensor");
		specSensor.setIndicator("", getResources().getDrawable(R.drawable.testsen));
		Intent SensorIntent = new Intent(this, TabSensorActivity.class);
		specSensor.setContent(SensorIntent);
		
		tabHost.addTab(specGamjeom);
		tabHost.addTab(specSensor);
		
		DisplayContent();

		// Cleared after DisplayContent so a new activity never starts in the testing state left
		// over from an earlier screen.
		GlobalValues.getInstance().bIsTesting = false;
	
		ChangeSoundImage();
		
		IsGalaxyMode();
		
		// Course entry by magnets reports to mTestHandler as message 10.
		mTestCore = new TestCore(mTestHandler);
		mTestCore.ThreadStart();
	
	}
	
	/**
	 * On displays of at least 1280 by 752 pixels, raises the text size of the header, timer and
	 * content views. Smaller displays keep the layout sizes.
	 */
	private void IsGalaxyMode()
	{
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if(display.getWidth() >= 1280 && display. getHeight() >= 752 )
		{
			TextView tv1 = (TextView)this.findViewById(R.id.txtStudentNo);
			tv1.setTextSize(35);
			TextView tv2 = (TextView)this.findViewById(R.id.StudentNo);
			tv2.setTextSize(35);
			TextView tv3 = (TextView)this.findViewById(R.id.txtJumsu);
			tv3.setTextSize(35);
			TextView tv4 = (TextView)this.findViewById(R.id.Jumsu);
			tv4.setTextSize(35);
			TextView tv5 = (TextView)this.findViewById(R.id.txtChronometerTotalTime);
			tv5.setTextSize(35);
			Chronometer cm = (Chronometer)this.findViewById(R.id.ChronometerTotalTime);
			cm.setTextSize(35);
			TextView tv6 = (TextView)this.findViewById(R.id.txtChronometerContentTime);
			tv6.setTextSize(35);
			Chronometer cm2 = (Chronometer)this.findViewById(R.id.ChronometerContentTime);
			cm2.setTextSize(35);
			
			TextView tv7 = (TextView)this.findViewById(R.id.txtTitle);
			tv7.setTextSize(40);
			TextView tv8 = (TextView)this.findViewById(R.id.txtContent);
			tv8.setTextSize(30);
			TextView tv9 = (TextView)this.findViewById(R.id.txtBigo);
			tv9.setTextSize(20);
			Chronometer cm3 = (Chronometer)this.findViewById(R.id.ChronometerContentTime1);
			cm3.setTextSize(40);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Removing the pending tick first stops the handler from touching views and singletons
		// after the activity is gone. The TestCore thread is then stopped so it stops posting
		// message 10.
		mTestHandler.removeMessages(0);
		mTestCore.ThreadStop();
		super.onDestroy();
	}
	
	/**
	 * Subtracts the given amount and redisplays the total. StartTest calls it with 0 just to show
	 * the reset value of 100 with the scale animation.
	 */
	private void SetJumsu(int _minus)
	{
		mTotalJumsu -= _minus;
		
		TextView tv = (TextView)this.findViewById(R.id.Jumsu);
		tv.setText(String.valueOf(mTotalJumsu));
		
		tv.startAnimation(scaleAnim);
		
	}
	
	private void NowContentAnim(Button _bt, int _on)
	{
		if(_on > 0)
			_bt.startAnimation(nowContentAnim);
		else
			_bt.clearAnimation();
	}
	
	private void SetStudentNo(String _no)
	{
		TextView tv = (TextView)this.findViewById(R.id.StudentNo);
		tv.setText(_no);
		
		tv.startAnimation(scaleAnim);
	}
	
	private void StartContentTime(long _base)
	{
		chronometerContentTime.setBase(_base);
		chronometerContentTime.start();
	}
	
	private void StopContentTime()
	{
		chronometerContentTime.stop();
	}
	
	private void StartTotalTime(long _base)
	{
		chronometerTotalTime.setBase(_base);
		chronometerTotalTime.start();
	}
	
	private void PauseTotalTime()
	{
		chronometerTotalTime.stop();
	}
	
	private void ResumeTotalTime()
	{
		chronometerTotalTime.start();
	}
	
	public void StartContentTime1(long _base)
	{
		chronometerContentTime1.setBase(_base);
		chronometerContentTime1.start();
	}
	
	/**
	 * Resetting the base to the current time before stopping makes the chronometer show zero
	 * elapsed time instead of freezing on its last value.
	 */
	public void StopContentTime1()
	{
		chronometerContentTime1.setBase(SystemClock.elapsedRealtime());
		chronometerContentTime1.stop();
		
	}
	
	/**
	 * Resets all per-test state before a new run. Dropping detaildb discards every stored row, so
	 * RF commands 103 and 104 return only this run's records. The total goes back to 100, and
	 * loading of the section at nNowPSPoint starts on a worker thread.
	 */
	private void InitTest()
	{
		MainActivity.clsDatabase.DropTable("DROP TABLE IF EXISTS detaildb");
	
		BoardControl.getInstance().Clear();
		MagCore.getInstance().ResetMag();
		
		mTotalJumsu = 100;
		
		mJudge = 0;
		
		mRfCount = 0;
		
		((TabGamjeomActivity)TabGamjeomActivity.mContext).Init();
		
		nResultZCourseTime = 0;
		nResultSCourseTime = 0;
		nResultTCourseTime = 0;
		nResultPCourseTime = 0;
		
		nResultTotalTime = 0;
		
		PsLoad();
		
	}
	
	/**
	 * Cycles the voice setting KOR, ENG, CHN and back to KOR. Any other stored value also resets
	 * to KOR.
	 */
	private void ChangeSound()
	{
		if(GlobalValues.getInstance().sKindSound.equals("KOR"))
			GlobalValues.getInstance().sKindSound = "ENG";
		else if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			GlobalValues.getInstance().sKindSound = "CHN";
		else
			GlobalValues.getInstance().sKindSound = "KOR";
		
		ChangeSoundImage();
	}
	
	private void ChangeSoundImage()
	{
		Button bt = (Button)this.findViewById(R.id.ButtonTestSound);
		if(GlobalValues.getInstance().sKindSound.equals("CHN"))
			bt.setBackgroundResource(R.drawable.testchn);
		else if(GlobalValues.getInstance().sKindSound.equals("ENG"))
			bt.setBackgroundResource(R.drawable.testeng);
		else
			bt.setBackgroundResource(R.drawable.testkor);
	}
	
	private void StartTest()
	{
		// The bIsTesting guard makes repeated button presses, RF 101 commands and sensor triggers
		// harmless while a run is active.
		if(!GlobalValues.getInstance().bIsTesting)
		{
			GlobalValues.getInstance().bIsTesting = true;
			
			InitTest();
			
			// Marks the RF state byte as testing. The reply to RF 103 combines it with the stored
			// value.
			mByteTestState = (byte) 0x80;
			
			MagCore.getInstance().FirstMagCheck();
						
			BoardControl.getInstance().GreenLight();
			
			SetJumsu(0);
			
			StartTotalTime(SystemClock.elapsedRealtime());
			
		}
	}
	
	/**
	 * Stops both timers and records the total time in whole seconds from the chronometer base. For
	 * example, a base 125400 ms earlier gives 125. The section index and psTitle are cleared, so
	 * the next test starts again from section 0.
	 */
	private void EndTest()
	{
		GlobalValues.getInstance().bIsTesting = false;
		
		mByteTestState = (byte) 0xC0;
		
		nResultTotalTime = (int) ((SystemClock.elapsedRealtime() - chronometerTotalTime.getBase())/1000);
		
		chronometerTotalTime.stop();
		chronometerContentTime.stop();
		
		GlobalValues.getInstance().psTitle = "";
		
		nNowPSPoint = 0;
		
		DisplayContent();
					
	}
	
	/**
	 * Turns a result code into the final outcome and always ends the test. A passing code of 1 or
	 * less is downgraded to 2 when the total is under 80: for example, code 1 with a total of 75
	 * becomes 2 and shows the fail text. Codes above 2 set the total to 0; SetJumsu(0) then only
	 * refreshes the display.
	 */
	private void SetJudge(int _code)
	{
		mJudge = _code;
		
		if(mJudge <= 1)
		{
			if(mTotalJumsu < 80)
			{
				mJudge = 2;
			}
		}
		
		if(mJudge <= 1)
		{
			SetContentText("축하합니다.\r\n합격입니다.");
			BoardControl.getInstance().GreenLight();
		}
		else if(mJudge == 2)
		{
			SetContentText("점수미달 불합격입니다.");
			BoardControl.getInstance().RedLight();
		}
		else
		{
			SetContentText("실격입니다.");
			mTotalJumsu = 0;
			SetJumsu(mTotalJumsu);
			BoardControl.getInstance().RedLight();
		}
		
		EndTest();
		
	}
	
	private void ShowHandleMsg(String _msg, String _arg)
	{
		// A Derail event adds a list entry with 0 points and ends the test with code 11, which
		// takes the zero-points branch. The argument is shown in the bigo view for every event.
		if(_msg.equals("Derail"))
		{
			SetGamjeomList(_arg, "0");
			SetJudge(11);
		}
		SetBigoText(_arg);
		
	}
	
	/**
	 * Speaks a student number digit by digit by place value. For thousands, hundreds and tens, a
	 * digit of 2 or more plays its own file before the place file, and a digit of 1 plays only the
	 * place file. For example, 1234 plays 1000, 2, 100, 3, 10, 4 and then beon. The string must
	 * parse as an int, or parseInt throws.
	 */
	private void PlaySoundStudentNo(String _str)
	{
		int nTemp = Integer.parseInt(_str);
		
		int nTemp1000 = nTemp/1000; 
		int nTemp100 = (nTemp%1000)/100; 
		int nTemp10 = (nTemp%100)/10; 
		int nTemp1 = (nTemp%10); 
		
	    if(nTemp1000 > 0)
	    {
	    	if(nTemp1000 >= 2)
	    		SoundMediaManager.getInstance().Play( nTemp1000 + ".wav");
	    	
	    	SoundMediaManager.getInstance().Play("1000.wav");
	    }
	    if(nTemp100 > 0)
	    {
	    	if(nTemp100 >= 2)
	    		SoundMediaManager.getInstance().Play( nTemp100 + ".wav");
	    		
	    	SoundMediaManager.getInstance().Play("100.wav");
	    }
	    if(nTemp10 > 0)
	    {
	    	if(nTemp10 >= 2)
	    		SoundMediaManager.getInstance().Play( nTemp10 + ".wav");
    		    	
	    	SoundMediaManager.getInstance().Play("10.wav");
	    }
	    if(nTemp1 > 0)
	    	SoundMediaManager.getInstance().Play( nTemp1 + ".wav");
	    
    	SoundMediaManager.getInstance().Play("beon.wav");	    	
	}
	
	private void RfDataProcess(String _msg, String _arg)
	{
		// RF 테스트 시작
		if(_msg.equals("100") )
		{
			isRFStart = true;
			nNowPSPoint = 0;
			
			SetStudentNo(GlobalValues.getInstance().studentNo);
			
			PlaySoundStudentNo(GlobalValues.getInstance().studentNo);
			
			try
			{
				mPassJumsu = Integer.parseInt(_arg);
			}
			catch(NumberFormatException e)
			{
				Log.d("jwm", "invalid pass jumsu : " + _arg);
			}
									
			byte[] outData = {0};
			RfDataControl.getInstance().RfDataSend( _msg, outData.length, outData);
		}
		
		// RF 시작명령
		if(_msg.equals("101") )
		{
			isRFStart = true;
			
			StartTest();
			
			RfDataControl.getInstance().RfDataSend( _msg, 0,null);
		}
		// RF에 보내는 시험기록요구에 대한 응답
		if(_msg.equals("103") )
		{
			// Reply to command 103: a 9-byte summary built from the last detaildb row for the
			// current student. If the student has no rows, nothing is sent.
			byte[] outData = new byte[9];
						
			Cursor c = JwmCommonCore.getInstance().GetDetailDB(GlobalValues.getInstance().studentNo);
			if(c.getCount() <= 0)
			{
				SetBigoText("roading fail");
				c.close();
				return;
			}
			c.moveToLast();	
			
			int nTime = 0;
			// During a test the time is the live elapsed time. Otherwise it is the event time
			// stored in column 8 of the last row.
			if(GlobalValues.getInstance().bIsTesting)
			{
				nTime = (int) ((SystemClock.elapsedRealtime() - chronometerTotalTime.getBase())/1000);
			}
			else
				nTime = Integer.parseInt(c.getString(8));
			
		    // The state byte and a stored value are added, not masked. For example, 0x80 plus 5
		    // gives 0x85, so a stored value of 0x40 or more would change the state bits.
		    outData[0] = (byte) ( mByteTestState +  (byte) ((Integer.parseInt(c.getString(4))) & 0xff));
		    outData[1] = (byte) ((Integer.parseInt(c.getString(5))) & 0xff);
		    outData[2] = (byte) ((Integer.parseInt(c.getString(9))) & 0xff);
		    outData[3] = (byte) ((Integer.parseInt(c.getString(12))) & 0xff);
		    // Times go out as two bytes, low byte first, so 300 seconds (0x012C) is sent as 0x2C
		    // then 0x01. Larger values keep only their low 16 bits.
		    outData[4] = (byte) (nTime & 0xff);
		    outData[5] = (byte) ((nTime & 0xff00) >> 8);
		    outData[6] = (byte) ((Integer.parseInt(c.getString(10))) & 0xff);
		    outData[7] = 2;
						    		    
		    outData[8] = (byte) c.getCount();
		    c.close();
		    
			RfDataControl.getInstance().RfDataSend( _msg, outData.length,outData);
		}
		// RF에 보내는 특정기록 리스트 요청에 대한 응답
		if(_msg.equals("104") )
		{
			int nIndex;
			try
			{
				nIndex = Integer.parseInt(_arg);
			}
			catch(NumberFormatException e)
			{
				SetBigoText("roading fail");
				return;
			}
			
			byte[] outData = new byte[10];
						
			Cursor c = JwmCommonCore.getInstance().GetDetailDB(GlobalValues.getInstance().studentNo);
			if(c.getCount() <= 0)
			{
				SetBigoText("roading fail");
				c.close();
				return;
			}
			
			// The time is read before moving to the requested row, because the non-testing branch
			// moves the cursor to the last row.
			int nTime = 0;
			if(GlobalValues.getInstance().bIsTesting)
			{
				nTime = (int) ((SystemClock.elapsedRealtime() - chronometerTotalTime.getBase())/1000);
			}
			else
			{
				// 마지막 기록의 이벤트 시간
				c.moveToLast();
				nTime = Integer.parseInt(c.getString(8));
			}
			
			
			if(!c.moveToPosition( nIndex - 1))
			{
				SetBigoText("roading fail");
				c.close();
				return;
			}
			
			// Packs two stored values into one byte: column 6 shifted left by three, ORed with
			// column 10. For example, 2 and 3 give 0x13. Values of column 10 at 8 or above overlap
			// the shifted bits.
			byte bTemp = (byte) ((Integer.parseInt(c.getString(6)) & 0xff) << 3);
		    bTemp = (byte) (bTemp | ((Integer.parseInt(c.getString(10))) & 0xff));
					
		    outData[0] = bTemp;
		    outData[1] = (byte) ((Integer.parseInt(c.getString(4))) & 0xff);
		    outData[2] = (byte) ((Integer.parseInt(c.getString(8))) & 0xff);
		    outData[3] = (byte) ((Integer.parseInt(c.getString(8)) & 0xff00) >> 8);
		    outData[4] = (byte) ((Integer.parseInt(c.getString(5))) & 0xff);
		    outData[5] = (byte) ((nIndex) & 0xff);
		    
		    outData[6] = (byte) (c.getCount() & 0xff);
		    outData[7] = (byte) (nTime & 0xff);
		    outData[8] = (byte) ((nTime & 0xff00) >> 8);
		    outData[9] = (byte) ((Integer.parseInt(c.getString(9))) & 0xff);
		    c.close();
		    
			RfDataControl.getInstance().RfDataSend( _msg, outData.length, outData);
		}
		// RF에 보내는 시험종료명령
		if(_msg.equals("105") )
		{
			// Command 105 ends the test with code 7, which takes the zero-points branch of
			// SetJudge and plays the matching sound.
			Panjeong("7", "통제실강제실격");
			
			RfDataControl.getInstance().RfDataSend( _msg, 0,null);
		}
		// RF에 보내는 실시간 테스트 상태요청에 대한 응답
		if(_msg.equals("108") )
		{
			// Reply to command 108: the live elapsed time repeated as five low-byte-first pairs in
			// bytes 0 to 9, then the total, the judge code and the car number. sCarNo must parse
			// as an int. The time is measured from the chronometer base even when no test is
			// running.
			byte[] outData = new byte[13];
		
			int nTime = (int) ((SystemClock.elapsedRealtime() - chronometerTotalTime.getBase())/1000);
					
		    outData[0] = (byte) (nTime & 0xff);
		    outData[1] = (byte) ((nTime & 0xff00) >> 8);
		    outData[2] = (byte) (nTime & 0xff);
		    outData[3] = (byte) ((nTime & 0xff00) >> 8);
		    outData[4] = (byte) (nTime & 0xff);
		    outData[5] = (byte) ((nTime & 0xff00) >> 8);
		    outData[6] = (byte) (nTime & 0xff);
		    outData[7] = (byte) ((nTime & 0xff00) >> 8);
		    outData[8] = (byte) (nTime & 0xff);
		    outData[9] = (byte) ((nTime & 0xff00) >> 8);
				    
		    outData[10] = (byte) (mTotalJumsu);
		    outData[11] = (byte) (mJudge);
		    outData[12] = (byte) Integer.parseInt(GlobalValues.getInstance().sCarNo);
		    
			RfDataControl.getInstance().RfDataSend( _msg, outData.length, outData);
		}
		// RF상의 시험초기화 명령
		if(_msg.equals("109") )
		{
			RfDataControl.getInstance().RfDataSend( _msg, 0,null);
				
		}
		
	}
	
	/**
	 * Records one event row in detaildb and adds a matching entry to the on-screen list. The row
	 * stores the total and judge code as they are at the moment of the call, so callers deduct
	 * points before calling. If the total has fallen below mPassJumsu while no result is set yet,
	 * the test ends with code 2 right after the row is written.
	 */
	private void SetDetailDB(String _content, String _contentGamjeomJumsu, String _hakmok, String _minus, String _courseNo, String _derailNo, String _bigo)
	{
		ContentValues values = new ContentValues();
		
		SetGamjeomList(_bigo, _minus);
		
		// 이벤트 시간
		int nTime = (int) ((SystemClock.elapsedRealtime() - chronometerTotalTime.getBase())/1000);
				
		// This column holds the device's elapsed-realtime milliseconds, not a wall-clock date.
		values.put("datetime",  String.valueOf(SystemClock.elapsedRealtime()));
		values.put("student_no", GlobalValues.getInstance().studentNo);
		values.put("test_no", "0");
		values.put("content", _content);
		values.put("content_gamjeom_jumsu", _contentGamjeomJumsu);
	    values.put("hakmok", _hakmok);
	    values.put("minus", _minus);
	    values.put("event_time", nTime);
	    values.put("total_jumsu",  mTotalJumsu);
	    values.put("course_no", _courseNo);
	    values.put("derail_no", _derailNo);

	    values.put("judge", mJudge );
	    values.put("bigo", _bigo);
	    
	    MainActivity.clsDatabase.InputTable("detaildb", values);
	    
	    mRfCount++;
	    
	    if(mTotalJumsu < mPassJumsu && mJudge <= 0)
	    {
	    	SetJudge(2);
	    }
	}
	
	public void SetTitleText(String _str)
	{
		TextView tv = (TextView)this.findViewById(R.id.txtTitle);
		tv.setText(_str);
	}
	
	public void SetContentText(String _str)
	{
		TextView tv = (TextView)this.findViewById(R.id.txtContent);
		tv.setText(_str);
	}
	
	public void SetBigoText(String _str)
	{
		TextView tv = (TextView)this.findViewById(R.id.txtBigo);
		tv.setText(_str);
	}
	
	private void SetGamjeomList(String _str, String _minus)
	{
		((TabGamjeomActivity)TabGamjeomActivity.mContext).SetGamjeomList(_str, _minus);
	}
	
	private void CheckTestStart()
	{
		// 테스트 시작하고 있지 않고, RF 시작이 아니고 합격점수가 80점 미만일 때
		if(!GlobalValues.getInstance().bIsTesting && isRFStart == false && mPassJumsu < 80)
		{
			if( GlobalValues.getInstance().nSensorWinker == 3 )
			{
				StartTest();
			}
		}
	}
	
	Content ContentProcess;

	/**
	 * LoadPSPoint runs off the UI thread. When it succeeds, message 20 sends the result back to
	 * mContentHandler so that views are touched only on the UI thread. When it fails, nothing is
	 * posted, ContentProcess stays as it was, and the tick loop has no new section to drive. The
	 * worker reads nNowPSPoint when it runs, not when it is created.
	 */
	private void PsLoad()
	{
		
		Thread thread = new Thread(new Runnable() {
			  @Override
			  public void run() {
				  if(JwmCommonCore.getInstance().LoadPSPoint(nNowPSPoint))
				  {
					  mContentHandler.sendEmptyMessage(20);
				  }
			  }
		});
		thread.start();
		
		
	}

	private void PsLoadSuccess()
	{
		ChangeContent();
		DisplayContent();
		
	}
	
	private void DisplayContent()
	{
		Button bt = (Button)this.findViewById(R.id.ButtonNowContent);
		bt.setText("현재구간\r\n"+ JwmCommonCore.getInstance().GetContent(nNowPSPoint));
		
		Button bt1 = (Button)this.findViewById(R.id.ButtonNextContent);
		bt1.setText("다음구간\r\n"+ JwmCommonCore.getInstance().GetContent(nNowPSPoint+1));
	}
	
	Content DangerProcess;
	
	/**
	 * Starts a danger state that runs on each tick next to the current section. A second call
	 * replaces the first one.
	 */
	public void DangerCall()
	{
		DangerProcess = new DangerState();
		DangerProcess.Init(mContentHandler);
	}
	
	public void DangerEnd()
	{
		// The exit row uses the danger state's numbers, with "1" in the hakmok slot, as
		// ContentJinchul does for sections.
		SetDetailDB(String.valueOf(DangerProcess.GetContentNo()), String.valueOf(DangerProcess.GetMinusJumsu()), "1", "0", "0", "0", "돌발종료");
		DangerProcess = null;
	}
	
	/**
	 * Chooses the state object from the psTitle that the section load left in GlobalValues. A
	 * title that matches none of the branches leaves ContentProcess null, so that section runs no
	 * logic.
	 */
	private void ChangeContent()
	{
		ContentProcess = null;
		
		if(GlobalValues.getInstance().psTitle.equals("시동"))
			ContentProcess = new SidongState();
		else if(GlobalValues.getInstance().psTitle.equals("기어변속"))
			ContentProcess = new ChangeGearState();
		else if(GlobalValues.getInstance().psTitle.equals("전조등"))
			ContentProcess = new HeadLampState();
		else if(GlobalValues.getInstance().psTitle.equals("지시등"))
			ContentProcess = new WinkerState();
		else if(GlobalValues.getInstance().psTitle.equals("와이퍼"))
			ContentProcess = new WiperState();
		else if(GlobalValues.getInstance().psTitle.equals("차량출발"))
			ContentProcess = new CarStartState();
		else if(GlobalValues.getInstance().psTitle.equals("차로준수"))
			ContentProcess = new CharoState();
		else if(GlobalValues.getInstance().psTitle.equals("종료"))
			ContentProcess = new EndState();
		
		if(ContentProcess != null)
			ContentProcess.Init(mContentHandler);
		
	}
	
	private void BtBluetoothControl()
	{
		Button bt = (Button)this.findViewById(R.id.ButtonTestBluetooth);
		if(GlobalValues.getInstance().bConnectBluetooth)
			bt.setBackgroundResource(R.drawable.testcon);
		else
			bt.setBackgroundResource(R.drawable.testdis);
		
	}

	/**
	 * Logs entry into a section. If the bigo text contains the marker 돌발, the row is written
	 * against the danger state instead, and the section timer is not restarted. Whichever state is
	 * used must be non-null.
	 */
	public void ContentJinip(String _derailNo, String _bigo)
	{
		if(!_bigo.contains("돌발"))
		{
			StartContentTime(SystemClock.elapsedRealtime());
			
			SetDetailDB(String.valueOf(ContentProcess.GetContentNo()), String.valueOf(ContentProcess.GetMinusJumsu()), "0", "0", GlobalValues.getInstance().psCsNo, _derailNo, _bigo);
		}
		else
		{
			SetDetailDB(String.valueOf(DangerProcess.GetContentNo()), String.valueOf(DangerProcess.GetMinusJumsu()), "0", "0", GlobalValues.getInstance().psCsNo, _derailNo, _bigo);
		}
	}
	
	public void ContentJinchul(String _derailNo, String _bigo)
	{
		// Logs leaving the current section. Only while no result is set does it move to the next
		// index and load that section. After a result, the current state is just dropped.
		StopContentTime();
		
		if(ContentProcess != null)
			SetDetailDB(String.valueOf(ContentProcess.GetContentNo()), String.valueOf(ContentProcess.GetMinusJumsu()), "1", "0", GlobalValues.getInstance().psCsNo, _derailNo, _bigo);
		
		if(mJudge == 0)
		{
			ContentProcess = null;
			
			nNowPSPoint++;
			
			PsLoad();
		}
		else
		{
			ContentProcess = null;
		}
	}

	/**
	 * Points are subtracted before the row is written, so the stored total already includes this
	 * deduction. ContentProcess must be non-null.
	 */
	public void Gamjeom(String _hakmok, String _minus, String _derailNo, String _bigo)
	{
		SetJumsu(Integer.parseInt(_minus));
		SetDetailDB(String.valueOf(ContentProcess.GetContentNo()), String.valueOf(ContentProcess.GetMinusJumsu()), _hakmok, _minus, GlobalValues.getInstance().psCsNo, _derailNo, _bigo);
	}
	
	/**
	 * Plays the sound for a result code. Codes other than 1, 2, 7 and 11 to 15 play nothing.
	 */
	private void WaveJudge(String _judge)
	{
		if(_judge.equals("1"))
			SoundMediaManager.getInstance().Play("Pass.wav");
		if(_judge.equals("2"))
			SoundMediaManager.getInstance().Play("NotPass.wav");
		if(_judge.equals("7"))
			SoundMediaManager.getInstance().Play("Point67.wav");
		if(_judge.equals("11"))
			SoundMediaManager.getInstance().Play("Point61.wav");
		if(_judge.equals("12"))
			SoundMediaManager.getInstance().Play("Point63.wav");
		if(_judge.equals("13"))
			SoundMediaManager.getInstance().Play("Point64.wav");
		if(_judge.equals("14"))
			SoundMediaManager.getInstance().Play("Point62.wav");
		if(_judge.equals("15"))
			SoundMediaManager.getInstance().Play("Point68.wav");
		
	}

	/**
	 * Ends the test with the given code: it adds the list entry, sets the judge (which already
	 * calls EndTest), plays the sound, and then tells the current section state to end.
	 */
	public void Panjeong(String _minus, String _bigo)
	{
		SetGamjeomList(_bigo, _minus);
		SetJudge(Integer.parseInt(_minus));
		
		WaveJudge(_minus);
		
		if(ContentProcess != null )
			ContentProcess.End();
	}
	 
	 Handler mContentHandler = new  Handler() {
		    @Override
		    public void handleMessage(Message msg)
		    {

		    	if(msg.what == 20)
		        {
		    		PsLoadSuccess();
		        }
		       }
			};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// While a test is running, the back key is consumed so the screen cannot be left mid-test.
		// Every other key goes to the default handling.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && GlobalValues.getInstance().bIsTesting)
		{
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		
		Log.d("jwm", "onUserLeaveHint()");
		
		super.onUserLeaveHint();
	}
	 

}
