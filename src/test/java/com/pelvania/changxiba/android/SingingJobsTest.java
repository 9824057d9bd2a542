package com.pelvania.changxiba.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing, downloading and listing accompaniments, and who sang them. */
@RunWith(RobolectricTestRunner.class)
public class SingingJobsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theRequestScreenListsTheLatestFirstThenByLetterAndOpensOne() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		Activity request = Start.openNext();

		ListView list = rows(request, R.id.listview);
		List<String> texts = Start.texts(list);
		String[] order = { "最新唱段", "/一叶小舟", "C", "/春风送暖", "M", "/明月照窗前" };
		for (int i = 1; i < order.length; i++) {
			assertTrue(texts.indexOf(order[i - 1]) < texts.indexOf(order[i]));
		}
		tap(list, 3);
		Activity info = Start.openNext();
		assertTrue(info instanceof RecordInfoActivity);
		assertTrue(Start.texts(info.getWindow().getDecorView()).contains("明月照窗前"));
	}

	@Test
	public void downloadsAnAccompanimentFromItsRowAndFromItsScreen() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		Activity request = Start.openNext();
		ListView list = rows(request, R.id.listview);

		View button = row(list, 1).findViewById(R.id.downloaded_btn);
		button.performClick();
		Start.settle();
		assertEquals(R.drawable.button_sing, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(126119, accompaniment(request, "ori3").length());
		assertTrue(request.getSharedPreferences("song", 0).getString("ori3", "").contains("一叶小舟"));
		button.performClick();
		assertEquals(RecordActivity.class.getName(),
				shadowOf(request).getNextStartedActivity().getComponent().getClassName());

		tap(list, 2);
		Activity info = Start.openNext();
		button = info.findViewById(R.id.downloaded_btn);
		button.performClick();
		Start.settle();
		assertEquals(R.drawable.button_sing, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(126119, accompaniment(info, "ori1").length());
		assertTrue(info.getSharedPreferences("song", 0).getString("ori1", "").contains("春风送暖"));
	}

	@Test
	public void aDownloadThatFailsTipsAndLeavesTheRowToDownload() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		Activity request = Start.openNext();
		server.stop();

		View button = row(rows(request, R.id.listview), 1).findViewById(R.id.downloaded_btn);
		button.performClick();
		Start.settle();
		assertEquals("文件有误，无法下载", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_download, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(request.getSharedPreferences("song", 0).getAll().isEmpty());
		server = StandInServer.start();
	}

	@Test
	public void whoSangItListsTheTakesOnAnAccompanimentAndPlaysOne() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		tap(rows(Start.openNext(), R.id.listview), 2);
		Activity info = Start.openNext();

		ListView list = rows(info, R.id.listView);
		List<String> texts = Start.texts(list);
		assertTrue(texts.indexOf("黄志强") >= 0 && texts.indexOf("黄志强") < texts.indexOf("陈国华"));
		tell(APP.getAppConfig().getImage("song3", ".mp3"), 5000);
		tap(list, 1);
		Activity listening = Start.openNext();
		assertTrue(listening instanceof ListeningActivity);
		assertTrue(Start.texts(listening.getWindow().getDecorView()).contains("黄志强"));
	}

	@Test
	public void theFirstTabListsDownloadedAccompanimentsSingsAndDeletesOne() throws Exception {
		Activity main = Start.launch();
		main.findViewById(R.id.play).performClick();
		row(rows(Start.openNext(), R.id.listview), 1).findViewById(R.id.downloaded_btn).performClick();
		Start.settle();
		main.findViewById(R.id.userCenter).performClick();
		Activity center = Start.openNext();

		ListView list = (ListView) center.findViewById(R.id.pager).findViewById(R.id.listview);
		assertTrue(Start.texts(list).contains("渔家乐"));
		tell(accompaniment(center, "ori3").getAbsolutePath(), 31529);
		tell(APP.getAppConfig().getImage("ori3", ".mp3"), 10031);
		row(list, 0).findViewById(R.id.downloaded_btn).performClick();
		Activity record = Start.openNext();
		assertTrue(Start.texts(record.getWindow().getDecorView()).contains("一叶小舟"));
		record.findViewById(R.id.giveup).performClick();
		confirm();

		row(list, 0).performLongClick();
		choose("删除");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(accompaniment(center, "ori3").exists());
		assertTrue(center.getSharedPreferences("song", 0).getAll().isEmpty());
		assertFalse(Start.texts(list).contains("渔家乐"));
	}

	static ListView rows(Activity activity, int id) {
		return ((BaseListView) activity.findViewById(id)).getRefreshableView();
	}

	static View row(ListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static File accompaniment(Context context, String songguid) {
		return new File(context.getFilesDir(), "CCTV11_Download/" + songguid + ".mp3");
	}

	/** Tells the host's MediaPlayer how long the file or stream at source plays. */
	static void tell(String source, int millis) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirm() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	/** Taps the item with that text on the action sheet shown last. */
	static void choose(String text) throws Exception {
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		find(sheet, text).performClick();
		Start.settle();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
