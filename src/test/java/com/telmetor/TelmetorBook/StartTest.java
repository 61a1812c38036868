/*
 * Builds the splash and the AudioService directly. The splash starts the intro sound from its own
 * thread and later opens the main menu. Each test therefore joins that thread before checking
 * service intents, and advances the main looper to fire the move on.
 */
package com.telmetor.TelmetorBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalravex.junglebook.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 1 and 14: the splash with its intro sound, and the service that plays it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void splashPlaysTheIntroAndOpensTheMainMenuAfterItsDelay() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// join waits for the splash's thread so that its startService call is recorded.
		splash.splashTread.join();
		Intent music = shadowOf(splash).getNextStartedService();
		assertEquals(AudioService.class.getName(), music.getComponent().getClassName());
		assertEquals(splash.getString(R.string.screendownmusic), music.getStringExtra("MusicFileName"));

		int delay = splash.getResources().getInteger(R.integer.splash_delay);
		// With a delay d, nothing has opened at d/2. After another d, at 3d/2 in all, the menu is
		// open, the sound is stopped and the splash is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay / 2));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
		assertEquals(BookDetail.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AudioService.class.getName(), shadowOf(splash).getNextStoppedService().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashEarlyStopsTheIntroAndOpensNoMenuLater() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		splash.splashTread.join();
		// Back, then pause, stop and destroy, must stop the sound, and no menu may open a full
		// delay later.
		splash.onBackPressed();
		controller.pause().stop().destroy();
		assertEquals(AudioService.class.getName(), shadowOf(splash).getNextStoppedService().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_delay)));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void audioServicePlaysTheNamedAssetUntilStopped() {
		Intent intent = new Intent().putExtra("MusicFileName", "music/pageturn.wav");
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1);
		MediaPlayer player = controller.get().mMediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		controller.destroy();
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
