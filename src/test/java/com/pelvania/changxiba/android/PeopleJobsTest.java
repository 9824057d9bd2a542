/*
 * Robolectric tests drive the user center's header, the follow and fan lists and a singer's page
 * against a local HTTP server, which is started before each test and stopped after it. Each test
 * logs in through Start.login where needed, launches the home screen and clicks through it. After
 * each click it settles the looper and takes the started activity with Start.openNext. It then
 * checks shown texts, the resource ids behind drawables, toasts and broadcasts. Some tests change
 * or read the server's state directly: call() sends HTTP requests to the app's configured base
 * URL, and field() reads the server's private fields by reflection.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvania.changxiba.android.fragment.network.GetSongListRequest;
import com.pelvania.changxiba.android.utils.ListenSong;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center's header, the follow and fan lists, and a singer's page. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server; field() reaches
	 * into its state.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void click(View view) throws Exception {
		// Settling after the click lets the work the click posted run before the caller asserts on
		// the screen.
		view.performClick();
		Start.settle();
	}

	private static List<String> texts(Activity activity) {
		return Start.texts(activity.getWindow().getDecorView());
	}

	private static int drawn(Drawable drawable) {
		// Robolectric records the resource a drawable was inflated from; -1 means it came from no
		// resource, such as an image loaded at run time.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static Activity userCenter() throws Exception {
		// Any login has to happen before this, since the center shows the header for whoever is
		// logged in when it opens.
		click(Start.launch().findViewById(R.id.userCenter));
		return Start.openNext();
	}

	@Test
	public void userCenterHeaderShowsTheUser() throws Exception {
		// User 1 has two follows, two fans and four unread letters in the server's data, hence the
		// counts checked below.
		Start.login("1", "pkey-1-5f2c");
		Activity center = userCenter();
		assertEquals("林晓梅", ((TextView) center.findViewById(R.id.titleText)).getText().toString());
		assertEquals("北京", ((TextView) center.findViewById(R.id.addressText)).getText().toString());
		assertEquals("2", ((TextView) center.findViewById(R.id.followcount)).getText().toString());
		assertEquals("2", ((TextView) center.findViewById(R.id.fancount)).getText().toString());
		assertEquals("4", ((TextView) center.findViewById(R.id.messagecount)).getText().toString());
		assertFalse(center.findViewById(R.id.login_title).isShown());
		// -1 shows the avatar was set from a loaded image, not from the default image_user_avatar
		// resource shown when logged out.
		assertEquals(-1, drawn(((ImageView) center.findViewById(R.id.avatar)).getDrawable()));
	}

	@Test
	@Config(qualifiers = "xhdpi") // the header is 220dp, tall enough to scroll 300 px at this density
	public void userCenterHeaderRules() throws Exception {
		// With no login the header shows the default avatar and the login title, and hides the
		// address and the three counts.
		Activity center = userCenter();
		assertEquals(R.drawable.image_user_avatar, drawn(((ImageView) center.findViewById(R.id.avatar)).getDrawable()));
		assertTrue(center.findViewById(R.id.login_title).isShown());
		assertFalse(center.findViewById(R.id.addressView).isShown());
		assertFalse(center.findViewById(R.id.followView).isShown());
		assertFalse(center.findViewById(R.id.fansView).isShown());
		assertFalse(center.findViewById(R.id.messageView).isShown());

		View bar = center.findViewById(R.id.navigationBar);
		TextView title = (TextView) center.findViewById(R.id.titleText);
		// The bar stays fully transparent at 250 px and is half opaque at 300 px with white title
		// and icons. One pixel more, at 301, switches the title and both buttons to orange, so 300
		// is the last white position.
		center.findViewById(R.id.scrollView).scrollTo(0, 250);
		assertEquals(0f, bar.getAlpha(), 0.001f);
		center.findViewById(R.id.scrollView).scrollTo(0, 300);
		assertEquals(0.5f, bar.getAlpha(), 0.001f);
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertEquals(R.drawable.nav_set_white, drawn(center.findViewById(R.id.setupBtn).getBackground()));
		center.findViewById(R.id.scrollView).scrollTo(0, 301);
		assertEquals(Color.rgb(242, 109, 0), title.getCurrentTextColor());
		assertEquals(R.drawable.nav_set_oriange, drawn(center.findViewById(R.id.setupBtn).getBackground()));
		assertEquals(R.drawable.nav_back_orange, drawn(center.findViewById(R.id.backBtn).getBackground()));

		// a name longer than 7 characters is cut; above 99 unread shows "99+"
		Object user = ((List<?>) field(server, "users").get(server)).get(0);
		// The name is set to nine characters; the header keeps the first seven and appends "...".
		field(user, "singername").set(user, "林晓梅林晓梅林晓梅");
		// User 1 already has 4 unread letters, so 96 more make 100, which is above 99 and shows as
		// "99+".
		for (int i = 0; i < 96; i++) {
			call("get.mvc/InsertLetter", "singerid=2&pkey=pkey-2-8a1d&besingerid=1&messagetext=hi");
		}
		// Logging in again and returning to the open center makes it show the header with the
		// changed server data.
		Start.login("1", "pkey-1-5f2c");
		Start.back(center);
		assertEquals("林晓梅林晓梅林...", title.getText().toString());
		assertEquals("99+", ((TextView) center.findViewById(R.id.messagecount)).getText().toString());
	}

	@Test
	public void followsAndFansLists() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity center = userCenter();
		click(center.findViewById(R.id.followView));
		Activity follows = Start.openNext();
		assertTrue(texts(follows).containsAll(Arrays.asList("关注人", "黄志强", "周婉清")));
		// A user who is both followed and a fan shows image_follow2; a fan who isn't followed
		// shows image_follow0 below.
		assertEquals(R.drawable.image_follow2, drawn(followButton(follows, "周婉清").getBackground()));

		Start.back(center);
		click(center.findViewById(R.id.fansView));
		Activity fans = Start.openNext();
		assertTrue(texts(fans).containsAll(Arrays.asList("粉丝", "陈国华", "周婉清")));
		// the follow list, still open below, keeps its own rows
		SingingJobsTest.adapter(((BaseListView) follows.findViewById(R.id.listview)).getRefreshableView()).notifyDataSetChanged();
		Start.settle();
		assertTrue(texts(follows).contains("黄志强") && !texts(follows).contains("陈国华"));
		View button = followButton(fans, "陈国华");
		assertEquals(R.drawable.image_follow0, drawn(button.getBackground()));
		click(button);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.image_follow2, drawn(button.getBackground()));
		// The test requires the last broadcast after a follow to carry the action "Unlogin".
		assertEquals("Unlogin", last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).getAction());
		Start.back(center);
		// Following one fan raises the center's follow count from 2 to 3.
		assertEquals("3", ((TextView) center.findViewById(R.id.followcount)).getText().toString());

		// Tapping a row's avatar opens that user's singer page.
		click(Start.row(fans.getWindow().getDecorView(), "陈国华").findViewById(R.id.avatar));
		Activity singer = Start.openNext();
		assertTrue(singer instanceof OtherPersonCenterActivity);
		assertTrue(texts(singer).containsAll(Arrays.asList("陈国华", "上海")));
	}

	@Test
	public void followButtonRules() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		click(userCenter().findViewById(R.id.followView));
		Activity follows = Start.openNext();
		// This user is followed but isn't a fan. Unfollowing gives image_follow0, and following
		// again gives image_follow1, not image_follow2.
		View button = followButton(follows, "黄志强");
		click(button);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.image_follow0, drawn(button.getBackground()));
		click(button);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.image_follow1, drawn(button.getBackground()));

		// With an expired key the server refuses, and the button stays selected.
		Start.login("1", "pkey-expired");
		click(button);
		assertEquals("登录信息过期,请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isSelected());
		// Logged in as user 4, the owner of this row, the follow is refused as following oneself.
		Start.login("4", "pkey-4-19b0");
		click(button);
		assertEquals("您不能关注自己", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singerPage() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity main = Start.launch();
		// Tapping a row's avatar on the home pager opens that singer's page with the singer's
		// songs.
		click(Start.row(main.findViewById(R.id.pager), "周婉清").findViewById(R.id.avatar));
		Activity singer = Start.openNext();
		assertTrue(texts(singer).containsAll(Arrays.asList("周婉清", "北京", "渔家乐", "望乡台")));

		click(Start.row(singer.getWindow().getDecorView(), "明月照窗前"));
		// A song tap starts ListeningActivity, passing the whole song list as a serializable extra
		// and the tapped index as "position".
		Intent listening = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ListeningActivity.class.getName(), listening.getComponent().getClassName());
		List<?> songs = (List<?>) listening.getSerializableExtra("list");
		GetSongListRequest.Song song = (GetSongListRequest.Song) songs.get(listening.getIntExtra("position", -1));
		assertEquals("明月照窗前", song.accompanyname);
		assertEquals("3", song.sid);

		View follow = singer.findViewById(R.id.followBtn);
		// User 1 already follows singer 3, so the button starts selected.
		assertTrue(follow.isSelected());
		click(follow);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// The server's fan count for singer 3 drops to 0 on unfollow and returns to 1 on follow.
		assertTrue(call("user/get.mvc/getSingerInfo?sid=3").contains("\"fans_count\":\"0\""));
		click(follow);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.image_follow1_w, drawn(follow.getBackground()));
		assertTrue(call("user/get.mvc/getSingerInfo?sid=3").contains("\"fans_count\":\"1\""));

		// The private-letter button opens SiXinActivity addressed to this singer.
		click(singer.findViewById(R.id.sixinBtn));
		Activity letters = Start.openNext();
		assertTrue(letters instanceof SiXinActivity);
		assertTrue(texts(letters).contains("周婉清"));
	}

	@Test
	public void aSingersPageKeepsItsSingerWhenAnotherOpens() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity main = Start.launch();
		click(Start.row(main.findViewById(R.id.pager), "周婉清").findViewById(R.id.avatar));
		Activity first = Start.openNext();
		// A second singer page opens over the first, and the first page must still act on singer
		// 3.
		click(Start.row(main.findViewById(R.id.pager), "陈国华").findViewById(R.id.avatar));
		Start.openNext();

		click(first.findViewById(R.id.followBtn));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("user/get.mvc/getSingerInfo?sid=3").contains("\"fans_count\":\"0\""));
		// made again from its intent, as the system does, the page is 周婉清's
		assertTrue(texts(Start.open(first.getIntent())).contains("周婉清"));
	}

	@Test
	public void singerPageRules() throws Exception {
		// Opened directly for singer 3 with no login, so no case below starts with the button
		// selected.
		OtherPersonCenterActivity.open(RuntimeEnvironment.getApplication(), new ListenSong(3, "周婉清", "北京", 0, null, null));
		Activity singer = Start.openNext();
		// Each case holds a user id, a key and the toast expected. The cases cover no login, the
		// singer itself, an expired key and an unknown user, and in every case the button stays
		// unselected.
		String[][] cases = { { null, null, "请先登录" }, { "3", "pkey-3-c47e", "你不能关注自己" },
				{ "1", "pkey-expired", "登录信息过期,请重新登录" }, { "9", "pkey-9", "用户不存在" } };
		for (String[] c : cases) {
			Start.login(c[0], c[1]);
			click(singer.findViewById(R.id.followBtn));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(singer.findViewById(R.id.followBtn).isSelected());
		}
		Start.login(null, null);
		// The reset clears the last case's toast, so the assertion sees only the toast from the
		// letter button.
		ShadowToast.reset();
		click(singer.findViewById(R.id.sixinBtn));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static View followButton(Activity activity, String name) {
		return Start.row(activity.getWindow().getDecorView(), name).findViewById(R.id.followBtn);
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list, so callers need at least one element.
		return list.get(list.size() - 1);
	}

	/** A field of the server's state, which it keeps to itself. */
	private static Field field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Asks the server directly; a body makes it a POST. */
	private static String call(String path, String... body) throws Exception {
		// The path is appended to the app's configured base URL, so these requests reach the same
		// server the app talks to.
		HttpURLConnection c = (HttpURLConnection) new URL(APP.getAppConfig().getRequest_news() + path).openConnection();
		if (body.length > 0) {
			// Enabling output makes HttpURLConnection send a POST with the form body as UTF-8.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body[0].getBytes("UTF-8"));
			out.close();
		}
		// The "\A" delimiter makes next() return the whole body at once; an empty body throws
		// NoSuchElementException.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.next();
		in.close();
		return reply;
	}
}
