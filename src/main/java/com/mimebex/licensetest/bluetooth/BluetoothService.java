/*
 * Keeps at most one ConnectThread in mConnectThread, guarded by this object's lock. connect stops
 * any previous thread before it starts a new one. The new thread opens the socket, reports the
 * state, then reads until the stream ends or fails. write hands bytes to whichever thread is
 * current. A thread closed by stop or connect is marked canceled, so only a drop it hits by itself
 * is reported.
 */
package com.mimebex.licensetest.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.mimebex.licensetest.MainActivity;
import com.mimebex.licensetest.comm.UsbReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth link to the sensor board over an RFCOMM serial-port (SPP) socket. The connection is
 * made on its own thread; MainActivity hears of it through MESSAGE_STATE_CHANGE with arg1 3
 * (connected) or 4 (failed or dropped). Received bytes go to UsbReceiver like the USB and Wi-Fi
 * bytes.
 */
public class BluetoothService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_CONNECTED = 3;
	public static final int STATE_DISCONNECTED = 4;

	private final Handler mHandler;
	private ConnectThread mConnectThread = null;

	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * The old thread is stopped first, and because it is canceled it sends no STATE_DISCONNECTED
	 * that could arrive after the new connection's state.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		stop();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
	}

	/**
	 * The reference is taken under the lock but used outside it, so a slow write doesn't hold up
	 * connect or stop. Bytes sent before the socket is open are dropped, since mOutStream is still
	 * null.
	 */
	public void write(byte[] out) {
		ConnectThread thread;
		synchronized (this) {
			thread = mConnectThread;
		}
		if (thread != null)
			thread.write(out);
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void SendState(int _state) {
		mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, _state, -1).sendToTarget();
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;
		private OutputStream mOutStream;
		private volatile boolean mCanceled = false;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			InputStream in;
			try {
				if (mSecure)
					mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				else
					mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				in = mSocket.getInputStream();
				mOutStream = mSocket.getOutputStream();
			} catch (IOException e) {
				// A stop() during connect closes the socket and makes connect throw; mCanceled
				// tells that case apart from a real failure.
				close();
				if (!mCanceled)
					SendState(STATE_DISCONNECTED);
				return;
			}
			SendState(STATE_CONNECTED);

			byte[] buffer = new byte[1024];
			try {
				int len;
				// read returns -1 once the remote side closes the stream, and throws once the
				// socket is closed; either one ends the loop.
				while ((len = in.read(buffer)) >= 0) {
					if (len > 0) {
						// buffer is reused by the next read, so each chunk is copied into an array
						// of exactly len bytes before it is handed on.
						byte[] rbuf = new byte[len];
						System.arraycopy(buffer, 0, rbuf, 0, len);
						UsbReceiver.getInstance().PutBuffer(rbuf);
					}
				}
			} catch (IOException e) {
			}
			close();
			if (!mCanceled)
				SendState(STATE_DISCONNECTED);
		}

		void write(byte[] out) {
			try {
				if (mOutStream != null) {
					mOutStream.write(out);
					mOutStream.flush();
				}
			} catch (IOException e) {
			}
		}

		void cancel() {
			mCanceled = true;
			close();
		}

		private void close() {
			try {
				if (mSocket != null)
					mSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
