package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mitevia.jzsq.framework.standard.FirstInActivity;
import com.mitevia.polypass.activity.Login;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.bean.StaticBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the guide on the first start, the guest home on a later one, Login when offline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/**
	 * Depth-first search: it returns v itself if it is a ViewPager, otherwise the first pager
	 * among its children in index order, or null when the subtree has none.
	 */
	static ViewPager findPager(View v) {
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensHome() throws Exception {
		AppDriver.launch(Tween.class, null);
		Activity guide = AppDriver.next();
		assertTrue(guide instanceof FirstInActivity);
		ViewPager pager = findPager(guide.getWindow().getDecorView());
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages, and false jumps there without the scroll
		// animation.
		pager.setCurrentItem(2, false);
		AppDriver.settle();
		View last = null;
		// Keeps the last child with a click listener, so when several pages have one, the child
		// with the highest index is the one clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
	}

	@Test
	public void laterStartChecksTheVersionAndOpensTheGuestHome() throws Exception {
		AppDriver.installedBefore();
		JSONObject version = AppDriver.server().store.root().getJSONObject("version");
		// Ver 1.1 with NeedUpgrade true and IsMandatory false is an optional upgrade: the start
		// still reaches the guest home, with StaticBean.NeedUpgrade set.
		version.put("Ver", "1.1").put("NeedUpgrade", true).put("IsMandatory", false);
		AppDriver.launch(Tween.class, null);
		Activity home = AppDriver.next();
		assertTrue(home instanceof PolyMainActivity);
		assertTrue(StaticBean.NeedUpgrade);
		assertTrue(StaticBean.UPDATEURL.endsWith("upgrade/polypass-1.0.apk"));
		assertEquals("0", StaticBean.USERID);

		// the banner of the default tab: its two pictures and their wrap-around copies
		ViewPager banner = findPager(home.findViewById(R.id.fragment_cycle_viewpager_content));
		assertEquals(4, banner.getAdapter().getCount());
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(R.drawable.tongzhigonggao, grid.getAdapter().getView(0, null, grid).getTag());

		// The grid object stays the same across the tab switch while its adapter's count goes from
		// 8 to 9. The banner pager is looked up again, and its count drops from 4 to 1.
		home.findViewById(R.id.radio_button0).performClick();
		AppDriver.settle();
		assertEquals(9, grid.getAdapter().getCount());
		banner = findPager(home.findViewById(R.id.fragment_cycle_viewpager_content));
		assertEquals(1, banner.getAdapter().getCount());
		home.findViewById(R.id.radio_button4).performClick();
		AppDriver.settle();
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void laterStartWithTheServiceUnreachableSaysSoAndOpensLogin() throws Exception {
		// Port 1 on loopback gives a service that can't be reached while the device itself stays
		// connected.
		StaticBean.URL = "http://127.0.0.1:1/";
		Activity login = AppDriver.startLoggedIn("zhangsan", "123456");
		assertTrue(login instanceof Login);
		assertEquals("网络通信异常，请稍后再试", AppDriver.lastToast());
		// A failed call shows a toast and no dialog, unlike the offline start below, where having
		// no connection at all brings the 网络未连接 dialog.
		assertEquals(null, AppDriver.dialog());
	}

	@Test
	public void offlineStartOpensLoginWithTheNotConnectedDialog() throws Exception {
		AppDriver.installedBefore();
		AppDriver.goOffline();
		AppDriver.launch(Tween.class, null);
		assertTrue(AppDriver.next() instanceof Login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接", shadowOf(dialog).getTitle().toString());
	}
}
