package robot;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the robot's motor controller on the far end of the Bluetooth socket that the app
 * opens, a device that is not rebuilt here: an MD25/MD49 motor driver or a Robospine, chosen when
 * it is made. On a thread of its own it reads what the app writes into Robolectric's socket, keeps
 * the speeds it was last sent, and answers the version probes and the Robospine's speed commands.
 */
public class RobotStandIn extends Thread {

	private static final int MD_SYNC = 0;
	private static final int MD_GET_VERSION = 41;
	private static final int MD_SET_SPEED1 = 49;
	private static final int MD_SET_SPEED2 = 50;
	private static final int MD_SET_MODE = 52;
	private static final int ROBOSPINE = 90;
	private static final int ROBOSPINE_GET_VERSION = 1;
	private static final int ROBOSPINE_SCAN = 4;
	private static final int ROBOSPINE_ZERO_SPEED = 128;
	private static final int ROBOSPINE_BLOCK_SIZE = 60;
	private static final int ROBOSPINE_BEARING = 26;
	private static final int VERSION = 1;

	/** The one socket that Robolectric hands every device, fetched before the app connects it. */
	public final BluetoothSocket socket;
	public volatile int mode = -1;
	public volatile int left;
	public volatile int right;
	/** How many speed commands (one a motor on an MD25/MD49) have come in. */
	public volatile int speedCommands;

	private final boolean robospine;
	private final int bearingTenths;
	private final InputStream fromApp;
	private final OutputStream toApp;

	public RobotStandIn(BluetoothDevice pDevice, boolean pRobospine, int pBearingTenths) throws IOException {
		socket = pDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		fromApp = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
		robospine = pRobospine;
		bearingTenths = pBearingTenths;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				int command = next();
				if (!robospine && command == MD_SYNC) {
					motorDriverCommand(next());
				} else if (robospine && command == ROBOSPINE) {
					robospineCommand(next(), next(), next());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void motorDriverCommand(int pCommand) throws IOException {
		switch (pCommand) {
		case MD_GET_VERSION:
			reply(new byte[] {VERSION});
			break;
		case MD_SET_MODE:
			mode = next();
			break;
		case MD_SET_SPEED1:
			left = (byte) next();
			speedCommands++;
			break;
		case MD_SET_SPEED2:
			right = (byte) next();
			speedCommands++;
			break;
		}
	}

	private void robospineCommand(int pCommand, int pFirst, int pSecond) throws IOException {
		if (pCommand == ROBOSPINE_GET_VERSION) {
			reply(new byte[] {VERSION});
		} else if (pCommand == ROBOSPINE_SCAN) {
			left = pFirst - ROBOSPINE_ZERO_SPEED;
			right = pSecond - ROBOSPINE_ZERO_SPEED;
			speedCommands++;
			byte[] block = new byte[ROBOSPINE_BLOCK_SIZE];
			block[ROBOSPINE_BEARING] = (byte) (bearingTenths >> 8);
			block[ROBOSPINE_BEARING + 1] = (byte) bearingTenths;
			reply(block);
		}
	}

	private void reply(byte[] pBytes) throws IOException {
		toApp.write(pBytes);
		toApp.flush();
	}

	/** Waits for the app's next byte. Polling keeps the pipe from calling the app's side dead. */
	private int next() throws IOException {
		while (fromApp.available() == 0) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return fromApp.read();
	}
}
