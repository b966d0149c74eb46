/*
 * Runs the start screen: onCreate opens the local database, the sound system, the USB serial link
 * and the Bluetooth service, shows the selected car and its saved Bluetooth address, and routes
 * taps to the test screen, the setup screen, the car picker or a Bluetooth connect. Connection
 * events come back as messages to mMainHandler, which on a Bluetooth connect hands the serial
 * driver and the Bluetooth service to BoardControl and RfDataControl. onResume retries the USB
 * serial link, and a Wi-Fi watchdog message repeats while a server address is set. onDestroy then
 * closes these in turn. The car number and Bluetooth address live in the shared GlobalValues
 * object, which other screens also read.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mimebex.licensetest.bluetooth.BluetoothService;
import com.mimebex.licensetest.comm.BoardControl;
import com.mimebex.licensetest.comm.RfDataControl;
import com.mimebex.licensetest.comm.UsbReceiver;
import com.mimebex.licensetest.database.SQLDatabase;
import com.mimebex.licensetest.filecontrol.FileControl;
import com.mimebex.licensetest.serial.FTDriver;
import com.mimebex.licensetest.sound.SoundManager;

public class MainActivity extends Activity {
	private static final String ACTION_USB_PERMISSION = UsbReceiver.ACTION_USB_PERMISSION;
	/**
	 * Static, so other classes can reach the Bluetooth service created in onCreate; it is replaced
	 * each time onCreate runs.
	 */
	public static BluetoothService mBluetoothService = null;

	public static BluetoothAdapter mBluetoothAdapter = null;
	public static SQLDatabase clsDatabase = null;
	/**
	 * Set to this activity in onCreate, which gives other classes a Context to use.
	 */
	public static Context mContext = null;

	public FTDriver mSerial = null;
	private int mBaudrate;
	private int sec = 0;

	private static final int REQUEST_CONNECT_DEVICE = 1;

	/**
	 * Message codes for mMainHandler; of these, only MESSAGE_STATE_CHANGE is acted on here,
	 * alongside the plain codes 0 and 10.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_RESEND = 6;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Fades a tapped button from full to half opacity, as click feedback in on_click.
	 */
	private AlphaAnimation buttonClick = new AlphaAnimation(1.0F, 0.5F);

	private View.OnLongClickListener long_click = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long press on the Bluetooth button while disconnected forgets the stored address,
			// so the next tap opens the device list instead of reconnecting.
			switch (v.getId()) {
			case R.id.ButtonBluetooth:
				if (!GlobalValues.getInstance().bConnectBluetooth) {
					GlobalValues.getInstance().sBluetoothAddress = "";
					Button bt = (Button) findViewById(R.id.ButtonBluetooth);
					bt.setText("Bluetooth Reset!!");
				}
				break;
			}
			// Returning false leaves the long press unconsumed, so the framework can still deliver
			// the normal click when the finger lifts.
			return false;
		}

	};

	private View.OnClickListener on_click = new View.OnClickListener() {
		public void onClick(View v) {
			v.startAnimation(buttonClick);
			v.playSoundEffect(SoundEffectConstants.CLICK); // 버튼음

			switch (v.getId()) {
			case R.id.ButtonTest:
				Intent intent = new Intent(MainActivity.this,
						TestActivity.class);
				startActivity(intent);
				break;
			case R.id.ButtonCarNo:

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.one_edittext_box,
						(ViewGroup) findViewById(R.id.EditAdmin));
				final AlertDialog.Builder aDialog = new AlertDialog.Builder(
						MainActivity.this);
				aDialog.setTitle("호차를 입력하세요");
				aDialog.setView(layout);

				aDialog.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								EditText et;
								String strCarNo;

								et = (EditText) layout
										.findViewById(R.id.EditAdmin);
								strCarNo = et.getText().toString();

								boolean isCarno = false;

								// The typed text must equal an entry of sAllCarNo exactly: with
								// the list ["1","2"], typing "2" selects that car, while " 2" or
								// "3" matches nothing and only shows the toast.
								for (int i = 0; i < GlobalValues.getInstance().sAllCarNo
										.size(); i++) {
									if (strCarNo
											.equals(GlobalValues.getInstance().sAllCarNo
													.get(i))) {
										GlobalValues.getInstance().sCarNo = strCarNo;
										isCarno = true;
										break;
									}
								}

								// The loop has already updated sCarNo, so ShowDetail and
								// GetBluetooth read the new car; FileControl.ChangeCar runs first
								// and is given the main handler for its replies.
								if (isCarno) {
									FileControl fc = new FileControl(
											mMainHandler);
									fc.ChangeCar(strCarNo);
									ShowDetail();
									GetBluetooth();
								} else {
									Toast.makeText(MainActivity.this,
											"선택한 호차가 없습니다.", Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
				aDialog.setNegativeButton("취소", null).show();
				break;
			case R.id.ButtonBluetooth:
				BlueToothConnecting();
				break;
			case R.id.ButtonVer:
				Intent setup = new Intent(MainActivity.this,
						SetupTabActivity.class);
				startActivity(setup);
				break;

			}
		}
	};

	public Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Button bt = (Button) findViewById(R.id.ButtonBluetooth);

			// Wi-Fi watchdog: it reposts itself every 2000 ms whether or not the socket is
			// connected, so once started the check keeps repeating until onDestroy.
			if (0 == msg.what) {
				if (!SocketControl.getInstance().IsConnect()) {
					ShowSocket("와이파이 연결 시도중입니다.");
					SocketControl.getInstance().connect();
				}
				mMainHandler.sendEmptyMessageDelayed(0, 2000);
			}

			// Message 10 only redraws the car text, which lets other code ask for a refresh
			// through this handler.
			if (10 == msg.what) {
				ShowDetail();
			}

			// arg1 carries the new BluetoothService state; any state other than connected or
			// disconnected is ignored.
			if (msg.what == MESSAGE_STATE_CHANGE) {
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
					bt.setText("블루투스 연결됨");
					SoundManager.getInstance().MediaPlay(R.raw.blue_con);
					// On connect, the serial driver (which may not be connected) and the Bluetooth
					// service go to BoardControl, and the service goes to RfDataControl, before
					// the connected flag is set and clsDatabase.SetBluetooth is called.
					BoardControl.getInstance().Init(mSerial, mBluetoothService);
					RfDataControl.getInstance().InitBluetooth(mBluetoothService);
					GlobalValues.getInstance().bConnectBluetooth = true;
					clsDatabase.SetBluetooth();
					break;

				case BluetoothService.STATE_DISCONNECTED:
					SoundManager.getInstance().MediaPlay(R.raw.blue_dis);
					bt.setText("블루투스 연결되지않음");
					GlobalValues.getInstance().bConnectBluetooth = false;
					break;
				}
			}
		}
	};

	/**
	 * Shows status text sent from the socket code, which arrives as what 0 with a Bundle string
	 * under the key "msg".
	 */
	public Handler socketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ShowSocket(msg.getData().getString("msg"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;

		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The database must exist before GetBluetooth below queries it, and the FTDriver must
		// exist before UsbReceiver.Init receives it.
		clsDatabase = new SQLDatabase(MainActivity.this);
		SoundManager.getInstance().Init(MainActivity.this);
		mSerial = new FTDriver((UsbManager) getSystemService(Context.USB_SERVICE));
		UsbReceiver.getInstance().Init(this, mSerial);

		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		// The receiver handles device attach, device detach and the permission reply; onDestroy
		// unregisters it.
		registerReceiver(UsbReceiver.getInstance(), filter);

		mBaudrate = UsbReceiver.getInstance().loadDefaultBaudrate();
		// The permission request broadcasts ACTION_USB_PERMISSION, which the filter above routes
		// back to UsbReceiver.
		PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		mSerial.setPermissionIntent(permissionIntent);

		findViewById(R.id.ButtonTest).setOnClickListener(on_click);
		findViewById(R.id.ButtonCarNo).setOnClickListener(on_click);
		findViewById(R.id.ButtonBluetooth).setOnClickListener(on_click);
		findViewById(R.id.ButtonBluetooth).setOnLongClickListener(long_click);
		findViewById(R.id.ButtonVer).setOnClickListener(on_click);

		ShowDetail();
		GetAppVersion();
		mBluetoothService = new BluetoothService(MainActivity.this,
				mMainHandler);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		GetBluetooth();

		// The Wi-Fi watchdog starts only when a server address is set, so with an empty server_ip
		// no socket connection is ever tried.
		if (!GlobalValues.getInstance().server_ip.equals("")) {
			mMainHandler.sendEmptyMessage(0);
		}
		
		TextView tv = (TextView) findViewById(R.id.TextViewSchoolName);
		tv.setText( GlobalValues.getInstance().SchoolName + "      " );
	}

	/**
	 * Loads the Bluetooth address saved for the current car and shows it on the button: for car
	 * "1" the query selects rows where car_no = '1' and takes column index 2 from the cursor's
	 * row. A null sCarNo becomes the text "null" through String.valueOf.
	 */
	private void GetBluetooth() {
		// escape quotes so the car number cannot break out of the SQL literal
		String sql = "SELECT * FROM bluetoothdb where car_no = '"
				+ String.valueOf(GlobalValues.getInstance().sCarNo).replace("'", "''") + "'";

		Cursor c = clsDatabase.SqlSelectDB(sql);

		Button bt = (Button) findViewById(R.id.ButtonBluetooth);

		if (c.getCount() > 0) {
			GlobalValues.getInstance().sBluetoothAddress = c.getString(2);
			bt.setText(GlobalValues.getInstance().sBluetoothAddress);
		} else {
			// With no saved row the address is cleared, so a tap opens the device list instead of
			// reconnecting.
			GlobalValues.getInstance().sBluetoothAddress = "";
			bt.setText("      블루투스연결");
		}
		c.close();
	}

	private void GetAppVersion() {
		Button tvVer = (Button) findViewById(R.id.ButtonVer);
		tvVer.setText(GlobalValues.getInstance().Version + "   ");
	}

	private void ShowDetail() {
		TextView tv = (TextView) findViewById(R.id.TextDetail);
		String str = GlobalValues.getInstance().sCarNo + "호차" + "\n";
		str += GlobalValues.getInstance().car_type + "\n";

		tv.setText(str);
	}

	public void ShowSocket(String msg) {
		TextView tv = (TextView) findViewById(R.id.TextSocket);

		tv.setText(msg);
	}

	/**
	 * Acts only while the serial link is down, so calling it on every resume does not reopen an
	 * open port. On success it loads the settings, starts UsbReceiver's loop and gives the driver
	 * to BoardControl and RfDataControl; on failure BoardControl gets a null driver and only the
	 * Bluetooth service.
	 */
	private void USBControl() {
		if (!this.mSerial.isConnected()) {

			if (mSerial.begin(mBaudrate)) {
				// if connect success
				UsbReceiver.getInstance().loadDefaultSettingValues();
				UsbReceiver.getInstance().mainloop();

				BoardControl.getInstance().Init(mSerial, mBluetoothService);
				RfDataControl.getInstance().InitFTDriver(mSerial);

			} else {
				BoardControl.getInstance().Init(null, mBluetoothService);
				Toast.makeText(this, "no connection", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		// USBControl runs before super.onResume, so the link is retried each time this screen
		// comes back.
		USBControl();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The USB port is closed before its receiver is unregistered, and clsDatabase is closed
		// only if it was created.
		UsbReceiver.getInstance().closeUsbSerial();
		unregisterReceiver(UsbReceiver.getInstance());
		mBluetoothService.stop();
		if (clsDatabase != null) {
			clsDatabase.CloseDB();
		}
		// The Wi-Fi watchdog stops before the socket, so it cannot connect it again.
		mMainHandler.removeMessages(0);
		SocketControl.getInstance().onStop();
	}

	/**
	 * Does nothing while connected. Without a stored address it opens DeviceListActivity and waits
	 * for onActivityResult; with one, it reconnects straight to that address.
	 */
	private void BlueToothConnecting() {

		if (!GlobalValues.getInstance().bConnectBluetooth) {
			if (GlobalValues.getInstance().sBluetoothAddress.equals("")) {
				Intent intent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
			} else {
				connectDevice(GlobalValues.getInstance().sBluetoothAddress,
						true);
			}
		}
	}

	/**
	 * Marks the button as connecting and asks the service to connect; the result arrives later as
	 * MESSAGE_STATE_CHANGE in mMainHandler.
	 */
	private void connectDevice(String address, boolean secure) {
		Button bt = (Button) findViewById(R.id.ButtonBluetooth);
		bt.setText("블루투스 연결시도중 입니다");
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mBluetoothService.connect(device, secure);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Any current connection is stopped before the new attempt, and the chosen address
				// is stored so the next tap reconnects without the picker. A cancelled picker
				// leaves everything unchanged.
				mBluetoothService.stop();
				GlobalValues.getInstance().sBluetoothAddress = data.getExtras()
						.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				connectDevice(
						data.getExtras().getString(
								DeviceListActivity.EXTRA_DEVICE_ADDRESS), true);
			}
			break;
		}
	}
}
