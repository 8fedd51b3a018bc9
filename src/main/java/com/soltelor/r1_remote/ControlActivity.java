package com.soltelor.r1_remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.soltelor.r1_remote.input.RobotInterfaceInput;
import com.soltelor.r1_remote.input.TankInput;
import com.soltelor.r1_remote.robot_interface.InterfaceDetector;
import com.soltelor.r1_remote.robot_interface.MotorDriver;
import com.soltelor.r1_remote.robot_interface.Robospine;
import com.soltelor.r1_remote.robot_interface.RobotInterface;
import com.soltelor.r1_remote.view.RobotInterfaceView;
import com.soltelor.r1_remote.view.TankView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Connects over Bluetooth RFCOMM to the MAC passed in the MainActivity.MAC extra, detects the
 * robot interface, then shows the control view. Every failure ends the activity through
 * handleError.
 */
public class ControlActivity extends ActivityWithMenu implements ErrorHandler {

	private InputStream inputStream;
	private OutputStream outputStream;
	
	@SuppressWarnings("unused")
	private String mac;

	private RobotInterface robotInterface;
	private RobotInterfaceInput robotInterfaceInput;

	private BluetoothSocket bluetoothSocket;
	private RobotInterfaceView robotInterfaceView;
	private AsyncTask<Void, Void, String> bluetoothConnector;

