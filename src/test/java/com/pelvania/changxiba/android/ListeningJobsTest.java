/*
 * Exercises the song player screen opened from the newest tab, against a StandInServer and
 * Robolectric's ShadowMediaPlayer. serve registers a LENGTH-millisecond media length for each of
 * the six song URLs before any test opens a player. listen launches the main activity, taps a song
 * row and builds the started screen from a parcelled intent through openNext. Tests then reach the
 * private mediaPlayer and handler fields by reflection and move time with idle, tick and playAt.
 * main and newest stay static so later steps can read the song list the screen was opened from.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvania.changxiba.android.fragment.NewestFragment;
import com.pelvania.changxiba.android.fragment.network.GetCommentListRequest;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.android.widget.LrcView;
import com.pelvania.changxiba.server.StandInServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of ListeningActivity on songs opened from the newest tab. Newest first, the seeded songs
 * are 6 一叶小舟 (周婉清, 北京), 5 明月照窗前 (陈国华, 上海), 4 一叶小舟 (林晓梅, 北京), 3, 2 and
 * 1 春风送暖 (陈国华, 上海).
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningJobsTest {

	/**
	 * The key the server accepts for user 1. User 1 with another user's key is refused as an
	 * expired login.
	 */
	static final String PKEY1 = "pkey-1-5f2c";
	/** Each seeded song file is 231 MP3 frames, 6034 ms: what a device reads from the file. */
	static final int LENGTH = 6034;

	/**
	 * Set by listen and kept static so a test can edit a song of the newest tab or check its
	 * praise count after opening the player.
	 */
	static FragmentActivity main;
	static NewestFragment newest;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = serve();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each of songs 1 to 6 gets a MediaInfo of LENGTH ms with a 0 ms preparation delay. A player
	 * given any of these URLs then prepares at once and reports LENGTH as its duration.
	 */
	static StandInServer serve() throws Exception {
		StandInServer server = StandInServer.start();
		for (int i = 1; i <= 6; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(i)), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
		return server;
	}

	static String url(int song) {
		// Songs are served as files/song<n>.mp3 under the request base; song 6 is the newest and
		// appears in row 0.
		return APP.getAppConfig().getRequest_news() + "files/song" + song + ".mp3";
	}

	/** Starts the app and opens the song in that row of the newest tab. */
	static Activity listen(int row) throws Exception {
		main = (FragmentActivity) Start.launch();
		newest = (NewestFragment) main.getSupportFragmentManager().getFragments().get(0);
		ListView rows = ((BaseListView) newest.getView().findViewById(R.id.listview)).getRefreshableView();
		// The row is offset by the header count, so row 0 is the first song.
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount() + row);
		return openNext();
	}

	/** Opens the activity the app started last with its extras parcelled, as a device hands them on. */
	static Activity openNext() throws Exception {
		// Writing the intent into a Parcel and reading it back makes the extras pass through their
		// Parcelable code, as on a device, rather than being handed over as the same objects.
		Parcel parcel = Parcel.obtain();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().writeToParcel(parcel, 0);
		// The read position must be rewound to 0 after writing, or createFromParcel starts reading
		// at the end of the data.
		parcel.setDataPosition(0);
		return Start.open(Intent.CREATOR.createFromParcel(parcel));
	}

	static MediaPlayer player(Activity a) {
		// The screen's player is a private field, read by reflection.
		return ReflectionHelpers.getField(a, "mediaPlayer");
	}

	/** Lets the host's clock run on (the player plays, delayed posts and layout run). */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the screen's 100 ms timer move the slider to the player's position. */
	static void tick() throws InterruptedException {
		// Sleeps 300 ms of real time, enough for three of the 100 ms ticks, then runs whatever the
		// main looper has due.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The playing player has come to ms into its song. */
	static void playAt(MediaPlayer player, int ms) {
		// The reported position is the offset set here plus the play time since it was set.
		// Setting 0 leaves only that elapsed time, which the second call subtracts so the sum
		// comes to ms. Example: 1200 ms elapsed and ms 4000 give an offset of 2800, and 2800 +
		// 1200 = 4000.
		shadowOf(player).setCurrentPosition(0);
		shadowOf(player).setCurrentPosition(ms - player.getCurrentPosition());
	}

	static String toast() {
		// Runs the main looper's queued work first, so a toast posted from a handler is shown
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static List<String> shown(Activity a) {
		// Gives the screen 10 ms of clock first, so posted updates to its texts are applied before
		// they are read.
		idle(10);
		return Start.texts(a.getWindow().getDecorView());
	}

	static int drawn(Activity a, int id) {
		// Identifies a view's background by the drawable resource it was created from, so state
		// changes such as play and pause compare as resource ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The server's answer to a get.mvc call. */
	static String call(String action, String query) throws Exception {
		InputStream in = new URL(APP.getAppConfig().getRequest_news() + "get.mvc/" + action + "?" + query).openStream();
		// The \A delimiter makes next() return the whole response as one token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	static List<String> comments(Activity a) {
		ListView list = ((BaseListView) a.findViewById(R.id.listview)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		// Header, footer and any other rows are skipped by item type, so the result holds only
		// comment texts in list order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof GetCommentListRequest.Comment) {
				texts.add(((GetCommentListRequest.Comment) list.getItemAtPosition(i)).commentcontents);
			}
		}
		return texts;
	}

	@Test
	public void playsTheChosenSongWithItsTimeAndControls() throws Exception {
		Activity a = listen(0);
		MediaPlayer player = player(a);

		assertEquals(DataSource.toDataSource(url(6)), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		List<String> texts = shown(a);
		// The first six texts are the title bar and the singer block. The seventh is elapsed over
		// total time; its seconds depend on how far the player got, so only its form and the 00:06
		// total are fixed.
		assertEquals(Arrays.asList("返回", "一叶小舟", "分享", "周婉清", "北京", "举报"), texts.subList(0, 6));
		assertTrue(texts.get(6).matches("00:0\\d/00:06"));
		assertEquals(Arrays.asList("上一首", "下一首"), texts.subList(7, 9));
		// The avatar must have been replaced by a loaded image rather than left on the default
		// drawable.
		assertNotEquals(R.drawable.image_user_avatar, shadowOf(((ImageView) a.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.playBtn).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.listen_view_play, drawn(a, R.id.playBtn));
		a.findViewById(R.id.playBtn).performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.listen_view_pause, drawn(a, R.id.playBtn));

		SeekBar slider = (SeekBar) a.findViewById(R.id.timeSlider);
		// x lies 60% of the way along the track inside the padding. 0.6 × 6034 ms ≈ 3620 ms, which
		// shows as 00:03.
		float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.6f;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, slider.getHeight() / 2, 0));
		int dragged = slider.getProgress();
		assertEquals("00:03/00:06", ((TextView) a.findViewById(R.id.timeText)).getText().toString());
		// The time text is checked straight after the touch, and the player's position only after
		// the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dragged, player.getCurrentPosition());
		assertTrue(player.isPlaying());
		// After three timer ticks the text still shows the seeked time, so the timer follows the
		// player and does not pull the slider back.
		tick();
		assertTrue(shown(a).contains("00:03/00:06"));
	}

	@Test
	public void aOneSongListKeepsItsSongAndLongTitlesAreCut() throws Exception {
		listen(0);
		// The Song object shared with the newest tab is renamed, and the same object is passed to
		// open in a one-song list.
		GetSongListRequest.Song song = newest.list.get(0);
		song.accompanyname = "春风送暖人间好时节";
		ListeningActivity.open(main, new ArrayList<GetSongListRequest.Song>(Collections.singletonList(song)), 0);
		Activity a = openNext();
		MediaPlayer player = player(a);
		// The nine-character title is cut to its first seven characters plus "...".
		assertTrue(shown(a).contains("春风送暖人间好..."));

		idle(3000);
		int at = player.getCurrentPosition();
		// With one song, next and previous both land on the song already playing, and the position
		// must not go back.
		a.findViewById(R.id.nextBtn).performClick();
		a.findViewById(R.id.lastBtn).performClick();
		assertTrue(player.getCurrentPosition() >= at);
		// Idling out the rest of the song reaches its end, after which the one song plays again
		// from its own URL.
		idle(LENGTH - at);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(url(6)), shadowOf(player).getDataSource());
	}

	@Test
	public void previousAndNextWrapAroundTheList() throws Exception {
		Activity a = listen(0);
		MediaPlayer player = player(a);

		// Previous from the first song wraps to the last, song 1, and the time starts again at
		// 00:00.
		a.findViewById(R.id.lastBtn).performClick();
		assertEquals(DataSource.toDataSource(url(1)), shadowOf(player).getDataSource());
		assertEquals("00:00/00:06", ((TextView) a.findViewById(R.id.timeText)).getText().toString());
		assertEquals(Arrays.asList("春风送暖", "分享", "陈国华", "上海"), shown(a).subList(1, 5));

		// Playing past the end of song 1 (6034 + 100 ms) moves on and wraps to the first song,
		// song 6.
		idle(LENGTH + 100);
		assertEquals(DataSource.toDataSource(url(6)), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("一叶小舟", shown(a).get(1));

		// Next from song 6 moves on to song 5.
		a.findViewById(R.id.nextBtn).performClick();
		assertEquals(DataSource.toDataSource(url(5)), shadowOf(player).getDataSource());
		assertEquals("明月照窗前", shown(a).get(1));
	}

	@Test
	public void lyricsFollowThePlayer() throws Exception {
		Activity a = listen(0);
		LrcView lyrics = (LrcView) a.findViewById(R.id.lrcView);

		// The lyrics saved under the files directory must equal the served lrc3.lrc, ignoring
		// surrounding whitespace.
		File file = new File(a.getFilesDir(), "CCTV11_Download/lrc3.txt");
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/files/lrc3.lrc").toPath()), "UTF-8").trim(),
				new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());

		MediaPlayer player = player(a);
		// At 4000 ms the lyric index is 0. At 6010 ms, 24 ms before the end, it is 1 and the time
		// reads 00:06/00:06.
		playAt(player, 4000);
		tick();
		assertEquals(0, lyrics.lrcIndex);
		playAt(player, 6010);
		tick();
		assertEquals(1, lyrics.lrcIndex);
		assertTrue(shown(a).contains("00:06/00:06"));
	}

	@Test
	public void commentsLoadAndASentCommentComesFirst() throws Exception {
		// User 1 logs in with the key the server accepts. Row 2 is song 4, which has two seeded
		// comments.
		Start.login("1", PKEY1);
		Activity a = listen(2);
		View send = a.findViewById(R.id.commentBtn);
		EditText text = (EditText) a.findViewById(R.id.commentText);

		assertEquals(Arrays.asList("唱得真好，韵味十足！", "字正腔圆。"), comments(a));
		// The send button is enabled only while the box holds text, and it is disabled again once
		// a sent comment clears the box.
		assertFalse(send.isEnabled());
		text.setText("板眼很准");
		assertTrue(send.isEnabled());
		send.performClick();
		Start.settle();

		assertEquals("评论成功", toast());
		assertEquals("", text.getText().toString());
		assertFalse(send.isEnabled());
		// The new comment is placed at the top, ahead of the two seeded ones.
		assertEquals(Arrays.asList("板眼很准", "唱得真好，韵味十足！", "字正腔圆。"), comments(a));
	}

	@Test
	public void commentsComeAPageAtATime() throws Exception {
		// Twelve comments on song 6 go straight to the server. The newest, c12, comes first, and a
		// page holds ten: c12 down to c3.
		for (int i = 1; i <= 12; i++) {
			call("InsertComment", "songid=6&singerid=1&pkey=" + PKEY1 + "&commentcontents=c" + i);
		}
		Activity a = listen(0);
		assertEquals(10, comments(a).size());
		assertEquals("c12", comments(a).get(0));

		idle(200);
		ListView list = ((BaseListView) a.findViewById(R.id.listview)).getRefreshableView();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reporting the rows from the eighth on as visible and then going idle loads the next
		// page. That page appends c2 and c1, so c1 ends up last at index 11.
		scroll.onScroll(list, 8, 4, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Start.settle();
		assertEquals(12, comments(a).size());
		assertEquals("c1", comments(a).get(11));
	}

	@Test
	public void withoutAValidLoginCommentAndPraiseTipAndOpenLogin() throws Exception {
		Activity a = listen(2);
		MediaPlayer player = player(a);

		// Without a login, praising shows the login tip, and one second later the login screen has
		// been started and the song no longer plays.
		a.findViewById(R.id.attentionView).performClick();
		assertEquals("请先登录", toast());
		idle(1000);
		assertFalse(player.isPlaying());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		((EditText) a.findViewById(R.id.commentText)).setText("好");
		// The toast is reset so the next read cannot return the praise tip again.
		ShadowToast.reset();
		a.findViewById(R.id.commentBtn).performClick();
		assertEquals("请先登录", toast());
		idle(1000);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Unknown user 9 and user 1 with another user's key get different server tips. Neither
		// comment is added, so the list keeps its two seeded comments.
		Start.login("9", PKEY1);
		a.findViewById(R.id.commentBtn).performClick();
		Start.settle();
		assertEquals("用户不存在", toast());
		Start.login("1", "pkey-2-8a1d");
		a.findViewById(R.id.commentBtn).performClick();
		Start.settle();
		assertEquals("登录信息过期,请重新登录", toast());
		assertEquals(2, comments(a).size());
	}

	@Test
	public void praiseTogglesOnTheServerAndInTheHomeTabs() throws Exception {
		Start.login("1", PKEY1);
		Activity a = listen(2);
		View like = a.findViewById(R.id.attentionView);

		// The like drawable shows while the song is not praised, and the unlike drawable once it
		// is.
		assertEquals(R.drawable.listening_like, drawn(a, R.id.attentionView));
		like.performClick();
		Start.settle();
		assertEquals("点赞成功", toast());
		assertEquals(R.drawable.listening_unlike, drawn(a, R.id.attentionView));
		// Song 4's count in the newest tab's list moves from 2 to 3 and back. The server's song
		// list for user 1 keeps the praise flag at the same index.
		assertEquals("3", newest.list.get(2).praisenum);
		GetSongListRequest.Song kept = new Gson().fromJson(call("getSongsList", "type=3&loginuserid=1"),
				GetSongListRequest.Result.class).list.get(2);
		assertEquals("1", kept.ispraise);
		assertEquals("3", kept.praisenum);

		like.performClick();
		Start.settle();
		assertEquals("取消点赞", toast());
		assertEquals(R.drawable.listening_like, drawn(a, R.id.attentionView));
		assertEquals("2", newest.list.get(2).praisenum);
		kept = new Gson().fromJson(call("getSongsList", "type=3&loginuserid=1"), GetSongListRequest.Result.class).list.get(2);
		assertEquals("0", kept.ispraise);
	}

	@Test
	public void shareHandsTheSongToTheChosenTarget() throws Exception {
		Activity a = listen(0);
		a.findViewById(R.id.shareBtn).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) sheet.getContentView().findViewById(R.id.sharegrid);
		// The share sheet offers five targets, and the test picks the fifth.
		assertEquals(5, grid.getCount());

		shadowOf(grid).performItemClick(4);
		ShareAction share = ShareAction.last;
		assertEquals(SHARE_MEDIA.SINA, share.platform);
		assertEquals("一叶小舟", share.title);
		assertEquals(APP.getAppConfig().getRequest_news() + "share/6", share.text);
		// The shared image is the disk-cached file for avatar3.png, which must exist on disk; the
		// sheet closes after the pick.
		assertEquals(ImageLoader.getInstance().getDiscCache().get(APP.getAppConfig().getRequest_news() + "files/avatar3.png"),
				share.image);
		assertTrue(share.image.isFile());
		assertFalse(sheet.isShowing());
	}

	@Test
	public void backReleasesThePlayerAndClosesAndTheClosedScreenTicksNoMore() throws Exception {
		Activity a = listen(0);
		MediaPlayer player = player(a);
		// Back in the title bar releases the player, leaving it in the END state, and finishes the
		// screen.
		a.findViewById(R.id.backBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(a.isFinishing());

		// A second screen from the same intent checks that the hardware back key does the same.
		Activity b = Start.open(a.getIntent());
		player = player(b);
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(b.isFinishing());

		// After onDestroy and 300 ms of real time, no message 1 may be waiting on the screen's
		// handler, so the timer stopped with the screen.
		Handler ticks = ReflectionHelpers.getField(b, "handler");
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(b);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertFalse(ticks.hasMessages(1));
	}

	@Test
	public void aSongThatCannotBePreparedPlaysNothing() throws Exception {
		// Registering an IOException for song 6's source makes the player fail on it. The screen
		// still shows the title, but nothing plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url(6)), new IOException("unreachable"));
		Activity a = listen(0);
		assertFalse(player(a).isPlaying());
		assertEquals("一叶小舟", shown(a).get(1));
	}
}
