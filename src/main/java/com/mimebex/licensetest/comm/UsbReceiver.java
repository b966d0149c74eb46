/*
 * Receives USB attach, detach and permission broadcasts, opens the FTDriver serial port with the
 * baud rate and line settings stored in shared preferences, and runs a background thread that
 * reads bytes and parses them into frames. Init must be called on the getInstance singleton first,
 * since the context and driver it stores are used by the port and toast calls. Raw bytes pass
 * through jwmBuffer into OnCommunication, a byte-at-a-time state machine that recognises 20-byte
 * sensor frames starting with 0x55 and RF frames starting with 0xAA 0xFF. Valid sensor frames are
 * decoded by SensorRead into GlobalValues and followed by MagCore.CheckMag, while RF frames are
 * decoded by RfRead and passed to RfDataControl. The volatile mStop and mRunningMainLoop flags
 * coordinate starting and stopping the reader thread.
 */
package com.mimebex.licensetest.comm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.core.MagCore;
import com.mimebex.licensetest.serial.FTDriver;
import com.mimebex.licensetest.serial.FTDriverUtil;

import java.nio.ByteBuffer;

// Usb 연결, 전송 Receiver
public class UsbReceiver extends BroadcastReceiver
{

	private Boolean SHOW_DEBUG = false;
	private String TAG = "jwm";
	
	// Usb 연결 Receiver action
	public static final String ACTION_USB_PERMISSION = "com.mimebex.licensetest.USB_PERMISSION";
	
	/**
	 * Shared instance returned by getInstance; mContext and mSerial stay null until Init has run
	 * on it.
	 */
	private static UsbReceiver ur_instance=null; // UsbReceiver 객체
	
    private Activity mActivity; // 액티비티 객체
	private Context mContext; // 컨텍스트 객체
	private FTDriver mSerial; // 시리얼 객체

	private Handler mHandler = new Handler(); // 핸들러 객체

	/**
	 * Sizes rcvBuffer: a sensor frame fills 20 bytes and an RF frame at most all 21, which caps
	 * the RF payload length byte at 8 (11 + 8 + 2 = 21).
	 */
	private static final int SENSOR_LENGTH = 21; // 시리얼 메시지 최대 길이
	static int nDataLength=0;
	/**
	 * Bytes in an RF header as stored in rcvBuffer: the 0xFF marker at index 0 through the two
	 * checksum bytes at indices 9 and 10; any payload follows from index 11.
	 */
	int RFLENGTH = 11; // RF신호 길이
	
	/**
	 * Parser state kept across calls, so a frame may span several reads: 0 waits for a start byte,
	 * 1 collects a sensor frame, 2 has seen 0xAA, 3 collects an RF header, 4 collects an RF
	 * payload.
	 */
	private int nMsgType = 0;
	private byte[] rcvBuffer = new byte[SENSOR_LENGTH];
	private int rcvIndex = 0;
	int nCheckSum = 0;
	int nRfDataLen;

	/**
	 * Written by the callers and read by the reader thread, hence volatile; mStop asks the loop to
	 * end, and mRunningMainLoop tells callers whether a reader thread is already running.
	 */
	private volatile boolean mStop = false;
	private volatile boolean mRunningMainLoop = false;

	private int mTextFontSize = 12;
	private Typeface mTextTypeface = Typeface.MONOSPACE;

	private int mDisplayType = 2;
	private int mBaudrate = 115200;
	private int mDataBits = 8;
	private int mParity = 0;
	private int mStopBits = 0;
	private int mFlowControl = 0;
	private int mBreak = 0;

	public static UsbReceiver getInstance()
	{
		if(ur_instance==null)
		{
			ur_instance = new UsbReceiver();
		}
		return ur_instance;
	}

	/**
	 * Staging buffer between a raw read and OnCommunication: filled, flipped for reading, drained
	 * by the parser, then cleared; both the reader thread and PutBuffer use it.
	 */
	public ByteBuffer jwmBuffer;
	
