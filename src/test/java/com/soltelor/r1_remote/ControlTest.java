/*
 * Drives ControlActivity end to end: each test pairs one device, may start a RobotStandIn on that
 * device's socket, chooses the device through the list via Phone, then touches the input view and
 * compares the speeds, mode and counters that RobotStandIn recorded. Connecting and sending happen
 * off the main thread, so every check that depends on them polls through Phone.waitFor, which
 * idles the main looper between tries. RobotStandIn must be created before connect() so that its
 * reader is already running when the app probes.
 */
package com.soltelor.r1_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.soltelor.r1_remote.input.VectorSpaceInput;
import com.soltelor.r1_remote.robot_interface.Robospine;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import robot.Phone;
import robot.RobotStandIn;

/** Connecting to the robot stand-in chosen in the device list, and driving it. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * The only bonded device, rebuilt before each test. RobotStandIn and the socket tests take
	 * their socket from it.
	 */
	private BluetoothDevice device;

	@Before
	public void pairRobot() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = ShadowBluetoothDevice.newInstance("00:12:6F:00:00:01");
		shadowOf(device).setName("Robot");
		// With a single bonded device, it is always entry 0 of paired_devices, which choose()
		// clicks.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	private RobotStandIn standIn(boolean pRobospine, int pBearingTenths) throws Exception {
		RobotStandIn standIn = new RobotStandIn(device, pRobospine, pBearingTenths);
		standIn.start();
		return standIn;
	}

	/** Chooses the paired robot in the device list, which starts ControlActivity connecting to it. */
	private ActivityController<Activity> choose() throws Exception {
		Activity main = Phone.launch().get();
		Activity list = Phone.next(main).get();
		((ListView) list.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
		// Until the result is handed back, MainActivity never sees the MAC. Once it has it,
		// MainActivity asks for ControlActivity, which the following Phone.next builds.
		Phone.returnResult(main, list);
		return Phone.next(main);
	}

	/** Chooses the paired robot and waits until ControlActivity is done connecting. */
	private ActivityController<Activity> connect() throws Exception {
		final ActivityController<Activity> control = choose();
		final Activity activity = control.get();
		final String connecting = activity.getString(R.string.connecting);
		// Connecting ends either with a new title or with finishing. A failed socket finishes
		// while still titled connecting, as socketThatCannotOpenEndsControl asserts.
		assertTrue(Phone.waitFor(() -> activity.isFinishing() || !connecting.equals(activity.getTitle())));
		return control;
	}

	private static View input(Activity pControl) {
		// The input view is taken to be the first child of input_container.
		return ((ViewGroup) pControl.findViewById(R.id.input_container)).getChildAt(0);
	}

	private static void touch(View pInput, int pAction, float pDx, float pDy) {
		long now = SystemClock.uptimeMillis();
		// Offsets are measured from the view's centre: on a 200 by 200 view, (0, -60) lands at
		// (100, 40).
		pInput.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction,
				pInput.getWidth() / 2 + pDx, pInput.getHeight() / 2 + pDy, 0));
	}

	/** Drags an MD25/MD49's input from its centre by (pDx, pDy); waits until the robot has both speeds. */
	private static void drag(View pInput, RobotStandIn pMd, float pDx, float pDy) throws Exception {
		// Touching down and moving each send one command a motor.
		final int expected = pMd.speedCommands + 4;
		touch(pInput, MotionEvent.ACTION_DOWN, 0, 0);
		touch(pInput, MotionEvent.ACTION_MOVE, pDx, pDy);
		// This waits on the count, not the values, so the speeds asserted afterwards come from the
		// commands this drag produced.
		assertTrue(Phone.waitFor(() -> pMd.speedCommands >= expected));
	}

	private static void awaitStop(RobotStandIn pRobot) throws Exception {
		assertTrue(Phone.waitFor(() -> pRobot.left == 0 && pRobot.right == 0));
	}

	@Test
	public void detectsMotorDriverAndDrivesIt() throws Exception {
		// With false, RobotStandIn speaks the motor-driver protocol. The bearing is not used here.
		RobotStandIn md = standIn(false, 0);
		Activity control = connect().get();
		assertEquals(control.getString(R.string.detected_md25_49), ShadowToast.getTextOfLatestToast());
		assertEquals(control.getString(R.string.control_view_title), control.getTitle());

		View input = input(control);
		// The second child of container is read by reflection, so that the drawn motor values can
		// be compared with what the robot received.
		View tankView = ((ViewGroup) control.findViewById(R.id.container)).getChildAt(1);
		// A straight upward drag (negative y) must give both motors the same positive speed.
		drag(input, md, 0, -60);
		assertEquals(1, md.mode);
		assertTrue(md.left > 0);
		assertEquals(md.left, md.right);
		assertEquals(md.left, (int) ReflectionHelpers.getField(tankView, "motor1"));
		assertEquals(md.right, (int) ReflectionHelpers.getField(tankView, "motor2"));

		// A drag to the right must turn on the spot, for example left 30 and right -30.
		drag(input, md, 60, 0);
		assertTrue(md.left > 0);
		assertEquals(-md.left, md.right);
	}

	@Test
	public void liftingTheFingerOrTheStopButtonStops() throws Exception {
		RobotStandIn md = standIn(false, 0);
		Activity control = connect().get();
		View input = input(control);
		drag(input, md, 0, -60);
		// Lifting the finger at the same point must still bring both speeds back to zero.
		touch(input, MotionEvent.ACTION_UP, 0, -60);
		awaitStop(md);

		drag(input, md, 0, -60);
		control.findViewById(R.id.stop_button).performClick();
		awaitStop(md);
	}

	@Test
	public void resendsSpeedsUntilControlIsLeft() throws Exception {
		RobotStandIn md = standIn(false, 0);
		ActivityController<Activity> control = connect();
		drag(input(control.get()), md, 0, -60);
		final int sent = md.speedCommands;
		// Idling one SEND_EVERY_MS period must trigger exactly one more pair of speed commands,
		// one for each motor.
		shadowOf(control.get().getMainLooper()).idleFor(Duration.ofMillis(VectorSpaceInput.SEND_EVERY_MS));
		assertTrue(Phone.waitFor(() -> md.speedCommands == sent + 2));

		// Destroying must close the socket. After three more periods and a short sleep for the
		// robot's reader, the count must still be sent + 2.
		control.pause().stop().destroy();
		assertFalse(md.socket.isConnected());
		shadowOf(control.get().getMainLooper()).idleFor(Duration.ofMillis(3 * VectorSpaceInput.SEND_EVERY_MS));
		Thread.sleep(100);
		assertEquals(sent + 2, md.speedCommands);
	}

	@Test
	public void sensitivityChangesHowFarADragReaches() throws Exception {
		RobotStandIn md = standIn(false, 0);
		Activity control = connect().get();
		View input = input(control);
		drag(input, md, 0, -40);
		int atStart = md.left;
		((SeekBar) control.findViewById(R.id.sensitivity_seekbar)).setProgress(100);
		drag(input, md, 0, -40);
		assertTrue(md.left > atStart);
	}

	@Test
	public void detectsRobospineAndReadsItsBearing() throws Exception {
		// 1234 tenths is sent back in the reply block, so the bearing should read 1234 / 10 =
		// 123.4.
		RobotStandIn robospine = standIn(true, 1234);
		Activity control = connect().get();
		assertEquals(control.getString(R.string.detected_robospine), ShadowToast.getTextOfLatestToast());
		touch(input(control), MotionEvent.ACTION_DOWN, 0, 0);
		touch(input(control), MotionEvent.ACTION_MOVE, 0, -60);
		assertTrue(Phone.waitFor(() -> robospine.left > 0 && robospine.left == robospine.right));
		final Robospine app = ReflectionHelpers.getField(control, "robotInterface");
		// The bearing arrives with the reply to a speed command on a background thread, hence the
		// wait for a nonzero value.
		assertTrue(Phone.waitFor(() -> app.getBearing() != 0));
		assertEquals(123.4f, app.getBearing(), 0.001f);
	}

	@Test
	public void leavingWhileConnectingClosesTheSocketItOpens() throws Exception {
		// Fetches the device's socket before ControlActivity does and blocks its connect, so that
		// the activity is still connecting when it is left.
		final BluetoothSocket first = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		shadowOf(first).blockConnect();
		ActivityController<Activity> control = choose();
		assertTrue(Phone.waitFor(() -> first.isConnected()));
		// Leaving closes the blocked socket, so the connection goes on through the fallback.
		control.pause().stop().destroy();
		// After leaving, the field must hold a different socket that is not connected.
		assertTrue(Phone.waitFor(() -> {
			BluetoothSocket fallback = ReflectionHelpers.getField(control.get(), "bluetoothSocket");
			return fallback != null && fallback != first && !fallback.isConnected();
		}));
		BluetoothSocket fallback = ReflectionHelpers.getField(control.get(), "bluetoothSocket");
		// No bytes in the sink means nothing, not even a probe, was written to the fallback
		// socket.
		assertEquals(0, shadowOf(fallback).getOutputStreamSink().available());
	}

	@Test
	public void socketThatCannotOpenEndsControl() throws Exception {
		// The socket fails, and with Bluetooth off so does the fallback on channel 1.
		device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity control = connect().get();
		assertEquals(control.getString(R.string.socket_failed), ShadowToast.getTextOfLatestToast());
		// The title never leaves connecting, because detection never ran.
		assertEquals(control.getString(R.string.connecting), control.getTitle());
		assertTrue(control.isFinishing());
	}

	@Test
	public void controllerAnsweringNoProbeEndsControl() throws Exception {
		// No RobotStandIn is started, so nothing answers the probe and detection must fail.
		Activity control = connect().get();
		assertEquals(control.getString(R.string.detection_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(control.isFinishing());
	}

	@Test
	public void failedWriteEndsControl() throws Exception {
		RobotStandIn md = standIn(false, 0);
		Activity control = connect().get();
		// Closing the sink the app writes into makes its next write fail. Touching down alone is
		// enough to trigger that write.
		shadowOf(md.socket).getOutputStreamSink().close();
		touch(input(control), MotionEvent.ACTION_DOWN, 0, -60);
		assertEquals(control.getString(R.string.command_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(control.isFinishing());
	}
}
