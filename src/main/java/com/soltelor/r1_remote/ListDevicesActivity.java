/*
 * Fills the paired list once in onCreate and the new-devices list only through discoveryReceiver,
 * which is registered in onCreate and unregistered in onDestroy. The scan button starts discovery,
 * and the receiver appends found devices until the finished broadcast resets the title and
 * spinner. Both lists share deviceClickListener, which reads the MAC back out of the tapped
 * entry's text. That works only because every device entry is built as name, line break, MAC.
 */
package com.soltelor.r1_remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired Bluetooth devices and, after a scan, the other devices found. A tapped device
 * is returned to MainActivity by its MAC in the MainActivity.MAC extra. Back returns no result.
 */
public class ListDevicesActivity extends ActivityWithMenu {

	/**
	 * Set in onCreate and used by the receiver, the click listener and onDestroy, so all of them
	 * rely on onCreate having run first.
	 */
	private BluetoothAdapter btAdapter;
	/**
	 * Empty until discovery reports a device. After a scan that finds nothing, it holds only the
	 * none_found placeholder.
	 */
	private ArrayAdapter<String> newDevices;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Must come before setContentView, because Android refuses window features once content is
		// added. It enables the title-bar spinner that is switched on when a scan starts and off
		// when it ends.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);

		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Each device is listed as its name and, on the next line, its MAC.
		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		for (BluetoothDevice device : btAdapter.getBondedDevices()) {
			pairedDevices.add(device.getName() + "\n" + device.getAddress());
		}
		// The placeholder has no line break, so deviceClickListener ignores taps on it.
		if (pairedDevices.isEmpty()) {
			pairedDevices.add(getString(R.string.none_paired));
		}
		newDevices = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevices);
		// One listener serves both lists because their entries share the same format.
		pairedListView.setOnItemClickListener(deviceClickListener);
		ListView newListView = (ListView) findViewById(R.id.new_devices);
		newListView.setAdapter(newDevices);
		newListView.setOnItemClickListener(deviceClickListener);

		findViewById(R.id.button_scan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				// One scan a visit, so no device is listed twice.
				pV.setVisibility(View.GONE);
				setProgressBarIndeterminateVisibility(true);
				setTitle(R.string.scanning);
				// The heading for found devices stays hidden until a scan has been started.
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
				btAdapter.startDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Only these two actions reach onReceive, which is why its else branch can treat
		// everything that is not ACTION_FOUND as the end of discovery.
		registerReceiver(discoveryReceiver, filter);
	}


	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			if (BluetoothDevice.ACTION_FOUND.equals(pIntent.getAction())) {
				BluetoothDevice device = pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are listed already.
				if (!btAdapter.getBondedDevices().contains(device)) {
					newDevices.add(device.getName() + "\n" + device.getAddress());
				}
			}
			else {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				// The placeholder is added only when no device was appended during the scan.
				if (newDevices.isEmpty()) {
					newDevices.add(getString(R.string.none_found));
				}
			}
		}
	};


	private final OnItemClickListener deviceClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
			String entry = (String) pParent.getItemAtPosition(pPosition);
			// Only a device's entry holds a line break; none_paired and none_found hold none.
			int lineBreak = entry.lastIndexOf('\n');
			if (lineBreak < 0) {
				return;
			}
			// Stops a scan that may still be running, so it does not go on after the choice is
			// made.
			btAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(MainActivity.MAC, entry.substring(lineBreak + 1));
			setResult(RESULT_OK, intent);
			finish();
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers leaving with Back while a scan is still running.
		btAdapter.cancelDiscovery();
		unregisterReceiver(discoveryReceiver);
	}
}
