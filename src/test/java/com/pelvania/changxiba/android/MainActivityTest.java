/*
 * Checks that launching the app opens MainActivity with its four tab buttons shown and the pager
 * on its first page. A StandInServer is started and stopped around the test.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.widget.Button;

import com.pelvania.changxiba.android.widget.NoScrollViewPager;

import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
	public void startsThroughTheLauncherWithItsFourTabs() throws Exception {
		Activity activity = Start.launch();

		assertTrue(activity instanceof MainActivity);
		// Each tab's label must also appear among the window's collected texts, not just be set on
		// its button.
		List<String> texts = Start.texts(activity.getWindow().getDecorView());
		int[] tabs = { R.id.newestBtn, R.id.praiseBtn, R.id.cityBtn, R.id.followBtn };
		for (int id : tabs) {
			Button tab = (Button) activity.findViewById(id);
			assertTrue(tab.isShown());
			assertTrue(texts.contains(tab.getText().toString()));
		}
		// The pager starts on page 0, the newest tab.
		assertEquals(0, ((NoScrollViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}
}
