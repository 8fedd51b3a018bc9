package robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone's part in running the app: Robolectric only records the activities that
 * an activity starts and the results it sets; this starts them and hands the results back, as the
 * phone does. It names none of the app's classes: they come from the manifest and the intents.
 */
public final class Phone {

	private Phone() {
	}

	/** Starts the manifest's launcher activity. */
	public static ActivityController<Activity> launch() throws ClassNotFoundException {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Starts the activity that pActivity asked for last. */
	public static ActivityController<Activity> next(Activity pActivity) throws ClassNotFoundException {
		return start(shadowOf(pActivity).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start(Intent pIntent) throws ClassNotFoundException {
		Class<Activity> activity = (Class<Activity>) Class.forName(pIntent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, pIntent).setup();
	}

	/** Hands the result that pChild set to pParent, which started it for a result. */
	public static void returnResult(Activity pParent, Activity pChild) {
		ShadowActivity child = shadowOf(pChild);
		shadowOf(pParent).receiveResult(pChild.getIntent(), child.getResultCode(), child.getResultIntent());
	}

	/** Runs the main looper until pDone holds, while background threads work; false after 5 s. */
	public static boolean waitFor(BooleanSupplier pDone) throws InterruptedException {
		for (int i = 0; i < 500 && !pDone.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.sleep(10);
		}
		return pDone.getAsBoolean();
	}
}