	// 초기화 함수
	public void Init(Activity activity, FTDriver serial)
	{
		mActivity = activity;
		mContext = activity.getBaseContext();
		mSerial = serial;
		
		// 1024 bytes holds any single read from the loop, whose read array is 520 bytes.
		jwmBuffer = ByteBuffer.allocateDirect(1024);
        jwmBuffer.clear();
	}

	public int GetTextFontSize()
	{
		return mTextFontSize;
	}

	public int GetBaudrate()
	{
		return mBaudrate;
	}

	public int loadDefaultBaudrate()
	{
		// The preference is stored as a string; a missing key yields 115200, and a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String res = pref.getString("baudrate_list", Integer.toString(115200));
		return Integer.valueOf(res);
	}

	public void loadDefaultSettingValues()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String res = pref.getString("display_list", Integer.toString(2));
		mDisplayType = Integer.valueOf(res);

		mTextFontSize = Integer.valueOf(pref.getString("fontsize_list", Integer.toString(12)));

		// Only values 0 to 3 map to a typeface; any other number leaves mTextTypeface unchanged.
		switch (Integer.valueOf(pref.getString("typeface_list", Integer.toString(3)))) {
			case 0:
				mTextTypeface = Typeface.DEFAULT;
				break;
			case 1:
				mTextTypeface = Typeface.SANS_SERIF;
				break;
			case 2:
				mTextTypeface = Typeface.SERIF;
				break;
			case 3:
				mTextTypeface = Typeface.MONOSPACE;
				break;
		}

		FTDriverUtil.mReadLinefeedCode = Integer.valueOf(pref.getString("readlinefeedcode_list", Integer.toString(FTDriverUtil.LINEFEEDCODE_CRLF)));
		FTDriverUtil.mWriteLinefeedCode = Integer.valueOf(pref.getString("writelinefeedcode_list", Integer.toString(FTDriverUtil.LINEFEEDCODE_CRLF)));

		pref.getString("email_edittext", "@gmail.com");

		mDataBits = Integer.valueOf(pref.getString("databits_list", Integer.toString(8)));
		// Each setting is handed to the driver with 1 as the other argument, and
		// setSerialPropertyToChip(1) is called after every property setter.
		mSerial.setSerialPropertyDataBit(mDataBits, 1);

		// Parity, stop bits, flow control and break are shifted left before being passed: a stored
		// parity of 1 becomes 1 << 8 = 256, and stop bits of 1 becomes 2048. setFlowControl takes
		// its arguments in the opposite order from the other setters.
		mParity = Integer.valueOf(pref.getString("parity_list", Integer.toString(0))) << 8;
		mSerial.setSerialPropertyParity(mParity, 1);

		mStopBits = Integer.valueOf(pref.getString("stopbits_list", Integer.toString(0))) << 11;
		mSerial.setSerialPropertyStopBits(mStopBits, 1);

		mFlowControl = Integer.valueOf(pref.getString("flowcontrol_list", Integer.toString(0))) << 8;
		mSerial.setFlowControl(1, mFlowControl);

		mBreak = Integer.valueOf(pref.getString("break_list", Integer.toString(0))) << 14;
		mSerial.setSerialPropertyBreak(mBreak, 1);
		
