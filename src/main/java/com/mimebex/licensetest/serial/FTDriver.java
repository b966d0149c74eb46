package com.mimebex.licensetest.serial;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB-serial driver for the FTDI chip (vendor 0x0403) that carries the sensor board and the RF
 * receiver. Serial settings are staged with the setSerialProperty... calls and sent to the chip by
 * setSerialPropertyToChip. Each packet the chip sends starts with two modem-status bytes, which
 * read() strips.
 */
public class FTDriver {
	private static final int FTDI_VID = 0x0403;

	private static final int REQTYPE_HOST_TO_DEVICE = 0x40;
	private static final int SIO_RESET = 0;
	private static final int SIO_SET_FLOW_CTRL = 2;
	private static final int SIO_SET_BAUD_RATE = 3;
	private static final int SIO_SET_DATA = 4;

	private static final int CONTROL_TIMEOUT = 1000;
	private static final int READ_TIMEOUT = 100;
	private static final int WRITE_TIMEOUT = 1000;
	private static final int STATUS_LENGTH = 2;

	// Sub-integer part of the baud divisor in eighths, as the chip encodes it.
	private static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

	private final UsbManager mManager;
	private PendingIntent mPermissionIntent = null;
	private UsbDevice mDevice = null;
	private UsbDeviceConnection mConnection = null;
	private UsbInterface mInterface = null;
	private UsbEndpoint mEndpointIn = null;
	private UsbEndpoint mEndpointOut = null;
	private byte[] mReadBuffer = new byte[64];
	private FTDICHIPTYPE mChipType = FTDICHIPTYPE.NONE;

	private int mSerialProperty = 8;
	private int mFlowControl = 0;

	public FTDriver(UsbManager manager) {
		mManager = manager;
	}

	public void setPermissionIntent(PendingIntent pi) {
		mPermissionIntent = pi;
	}

	/**
	 * Opens the first FTDI device at the given baud rate. Without permission it asks for it and
	 * returns false.
	 */
	public boolean begin(int baudrate) {
		for (UsbDevice device : mManager.getDeviceList().values()) {
			if (device.getVendorId() != FTDI_VID)
				continue;
			if (!mManager.hasPermission(device)) {
				if (mPermissionIntent != null)
					mManager.requestPermission(device, mPermissionIntent);
				return false;
			}
			return open(device, baudrate);
		}
		return false;
	}

	private boolean open(UsbDevice device, int baudrate) {
		UsbDeviceConnection connection = mManager.openDevice(device);
		if (connection == null || device.getInterfaceCount() == 0)
			return false;
		UsbInterface intf = device.getInterface(0);
		if (!connection.claimInterface(intf, true)) {
			connection.close();
			return false;
		}
		mEndpointIn = null;
		mEndpointOut = null;
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
				continue;
			if (ep.getDirection() == UsbConstants.USB_DIR_IN)
				mEndpointIn = ep;
			else
				mEndpointOut = ep;
		}
		if (mEndpointIn == null || mEndpointOut == null) {
			connection.releaseInterface(intf);
			connection.close();
			return false;
		}
		mReadBuffer = new byte[Math.max(mEndpointIn.getMaxPacketSize(), STATUS_LENGTH + 1)];
		mChipType = ChipType(device.getProductId());
		mDevice = device;
		mInterface = intf;
		mConnection = connection;

