/*
 * Robolectric tests record a take over a downloaded accompaniment, then check how takes are kept
 * and uploaded. Takes are stored as JSON in the "record" shared preferences with a file under
 * CCTV11_Record, and the user center's tabs list, play, upload and delete them against a local
 * HTTP server. Mic feeds ShadowAudioRecord a 1 kHz tone paced by the host's clock. record() and
 * singTo() advance the main looper's clock in small steps and sleep in real time, so the
 * recorder's thread keeps reading the microphone. The shadow MediaPlayer is told durations through
 * tell(). The upload test decodes the uploaded MP3 and measures tone levels to show the mix holds
 * both the voice tone and the accompaniment.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.mergeaudio.AudioRecordRecorderService;
import com.pelvania.changxiba.android.fragment.MyRecordFragment;
import com.pelvania.changxiba.android.fragment.MyUploadFragment;
import com.pelvania.changxiba.server.StandInServer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.pelvania.changxiba.android.SingingJobsTest.accompaniment;
import static com.pelvania.changxiba.android.SingingJobsTest.choose;
import static com.pelvania.changxiba.android.SingingJobsTest.confirm;
import static com.pelvania.changxiba.android.SingingJobsTest.row;
import static com.pelvania.changxiba.android.SingingJobsTest.rows;
import static com.pelvania.changxiba.android.SingingJobsTest.tell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording over an accompaniment, and the user center's takes and uploads. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

	private StandInServer server;
	/**
	 * The home activity that record() launched; tests open the user center from it after a take.
	 */
	private Activity main;
	/**
	 * The last record screen opened, so that tearDown can stop a take left running.
	 */
	private Activity recording;
	/**
	 * Static and volatile because the recorder's thread reads it while the test thread polls it.
	 * It is replaced whenever a new AudioRecord asks for a source.
	 */
	private static volatile Mic mic;

	/** A microphone that hears a 1 kHz tone and gives 44100 samples for each second of the host's clock. */
	static class Mic implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * The recording this microphone serves; record() compares it with the recorder's
		 * AudioRecord to know the Mic is the current one.
		 */
		final AudioRecord record;
		/**
		 * -1 until the first read, which fixes the clock time that due() counts from.
		 */
		volatile long start = -1;
		/**
		 * Samples handed out so far; the next read continues the sine's phase from here, so reads
		 * join without a jump.
		 */
		volatile long given;

		Mic(AudioRecord record) {
			this.record = record;
		}

		public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
			// Starting the clock at the first read, not at creation, makes a take's samples count
			// from when the recorder starts reading.
			if (start < 0) {
				start = SystemClock.uptimeMillis();
			}
			// a read waits a little for samples, as a device's does
			for (int wait = 0; wait < 20 && due() <= given; wait++) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					break;
				}
			}
			// It never returns more than asked or more than due. For example, 10 ms after start
			// with 400 given, 441 are due and at most 41 are returned.
			int n = (int) Math.min(size, due() - given);
			for (int i = 0; i < n; i++) {
				// A sine of amplitude 6000 at 1000 Hz over 44100 samples per second; level() later
				// finds about 6000 at 1 kHz in the uploaded mix.
				samples[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 1000 * (given + i) / 44100));
			}
			given += n;
			return n;
		}

		long due() {
			// Milliseconds times 441/10 is 44.1 samples per ms, so 2000 ms gives 88200 samples.
			return (SystemClock.uptimeMillis() - start) * 441 / 10;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// each frame of the LED's endless animation moves the host's clock on by a frame's delay,
		// 15 ms unless told: keep it to 1 ms, so that the clock moves as the test lets it
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		// The same Mic serves repeated requests for one AudioRecord, and a new recorder gets a
		// fresh Mic with its clock and count reset.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				if (mic == null || mic.record != record) {
					mic = new Mic(record);
				}
				return mic;
			}
		});
	}

	@After
	public void tearDown() {
		// a take that a failed test left running reads no microphone in the next test
		if (recording != null && recorder(recording).isStart()) {
			ReflectionHelpers.setField(recording, "isRuning", false);
			recorder(recording).stop(false);
		}
		server.stop();
	}

	@Test
	public void recordsOverTheAccompanimentKeepsTheTakeAndPlaysItBack() throws Exception {
		// The take is told 31529 ms, which shows as 00:31, and the 2 is the countdown before
		// singing.
		Activity record = record(31529);
		assertTrue(texts(record).containsAll(Arrays.asList("准备录音", "2", "00:00", "00:31")));
		singTo(record, 2000);
		assertTrue(texts(record).contains("正在录音"));

		record.findViewById(R.id.original).performClick();
		Start.settle();
		View popup = shadowOf(record.getApplication()).getLatestPopupWindow().getContentView();
		// the original from the point the accompaniment was paused at, give or take the host's clock
		assertTrue(Start.texts(popup).get(0).matches("00:0[12]"));
		// The original was told 10031 ms in record(), shown as 00:10.
		assertEquals("00:10", Start.texts(popup).get(1));
		shadowOf(record.getApplication()).getLatestPopupWindow().dismiss();

		// 32000 is past the accompaniment's 31529 ms end, so the take finishes on its own and the
		// upload button appears.
		singTo(record, 32000);
		Start.settle();
		assertTrue(record.findViewById(R.id.upload).isShown());
		List<String> takes = takes(record);
		assertEquals(1, takes.size());
		assertTrue(takes.get(0).contains("\"accompanytimelength\":\"00:31\""));
		assertTrue(new File(songsurl(takes.get(0))).length() > 0);
		// After the take ends it plays back; 2.5 s of the host's clock puts its progress at two
		// seconds or a little more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(((TextView) record.findViewById(R.id.start)).getText().toString().matches("00:0[2-9]"));

		record.findViewById(R.id.still).performClick();
		Start.settle();
		// This button removes the saved take, leaving the give-up state shown.
		assertTrue(takes(record).isEmpty());
		assertTrue(record.findViewById(R.id.giveup).isShown());
		record.findViewById(R.id.back).performClick();
		confirm();
	}

	@Test
	public void goingBackKeepsOnlyATakeLongerThanThirtySeconds() throws Exception {
		Activity record = record(31529);
		// A 5 s take is under 30 s, so going back warns that it won't be saved. Afterwards only
		// record.pcm is left in the folder.
		singTo(record, 5000);
		record.findViewById(R.id.back).performClick();
		assertEquals("录音小于30秒将不会被保存，您确认返回吗？", message());
		confirm();
		assertTrue(record.isFinishing());
		assertTrue(takes(record).isEmpty());
		assertEquals(Arrays.asList("record.pcm"), Arrays.asList(new File(record.getFilesDir(), "CCTV11_Record").list()));

		record = record(31529);
		// A 31 s take passes the 30 s limit and is saved when going back.
		singTo(record, 31000);
		record.findViewById(R.id.back).performClick();
		assertEquals("您确认返回吗？返回后您的录音将自动保存", message());
		confirm();
		assertTrue(record.isFinishing());
		assertEquals(1, takes(record).size());
		assertTrue(new File(songsurl(takes(record).get(0))).length() > 0);
	}

	@Test
	public void theSecondTabListsTheTakesPlaysAndDeletesOne() throws Exception {
		Activity record = record(31529);
		singTo(record, 32000);
		record.findViewById(R.id.back).performClick();
		String take = songsurl(takes(record).get(0));
		main.findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();
		center.findViewById(R.id.myRecord).performClick();
		ListView list = tab(center, MyRecordFragment.class);

		// The second tab's row shows the accompaniment's name after a slash and the take's 00:31
		// length.
		assertTrue(Start.texts(list).containsAll(Arrays.asList("/渔家乐", "00:31")));
		list.getChildAt(0).performClick();
		// Three seconds of the host's clock put the playing take's progress at 00:03 of 00:31.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Start.settle();
		View popup = shadowOf(center.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(Arrays.asList("00:03", "00:31"), Start.texts(popup));
		shadowOf(center.getApplication()).getLatestPopupWindow().dismiss();

		list.getChildAt(0).performLongClick();
		// Deleting a take removes both its preferences entry and its file, and drops its row.
		choose("删除");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(takes(center).isEmpty());
		assertFalse(new File(take).exists());
		assertFalse(Start.texts(list).contains("00:31"));
	}

	@Test
	public void uploadsTheTakeThroughOssAndTheServerListsIt() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity record = record(31529);
		singTo(record, 32000);
		// The merge thread is joined first, so the take's file is complete before the upload
		// starts.
		merged();
		record.findViewById(R.id.upload).performClick();
		Activity center = Start.openNext();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Start.settle();

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(takes(center).isEmpty());
		String songs = get("get.mvc/getSingerSongsList?sid=1&loginuserid=1&pagesize=100&pageno=1");
		// The upload must appear as accompaniment 3 with a length of 31 s; its file URL is
		// captured to check the sound.
		Matcher uploaded = Pattern.compile("\"aid\":3,[^}]*\"timelength\":\"31\"[^}]*\"songsurl\":\"([^\"]+)\"").matcher(songs);
		assertTrue(uploaded.find());
		assertTrue(Start.texts(center.findViewById(R.id.pager)).contains("收听 "));

		short[] mix = decode(new URL(uploaded.group(1)).openStream());
		short[] accompaniment = decode(new URL(APP.getAppConfig().getImage("acc3", ".mp3")).openStream());
		// The mix should last about the accompaniment's 31.5 s, within 0.2 s.
		assertEquals(31.5, mix.length / 44100.0, 0.2);
		// The loop measures seconds 5, 17 and 29, all inside the mix's length, since level() reads
		// a whole second of samples.
		for (int second = 5; second < 30; second += 12) {
			// The microphone's 1 kHz tone must survive mixing near its 6000 amplitude, while the
			// mix's level at 139 Hz matches the accompaniment's. The accompaniment has under 300
			// at 1 kHz, so the tone comes from the microphone.
			assertEquals(6000, level(mix, second, 1000), 600);
			assertEquals(level(accompaniment, second, 139), level(mix, second, 139), 500);
			assertTrue(level(accompaniment, second, 1000) < 300);
		}
	}

	@Test
	public void uploadingNeedsALoginAndATakeOfThirtySeconds() throws Exception {
		// A 10 s take ends on its own at 10 s, well below the 30 s needed to upload.
		Activity record = record(10000);
		singTo(record, 10000);
		record.findViewById(R.id.save).performClick();
		assertEquals("录音小于30秒将不能上传，您确认结束录音吗？", message());
		confirm();
		record.findViewById(R.id.upload).performClick();
		assertEquals("录音小于30秒无法上传!", message());
		record.findViewById(R.id.back).performClick();
		main.findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();
		View upload = center.findViewById(R.id.pager).findViewById(R.id.uploadBtn);

		// Without a login the upload tips and, 1 s later, starts LoginActivity.
		upload.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		Start.login("1", "pkey-1-5f2c");
		upload.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once logged in, the short take is refused by length and stays in the list.
		assertEquals("时长超过30秒的录音才可以上传", ShadowToast.getTextOfLatestToast());
		assertEquals(1, takes(center).size());
	}

	@Test
	public void theThirdTabListsTheUploadsPlaysAndDeletesOne() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Start.launch().findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();
		center.findViewById(R.id.myUpload).performClick();
		ListView list = tab(center, MyUploadFragment.class);

		assertTrue(Start.texts(list).containsAll(Arrays.asList("一叶小舟", "林晓梅")));
		// The song's length is told before the tap so that the listening screen's player has a
		// duration.
		tell(APP.getAppConfig().getImage("song4", ".mp3"), 5000);
		list.getChildAt(0).performClick();
		Activity listening = Start.openNext();
		assertTrue(listening instanceof ListeningActivity);
		assertTrue(Start.texts(listening.getWindow().getDecorView()).contains("一叶小舟"));

		list.getChildAt(0).performLongClick();
		choose("删除");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Start.texts(list).contains("一叶小舟"));
		// Deleting removes the song from the server's list, not just from the tab.
		assertFalse(get("get.mvc/getSingerSongsList?sid=1&loginuserid=1&pagesize=100&pageno=1").contains("一叶小舟"));
	}

	@Test
	public void deletingAnUploadTipsAnExpiredLoginOrAFailure() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Start.launch().findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();
		ListView list = tab(center, MyUploadFragment.class);

		// User 1's session is given user 2's key, which the server refuses as an expired login.
		APP.getSession().setPkey("pkey-2-8a1d");
		list.getChildAt(0).performLongClick();
		choose("删除");
		assertEquals("登陆信息过期，请重新登陆!", ShadowToast.getTextOfLatestToast());
		// With the server stopped the request can't connect, and the tip turns to a failure.
		server.stop();
		list.getChildAt(0).performLongClick();
		choose("删除");
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		server = StandInServer.start();
		// Neither refusal deleted anything, so the restarted server still lists the song.
		assertTrue(get("get.mvc/getSingerSongsList?sid=1&loginuserid=1&pagesize=100&pageno=1").contains("一叶小舟"));
	}

	@Test
	public void leavingTheRecordScreenMidTakeEndsTheTakeAndItsRedraws() throws Exception {
		Activity record = record(31529);
		singTo(record, 2000);
		Handler redraws = ReflectionHelpers.getField(record, "handler");
		// Destroying mid take must stop the recorder and every thread running the activity's inner
		// classes. The 300 ms sleep gives stray redraws time to be posted before the check that
		// none are pending.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(record);

		assertFalse(recorder(record).isStart());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(Arrays.toString(thread.getStackTrace()).contains(RecordActivity.class.getName() + "$"));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertFalse(redraws.hasMessages(1));
	}

	@Test
	public void uploadsKeepTheirOwnKeysAndAFailedOneTipsAndKeepsItsTake() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity main = Start.launch();
		for (int i = 0; i < 7; i++) {
			// Seven takes made 0 to 6 minutes ago, each a copy of one song file with its own name.
			take(main, i);
		}
		MyRecordFragment takes = records(main);
		int before = new HashSet<String>(uploads()).size();
		// six at once: the upload pool's five threads, and one of them a second time
		for (int i = 0; i < 6; i++) {
			// Each upload must reach the server as a separate file, so the set of distinct song
			// URLs grows by exactly 6.
			upload(takes, i);
		}
		// Up to 20 settles, until the six uploaded takes have left the list.
		for (int wait = 0; wait < 20 && takes(main).size() > 1; wait++) {
			Start.settle();
		}
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, takes(main).size());
		assertEquals(before + 6, new HashSet<String>(uploads()).size());

		// the server refuses the seventh, and then can't be reached
		Start.login("1", "pkey-expired");
		// With an expired key the server refuses, and the take must stay for a retry.
		upload(takes, 0);
		assertEquals("上传失败，请稍后重试", tip());
		assertEquals(1, takes(main).size());
		server.stop();
		upload(takes, 0);
		assertEquals("上传失败，请稍后重试", tip());
		assertEquals(1, takes(main).size());
		server = StandInServer.start();
	}

	@Test
	public void playingATakeReleasesTheLastPlayerAndLeavingTheNext() throws Exception {
		Activity main = Start.launch();
		// The newer take sorts first, so row 0 plays the file made 0 minutes ago.
		String older = take(main, 1), newer = take(main, 0);
		tell(older, 6000);
		tell(newer, 6000);
		MyRecordFragment takes = records(main);

		takes.listView.getChildAt(0).performClick();
		MediaPlayer played = ReflectionHelpers.getField(takes, "oMediaPlayer");
		assertEquals(DataSource.toDataSource(newer), shadowOf(played).getDataSource());
		shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
		takes.listView.getChildAt(1).performClick();
		// Playing another take releases the previous player, and destroying the activity releases
		// the current one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
		played = ReflectionHelpers.getField(takes, "oMediaPlayer");
		shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();

		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(takes.getActivity());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
	}

	/**
	 * Keeps a take of 一叶小舟 of 00:31, made minutes ago, as RecordActivity keeps one; its sound is a
	 * copy of a song's file. Returns the file.
	 */
	private static String take(Context context, int minutes) throws Exception {
		File dir = new File(context.getFilesDir(), "CCTV11_Record");
		dir.mkdirs();
		// The take's time in milliseconds names the file and is its datetime; subtracting minutes
		// makes older takes sort later.
		long time = System.currentTimeMillis() - minutes * 60000L;
		File file = new File(dir, time + ".mp3");
		// The path is relative to the test's working directory.
		Files.copy(new File("stubs/server/files/song4.mp3").toPath(), file.toPath());
		// The key is the file's name, and commit writes at once, so a list opened right after
		// finds the take.
		context.getSharedPreferences("record", 0).edit().putString(file.getName(), "{\"aid\":3,\"operasname\":\"渔家乐\","
				+ "\"songfilename\":\"一叶小舟.mp3\",\"accompanytimelength\":\"00:31\",\"datetime\":\"" + time + "\","
				+ "\"songsurl\":\"" + file.getPath() + "\"}").commit();
		return file.getPath();
	}

	/** The user center's second tab, opened from the home screen. */
	private static MyRecordFragment records(Activity main) throws Exception {
		main.findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();
		center.findViewById(R.id.myRecord).performClick();
		Start.settle();
		for (Fragment fragment : ((FragmentActivity) center).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyRecordFragment) {
				return (MyRecordFragment) fragment;
			}
		}
		// Null when the center holds no MyRecordFragment.
		return null;
	}

	/** Taps the upload button of the take at the position, as the list shows its row. */
	private static void upload(MyRecordFragment takes, int position) {
		// The adapter builds a new row with no recycled view, so a position can be tapped even if
		// the list hasn't laid it out.
		takes.adapter.getView(position, null, takes.listView).findViewById(R.id.uploadBtn).performClick();
	}

	/** The tip that an upload's end shows. */
	private static String tip() throws Exception {
		// Resetting first ensures the returned tip is new; it returns null if none shows within 20
		// settles.
		ShadowToast.reset();
		for (int wait = 0; wait < 20 && ShadowToast.getTextOfLatestToast() == null; wait++) {
			Start.settle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The files of user 1's songs on the server. */
	private static List<String> uploads() throws Exception {
		// The same URL may appear twice, so callers count distinct values with a HashSet.
		List<String> files = new ArrayList<String>();
		Matcher m = Pattern.compile("\"songsurl\":\"([^\"]+)\"").matcher(get("get.mvc/getSingerSongsList?sid=1&loginuserid=1&pagesize=100&pageno=1"));
		while (m.find()) {
			files.add(m.group(1));
		}
		return files;
	}

	/**
	 * Starts the app, downloads the latest accompaniment and taps its sing button; the host's
	 * MediaPlayer is told the accompaniment, the original and the take that will be recorded.
	 */
	private Activity record(int takeMillis) throws Exception {
		main = Start.launch();
		main.findViewById(R.id.play).performClick();
		// The play button opens the accompaniment list; row 1 is used. If its file isn't on disk
		// yet, the first tap downloads it.
		View sing = row(rows(Start.openNext(), R.id.listview), 1).findViewById(R.id.downloaded_btn);
		if (!accompaniment(main, "ori3").exists()) {
			sing.performClick();
			Start.settle();
		}
		// The accompaniment is told 31529 ms and the original 10031 ms, lengths the tests read
		// back as 00:31 and 00:10.
		tell(accompaniment(main, "ori3").getAbsolutePath(), 31529);
		tell(APP.getAppConfig().getImage("ori3", ".mp3"), 10031);
		sing.performClick();
		Activity record = Start.openNext();
		recording = record;
		// The file the take will be written to is told the take's length, so playback and lists
		// show it.
		tell((String) ReflectionHelpers.getField(record, "outPath"), takeMillis);
		// the host's clock stays until the accompaniment plays (its progress is posted) and the
		// microphone is read; then the first progress shows
		Handler progress = ReflectionHelpers.getField(record, "mUpdateProgressHandler");
		Runnable update = ReflectionHelpers.getField(record, "mUpdateProgressRunnable");
		Object audioRecord = ReflectionHelpers.getField(recorder(record), "audioRecord");
		// Waits up to 2000 × 5 ms = 10 s, until progress is posted and this recorder's own
		// microphone has been read, so a Mic left by an earlier take doesn't count.
		for (int wait = 0; wait < 2000 && !(progress.hasCallbacks(update) && mic != null && mic.record == audioRecord && mic.start >= 0); wait++) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return record;
	}

	private static AudioRecordRecorderService recorder(Activity record) {
		return ReflectionHelpers.getField(record, "recorder");
	}

	/**
	 * Lets the accompaniment play on to the position, 50 ms of the host's clock at a time, while the
	 * microphone keeps up with the clock, as long as the take records.
	 */
	private static void singTo(Activity record, int millis) throws Exception {
		AudioRecordRecorderService recorder = recorder(record);
		MediaPlayer player = ReflectionHelpers.getField(record, "mMediaPlayer");
		// The shadow player's position follows the host's clock, so singing to 2000 ms from 0
		// takes 40 steps of 50 ms.
		while (recorder.isStart() && player.getCurrentPosition() < millis) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Each step then waits up to 5 s in real time until the microphone has handed out
			// every sample due. This wait is skipped while paused, when no samples are read.
			for (int wait = 0; wait < 5000 && recorder.isStart() && !recorder.isPaused() && mic.given < mic.due(); wait++) {
				Thread.sleep(1);
			}
		}
		Start.settle();
	}

	/** Waits for the merge of the take to end, which the host's fast microphone leaves behind. */
	private static void merged() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(thread.getStackTrace()).contains("startMergeJava")) {
				// Each merging thread is joined for up to 20 s.
				thread.join(20000);
			}
		}
	}

	private static List<String> texts(Activity activity) {
		return Start.texts(activity.getWindow().getDecorView());
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<String> takes(Activity activity) {
		// Each value is one take's JSON as the record screen or take() stored it.
		return new ArrayList<String>((Collection<String>) activity.getSharedPreferences("record", 0).getAll().values());
	}

	/** The list of the user center's tab that the fragment shows. */
	private static ListView tab(Activity center, Class<?> type) throws Exception {
		for (Fragment fragment : ((FragmentActivity) center).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				// Reads the fragment's public listView field; null when no fragment of that type
				// is shown.
				return (ListView) type.getField("listView").get(fragment);
			}
		}
		return null;
	}

	private static String songsurl(String take) {
		Matcher m = Pattern.compile("\"songsurl\":\"([^\"]+)\"").matcher(take);
		// Takes the first songsurl; group() throws if the JSON has none.
		m.find();
		return m.group(1);
	}

	private static String get(String path) throws Exception {
		InputStream in = new URL(APP.getAppConfig().getRequest_news() + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read() returns -1 at the end of the body, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The 16-bit mono samples of an MP3. */
	private static short[] decode(InputStream mp3) throws Exception {
		Bitstream in = new Bitstream(mp3);
		Decoder decoder = new Decoder();
		// Room for 60 s of samples at 44100 Hz; the result is trimmed to what was decoded.
		short[] pcm = new short[44100 * 60];
		int length = 0;
		// closeFrame after each frame moves the bitstream on to the next.
		for (Header frame; (frame = in.readFrame()) != null; in.closeFrame()) {
			SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(frame, in);
			System.arraycopy(samples.getBuffer(), 0, pcm, length, samples.getBufferLength());
			length += samples.getBufferLength();
		}
		return Arrays.copyOf(pcm, length);
	}

	/** The amplitude of the tone at hz over one second of the samples. */
	private static double level(short[] pcm, int second, int hz) {
		double re = 0, im = 0;
		for (int i = second * 44100; i < (second + 1) * 44100; i++) {
			// A one-bin Fourier sum over the second's 44100 samples, starting at sample second ×
			// 44100, which must lie within pcm.
			re += pcm[i] * Math.cos(2 * Math.PI * hz * i / 44100);
			im += pcm[i] * Math.sin(2 * Math.PI * hz * i / 44100);
		}
		// For a pure tone of amplitude A at hz, the sum's magnitude is A × 44100 / 2, so doubling
		// and dividing by 44100 gives A, e.g. 6000 for the microphone's tone.
		return 2 * Math.hypot(re, im) / 44100;
	}
}