		mSerial.setSerialPropertyToChip(1);
	}
	
	// 시리얼 연결 함수
	public void openUsbSerial()
	{

		// Opens the port at the preference baud rate only when it is not already connected; unlike
		// onReceive, this path does not apply loadDefaultSettingValues. A failed begin returns
		// before the read loop starts.
		if (mSerial.isConnected() == false) {
			if (SHOW_DEBUG) {
				Log.d(TAG, "onNewIntent begin");
			}

			mBaudrate = loadDefaultBaudrate();

			if (!mSerial.begin(mBaudrate)) {
				Toast.makeText(mContext, "cannot open", Toast.LENGTH_SHORT).show();
				return;
			}else {
				Toast.makeText(mContext, "connected", Toast.LENGTH_SHORT).show();
			}
		}

		// Keeps a second reader thread from being started while one is running.
		if (mRunningMainLoop == false) {
			mainloop();
		}
		
	}
	
	// 시리얼 종료 함수
	public void closeUsbSerial()
	{
		// detachedUi runs before end() because it only toasts while isConnected() reports true;
		// setting mStop lets the reader thread exit after its current pass.
		detachedUi();
		
		mStop = true;
		
		mSerial.end();
	}

	// 시리얼 데이터 전송 함수
	public void writeDataToSerial(String strWrite)
	{
		// When disconnected, nothing is written and a toast is shown; getBytes() encodes with the
		// platform default charset.
		String wrstr = FTDriverUtil.changeLinefeedcode(strWrite);
		
		if(SHOW_DEBUG) { Log.d(TAG, "FTDriver Write("+wrstr.length()+") : " + wrstr); }
		
		if ((mSerial.isConnected() == true)) {
			mSerial.write(wrstr.getBytes());
		} else {
			Toast.makeText(mContext, "Usb is disconnection", Toast.LENGTH_SHORT).show();
		}
	}

	// 메인 루프
	public void mainloop()
	{
		// mStop is cleared before the thread starts, so a stop request left from an earlier close
		// does not end the new loop at once.
		mStop = false;
		mRunningMainLoop = true;
		
		Toast.makeText(mContext, "connected", Toast.LENGTH_SHORT).show();
		if (SHOW_DEBUG)  Log.d(TAG, "start mainloop");
		
		new Thread(mLoop).start();
	}
	
	// 루프 
	private Runnable mLoop = new Runnable()
	{
		@Override
		public void run()
		{
			// Polls the driver into rbuf, copies any bytes into jwmBuffer and parses them,
			// sleeping 1 ms between polls. mStop is checked only at the end of a pass, so the
			// thread finishes the read and parse in progress and then clears mRunningMainLoop,
			// allowing mainloop to start a new thread.
			int len;
			byte[] rbuf = new byte[520];
			
			for (;;)
			{
				len = mSerial.read(rbuf);
				
				if(len > 0)
				{
					jwmBuffer.put(rbuf, 0, len);
					jwmBuffer.flip();
					
					OnCommunication(); // 출력연산
				}
				// Cleared after every pass, with or without data, so the next put starts at
				// position 0; partial frames live in rcvBuffer, not here.
				jwmBuffer.clear();
                
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (true == mStop) {
					mRunningMainLoop = false;
					break;
				}
			}
		}
	};

	public void PutBuffer(byte[] rbuf)
	{
				// Feeds bytes from elsewhere through the same parser as the reader thread; parser
				// state carries over, so these bytes can continue a frame begun by an earlier
				// read. An array longer than the buffer's remaining space makes put throw
				// BufferOverflowException.
				jwmBuffer.put(rbuf, 0, rbuf.length);
				jwmBuffer.flip();

				OnCommunication(); // 출력연산
				jwmBuffer.clear();
	}
	
	// 리시버 ui 해제
	private void detachedUi()
	{
		if (mSerial.isConnected() == true)
		{
			Toast.makeText(mContext, "disconnect", Toast.LENGTH_SHORT).show();
		}
	}
	
	 @Override
	 public void onReceive(Context context, Intent intent) 
	 {
		 // Toasts here use mContext from Init, not the context argument. The attach and permission
		 // branches take the same steps: if not connected, open the port at the preference baud
		 // rate and apply the stored serial settings, then start the reader if none is running.
		 String action = intent.getAction();
		 
		 if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
		 {
			 if(SHOW_DEBUG) {
				 Log.d(TAG, "Device attached");
				 Toast.makeText(mContext, "Device attached", Toast.LENGTH_SHORT).show();
			 }

			if (mSerial.isConnected() == false)
			{
				if(SHOW_DEBUG) {
					Log.d(TAG, "Device attached begin");
					Toast.makeText(mContext, "Device attached begin", Toast.LENGTH_SHORT).show();
				}
				mBaudrate = loadDefaultBaudrate();
				// A port that does not open gets no settings and no read loop.
				if (!mSerial.begin(mBaudrate))
					return;

				loadDefaultSettingValues();
			}
			
			if (mRunningMainLoop == false)
			{
				if(SHOW_DEBUG) {
					Log.d(TAG, "Device attached mainloop");
					Toast.makeText(mContext, "Device attached mainloop", Toast.LENGTH_SHORT).show();
				}
				
				mainloop();
			}
		 
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
            	if(SHOW_DEBUG) {
            		Log.d(TAG, "Device detached"); 
            		Toast.makeText(mContext, "Device detached", Toast.LENGTH_SHORT).show();
            	}
				
				// mStop is set first so the reader thread leaves its loop after its current pass;
				// the driver is then told of the detach and the port is closed.
				mStop = true;
				
				detachedUi();
				
				mSerial.usbDetached(intent);
				mSerial.end();
				
             } else if (ACTION_USB_PERMISSION.equals(action))
             {
            	if(SHOW_DEBUG) { 
            		Log.d(TAG, "Request permission");
            		Toast.makeText(mContext, "Request permission", Toast.LENGTH_SHORT).show();
            	}

				 // Only the permission branch opens the port while holding the receiver's lock.
				 synchronized (this)
				 {
					 if (mSerial.isConnected() == false)
					 {
						 if (SHOW_DEBUG) {
							 Log.d(TAG, "Request permission begin");
							 Toast.makeText(mContext, "Request permission begin", Toast.LENGTH_SHORT).show();
						 }

						 mBaudrate = loadDefaultBaudrate();
						 if (!mSerial.begin(mBaudrate))
							 return;

						 loadDefaultSettingValues();
					 }
				 }
				
				if (mRunningMainLoop == false)
				{
					if(SHOW_DEBUG) { 
						Log.d(TAG, "Request permission mainloop");
						Toast.makeText(mContext, "Request permission mainloop", Toast.LENGTH_SHORT).show();
					}
					
	                mainloop();
	            }
	        }
	 }

	// 시리얼 메시지 데이터 판단, 처리 함수
	public void OnCommunication()
	{
		// Consumes every byte the buffer holds; a complete, checksum-valid frame is decoded at
		// once, and an incomplete one stays in rcvBuffer for the next call.
		while (jwmBuffer.hasRemaining())
		{
			byte recvData = jwmBuffer.get();
			
			if (nMsgType == 0)
			{

				// Index and sum are reset on every byte while idle, so a frame always starts at
				// index 0 with a zero sum.
				nCheckSum = 0;
				rcvIndex = 0;

				// 0x55 does not skip ahead: the same byte falls into the state-1 block below and
				// is stored at rcvBuffer[0]. 0xAA is consumed without being stored.
				if (recvData == 0x55)	nMsgType = 1;
				if (recvData == (byte)0xAA)
				{
					nMsgType = 2;
					continue;
				}
			}

			if (nMsgType == 1)
			{
				rcvBuffer[rcvIndex++] = recvData;
				
				// Bytes 0 to 16, the 0x55 marker included, are summed as unsigned values; once 20
				// bytes are in, indices 18 and 19 hold the expected sum. A frame that fails the
				// check is dropped without a log.
				if (rcvIndex <= 17)
				{
					nCheckSum += (recvData < 0) ? (recvData + 256) : recvData;
				}
				if (rcvIndex >= 20)
				{
					if (CheckSum(19) == true)
					{
						SensorRead();
					}
					nMsgType = 0;
				}
			}
			// The byte after 0xAA must be 0xFF; it then falls into state 3 and is stored as
			// rcvBuffer[0]. Any other byte returns to idle and is discarded, not retried as a
			// start byte.
			if (nMsgType == 2)
			{
				if(recvData == (byte) 0xFF)
				{
					nMsgType = 3;
				}
				else
				{
					nMsgType = 0;
				}
			}
			if (nMsgType == 3)
			{
				rcvBuffer[rcvIndex++] = recvData;
				// The header sum covers indices 0 to 8; indices 9 and 10 carry the expected value.
				if (rcvIndex <= 9)
				{
					nCheckSum += (recvData < 0) ? (recvData + 256) : recvData;
				}					
				if (rcvIndex >= RFLENGTH)
				{
					if (CheckSum(10) == true)
					{						
						// Total length is 11 plus the length byte plus 2: a length byte of 5 gives
						// 18, so seven more bytes follow the header. A negative length, or a
						// length byte above 8 (total over 21), drops the frame.
						nRfDataLen = RFLENGTH;
						if(rcvBuffer[3] > 0)
						{
							nRfDataLen += (rcvBuffer[3]) + 2;
						}

						if (rcvBuffer[3] < 0 || nRfDataLen > rcvBuffer.length)
						{
							nMsgType = 0;
							continue;
						}

						nMsgType = 4;
						// A frame with no payload is complete with its 11 header bytes.
						if (nRfDataLen == RFLENGTH)
						{
							RfRead();
							nMsgType = 0;
						}
						// Skips the state-4 block so the header's last byte is not stored a second
						// time as payload.
						continue;
					}
					else
					{
						 Log.d("jwm","CheckSum error");
						nMsgType = 0;
					}
				}
			}

			if (nMsgType == 4)
			{
				// Payload bytes go on from index 11 until nRfDataLen bytes are stored; RfRead then
				// copies only the length-byte count of them, leaving the last two unread.
				rcvBuffer[rcvIndex++] = recvData;
				if (rcvIndex >= nRfDataLen)
				{
					RfRead();
					nMsgType = 0;
				}
			}
		}
	}	
	
	
	// 메시지 검증
	private boolean CheckSum(int _no)
	{
		// Compares the running sum with a little-endian 16-bit value, low byte at _no - 1 and high
		// byte at _no, so a sum of 0x0123 needs 0x23 then 0x01. Sums stay at most 17 × 255 = 4335,
		// which fits in 16 bits.
		Boolean bResult = false;

		Byte myByte1 = rcvBuffer[_no - 1];
		Byte myByte2 = rcvBuffer[_no];

		if (nCheckSum == ((myByte1.byteValue() &  0xFF)+(((myByte2.byteValue() &  0xFF) << 8) & 0xFF00)))
		{
			bResult = true;
		}
		return bResult;
	}

	// RF 신호 데이터 해석
	private void RfRead()
	{
		// rcvBuffer[1] is compared as a signed byte, so only car numbers from -128 to 127 can
		// match; a non-numeric sCarNo throws NumberFormatException.
		if(rcvBuffer[1] == Integer.parseInt(GlobalValues.getInstance().sCarNo))
		{
			GlobalValues.getInstance().bIsMyCommand = true;
		}
		else
		{
			GlobalValues.getInstance().bIsMyCommand = false;
		}
		 
		
		// The command code is the signed decimal text of byte 2, so 0x85 becomes "-123".
		String rfCommand = String.format("%d", rcvBuffer[2]);
				
		int datalength = rcvBuffer[3];
		
		int derailBit = rcvBuffer[4] & 0xFF;
		GlobalValues.getInstance().nDerailBit = derailBit;
		
		byte bSignalTemp;
		
		// 선로 번호에 따라 신호 비트가 있는 바이트와 위치 선택
		if (GlobalValues.getInstance().psDerailNo.equals("0")){
			// The shift is arithmetic, but only bits 8, 4 and 2 are tested below, so sign
			// extension does not matter. For byte 0x2A, setting "0" gives 0x2 and signal "2",
			// while "1" tests 0x2A directly, finds bit 8 and gives "1".
			bSignalTemp = (byte)(rcvBuffer[7] >> 4);
		}else if (GlobalValues.getInstance().psDerailNo.equals("1")){
			bSignalTemp = rcvBuffer[7];
		}else if (GlobalValues.getInstance().psDerailNo.equals("2")){
			bSignalTemp = (byte)(rcvBuffer[8] >> 4);
		}else if (GlobalValues.getInstance().psDerailNo.equals("3")){
			bSignalTemp = rcvBuffer[8];
		}else{
			bSignalTemp = (byte)(rcvBuffer[7] >> 4);
		}
		
		// Bits 8 and 4 both map to signal "1"; bit 2 gives "2" only when neither is set; anything
		// else gives "0".
		if((bSignalTemp & 8) == 8){
			GlobalValues.getInstance().sSignalNo = "1";
		}else if((bSignalTemp & 4) == 4){
			GlobalValues.getInstance().sSignalNo = "1";
		}else if((bSignalTemp & 2) == 2){
			GlobalValues.getInstance().sSignalNo = "2";
		}else{
			GlobalValues.getInstance().sSignalNo = "0";
		}
		

		// datalength is at most 8 because OnCommunication rejects longer frames, and it is 0 for a
		// header-only frame, which gives an empty array.
		byte[] data = new byte[datalength];

		for(int i = 0 ; i < datalength ; i++){
			data[i] = rcvBuffer[i+RFLENGTH]; 
		}
		
		// bRecvRf and the receipt time are set before the command and payload go to RfDataControl.
		GlobalValues.getInstance().bRecvRf = true;
		GlobalValues.getInstance().nDelayRecvRf = System.currentTimeMillis();
		RfDataControl.getInstance().RfDataProcess(rfCommand, data);
	}
	
	// 차량 센서 시리얼 메시지 해석, 차량 상태 정보 업데이트
	private void SensorRead()
	{

		GlobalValues.getInstance().lastSensorRecvTime = System.currentTimeMillis(); // 마지막 메시지 수신 시간 설정

		// Encoder
		long lTemp = rcvBuffer[1] & 0xFF;
		// Bytes 1 to 4 form an unsigned 32-bit little-endian encoder count; each byte is masked so
		// sign extension cannot leak into higher bits, and the long cast on byte 4 keeps
		// 0xFF000000 positive. Bytes 5 and 6 form a 16-bit value that is subtracted from it.
		lTemp += ((rcvBuffer[2] << 8) & 0xFF00);
		lTemp += ((rcvBuffer[3] << 16) & 0xFF0000);
		lTemp += (((long)rcvBuffer[4] << 24) & 0xFF000000L);
		
		long lTemp1 = rcvBuffer[5] & 0xFF;
		lTemp1 += ((rcvBuffer[6] << 8) & 0xFF00);

		// forward = (count − offset) × 10000 / pulse, so count 1500, offset 500 and pulse "2000"
		// give 5000. A non-numeric pulse throws NumberFormatException.
		long forward  = (long)(((lTemp-lTemp1)*10000)/(Float.parseFloat(GlobalValues.getInstance().pulse)));
		
		// nSensorRPM is the stored value, not one taken from this frame; a key-on frame overwrites
		// the result with 250 further down.
		GlobalValues.getInstance().nRPM = (int)(GlobalValues.getInstance().nSensorRPM * (Float.parseFloat(GlobalValues.getInstance().rpm)));

		// Compares against the previous frame's forward before replacing it: 1 when it grew, 2
		// when it shrank, 0 when unchanged.
		if(GlobalValues.getInstance().nForward < forward)
		{
			GlobalValues.getInstance().nStatusEncoder = 1;
		}
		else if(GlobalValues.getInstance().nForward > forward)
		{
			GlobalValues.getInstance().nStatusEncoder = 2;
		}
		else
		{
			GlobalValues.getInstance().nStatusEncoder = 0;
		}
		
		GlobalValues.getInstance().nSensorEncoder = lTemp;
		GlobalValues.getInstance().nForward = forward;
		
		// 8bit 0
		if( (rcvBuffer[9] & 0x4) == 0x4)
		{
			GlobalValues.getInstance().bSensorBackS = true;
			GlobalValues.getInstance().nDelaySensorBackS = System.currentTimeMillis();
		}
		else
		{
			// BackS stays on until 500 ms have passed since its bit was last set; forN and forS
			// below clear at once.
			if(GlobalValues.getInstance().nDelaySensorBackS + 500 < System.currentTimeMillis())
				GlobalValues.getInstance().bSensorBackS = false;
		}
		if( (rcvBuffer[9] & 0x1) == 0x1)
		{
			GlobalValues.getInstance().bSensorForN = true;  // 정지
			GlobalValues.getInstance().nDelaySensorN = System.currentTimeMillis();
		}
		else
		{
			GlobalValues.getInstance().bSensorForN = false;
		}
		if( (rcvBuffer[9] & 0x2) == 0x2)
		{
			GlobalValues.getInstance().bSensorForS = true;
			GlobalValues.getInstance().nDelaySensorS = System.currentTimeMillis();
		}
		else
		{
			GlobalValues.getInstance().bSensorForS = false;
		}
		
		// 8bit 1
		if (GlobalValues.getInstance().car_type.equals("2종자동"))
		{
			// For this car type, gear comes from byte 13, and bit 2 wins over bit 1, so a value of
			// 3 gives "2"; other types read byte 10.
			if (((rcvBuffer[13] & 0x1) == 0x1) || ((rcvBuffer[13] & 0x2) == 0x2))
			{
				if (((rcvBuffer[13] & 0x2) == 0x2)) // 2단
				{
					GlobalValues.getInstance().SensorGear = "2";
				}
               else // 1단
				{
					GlobalValues.getInstance().SensorGear = "1";
				}
			} 
			else
			{
				GlobalValues.getInstance().SensorGear = "0";
			} 
		}
		else
		{			
			// Any back_transmission other than DEFAULT inverts what the reverse bit means.
			if(GlobalValues.getInstance().back_transmission.equals("DEFAULT")){
				if( (rcvBuffer[10] & 0x2) == 0x2)
				{
					GlobalValues.getInstance().SensorGear = "7"; // 후진
				}	
				else
				{
					GlobalValues.getInstance().SensorGear = "0";
				}
			}
			else
			{
				if( (rcvBuffer[10] & 0x2) == 0x2)
				{
					GlobalValues.getInstance().SensorGear = "0";
				}	
				else
				{
					GlobalValues.getInstance().SensorGear = "7"; // 후진
				}
			}
			
			// Forward gears are read only when not in reverse and overwrite the provisional "0";
			// bit 4 wins over bit 8.
			if(!GlobalValues.getInstance().SensorGear.equals("7"))
			{
				if( (rcvBuffer[10] & 0x4) == 0x4)
				{
					GlobalValues.getInstance().SensorGear = "1"; // 1단
				}	
				else if( (rcvBuffer[10] & 0x8) == 0x8)
				{
					GlobalValues.getInstance().SensorGear = "2"; // 2단
				}
				else
				{
					GlobalValues.getInstance().SensorGear = "0";
				}
			}
		}
		// 8bit 2
		if( (rcvBuffer[11] & 0x1) == 0x1)
		{
			GlobalValues.getInstance().bSensorBelt = false; // 안전밸트 체결됨
		}
		else
		{
			GlobalValues.getInstance().bSensorBelt = true; // 안전밸트 체결안됨
		}
		if( (rcvBuffer[11] & 0x2) == 0x2)
		{
			GlobalValues.getInstance().bSensorSidebrake = true;  // 사이드 열림
		}
		else
		{
			GlobalValues.getInstance().bSensorSidebrake = false;
		}
		
		// 8bit 3
		if( (rcvBuffer[12] & 0x3) == 0x3)
		{
			// Both bits together mean hazard. A frame with neither bit clears the indicator only
			// once all three timestamps are more than 500 ms old, so the off half of a blink does
			// not reset it.
			GlobalValues.getInstance().nDelayWinkerDanger = System.currentTimeMillis();
			GlobalValues.getInstance().nSensorWinker = 3; 		//	비상점멸
		}
		else
		{
			if( (rcvBuffer[12] & 0x1) == 0x1)
			{
				GlobalValues.getInstance().nDelayWinkerLeft = System.currentTimeMillis();
				GlobalValues.getInstance().nSensorWinker = 1; 	//	좌
			}
			else if((rcvBuffer[12] & 0x2) == 0x2)
			{
				GlobalValues.getInstance().nDelayWinkerRight = System.currentTimeMillis();
				GlobalValues.getInstance().nSensorWinker = 2; 	//	우
			}
			else
			{
				if(GlobalValues.getInstance().nDelayWinkerDanger + 500 < System.currentTimeMillis() 
						&& GlobalValues.getInstance().nDelayWinkerLeft + 500 < System.currentTimeMillis() 
						&& GlobalValues.getInstance().nDelayWinkerRight + 500 < System.currentTimeMillis())
				{
					GlobalValues.getInstance().nSensorWinker = 0; 	//	OFF
				}
			}
		}
		
		// 8bit 4
		if( (rcvBuffer[12] & 0x10) == 0x10)
		{
			GlobalValues.getInstance().bSensorKey = true; // 키 체결
			
			// 키 체결시 RPM 값을 250으로 설정
			GlobalValues.getInstance().nRPM = 250;
		}
		else
		{
			GlobalValues.getInstance().bSensorKey = false; // 키 미체결
		}

		// The wiper bit is active low: a clear 0x20 means running, and a set bit still reports
		// running for 2000 ms after the last clear one.
		if( (rcvBuffer[12] & 0x20) != 0x20)
		{
			GlobalValues.getInstance().nDelayWiper = System.currentTimeMillis();
			GlobalValues.getInstance().bSensorWiper = true; // 와이퍼 동작
		}
		else
		{
			if(GlobalValues.getInstance().nDelayWiper + 2000 < System.currentTimeMillis())
				GlobalValues.getInstance().bSensorWiper = false; // 와이퍼 미동작
			else
				GlobalValues.getInstance().bSensorWiper = true; // set while held too, so the inversion below starts from the held state
		}
		
		// Applied after the hold logic, so a non-DEFAULT setting inverts the held result as well.
		if(!GlobalValues.getInstance().wiper.equals("DEFAULT")){
			GlobalValues.getInstance().bSensorWiper = !GlobalValues.getInstance().bSensorWiper;
		}
		//계기등 
		if ((rcvBuffer[12] & 0x8) == 0x8)
		{
			GlobalValues.getInstance().nSensorHeadlight = 2;
		}
		else if ((rcvBuffer[12] & 0x4) == 0x4) // 전조등
		{
			GlobalValues.getInstance().nSensorHeadlight = 1; // 전조등 동작
		}
		else 
		{
			GlobalValues.getInstance().nSensorHeadlight = 0; // 전조등 미동작
		}
		
		
		// A non-DEFAULT setting recomputes from inverted bits: byte 12 = 0x04 gives 1 under
		// DEFAULT but 2 here, since bit 8 is clear.
		if(!GlobalValues.getInstance().headlight.equals("DEFAULT")){
			
			if ((rcvBuffer[12] & 0x8) != 0x8)
			{
				GlobalValues.getInstance().nSensorHeadlight = 2;
			}
			else if ((rcvBuffer[12] & 0x4) != 0x4) // 전조등
			{
				GlobalValues.getInstance().nSensorHeadlight = 1; // 전조등 동작
			}
			else 
			{
				GlobalValues.getInstance().nSensorHeadlight = 0; // 전조등 미동작
			}
			
		}
		
		// Called after every sensor field for this frame has been written.
		MagCore.getInstance().CheckMag();
	}
}
