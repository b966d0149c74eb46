/*
 * Lets the user pick a Bluetooth device and returns its address to the screen that started it.
 * onCreate fills the paired list from the bonded devices and registers mReceiver, which appends
 * devices found by discovery to the second list. Both lists share mDeviceClickListener, which
 * stops discovery, cuts the address off the tapped row and finishes. onDestroy undoes onCreate, so
 * the registration and unregistration must stay paired.
 */
package com.mimebex.licensetest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Bluetooth device picker. It lists the paired devices, and the scan button adds devices found by
 * discovery. A tap returns RESULT_OK with the address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Key of the result intent; the caller reads the picked address, such as 00:11:22:33:44:55,
	 * under this name.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Null on a device without Bluetooth. Every use below checks for that, so the screen still
	 * opens, with empty lists.
	 */
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set first so that leaving by Back, or by any path without a tap, reports
		// RESULT_CANCELED; only the click listener replaces it.
		setResult(Activity.RESULT_CANCELED);

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
				// Rows are "name\naddress", and the click listener relies on the address being the
				// row's tail.
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		if (mBtAdapter == null)
			return;
		// A scan already running is cancelled first, so a second press restarts discovery.
		if (mBtAdapter.isDiscovering())
			mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			if (mBtAdapter != null)
				mBtAdapter.cancelDiscovery();
			// Each row is "name\naddress"; the address is the last 17 characters.
			String info = (String) av.getItemAtPosition(position);
			// For the row "BOARD\n00:11:22:33:44:55" (23 characters) this takes substring(6), the
			// address.
			String address = info.substring(info.length() - 17);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list, so a found device is added only
				// when it isn't bonded.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED)
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};
}
