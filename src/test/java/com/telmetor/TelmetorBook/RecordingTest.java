/*
 * Opens the reader from the Recording menu button, on the device that Host.device() sets up, and
 * checks what the MediaRecorder and MediaPlayer shadows saw. Recordings for chapter 1, page 1 go
 * under page1 on external storage. recording() makes an empty file there where a recording would
 * be, since playback in these tests needs only a path the reader finds.
 */
package com.telmetor.TelmetorBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import com.dalravex.junglebook.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Job 5: recording mode's controls, and read-to-me with the reader's own voice. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	File page1 = new File(Environment.getExternalStorageDirectory(), "Sample Author/A Walk in the Jungle/data/bookcontents/ch1/page1");

	@Before
	public void setUp() {
		Host.device();
	}

	/** What the device's recorder leaves behind. */
	File recording(String name) throws Exception {
		// mkdirs comes first because the file cannot be created in a folder that does not exist
		// yet.
		page1.mkdirs();
		File file = new File(page1, name);
		file.createNewFile();
		return file;
	}

	@Test
	public void recordThenStopRecordsTheParagraphAndReturnWaitsForIt() {
		OpenBook reader = ReaderTest.openReader(R.id.btnRecording, 0);
		assertEquals(View.GONE, reader.findViewById(R.id.btnNext).getVisibility());
		// Stop and Review must have a width and must end within the window's right edge.
		int windowWidth = reader.getWindow().getDecorView().getWidth();
		for (int id : new int[] {R.id.btnStop, R.id.btnReview}) {
			View button = reader.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			assertTrue(button.getWidth() > 0 && at[0] + button.getWidth() <= windowWidth);
		}
		reader.findViewById(R.id.btnRecord).performClick();
		ShadowMediaRecorder recorder = shadowOf(reader.mRecorder);
		assertEquals(new File(page1, "r1.wav").getPath(), recorder.getOutputPath());
		assertTrue(page1.isDirectory());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// While recording, Return does not leave the screen. After Stop, which releases the
		// recorder, it does.
		reader.findViewById(R.id.btnReturn).performClick();
		assertFalse(reader.isFinishing());

		reader.findViewById(R.id.btnStop).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		reader.findViewById(R.id.btnReturn).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void recordVideoRecordsTheFrontCameraUntilStopped() {
		OpenBook reader = ReaderTest.openReader(R.id.btnRecording, 0);
		reader.findViewById(R.id.btnVideoRecord).performClick();
		ShadowMediaRecorder recorder = shadowOf(reader.mRecorder);
		assertEquals(new File(page1, "v1.mp4").getPath(), recorder.getOutputPath());
		assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
		// Kept before Stop, since the check below is on this same camera after it is released.
		Camera camera = recorder.getCamera();
		reader.findViewById(R.id.btnStop).performClick();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(reader.isRecording);
	}

	@Test
	public void reviewPlaysTheParagraphsRecordingAndStopEndsIt() throws Exception {
		File recorded = recording("r1.wav");
		OpenBook reader = ReaderTest.openReader(R.id.btnRecording, 0);
		reader.findViewById(R.id.btnReview).performClick();
		// DataSource.toDataSource wraps the path so it can be compared with equals against what
		// the shadow stored.
		assertEquals(DataSource.toDataSource(recorded.getPath()), shadowOf(reader.mMediaPlayer).getDataSource());
		assertTrue(reader.mMediaPlayer.isPlaying());
		reader.findViewById(R.id.btnStop).performClick();
		assertFalse(reader.mMediaPlayer.isPlaying());
	}

	@Test
	public void readToMeWithUserVoicePlaysTheRecordingAndMovesOnAtItsEnd() throws Exception {
		File recorded = recording("r1.wav");
		// Turning the toggle on stores uservoice in preferences before the reader opens, so
		// read-to-me plays the recording.
		Robolectric.buildActivity(Settings.class, ReaderTest.fromMenu(R.id.btnSettings)).setup().get()
				.findViewById(R.id.tbUserVoice).performClick();

		OpenBook reader = ReaderTest.openReader(R.id.btnReadItToMe, 0);
		ReaderTest.idle(200);
		assertEquals(DataSource.toDataSource(recorded.getPath()), shadowOf(reader.mMediaPlayer).getDataSource());
		assertTrue(reader.mMediaPlayer.isPlaying());
		ReaderTest.idle(1000 + 1000 + 200);
		assertEquals(2, reader.currentParaNo);
		// Only paragraph 1 has a recording, so for paragraph 2 the player has moved to another
		// source.
		assertNotEquals(DataSource.toDataSource(recorded.getPath()), shadowOf(reader.mMediaPlayer).getDataSource());
		assertTrue(reader.mMediaPlayer.isPlaying());
	}
}
