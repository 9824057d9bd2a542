/*
 * Drives the report screen reached from the listening screen, against the server that
 * ListeningJobsTest.serve() starts for each test. One test reports while logged in: it checks that
 * the player pauses, that the counter counts down from 300, and that the server's information list
 * keeps the report. The other test is logged out: it checks the two refusals made on the screen,
 * then a report the server refuses.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.EditText;

import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReportActivity's job, opened from the listening screen of the newest tab's first song (song 6). */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server comes from ListeningJobsTest rather than StandInServer.start(), so this class
		// shares that test's served data.
		server = ListeningJobsTest.serve();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String dialog() {
		// Reads the message of the dialog shown last, so call it only after a dialog has been
		// shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void reportPausesThePlayerAndTheServerKeepsTheReport() throws Exception {
		Start.login("1", ListeningJobsTest.PKEY1);
		Activity a = ListeningJobsTest.listen(0);
		MediaPlayer player = ListeningJobsTest.player(a);

		a.findViewById(R.id.report).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.listen_view_play, ListeningJobsTest.drawn(a, R.id.playBtn));
		Activity r = ListeningJobsTest.openNext();
		// The texts shown on the report screen, in layout order; "300" is the number of characters
		// still allowed while the box is empty.
		assertEquals(Arrays.asList("关闭", "举报", "发送", "300"), ListeningJobsTest.shown(r));

		((EditText) r.findViewById(R.id.content)).setText("伴奏与唱段不符");
		// The text has 7 characters, so the counter shows 300 − 7 = 293.
		assertTrue(ListeningJobsTest.shown(r).contains("293"));
		r.findViewById(R.id.post).performClick();
		Start.settle();
		assertEquals("发送成功", dialog());
		String kept = ListeningJobsTest.call("getInformationList", "loginuserid=1");
		// The report is kept with song 6, user 1 as reporter, and the text exactly as typed.
		assertTrue(kept.contains("\"songid\":6,\"warnuserid\":1,\"warntext\":\"伴奏与唱段不符\""));
	}

	@Test
	public void emptyOverlongAndRefusedReports() throws Exception {
		ListeningJobsTest.listen(0).findViewById(R.id.report).performClick();
		Activity r = ListeningJobsTest.openNext();
		EditText text = (EditText) r.findViewById(R.id.content);

		r.findViewById(R.id.post).performClick();
		assertEquals("请输入要发送的内容", ListeningJobsTest.toast());
		// A string of 301 copies of 唱, one character over the limit, so the counter shows 300 −
		// 301 = -1.
		text.setText(new String(new char[301]).replace('\0', '唱'));
		assertTrue(ListeningJobsTest.shown(r).contains("-1"));
		r.findViewById(R.id.post).performClick();
		assertEquals("您输入的内容超过字数限制", ListeningJobsTest.toast());
		// Neither refusal sends a request, so only toasts appear and no dialog does.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Logged out, the server refuses the report of an unknown user.
		text.setText(text.getText().subSequence(0, 300));
		// Cutting the text back to 300 characters brings the counter to 0, so the screen lets the
		// text through this time.
		assertTrue(ListeningJobsTest.shown(r).contains("0"));
		r.findViewById(R.id.post).performClick();
		Start.settle();
		assertEquals("发送失败", dialog());
		assertFalse(ListeningJobsTest.call("getInformationList", "loginuserid=1").contains("warntext"));
	}
}
