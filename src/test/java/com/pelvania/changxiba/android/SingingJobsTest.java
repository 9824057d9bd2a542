/*
 * Drives the accompaniment screens under Robolectric against a StandInServer started fresh for
 * each test. Most tests launch the app, tap R.id.play, and open the request list with
 * Start.openNext(); they reach rows through rows, row and tap, and call Start.settle() so that
 * network replies arrive. A download is checked three ways: by the file under
 * filesDir/CCTV11_Download/<songguid>.mp3, by the entry under the same key in the "song"
 * preferences, and by the drawable resource behind the row's button. Two tests point a row's
 * Accompanyurl at the local server from files(), which sends no length. Before any screen plays a
 * source, tell gives ShadowMediaPlayer that source's duration.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvania.changxiba.android.fragment.network.GetRecordInfoRequest;
import com.pelvania.changxiba.android.fragment.network.GetRequestListRequest;
import com.pelvania.changxiba.android.widget.BaseListView;
import com.pelvania.changxiba.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing, downloading and listing accompaniments, and who sang them. */
@RunWith(RobolectricTestRunner.class)
public class SingingJobsTest {

	/**
	 * Replaced in place when a test stops and restarts the server, so tearDown always stops the
	 * instance that is current.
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

	@Test
	public void theRequestScreenListsTheLatestFirstThenByLetterAndOpensOne() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		Activity request = Start.openNext();

		ListView list = rows(request, R.id.listview);
		List<String> texts = Start.texts(list);
		// The expected relative order of headers and rows on the request screen; row titles carry
		// a leading "/". The loop compares only neighbouring pairs.
		String[] order = { "最新唱段", "/一叶小舟", "C", "/春风送暖", "M", "/明月照窗前" };
		for (int i = 1; i < order.length; i++) {
			assertTrue(texts.indexOf(order[i - 1]) < texts.indexOf(order[i]));
		}
		// List position 3 is 明月照窗前; positions count the list's header, as the model and adapter
		// helpers below assume.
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
		// The button's background turns from download to sing once the file is complete.
		assertEquals(R.drawable.button_sing, shadowOf(button.getBackground()).getCreatedFromResId());
		// 126119 is the byte length of the served accompaniment; the test with no given length
		// below sees the same size.
		assertEquals(126119, accompaniment(request, "ori3").length());
		assertTrue(request.getSharedPreferences("song", 0).getString("ori3", "").contains("一叶小舟"));
		// With the file present, the same button starts RecordActivity instead of downloading
		// again.
		button.performClick();
		assertEquals(RecordActivity.class.getName(),
				shadowOf(request).getNextStartedActivity().getComponent().getClassName());

		// Position 2 is 春风送暖 (ori1); its own screen has a separate download button that must do
		// the same job.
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
		// Stopped after the request list has loaded, so the row is shown but its download cannot
		// connect.
		server.stop();

		View button = row(rows(request, R.id.listview), 1).findViewById(R.id.downloaded_btn);
		button.performClick();
		Start.settle();
		assertEquals("文件有误，无法下载", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_download, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(request.getSharedPreferences("song", 0).getAll().isEmpty());
		// Restarted so that tearDown has a running server to stop.
		server = StandInServer.start();
	}

	@Test
	public void whoSangItListsTheTakesOnAnAccompanimentAndPlaysOne() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		tap(rows(Start.openNext(), R.id.listview), 2);
		Activity info = Start.openNext();

		ListView list = rows(info, R.id.listView);
		List<String> texts = Start.texts(list);
		// Both singers must be listed, with 黄志强's take before 陈国华's; position 1 is then 黄志强's
		// take.
		assertTrue(texts.indexOf("黄志强") >= 0 && texts.indexOf("黄志强") < texts.indexOf("陈国华"));
		// Gives the shadow player a 5000 ms duration for the take's local mp3 path before the
		// listening screen opens it.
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
		// The first tab shows the downloaded 一叶小舟 under the name 渔家乐.
		assertTrue(Start.texts(list).contains("渔家乐"));
		// Durations for both the downloaded file and the app config's ori3 path are registered
		// before the record screen opens.
		tell(accompaniment(center, "ori3").getAbsolutePath(), 31529);
		tell(APP.getAppConfig().getImage("ori3", ".mp3"), 10031);
		row(list, 0).findViewById(R.id.downloaded_btn).performClick();
		Activity record = Start.openNext();
		assertTrue(Start.texts(record.getWindow().getDecorView()).contains("一叶小舟"));
		record.findViewById(R.id.giveup).performClick();
		// Giving up asks for confirmation; the positive button closes the record screen.
		confirm();

		// A long click opens the action sheet. Deleting must remove the file, clear the "song"
		// preferences and drop the row.
		row(list, 0).performLongClick();
		choose("删除");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(accompaniment(center, "ori3").exists());
		assertTrue(center.getSharedPreferences("song", 0).getAll().isEmpty());
		assertFalse(Start.texts(list).contains("渔家乐"));
	}

	@Test
	public void progressGoesToTheRowOfItsSongOnly() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		Activity request = Start.openNext();
		ListView list = rows(request, R.id.listview);

		View view = row(list, 1);
		view.findViewById(R.id.downloaded_btn).performClick();
		// the list hands the row's view to another song before the download's progress comes
		adapter(list).getView(2, view, list);
		Start.settle();
		assertTrue(request.getSharedPreferences("song", 0).getString("ori3", "").contains("一叶小舟"));
		assertTrue(Start.texts(view).contains("/明月照窗前"));
		assertEquals(R.drawable.button_download, shadowOf(view.findViewById(R.id.downloaded_btn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aDownloadOfNoGivenLengthEndsWithItsStream() throws Exception {
		HttpServer files = files();
		try {
			Start.launch().findViewById(R.id.play).performClick();
			Activity request = Start.openNext();
			ListView list = rows(request, R.id.listview);
			// Both rows now download from the local server, which sends no Content-Length, so the
			// download can only end when the stream closes.
			model(list, 1).Accompanyurl = address(files, "whole");
			model(list, 2).Accompanyurl = address(files, "whole");

			View button = row(list, 1).findViewById(R.id.downloaded_btn);
			button.performClick();
			Start.settle();
			assertEquals(R.drawable.button_sing, shadowOf(button.getBackground()).getCreatedFromResId());
			// The size kept under "<songguid>size" is the byte count written as a float string:
			// 126119 becomes "126119.0".
			assertEquals("126119.0", request.getSharedPreferences("fileSize", 0).getString("ori3size", ""));

			tap(list, 2);
			Activity info = Start.openNext();
			button = info.findViewById(R.id.downloaded_btn);
			button.performClick();
			Start.settle();
			assertEquals(R.drawable.button_sing, shadowOf(button.getBackground()).getCreatedFromResId());
			assertEquals(126119, accompaniment(info, "ori1").length());
			assertTrue(info.getSharedPreferences("song", 0).getString("ori1", "").contains("春风送暖"));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port open.
			files.stop(0);
		}
	}

	@Test
	public void aBrokenDownloadIsDroppedAndAHalfFileLeftBeforeIsCancelled() throws Exception {
		HttpServer files = files();
		try {
			Start.launch().findViewById(R.id.play).performClick();
			Activity request = Start.openNext();
			ListView list = rows(request, R.id.listview);
			model(list, 1).Accompanyurl = address(files, "half");

			row(list, 1).findViewById(R.id.downloaded_btn).performClick();
			Start.settle();
			assertEquals("文件有误，无法下载", ShadowToast.getTextOfLatestToast());
			// The partial file from the broken stream is deleted rather than kept as if complete.
			assertFalse(accompaniment(request, "ori3").exists());
			// Rebinding the rows makes each button read the current state again, here after the
			// download has failed.
			adapter(list).notifyDataSetChanged();
			Start.settle();
			assertEquals(R.drawable.button_download, shadowOf(row(list, 1).findViewById(R.id.downloaded_btn).getBackground()).getCreatedFromResId());

			// half of 春风送暖, from a download that a closed app left
			FileOutputStream half = new FileOutputStream(accompaniment(request, "ori1"));
			half.write(new byte[1000]);
			half.close();
			// With a 1000-byte file for ori1 and no download running, the rebound row shows the
			// cancel button; clicking it deletes the file and returns the button to download.
			adapter(list).notifyDataSetChanged();
			Start.settle();
			View button = row(list, 2).findViewById(R.id.downloaded_btn);
			assertEquals(R.drawable.button_cancel, shadowOf(button.getBackground()).getCreatedFromResId());
			button.performClick();
			assertFalse(accompaniment(request, "ori1").exists());
			assertEquals(R.drawable.button_download, shadowOf(button.getBackground()).getCreatedFromResId());
		} finally {
			files.stop(0);
		}
	}

	@Test
	public void theFirstTabListsTheNewestAccompanimentFirst() throws Exception {
		Activity main = Start.launch();
		main.findViewById(R.id.play).performClick();
		ListView list = rows(Start.openNext(), R.id.listview);
		// Downloads positions 1 to 3 (一叶小舟, 春风送暖, 明月照窗前), settling after each so that one ends
		// before the next starts. The order checked below differs from this download order.
		for (int position = 1; position <= 3; position++) {
			row(list, position).findViewById(R.id.downloaded_btn).performClick();
			Start.settle();
		}
		main.findViewById(R.id.userCenter).performClick();

		List<String> shown = Start.texts(Start.openNext().findViewById(R.id.pager).findViewById(R.id.listview));
		// 一叶小舟 (渔家乐) is the newest accompaniment, then 明月照窗前 (望乡台), then 春风送暖 (江南梦)
		assertTrue(shown.toString(), shown.indexOf("渔家乐") < shown.indexOf("望乡台") && shown.indexOf("望乡台") < shown.indexOf("江南梦"));
	}

	@Test
	public void whoSangItTakesAFollowMadeElsewhereUntilItCloses() throws Exception {
		Start.launch().findViewById(R.id.play).performClick();
		tap(rows(Start.openNext(), R.id.listview), 2);
		Activity info = Start.openNext();
		// Item 0 of the wrapped adapter is the first take, read as the model object itself, so
		// changes made by the screen show up in it.
		GetRecordInfoRequest.RequsetModel take = (GetRecordInfoRequest.RequsetModel) adapter(rows(info, R.id.listView)).getItem(0);
		assertNotEquals("1", take.isattention);

		// Sends the broadcast that a follow made elsewhere would send; after it settles, the same
		// model holds isattention "1".
		info.sendBroadcast(new Intent("sendUserAttention").putExtra("singerid", "" + take.sid).putExtra("isattention", "1"));
		Start.settle();
		assertEquals("1", take.isattention);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(info);
		// After onDestroy, no AttentionSuccess receiver may stay registered with the application.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver instanceof RecordInfoActivity.AttentionSuccess);
		}
	}

	static BaseAdapter adapter(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter when it has headers; the cast
		// throws ClassCastException for a list without one.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static GetRequestListRequest.RequsetModel model(ListView list, int position) {
		// Takes a list position, header included, unlike adapter().
		return (GetRequestListRequest.RequsetModel) list.getItemAtPosition(position);
	}

	/**
	 * Serves 一叶小舟's accompaniment on a port of this machine as a server that gives no length
	 * does: "whole" sends all of it, "half" breaks off halfway.
	 */
	static HttpServer files() throws IOException {
		// A path relative to the working directory, so the tests must run from the project root.
		final byte[] mp3 = Files.readAllBytes(new File("stubs/server/files/acc3.mp3").toPath());
		// Port 0 lets the system choose a free port on the loopback address; address() reads it
		// back.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				boolean half = exchange.getRequestURI().getPath().equals("/half");
				// A length of 0 makes the JDK server send a chunked body with no Content-Length.
				exchange.sendResponseHeaders(200, 0);
				// The half sends mp3.length / 2 bytes, for example 126119 / 2 = 63059.
				exchange.getResponseBody().write(mp3, 0, half ? mp3.length / 2 : mp3.length);
				exchange.getResponseBody().flush();
				if (half) {
					// Throwing from the handler makes the server drop the connection before the
					// body is finished, so the client sees a broken stream.
					throw new IOException("broken off");
				}
				exchange.close();
			}
		});
		files.start();
		return files;
	}

	static String address(HttpServer files, String path) {
		return "http://" + files.getAddress().getHostString() + ":" + files.getAddress().getPort() + "/" + path;
	}

	static ListView rows(Activity activity, int id) {
		// BaseListView wraps the ListView that actually holds the rows.
		return ((BaseListView) activity.findViewById(id)).getRefreshableView();
	}

	static View row(ListView list, int position) {
		// getChildAt counts only the children on screen, so the first visible position is
		// subtracted; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int position) {
		// Passes the position as the item id too, as the click listeners receive it.
		list.performItemClick(row(list, position), position, position);
	}

	static File accompaniment(Context context, String songguid) {
		// The place where the download puts an accompaniment, keyed by its songguid.
		return new File(context.getFilesDir(), "CCTV11_Download/" + songguid + ".mp3");
	}

	/** Tells the host's MediaPlayer how long the file or stream at source plays. */
	static void tell(String source, int millis) {
		// The duration is in milliseconds and the preparation delay is 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** Taps the positive button of the dialog shown last. */
	static void confirm() throws Exception {
		// Fails with a NullPointerException if no dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	/** Taps the item with that text on the action sheet shown last. */
	static void choose(String text) throws Exception {
		// The action sheet is looked up as the application's latest popup window.
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		find(sheet, text).performClick();
		Start.settle();
	}

	static View find(View view, String text) {
		// Searches depth first and returns the first TextView whose text matches exactly, in child
		// order, or null when none matches.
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
