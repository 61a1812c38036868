/*
 * Drives the reader on a phone-sized screen from the menu through the chapter list, using helpers
 * that the other test classes share. fromMenu, readerIntent and openReader chain the screens: each
 * takes a screen's recorded startActivity intent and builds the next activity from it. Swipes go
 * straight to the activity's onTouchEvent. Time moves only when idle() advances the main looper,
 * and every clip is 1000 ms long, as Host.device() sets in setUp. Chapter row 0 has two paragraphs
 * on page 1 and one on page 2.
 */
package com.telmetor.TelmetorBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravex.junglebook.R;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reader on a phone: jobs 3, 4, 6, 7, 12 and 13, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Before
	public void setUp() {
		Host.device();
	}

	/**
	 * Runs every main-looper task due within the next ms milliseconds of emulated time.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static ListView rows(PageIndex index) {
		// Runs pending main-looper work first so the list has laid out its rows.
		// getChildAt(position) then matches the row's position only while the list is scrolled to
		// its top.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) index.findViewById(R.id.lv);
	}

	static void tapRow(PageIndex index, int position) {
		ListView lv = rows(index);
		lv.performItemClick(lv.getChildAt(position), position, 0);
	}

	/** The main menu and one of its buttons: the intent of the screen it opens. */
	static Intent fromMenu(int menuButton) {
		BookDetail menu = Robolectric.buildActivity(BookDetail.class).setup().get();
		menu.findViewById(menuButton).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The main menu, one of its buttons, then a row of the chapter list it opens: the reader's intent. */
	static Intent readerIntent(int menuButton, int chapterRow) {
		PageIndex chapters = Robolectric.buildActivity(PageIndex.class, fromMenu(menuButton)).setup().get();
		tapRow(chapters, chapterRow);
		return shadowOf(chapters).getNextStartedActivity();
	}

	static OpenBook openReader(int menuButton, int chapterRow) {
		return Robolectric.buildActivity(OpenBook.class, readerIntent(menuButton, chapterRow)).setup().get();
	}

	static void swipe(Activity screen, float dx, float dy) {
		// Down at (400, 400), a move halfway, and up at the full offset 40 ms later: dx -300 ends
		// at x 100, a leftward swipe.
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 400 + dy / 2, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 400 + dy, 0));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void drag(SeekBar bar, int progress) {
		// setProgress may already notify the listener with fromUser false. The second call passes
		// true, as a touch would.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	@Test
	public void readItMyselfListsTheChaptersAndSwipesThroughTheChosenOne() {
		Intent list = fromMenu(R.id.btnReadItMyself);
		assertEquals(2, list.getIntExtra("TotalPages", 0));
		PageIndex chapters = Robolectric.buildActivity(PageIndex.class, list).setup().get();
		assertEquals("By the River", ((TextView) rows(chapters).getChildAt(1).findViewById(R.id.tvParaText)).getText());
		tapRow(chapters, 0);

		OpenBook reader = Robolectric.buildActivity(OpenBook.class, shadowOf(chapters).getNextStartedActivity()).setup().get();
		assertEquals("Into the Trees", text(reader, R.id.tvBookTitle));
		assertEquals("Page 1", text(reader, R.id.tvPageNo));
		assertTrue(text(reader, R.id.tvParagraph).startsWith("Mina steps"));
		// Opening the reader starts the page-turn sound. getNextStartedService consumes that
		// intent, so a later null means nothing new was started.
		assertEquals("music/pageturn.wav", shadowOf(reader).getNextStartedService().getStringExtra("MusicFileName"));
		// Page 1 holds two paragraphs, so the first leftward swipe only moves to its second one
		// and starts no sound.
		swipe(reader, -300, 0);
		assertTrue(text(reader, R.id.tvParagraph).startsWith("Birds call"));
		assertEquals(null, shadowOf(reader).getNextStartedService());
		swipe(reader, -300, 0);
		assertEquals("Page 2", text(reader, R.id.tvPageNo));
		assertTrue(text(reader, R.id.tvParagraph).startsWith("She follows"));
		assertEquals("music/pageturn.wav", shadowOf(reader).getNextStartedService().getStringExtra("MusicFileName"));
		reader.findViewById(R.id.btnReturn).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void swipesCrossPagesSidewaysAndStayOnThePageUpAndDown() {
		OpenBook reader = openReader(R.id.btnReadItMyself, 0);
		// Upward swipes (dy -300) step through the paragraphs of the page and stop at 2, its last;
		// downward swipes step back.
		swipe(reader, 0, -300);
		assertEquals(2, reader.currentParaNo);
		swipe(reader, 0, -300);
		assertEquals(2, reader.currentParaNo);
		swipe(reader, 0, 300);
		assertEquals(1, reader.currentParaNo);
		// A rightward swipe on page 1 stays there. Two leftward swipes reach page 2, the last, so
		// a third stays put. Going back lands on page 1's last paragraph.
		swipe(reader, 300, 0);
		assertEquals(1, reader.currentPageNo);
		swipe(reader, -300, 0);
		swipe(reader, -300, 0);
		assertEquals(2, reader.currentPageNo);
		swipe(reader, -300, 0);
		assertEquals(2, reader.currentPageNo);
		swipe(reader, 300, 0);
		assertEquals(1, reader.currentPageNo);
		assertTrue(text(reader, R.id.tvParagraph).startsWith("Birds call"));
	}

	@Test
	public void readItToMePlaysEachParagraphTurnsThePageAndPausesOnRequest() {
		OpenBook reader = openReader(R.id.btnReadItToMe, 0);
		assertEquals("Pause", text(reader, R.id.btnNext));
		// Playback starts within 200 ms. Then 1000 ms for the first clip, up to 1000 ms before the
		// next, and 200 ms to spare bring paragraph 2.
		idle(200);
		assertTrue(reader.mMediaPlayer.isPlaying());
		idle(1000 + 1000 + 200);
		assertEquals(2, reader.currentParaNo);
		assertTrue(reader.mMediaPlayer.isPlaying());

		reader.findViewById(R.id.btnNext).performClick();
		assertEquals("Play", text(reader, R.id.btnNext));
		assertFalse(reader.mMediaPlayer.isPlaying());
		// While paused, 5000 ms pass without the reader moving on.
		idle(5000);
		assertEquals(2, reader.currentParaNo);
		reader.findViewById(R.id.btnNext).performClick();
		assertTrue(reader.mMediaPlayer.isPlaying());

		// Drains any recorded service start so the check below sees only the page turn.
		shadowOf(reader).getNextStartedService();
		// Paragraph 2's clip, up to 2000 ms before the page turns, and 200 ms to spare.
		idle(1000 + 2000 + 200);
		assertEquals(2, reader.currentPageNo);
		assertEquals("music/pageturn.wav", shadowOf(reader).getNextStartedService().getStringExtra("MusicFileName"));
		assertTrue(reader.mMediaPlayer.isPlaying());
	}

	@Test
	public void readToMeEndsWithTheClosingMusicThenCloses() {
		// Chapter row 1 has one paragraph. After its clip the closing music plays, and the screen
		// finishes only once that 1000 ms clip ends.
		OpenBook reader = openReader(R.id.btnReadItToMe, 1);
		idle(200 + 1000);
		assertTrue(reader.screenDownMusicPlaying);
		assertTrue(reader.mMediaPlayer.isPlaying());
		assertFalse(reader.isFinishing());
		idle(1000);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void pageIndexTakesTheReaderToTheTappedPageAndReturnLeavesItWhereItWas() {
		OpenBook reader = openReader(R.id.btnReadItMyself, 0);
		reader.findViewById(R.id.btnPageIndex).performClick();
		Intent pagesIntent = shadowOf(reader).getNextStartedActivity();
		PageIndex pages = Robolectric.buildActivity(PageIndex.class, pagesIntent).setup().get();
		ListView lv = rows(pages);
		assertEquals(2, lv.getCount());
		assertEquals("2.", ((TextView) lv.getChildAt(1).findViewById(R.id.tvPageNo)).getText());
		assertTrue(((TextView) lv.getChildAt(1).findViewById(R.id.tvParaText)).getText().toString().startsWith("She follows"));
		tapRow(pages, 1);
		// Robolectric does not hand results between activities built apart, so the index's result
		// code and intent are passed to the reader by hand.
		shadowOf(reader).receiveResult(pagesIntent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
		assertEquals("Page 2", text(reader, R.id.tvPageNo));

		reader.findViewById(R.id.btnPageIndex).performClick();
		pagesIntent = shadowOf(reader).getNextStartedActivity();
		pages = Robolectric.buildActivity(PageIndex.class, pagesIntent).setup().get();
		pages.findViewById(R.id.btnReturn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pages).getResultCode());
		shadowOf(reader).receiveResult(pagesIntent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
		assertEquals("Page 2", text(reader, R.id.tvPageNo));
	}

	@Test
	public void seekBarOfAStoryBookOnAPhoneMovesByParagraph() {
		OpenBook reader = openReader(R.id.btnReadItMyself, 0);
		SeekBar bar = (SeekBar) reader.findViewById(R.id.sbPage);
		// On a phone the bar runs over zero-based book paragraphs: max 2 for three paragraphs.
		// Progress 2 is page 2's only paragraph, and progress 1 is page 1's second.
		assertEquals(2, bar.getMax());
		drag(bar, 2);
		assertEquals("Page 2", text(reader, R.id.tvPageNo));
		assertTrue(text(reader, R.id.tvParagraph).startsWith("She follows"));
		drag(bar, 1);
		assertEquals("Page 1", text(reader, R.id.tvPageNo));
		assertTrue(text(reader, R.id.tvParagraph).startsWith("Birds call"));
		assertEquals(1, bar.getProgress());
	}

	@Test
	public void pageSummaryCountsOnlyTextParagraphsAndNumbersThemThroughTheBook() {
		OpenBook reader = openReader(R.id.btnReadItMyself, 0);
		// pageTable maps a page to the zero-based book index of its first paragraph, so page 2
		// starts at 2. paraTable maps a one-based book paragraph number to its page and its place
		// on that page, and has no entry past the last.
		assertEquals(2, reader.totalPages);
		assertEquals(3, reader.totalBookParagraphs);
		assertEquals(Integer.valueOf(0), reader.pageTable.get(1));
		assertEquals(Integer.valueOf(2), reader.pageTable.get(2));
		assertEquals(Integer.valueOf(1), reader.paraTable.get(2).pageNo);
		assertEquals(Integer.valueOf(2), reader.paraTable.get(2).paraNo);
		assertEquals(Integer.valueOf(2), reader.paraTable.get(3).pageNo);
		assertEquals(Integer.valueOf(1), reader.paraTable.get(3).paraNo);
		assertEquals(null, reader.paraTable.get(4));
		assertEquals(1, openReader(R.id.btnReadItMyself, 1).totalPages);
	}

	@Test
	public void readerPlacesTheBannerAndLoadsIt() {
		OpenBook reader = openReader(R.id.btnReadItMyself, 0);
		RelativeLayout rlAd = (RelativeLayout) reader.findViewById(R.id.rlAd);
		assertEquals(View.VISIBLE, rlAd.getVisibility());
		AdView banner = (AdView) rlAd.getChildAt(0);
		// The banner is placed as the first child of rlAd and given the ad unit id from resources.
		assertEquals(reader.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
	}

	@Test
	public void readerKeepsItsPageWhenRecreated() {
		ActivityController<OpenBook> controller = Robolectric.buildActivity(OpenBook.class, readerIntent(R.id.btnReadItMyself, 0)).setup();
		swipe(controller.get(), -300, 0);
		swipe(controller.get(), -300, 0);
		// recreate() tears the activity down and builds a new one from its saved state, so page 2
		// must come back from that state rather than from the intent.
		controller.recreate();
		assertEquals("Page 2", text(controller.get(), R.id.tvPageNo));
	}
}