	public static final String TAG = "ControlActivity";
	
	
	/**
	 * Sets up the control view and calls connectBluetooth for the bluetooth connection.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The layout is set before connecting because connectBluetooth returns at once and later
		// adds views into this layout.
		setupPreConnectionView();
		connectBluetooth();
	}


	/**
	 * Runs on the UI thread from onPostExecute, only after both streams are open. A detected
	 * Robospine or motor driver is selected. Any other result ends the activity.
	 */
	private void onBluetoothReady() {

		InterfaceDetector detector = new InterfaceDetector(inputStream, outputStream);
		int interfaceId;
		try {
			interfaceId = detector.detect();
		} catch (IOException e) {
			e.printStackTrace();
			handleError(getString(R.string.detection_failed));
			return;
		}
		
		switch (interfaceId) {
		case InterfaceDetector.INTERFACE_ROBOSPINE :
			robotInterface = new Robospine(inputStream, outputStream);
			Toast.makeText(getBaseContext(), getString(R.string.detected_robospine), Toast.LENGTH_LONG).show();
			break;

		case InterfaceDetector.INTERFACE_MD_25_49 :
			robotInterface = new MotorDriver(inputStream, outputStream);
			Toast.makeText(getBaseContext(), getString(R.string.detected_md25_49), Toast.LENGTH_LONG).show();
			break;

		default :
			handleError(getString(R.string.detection_failed));
			return;
		}

		// The interface must be initialized before setupView, since the stop button and the input
		// both drive robotInterface.
		try {
			robotInterface.init();
			Log.d("TAG", "inited robotinterface");
		} catch (IOException e) {
			e.printStackTrace();
			handleError(getString(R.string.init_robot_interface_failed));
			return;
		}
		
		setupView();
	}
	
	
	/**
	 * Shows control view while connection is established
	 */
	private void setupPreConnectionView() {

		Log.d(TAG, "setupPreConnectionView");
		
		// Setup the layout
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// This must stay after requestWindowFeature, because requesting a window feature once
		// content is set throws.
		setContentView(R.layout.control_activity);

		/* Show progress indicator while connecting. The indicator will be
		 *  hidden after connection is established.
		 */
		setProgressBarIndeterminateVisibility(true);					 
		setTitle(R.string.connecting);
		
		/* Apply a color filter to the background of the "Stop button"
		 */
		Button myButton = (Button) findViewById(R.id.stop_button); 
		Drawable buttonDrawable = myButton.getBackground();
		// MULTIPLY tints the existing background instead of replacing it, so the button keeps its
		// shape and pressed states.
		buttonDrawable.setColorFilter(getResources().getColor(R.color.stop_button_color), PorterDuff.Mode.MULTIPLY); 
		Log.d(TAG, "Color of button changed");
	}


	
	/**
	 * Sets up the stop button, the user input view and the robot interface view
	 * once the robot interface is initialized.
	 */
	private void setupView() {

		Log.d(TAG, "setupView");
		
		// The input view and the robot view are stacked into this container on top of the layout
		// set before connecting.
		FrameLayout container = (FrameLayout) findViewById(R.id.container);

		Button stopButton = (Button) findViewById(R.id.stop_button);
		stopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				try {
					robotInterface.stop();
					robotInterfaceView.invalidate();
				} catch (IOException e) {
					e.printStackTrace();
					handleError(getString(R.string.stop_failed));
				}
			}
		});

		robotInterfaceInput = new TankInput(getBaseContext());
		
		// Add user input view
		if (robotInterfaceInput.hasView()) {
			View inputView = robotInterfaceInput.getView();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			inputView.setLayoutParams(params);
			container.addView(inputView);
		}
		
		try {
			// This activity is passed as the ErrorHandler, so the input can end it on failure.
			robotInterfaceInput.init(robotInterface, this);
		} catch (Exception e) {
			e.printStackTrace();
			handleError(getString(R.string.init_failed));
			return;
		}

		
		robotInterfaceView = new TankView(getBaseContext());
		robotInterface.setRobotInterfaceView(robotInterfaceView);
		container.addView(robotInterfaceView);

		
		// Hide the progress indicator
		setProgressBarIndeterminateVisibility(false);					 
		setTitle(R.string.control_view_title);
	}
	
	
	private void connectBluetooth() {
		// Connecting blocks, so it runs in the background. The result is null on success or an
		// error message. onPostExecute handles it on the UI thread.
		bluetoothConnector = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... pParams) {
				
				// Extract the mac address from the bundle
				Bundle extras = getIntent().getExtras();
				// This field is written from the background thread.
				mac = extras.getString(MainActivity.MAC);
				
				/* Get the local Bluetooth adapter and the remote
				 * device using the mac address
				 */
				BluetoothAdapter sBtAdapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice sDevice = sBtAdapter.getRemoteDevice(mac);
				try {
					// This is the standard Serial Port Profile UUID.
					bluetoothSocket = sDevice.createRfcommSocketToServiceRecord( 
							UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					bluetoothSocket.connect(); 
				}
				catch (Exception socketFailed) {
					Log.d(TAG, "createRfcommSocketToServiceRecord failed for unknown reasons. Using fallback with reflection.");
					// The failed socket is closed and dropped before the fallback, so at most one
					// socket stays open.
					if (bluetoothSocket != null) {
						try {
							bluetoothSocket.close();
						} catch (IOException ioException) {
							Log.d(TAG, "IOException: bluetoothSocket.close() failed.");
						}
					}
					bluetoothSocket = null;
					
					socketFailed.printStackTrace();
					
					// Fallback: create the socket on channel 1 via reflection
					try {
						// The fallback calls the hidden createRfcommSocket(int) through reflection
						// to connect directly on RFCOMM channel 1. Any failure here returns
						// socket_failed.
						Method mMethod = sDevice.getClass().getMethod("createRfcommSocket", int.class);
						bluetoothSocket = (BluetoothSocket) mMethod.invoke(sDevice, 1);
						bluetoothSocket.connect(); //Here the program will wait until connected
					}
					catch (Exception e) {
						
						e.printStackTrace();
						
						return getString(R.string.socket_failed);
					}
				}
				
				String retVal;
				
				// An IOException maps to socket_failed. Any other exception maps to
				// connection_error.
				try {
					inputStream = bluetoothSocket.getInputStream();
					outputStream = bluetoothSocket.getOutputStream();
					retVal = null;
				} catch (IOException e) {
					retVal = getString(R.string.socket_failed);
				} catch (Exception e) {
					retVal = getString(R.string.connection_error);
				}

				return retVal;
			}

			@Override
			protected void onPostExecute(String pResult) {
				super.onPostExecute(pResult);
				
				if (pResult == null) {
					onBluetoothReady();
				}
				else {
					handleError(pResult);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// The activity was left while connecting: the socket connected since then is closed
				// here, and onPostExecute does not run.
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
					} catch (IOException ioException) {
						Log.d(TAG, "IOException: bluetoothSocket.close() failed.");
					}
				}
			}
		};

		bluetoothConnector.execute();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(robotInterfaceInput != null) {
			robotInterfaceInput.onDestroy();
		}
		// A connection still in progress is cancelled, so onCancelled closes the socket it opens.
		if(bluetoothConnector != null) {
			bluetoothConnector.cancel(false);
		}
		// Closing the socket releases the connection. A failed close is only logged.
		if(this.bluetoothSocket != null) {
			try {
				bluetoothSocket.close();
			} catch (IOException ioException) {
				Log.d(TAG, "IOException: bluetoothSocket.close() failed.");
			}
		}
		finish();
	}


	/**
	 * Display the error message by a toast and finish this activity. 
	 */
	@Override
	public void handleError(String pMessage) {
		Log.d(TAG, "handleError: " + pMessage);
		Toast.makeText(getBaseContext(), pMessage, Toast.LENGTH_LONG).show();
		finish();
	}
}
