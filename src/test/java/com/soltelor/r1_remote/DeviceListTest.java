/*
 * Checks ListDevicesActivity inside the flow that MainActivity starts: before each test, two
 * devices are bonded, Phone launches the app and builds the list activity that MainActivity asks
 * for, and broadcasts sent by the test take the place of real discovery. Broadcasts reach the
 * receiver registered in onCreate once the main looper is idled, which is why the scan tests idle
 * before asserting. The result the list sets is handed back through Phone, so MainActivity's
 * reaction can be checked too.
 */
package com.soltelor.r1_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import robot.Phone;

/** The device list that MainActivity starts, the scan, and the choice. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	private BluetoothAdapter adapter;
	/**
	 * Kept so the scan test can report an already bonded device as found.
	 */
	private BluetoothDevice md25;

	@Before
	public void pairDevices() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		md25 = device("00:12:6F:00:00:01", "MD25");
		// A HashSet has no fixed order, so the tests never assume which paired entry comes first.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(md25, device("00:12:6F:00:00:02", "Robospine"))));
	}

	private static BluetoothDevice device(String pMac, String pName) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(pMac);
		shadowOf(device).setName(pName);
		return device;
	}

	private static String item(Activity pList, int pListId, int pPosition) {
		return (String) ((ListView) pList.findViewById(pListId)).getItemAtPosition(pPosition);
	}

	@Test
	public void listsPairedDevicesAndBackEndsTheApp() throws Exception {
		Activity main = Phone.launch().get();
		Activity list = Phone.next(main).get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// Two entries and no none_paired placeholder.
		assertEquals(2, paired.getCount());
		assertTrue(Arrays.asList(item(list, R.id.paired_devices, 0), item(list, R.id.paired_devices, 1))
				.containsAll(Arrays.asList("MD25\n00:12:6F:00:00:01", "Robospine\n00:12:6F:00:00:02")));

		// Back sets no result, so MainActivity receives the default cancelled result and must
		// finish.
		list.onBackPressed();
		Phone.returnResult(main, list);
		assertTrue(main.isFinishing());
	}

	@Test
	public void showsNonePairedWithoutPairedDevices() throws Exception {
		// With no bonded devices, the list shows only the placeholder.
		shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
		Activity list = Phone.next(Phone.launch().get()).get();
		assertEquals(list.getString(R.string.none_paired), item(list, R.id.paired_devices, 0));
	}

	@Test
	public void scanListsFoundDevicesThatAreNotPaired() throws Exception {
		Activity list = Phone.next(Phone.launch().get()).get();
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		assertEquals(list.getString(R.string.scanning), list.getTitle());

		found(list, device("00:12:6F:00:00:03", "Rover"));
		// md25 is bonded, so the receiver drops it and only Rover is listed: one entry.
		found(list, md25);
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(list.getMainLooper()).idle();
		ListView newDevices = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(1, newDevices.getCount());
		assertEquals("Rover\n00:12:6F:00:00:03", item(list, R.id.new_devices, 0));
		assertEquals(list.getString(R.string.select_device), list.getTitle());
	}

	@Test
	public void scanThatFindsNothingSaysSo() throws Exception {
		Activity list = Phone.next(Phone.launch().get()).get();
		list.findViewById(R.id.button_scan).performClick();
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(list.getMainLooper()).idle();
		// With no ACTION_FOUND before the end of discovery, the receiver adds none_found.
		assertEquals(list.getString(R.string.none_found), item(list, R.id.new_devices, 0));
	}

	private static void found(Activity pList, BluetoothDevice pDevice) {
		pList.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pDevice));
	}

	@Test
	public void choosingADeviceStartsControlWithItsMac() throws Exception {
		Activity main = Phone.launch().get();
		Activity list = Phone.next(main).get();
		// A scan is started so the test can check that choosing a device cancels it.
		list.findViewById(R.id.button_scan).performClick();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// Finds MD25 wherever the set happened to place it.
		int position = item(list, R.id.paired_devices, 0).startsWith("MD25") ? 0 : 1;
		paired.performItemClick(null, position, 0);

		assertFalse(adapter.isDiscovering());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Phone.returnResult(main, list);
		Intent control = shadowOf(main).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
		// The MAC is the text after the entry's line break.
		assertEquals("00:12:6F:00:00:01", control.getStringExtra(MainActivity.MAC));
	}

	@Test
	public void resultWithoutMacEndsTheApp() throws Exception {
		Activity main = Phone.launch().get();
		Intent request = shadowOf(main).getNextStartedActivity();
		// RESULT_OK without the MAC extra must make MainActivity toast mac_not_found and finish.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("other", 1));
		assertEquals(main.getString(R.string.mac_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