		connection.controlTransfer(REQTYPE_HOST_TO_DEVICE, SIO_RESET, 0, 1, null, 0, CONTROL_TIMEOUT);
		setBaudrate(baudrate, 1);
		return true;
	}

	private static FTDICHIPTYPE ChipType(int productId) {
		switch (productId) {
		case 0x6001:
			return FTDICHIPTYPE.FT232RL;
		case 0x6010:
			return FTDICHIPTYPE.FT2232HL;
		case 0x6011:
			return FTDICHIPTYPE.FT4232HL;
		case 0x6014:
			return FTDICHIPTYPE.FT232H;
		case 0x6015:
			return FTDICHIPTYPE.FT230X;
		default:
			return FTDICHIPTYPE.NONE;
		}
	}

	/**
	 * The divisor of the chip's 3 MHz clock goes out in eighths: the whole part in the low bits of
	 * value, the fraction code in bits 14-15 of value and bit 0 of index.
	 */
	private boolean setBaudrate(int baudrate, int channel) {
		int divisor8 = (int) ((3000000L * 8 + baudrate / 2) / baudrate);
		int code = FRACTION_CODE[divisor8 & 7];
		int value = (divisor8 >> 3) | ((code & 3) << 14);
		int index = code >> 2;
		// Multi-port chips take the port number in the high byte of index.
		if (mChipType == FTDICHIPTYPE.FT2232HL || mChipType == FTDICHIPTYPE.FT4232HL)
			index = (index << 8) | channel;
		return mConnection.controlTransfer(REQTYPE_HOST_TO_DEVICE, SIO_SET_BAUD_RATE, value, index,
				null, 0, CONTROL_TIMEOUT) >= 0;
	}

	public boolean isConnected() {
		return mConnection != null;
	}

	/**
	 * Reads one packet and returns the number of payload bytes put into buf, 0 when nothing came.
	 */
	public int read(byte[] buf) {
		UsbDeviceConnection connection = mConnection;
		if (connection == null)
			return 0;
		int len = connection.bulkTransfer(mEndpointIn, mReadBuffer, mReadBuffer.length, READ_TIMEOUT);
		if (len <= STATUS_LENGTH)
			return 0;
		int n = Math.min(len - STATUS_LENGTH, buf.length);
		System.arraycopy(mReadBuffer, STATUS_LENGTH, buf, 0, n);
		return n;
	}

	public int write(byte[] buf) {
		return write(buf, buf.length);
	}

	public int write(byte[] buf, int length) {
		UsbDeviceConnection connection = mConnection;
		if (connection == null)
			return -1;
		return connection.bulkTransfer(mEndpointOut, buf, length, WRITE_TIMEOUT);
	}

	public void end() {
		UsbDeviceConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			connection.releaseInterface(mInterface);
			connection.close();
		}
	}

	public void usbDetached(Intent intent) {
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (device != null && mDevice != null && device.getDeviceName().equals(mDevice.getDeviceName())) {
			end();
			mDevice = null;
		}
	}

	public void setSerialPropertyDataBit(int dataBits, int channel) {
		mSerialProperty = (mSerialProperty & ~0xFF) | (dataBits & 0xFF);
	}

	public void setSerialPropertyParity(int parity, int channel) {
		mSerialProperty = (mSerialProperty & ~0x700) | (parity & 0x700);
	}

	public void setSerialPropertyStopBits(int stopBits, int channel) {
		mSerialProperty = (mSerialProperty & ~0x1800) | (stopBits & 0x1800);
	}

	public void setSerialPropertyBreak(int brk, int channel) {
		mSerialProperty = (mSerialProperty & ~0x4000) | (brk & 0x4000);
	}

	public void setFlowControl(int channel, int flowControl) {
		mFlowControl = flowControl;
	}

	/**
	 * Sends the staged line settings and flow control to the chip.
	 */
	public boolean setSerialPropertyToChip(int channel) {
		UsbDeviceConnection connection = mConnection;
		if (connection == null)
			return false;
		boolean bData = connection.controlTransfer(REQTYPE_HOST_TO_DEVICE, SIO_SET_DATA, mSerialProperty,
				channel, null, 0, CONTROL_TIMEOUT) >= 0;
		boolean bFlow = connection.controlTransfer(REQTYPE_HOST_TO_DEVICE, SIO_SET_FLOW_CTRL, 0,
				mFlowControl | channel, null, 0, CONTROL_TIMEOUT) >= 0;
		return bData && bFlow;
	}
}
