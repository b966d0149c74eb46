/*
 * Exercises MainActivity through AppTestBase's splash-then-main start, one link at a time. The
 * tests cover the car number dialog and its saved setup, and a second main screen that shares the
 * database. They also cover Bluetooth picking with data through Robolectric's shadow socket, the
 * FTDI chip through FtdiConnectionShadow, and Wi-Fi through a local ServerSocket standing in for
 * the control room. Frames builds every board and RF frame the links carry. Bytes reach the app on
 * other threads, so the checks go through WaitFor, which also idles the main looper, or through
 * SendAndWait, rather than asserting right after a send.
 */
package com.mimebex.licensetest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mimebex.licensetest.comm.UsbReceiver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/**
	 * Opens the car number dialog, types the number and confirms. Idling the main looper
	 * afterwards lets work posted by the confirm finish before callers assert.
	 */
	private void EnterCarNo(Activity main, String carNo) {
		((Button) main.findViewById(R.id.ButtonCarNo)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditAdmin)).setText(carNo);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void carNumberDialogSetsListedCarOnly() throws Exception {
		Activity main = StartMain().get();
		assertEquals("1호차\n1종보통\n", Text(main, R.id.TextDetail));

		EnterCarNo(main, "3");
		assertEquals("3호차\n2종자동\n", Text(main, R.id.TextDetail));
		// Choosing car 3 is also written to setup.jwm in DATA, whose first field becomes 3.
		assertTrue(new String(Files.readAllBytes(new File(DATA, "setup.jwm").toPath())).startsWith("3,00,"));

		// 9 is not a listed car, so the toast appears, and sCarNo and the detail text keep car 3.
		EnterCarNo(main, "9");
		assertEquals("선택한 호차가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("3", GlobalValues.getInstance().sCarNo);
		assertEquals("3호차\n2종자동\n", Text(main, R.id.TextDetail));
	}

	@Test
	public void mainScreenOpenedAgainKeepsDatabaseWhenOldOneCloses() {
		ActivityController<SplashActivity> splash = StartSplash();
		ActivityController<MainActivity> old = StartMain(splash);
		// A second main screen starts while the first is still open. clsDatabase is a static field
		// shared by both, and the car lookup after the old one is destroyed shows the new one can
		// still use it.
		Activity main = Track(Robolectric.buildActivity(MainActivity.class, new Intent("com.mimebex.licensetest.MainActivity")).setup()).get();
		old.pause().stop().destroy();
		EnterCarNo(main, "2");
		assertEquals("2호차\n2종보통\n", Text(main, R.id.TextDetail));
	}

	/**
	 * Makes the address the adapter's only bonded device, named BOARD, with the adapter enabled,
	 * so DeviceListActivity lists it as paired.
	 */
	private BluetoothDevice Board(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName("BOARD");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	@Test
	public void bluetoothPickConnectSaveParseAndDrop() throws Exception {
		BluetoothDevice device = Board("00:11:22:33:44:55");
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
		Activity main = StartMain().get();

		((Button) main.findViewById(R.id.ButtonBluetooth)).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());

		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
		((Button) list.get().findViewById(R.id.button_scan)).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Delivered to the picker's ACTION_FOUND receiver once the main looper idles. The device
		// was never bonded, so it becomes the one row in new_devices.
		list.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();
		ListView newDevices = list.get().findViewById(R.id.new_devices);
		assertEquals(1, newDevices.getAdapter().getCount());

		ListView paired = list.get().findViewById(R.id.paired_devices);
		assertEquals("BOARD\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
		// Tapping the paired row sets RESULT_OK with the address, and receiveResult hands that
		// intent back to main as the picker's result.
		shadowOf(paired).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());

		WaitFor(() -> Text(main, R.id.ButtonBluetooth).equals("블루투스 연결됨"));
		assertTrue(GlobalValues.getInstance().bConnectBluetooth);
		// The connection is saved: column 1 holds 1, matching car 1 shown at start, and column 2
		// holds the address.
		Cursor c = MainActivity.clsDatabase.SqlSelectDB("SELECT * FROM bluetoothdb");
		assertEquals("1", c.getString(1));
		assertEquals("00:11:22:33:44:55", c.getString(2));

		// The sensor frame is written into the input stream of the device's shadow socket, which
		// ConnectThread reads and passes to UsbReceiver. Byte 10 0x08 and winker bits 0x02 show up
		// as gear 2 and nSensorWinker 2.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		socket.getInputStreamFeeder().write(Frames.Sensor(0, 0, 0x08, 0, Frames.WIPER_OFF | 0x02));
		socket.getInputStreamFeeder().flush();
		WaitFor(() -> GlobalValues.getInstance().nSensorWinker == 2);
		assertEquals("2", GlobalValues.getInstance().SensorGear);

		// Closing the feeder ends the stream, so read returns -1. ConnectThread then closes and,
		// as it isn't canceled, reports STATE_DISCONNECTED.
		socket.getInputStreamFeeder().close();
		WaitFor(() -> Text(main, R.id.ButtonBluetooth).equals("블루투스 연결되지않음"));
		assertFalse(GlobalValues.getInstance().bConnectBluetooth);
	}

	@Test
	public void savedBluetoothAddressPerCarRedialsAndLongPressResets() throws Exception {
		Board("00:11:22:33:44:55");
		Activity main = StartMain().get();
		// Saves the address for the current car 1. Car 2 has no address and shows the plain label,
		// while car 1 shows the address.
		GlobalValues.getInstance().sBluetoothAddress = "00:11:22:33:44:55";
		MainActivity.clsDatabase.SetBluetooth();
		EnterCarNo(main, "2");
		assertEquals("      블루투스연결", Text(main, R.id.ButtonBluetooth));
		EnterCarNo(main, "1");
		assertEquals("00:11:22:33:44:55", Text(main, R.id.ButtonBluetooth));

		Button bt = main.findViewById(R.id.ButtonBluetooth);
		bt.performClick();
		WaitFor(() -> Text(main, R.id.ButtonBluetooth).equals("블루투스 연결됨"));

		// stop() cancels the thread, and a canceled thread sends no STATE_DISCONNECTED, so the
		// flag is cleared by hand before the long press resets the saved address.
		MainActivity.mBluetoothService.stop();
		GlobalValues.getInstance().bConnectBluetooth = false;
		bt.performLongClick();
		assertEquals("Bluetooth Reset!!", Text(main, R.id.ButtonBluetooth));
		assertEquals("", GlobalValues.getInstance().sBluetoothAddress);
	}

	@Test
	@Config(shadows = FtdiConnectionShadow.class)
	public void usbSerialOpensFeedsParserAndCloses() throws Exception {
		// The shadow's queues are static and outlive a test, so they are emptied first.
		FtdiConnectionShadow.Reset();
		// Vendor 0x0403 matches FTDriver's FTDI_VID, and the true flag grants permission, so begin
		// opens the chip at once.
		UsbDevice chip = FtdiConnectionShadow.Device(0x0403);
		shadowOf(Usb()).addOrUpdateUsbDevice(chip, true);
		ActivityController<MainActivity> main = StartMain();
		// CONTROL.get(0) is the reset and get(1) is the baud request. For 115200, divisor8 is
		// (24000000 + 57600) / 115200 = 208, which gives whole part 26 and fraction code 0, so
		// index is 0.
		assertTrue(main.get().mSerial.isConnected());
		// reset, 115200 baud (divisor 26), 8N1 on port 1, no flow control
		assertArrayEquals(new int[] {3, 26, 0}, FtdiConnectionShadow.CONTROL.get(1));
		// SIO_SET_DATA carries mSerialProperty's default 8 as value and channel 1 as index. The
		// flow request then has value 0 and index mFlowControl | 1 = 1.
		assertArrayEquals(new int[] {4, 8, 1}, FtdiConnectionShadow.CONTROL.get(2));
		assertArrayEquals(new int[] {2, 0, 1}, FtdiConnectionShadow.CONTROL.get(3));

		FtdiConnectionShadow.Send(Frames.Sensor(30, 0, 0x04, 0, 0x10 | 0x04));
		WaitFor(() -> GlobalValues.getInstance().bSensorKey);
		// Encoder 30 shows as nForward 3000, and 50 later shows as 5000. Gear byte 0x04 reads as
		// 1, and byte 12 0x14, with WIPER_OFF clear, gives key, headlight 1 and wiper on.
		assertEquals(3000, GlobalValues.getInstance().nForward);
		assertEquals("1", GlobalValues.getInstance().SensorGear);
		assertEquals(1, GlobalValues.getInstance().nSensorHeadlight);
		assertTrue(GlobalValues.getInstance().bSensorWiper);
		assertTrue(GlobalValues.getInstance().bSensorBelt);

		// a frame with a wrong sum is dropped
		long last = GlobalValues.getInstance().lastSensorRecvTime;
		byte[] bad = Frames.Sensor(50, 0, 0x02, 0, 0);
		// Raising the low checksum byte by one breaks the sum. SendAndWait returns once the reader
		// is idle again, so an unchanged lastSensorRecvTime shows the frame was read and dropped.
		bad[18]++;
		FtdiConnectionShadow.SendAndWait(bad);
		assertEquals(last, GlobalValues.getInstance().lastSensorRecvTime);
		// a frame split over two chip packets: each packet's status bytes are stripped
		byte[] frame = Frames.Sensor(50, 0, 0x08, 0, Frames.WIPER_OFF);
		// 7 and 13 bytes; Send wraps each part in its own two status bytes.
		FtdiConnectionShadow.Send(java.util.Arrays.copyOfRange(frame, 0, 7));
		FtdiConnectionShadow.Send(java.util.Arrays.copyOfRange(frame, 7, 20));
		WaitFor(() -> GlobalValues.getInstance().nForward == 5000);
		assertEquals("2", GlobalValues.getInstance().SensorGear);
		// a wiper wired the other way: the held state is inverted alike on every frame
		GlobalValues.getInstance().wiper = "REVERSE";
		FtdiConnectionShadow.SendAndWait(Frames.Sensor(50, 0, 0x08, 0, 0));
		for (int i = 0; i < 2; i++) {
			FtdiConnectionShadow.SendAndWait(Frames.Sensor(50, 0, 0x08, 0, Frames.WIPER_OFF));
			assertFalse(GlobalValues.getInstance().bSensorWiper);
		}
		GlobalValues.getInstance().wiper = "DEFAULT";

		// a test screen answers RF command 109 through the driver
		((Button) main.get().findViewById(R.id.ButtonTest)).performClick();
		Track(Robolectric.buildActivity(TestActivity.class, shadowOf(main.get()).getNextStartedActivity())).setup();
		// RF command 109 for car 1 with one data byte, 1 + 11 + 1 + 2 = 15 bytes in all.
		FtdiConnectionShadow.Send(Frames.Rf(1, 109, 0, (byte) 0));
		// 12 bytes are the four-byte prefix followed by the eight-byte answer.
		WaitFor(() -> FtdiConnectionShadow.Written().length >= 12);
		byte[] out = FtdiConnectionShadow.Written();
		assertArrayEquals(new byte[] {0x55, (byte) 0xFF, (byte) 0xF0, 0x0F}, java.util.Arrays.copyOfRange(out, 0, 4));
		// The answer's last two bytes, 0x6D 0x01, are 365 little-endian, the sum of the 0xFF, 1,
		// 109 and 0 before them.
		assertArrayEquals(new byte[] {(byte) 0xAA, 1, (byte) 0xFF, 1, 109, 0, 0x6D, 0x01}, java.util.Arrays.copyOfRange(out, 4, 12));

		main.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, chip));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.get().mSerial.isConnected());

		// attached again once the read loop has stopped: reopened and read
		Thread.sleep(300);
		main.get().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, chip));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().mSerial.isConnected());
		FtdiConnectionShadow.Send(Frames.Sensor(40, 0, 0x02, 0, Frames.WIPER_OFF));
		// Gear byte 0x02 reads as 7, which shows the reopened link is being read.
		WaitFor(() -> GlobalValues.getInstance().SensorGear.equals("7"));
	}

	@Test
	@Config(shadows = FtdiConnectionShadow.class)
	public void usbWithoutPermissionAsksAndOpensWhenGranted() {
		FtdiConnectionShadow.Reset();
		UsbDevice chip = FtdiConnectionShadow.Device(0x0403);
		// The false flag lists the chip without permission, so begin asks for it and fails, and
		// the toast reports no connection.
		shadowOf(Usb()).addOrUpdateUsbDevice(chip, false);
		ActivityController<MainActivity> main = StartMain();
		assertFalse(main.get().mSerial.isConnected());
		assertEquals("no connection", ShadowToast.getTextOfLatestToast());

		shadowOf(Usb()).addOrUpdateUsbDevice(chip, true);
		// With permission now granted, the permission broadcast makes main open the chip.
		main.get().sendBroadcast(new Intent("com.mimebex.licensetest.USB_PERMISSION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().mSerial.isConnected());
	}

	@Test
	public void wifiConnectsParsesAnswersAndReconnects() throws Exception {
		// Port 0 takes a free port. The 10 s timeout makes accept fail, rather than hang, if the
		// app never dials.
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10000);
			ActivityController<SplashActivity> splash = StartSplash();
			// Set before the main screen starts; this is the address that the following accept
			// waits on.
			GlobalValues.getInstance().server_ip = "127.0.0.1";
			GlobalValues.getInstance().server_port = String.valueOf(server.getLocalPort());
			ActivityController<MainActivity> main = StartMain(splash);
			Socket room = server.accept();
			WaitFor(() -> Text(main.get(), R.id.TextSocket).equals("와이파이가 연결 되었습니다."));

			OutputStream toCar = room.getOutputStream();
			toCar.write(Frames.Sensor(0, 0, 0, 0, Frames.WIPER_OFF | 0x03));
			toCar.flush();
			WaitFor(() -> GlobalValues.getInstance().nSensorWinker == 3);

			((Button) main.get().findViewById(R.id.ButtonTest)).performClick();
			Track(Robolectric.buildActivity(TestActivity.class, shadowOf(main.get()).getNextStartedActivity())).setup();
			toCar.write(Frames.Rf(1, 109, 0, (byte) 0));
			toCar.flush();
			room.setSoTimeout(10000);
			InputStream fromCar = room.getInputStream();
			byte[] reply = new byte[8];
			// Reads up to 8 bytes for at most 10 s. It reads only what available() reports, so the
			// loop never blocks and keeps idling the main looper between tries.
			long end = System.currentTimeMillis() + 10000;
			int n = 0;
			while (n < 8 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (fromCar.available() > 0)
					n += fromCar.read(reply, n, 8 - n);
				Thread.sleep(20);
			}
			assertArrayEquals(new byte[] {(byte) 0xAA, 1, (byte) 0xFF, 1, 109, 0, 0x6D, 0x01}, reply);

			// Closing the room side ends the app's stream. The looper clock then moves on 2 s, and
			// the second accept takes the app's reconnect.
			room.close();
			WaitFor(() -> Text(main.get(), R.id.TextSocket).equals("와이파이 연결이 해제되었습니다."));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			server.accept().close();

			// the watchdog ends with the screen
			main.pause().stop().destroy();
			assertFalse(main.get().mMainHandler.hasMessages(0));
		}
	}
}
