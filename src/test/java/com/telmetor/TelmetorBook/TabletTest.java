/*
 * Runs the reader with the xlarge screen qualifier. There it lays out each paragraph of a page as
 * a TextView in main_right_container, tagged with its number, and the seek bar moves by page.
 */
package com.telmetor.TelmetorBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravex.junglebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reader on a large screen: jobs 8 and 7. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletTest {

	@Before
	public void setUp() {
		Host.device();
	}

	@Test
	public void eachParagraphIsItsOwnViewAndATapSelectsAndPlaysIt() {
		OpenBook reader = ReaderTest.openReader(R.id.btnReadItToMe, 0);
		assertTrue(reader.sharedPreference.getBoolean("istablet", false));
		assertEquals(18, reader.sharedPreference.getInt("paraTextFontSize", 0));
		assertEquals(View.GONE, reader.findViewById(R.id.tvParagraph).getVisibility());
		LinearLayout container = (LinearLayout) reader.findViewById(R.id.main_right_container);
		// findViewWithTag compares with equals, so the int tag is boxed to an Integer.
		TextView second = (TextView) container.findViewWithTag(2);
		assertTrue(second.getText().toString().startsWith("Birds call"));
		assertEquals(Color.BLUE, ((TextView) container.findViewWithTag(1)).getCurrentTextColor());
		// Tapping a paragraph moves the blue highlight to it from paragraph 1 and plays it.
		second.performClick();
		assertEquals(Color.BLUE, second.getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) container.findViewWithTag(1)).getCurrentTextColor());
		assertTrue(reader.mMediaPlayer.isPlaying());
		// A leftward swipe turns a whole page: page 2's only paragraph is rebuilt as tag 1, and
		// tag 2 is gone.
		ReaderTest.swipe(reader, -300, 0);
		assertEquals(null, container.findViewWithTag(2));
		assertTrue(((TextView) container.findViewWithTag(1)).getText().toString().startsWith("She follows"));
	}

	@Test
	public void draggingTheBarToAPageShowsItAndLeavesTheBarThere() {
		OpenBook reader = ReaderTest.openReader(R.id.btnReadItMyself, 0);
		SeekBar bar = (SeekBar) reader.findViewById(R.id.sbPage);
		// Max 1 for two pages, against 2 for three paragraphs on a phone.
		assertEquals(1, bar.getMax());
		ReaderTest.drag(bar, 1);
		assertEquals("Page 2", ReaderTest.text(reader, R.id.tvPageNo));
		assertEquals(1, bar.getProgress());
	}
}
