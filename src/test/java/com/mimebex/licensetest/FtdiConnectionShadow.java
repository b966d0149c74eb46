package com.mimebex.licensetest;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * The FTDI chip as a test shadow of UsbDeviceConnection: bulk IN reads take the packets queued in
 * IN, bulk OUT writes collect in OUT, and control transfers are recorded as {request, value,
 * index}. Robolectric's own shadow sends IN and OUT through one pipe.
 */
@Implements(UsbDeviceConnection.class)
public class FtdiConnectionShadow extends ShadowUsbDeviceConnection {
	public static final LinkedBlockingQueue<byte[]> IN = new LinkedBlockingQueue<byte[]>();
	public static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	public static final List<int[]> CONTROL = new CopyOnWriteArrayList<int[]>();
	/** Reads made with nothing queued: each one comes after the app handled what it read before. */
	static volatile long idleReads;

	public static void Reset() {
		IN.clear();
		OUT.reset();
		CONTROL.clear();
	}

	/** One chip packet: the two modem-status bytes, then the payload. */
	public static void Send(byte[] payload) {
		byte[] p = new byte[payload.length + 2];
		p[0] = 0x01;
		p[1] = 0x60;
		System.arraycopy(payload, 0, p, 2, payload.length);
		IN.add(p);
	}

	/** Sends one chip packet and waits until the app has handled it and reads again. */
	public static void SendAndWait(byte[] payload) {
		long seen;
		synchronized (IN) {
			Send(payload);
			seen = idleReads;
		}
		AppTestBase.WaitFor(() -> idleReads > seen);
	}

	public static byte[] Written() {
		synchronized (OUT) {
			return OUT.toByteArray();
		}
	}

	public static UsbDevice Device(int vendorId) {
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface intf = new UsbInterface(0, 0, "serial", 255, 255, 255);
		intf.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration conf = new UsbConfiguration(1, "conf", 0x80, 50);
		conf.setInterfaces(new Parcelable[] {intf});
		return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x6001, 0, 0, 0, "FTDI", "FT232R",
				"6.00", new UsbConfiguration[] {conf}, "A700", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return true;
	}

	@Implementation
	protected void close() {
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		CONTROL.add(new int[] {request, value, index});
		return length;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
			byte[] p;
			synchronized (IN) {
				if (IN.isEmpty())
					idleReads++;
			}
			try {
				p = IN.poll(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return -1;
			}
			if (p == null)
				return 0;
			System.arraycopy(p, 0, buffer, offset, p.length);
			return p.length;
		}
		synchronized (OUT) {
			OUT.write(buffer, offset, length);
		}
		return length;
	}
}
