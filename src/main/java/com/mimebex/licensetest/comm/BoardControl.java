/*
 * Sends fixed four-byte command frames to a board over Bluetooth or the FTDriver serial link,
 * through one shared instance. Each frame is 0x55, 0xFF, a command byte and that byte's bitwise
 * complement. The frame is built in a reused buffer and then written to whichever link the
 * GlobalValues flag selects. Init must supply the links before any command is sent.
 */
package com.mimebex.licensetest.comm;

import com.mimebex.licensetest.GlobalValues;
import com.mimebex.licensetest.bluetooth.BluetoothService;
import com.mimebex.licensetest.serial.FTDriver;

public class BoardControl {
	private static BoardControl bc_instance;
	private FTDriver mFTDriver = null;
	private BluetoothService mBluetoothService = null;
	/**
	 * Frame buffer reused by every command method, so it holds only the most recently built frame.
	 */
	byte[] outData = new byte[4];
	
	public static BoardControl getInstance() {
		if (bc_instance == null) {
			bc_instance = new BoardControl();
        }
        return bc_instance;
	}
	
	/**
	 * When bConnectBluetooth is set, the command methods write to the Bluetooth service with no
	 * null check, so it must be given here first. The FTDriver may be null, in which case serial
	 * writes are skipped.
	 */
	public void Init(FTDriver _FTDriver, BluetoothService _BluetoothService) {
		mFTDriver = _FTDriver;
		mBluetoothService = _BluetoothService;
	}
	
	public void Clear() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0xF0;
		// 0x0F is the complement of 0xF0, the same check-byte pattern the other commands compute.
		outData[3] = (byte)0x0F;
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
	
	public void GreenLight() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x09;
		// Complement check byte: ~0x09 gives 0xF6.
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
	
	public void RedLight() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x0A;
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
	
	public void YellowLight() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x0C;
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}

	public void SirenDanger() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x0E;
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
	
	public void SirenOff() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x08;
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
	
	public void SirenVerify() {
		outData[0] = (byte)0x55;
		outData[1] = (byte)0xFF;
		outData[2] = (byte)0x0D;
		outData[3] = (byte)(~outData[2]);
		
		if(GlobalValues.getInstance().bConnectBluetooth)
			mBluetoothService.write(outData);
		else if(mFTDriver != null)
			mFTDriver.write(outData);
	}
}
