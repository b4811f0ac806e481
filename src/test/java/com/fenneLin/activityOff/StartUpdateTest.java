/*
 * Tests the update check that BottomTab runs at start and from its menu, against an UpdateServer
 * on loopback. serve points the syspref_update_url pref at the server's port. HttpManager answers
 * requests in order on other threads and delivers the results through the main looper.
 * drainRequests therefore queues one extra request and waits for its callback, which proves every
 * earlier answer has arrived. A newer code opens Wizard with the server's change log, an equal
 * code or a failed connection shows a toast, and the start check stays silent unless a newer
 * version exists.
 */
package com.fenneLin.activityOff;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpMethod;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.UpdateServer;
import com.fenneLin.importer.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check against the stand-in update server on this machine's loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateTest extends StartHost {
	private UpdateServer server;

	/** Serves latestCode and points the app's update address at it. */
	private void serve(int latestCode) throws Exception {
		// The arguments after latestCode are the version name, release date, download link and two
		// change-log lines, which the wizard test reads back. The port is only known after
		// construction.
		server = new UpdateServer(0, latestCode, "V2.80", "2013-03-01",
				"http://127.0.0.1/ibook_v280.apk", "书架支持分组", "修复翻页卡顿");
		AppStorage.setStringPref("syspref_update_url", "http://127.0.0.1:" + server.getPort() + "/update");
	}

	/** Leaves no answer behind for the next test. */
	@After
	public void stopServer() throws Exception {
		// Draining comes before stopping, so an answer still in flight is delivered in this test
		// and not the next one.
		drainRequests();
		if (server != null)
			server.stop();
	}

	private static BottomTab tabs() {
		return Robolectric.buildActivity(BottomTab.class).setup().get();
	}

	/** The menu's check, then the main looper until its answer has shown. */
	private static void checkNow(BottomTab tab) throws Exception {
		StartBottomTabTest.menu(tab, R.id.update);
		// The wait ends on either a toast or a started screen. peek leaves the intent in place for
		// next.
		await(() -> ShadowToast.getLatestToast() != null || shadowOf(tab).peekNextStartedActivity() != null);
	}

	@Test
	public void newerVersionOpensTheWizardWithItsChangeLog() throws Exception {
		serve(280);
		BottomTab tab = tabs();
		checkNow(tab);
		Activity wizard = next(tab);
		assertEquals("V2.80", ((TextView) wizard.findViewById(R.id.version_title)).getText().toString());
		assertEquals("发布日期:2013-03-01", ((TextView) wizard.findViewById(R.id.release_title)).getText().toString());
		assertEquals(3, ((LinearLayout) wizard.findViewById(R.id.desc_llayout)).getChildCount());
		TextView go = wizard.findViewById(R.id.go);
		assertEquals("下载更新", go.getText().toString());
		go.performClick();
		Intent download = shadowOf(wizard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/ibook_v280.apk", download.getDataString());
	}

	@Test
	public void sameVersionSaysLatestAndNoServerSaysNetworkError() throws Exception {
		serve(271);
		BottomTab tab = tabs();
		// the silent check at start is answered first, or a manual check would unsilence its answer
		drainRequests();
		checkNow(tab);
		assertEquals("~当前版本已经是最新版本~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab).getNextStartedActivity());
		// With the server stopped, the manual check fails. The toast reset makes await wait for
		// the new toast and not the earlier one.
		server.stop();
		ShadowToast.reset();
		checkNow(tab);
		assertEquals("~网络异常，请稍后再试~", ShadowToast.getTextOfLatestToast());
	}

	/** Waits until HttpManager, which answers in order, has answered every earlier request. */
	private static void drainRequests() throws Exception {
		final boolean[] done = { false };
		// The callback sets done whatever status comes back. Because answers arrive in order,
		// every request queued before this one has been answered by then.
		HttpManager.getInstance().addRequest(new HttpRequest(0, "http://127.0.0.1:1/", HttpMethod.METHOD_GET,
				(id, status, response) -> done[0] = true), true);
		await(() -> done[0]);
	}

	@Test
	public void startupCheckIsSilentButShowsANewerVersion() throws Exception {
		serve(280);
		// Here the start check cannot connect, and being silent it shows no toast.
		server.stop();
		BottomTab tab = tabs();
		drainRequests();
		assertNull(ShadowToast.getLatestToast());
		serve(280);
		tab = tabs();
		drainRequests();
		assertEquals(Wizard.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// With automatic update off, BottomTab makes no start check, so a newer version served
		// still starts nothing.
		AppStorage.setBoolPref("syspref_autoupdate", false);
		tab = tabs();
		drainRequests();
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
