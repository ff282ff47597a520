/*
 * Drives the app's fee screens through Robolectric against the records of
 * AppDriver.server().store. It checks arrears and their totals, and paying them through the ZfbPay
 * and yjZfbPay web pages or by quick pay. It also covers payment history, pending orders,
 * prepayment, points and the JSON parsers in SQTUtil. Every test begins with AppDriver.reset().
 * The static helpers open screens from the home grid, wait on background loads with
 * AppDriver.until, and replay what the pay page's WebView and result would deliver. Tests edit the
 * store's records directly to steer the replies, then read the outcome back from the views and
 * from the store.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.mitevia.polypass.activity.Arr_Prepay_Quiry;
import com.mitevia.polypass.activity.Arr_pay_Quiry;
import com.mitevia.polypass.activity.Arrearage;
import com.mitevia.polypass.activity.Arrearage_Quiry;
import com.mitevia.polypass.activity.Arrearage_Quiry_Info_Show;
import com.mitevia.polypass.activity.Pay_History_Quiry;
import com.mitevia.polypass.activity.Pay_Info_Show;
import com.mitevia.polypass.activity.Pay_Quiry;
import com.mitevia.polypass.activity.PaymentBillActivity;
import com.mitevia.polypass.activity.PolyMoneyActivity;
import com.mitevia.polypass.activity.PrepayPropertyFeeActivity;
import com.mitevia.polypass.activity.PrepayPropertyFeeActivityTwo;
import com.mitevia.polypass.activity.ZfbPay;
import com.mitevia.polypass.activity.yjZfbPay;
import com.mitevia.polypass.bean.ArrearageBean;
import com.mitevia.polypass.bean.EstateBean;
import com.mitevia.polypass.bean.PayBean;
import com.mitevia.polypass.bean.RoomBean;
import com.mitevia.polypass.server.Store;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.DateUtil;
import com.mitevia.polypass.util.SQTUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fees: arrears and paying them, payment history, bills, prepayment and points, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {
	/**
	 * Record lists of AppDriver.server(), such as bills, feePayments, users, communities, credits
	 * and integralRecords, which tests read and change in place between app actions.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		// Must come before the store is read, so the field points at the state this reset leaves.
		AppDriver.reset();
		store = AppDriver.server().store;
	}

	/** Clicks the home grid's icon and opens the screen it starts. */
	static Activity click(Activity home, int icon) throws Exception {
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		// getView builds a fresh cell for each position, and the icon id is read back from its
		// tag; every matching cell is clicked, as the loop has no break.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (Integer.valueOf(icon).equals(v.getTag())) {
				grid.performItemClick(v, i, i);
			}
		}
		return AppDriver.next();
	}

	/** The fee screen of a logged-in zhangsan, once its bills are shown. */
	static Activity arrears() throws Exception {
		// The fee-query icon leads to Arrearage_Quiry; the bills arrive in the background, so a
		// non-null adapter on the list (within 8000 ms) marks them loaded.
		final Activity a = click(AppDriver.startLoggedIn("zhangsan", "123456"), R.drawable.feiyongchajiao);
		assertTrue(a instanceof Arrearage_Quiry);
		assertTrue(AppDriver.until(() -> ((ListView) a.findViewById(R.id.gridview)).getAdapter() != null, 8000));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks row i of a list as a tap would. */
	static void row(AdapterView<?> list, int i) {
		// getView supplies the row view that an item click expects; position and id are both i, so
		// code keyed on either sees the same row.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits for the screen the app starts (from a worker thread) and opens it. */
	static Activity started(Class<?> expected) throws Exception {
		// The application shadow is polled until a started activity is queued, and only then does
		// AppDriver.next() take it; the failure message names what actually started.
		AppDriver.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
		Activity a = AppDriver.next();
		assertTrue(String.valueOf(a), expected.isInstance(a));
		return a;
	}

	/** Loads the pay page ZfbPay opened as its WebView would and goes on where the page sends it; its address. */
	static String payPage(Activity pay) throws Exception {
		WebView web = (WebView) pay.findViewById(R.id.wvPay);
		// The shadow WebView only records the URL the screen loaded, so the page is fetched here
		// with a real HTTP read.
		String url = shadowOf(web).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes next() return the whole body as one token; an empty body would
		// throw NoSuchElementException.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Takes the page's url= value up to the closing quote and unescapes &amp;, e.g. a body
		// holding url=done?a=1&amp;b=2" yields done?a=1&b=2.
		String next = html.replaceAll("(?s).*url=([^\"]*)\".*", "$1").replace("&amp;", "&");
		// The target is resolved against the loaded URL, so a relative path works, and handed to
		// the WebViewClient's onPageStarted as a redirect would be, letting the screen react to
		// where the page went.
		shadowOf(web).getWebViewClient().onPageStarted(web, new URL(new URL(url), next).toString(), null);
		AppDriver.settle();
		// Percent-decoded so both the check below and the callers compare readable text.
		String sent = URLDecoder.decode(url, "UTF-8");
		// the page shows the whole return address it was handed
		assertTrue(html, html.contains("订单：" + sent.substring(sent.indexOf("returnurl=") + 10).replace("&", "&amp;") + "<br>"));
		return sent;
	}

	/** Hands what the pay screen returned to the screen that started it. */
	static void returnResult(Activity from, Activity pay) throws Exception {
		// The pay screen must already have finished; the intent, result code and data it set are
		// then delivered to the starter's onActivityResult, and settle lets the dialog or reload
		// that follows run.
		assertTrue(pay.isFinishing());
		shadowOf(from).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		AppDriver.settle();
	}

	static String alert() {
		// Yields "title: message" only for a dialog that is still showing and has a non-empty
		// title, otherwise null, so it can serve as a polling condition; an old dialog stays
		// latest until ShadowAlertDialog.reset().
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && shadowOf(d).getTitle().length() > 0
				? shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage() : null;
	}

	static JSONObject lastOrder(Store store) throws Exception {
		// The newest order is the last element; with no orders getJSONObject(-1) throws
		// JSONException.
		JSONArray orders = store.list("feePayments");
		return orders.getJSONObject(orders.length() - 1);
	}

	/**
	 * Covers the first room's totals, its points footer with the box ticked, a bill's detail
	 * screen, and a second room with no bills.
	 */
	@Test
	public void arrearsShowTheRoomsBillsTotalsAndPoints() throws Exception {
		final Activity a = arrears();
		// The bound client code 100200300401 is shown in groups of four digits.
		assertEquals("1002 0030 0401", text(a, R.id.tv_ccode));
		// 366.30 owed + 3.67 late + 2.19 handling (0.6% of 364.97) = 372.16, less 5.00 discount
		assertEquals("￥366.30|￥3.67|￥2.19|￥372.16|￥5.00|367|.16",
				text(a, R.id.txt_money) + "|" + text(a, R.id.txt_money1) + "|" + text(a, R.id.txt_money2) + "|"
						+ text(a, R.id.txt_money3) + "|" + text(a, R.id.txt_discount) + "|" + text(a, R.id.txt_totalmoney)
						+ "|" + text(a, R.id.txt_totalmoney1));
		String screen = AppDriver.screenText(a);
		// The footer gives the usable points and their value, the 10% cap and the 200 points that
		// a pending order holds locked.
		assertTrue(screen, screen.contains("使用500保利币抵扣￥5.00\n最多可抵扣缴费金额的10%\n你有200保利币被锁定"));
		// tv_hint carries a reason only when the community can't pay online; here it stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_hint).getVisibility());

		// 500 points pay ￥5.00: 359.97 + 2.16 handling
		((CheckBox) ((ListView) a.findViewById(R.id.gridview)).findViewById(R.id.cbUsePolyMoney)).setChecked(true);
		// 369.97 − 5.00 discount − 5.00 points = 359.97, whose 0.6% is 2.15982, rounded to 2.16,
		// giving 362.13; the recompute is asynchronous, so the cents view is polled.
		assertTrue(AppDriver.until(() -> text(a, R.id.txt_totalmoney1).equals(".13"), 5000));
		assertEquals("362|￥2.16", text(a, R.id.txt_totalmoney) + "|" + text(a, R.id.txt_money2));

		ListView bills = (ListView) a.findViewById(R.id.gridview);
		assertEquals(3, bills.getAdapter().getCount()); // two bills and the points footer
		// Row 1 is the second bill: its 45.80 owed plus the 0.46 late fee make the 46.26 on the
		// detail screen.
		row(bills, 1);
		Activity info = AppDriver.next();
		assertTrue(info instanceof Arrearage_Quiry_Info_Show);
		assertEquals("欠费详情\n账单号：ZD201501110002\n房间：1栋101\n收费项目：水费\n应收日期：2015-01-01 00:00:00"
				+ "\n计费日期：2015-01-31 00:00:00\n欠费金额：￥45.80\n滞纳金：￥0.46\n合计：￥46.26", AppDriver.screenText(info));

		// the second room has no bills: nothing to pay
		a.findViewById(R.id.spinnerpuiry).performClick();
		// Clicking the room spinner shows a dialog holding formcustomspinner_list; its row 1
		// selects 1栋102, whose empty bill list hides both the pay button and the list.
		row((ListView) AppDriver.dialog().findViewById(R.id.formcustomspinner_list), 1);
		AppDriver.settle();
		assertEquals("1栋102", ((AdapterView<?>) a.findViewById(R.id.spinnerpuiry)).getSelectedItem());
		assertEquals(View.GONE, a.findViewById(R.id.bt_pay).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.gridview).getVisibility());
	}

	/**
	 * With the points box unticked, returnurl carries IsUseIntegral=0 and both bill numbers of
	 * room 11; the cancelled result leaves all three stored bills, and the dialog's negative
	 * button closes the fee screen.
	 */
	@Test
	public void payingArrearsOnThePayPageEndsUnpaidAndTheBillsStay() throws Exception {
		Activity a = arrears();
		a.findViewById(R.id.bt_pay).performClick();
		Activity pay = started(ZfbPay.class);
		String url = payPage(pay);
		assertTrue(url, url.matches(".*/jump\\.html\\?uid=[-0-9a-f]+&returnurl=/pay/pay\\.aspx\\?billnos=ZD201501110001,"
				+ "ZD201501110002&roomid=11&IsUseIntegral=0&IsOnlinePay=false&online=true&prePay=false&inlatefee=true&fromApp=wyf"));
		returnResult(a, pay);
		assertEquals("支付结果通知: 用户取消了支付", alert());
		assertEquals(3, store.list("bills").length());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_pay).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void historyOfARoomBetweenTwoDaysAndItsDetail() throws Exception {
		Activity a = arrears();
		a.findViewById(R.id.top_img_menu).performClick();
		final Activity query = AppDriver.next();
		assertTrue(query instanceof Arr_pay_Quiry);
		assertEquals("缴费历史", text(query, R.id.txtname));
		// A visible room spinner means the rooms have loaded before a day is picked.
		AppDriver.until(() -> query.findViewById(R.id.spHistoryRoom).getVisibility() == View.VISIBLE, 5000);
		query.findViewById(R.id.tvStartDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
		// DatePickerDialog months count from 0, so (2015, 0, 1) is 2015-01-01.
		picker.updateDate(2015, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("2015-01-01", text(query, R.id.tvStartDate));
		query.findViewById(R.id.btnHistoryQuery).performClick();
		final Activity history = AppDriver.next();
		assertTrue(history instanceof Pay_History_Quiry);
		assertTrue(AppDriver.until(() -> ((ListView) history.findViewById(R.id.gridview)).getAdapter() != null, 5000));
		ListView rows = (ListView) history.findViewById(R.id.gridview);
		assertEquals(2, rows.getAdapter().getCount());

		// Expected days are formatted in the runner's default time zone, so the expected text
		// follows the same zone wherever the test runs.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		row(rows, 0);
		Activity detail = AppDriver.next();
		assertTrue(detail instanceof Pay_Info_Show);
		assertEquals("SK201412110001|1栋101|物业管理费|" + day.format(new Date(1423540800000L)) + "|￥320.50|实收|支付宝|"
				+ day.format(new Date(1417406400000L)) + "|2014-12-31 00:00:00|￥323.7",
				String.join("|", text(detail, R.id.txt_four_01), text(detail, R.id.txt_four_02), text(detail, R.id.txt_four_03),
						text(detail, R.id.txt_four_04), text(detail, R.id.txt_four_05), text(detail, R.id.txt_four_06),
						text(detail, R.id.txt_four_07), text(detail, R.id.txt_four_001), text(detail, R.id.txt_four_002),
						text(detail, R.id.txt_four_004)));
		row(rows, 1);
		Activity prepaid = AppDriver.next();
		assertEquals("预收", text(prepaid, R.id.txt_four_06));
		// A 预收 record has no should-pay date, so that row of the detail is hidden.
		assertEquals(View.GONE, prepaid.findViewById(R.id.layShouldPayDate).getVisibility());
		// times without an offset or with one west of Greenwich
		assertEquals(day.format(new Date(1423540800000L)), DateUtil.getCommonDate("/Date(1423540800000)/").split(" ")[0]);
		// A -0500 offset on shouldDate still shows the day of the plain millisecond value in the
		// local zone, the same day a value with no offset gives.
		Activity west = AppDriver.launch(Pay_Info_Show.class, new Intent(RuntimeEnvironment.getApplication(),
				Pay_Info_Show.class).putExtra("date", "/Date(1423540800000)/").putExtra("shouldDate", "/Date(1417406400000-0500)/"));
		assertEquals(day.format(new Date(1423540800000L)) + "|" + day.format(new Date(1417406400000L)),
				text(west, R.id.txt_four_04) + "|" + text(west, R.id.txt_four_001));

		ArrayList<View> found = new ArrayList<View>();
		// Searches the fee screen opened at the start of the test, whose window is still there;
		// the first view with that text opens Arrearage.
		a.getWindow().getDecorView().findViewsWithText(found, "查看欠费明细", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertTrue(AppDriver.next() instanceof Arrearage);
	}

	/**
	 * Seeded orders 5001 and 5002 are listed with 5002 first; cancelling 5001 drops it from the
	 * list and the store, and paying 5002 through the pay page leaves it pending.
	 */
	@Test
	public void billsAreListedCancelledAndPaidUnpaid() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		final Activity bills = AppDriver.launch(PaymentBillActivity.class, null);
		final ListView list = (ListView) bills.findViewById(R.id.lvRealList);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 5000));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(5002, ((PayBean) list.getAdapter().getItem(0)).getPaymentNo());

		list.getAdapter().getView(1, null, list).findViewById(R.id.btnBillCancel).performClick();
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals("订单取消成功", AppDriver.lastToast());
		assertNull(store.find("feePayments", "PaymentId", 5001));

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnBillPay).performClick();
		Activity pay = started(ZfbPay.class);
		assertTrue(payPage(pay).endsWith("returnurl=/pay/pay.aspx?online=true&paymentid=5002"));
		returnResult(bills, pay);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(5002, ((PayBean) list.getAdapter().getItem(0)).getPaymentNo());

		// a second page pulled in, the screen left and come back to: the first page again, once
		for (int i = 0; i < 10; i++) {
			// Each copy is parsed anew from the last order's text, so setting PaymentId changes
			// only the copy; 6000 to 6009 plus 5002 make 11 orders.
			store.list("feePayments").put(new JSONObject(lastOrder(store).toString()).put("PaymentId", 6000 + i));
		}
		// A screen with its own controller, so its lifecycle can be driven step by step below.
		ActivityController<PaymentBillActivity> c = Robolectric.buildActivity(PaymentBillActivity.class).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.lvRealList);
		assertTrue(AppDriver.until(() -> rows.getAdapter() != null, 5000));
		// The first load shows 10 rows; pulling up at row 9 fetches the eleventh.
		pullUp(rows, 9);
		assertEquals(11, rows.getAdapter().getCount());
		// Going through stop and restart reloads the first page and replaces the rows: 10 of them,
		// neither the 11 shown before nor a duplicated page.
		c.pause().stop().restart().start().resume();
		AppDriver.settle();
		assertEquals(10, rows.getAdapter().getCount());
	}

	/**
	 * An empty amount is refused with a toast; 300 opens yjZfbPay, whose returnurl carries room
	 * 11, total 300, feetype 1 and billnos=1.
	 */
	@Test
	public void prepayListsTheItemsAndPaysUnpaid() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		final Activity prepay = click(home, R.drawable.yujiaowuyefei);
		assertTrue(prepay instanceof PrepayPropertyFeeActivity);
		assertTrue(AppDriver.until(() -> prepay.findViewById(R.id.csProject).getVisibility() == View.VISIBLE, 8000));
		assertEquals("物业管理费", ((AdapterView<?>) prepay.findViewById(R.id.csProject)).getSelectedItem());
		prepay.findViewById(R.id.layConfirm).performClick();
		assertEquals("请输入预缴金额！", AppDriver.lastToast());

		((EditText) prepay.findViewById(R.id.etMoneyNum)).setText("300");
		prepay.findViewById(R.id.layConfirm).performClick();
		Activity pay = started(yjZfbPay.class);
		String url = payPage(pay);
		assertTrue(url, url.endsWith("returnurl=/pay/pay.aspx?roomid=11&total=300&feetype=1&IsOnlinePay=false"
				+ "&online=true&prepay=true&fromApp=yj&billnos=1"));
		// Unlike ZfbPay, no result is handed back here: yjZfbPay has already finished itself and
		// shown the cancel toast once the page went on.
		assertTrue(pay.isFinishing());
		assertEquals("用户取消了支付", AppDriver.lastToast());

		prepay.findViewById(R.id.ibMenu).performClick();
		Activity history = AppDriver.next();
		assertTrue(history instanceof Arr_Prepay_Quiry);
		assertEquals("预缴费历史", text(history, R.id.txtname));
	}

	@Test
	public void pointsShowTheTotalAndPagesOfRecords() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		final Activity points = AppDriver.launch(PolyMoneyActivity.class, null);
		final ListView list = (ListView) points.findViewById(R.id.lvRealList);
		// The list adapter appears only after the first page and the total have loaded.
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 5000));
		assertEquals("700 个", text(points, R.id.tvTotalIntegral));
		String first = AppDriver.screenText(list.getAdapter().getView(0, null, list));
		assertEquals("缴费抵扣\n-100 个\n单号：ZD201411110003\n2015-02-20 16:45:00", first);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the last of 3 records, so the pull finds nothing more.
		pullUp(list, 2); // scrolled to the end, then pulled up
		assertEquals("所有数据已加载完毕", AppDriver.lastToast());

		// a pull that fails ends, and the next one asks for the same page
		for (int i = 0; i < 8; i++) {
			// The same JSONObject is appended 8 times, making 11 records: a first page of 10 and
			// one more.
			store.list("integralRecords").put(store.list("integralRecords").getJSONObject(0));
		}
		ListView rows = (ListView) AppDriver.launch(PolyMoneyActivity.class, null).findViewById(R.id.lvRealList);
		// With the client code cleared the pull fails with a toast; once it is restored, the next
		// pull still fetches the second page, so the list reaches 11 rather than staying at 10.
		store.find("users", "UserId", 1001).put("DefaultClientCode", "");
		pullUp(rows, 9);
		assertEquals("没有绑定客户号", AppDriver.lastToast());
		store.find("users", "UserId", 1001).put("DefaultClientCode", "100200300401");
		pullUp(rows, 9);
		assertEquals(11, rows.getAdapter().getCount());

		AppDriver.reset();
		// lisi has no bound client code, so the points screen toasts as it opens.
		AppDriver.startLoggedIn("lisi", "654321");
		AppDriver.launch(PolyMoneyActivity.class, null);
		assertEquals("没有绑定客户号", AppDriver.lastToast());
	}

	/**
	 * Neither screen is reached from the home grid; launching them directly checks their titles,
	 * and the second prepay screen's confirm only toasts.
	 */
	@Test
	public void screensOpenedOnlyByIntentShowTheirLayouts() throws Exception {
		Activity two = AppDriver.launch(PrepayPropertyFeeActivityTwo.class, null);
		assertEquals("预缴物业费", text(two, R.id.tvTitle));
		two.findViewById(R.id.layConfirm).performClick();
		assertEquals("确认提交", AppDriver.lastToast());
		Activity payQuiry = AppDriver.launch(Pay_Quiry.class, null);
		assertEquals(payQuiry.getString(R.string.park), text(payQuiry, R.id.txtname));
	}

	/**
	 * Community 1 set to AliPayType 2 takes the quick-pay path: no pay page opens, the service
	 * records an order and a cancelled result follows.
	 */
	@Test
	public void quickPayMakesOrdersOfTheShownTotalsThatStayUnpaid() throws Exception {
		store.find("communities", "ID", 1).put("AliPayType", 2);
		Activity a = arrears();
		a.findViewById(R.id.bt_pay).performClick();
		assertTrue(AppDriver.until(() -> alert() != null, 5000));
		assertEquals("支付结果通知: 用户取消了支付", alert());
		JSONObject order = lastOrder(store);
		// PayType 1 marks these arrears orders and 2 the prepay order below; Total equals the
		// shown 367.16.
		assertEquals(1, order.getInt("PayType"));
		assertEquals(367.16, order.getDouble("Total"), 0.001);
		assertEquals("[\"ZD201501110001\",\"ZD201501110002\"]", order.getJSONArray("BillNos").toString());
		assertEquals(3, store.list("bills").length());
		// paid with the points on offer: the order holds them
		((CheckBox) ((ListView) a.findViewById(R.id.gridview)).findViewById(R.id.cbUsePolyMoney)).setChecked(true);
		assertTrue(AppDriver.until(() -> text(a, R.id.txt_totalmoney1).equals(".13"), 5000));
		// Clears the earlier dialog, which would otherwise still count as latest and end the wait
		// at once.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.bt_pay).performClick();
		assertTrue(AppDriver.until(() -> alert() != null, 5000));
		// 362.13 is the points total traced above, and the 500 points used are stored with the
		// order.
		assertEquals(362.13, lastOrder(store).getDouble("Total"), 0.001);
		assertEquals(500, lastOrder(store).getInt("Integral"));

		final Activity prepay = click(AppDriver.startLoggedIn("zhangsan", "123456"), R.drawable.yujiaowuyefei);
		assertTrue(AppDriver.until(() -> prepay.findViewById(R.id.csProject).getVisibility() == View.VISIBLE, 8000));
		((EditText) prepay.findViewById(R.id.etMoneyNum)).setText(".");
		// A lone dot is not a number and is refused like an empty amount.
		prepay.findViewById(R.id.layConfirm).performClick();
		assertEquals("请输入预缴金额！", AppDriver.lastToast());
		((EditText) prepay.findViewById(R.id.etMoneyNum)).setText("250.5");
		ShadowAlertDialog.reset();
		prepay.findViewById(R.id.layConfirm).performClick();
		assertTrue(AppDriver.until(() -> alert() != null, 5000));
		assertEquals(2, lastOrder(store).getInt("PayType"));
		assertEquals(250.5, lastOrder(store).getDouble("Total"), 0.001);
		assertEquals(1, lastOrder(store).getInt("TollItemId"));

		final Activity bills = AppDriver.launch(PaymentBillActivity.class, null);
		final ListView list = (ListView) bills.findViewById(R.id.lvRealList);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 5000));
		// The two seeded orders plus the three made above; paying an existing one adds no order,
		// so the store stays at 5.
		assertEquals(5, list.getAdapter().getCount());
		ShadowAlertDialog.reset();
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnBillPay).performClick();
		assertTrue(AppDriver.until(() -> alert() != null, 5000));
		assertEquals("支付结果通知: 用户取消了支付", alert());
		assertEquals(5, store.list("feePayments").length());
	}

	/**
	 * Client code 100200300402 belongs to a community that refuses online payment; every pay path
	 * shows its reason and nothing is stored or started.
	 */
	@Test
	public void aCommunityClosedToPaymentShowsItsReasonsAndPaysNothing() throws Exception {
		store.find("users", "UserId", 1001).put("DefaultClientCode", "100200300402");
		Activity a = arrears();
		assertEquals("本小区暂未开通在线缴费，请到管理处缴费", text(a, R.id.tv_hint));
		a.findViewById(R.id.bt_pay).performClick();
		AppDriver.settle();
		assertEquals("本小区暂未开通在线缴费，请到管理处缴费", AppDriver.lastToast());

		final Activity prepay = click(AppDriver.startLoggedIn("zhangsan", "123456"), R.drawable.yujiaowuyefei);
		assertTrue(AppDriver.until(() -> prepay.findViewById(R.id.csProject).getVisibility() == View.VISIBLE, 8000));
		assertEquals("本小区暂未开通预缴物业费", text(prepay, R.id.tvNotice));
		((EditText) prepay.findViewById(R.id.etMoneyNum)).setText("100");
		prepay.findViewById(R.id.layConfirm).performClick();
		assertEquals("本小区暂未开通预缴物业费", AppDriver.lastToast());

		final Activity bills = AppDriver.launch(PaymentBillActivity.class, null);
		final ListView list = (ListView) bills.findViewById(R.id.lvRealList);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 5000));
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnBillPay).performClick();
		assertEquals("本小区暂未开通在线缴费，请到管理处缴费", AppDriver.lastToast());
		assertEquals(2, store.list("feePayments").length());
		// No pay screen was queued at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void aRemarkGoesToThePayPageAndAnExpiredCreditEndsFailed() throws Exception {
		Activity a = arrears();
		((EditText) a.findViewById(R.id.mRemark)).setText("三月");
		a.findViewById(R.id.bt_pay).performClick();
		Activity pay = started(ZfbPay.class);
		// Removing the first credit after the pay screen opened but before its page loads makes
		// the payment end as failed.
		store.list("credits").remove(0);
		String url = payPage(pay);
		// The remark travels in returnurl between IsUseIntegral and IsOnlinePay.
		assertTrue(url, url.contains("&IsUseIntegral=0&Remark=三月&IsOnlinePay=false"));
		returnResult(a, pay);
		assertEquals("支付结果通知: 支付失败！", alert());

		// the service refuses the credit: the dialog closes with its reason, on arrears and on prepay
		final Activity prepay = click(AppDriver.startLoggedIn("zhangsan", "123456"), R.drawable.yujiaowuyefei);
		assertTrue(AppDriver.until(() -> prepay.findViewById(R.id.csProject).getVisibility() == View.VISIBLE, 8000));
		// With the first user gone the service refuses the request; the arrears screen reports
		// this by toast and leaves no progress dialog open.
		store.list("users").remove(0);
		a.findViewById(R.id.bt_pay).performClick();
		AppDriver.settle();
		assertEquals("用户不存在", AppDriver.lastToast());
		assertNull(AppDriver.dialog());
		((EditText) prepay.findViewById(R.id.etMoneyNum)).setText("100");
		prepay.findViewById(R.id.layConfirm).performClick();
		// On prepay the progress dialog shows while the request is pending and is gone once the
		// reply has been handled.
		assertTrue(AppDriver.dialog() != null);
		AppDriver.settle();
		assertNull(AppDriver.dialog());
	}

	@Test
	public void cancellingFreesTheLockedPointsAndAnOrderGoneElsewhereStays() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		Activity bills = AppDriver.launch(PaymentBillActivity.class, null);
		final ListView list = (ListView) bills.findViewById(R.id.lvRealList);
		assertTrue(AppDriver.until(() -> list.getAdapter() != null, 5000));
		store.list("feePayments").remove(1); // 5002, paid or cancelled on another device
		// Row 0 is 5002; cancelling it now fails with a not-found toast, and both rows stay.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnBillCancel).performClick();
		AppDriver.settle();
		assertEquals("订单不存在", AppDriver.lastToast());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is 5001, which still exists, so it cancels and only 5002 is left listed.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnBillCancel).performClick();
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals(5002, ((PayBean) list.getAdapter().getItem(0)).getPaymentNo());

		String screen = AppDriver.screenText(arrears());
		// Cancelling 5001 released its 200 locked points: 500 + 200 = 700 usable, worth ￥7.00, and
		// with no locked line the remark label follows directly.
		assertTrue(screen, screen.contains("使用700保利币抵扣￥7.00\n最多可抵扣缴费金额的10%\n备注"));
	}

	@Test
	public void parsersReadTheServiceKeys() throws Exception {
		String late = "{\"Bills\":[{\"BillNo\":\"B1\",\"HouseNumber\":\"1栋101\",\"TollItem\":\"水费\",\"ShouldDate\":\"2015-01-01\","
				+ "\"CalcDate\":\"2015-01-31\",\"BaseAmount\":\"45.80\",\"LateFee\":\"0.46\",\"Amount\":\"46.26\"}],"
				+ "\"TotalBaseAmount\":\"45.80\",\"TotalLateFee\":\"0.46\",\"TotalHandlingCharge\":\"0.28\",\"TotalAmount\":46.26,"
				+ "\"TotalDiscount\":1,\"TotalRealAmount\":45.54,\"CanPay\":false,\"Reason\":\"停缴\",\"IntegralNum\":46,"
				+ "\"IntegralMoney\":0.46,\"LockedIntegral\":3,\"IntegralPercent\":0.1}";
		ArrearageBean bill = SQTUtil.getArrearageInfo(late).get(0);
		assertEquals("B1|1栋101|水费|2015-01-01|2015-01-31|45.80|0.46|46.26", String.join("|", bill.getBillNo(),
				bill.getHouseNumber(), bill.getTollItem(), bill.getShouldDate(), bill.getCalcDate(), bill.getBaseAmount(),
				bill.getLateFee(), bill.getAmount()));
		ArrearageBean t = SQTUtil.getArrearageInfos(late).get(0);
		// TotalDiscount 1 reads back as 1.0, a double; CanPay, Reason and the points fields come
		// from the same top-level object as the totals.
		assertEquals("45.80|0.46|0.28|46.26|1.0|45.54|false|停缴|46|0.46|3|0.1", t.getTotalBaseAmount() + "|"
				+ t.getTotalLateFree() + "|" + t.getTotalhandlingCharges() + "|" + t.getTotalAmount() + "|" + t.getTotalDiscount()
				+ "|" + t.getTotalRealAmount() + "|" + t.isCanpay() + "|" + t.getReason() + "|" + t.getPolyMoneyNum() + "|"
				+ t.getExChangeMoney() + "|" + t.getLockedPolyMoneyNum() + "|" + t.getUsePolyMoneyPercent());

		ArrearageBean paid = SQTUtil.getPaymentHistory("{\"Payments\":[{\"BillNo\":\"S1\",\"House\":\"1栋101\",\"Date\":"
				+ "\"/Date(1423540800000+0800)/\",\"Amount\":\"320.50\",\"Type\":\"预收\",\"TotalAmount\":323.7}]}").get(0);
		// The Date value is kept exactly as sent, for DateUtil to convert later.
		assertEquals("S1|1栋101|/Date(1423540800000+0800)/|320.50|预收|323.7", paid.getBillNo() + "|" + paid.getHouse() + "|"
				+ paid.getDate() + "|" + paid.getAmount() + "|" + paid.getType() + "|" + paid.getTotalAmount());

		PayBean order = SQTUtil.getPayBillList("{\"FeePayments\":[{\"PaymentId\":7,\"PayType\":2,\"House\":\"1栋102\","
				+ "\"Total\":\"300.00\",\"CreateTime\":\"2015-03-02 09:00:00\"}]}").get(0);
		assertEquals("7|2|1栋102|300.00|2015-03-02 09:00:00", order.getPaymentNo() + "|" + order.getPayType() + "|"
				+ order.getHouse() + "|" + order.getTotal() + "|" + order.getCreateTime());

		List<RoomBean> items = SQTUtil.getFeeList("{\"TollItems\":[{\"Id\":\"2\",\"Name\":\"停车管理费\"}],\"CanPay\":false,"
				+ "\"Reason\":\"暂停预缴\"}");
		// getFeeList also stores CanPay and Reason in static fields of EstateBean, which outlive
		// this call.
		assertEquals("2|停车管理费|false|暂停预缴", items.get(0).getFeeid() + "|" + items.get(0).getFeename() + "|"
				+ EstateBean.canpay + "|" + EstateBean.reason);
		// A reply without Bills must throw JSONException; reaching assertTrue(false) fails the
		// test.
		try {
			SQTUtil.getArrearageInfo("{\"IsSuccess\":\"true\"}");
			assertTrue(false);
		} catch (JSONException expected) {
		}
	}

	@Test
	public void amountsAreShownRoundedHalfUpToCents() {
		// 2.675 and 1.005 are held as doubles just below the half, so these cases check rounding
		// that is not thrown off by the binary value; the last is 369.97 − 5 − 5 + 2.16, which
		// floating point may leave a hair off 362.13.
		assertEquals("2.68|1.01|367.10|0.00|362.13", CommonUtils.getRemainTwoDecimal(2.675) + "|"
				+ CommonUtils.getRemainTwoDecimal(1.005) + "|" + CommonUtils.getRemainTwoDecimal(367.1) + "|"
				+ CommonUtils.getRemainTwoDecimal(0) + "|" + CommonUtils.getRemainTwoDecimal(369.97 - 5 - 5 + 2.16));
	}

	/** Scrolls the list to row last and pulls it up. */
	private static void pullUp(ListView list, int last) throws Exception {
		// setSelection brings row last into view, so the list sits at its end before the drag.
		list.setSelection(last);
		AppDriver.settle();
		// The events are dispatched to the list's parent rather than the list.
		View v = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2;
		// Down at mid-height, then moves of 100 and 900 pixels up, and the up where the last move
		// ended; events are 50 ms apart from one down time.
		float[] ys = { y, y - 100, y - 900, y - 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// x is 100 and meta state 0; each event is recycled after dispatch because obtain
			// hands out pooled objects.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		AppDriver.settle();
	}
}
