package com.mimebex.licensetest.core;

import android.database.Cursor;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.MainActivity;

/**
 * Lazily created singleton. The first getInstance() call creates it.
 */
public class JwmCommonCore {

	private static JwmCommonCore instance;
	private long lStartDistance = 0; // 내부 인식 사용
	
	public static JwmCommonCore getInstance()
	{
		if(instance == null)
		{
			instance = new JwmCommonCore();
		}
		return instance;
	}
	
	/**
	 * Returns false and leaves the ps fields unchanged when _no is past the end of sPSdata. A row
	 * needs at least 19 comma fields, and fields 7 and 8 are unused. Trailing empty fields are
	 * kept, so a row ending in empty fields loads them as "".
	 */
	public boolean LoadPSPoint(int _no)
	{
		boolean bResult = false;
		
		if(GlobalValues.getInstance().sPSdata.size()<=_no)
		{
			bResult = false;
		}
		else{
			bResult = true;
			
			String[] arrData = SplitData(GlobalValues.getInstance().sPSdata.get(_no).toString());
			GlobalValues.getInstance().psTitle 			= arrData[0].toString();
			GlobalValues.getInstance().psDerailNo 		= arrData[1].toString();
			GlobalValues.getInstance().psManyCsNo 		= arrData[2].toString(); //	총과목수
			GlobalValues.getInstance().psCsNo 			= arrData[3].toString(); //	과목순서
			GlobalValues.getInstance().psDirectly 		= arrData[4].toString(); //	출발방향
			GlobalValues.getInstance().psInMgNo 		= arrData[5].toString(); //	진입마그넷
			GlobalValues.getInstance().psOutMgNo 		= arrData[6].toString(); //	퇴출마그넷
			GlobalValues.getInstance().psSt 			= arrData[9].toString();
			GlobalValues.getInstance().psDn 			= arrData[10].toString();
			GlobalValues.getInstance().psUp 			= arrData[11].toString();
			GlobalValues.getInstance().psEx1 			= arrData[12].toString();
			GlobalValues.getInstance().psEx2 			= arrData[13].toString();
			GlobalValues.getInstance().psBMin 			= arrData[14].toString(); //	전후 최소
			GlobalValues.getInstance().psBMax 			= arrData[15].toString(); //	전후 최대
			GlobalValues.getInstance().psArrow 			= arrData[16].toString(); //	직진 화살표
			GlobalValues.getInstance().psDangerCheck 	= arrData[17].toString(); //	순간 위험 체크 확인
			GlobalValues.getInstance().psDangerMax 		= arrData[18].toString(); //	순간 위험 최대
		}
		return bResult;
	}
	
	/**
	 * Returns "" for an out-of-range index, otherwise the first field of the row.
	 */
	public String GetContent(int _no)
	{
		if(GlobalValues.getInstance().sPSdata.size()<=_no)
		{
			return "";
		}
		else{
			return SplitData(GlobalValues.getInstance().sPSdata.get(_no).toString())[0].toString();
		}
	}
	
	private String[] SplitData(String _sData)
	{
		String[] sArray = _sData.split(",", -1);
		
		return sArray;
	}
	
	public Cursor GetDetailDB(String _sno)
	{
	    // Returns every row of detaildb. _sno is not part of the query.
	    String sql = "SELECT * FROM detaildb";
        
        return MainActivity.clsDatabase.SqlSelectDB(sql);
	}
	
	// 과제 시작거리 저장
	public void SetStartDistance(long _dist)
	{
		lStartDistance = _dist;
	}
	
	// 과제 시작거리에서 100 이상 전진하였는지 체크
	public boolean isCarMoving()
	{
		// The check is strict. For example, with start 2000 it returns true only once nForward
		// reaches 2101.
		if((lStartDistance+100) < GlobalValues.getInstance().nForward)
			return true;
		else
			return false;
	}
	
}
