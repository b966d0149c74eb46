/*
 * Loads three comma-separated MS949 text files from /sdcard/licenseTest into the shared
 * GlobalValues singleton and reports each load to a Handler. The setup file's fields become
 * connection and test settings. The car file lists every car number and fills car parameters from
 * the row whose first field equals sCarNo, so the setup should be loaded before the car data for
 * that row to be found. The problem file is kept line by line, unsplit. ChangeCar rewrites the
 * setup file with the given car number plus the current settings, then reloads the car file.
 */
package com.mimebex.licensetest.filecontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mimebex.licensetest.GlobalValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileControl {

	/**
	 * May be null, in which case results are dropped without notice.
	 */
	Handler mHandler;

	public FileControl(Handler _handler) {
		mHandler = _handler;
	}

	/**
	 * 설정파일을 불러올때 실행된다. 성공시 출력메세지를 보낸다.
	 */
	public void LoadSetupData() {
		String sResult = "";
		if (!FileLoadSetup())
			sResult = "F";
		else
			sResult = "S";
		// Message what 0 carries "S" on success or "F" on failure under the key "resultid"; the
		// car and problem loads use what 1 and 2.
		SendResultMsg(0, sResult);
	}

	public void LoadCarData() {
		String sResult = "";
		if (!FileLoadCar())
			sResult = "F";
		else
			sResult = "S";
		SendResultMsg(1, sResult);
	}

	public void LoadPsData() {
		String sResult = "";
		if (!FileLoadPS())
			sResult = "F";
		else
			sResult = "S";
		SendResultMsg(2, sResult);
	}

	/**
	 * 파일을 생성 및 읽어들인다.
	 * 
	 * @param _carno
	 *            : 선택한 차량 번호
	 */
	public void ChangeCar(String _carno) {
		// Field order must match what SetMemorySetup reads back: index 0 is the car number and
		// index 10 is rfNo, so 11 fields joined by ten commas, with no trailing newline.
		String strLine = _carno + ",";
		strLine = strLine + GlobalValues.getInstance().sSchoolCode + ",";
		strLine = strLine + GlobalValues.getInstance().sTotalSec + ",";
		strLine = strLine + GlobalValues.getInstance().sKindSound + ",";
		strLine = strLine + GlobalValues.getInstance().server_ip + ",";
		strLine = strLine + GlobalValues.getInstance().server_port + ",";
		strLine = strLine + GlobalValues.getInstance().wifi_name + ",";
		strLine = strLine + GlobalValues.getInstance().wifi_password + ",";
		strLine = strLine + GlobalValues.getInstance().ignore_mag_len + ",";
		strLine = strLine + GlobalValues.getInstance().search_mag_len + ",";
		strLine = strLine + GlobalValues.getInstance().rfNo;

		FileOutputStream fos;
		// The file is replaced with a single line, written in MS949 as it is read.
		String strFileName = "/sdcard/licenseTest/setup.jwm";
		try {
			fos = new FileOutputStream(strFileName, false);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the car data is still reloaded; this method never
			// sends a result message.
			FileLoadCar();
			return;
		}
		// A write failure is ignored and the car file is reloaded either way.
		try {
			fos.write(strLine.getBytes("MS949"));
			fos.close();
		} catch (IOException e) {
		}
		FileLoadCar();
	}

	/**
	 * 검지대 데이터를 가져온다.
	 * 
	 * @return 성고시 true 리턴 실패시 false 리턴
	 */
	private boolean FileLoadCar() {
		boolean bFileRead = false;
		String strLine = "";
		String strFileName = "/sdcard/licenseTest/carinfo.jwm";

		// Cleared before the file is opened, so a missing or unreadable file leaves the list empty
		// and returns false.
		GlobalValues.getInstance().sAllCarNo.clear();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(strFileName)), "MS949"))) {
			while ((strLine = br.readLine()) != null) {
				String sData[] = SplitData(strLine);
				// Every line's first field is listed, whether or not it matches; if several lines
				// match the current car, the last one's values remain.
				GlobalValues.getInstance().sAllCarNo.add(sData[0]);
				// A matching line needs at least 15 fields, since SetMemoryCar reads up to index
				// 14.
				if (sData[0].equals(GlobalValues.getInstance().sCarNo))
					SetMemoryCar(sData);
			}
			bFileRead = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bFileRead;
	}

	/**
	 * 문제 파일을 가져온다.
	 * 
	 * @return 성공시 true 실패시 false
	 */
	private boolean FileLoadPS() {
		boolean bFileRead = false;
		String strLine = "";
		String strFileName = "/sdcard/licenseTest/ps.jwm";

		// Cleared first, so a failed read leaves no stale problem lines.
		GlobalValues.getInstance().sPSdata.clear();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(strFileName)), "MS949"))) {
			while ((strLine = br.readLine()) != null) {
				GlobalValues.getInstance().sPSdata.add(strLine);
			}
			bFileRead = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bFileRead;
	}

	/**
	 * 설정파일을 가져온다.
	 * 
	 * @return 성공시 true 실패시 false
	 */

	private boolean FileLoadSetup() {
		boolean bFileRead = false;
		String strLine = "";
		String strFileName = "/sdcard/licenseTest/setup.jwm";
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(strFileName)), "MS949"))) {
			// Each line overwrites all eleven settings, so with several lines the last one wins;
			// every line needs at least 11 fields.
			while ((strLine = br.readLine()) != null) {
				String sData[] = SplitData(strLine);
				SetMemorySetup(sData);
			}
			bFileRead = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bFileRead;
	}

	/**
	 * 입력 받은 데이터를 split하여 배열을 리턴한다.
	 * 
	 * @param _sData
	 *            : 입력받은 데이터 (문자열)
	 * @return 나누어진 데이터를 배열로 리턴
	 */
	private String[] SplitData(String _sData) {
		// The limit -1 keeps trailing empty fields, so "A,B,," gives four elements.
		String sArray[] = _sData.split(",", -1);
		return sArray;
	}

	/**
	 * 선택한 검지대에 해당하는 데이터를 메모리에 저장
	 * 
	 * @param _sData
	 *            : 해당하는 데이터를 배열로 받아온다.
	 */
	private void SetMemoryCar(String _sData[]) {
		// Index 0 is the car number already matched by the caller, so the parameters start at
		// index 1.
		GlobalValues.getInstance().car_type = _sData[1];
		GlobalValues.getInstance().fm_bb = _sData[2];
		GlobalValues.getInstance().bm_bt = _sData[3];
		GlobalValues.getInstance().fm_fb = _sData[4];
		GlobalValues.getInstance().fm_ft = _sData[5];
		GlobalValues.getInstance().fm_bt = _sData[6];
		GlobalValues.getInstance().pulse = _sData[7];
		GlobalValues.getInstance().rpm = _sData[8];
		GlobalValues.getInstance().start_key = _sData[9];
		GlobalValues.getInstance().default_rpm = _sData[10];
		GlobalValues.getInstance().speedset = _sData[11];
		GlobalValues.getInstance().headlight = _sData[12];
		GlobalValues.getInstance().wiper = _sData[13];
		GlobalValues.getInstance().back_transmission = _sData[14];
	}

	/**
	 * 설정파일에서 읽어들인 데이터를 메모리에 저장
	 * 
	 * @param _sData
	 *            : 해당하는 데이터를 배열로 받아온다.
	 */
	private void SetMemorySetup(String[] _sData) {
		GlobalValues.getInstance().sCarNo = _sData[0];
		GlobalValues.getInstance().sSchoolCode = _sData[1];
		GlobalValues.getInstance().sTotalSec = _sData[2];
		GlobalValues.getInstance().sKindSound = _sData[3];

		GlobalValues.getInstance().server_ip = _sData[4];
		GlobalValues.getInstance().server_port = _sData[5];
		GlobalValues.getInstance().wifi_name = _sData[6];
		GlobalValues.getInstance().wifi_password = _sData[7];

		GlobalValues.getInstance().ignore_mag_len = _sData[8];
		GlobalValues.getInstance().search_mag_len = _sData[9];
		GlobalValues.getInstance().rfNo = _sData[10];
	}

	/**
	 * 해당 액티비티의 핸들러로 출력메세지를 보낸다.
	 * 
	 * @param _no
	 *            : 메세지 인덱스
	 * @param _sid
	 *            : 데이터
	 */
	private void SendResultMsg(int _no, String _sid) {
		if (mHandler != null) {
			// obtainMessage(_no) sets the message's what field to _no, which tells the receiver
			// which file the result is for.
			Message msg = mHandler.obtainMessage(_no);
			Bundle bundle = new Bundle();
			bundle.putString("resultid", _sid);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

}
