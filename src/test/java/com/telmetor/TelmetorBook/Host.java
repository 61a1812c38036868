/*
 * Sets up the emulated device that every test relies on, and as a test of its own walks the real
 * launch path. device() turns on the microphone and camera features, registers camera 0 as
 * front-facing and gives every media source a fixed length, which the other tests' idle times are
 * built on. start() launches the manifest's launcher and lets the splash's thread post its move
 * on. It then launches the screen the splash asked for.
 */
package com.telmetor.TelmetorBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, which a device gives the app: a microphone, a front camera and media the
 * player can play. Its start() runs the app in Robolectric from the launcher that the manifest
 * names and prints the screen it lands on: mvn -q test -Dtest=Host
 * robolectric.properties gives every run its Assets.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		// MediaInfo(1000, 0) makes each clip last 1000 ms and prepare at once, so a started player
		// finishes after 1000 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		device();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = launch(intent);
		System.out.println("Started " + screen.getClass().getSimpleName());
		// The splash posts its move on from a thread of its own: time passes until it starts the next screen.
		Intent next = null;
		// Each pass sleeps 10 ms of real time so the splash's thread can post, then runs 100 ms of
		// main-looper time. 100 passes allow up to 10 s of looper time.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(app).getNextStartedActivity();
		}
		screen = launch(next);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printButtons(screen.getWindow().getDecorView());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent names only the class, so it is loaded by name. setup() takes the activity
		// through create, start and resume and makes it visible.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void printButtons(View view) {
		// isShown() leaves out buttons that are hidden or that sit under a hidden parent.
		if (view instanceof Button && view.isShown())
			System.out.println("  [" + ((Button) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printButtons(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * A device lists an asset folder's own files and folders; Robolectric lists every file below
	 * it with its path (ch1/page1/p1.txt where a device gives ch1).
	 */
	@Implements(AssetManager.class)
	public static class Assets extends ShadowArscAssetManager14 {
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException {
			Set<String> names = new LinkedHashSet<String>();
			// Keeps only the first segment of each path, and the LinkedHashSet drops repeats in
			// their first order: ch1/page1/p1.txt and ch1/page2/p1.txt both give ch1, once.
			for (String name : ShadowArscAssetManager10.nativeList(ptr, path))
				names.add(name.split("/")[0]);
			return names.toArray(new String[0]);
		}
	}
}
