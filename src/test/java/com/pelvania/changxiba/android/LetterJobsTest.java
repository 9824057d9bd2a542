/*
 * Drives the private-letter screens through Robolectric against a StandInServer that is started
 * before each test and stopped after it. Each test therefore begins from the server's seeded users
 * and letters. Tests reach the screens through MessageJobsTest.centre and Start.openNext, then
 * read a conversation back through letters, which renders each adapter row as a string marked by
 * side. Letters are sent from the app's own views, straight to the server's InsertLetter call, or
 * through InsertSiXinRequest. Start.settle follows each send so the answers have arrived before
 * the next assertion.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvania.changxiba.android.fragment.network.BaseClient;
import com.pelvania.changxiba.android.fragment.network.GetSixinListRequest;
import com.pelvania.changxiba.android.fragment.network.InsertSiXinRequest;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.android.widget.BaseSiXinListView;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LetterJobsTest {

	/**
	 * Started anew in setUp and stopped in tearDown, so letters written in one test do not reach
	 * the next.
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

	/** The conversation's rows: "<" + text on the left, ">" + text on the right, "time" for a time row. */
	static List<String> letters(Activity chat) {
		// Unwraps the refreshable ListView and then the HeaderViewListAdapter, so the index counts
		// only conversation rows and not header or footer views.
		ListView list = ((BaseSiXinListView) chat.findViewById(R.id.listview)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView, so its text comes from the
			// adapter's data and not from whatever the list last laid out.
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.context);
			// A row with no context text counts as a time row. Its date must be at least five
			// digits, dashes, colons or spaces, so an empty date fails the test.
			if (text == null) {
				assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("[-\\d: ]{5,}"));
				rows.add("time");
			} else {
				// The side is read from layout order: when the text is the row's first child the
				// letter is marked sent (>), otherwise received (<).
				rows.add((((ViewGroup) row).getChildAt(0) == text ? ">" : "<") + text.getText());
			}
		}
		return rows;
	}

	@Test
	public void unreadLettersOpenTheConversationWhereASentLetterShowsAndReachesTheOther() throws Exception {
		// User 1 opens the unread-letters list from the message centre. Its one row is the seeded
		// letter from user 2.
		MessageJobsTest.centre().get().findViewById(R.id.letterView).performClick();
		Activity unread = Start.openNext();
		assertEquals(Arrays.asList("35分钟前", "陈国华", "你好，想跟你请教一下这段的唱腔。"), MessageJobsTest.rows(unread));
		MessageJobsTest.tapRow(unread, 0);
		Activity chat = Start.openNext();
		assertEquals("陈国华", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
		// The received letter sits on the left, and its time row comes after it.
		assertEquals(Arrays.asList("<你好，想跟你请教一下这段的唱腔。", "time"), letters(chat));

		((EditText) chat.findViewById(R.id.sixinEdit)).setText("好的，周末细聊。");
		// Sending appends the letter on the right, and the edit box is empty once the server has
		// answered.
		chat.findViewById(R.id.sendBtn).performClick();
		Start.settle();
		assertEquals(Arrays.asList("<你好，想跟你请教一下这段的唱腔。", "time", ">好的，周末细聊。"), letters(chat));
		assertEquals("", ((EditText) chat.findViewById(R.id.sixinEdit)).getText().toString());

		// centre logs user 2 in, who sees one unread letter: the one just sent, dated just now.
		InfoListActivity other = MessageJobsTest.centre("2", "pkey-2-8a1d").get();
		assertEquals("1", ((TextView) other.findViewById(R.id.letterCount)).getText().toString());
		other.findViewById(R.id.letterView).performClick();
		assertEquals(Arrays.asList("刚刚", "林晓梅", "好的，周末细聊。"), MessageJobsTest.rows(Start.openNext()));

		// a backslash and a u that start no character code stay as they are written
		Start.login("1", "pkey-1-5f2c");
		((EditText) chat.findViewById(R.id.sixinEdit)).setText("谱子在 D:\\users 里");
		chat.findViewById(R.id.sendBtn).performClick();
		Start.settle();
		List<String> shown = letters(chat);
		assertEquals(">谱子在 D:\\users 里", shown.get(shown.size() - 1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void unreadLettersComeAPageAtATime() throws Exception {
		// eleven more users each write to user 1, who has a letter from 陈国华 already
		Field field = StandInServer.class.getDeclaredField("users");
		// The server keeps its users in a private list. Reflection adds eleven users so the
		// letters below come from known senders.
		field.setAccessible(true);
		List<Object> users = (List<Object>) field.get(server);
		for (int sid = 11; sid <= 21; sid++) {
			// Each user is built by Gson in the class of the first stored user, with sid 11 to 21,
			// pkey "pkey-<sid>" and address 1.
			users.add(new Gson().fromJson("{\"sid\":" + sid + ",\"pkey\":\"pkey-" + sid + "\",\"singername\":\"戏友" + sid
					+ "\",\"addressid\":1}", users.get(0).getClass()));
			// Each new user posts one letter to user 1 directly over HTTP, so user 1 has twelve
			// unread letters from twelve senders.
			new URL(APP.getAppConfig().getRequest_news() + "get.mvc/InsertLetter?singerid=" + sid + "&pkey=pkey-" + sid
					+ "&besingerid=1&messagetext=hi").openStream().close();
		}
		MessageJobsTest.centre().get().findViewById(R.id.letterView).performClick();
		Activity unread = Start.openNext();
		ListView list = ((BaseListView) unread.findViewById(R.id.listview)).getRefreshableView();
		// The first page holds ten letter rows; header and footer views are subtracted from the
		// adapter count.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// The scroll listener is called directly: first the last rows are reported visible,
		// against the list's full count, and then the scroll goes idle. A user reaching the bottom
		// produces the same sequence, which asks for the next page.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 8, 4, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Start.settle();
		// Collecting besingerid into a set checks that the second page added new letters rather
		// than repeating the first page. The result is 12 rows from 12 distinct senders.
		Set<Object> senders = new HashSet<Object>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			senders.add(((GetSixinListRequest.SinxinModel) list.getItemAtPosition(i)).besingerid);
		}
		assertEquals(12, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(12, senders.size());
	}

	/** User 3 sends user 1 the letters "第<i>封" to "第11封", one after the other. */
	static void letter(final int i) {
		// Each next letter is requested from the previous one's onSuccess, so letters 1 to 11
		// reach the server one at a time and in order. A failed send stops the chain.
		new InsertSiXinRequest(RuntimeEnvironment.getApplication(), new InsertSiXinRequest.Params("3", "1", "pkey-3-c47e", "第" + i + "封"))
				.request(new BaseClient.SimpleRequestHandler() {
					@Override
					public void onSuccess(Object result) {
						if (i < 11) {
							letter(i + 1);
						}
					}
				});
	}

	@Test
	public void aSingersPageOpensTheConversationAndAPullLoadsTheOlderPage() throws Exception {
		// Start.settle runs the whole chain of eleven sends before the fans list is opened.
		letter(1);
		Start.settle();
		MessageJobsTest.centre().get().findViewById(R.id.fansView).performClick();
		Activity fans = Start.openNext();
		ListView list = ((BaseListView) fans.findViewById(R.id.listview)).getRefreshableView();
		// The avatar in the second fan row is at child header + 1. It opens that user's page,
		// whose letter button opens the conversation with the sender of the eleven letters.
		list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.attentionuserimg).performClick();
		Start.openNext().findViewById(R.id.sixinBtn).performClick();
		Activity chat = Start.openNext();
		assertEquals("周婉清", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
		// The conversation opens on the newest ten letters, 2 to 11, with no time rows between
		// them.
		List<String> page = new ArrayList<String>();
		for (int i = 2; i <= 11; i++) {
			page.add("<第" + i + "封");
		}
		assertEquals(page, letters(chat));

		BaseSiXinListView pull = (BaseSiXinListView) chat.findViewById(R.id.listview);
		// Selecting the first row puts the list at its top, the state in which a downward pull
		// loads instead of scrolling.
		pull.getRefreshableView().setSelection(0);
		Start.settle();
		// The drag is a down at y 100 and moves to 140, 160 and 300, 20 ms apart, then an up at
		// 300 after 200 ms: a 200-pixel pull downward.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 100, 140, 160, 300 };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		Start.settle();
		// The older page adds letter 1 and two earlier letters, each with its time row, in front
		// of the ten already shown.
		List<String> older = new ArrayList<String>(Arrays.asList(">周末一起练唱吗？", "time", "<好啊，周六下午。", "time", "<第1封"));
		older.addAll(page);
		assertEquals(older, letters(chat));
	}
}
