/*
 * Covers choosing a community. Tests set a position through the polypass.lng and polypass.lat
 * system properties and clear them after each test; with none set, location counts as off. One
 * test gives the community screen its data directly as a communityInfo JSON extra. The last test
 * sends connectivity broadcasts before and after AppDriver.goOffline to check the disconnection
 * toast.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.polypass.activity.CommunityChangeActivity;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Community choice from the home screen's location, and the network-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLocationTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@After
	public void clearPosition() {
		// Cleared after each test, so any test that sets no position sees location as off.
		System.clearProperty("polypass.lng");
		System.clearProperty("polypass.lat");
	}

	private static void locateAt(String lng, String lat) {
		System.setProperty("polypass.lng", lng);
		System.setProperty("polypass.lat", lat);
	}

	/**
	 * Each row's visible text with line breaks turned into spaces, each row ended by a semicolon,
	 * for example "B 北京;G 广州;".
	 */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)).replace('\n', ' ')).append(';');
		}
		return text.toString();
	}

	private static void tapRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle();
	}

	@Test
	public void homeOffersTheLocatedCommunityAndTheTitleChoosesAnother() throws Exception {
		locateAt("113.325", "23.107");
		AppDriver.installedBefore();
		AppDriver.launch(Tween.class, null);
		Activity home = AppDriver.next();
		assertTrue(home instanceof PolyMainActivity);
		Dialog offer = AppDriver.dialog();
		assertEquals("为您定位到小区：幸福家园，\n是否切换到该小区？", ((TextView) offer.findViewById(R.id.tvMessage)).getText().toString());
		// Declining the offer keeps the community the app already had, id 1.
		offer.findViewById(R.id.tvCancel).performClick();
		AppDriver.settle();
		assertEquals(1, CommonUtils.getDefaultCommunity(home).getId());
		assertEquals("幸福家园", CommonUtils.getDefaultCommunity(home).getName());

		home.findViewById(R.id.tvCommunityChange).performClick();
		Activity choose = AppDriver.next();
		assertTrue(choose instanceof CommunityChangeActivity);
		AppDriver.settle();
		assertEquals("幸福家园", ((TextView) choose.findViewById(R.id.tvDefaultCommunity)).getText().toString());
		assertEquals("幸福家园", ((TextView) choose.findViewById(R.id.tvLocateCommunity)).getText().toString());
		ListView list = (ListView) choose.findViewById(R.id.lvVistorPassHistory);
		assertEquals("B 北京;G 广州;S 深圳;", rows(list));
		// Tapping a city row replaces the list with that city's communities; row 1 here is 广州.
		tapRow(list, 1);
		assertEquals("X 幸福家园;Y 阳光花园;", rows(list));
		// Tapping a community row stores it as the default and finishes the screen; row 1 is 阳光花园,
		// id 2.
		tapRow(list, 1);
		assertTrue(choose.isFinishing());
		assertEquals(2, CommonUtils.getDefaultCommunity(home).getId());
		assertEquals("阳光花园", CommonUtils.getDefaultCommunity(home).getName());
	}

	@Test
	public void locationOffGetsTheNoticeOnHomeAndBeforeTheList() throws Exception {
		AppDriver.installedBefore();
		AppDriver.launch(Tween.class, null);
		Activity home = AppDriver.next();
		Dialog notice = AppDriver.dialog();
		assertTrue(AppDriver.screenText(notice.getWindow().getDecorView()).startsWith("您未开启定位服务"));
		notice.findViewById(R.id.tvConfirm).performClick();
		AppDriver.settle();

		home.findViewById(R.id.tvCommunityChange).performClick();
		Activity choose = AppDriver.next();
		ListView list = (ListView) choose.findViewById(R.id.lvVistorPassHistory);
		// With location off the list stays empty until the notice is confirmed; then the located
		// name is shown as failed and the cities load.
		assertEquals(null, list.getAdapter());
		notice = AppDriver.dialog();
		assertTrue(AppDriver.screenText(notice.getWindow().getDecorView()).startsWith("您未开启定位服务"));
		notice.findViewById(R.id.tvConfirm).performClick();
		AppDriver.settle();
		assertEquals("定位失败", ((TextView) choose.findViewById(R.id.tvLocateCommunity)).getText().toString());
		assertEquals("B 北京;G 广州;S 深圳;", rows(list));

		// a home gone before its location arrives shows nothing
		Robolectric.buildActivity(PolyMainActivity.class).create().destroy();
		AppDriver.settle();
		assertNull(AppDriver.dialog());
	}

	@Test
	public void listSortsByPinyinInitialWithTheOthersInTheHashGroupFirst() throws Exception {
		JSONArray items = new JSONArray();
		// Columns are CityID, CityName, community ID and CommunityName; the names mix a leading
		// digit, bracket, full-width letter and Latin letters to test grouping.
		String[][] rows = { { "2", "深圳", "3", "滨江花园" }, { "5", "798新城", "7", "7号公馆" }, { "3", "北京", "4", "北苑小区" },
				{ "2", "深圳", "5", "abc小区" }, { "2", "深圳", "6", "（新）城市广场" }, { "4", "天津", "8", "滨海小区" },
				{ "2", "深圳", "9", "Ｃ座公寓" } };
		for (String[] r : rows) {
			items.put(new JSONObject().put("CityID", Integer.parseInt(r[0])).put("CityName", r[1])
					.put("ID", Integer.parseInt(r[2])).put("CommunityName", r[3]));
		}
		String info = new JSONObject().put("LocationCommunityID", 0).put("LocationCommunityName", "").put("Items", items).toString();
		Activity choose = AppDriver.launch(CommunityChangeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommunityChangeActivity.class).putExtra("communityInfo", info));
		ListView list = (ListView) choose.findViewById(R.id.lvVistorPassHistory);
		// The city starting with a digit goes to the # group, which comes first; the others are
		// ordered by pinyin initial. Only the first row of a group shows its letter.
		assertEquals("# 798新城;B 北京;S 深圳;T 天津;", rows(list));
		// Row 2 is 深圳. Its names starting with a full-width bracket or a full-width letter fall in
		// #, "abc" goes under A, and 滨江 goes under B.
		tapRow(list, 2);
		assertEquals("# （新）城市广场;Ｃ座公寓;A abc小区;B 滨江花园;", rows(list));
	}

	@Test
	public void droppedConnectionShowsTheNotConnectedToast() throws Exception {
		AppDriver.installedBefore();
		AppDriver.launch(Tween.class, null);
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
		// While connected, a connectivity broadcast shows no toast; the second one, after going
		// offline, shows the disconnected toast.
		AppDriver.deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(null, AppDriver.lastToast());
		AppDriver.goOffline();
		AppDriver.deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("网络已断开连接", AppDriver.lastToast());
	}
}
