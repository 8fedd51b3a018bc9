package com.soltelor.r1_remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Entry activity with no view of its own. It starts device selection, then control for the chosen
 * MAC. It finishes whenever a child returns without a usable result.
 */
public class MainActivity extends Activity {

	public static final String MAC = "MAC";
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int CONTROL = 2;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Intent deviceListIntent = new Intent(this, ListDevicesActivity.class);
		startActivityForResult(deviceListIntent, REQUEST_CONNECT_DEVICE);
	}
	

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		
		// device was not selected (user has pressed back button)
		if ((pData == null) || (pResultCode == RESULT_CANCELED)) {
			// close this activity, because we have nothing to do
			finish();
		}
		else {
			// Get the device MAC address
			String sMAC = pData.getExtras().getString(MAC);
 
			// Only a device-list result carrying a MAC starts control. A result from CONTROL lands
			// in the else branch and finishes this activity.
			if ((REQUEST_CONNECT_DEVICE == pRequestCode) && (sMAC != null)) {
				// Control of the robot
				Intent intent = new Intent(getApplicationContext(), ControlActivity.class);
				intent.putExtra(MAC, sMAC);
				startActivityForResult(intent, CONTROL);
			}
			else {
				if (sMAC == null) {
					Toast.makeText(this, R.string.mac_not_found, Toast.LENGTH_LONG).show();
					// close this activity, because we have no mac address
					finish();
				}
				else {
					// close this activity, because we are almost finished
					finish();
				}
			}
		}
	}

}
