/*
 * Checks the home screen's four tabs and its badge against a server started before each test and
 * stopped after it, with data the tests can change through call(), which sends a raw query to the
 * same address the app uses. setUp also zeroes both axis values of the ChannelAddress singleton,
 * so a location from one test does not reach the next. Tab fragments are taken straight from the
 * pager's TabsAdapter, and lists are compared by singer name. Most helpers end in Start.settle(),
 * so the app's requests have answered before anything is asserted; later() also advances the
 * host's clock by a second.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.changxiba.android.adapter.TabsAdapter;
import com.pelvania.changxiba.android.fragment.CityFragment;
import com.pelvania.changxiba.android.fragment.FollowFragment;
import com.pelvania.changxiba.android.fragment.NewestFragment;
import com.pelvania.changxiba.android.fragment.PraiseFragment;
import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ChannelAddress;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.android.widget.NoScrollViewPager;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs (MainActivity and its four tabs), started from the launcher on the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * PKEYS[n] is the pkey the server accepts for user n; slot 0 is null so that user ids index
	 * the array directly, e.g. PKEYS[4] goes with sid=4.
	 */
	private static final String[] PKEYS = { null, "pkey-1-5f2c", "pkey-2-8a1d", "pkey-3-c47e", "pkey-4-19b0" };

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ChannelAddress.getInstance().setChannelaxisX(0);
		ChannelAddress.getInstance().setChannelaxisY(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newestTabListsTheSongsNewestFirst() throws Exception {
		Activity activity = Start.launch();

		NewestFragment newest = (NewestFragment) tab(activity, 0);
		// The server's six songs, newest first; two singers appear twice.
		assertEquals(Arrays.asList("周婉清", "陈国华", "林晓梅", "黄志强", "周婉清", "陈国华"), singers(newest.list));
		List<String> shown = Start.texts(newest.listView);
		// The first nine texts come from the first row: singer, age, genre, song name, city, then
		// the praise label and count, and the comment label and count.
		assertEquals(Arrays.asList("周婉清", "30分钟前", "京剧", "一叶小舟", "北京", "赞 ", "0", "评论 ", "0"),
				shown.subList(0, 9));
	}

	@Test
	public void aFullPageLoadsTheNextAtTheListsEndAndAPullReloadsTheFirst() throws Exception {
		// Five uploads by user 4 bring the server to 11 songs, one more than the first page of 10.
		for (int i = 0; i < 5; i++) {
			call("uploadedSongs?sid=4&pkey=" + PKEYS[4] + "&aid=2&sguid=song5&sformat=.mp3&timelength=20");
		}
		Activity activity = Start.launch();
		NewestFragment newest = (NewestFragment) tab(activity, 0);
		later();
		assertEquals(10, newest.list.size());

		ListView rows = newest.listView.getRefreshableView();
		// Selecting the second-to-last row and dragging the finger up by 100 px reaches the list's
		// end, which loads the second page holding the one remaining song.
		rows.setSelection(rows.getCount() - 2);
		drag(newest.listView, -100);
		assertEquals(11, newest.list.size());
		// The eleventh entry is the oldest song, the same one that ended the original list of six.
		assertEquals("陈国华", newest.list.get(10).singername);

		// A pull down by 300 px from the top reloads the first page, and the list is back to 10
		// rather than 21, so a reload replaces the entries instead of adding to them.
		rows.setSelection(0);
		drag(newest.listView, 300);
		assertEquals(10, newest.list.size());
	}

	@Test
	public void aReloadWithNoSongsLeftHidesTheList() throws Exception {
		Activity activity = Start.launch();
		NewestFragment newest = (NewestFragment) tab(activity, 0);
		// owners[id - 1] is the owner of song id, and each call is signed with that owner's pkey,
		// e.g. song 4 with PKEYS[1].
		int[] owners = { 2, 3, 4, 1, 2, 3 };
		for (int id = 1; id <= 6; id++) {
			call("UpdatePrivateSongs?songid=" + id + "&singerid=" + owners[id - 1] + "&pkey=" + PKEYS[owners[id - 1]]);
		}
		// Once all six songs are private, the reload leaves the list empty and the list view
		// hidden.
		drag(newest.listView, 300);
		assertTrue(newest.list.isEmpty());
		assertFalse(newest.listView.isShown());
	}

	@Test
	public void praiseTabRanksSongsByPraiseWithBadgesOnTheFirstThree() throws Exception {
		Activity activity = Start.launch();
		activity.findViewById(R.id.praiseBtn).performClick();
		Start.settle();

		PraiseFragment praise = (PraiseFragment) tab(activity, 1);
		assertEquals(Arrays.asList("林晓梅", "黄志强", "陈国华", "陈国华", "周婉清", "周婉清"), singers(praise.list));
		for (int position = 1; position <= 3; position++) {
			// Rows 1 to 3 end with their rank as two digits, "01" to "03"; position 0 is the
			// header.
			List<String> texts = Start.texts(row(praise.listView, position));
			assertEquals("0" + position, texts.get(texts.size() - 1));
		}
		// Selecting position 4 lays that row out, since row() only finds children that are
		// currently shown.
		praise.listView.getRefreshableView().setSelection(4);
		Start.settle();
		View fourth = row(praise.listView, 4);
		assertFalse(fourth.findViewById(R.id.rankText).isShown() || fourth.findViewById(R.id.rankImage).isShown());
	}

	@Test
	public void cityTabListsTheSongsWhereTheViewerIs() throws Exception {
		Activity activity = Start.launch();
		// A network fix at these coordinates is delivered to the app, and settle lets it arrive
		// before the city tab is opened.
		Location guangzhou = new Location(LocationManager.NETWORK_PROVIDER);
		guangzhou.setLongitude(113.3);
		guangzhou.setLatitude(23.1);
		ShadowLocationManager host = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		host.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		host.simulateLocation(LocationManager.NETWORK_PROVIDER, guangzhou);
		Start.settle();
		activity.findViewById(R.id.cityBtn).performClick();
		Start.settle();

		CityFragment city = (CityFragment) tab(activity, 2);
		// Only one song on the server matches the viewer's city.
		assertEquals(Arrays.asList("黄志强"), singers(city.list));
		assertTrue(Start.texts(city.listView).contains("广州"));
	}

	@Test
	public void followTabListsTheSongsOfTheFollowedSingers() throws Exception {
		Start.login("1", PKEYS[1]);
		Activity activity = Start.launch();
		activity.findViewById(R.id.followBtn).performClick();
		Start.settle();

		FollowFragment follow = (FollowFragment) tab(activity, 3);
		// The songs of the singers that user 1 follows, with one singer appearing twice.
		assertEquals(Arrays.asList("周婉清", "黄志强", "周婉清"), singers(follow.list));
		assertTrue(follow.listView.isShown());
	}

	@Test
	public void followTabTipsWithoutALogin() throws Exception {
		Activity activity = Start.launch();
		activity.findViewById(R.id.followBtn).performClick();
		Start.settle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Without a login the follow tab gives the login tip and keeps its list hidden.
		assertFalse(((FollowFragment) tab(activity, 3)).listView.isShown());

		// An id without a pkey gives the expired-login tip instead.
		Start.login("1", null);
		activity.findViewById(R.id.followBtn).performClick();
		Start.settle();
		assertEquals("登录信息过期,请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFourTabsSwitchThePagerAndTheirSegments() throws Exception {
		Activity activity = Start.launch();
		int[] tabs = { R.id.newestBtn, R.id.praiseBtn, R.id.cityBtn, R.id.followBtn };
		int[] backgrounds = { R.drawable.segment_cell_bg0, R.drawable.segment_cell_bg1, R.drawable.segment_cell_bg2,
				R.drawable.segment_cell_bg3 };
		int[] selected = { R.drawable.segmet_selected0, R.drawable.segmet_selected1, R.drawable.segmet_selected2,
				R.drawable.segmet_selected3 };
		int[] normal = { R.drawable.segmet_normal0, R.drawable.segmet_normal1, R.drawable.segmet_normal2,
				R.drawable.segmet_normal3 };
		// The order 2, 1, 3, 0 makes every tap leave another tab, including the return to tab 0.
		for (int index : new int[] { 2, 1, 3, 0 }) {
			activity.findViewById(tabs[index]).performClick();
			Start.settle();
			assertEquals(index, ((NoScrollViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
			assertEquals(backgrounds[index], drawn(activity.findViewById(R.id.imageBgView)));
			for (int i = 0; i < tabs.length; i++) {
				// Only the tapped segment shows its selected drawable; the other three show their
				// normal ones.
				assertEquals(i == index ? selected[i] : normal[i], drawn(activity.findViewById(tabs[i])));
			}
		}
	}

	@Test
	public void loggedInTheBadgeShowsTheAvatarAndTheUnreadSum() throws Exception {
		Start.login("1", PKEYS[1]);
		Activity activity = Start.launch();
		later();

		assertTrue(activity.findViewById(R.id.messageView).isShown());
		// User 1 has four unread items.
		assertEquals("4", ((TextView) activity.findViewById(R.id.messagecount)).getText().toString());
		ImageView avatar = (ImageView) activity.findViewById(R.id.avatar);
		// The avatar is no longer the default drawable after the answer.
		assertNotEquals(R.drawable.image_user_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theBadgeShowsUpTo99AsDigitsMoreAs99PlusAndHidesAtNone() throws Exception {
		// With user 1's existing 4 unread items, 95 letters make 99, which is still shown as
		// digits; one more makes 100, shown as "99+".
		for (int i = 0; i < 95; i++) {
			call("InsertLetter?singerid=2&pkey=" + PKEYS[2] + "&besingerid=1&messagetext=x");
		}
		Start.login("1", PKEYS[1]);
		Activity activity = Start.launch();
		TextView count = (TextView) activity.findViewById(R.id.messagecount);
		assertEquals("99", count.getText().toString());

		call("InsertLetter?singerid=2&pkey=" + PKEYS[2] + "&besingerid=1&messagetext=x");
		// The "Unlogin" broadcast makes the home screen ask for the unread count again.
		activity.sendBroadcast(new Intent("Unlogin"));
		Start.settle();
		assertEquals("99+", count.getText().toString());

		// User 4 has nothing unread, so the badge is hidden.
		Start.login("4", PKEYS[4]);
		activity.sendBroadcast(new Intent("Unlogin"));
		Start.settle();
		assertFalse(activity.findViewById(R.id.messageView).isShown());
	}

	@Test
	public void aSongRowFollowsAndUnfollowsItsSingerInEveryTab() throws Exception {
		Start.login("1", PKEYS[1]);
		Activity activity = Start.launch();
		int[] tabs = { R.id.newestBtn, R.id.praiseBtn, R.id.cityBtn, R.id.followBtn };
		for (int index = 0; index < tabs.length; index++) {
			activity.findViewById(tabs[index]).performClick();
			Start.settle();
			BaseListView list = (BaseListView) tab(activity, index).getView().findViewById(R.id.listview);
			// the first row with a follow button (the viewer's own songs have none)
			int first = row(list, 1).findViewById(R.id.followBtn).isShown() ? 1 : 2;
			String singer = Start.texts(row(list, first)).get(0);
			View button = row(list, first).findViewById(R.id.followBtn);
			// Two taps flip the follow state and then flip it back, so each tab starts from the
			// same server state.
			for (int click = 0; click < 2; click++) {
				boolean followed = button.isSelected();
				button.performClick();
				Start.settle();
				assertEquals(followed ? "取消关注成功" : "关注成功", ShadowToast.getTextOfLatestToast());
				// Every shown row of the same singer must flip together, not only the tapped one.
				for (int position = 1; position <= 3; position++) {
					if (Start.texts(row(list, position)).get(0).equals(singer)) {
						assertEquals(!followed, row(list, position).findViewById(R.id.followBtn).isSelected());
					}
				}
				// The server's list of singers that user 1 follows agrees with the button.
				assertEquals(!followed, call("GetAttentionOrFansList?attentionuserid=1&selecttype=1&pagesize=10&pageno=1")
						.contains("\"besingername\":\"" + singer + "\""));
			}
		}
	}

	@Test
	public void aFollowsAnswerReachesTheSongTappedInItsOwnTab() throws Exception {
		Start.login("1", PKEYS[1]);
		Activity activity = Start.launch();
		activity.findViewById(R.id.followBtn).performClick();
		Start.settle();
		FollowFragment follow = (FollowFragment) tab(activity, 3);
		// a second home screen has tabs of its own
		Start.launch();

		// 周婉清's first song unfollows her; its row is handed to 黄志强's song before the answer comes
		View view = row(follow.listView, 1);
		view.findViewById(R.id.followBtn).performClick();
		// Row 1's follow state before its view is rebound to another song.
		String other = follow.list.get(1).isattention;
		// Rebinding the tapped view before the answer arrives checks that the answer updates the
		// songs that were tapped: entries 0 and 2 become "2", and entry 1 keeps its value.
		follow.adapter.getView(1, view, follow.listView.getRefreshableView());
		Start.settle();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("2", other, "2"),
				Arrays.asList(follow.list.get(0).isattention, follow.list.get(1).isattention, follow.list.get(2).isattention));
	}

	@Test
	public void aSongRowFollowTipsALoginThatIsMissingExpiredOrUnknown() throws Exception {
		Activity activity = Start.launch();
		// Row 1 is the first song under the header.
		View follow = row(((NewestFragment) tab(activity, 0)).listView, 1).findViewById(R.id.followBtn);
		follow.performClick();
		// The login screen is started only after the clock moves forward, so later() is used here
		// instead of settle().
		later();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// User 1 with user 2's pkey gives the expired-login tip; the unknown user 9 gives its own
		// tip.
		Start.login("1", PKEYS[2]);
		follow.performClick();
		Start.settle();
		assertEquals("登录信息过期,请重新登录", ShadowToast.getTextOfLatestToast());

		Start.login("9", PKEYS[1]);
		follow.performClick();
		Start.settle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// After failed attempts the button is left unselected.
		assertFalse(follow.isSelected());
	}

	@Test
	public void aRowOpensItsSongAndItsAvatarTheSinger() throws Exception {
		Activity activity = Start.launch();
		BaseListView list = ((NewestFragment) tab(activity, 0)).listView;
		// Position 2 is the second song, because position 0 is the header; the started intent must
		// carry the whole list and a position that points at that song.
		list.getRefreshableView().performItemClick(row(list, 2), 2, 2);
		Intent listening = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ListeningActivity.class.getName(), listening.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<GetSongListRequest.Song> songs = (List<GetSongListRequest.Song>) listening.getSerializableExtra("list");
		assertEquals("明月照窗前", songs.get(listening.getIntExtra("position", -1)).accompanyname);

		// The avatar in the same row opens that singer's own screen.
		row(list, 2).findViewById(R.id.avatar).performClick();
		Activity singer = Start.openNext();
		assertTrue(singer instanceof OtherPersonCenterActivity);
		assertTrue(Start.texts(singer.getWindow().getDecorView()).contains("陈国华"));
	}

	@Test
	public void loggingInReloadsTheTabsAndAPraiseShowsInEveryTab() throws Exception {
		Activity activity = Start.launch();
		activity.findViewById(R.id.followBtn).performClick();
		Start.settle();
		// The login happens while the tabs already exist, and the broadcast then reloads them and
		// the badge.
		Start.login("1", PKEYS[1]);
		activity.sendBroadcast(new Intent("Unlogin"));
		Start.settle();

		assertEquals("4", ((TextView) activity.findViewById(R.id.messagecount)).getText().toString());
		FollowFragment follow = (FollowFragment) tab(activity, 3);
		assertEquals(Arrays.asList("周婉清", "黄志强", "周婉清"), singers(follow.list));
		NewestFragment newest = (NewestFragment) tab(activity, 0);
		assertEquals("3", newest.list.get(0).isattention);

		// One praise broadcast for song 6 must update that song in all four lists, and each list
		// must hold it exactly once.
		activity.sendBroadcast(new Intent("sendAttention").putExtra("songid", "6").putExtra("ispraise", "1"));
		later();
		for (List<GetSongListRequest.Song> list : Arrays.asList(newest.list, ((PraiseFragment) tab(activity, 1)).list,
				((CityFragment) tab(activity, 2)).list, follow.list)) {
			int found = 0;
			for (GetSongListRequest.Song song : list) {
				if (song.id.equals("6")) {
					assertEquals("1", song.praisenum);
					assertEquals("1", song.ispraise);
					found++;
				}
			}
			assertEquals(1, found);
		}
		// Text 6 of the follow tab's first row is the praise count: singer, age, genre, song, city
		// and the praise label come first.
		assertEquals("1", Start.texts(row(follow.listView, 1)).get(6));
	}

	@Test
	public void playAndUserOpenTheirScreensAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
		Activity activity = Start.launch();
		activity.findViewById(R.id.play).performClick();
		assertTrue(Start.openNext() instanceof RequestSongActivity);
		activity.findViewById(R.id.userCenter).performClick();
		assertTrue(Start.openNext() instanceof UserCenterActivity);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出央视戏曲", ShadowToast.getTextOfLatestToast());
		// A real two-second sleep lets the first back press lapse, so the next press shows the tip
		// again; reset ensures that the check sees a new toast, and only a third, quick press
		// finishes the screen.
		Thread.sleep(2000);
		ShadowToast.reset();
		activity.dispatchKeyEvent(back);
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出央视戏曲", ShadowToast.getTextOfLatestToast());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	/** Lets a second of the host's time pass, then lets the app's requests come back. */
	private static void later() throws Exception {
		// Runs the main looper's work posted for up to one second ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Start.settle();
	}

	/** Drags the list by hand by dy pixels, and lets it go. */
	private static void drag(BaseListView list, int dy) throws Exception {
		Start.settle();
		long t = SystemClock.uptimeMillis();
		// The finger starts dy/2 above the middle and ends dy/2 below it, e.g. for dy = 300 on an
		// 800 px list it moves from y 250 to 550.
		float x = list.getWidth() / 2, y = list.getHeight() / 2 - dy / 2;
		for (int i = 0; i <= 9; i++) {
			// Ten events 100 ms apart: a down, eight moves and an up at the last position. The
			// offset uses integer division, e.g. dy = -100 gives -12 at the first move.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 9 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, action, x, y + dy * Math.min(i, 8) / 8, 0));
		}
		later();
	}

	private static android.support.v4.app.Fragment tab(Activity activity, int index) {
		NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.pager);
		return ((TabsAdapter) pager.getAdapter()).getItem(index);
	}

	private static int drawn(View view) {
		// The resource id that the drawable was created from, as recorded by Robolectric.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The row view at a position of the list (position 0 is its header). */
	private static View row(BaseListView list, int position) {
		ListView rows = list.getRefreshableView();
		// Child indexes count from the first shown row, so a position that is not laid out gives
		// null.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static List<String> singers(List<GetSongListRequest.Song> songs) {
		List<String> names = new ArrayList<String>();
		for (GetSongListRequest.Song song : songs) {
			names.add(song.singername);
		}
		return names;
	}

	/** Calls the server as another client would, and returns its answer. */
	private static String call(String query) throws Exception {
		// The server address comes from the same config field the app reads, so the query reaches
		// the server that the app uses.
		InputStream in = new URL(APP.getAppConfig().getRequest_news() + "get.mvc/" + query).openStream();
		// The \A delimiter makes the whole body a single token; Scanner.next() throws on an empty
		// body.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}
}
