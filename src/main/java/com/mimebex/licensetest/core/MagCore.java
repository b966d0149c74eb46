package com.mimebex.licensetest.core;

import com.mimebex.licensetest.GlobalValues;

/**
 * Merges magnet readings along the forward distance into one count. nTotalMag holds the result
 * until ResetMag().
 */
public class MagCore {

	private static MagCore instance;
	private long firstMagForward = 0; // 자석감지 연속 체크를 위한 최초 자석감지 거리
	private int nMagNo = 0; // 자석감지 연속 카운팅
	private int nTotalMag = 0; // 자석감지완료후 개수, 0이면 감지된 대기상태, 1이상이면 감지완료
	private long nMagForward = 0; // 자석감지가 된 전진거리
	private boolean isFirstMagCheck = false; // 과제 시작이후 첫 자석체크인지 구분.
	
	public static MagCore getInstance()
	{
		if(instance == null)
		{
			instance = new MagCore();
		}
		return instance;
	}
	
	public int GetTotalMag()
	{
		return nTotalMag;
	}
	
	public long GetMagForward()
	{
		return nMagForward;
	}
	
	public void ResetMag()
	{
		nTotalMag = 0;
	}
	
	// 과제가 시작후 첫 자석인식을 체크
	public void FirstMagCheck()
	{
		isFirstMagCheck = true;
	}
	
	public void CheckMag()
	{
		// 자석 인식 최대 체크 길이, search_mag_len만큼 까지 계속 감지 했을경우 감지된것으로 판단
		long nSearchLen = Long.parseLong(GlobalValues.getInstance().search_mag_len);
		long nIgnoreLen = Long.parseLong(GlobalValues.getInstance().ignore_mag_len);
		// Nothing is counted while a result is still held or while encoder status is 2.
		if(nTotalMag==0 && GlobalValues.getInstance().nStatusEncoder!=2) // 엔코더 상태가 2가 아닐 때만 자석감지 체크
		{
			// 과제 시작이후 첫 자석인식 이거나, 이전 자석에서부터 ignore_mag_len 이후부터 자석 인식 처리
			if(isFirstMagCheck || nMagForward+nIgnoreLen < GlobalValues.getInstance().nForward)
			{
				// 과제 진행 중이 아니고 출발방향이 1이면 자석 1개로 바로 인식
				if(!GlobalValues.getInstance().isContentStart && 
					(GlobalValues.getInstance().bSensorForN || GlobalValues.getInstance().bSensorForS) &&
					GlobalValues.getInstance().psDirectly.equals("1"))
				{
					nTotalMag = 1;
					nMagForward = GlobalValues.getInstance().nForward;
					nMagNo = 0;
					isFirstMagCheck = false;
				}
				else{
					// MagNo가 0이면 연속 인식된 자석없는 상태, 최초 인식마그넷
					if(nMagNo<=0 && (GlobalValues.getInstance().bSensorForN || GlobalValues.getInstance().bSensorForS))
					{
						firstMagForward = GlobalValues.getInstance().nForward;
						nMagNo++;
					}
					
					// 최초 인식된 자석 이후부터만 체크 연속인식 체크, ignore_mag_len 거리만큼은 지난 이후의 자석만 체크
					if(firstMagForward+nIgnoreLen < GlobalValues.getInstance().nForward && (GlobalValues.getInstance().bSensorForN || GlobalValues.getInstance().bSensorForS))
					{
						nMagNo++;
					}
					
					// 최초 자석인식 이후 search_mag_len 만큼 지났거나 자석개수 2개 이상이면 감지 완료
					if(nMagNo>0 && (firstMagForward+nSearchLen <= GlobalValues.getInstance().nForward || nMagNo >= 2))
					{
						nTotalMag = nMagNo;
						isFirstMagCheck = false;
						// One magnet keeps the first reading's position. Two magnets take the
						// current position.
						if(nMagNo==1)
							nMagForward = firstMagForward;
						else
							nMagForward = GlobalValues.getInstance().nForward;
						nMagNo = 0;
					}
				}
			}
		}
	}
	
}
