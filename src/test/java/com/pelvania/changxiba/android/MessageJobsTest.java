/*
 * Covers the message centre and the unread lists reached from it, plus the relative-time labels
 * their rows use. centre logs a user in, taps through the launcher's user centre to the message
 * badge and builds InfoListActivity with an ActivityController. The controller lets a test pause
 * and resume the centre to watch its unread counts change. LetterJobsTest also calls centre,
 * tapRow and rows. A StandInServer started before each test supplies the seeded users and
 * messages.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.widget.ListView;

import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the app's start, user 1 opens the user center and taps its message badge. */
	static ActivityController<InfoListActivity> centre() throws Exception {
		return centre("1", "pkey-1-5f2c");
	}

	/**
	 * The controller is built from the next started intent rather than through Start.openNext, so
	 * the caller keeps control of its lifecycle. Start.settle lets the counts load.
	 */
	static ActivityController<InfoListActivity> centre(String sid, String pkey) throws Exception {
		Start.login(sid, pkey);
		Start.launch().findViewById(R.id.userCenter).performClick();
		Start.openNext().findViewById(R.id.messageView).performClick();
		ActivityController<InfoListActivity> centre = Robolectric.buildActivity(InfoListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Start.settle();
		return centre;
	}

	/** Taps the row of the list at the adapter's index, as the list hands the tap on. */
	static void tapRow(Activity activity, int index) {
		ListView list = ((BaseListView) activity.findViewById(R.id.listview)).getRefreshableView();
		// An adapter index becomes a list position by adding the header count, and getChildAt
		// takes a position relative to the first visible row. Example: one header, index 0 and
		// first visible 0 give child 1 at position 1.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static List<String> rows(Activity activity) {
		return Start.texts(activity.findViewById(R.id.listview));
	}

	@Test
	public void messageCentreShowsTheUnreadCountsOpensTheListsAndCountsAnewOnReturn() throws Exception {
		ActivityController<InfoListActivity> controller = centre();
		InfoListActivity centre = controller.get();
		// Each of the first four rows shows a count of 1, and the system row shows none.
		assertEquals(Arrays.asList("返回", "消息列表", "新粉丝", "1", "赞", "1", "评论", "1", "私信", "1", "系统消息"),
				Start.texts(centre.getWindow().getDecorView()));
		int[] rows = { R.id.fansView, R.id.praiseView, R.id.commentView, R.id.letterView, R.id.systemView };
		Class<?>[] lists = { UnreadAttentionListActivity.class, UnreadPraiseListActivity.class,
				UnreadCommentListActivity.class, UnPrivateletterListActivity.class, SysInfoListActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// The centre is paused before each tap and resumed after it, as when a list opens over
			// it and is closed, so its counts reload on return.
			controller.pause();
			centre.findViewById(rows[i]).performClick();
			assertEquals(lists[i].getName(), Start.openNext().getClass().getName());
			controller.resume();
			Start.settle();
		}
		// Reading the fan, praise and comment lists read them; a letter is read only in its conversation.
		assertEquals(Arrays.asList("返回", "消息列表", "新粉丝", "赞", "评论", "私信", "1", "系统消息"),
				Start.texts(centre.getWindow().getDecorView()));
		centre.findViewById(R.id.back).performClick();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void newFansListShowsTheFollowerAndItsTimeAndTheAvatarOpensTheirPage() throws Exception {
		centre().get().findViewById(R.id.fansView).performClick();
		Activity fans = Start.openNext();
		assertEquals(Arrays.asList("陈国华", "关注了你", "1小时前", "周婉清", "关注了你", "3天前"), rows(fans));
		fans.findViewById(R.id.attentionuserimg).performClick();
		List<String> page = Start.texts(Start.openNext().getWindow().getDecorView());
		assertTrue(page.toString(), page.contains("陈国华") && page.contains("春风送暖"));
	}

	@Test
	public void relativeTimesStepFromNowToYears() {
		// Each offset sits on or just inside a boundary. Under a minute reads 刚刚. One day up to a
		// minute short of two days reads 昨天. Thirty days count as one month, 364 days as 12
		// months, 365 days as one year and 800 days as two years.
		long now = System.currentTimeMillis(), minute = 60000L, hour = 60 * minute, day = 24 * hour;
		long[] ago = { 0, 59 * 1000, minute, 59 * minute, hour, 23 * hour, day, 2 * day - minute, 2 * day, 29 * day,
				30 * day, 364 * day, 365 * day, 800 * day };
		String[] texts = { "刚刚", "刚刚", "1分钟前", "59分钟前", "1小时前", "23小时前", "昨天", "昨天", "2天前", "29天前",
				"1个月前", "12个月前", "1年前", "2年前" };
		for (int i = 0; i < ago.length; i++) {
			assertEquals(texts[i], RelativeDateFormat.format(new Date(now - ago[i])));
		}
	}

	@Test
	public void praiseListShowsThePraiserAndTheAvatarOpensThePraisersPage() throws Exception {
		centre().get().findViewById(R.id.praiseView).performClick();
		Activity praises = Start.openNext();
		assertEquals(Arrays.asList("陈国华", "赞了你的作品", "45分钟前", "周婉清", "赞了你的作品", "1小时前"), rows(praises));
		praises.findViewById(R.id.praiseuserimage).performClick();
		List<String> page = Start.texts(Start.openNext().getWindow().getDecorView());
		// The praiser's (user 2's) page: their name and their uploads.
		assertTrue(page.toString(), page.contains("陈国华") && page.contains("春风送暖"));
	}

	@Test
	public void commentListShowsTheCommentsAndATapPlaysTheSong() throws Exception {
		centre().get().findViewById(R.id.commentView).performClick();
		Activity comments = Start.openNext();
		assertEquals(Arrays.asList("陈国华", "40分钟前", "评论了 ", "一叶小舟", "周婉清", "1小时前", "评论了 ", "一叶小舟"), rows(comments));
		String song = APP.getAppConfig().getRequest_news() + "files/song4.mp3";
		// Song 4 needs media info before the tap, since the tap opens the player on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(6000, 0));
		tapRow(comments, 0);
		Start.settle();
		Activity listening = Start.openNext();
		assertTrue(listening instanceof ListeningActivity);
		List<String> texts = Start.texts(listening.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("一叶小舟") && texts.contains("林晓梅"));
	}

	@Test
	public void aCommentTapWithAnExpiredLoginOrAnUnknownUserTipsAndPlaysNothing() throws Exception {
		centre().get().findViewById(R.id.commentView).performClick();
		Activity comments = Start.openNext();
		// A changed key for user 1 gets the expired-login tip and user 99 gets the unknown-user
		// tip. Neither tap starts an activity.
		Start.login("1", "pkey-old");
		tapRow(comments, 0);
		Start.settle();
		assertEquals("登录过期,请重新登录!", ShadowToast.getTextOfLatestToast());
		Start.login("99", "pkey-old");
		tapRow(comments, 0);
		Start.settle();
		assertEquals("用户不存在!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void systemMessagesShowCutRowsAndTheButtonOpensTheWholeMessage() throws Exception {
		centre().get().findViewById(R.id.systemView).performClick();
		Activity infos = Start.openNext();
		List<String> rows = rows(infos);
		// The dates are read from the rows and reused, so the check does not depend on how they
		// are formatted.
		String date = rows.get(1);
		// Texts longer than shown are cut to their first 16 characters plus "...".
		assertEquals(Arrays.asList("新伴奏《一叶小舟》上线，欢迎戏友...", date, "新伴奏《一叶小舟》已上线，快来点...", "查看详情",
				"欢迎使用", rows.get(5), "选一段伴奏，录下你的唱段，与戏友...", "查看详情"), rows);
		ListView list = ((BaseListView) infos.findViewById(R.id.listview)).getRefreshableView();
		// The first row's button opens the detail screen with the uncut title and message and the
		// same date.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.moresysinfobtn).performClick();
		Activity detail = Start.openNext();
		assertEquals(Arrays.asList("返回", "系统消息", "新伴奏《一叶小舟》上线，欢迎戏友们点歌试唱", date, "新伴奏《一叶小舟》已上线，快来点歌试唱吧。"),
				Start.texts(detail.getWindow().getDecorView()));
		// a short title with a long message has the button too
		list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.moresysinfobtn).performClick();
		assertTrue(Start.texts(Start.openNext().getWindow().getDecorView()).contains("选一段伴奏，录下你的唱段，与戏友们分享。"));
	}
}
