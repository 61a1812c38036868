/*
 * Builds the main menu and the screens its buttons open, each as a separate Robolectric activity
 * fed the intent the previous screen recorded. It checks what they store in the shared preferences
 * file and what they show. Tests that call Host.device() get a microphone and a front camera; the
 * second test leaves it out to see the menu without them.
 */
package com.telmetor.TelmetorBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.dalravex.junglebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu and the screens it opens besides the reader: jobs 2, 9, 10 and 11. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The name and mode 0 (private) must match the file that the menu and settings screens write.
	 */
	static SharedPreferences preferences(BookDetail menu) {
		return menu.getSharedPreferences("TelmetorUserPreference", 0);
	}

	@Test
	public void menuStoresTheDeviceAndFontSizesAndShowsRecordingWithAMicrophone() {
		Host.device();
		BookDetail menu = Robolectric.buildActivity(BookDetail.class).setup().get();
		SharedPreferences sp = preferences(menu);
		// Each default is the opposite of the expected value, so a key the menu never wrote fails
		// the check.
		assertFalse(sp.getBoolean("istablet", true));
		assertTrue(sp.getBoolean("micavailable", false));
		assertTrue(sp.getBoolean("frontcameraavailable", false));
		assertEquals(18, sp.getInt("paraTextFontSize", 0));
		assertEquals(16, sp.getInt("tableTextFontSize", 0));
		assertEquals(20, sp.getInt("titleTextFontSize", 0));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnRecording).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSettings).getVisibility());
	}

	@Test
	public void menuHidesRecordingAndSettingsWithoutMicrophoneOrFrontCamera() {
		BookDetail menu = Robolectric.buildActivity(BookDetail.class).setup().get();
		assertFalse(preferences(menu).getBoolean("micavailable", true));
		assertFalse(preferences(menu).getBoolean("frontcameraavailable", true));
		// INVISIBLE rather than GONE, so the hidden buttons still hold their place in the layout.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnRecording).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnSettings).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnReadItMyself).getVisibility());
	}

	@Test
	public void moreAppsListsTheAppsAndOpensTheTappedOnesLink() {
		// The apps list opens as a PageIndex with two rows. Tapping the second row (position 1)
		// must start a view intent for its link.
		Intent list = ReaderTest.fromMenu(R.id.btnMoreApps);
		assertEquals(2, list.getIntExtra("TotalPages", 0));
		PageIndex apps = Robolectric.buildActivity(PageIndex.class, list).setup().get();
		ReaderTest.tapRow(apps, 1);
		Intent link = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.org/apps/colours-of-the-sea"), link.getData());
	}

	@Test
	public void settingsStoresTheUserVoiceAndShowsItAgain() {
		Host.device();
		BookDetail menu = Robolectric.buildActivity(BookDetail.class).setup().get();
		menu.findViewById(R.id.btnSettings).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
		settings.findViewById(R.id.tbUserVoice).performClick();
		// Read through the menu's preferences: the value Settings writes is shared through the
		// file, not held in the screen.
		assertTrue(preferences(menu).getBoolean("uservoice", false));
		settings.findViewById(R.id.btnReturn).performClick();
		assertTrue(settings.isFinishing());
		// A fresh Settings built from the same intent must read the toggle back from preferences.
		settings = Robolectric.buildActivity(Settings.class, open).setup().get();
		assertTrue(((ToggleButton) settings.findViewById(R.id.tbUserVoice)).isChecked());
	}

	@Test
	public void infoShowsHelpPageOneAndSwipesToPageTwoAndBack() {
		InfoView info = Robolectric.buildActivity(InfoView.class, ReaderTest.fromMenu(R.id.btnInfo)).setup().get();
		WebView web = (WebView) info.findViewById(R.id.webView);
		assertEquals("file:///android_asset/info/help1moreapps.html", shadowOf(web).getLastLoadedUrl());
		// A swipe with dx -300 moves to the next help page. A second one stays on page two, the
		// last, and dx 300 goes back.
		ReaderTest.swipe(info, -300, 0);
		assertEquals("file:///android_asset/info/help2.html", shadowOf(web).getLastLoadedUrl());
		ReaderTest.swipe(info, -300, 0);
		assertEquals("file:///android_asset/info/help2.html", shadowOf(web).getLastLoadedUrl());
		ReaderTest.swipe(info, 300, 0);
		assertEquals("file:///android_asset/info/help1moreapps.html", shadowOf(web).getLastLoadedUrl());
		info.findViewById(R.id.btnReturn).performClick();
		assertTrue(info.isFinishing());
	}
}
