/*
 * Holds the app's shared, mutable state in one object: public fields for settings, the loaded
 * course and car data, connection flags and the latest sensor readings. Callers reach it through
 * getInstance, which creates the object on first use and then keeps returning it, so a write made
 * from one screen or handler is what every other reader sees. The constructor gives each field a
 * starting value, mostly the string "0", an empty string, false or 0, before any other code writes
 * to it.
 */
package com.mimebex.licensetest;

import java.util.ArrayList;

public class GlobalValues {
	public String Version;
	public String SchoolName;

	/**
	 * sPSdata starts as an empty list rather than null, so callers can add to it or loop over it
	 * before any data is loaded.
	 */
	public ArrayList<String> sPSdata;

	public String psTitle;
	public String psManyCsNo;
	public String psCsNo;
	public String psDerailNo;
	public String psDirectly;
	public String psInMgNo;
	public String psOutMgNo;
	public String psUp;
	public String psSt;
	public String psDn;
	
	public String psBMin;
	public String psBMax;
	public String psEx1;
	public String psEx2;
	public String psArrow;
	public String psDangerCheck;
	public String psDangerMax;
	public int nDangerNo;

	public String psContText;
	/**
	 * MainActivity's car-number dialog accepts typed text only if it equals one of these strings
	 * exactly, and then copies that text into sCarNo.
	 */
	public ArrayList<String> sAllCarNo;
	public String sCarNo;
	public String sSchoolCode;
	public String sTotalSec;
	public String sKindSound;
	
	public String server_ip;
	public String server_port;
	public String wifi_name;
	public String wifi_password;

	public String ignore_mag_len;
	public String search_mag_len;

	public String rfNo;
	
	public String car_type;
	public String fm_bb;
	public String bm_bt;
	public String fm_fb;
	public String fm_ft;
	public String fm_bt;
	public String pulse;
	public String rpm;
	public String start_key;
	public String default_rpm;
	public String speedset;
	public String headlight;
	public String wiper;
	public String back_transmission;
	
	
	public boolean bIsMyCommand;
	public String sSignalNo;
	public boolean bRecvRf;
	public long nDelayRecvRf;
	public boolean bSendRf;
	public long nDelaySendRf;
	
	public int nDerailBit;
	public String studentNo;
	/**
	 * fGasokdo is not set in the constructor, so it starts at 0.0f from Java's default field
	 * value.
	 */
	public float fGasokdo;
	public boolean bIsTesting;
	public boolean bConnectSoc;
	public long lJinipForward;
	public long lMagamForward;
	
	public boolean bConnectBluetooth;
	public String sBluetoothAddress;
	
	public long lastSensorRecvTime;
	public float fSpeed;
	/**
	 * nOldSensorEncoder, nSensorSec, nSensorHandle and bOldSecEngineOn have no access modifier, so
	 * only classes in this package can read or write them.
	 */
	long nOldSensorEncoder;
	public long nSensorEncoder;
	public long nForward;
	int nSensorSec;
	public int nStatusEncoder;
	public int nSensorRPM;
	public int nRPM;
	
	public String SensorGear;
	public int nSensorWinker;
	public int nSensorHeadlight;
	int nSensorHandle;
	public int nSensorClutch;
	public int nSensorBrake;
	public int nSensorAccel;
	
	boolean bOldSecEngineOn;
	public boolean bEngineOn;
	public boolean bSensorKey;
	public boolean bDelaySensorKey;
	public boolean bSensorKeyOn;
	public boolean bSensorWiper;
	public boolean bSensorDoor;
	public boolean bSensorBelt;
	public boolean bSensorSidebrake;
	public boolean bSensorForN;
	public boolean bSensorForS;
	public boolean bSensorBackS;
	
	public long nDelayWinkerLeft;
	public long nDelayWinkerRight;
	public long nDelayWinkerDanger;
	public long nDelayWiper;
	
	public long nDelaySensorBackS;
	public long nDelaySensorN;
	public long nDelaySensorS;
	
	public boolean isContentStart;
	
	/**
	 * The single shared instance, created by getInstance; the public constructor can still build
	 * separate objects that share none of these fields.
	 */
	private static GlobalValues gv_instance = null;

	public GlobalValues() {
		Version = "";
		SchoolName = "";
		
		sPSdata = new ArrayList<String>();

		psTitle = "";
		// The course fields from psManyCsNo through psDangerMax start as "0" rather than empty, so
		// they already hold a numeric-looking value before any data arrives.
		psManyCsNo = "0";
		psCsNo = "0";
		psDerailNo = "0";
		psDirectly = "0";
		psInMgNo = "0";
		psOutMgNo = "0";
		psUp = "0";
		psSt = "0";
		psDn = "0";
		psBMin = "0";
		psBMax = "0";
		psEx1 = "0";
		psEx2 = "0";
		psArrow = "0";
		psDangerCheck = "0";
		psDangerMax = "0";
		nDangerNo = 0;
		
		psContText = "";
		sAllCarNo = new ArrayList<String>();
		sCarNo = "";
		sSchoolCode = "";
		// sTotalSec starts at "10000" and sKindSound at "KOR"; these are the only string defaults
		// that are neither empty nor "0".
		sTotalSec = "10000";
		sKindSound = "KOR";
		
		server_ip = "";
		server_port = "";
		wifi_name = "";
		wifi_password = "";
		
		ignore_mag_len = "";
		search_mag_len = "";

		rfNo = "";
		
		car_type = "";
		fm_bb = "0";
		bm_bt = "0";
		fm_fb = "0";
		fm_ft = "0";
		fm_bt = "0";
		pulse = "";
		rpm = "";
		start_key = "";
		default_rpm = "";
		speedset = "";
		headlight = "";
		wiper = "";
		back_transmission = "";		
		
		bIsMyCommand = false;
		sSignalNo = "";
		bRecvRf = false;
		nDelayRecvRf = 0;
		bSendRf = false;
		nDelaySendRf = 0;
		
		nDerailBit = 0;
		studentNo = "";
		bIsTesting = false;
		bConnectSoc = false;
		lJinipForward = 0;
		lMagamForward = 0;
		
		bConnectBluetooth = false;
		sBluetoothAddress = "";
		lastSensorRecvTime = 0;
		fSpeed = 0;
		nOldSensorEncoder = 0;
		nSensorEncoder = 0;
		nForward = 0;
		nSensorSec = 0;
		nStatusEncoder = 0;
		nSensorRPM = 0;
		nRPM = 0;
		
		SensorGear = "0";
		nSensorWinker = 0;
		nSensorHeadlight = 0;
		nSensorHandle = 0;
		nSensorClutch = 0;
		nSensorBrake = 0;
		nSensorAccel = 0;
		
		bOldSecEngineOn = false;
		bEngineOn = false;
		bSensorKey = false;
		bDelaySensorKey = false;
		bSensorKeyOn = false;
		bSensorWiper = false;
		bSensorDoor = false;
		bSensorBelt = false;
		bSensorSidebrake = false;
		bSensorForN = false;
		bSensorForS = false;
		bSensorBackS = false;
		nDelayWinkerLeft = 0;
		nDelayWinkerRight = 0;
		nDelayWinkerDanger = 0;
		nDelayWiper = 0;
		nDelaySensorBackS = 0;
		nDelaySensorN = 0;
		nDelaySensorS = 0;
		
		isContentStart = false;
	}

	/**
	 * Creates the object on the first call only, and every later call returns that same object, so
	 * all the fields above act as app-wide state.
	 */
	public static GlobalValues getInstance() {
		if (gv_instance == null)
			gv_instance = new GlobalValues();

		return gv_instance;
	}

}
