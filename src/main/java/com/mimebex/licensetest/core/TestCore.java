package com.mimebex.licensetest.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.TestActivity;

/**
 * Runs a 100 ms polling thread and reports events to mHandler as message 10, with the event name
 * under "data" and detail under "arg".
 */
public class TestCore {

	private Handler mHandler;
	private TestCoreThread coreThread = null;
	
	private long beforeEndForward = 0; // 과제별 종료직전 전진거리저장, bbmax체크를 위함
	private int nNowPSPoint = 0; // 실시간으로 컨텐츠 적용하기 위한 컨텐츠넘버
	
	private boolean isMagamDelay = false;
	private long lMagamDist = 0;
	
	
	public TestCore(Handler _handler)
	{
		mHandler = _handler;
	}
	
	public void ThreadStart()
	{
		// coreThread is never cleared, so once a thread has started, later calls do nothing.
		if(coreThread==null)
		{
			coreThread = new TestCoreThread(true);
			coreThread.start();
		}
	}
	
	public void ThreadStop()
	{
		coreThread.stopThread();
	}
	
	// 특정포인트로 PS 이동
	public void PSLoad(int _no)
	{
		JwmCommonCore.getInstance().LoadPSPoint(_no);
		SendMsg("ChangeContent", "");
	}
	
	// 다음으로넘어가기(강제)
	public void ContentIncrease()
	{
		nNowPSPoint++;
		JwmCommonCore.getInstance().LoadPSPoint(nNowPSPoint);
		SendMsg("ChangeContent", "");
	}
	
	// psBMax가 0보다 크고 직전 종료 전진거리가 psBMax보다 작으면 다음 과제로 넘어간다.
	private void CheckContentLoad()
	{
		// Skips to the next row when psBMax is positive and the previous end distance is short of
		// it. For example, psBMax 300 with previous end 250 skips. The last row has no next row
		// and stays.
		if(Long.parseLong(GlobalValues.getInstance().psBMax) > 0 && beforeEndForward < Long.parseLong(GlobalValues.getInstance().psBMax)
				&& JwmCommonCore.getInstance().LoadPSPoint(nNowPSPoint + 1))
		{
			nNowPSPoint++;
			SendMsg("ChangeContent", "");
		}
	}
	
	// 과제 진입 체크
	private void CheckJinip()
	{
		// Entry is checked only when no task is running and a row with a title is loaded.
		if(!GlobalValues.getInstance().isContentStart && !GlobalValues.getInstance().psTitle.equals(""))
		{
			// 자석기반 진입처리
			if(Long.parseLong(GlobalValues.getInstance().psInMgNo) > 0)
			{
				if(MagCore.getInstance().GetTotalMag() > 0)
				{
					// 자석 감지개수 시작 조건 체크 및 자석거리값(보정값) 저장
					if(MagCore.getInstance().GetTotalMag() == Integer.parseInt(GlobalValues.getInstance().psInMgNo))
					{
						GlobalValues.getInstance().lJinipForward = MagCore.getInstance().GetMagForward();
						SendMsg("ContentJinip", "자석진입 "+GlobalValues.getInstance().psInMgNo);
					}
					else{
						SendMsg("Derail", "자석갯수이탈");
					}
					// The count is reset whether it matched or not, so the next magnet group is
					// counted fresh.
					MagCore.getInstance().ResetMag(); // 마그넷 리셋해주어야 연속과제에서 자석감지 다시 됨.
				}
			}
			// 거리기반 진입: 현재 전진거리를 진입거리로 저장
			else{
				GlobalValues.getInstance().lJinipForward = GlobalValues.getInstance().nForward;
				SendMsg("ContentJinip", "거리진입");
			}
		}
	}
	
	// 과제 종료 체크
	private void CheckMagam()
	{
		if(GlobalValues.getInstance().isContentStart)
		{
			if(isMagamDelay)
			{
				MagamDelay();
			}
			else{
				// 자석기반 퇴출마그넷 체크
				if(Long.parseLong(GlobalValues.getInstance().psOutMgNo) > 0)
				{
					if(MagCore.getInstance().GetTotalMag() > 0)
					{
						if(MagCore.getInstance().GetTotalMag() == Integer.parseInt(GlobalValues.getInstance().psOutMgNo))
						{
							isMagamDelay = true;
						}
						else{
							// 교차 과제에서만 자석 개수가 다르면 이탈 처리
							if(GlobalValues.getInstance().psTitle.equals("교차"))
								SendMsg("Derail", "자석갯수이탈");
							else
								isMagamDelay = true;
						}
						MagCore.getInstance().ResetMag(); // 마그넷 리셋해주어야 연속과제에서 자석감지 다시 됨.
					}
				}
				// 자석기반 검출이 아닐때는 진입거리에서 psUp 만큼 전진하면 종료 처리
				else 
				{	
					// For example, entry at 1000 with psUp 400 ends at 1400 or beyond.
					if(GlobalValues.getInstance().nForward >= GlobalValues.getInstance().lJinipForward+Long.parseLong(GlobalValues.getInstance().psUp))
					{
						isMagamDelay = true;
					}
				}
			}
		}
	}
	
	private void MagamDelay()
	{
		// lMagamDist of 0 means unset. Magnet exits end fm_bb further on, while distance exits
		// keep 0 and end on the next call.
		if(lMagamDist == 0 && Long.parseLong(GlobalValues.getInstance().psOutMgNo) > 0)
		{
			lMagamDist = GlobalValues.getInstance().nForward + Long.parseLong(GlobalValues.getInstance().fm_bb);
		}
		
		if(GlobalValues.getInstance().nForward >= lMagamDist)
		{
			isMagamDelay = false;
			lMagamDist = 0;
			// Saved for CheckContentLoad's psBMax comparison.
			beforeEndForward = GlobalValues.getInstance().nForward;
			
			// 종료 체크할때 혹시 모를 자석감지 카운팅 제거를 위해 리셋 해줌
			MagCore.getInstance().ResetMag(); 
			SendMsg("ContentMagam", "");
		}
	}
	
	private void SendMsg(String _sid, String _arg)
	{
		Message msg = mHandler.obtainMessage(TestActivity.HANDLE_MSG_TEST_CORE);
		Bundle bundle = new Bundle();
		bundle.putString("data", _sid);
		bundle.putString("arg", _arg);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	class TestCoreThread extends Thread 
	{
		private volatile boolean isPlay = false;

		public TestCoreThread(boolean isPlay)
		{
			this.isPlay = isPlay;
		}

		public void stopThread() 
		{
			isPlay = !isPlay;
		}

		public void run() 
		{
			super.run();
			while (isPlay) 
			{
				try 
				{
					CheckContentLoad();
					CheckJinip();
					CheckMagam();
					
					// An interrupt is only printed, and the loop keeps running while isPlay is
					// true.
					Thread.sleep(100);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
