/*
 * Drives the home screen, the notice list and detail, activity sign-up, the push page and the
 * notice-polling service under Robolectric. Each test starts from AppDriver.reset(), seeds the
 * server store with JSON rows, and reaches screens by clicking grid icons or launching activities.
 * It then reads back view text, toasts, started intents and posted notifications. Shared helpers
 * pull the list, pick grid cells by drawable tag and open an activity notice's detail or sign-up
 * form. Static settings such as StaticBean.URL and StaticBean.LOGINBOO are overwritten in place to
 * force a failing call or a logged-out state.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.polypass.activity.*;
import com.mitevia.polypass.bean.HomeBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.server.Store;
import com.mitevia.polypass.service.CountService;
import com.mitevia.polypass.util.DateUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The home screen's banner and grid, notices and their details, activity sign-up, the push page and notice polling. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	/**
	 * Application context, used for shared preferences and the notification manager in the polling
	 * test.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Runs first because the tests below add store rows and overwrite StaticBean fields, and
		// each test needs the state that reset sets up.
		AppDriver.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Launches the splash for an install that ran before and returns the next screen; that is the
	 * guest home, or the push page when StaticBean.PushUrl is set.
	 */
	private static Activity guestHome() throws Exception {
		AppDriver.installedBefore();
		AppDriver.launch(Tween.class, null);
		return AppDriver.next();
	}

	/** Clicks the grid cell whose icon is that drawable, on the page the grid shows. */
	private static void clickIcon(Activity home, int drawable) {
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh cell for each index, so cells that
			// are not laid out on screen are found too.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.getTag().equals(drawable)) {
				// The index is passed as both position and id to the grid's click listener.
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Reached when the grid's current page has no such icon, for example when the wrong radio
		// tab is selected.
		throw new AssertionError("no icon " + drawable);
	}

	/**
	 * Returns null when no activity start is queued, which tests assert to prove that a click
	 * opened nothing.
	 */
	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Drags the pull view down (or up) past its header (or footer) and lets go. */
	private static void pull(View v, boolean down) throws Exception {
		// The touch point is the view's centre; d is 1 or -1, so the same offsets drag downward
		// for the header or upward for the footer.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, d = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Offsets per event: press at the centre, a short move of 40, then the long move and the
		// release both at 400.
		float[] dy = { 0, 40, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			// All events share down time t and are 10 ms apart, so the view receives them as one
			// gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, y + d * dy[i], 0));
		}
		// Lets the request that the release triggers finish before the caller counts rows.
		AppDriver.settle();
	}

	private static int rows(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.zixun_listview);
		// A list that has no adapter yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The brief is the title, and the body is the title wrapped in a p tag; the same object is
	 * returned so a test can edit the stored row later.
	 */
	private static JSONObject notice(int id, String type, long date, String title) throws Exception {
		JSONObject n = new JSONObject().put("ContentID", id).put("TypeName", type).put("CommunityID", 0)
				.put("Date", date).put("Title", title).put("BriefContent", title).put("Content", "<p>" + title + "</p>");
		AppDriver.server().store.list("news").put(n);
		return n;
	}

	@Test
	public void bannerShowsTheTabsPicturesTurnsByItselfAndReloadsOnBroadcast() throws Exception {
		Activity home = guestHome();
		View content = home.findViewById(R.id.fragment_cycle_viewpager_content);
		ViewPager banner = StartTest.findPager(content);
		// The starting store gives the banner four pages.
		assertEquals(4, banner.getAdapter().getCount());
		int first = banner.getCurrentItem();
		// Each 2-second idle must move the banner, so it turns by itself at least once every 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		int second = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(first != second && second != banner.getCurrentItem());

		// One more picture row with CommunityID 0; the change_ad_picture broadcast reloads the
		// banner, giving five pages.
		AppDriver.server().store.list("adPictures").put(new JSONObject().put("TypeID", 412).put("CommunityID", 0)
				.put("PicUrl", "pics/home-4.png"));
		home.sendBroadcast(new Intent("change_ad_picture"));
		AppDriver.settle();
		assertEquals(5, StartTest.findPager(content).getAdapter().getCount());

		// With adPictures emptied, the finishbind reload still shows a single page.
		AppDriver.server().store.root().put("adPictures", new JSONArray());
		home.sendBroadcast(new Intent("finishbind"));
		AppDriver.settle();
		assertEquals(1, StartTest.findPager(content).getAdapter().getCount());
	}

	@Test
	public void eachGridIconOpensItsScreen() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		// Each row is a radio tab id followed by triples of icon drawable, expected activity and
		// expected extra; null means the intent has no such extra.
		Object[][] pages = {
				{ R.id.radio_button0, R.drawable.tongzhigonggao, Home.class, "bl_tzgg", R.drawable.feiyongchajiao,
						Arrearage_Quiry.class, null, R.drawable.yujiaowuyefei, PrepayPropertyFeeActivity.class, null,
						R.drawable.zaixianbaoxiu, Repairs.class, null, R.drawable.teyuefuwu, SpecialService.class, null,
						R.drawable.fangketongxing, VisitorPassActivity.class, null, R.drawable.tousu, Complaint.class, "1",
						R.drawable.jianyi, Complaint.class, "2", R.drawable.bianminfuwu, BianMinFuWu.class, null },
				{ R.id.radio_button1, R.drawable.xinwenredian, Home.class, "bl_xwrd", R.drawable.shequhuodong, Home.class,
						"bl_sqhd", R.drawable.tiaozaoshichang, FleaMarketActivity.class, null },
				{ R.id.radio_button3, R.drawable.zaishouxiangmu, SellingProjectActivity.class, null,
						R.drawable.fangwuzushou, HouseRentAndSellActivity.class, null },
				{ R.id.radio_button4, R.drawable.zhoubianshangjia, Buy.class, "around_seller", R.drawable.baolitegong,
						Buy.class, "goods_category", R.drawable.chuizhidianshang, Buy.class, "vertical_list" } };
		for (Object[] page : pages) {
			home.findViewById((Integer) page[0]).performClick();
			// i steps by 3 from 1, so for the first row i=1 reads tongzhigonggao, Home.class and
			// bl_tzgg.
			for (int i = 1; i < page.length; i += 3) {
				clickIcon(home, (Integer) page[i]);
				Intent intent = started();
				assertEquals(((Class<?>) page[i + 1]).getName(), intent.getComponent().getClassName());
				// Buy screens carry their kind under loadType and the others under type; an intent
				// without extras compares as null.
				Object extra = intent.getExtras() == null ? null : intent.getExtras().get(page[i + 1] == Buy.class ? "loadType" : "type");
				assertEquals(page[i + 2], extra);
			}
		}
	}

	@Test
	public void noticeListPagesDownAndReloads() throws Exception {
		// Eleven notices with ids 100 to 110, one second apart; with the store's own 停水通知 there
		// are twelve rows of this type.
		for (int i = 0; i < 11; i++) {
			notice(100 + i, "bl_tzgg", 1434000000000L + i * 1000, "通知" + i);
		}
		clickIcon(guestHome(), R.drawable.tongzhigonggao);
		Activity list = AppDriver.next();
		assertEquals("通知公告", text(list, R.id.txtname));
		// Ten rows make the first page, and 通知10, the latest date, is among them.
		assertEquals(10, rows(list));
		assertTrue(AppDriver.screenText(list).contains("通知10"));

		ListView listView = (ListView) list.findViewById(R.id.zixun_listview);
		View pullView = list.findViewById(R.id.pulltoreferesh);
		// The list is scrolled to its last row so that the upward pull loads the next page, adding
		// the last two rows.
		listView.setSelection(9);
		AppDriver.settle();
		pull(pullView, false);
		assertEquals(12, rows(list));
		// Row 11, the oldest, is the store's own notice.
		assertEquals("停水通知", ((HomeBean) listView.getAdapter().getItem(11)).getHtitle());
		listView.setSelection(11);
		AppDriver.settle();
		pull(pullView, false);
		// With nothing left, a footer pull only toasts and the list keeps twelve rows.
		assertEquals("所有数据已加载完毕", AppDriver.lastToast());
		assertEquals(12, rows(list));

		listView.setSelection(0);
		AppDriver.settle();
		// A header pull reloads from page one, dropping back to ten rows.
		pull(pullView, true);
		assertEquals(10, rows(list));

		// the next page's rows reach the adapter with its message, on the main thread
		Home.handle.sendEmptyMessage(8);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		AppDriver.awaitWorkers(5000);
		// This is checked before settling: the list view and its adapter agree while the page's
		// rows wait in the main looper, and settling then adds two to the ten.
		assertEquals(listView.getCount(), rows(list));
		AppDriver.settle();
		assertEquals(12, rows(list));

		// a call that fails ends the dialog with a toast
		StaticBean.URL = "http://127.0.0.1:1/websrv/jeezcnsrv.asmx";
		// A header pull against a port that does not answer ends in the failure toast.
		pull(pullView, true);
		assertEquals("加载失败！", AppDriver.lastToast());
		// The failure leaves no progress dialog showing.
		assertNull(AppDriver.dialog());
	}

	@Test
	public void aNoticeOpensItsDetailAndAnActivityItsSignupCount() throws Exception {
		Activity home = guestHome();
		clickIcon(home, R.drawable.tongzhigonggao);
		Activity list = AppDriver.next();
		ListView listView = (ListView) list.findViewById(R.id.zixun_listview);
		// A null view is enough for the click; row 0 here is the store's 停水通知.
		listView.performItemClick(null, 0, 0);
		Activity detail = AppDriver.next();
		assertTrue(detail instanceof Home_Info_Show);
		assertEquals("停水通知", text(detail, R.id.homeinfotitle));
		// The expected date is built the same way the detail builds it: the store's date string
		// passed through DateUtil.getCommonDate.
		assertEquals(DateUtil.getCommonDate(Store.date(1433120400000L)), text(detail, R.id.homeinfodate));
		WebView web = (WebView) detail.findViewById(R.id.homeinfo);
		// The body reaches the WebView as data with a base URL, not as a loaded URL.
		assertEquals("<p>6月3日9:00至17:00小区停水检修，请提前储水。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// A plain notice hides the sign-up bar.
		assertEquals(View.GONE, detail.findViewById(R.id.laySignUp).getVisibility());

		clickIcon(home, R.drawable.shequhuodong);
		list = AppDriver.next();
		((ListView) list.findViewById(R.id.zixun_listview)).performItemClick(null, 0, 0);
		// The detail is built from the started intent with its own controller so the test can
		// drive its lifecycle below.
		ActivityController<Home_Info_Show> shown = Robolectric.buildActivity(Home_Info_Show.class, started()).setup();
		AppDriver.settle();
		detail = shown.get();
		assertEquals("亲子运动会", text(detail, R.id.homeinfotitle));
		// With no sign-ups stored, the count reads 0人 and a remaining time is shown.
		assertEquals("0人", text(detail, R.id.tvAlreadySignupNum));
		assertTrue(text(detail, R.id.tvSignupRemainTime).startsWith("剩余:"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.laySignUp).getVisibility());

		// resumed three times, the countdown is redrawn once a minute, and no more once the screen is gone
		shown.pause().resume().pause().resume();
		AppDriver.settle();
		// Taken after the third resume; exactly one more redraw a minute later shows that repeated
		// resumes do not add extra timers.
		long drawn = countdowns();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(drawn + 1, countdowns());
		shown.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// Two more minutes after destroy add no redraw, so the countdown stops with the screen.
		assertEquals(drawn + 1, countdowns());
	}

	private static long countdowns() {
		// Each countdown redraw logs a line starting with signupStartTime= under the
		// Home_Info_Show tag, so the number of such lines counts the redraws.
		return ShadowLog.getLogsForTag("Home_Info_Show").stream().filter(l -> l.msg.startsWith("signupStartTime=")).count();
	}

	/** Opens the detail of the activity notice in row 0 or 1 of 社区活动 from the logged-in home. */
	private static Activity activityDetail(Activity home, int row) throws Exception {
		clickIcon(home, R.drawable.shequhuodong);
		Activity list = AppDriver.next();
		((ListView) list.findViewById(R.id.zixun_listview)).performItemClick(null, row, row);
		// The detail is the screen that the row click starts.
		return AppDriver.next();
	}

	private static Activity openSignup(Activity detail) throws Exception {
		detail.findViewById(R.id.laySignUp).performClick();
		Activity signup = AppDriver.next();
		assertTrue(signup instanceof CommunityAcitivitySignUpActivity);
		// The form is used only once its room field shows, waiting up to 5000 ms.
		AppDriver.until(() -> signup.findViewById(R.id.csRoom).getVisibility() == View.VISIBLE, 5000);
		return signup;
	}

	private static void submit(Activity signup, String name, String phone, String count) throws Exception {
		((EditText) signup.findViewById(R.id.etContactName)).setText(name);
		((EditText) signup.findViewById(R.id.etContactPhone)).setText(phone);
		((EditText) signup.findViewById(R.id.etSignUpNum)).setText(count);
		// Confirms after setting all three fields; settling lets the validation toast or the
		// server call finish before the caller checks.
		signup.findViewById(R.id.layConfirm).performClick();
		AppDriver.settle();
	}

	@Test
	public void signingUpCountsThePeopleOnTheDetail() throws Exception {
		// Row 0 of the activity list is notice 4, as the saved sign-up below shows.
		Activity detail = activityDetail(AppDriver.startLoggedIn("zhangsan", "123456"), 0);
		Activity signup = openSignup(detail);
		// The detail hands the form 30 remaining places under remianSignupNum.
		assertEquals(30, signup.getIntent().getIntExtra("remianSignupNum", 0));
		assertEquals("张三", ((EditText) signup.findViewById(R.id.etContactName)).getText().toString());
		submit(signup, "张三", "13800000001", "2");
		assertEquals("报名成功", AppDriver.lastToast());
		assertTrue(signup.isFinishing());
		// The saved row holds the user's house id 11 and the two people entered.
		JSONObject saved = AppDriver.server().store.find("signups", "NewsId", 4);
		assertEquals(11, saved.getInt("HouseId"));
		assertEquals(2, saved.getInt("PersonCount"));

		// The form's result is fed back to the detail, which then adds the 2 people and shows the
		// user as signed up.
		shadowOf(detail).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
		assertEquals("2人", text(detail, R.id.tvAlreadySignupNum));
		assertEquals("已报名", text(detail, R.id.tvIWillSignup));
	}

	@Test
	public void signupIsRefusedWithTheCodesOwnMessages() throws Exception {
		Activity detail = activityDetail(AppDriver.startLoggedIn("zhangsan", "123456"), 0);
		// Another house takes 26 places after the detail read its count, so the form still holds
		// 30.
		AppDriver.server().store.list("signups").put(new JSONObject().put("NewsId", 4).put("UserId", 1002).put("HouseId", 13)
				.put("PersonCount", 26));
		Activity signup = openSignup(detail);
		submit(signup, "", "13800000001", "1");
		assertEquals("联系人不能为空", AppDriver.lastToast());
		submit(signup, "张三", "", "1");
		assertEquals("联系电话不能为空", AppDriver.lastToast());
		submit(signup, "张三", "13800000001", "");
		assertEquals("人数不能为空", AppDriver.lastToast());
		submit(signup, "张三", "13800000001", "0");
		assertEquals("人数不能小于1", AppDriver.lastToast());
		submit(signup, "张三", "13800000001", "31");
		// 31 is refused on the device against the 30 the form was given.
		assertEquals("剩余可报名人数为30人", AppDriver.lastToast());
		// the server counts the places others took meanwhile
		submit(signup, "张三", "13800000001", "5");
		// The server counts 26 of 30 taken, so 5 is refused with 30 − 26 = 4 left.
		assertEquals("剩余可报名人数为4人", AppDriver.lastToast());
		assertTrue(!signup.isFinishing());
		// This points the call at a port that does not answer; the line after the dialog check
		// restores the server URL so the last submit reaches it.
		StaticBean.URL = "http://127.0.0.1:1/websrv/jeezcnsrv.asmx";
		submit(signup, "张三", "13800000001", "1");
		assertEquals("网络通信异常，请稍后再试", AppDriver.lastToast());
		assertNull(AppDriver.dialog());
		StaticBean.URL = AppDriver.server().serviceUrl();

		// a client code unbound meanwhile gets the bind dialog
		AppDriver.server().store.find("users", "UserId", 1001).put("DefaultClientCode", "");
		// With the user's DefaultClientCode cleared on the server, the submit asks to bind a
		// client code instead of signing up.
		submit(signup, "张三", "13800000001", "1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定客户号，是否前往绑定？", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void theSignupButtonTellsWhyItCannotSignUp() throws Exception {
		// 端午包粽子 has ended, and zhangsan signed up for it
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		// Row 1 is the ended activity, with 3 people, and this user among those who signed up.
		Activity ended = activityDetail(home, 1);
		assertEquals("报名已结束", text(ended, R.id.tvSignupRemainTime));
		assertEquals("3人", text(ended, R.id.tvAlreadySignupNum));
		assertEquals("已报名", text(ended, R.id.tvIWillSignup));
		ended.findViewById(R.id.laySignUp).performClick();
		assertEquals("报名已结束", AppDriver.lastToast());

		// A limit of 3, with 3 places taken by another house, makes notice 4 full.
		JSONObject news = AppDriver.server().store.find("news", "ContentID", 4).put("LimitNumber", 3);
		AppDriver.server().store.list("signups").put(new JSONObject().put("NewsId", 4).put("UserId", 1002).put("HouseId", 13)
				.put("PersonCount", 3));
		Activity full = activityDetail(home, 0);
		assertEquals("人数已满", text(full, R.id.tvIWillSignup));
		full.findViewById(R.id.laySignUp).performClick();
		assertEquals("报名人数已满", AppDriver.lastToast());
		// A full activity opens no form.
		assertNull(started());

		// The row in the store is edited in place; a begin time one day (86400000 ms) ahead means
		// sign-up has not opened yet.
		news.put("ActivityBeginTime", System.currentTimeMillis() + 86400000L);
		Activity notStarted = activityDetail(home, 0);
		notStarted.findViewById(R.id.laySignUp).performClick();
		assertEquals("报名还未开始", AppDriver.lastToast());

		// Logged out, the same click opens the register dialog instead of toasting.
		StaticBean.LOGINBOO = false;
		notStarted.findViewById(R.id.laySignUp).performClick();
		assertEquals(RegisterDialog.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void thePushPageShowsTheUrlAndLeadsBackHome() throws Exception {
		String url = AppDriver.server().baseUrl() + "pics/push.png";
		// With PushUrl set, the splash leads to the push page instead of home.
		StaticBean.PushUrl = url;
		Activity page = guestHome();
		assertTrue(page instanceof Home_Info_Show1);
		WebView web = (WebView) page.findViewById(R.id.info);
		assertTrue(AppDriver.waitReal(() -> url.equals(shadowOf(web).getLastLoadedUrl())));

		// A link without backHome loads in the same WebView and starts nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?next");
		assertEquals(url + "?next", shadowOf(web).getLastLoadedUrl());
		assertNull(started());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?backHome");
		assertEquals(PolyMainActivity.class.getName(), started().getComponent().getClassName());
		// Back also starts the main screen.
		page.onBackPressed();
		assertEquals(PolyMainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void pollingPostsNewNoticesThatOpenTheirInfo() throws Exception {
		// as after an earlier poll on 2015-05-30
		app.getSharedPreferences("enddate", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
				.putString("enddate", Store.date(1433000000000L)).commit();
		// Logging in starts CountService; the test builds the service from that start intent and
		// only creates it.
		AppDriver.startLoggedIn("zhangsan", "123456");
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CountService.class.getName(), start.getComponent().getClassName());
		ServiceController<CountService> service = Robolectric.buildService(CountService.class, start).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the notices of all communities and of zhangsan's (幸福家园), not those of 阳光花园
		assertTrue(AppDriver.until(() -> shadowOf(nm).size() == 2, 5000));

		// Notification id 1 holds 停水通知; its content intent's saved intent is what a tap would
		// send.
		Notification last = shadowOf(nm).getNotification(1);
		Intent tap = shadowOf(last.contentIntent).getSavedIntent();
		Activity info = AppDriver.launch(ServiceInfo.class, tap);
		assertEquals("停水通知", text(info, R.id.tvServiceTitle));
		assertEquals(DateUtil.getCommonDate(Store.date(1433120400000L)), text(info, R.id.tvServiceDate));
		assertEquals("6月3日9:00至17:00小区停水检修，请提前储水。", text(info, R.id.tvServiceInfo).trim());
		// Opening the info screen cancels notification 1.
		assertNull(shadowOf(nm).getNotification(1));

		// five minutes later: only what came since the last poll
		notice(7, "bl_tzgg", 1433900000250L, "燃气检修");
		// Kept so the next poll can be seen replacing notification 0.
		Notification before = shadowOf(nm).getNotification(0);
		service.get().getMsg();
		assertTrue(AppDriver.until(() -> shadowOf(nm).getNotification(0) != before, 5000));
		// One notification remains: the new notice replaced id 0, and id 1 was cancelled earlier.
		assertEquals(1, shadowOf(nm).size());
		tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("燃气检修", tap.getStringExtra("title"));
		// The poll stores the newest notice's date as the start of the next poll.
		assertEquals(Store.date(1433900000250L),
				app.getSharedPreferences("enddate", Context.MODE_PRIVATE).getString("enddate", ""));
		// the next poll: that notice, read at the second sent, is not posted again
		Notification read = shadowOf(nm).getNotification(0);
		service.get().getMsg();
		AppDriver.settle();
		// The same object means nothing was posted again.
		assertSame(read, shadowOf(nm).getNotification(0));
		// a last time with a zone west of Greenwich: polled since then again
		app.getSharedPreferences("enddate", Context.MODE_PRIVATE).edit().putString("enddate", "/Date(1433000000000-0500)/").commit();
		// With an enddate carrying a -0500 offset, the notices since then count as new again,
		// giving three notifications.
		service.get().getMsg();
		assertTrue(AppDriver.until(() -> shadowOf(nm).size() == 3, 5000));
		service.destroy();
	}

	@Test
	public void historyOpensWithItsLayout() throws Exception {
		// Launched without an intent; only the title bar is checked.
		Activity history = AppDriver.launch(History.class, null);
		assertEquals("历史记录", text(history, R.id.txtname));
	}
}
