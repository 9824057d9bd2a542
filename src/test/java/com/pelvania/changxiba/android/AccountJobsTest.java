/*
 * Drives the login screen and the member screen through the real views, against a server started
 * before each test and stopped after it. The Start helpers launch screens, follow started
 * activities and let pending work finish, and the shown tips are read from ShadowToast. listen()
 * swaps in a login listener that records its calls in told. login() types a phone number and
 * password, taps the button and returns the latest tip. Persisted state is checked through a newly
 * constructed Preferences.Session, so each assertion reads what was stored rather than what the
 * app holds in memory.
 */
package com.pelvania.changxiba.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.support.v4.app.Fragment;

import com.pelvania.changxiba.android.fragment.MemberFragment;
import com.pelvania.changxiba.android.utils.Preferences;
import com.pelvania.changxiba.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in (LoginActivity) and the member screen (PersonCenterActivity with MemberFragment). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StandInServer server;
	/**
	 * Each test gets a new instance of the class, so told starts empty in every test.
	 */
	private final List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Started before any screen is launched, because the app's requests go to this server.
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Puts a listener that notes what it is told in place of MainActivity's empty one. */
	private void listen() {
		// Each test calls this after Start.launch, so it replaces the listener the home screen
		// sets rather than being replaced by it.
		APP.getSession().loginListener = new Preferences.Session.LoginInterface() {
			public void logIn() {
				told.add("logIn");
			}

			public void logOut() {
				told.add("logOut");
			}
		};
	}

	private static void click(View view) throws Exception {
		view.performClick();
		// Lets the requests and posted work that the click started finish before the caller
		// asserts.
		Start.settle();
	}

	private static String login(Activity login, String phone, String password) throws Exception {
		((EditText) login.findViewById(R.id.phoneEdit)).setText(phone);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		click(login.findViewById(R.id.loginBtn));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The follow button of a song on the home screen, logged out, leads to the login. */
	private static Activity openLogin(Activity main) throws Exception {
		// Finds the row by its singer's text; while logged out its follow button gives the login
		// tip instead of following.
		click(Start.row(main.findViewById(R.id.pager), "陈国华").findViewById(R.id.followBtn));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The login screen is started only after the host's clock moves forward; one second is
		// enough for that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Start.openNext();
	}

	@Test
	public void logsInWithAPhoneNumber() throws Exception {
		Activity main = Start.launch();
		listen();
		Activity login = openLogin(main);
		assertTrue(login instanceof LoginActivity);

		// This phone and password form the account the server accepts; the login answers with sid
		// "1" and the pkey asserted below.
		assertEquals("登录成功", login(login, "13800000001", "123456"));
		assertTrue(login.isFinishing());
		assertEquals(Arrays.asList("logIn"), told);
		// A new Session reads back what the login stored, so this checks that sid and pkey were
		// saved.
		Preferences.Session restarted = new Preferences.Session(RuntimeEnvironment.getApplication());
		assertEquals("1", restarted.getSid());
		assertEquals("pkey-1-5f2c", restarted.getPkey());
		// "Unlogin" lets the home screen show the user's unread badge (a fan, a praise, a comment, a letter)
		assertTrue(main.findViewById(R.id.messageView).isShown());
		assertTrue(Start.texts(main.findViewById(R.id.messageView)).contains("4"));
	}

	@Test
	public void loginTipsAndStaysOnEmptyFieldsAndWrongInput() throws Exception {
		Activity login = openLogin(Start.launch());
		// Each bad input yields its own tip. The empty phone is checked first, then the empty
		// password, then a wrong password, then an unregistered number, and none of them closes
		// the screen.
		assertEquals("请输入手机号", login(login, "", "123456"));
		assertEquals("请输入密码", login(login, "13800000001", ""));
		assertEquals("密码错误", login(login, "13800000001", "654321"));
		assertEquals("该手机号未注册", login(login, "13900000009", "123456"));
		assertFalse(login.isFinishing());
		assertFalse(APP.getSession().isLogin());
	}

	@Test
	public void theMemberScreenMadeAgainHoldsOneMemberPartAndLeavesNoReceiver() throws Exception {
		// Seeds the session as user 1, so the member screen opens logged in.
		Start.login("1", "pkey-1-5f2c");
		click(Start.launch().findViewById(R.id.userCenter));
		click(Start.openNext().findViewById(R.id.setupBtn));
		// Builds the member screen from the intent that setupBtn started, so the controller owns
		// its lifecycle and can recreate it.
		ActivityController<PersonCenterActivity> person = Robolectric.buildActivity(PersonCenterActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Start.settle();
		// After a recreate the fragment manager must hold exactly one MemberFragment; a fragment
		// added again on each create would make the count two.
		person.recreate();
		Start.settle();
		int members = 0;
		for (Fragment fragment : person.get().getSupportFragmentManager().getFragments()) {
			members += fragment instanceof MemberFragment ? 1 : 0;
		}
		assertEquals(1, members);
		// After the screen is destroyed, no registered receiver may still be its UnlikeReceive.
		person.pause().stop().destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver instanceof PersonCenterActivity.UnlikeReceive);
		}
	}

	@Test
	public void memberScreenKeepsSettingsAndLogsOut() throws Exception {
		Start.login("1", "pkey-1-5f2c");
		Activity main = Start.launch();
		listen();
		click(main.findViewById(R.id.userCenter));
		Activity center = Start.openNext();
		click(center.findViewById(R.id.setupBtn));
		Activity person = Start.openNext();
		assertTrue(Start.texts(person.getWindow().getDecorView()).contains("林晓梅"));

		// One click on each switch; a new Session must then read both settings as false.
		click(person.findViewById(R.id.pushSwitch));
		click(person.findViewById(R.id.voiceSwitch));
		Preferences.Session restarted = new Preferences.Session(RuntimeEnvironment.getApplication());
		assertFalse(restarted.getNewsPush());
		assertFalse(restarted.getVoice());

		click(person.findViewById(R.id.logoutBtn));
		// The same Session object now reads null for both, so its getters reflect the cleared
		// store.
		assertNull(restarted.getSid());
		assertNull(restarted.getPkey());
		assertEquals(Arrays.asList("logOut"), told);
		assertTrue(person.isFinishing());
		// The logOut call reached the home screen, which hid its unread badge.
		assertFalse(main.findViewById(R.id.messageView).isShown());

		// logged out, the avatar opens the member screen, which leads to the login
		click(center.findViewById(R.id.avatar));
		// Logged out, the member screen shows the not-logged-in text, and its login button leads
		// to LoginActivity.
		person = Start.openNext();
		assertTrue(Start.texts(person.getWindow().getDecorView()).contains("您还没有登录"));
		click(person.findViewById(R.id.loginBtn));
		assertTrue(Start.openNext() instanceof LoginActivity);
	}
}
