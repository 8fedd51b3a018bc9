package robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

/**
 * The app's start here, the host's part and no more: Robolectric stands for the phone and runs the
 * app from its launcher with one robot stand-in paired, an MD25/MD49 or, with -Drobot=robospine, a
 * Robospine, then prints what the first screen shows. Its name keeps Maven from running it with
 * the tests: the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		boolean robospine = "robospine".equals(System.getProperty("robot"));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice robot = ShadowBluetoothDevice.newInstance("00:12:6F:00:00:01");
		shadowOf(robot).setName(robospine ? "Robospine" : "MD25/MD49");
		shadowOf(adapter).setBondedDevices(Collections.singleton(robot));
		new RobotStandIn(robot, robospine, 0).start();

		Activity firstScreen = Phone.next(Phone.launch().get()).get();
		System.out.println("== " + firstScreen.getTitle() + " ==");
		print(firstScreen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View pView) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof ListView) {
			ListView list = (ListView) pView;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  " + String.valueOf(list.getItemAtPosition(i)).replace("\n", "  "));
			}
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i));
			}
		} else if (pView instanceof TextView) {
			System.out.println(((TextView) pView).getText());
		}
	}
}
