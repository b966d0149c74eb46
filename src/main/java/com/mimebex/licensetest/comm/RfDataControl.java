/*
 * Decodes incoming RF commands into Handler messages and builds outgoing RF frames with checksums.
 * RfDataProcess reads shared GlobalValues flags, stores the student number and sound language
 * there, and posts the command ID with an argument. RfDataSend frames the payload with the RF ID
 * and car number from GlobalValues. It writes the frame to Bluetooth or serial, and also sends it
 * to SocketControl.
 */
package com.mimebex.licensetest.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.SocketControl;
import com.mimebex.licensetest.bluetooth.BluetoothService;
import com.mimebex.licensetest.serial.FTDriver;

public class RfDataControl {
	private static RfDataControl rf_instance;
	private Handler mHandler; 
	
	private FTDriver mFTDriver = null;
	private BluetoothService mBluetoothService = null;
	
	public static RfDataControl getInstance() {
		if (rf_instance == null) {
			rf_instance = new RfDataControl();
        }
        return rf_instance;
	}
	
	public void InitFTDriver(FTDriver _FTDriver) {
		mFTDriver = _FTDriver;
	}
	
	public void InitBluetooth(BluetoothService _BluetoothService) {
		mBluetoothService = _BluetoothService;
	}
	
	public void Init(Handler _handler) {
		mHandler = _handler;
	}
	
	/*
	 * RF값으로 받은 데이타 프로세스.
	 */
	public void RfDataProcess(String _command, byte[] _data) {
		
		String arg = "";
		
		// Nothing is stored or posted unless bIsMyCommand is set.
		if(GlobalValues.getInstance().bIsMyCommand) {
			if(_command.equals("100")) {
				int nTemp = (_data[1] & 0xff);
				// The student number is little-endian in bytes 1 and 2: 0x34, 0x12 gives 0x1234,
				// which is 4660.
				nTemp += ((_data[2] & 0xff) << 8);
				GlobalValues.getInstance().studentNo = String.format("%d", nTemp);
				
				//_data[4]의 비트 플래그로 arg와 음성 종류 결정.
				if((_data[4] & (byte)0x10) == (byte)0x10) {
					arg = "80";
				} else {
					arg = "20";
				}

				// Bit 0x80 overrides the choice made from bit 0x10.
				if((_data[4] & (byte)0x80) == (byte)0x80) {
					arg = "85";
				}
				
				if((_data[4] & (byte)0x08) == (byte)0x08) {
					GlobalValues.getInstance().sKindSound = "ENG";
				} else if((_data[4] & (byte)0x40) == (byte)0x40) {
					GlobalValues.getInstance().sKindSound = "CHN";
				} else {
					GlobalValues.getInstance().sKindSound = "KOR";
				}
			}
			if(_command.equals("104")) {
				// The byte is sign-extended, so a value above 0x7F becomes negative.
				int nTemp = _data[0];
				arg = String.format("%d", nTemp);
			}
			
			// Commands other than 100 and 104 are posted with an empty arg.
			SendMsg(_command, arg);
		}
	}
	
	/*
	 * 1. RF 데이타 보내기.
	 * 2. RF ID, CarNo는 global 변수로.
	 */
	public void RfDataSend(String _command, int _dataLen, byte[] outData) {
		int nCheckSum = 0;
		//0xAA, RF ID, 0xFF, CarNo, CMD, Length, 헤더 체크섬(2), Data, 데이타 체크섬(2)
		String sTemp = "";
		
		int nSendDataLen;
		if(_dataLen > 0) {
			// The frame is 8 header bytes, then the payload, then a two-byte data checksum, which
			// is left off when there is no payload.
			nSendDataLen = 8+_dataLen+2;
		} else {
			nSendDataLen = 8+_dataLen;
		}
		
		byte[] sndData = new byte[nSendDataLen];

		sndData[0] = (byte)0xAA;
		// rfNo and sCarNo must be decimal strings, or parseInt throws before anything is sent.
		sndData[1] = (byte)Integer.parseInt(GlobalValues.getInstance().rfNo);
		sndData[2] = (byte)0xFF;
		sndData[3] = (byte)Integer.parseInt(GlobalValues.getInstance().sCarNo);
		sndData[4] = (byte)Integer.parseInt(_command);
		sndData[5] = (byte)_dataLen;
		
		nCheckSum += (sndData[2] & 0xff);
		nCheckSum += (sndData[3] & 0xff);
		nCheckSum += (sndData[4] & 0xff);
		nCheckSum += (sndData[5] & 0xff);
		// The header checksum sums bytes 2 to 5 and is stored low byte first: 0xFF+0x03+0x64+0x02
		// = 0x168 gives 0x68, 0x01.
		sndData[6] = (byte)(nCheckSum & 0xFF);
		sndData[7] = (byte)((nCheckSum & 0xFF00) >> 8);
		nCheckSum = 0;
		
		for(int i=0;i<_dataLen;i++) {
			sndData[i+8] = outData[i];
			nCheckSum += (sndData[i+8] & 0xff);
		}
		
		if(_dataLen > 0) {
			sndData[8+_dataLen] = (byte)(nCheckSum & 0xFF);
			sndData[8+_dataLen+1] = (byte)((nCheckSum & 0xFF00) >> 8);
		}

		for(int i=0;i<nSendDataLen;i++) {
			sTemp += String.format("%02X ",sndData[i]);
		}
		
		Log.d("rfcomm","snd data = " + sTemp);
		
		GlobalValues.getInstance().bSendRf = true;
		GlobalValues.getInstance().nDelaySendRf = System.currentTimeMillis();
		
		if(GlobalValues.getInstance().bConnectBluetooth && mBluetoothService != null) {
			mBluetoothService.write(sndData);
		}
		else if(mFTDriver != null) {
			mFTDriver.write(sndData, sndData.length);
		}
		
		//소켓으로도 보내기.
		SocketControl.getInstance().send(sndData);
	}		

	/**
	 * Sends a message with what 20. If Init was never called, the exception is swallowed and
	 * nothing is delivered.
	 */
	private void SendMsg(String _sid, String _arg) {
		try{
			Message msg = mHandler.obtainMessage(20);
			Bundle bundle = new Bundle();
			bundle.putString("commandID", _sid);
			bundle.putString("arg", _arg);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}catch(Exception e){
			//메시지 전송 실패는 무시.
		}
	}
}
