/*
 * Drives the special-service screens, the complaint form and their history screens end to end
 * under Robolectric, using AppDriver to launch activities, wait for results and read what the app
 * sent to the service. The helpers open a home-grid icon or a list row, locate a visible view by
 * its exact text and tap it, fill fields, and pick times in the form dialogs. After each tap they
 * idle the main looper so that posted work runs before the test asserts. Submissions are checked
 * through the store's last "requests" entry, whose BillNo must also appear in the confirmation
 * toast. The validation test shows the order in which each form checks its fields, and it changes
 * the default time zone only inside a try/finally.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitevia.polypass.activity.Air_Time;
import com.mitevia.polypass.activity.Apply_Complaint;
import com.mitevia.polypass.activity.Apply_History_Info;
import com.mitevia.polypass.activity.Apply_History_Show;
import com.mitevia.polypass.activity.Barrow_Lease;
import com.mitevia.polypass.activity.Complaint;
import com.mitevia.polypass.activity.Goods_Release;
import com.mitevia.polypass.activity.SpecialService;
import com.mitevia.polypass.activity.Umbrella_Lease;
import com.mitevia.polypass.bean.StaticBean;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Special services, their forms and history, and complaints, on the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestsTest {

	/**
	 * Runs before each test. The tests below assign static fields such as StaticBean.URL and
	 * StaticBean.USERID, and those fields live longer than one test.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Opens the home grid's icon, as the user taps it on the first tab. */
	private static Activity openIcon(Activity home, int icon) throws Exception {
		// Switches to the first tab and lets it settle, because the grid being searched belongs to
		// that tab.
		home.findViewById(R.id.radio_button0).performClick();
		AppDriver.settle();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds each item view fresh from the adapter only to read its tag, which holds the
			// drawable id of the icon.
			View item = grid.getAdapter().getView(i, null, grid);
			// Compares through Integer.equals, so an item whose tag is null just fails to match
			// instead of throwing.
			if (Integer.valueOf(icon).equals(item.getTag())) {
				grid.performItemClick(item, i, i);
				return AppDriver.next();
			}
		}
		// Fails the test if no grid item carries that drawable id.
		throw new AssertionError("no icon " + icon);
	}

	/**
	 * Clicks the row at that position, passing the position as the item id, and returns the
	 * activity the click started.
	 */
	private static Activity openRow(Activity list, int id, int row) throws Exception {
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(id);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return AppDriver.next();
	}

	/** The visible view showing exactly that text. */
	private static View find(View v, String text) {
		// An invisible view stops the search for its whole subtree, so a matching view under a
		// hidden parent is not found.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Searches depth-first in child order and returns the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity a, String text) throws Exception {
		// If no visible view has that text, find returns null and this line throws.
		find(a.getWindow().getDecorView(), text).performClick();
		// Idles the main looper so that work posted by the click finishes before the caller goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Picks that time in the form's date-time dialog, opened by tapping the field. */
	private static void pick(Activity form, int field, Calendar at) {
		// Tapping the field opens the date-time dialog, which is then taken as the latest
		// AlertDialog.
		form.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
				at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
		time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(at.get(Calendar.MINUTE));
		// Confirming with the positive button makes the form write the picked time; idling lets
		// that write finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar tomorrowAt(int hour, int minute) {
		// Only the day, hour and minute are set, so seconds and milliseconds keep their current
		// values. Calendar.add carries the extra day across a month or year end.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static String format(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Waits until the form has its rooms and the owner's name from ChangCCodeView's load. */
	private static void awaitLoaded(Activity form, int spinner, int name) throws Exception {
		// Waits until both the room spinner has an adapter and the name field is non-empty, giving
		// up after 5000.
		assertTrue(AppDriver.until(() -> ((AdapterView<?>) form.findViewById(spinner)).getAdapter() != null
				&& text(form, name).length() > 0, 5000));
	}

	private static JSONObject lastRequest() throws Exception {
		JSONArray requests = AppDriver.server().store.list("requests");
		// Takes the last stored request. If the store holds none, the index is -1 and
		// getJSONObject throws.
		return requests.getJSONObject(requests.length() - 1);
	}

	private static void submitted(Activity form, String button) throws Exception {
		click(form, button);
		// A form that accepted the submission finishes itself, so the test waits for isFinishing.
		assertTrue(AppDriver.until(() -> form.isFinishing(), 5000));
		// The toast has to end with the BillNo of the stored request, which ties the confirmation
		// to the record. The toast is also the failure message, so a wrong toast shows up in the
		// report.
		assertTrue(AppDriver.lastToast(), AppDriver.lastToast().endsWith("已提交，单号" + lastRequest().getString("BillNo")));
	}

	@Test
	public void specialServicesOfferTheFourFormsAndAirTimeIsApplied() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		Activity list = openIcon(home, R.drawable.teyuefuwu);
		assertTrue(list instanceof SpecialService);
		Activity form = openRow(list, R.id.lvservice, 0);
		assertEquals("空调加时", text(form, R.id.txtname));
		awaitLoaded(form, R.id.rspinner, R.id.edcontactname);
		assertEquals("张三", text(form, R.id.edcontactname));
		assertEquals("13800000001", text(form, R.id.edtcontactphone));
		assertEquals(format("yyyy-MM", Calendar.getInstance()), text(form, R.id.edtstarttime));
		// the dialog hands a 1-based month, which the form prints as given; minutes go down to the half hour
		Calendar start = tomorrowAt(9, 10), end = tomorrowAt(11, 45);
		pick(form, R.id.edtaddtime, start);
		pick(form, R.id.edtaddendtime, end);
		// The picks were 09:10 and 11:45; the fields show 09:00 and 11:30, so minutes are cut down
		// to the half hour.
		assertEquals(format("yyyy-MM-dd 09:00", start), text(form, R.id.edtaddtime));
		assertEquals(format("yyyy-MM-dd 11:30", end), text(form, R.id.edtaddendtime));
		// 11:30 minus 09:00 gives 2.5 hours, and the submitted description repeats this figure
		// after the typed content.
		assertEquals("2.5", text(form, R.id.txt_addtime));
		type(form, R.id.servicecontent, "会议室加班");
		submitted(form, "提交申请");

		JSONObject request = lastRequest();
		assertEquals("空调加时", request.getString("ServiceTypeName"));
		assertEquals(11, request.getInt("HouseId"));
		assertEquals(format("yyyy-MM-dd 09:00:00", start), request.getString("StartTime"));
		assertEquals(format("yyyy-MM-dd 11:30:00", end), request.getString("EndTime"));
		assertEquals("会议室加班空调加时：合计2.5小时", request.getString("Description"));
		assertEquals("张三", request.getString("ContactName"));

		Class<?>[] forms = { Air_Time.class, Barrow_Lease.class, Umbrella_Lease.class, Goods_Release.class };
		// Rows 0 to 3 of the service list open, in order, air-conditioning time, cart lease,
		// umbrella lease and goods release.
		for (int i = 0; i < forms.length; i++) {
			assertEquals(forms[i], openRow(list, R.id.lvservice, i).getClass());
		}
	}

	@Test
	public void aLeaseShowsUpInTheServiceHistory() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		Activity list = openIcon(home, R.drawable.teyuefuwu);
		// Row 1 opens the cart lease, following the order checked in the previous test.
		Activity form = openRow(list, R.id.lvservice, 1);
		awaitLoaded(form, R.id.rspinner, R.id.edcontactname);
		assertEquals(format("yyyy-MM", Calendar.getInstance()), text(form, R.id.edtstarttime));
		pick(form, R.id.edtaddtime, tomorrowAt(8, 0));
		pick(form, R.id.edtaddendtime, tomorrowAt(18, 0));
		type(form, R.id.edcontactunitsname, "张三家");
		type(form, R.id.edtcontactcount, "2");
		submitted(form, "提交申请");

		form = openRow(list, R.id.lvservice, 1);
		click(form, "服务申请记录");
		Activity range = AppDriver.next();
		assertTrue(range instanceof Apply_Complaint);
		assertEquals("服务申请记录", text(range, R.id.txtname));
		click(range, "查询");
		Activity history = AppDriver.next();
		assertTrue(history instanceof Apply_History_Show);
		// the month before today: the new lease, not the one of 2015
		AdapterView<?> rows = (AdapterView<?>) history.findViewById(R.id.complaint);
		assertTrue(AppDriver.until(() -> rows.getAdapter() != null, 5000));
		// Exactly one row means that only the new lease falls in the queried range.
		assertEquals(1, rows.getAdapter().getCount());
		Activity info = openRow(history, R.id.complaint, 0);
		assertTrue(info instanceof Apply_History_Info);
		String shown = text(info, R.id.tvContent);
		assertTrue(shown, shown.contains("类型：小推车租借") && shown.contains("房间：1栋101")
				&& shown.contains("借租数量:2") && shown.contains("处理状态：待处理"));
		// with the service unreachable the history says so instead of waiting forever
		StaticBean.URL = "http://127.0.0.1:1/";
		// The range screen is still open, so this query starts a new history screen, and next()
		// takes that screen.
		click(range, "查询");
		AppDriver.next();
		assertEquals("没有相关的咨询信息！", AppDriver.lastToast());
	}

	@Test
	public void aComplaintWithAPhotoIsSentAndShowsInItsHistory() throws Exception {
		// Writes a small file with a .jpg name in the cache directory, for the gallery pick to
		// return.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("photo".getBytes());
		out.close();
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		Activity form = openIcon(home, R.drawable.tousu);
		assertTrue(form instanceof Complaint);
		assertEquals("投诉", text(form, R.id.txtname));
		awaitLoaded(form, R.id.spinner, R.id.edtcompname);
		assertEquals(3, ((AdapterView<?>) form.findViewById(R.id.spinner)).getAdapter().getCount());
		assertEquals("13800000001", text(form, R.id.edtcompphone));

		click(form, "添加");
		// Dialog item 0 picks from the gallery: the form starts an ACTION_PICK activity for a
		// result, and the test answers that request with the file's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		click(form, "添加");
		// Dialog item 1 takes a photo, and AppDriver.takePicture supplies the image bytes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppDriver.takePicture(form, "picture".getBytes());
		ViewGroup strip = (ViewGroup) ((ViewGroup) form.findViewById(R.id.polyaccessories)).getChildAt(0);
		// After two pictures the strip holds three children, while the bill below records a
		// PicCount of 2.
		assertEquals(3, strip.getChildCount());
		((AdapterView<?>) form.findViewById(R.id.spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.edtcompinfo, "楼道灯坏了一周");
		submitted(form, "提交");
		JSONObject bill = lastRequest();
		assertEquals("101", bill.getString("ComplaintTypeNumber"));
		assertEquals("投诉", bill.getString("ServiceTypeName"));
		assertEquals(2, bill.getInt("PicCount"));
		assertEquals("楼道灯坏了一周", bill.getString("Description"));

		form = openIcon(home, R.drawable.tousu);
		click(form, "投诉历史查询");
		Activity range = AppDriver.next();
		// The range screen carries the title of the screen that opened it.
		assertEquals("投诉历史查询", text(range, R.id.txtname));
		click(range, "查询");
		Activity history = AppDriver.next();
		AdapterView<?> rows = (AdapterView<?>) history.findViewById(R.id.complaint);
		assertTrue(AppDriver.until(() -> rows.getAdapter() != null, 5000));
		assertEquals("投诉", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_apply_type))
				.getText().toString());
	}

	@Test
	public void theLeasesLoadTheirRoomsOnOpening() throws Exception {
		// opened with no login: no owner loads, so no finishchange comes; the first resume's own load asks to bind
		for (Class<? extends Activity> lease : Arrays.asList(Barrow_Lease.class, Umbrella_Lease.class)) {
			Activity form = AppDriver.launch(lease, null);
			AlertDialog notBound = (AlertDialog) AppDriver.dialog();
			assertEquals("您还没有绑定客户号", shadowOf(notBound).getTitle().toString());
			// Answering the bind question with the negative button finishes the lease form.
			notBound.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(form.isFinishing());
		}
	}

	/** Taps submit and returns the toast it shows. */
	private static String submit(Activity form, String button) throws Exception {
		// Settles before and after the tap, so the toast being read comes from this submission and
		// its work.
		AppDriver.settle();
		click(form, button);
		AppDriver.settle();
		return AppDriver.lastToast();
	}

	@Test
	public void eachFormChecksItsFieldsInOrder() throws Exception {
		StaticBean.USERID = "1001";
		Activity air = AppDriver.launch(Air_Time.class, null);
		// With every field empty, the completeness check is the first to fail.
		assertEquals("相关信息没有填写完整！", submit(air, "提交申请"));
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		((TextView) air.findViewById(R.id.edtaddtime)).setText(format("yyyy-MM-dd HH:mm", hourAgo));
		((TextView) air.findViewById(R.id.edtaddendtime)).setText(format("yyyy-MM-dd 10:00", tomorrowAt(0, 0)));
		type(air, R.id.servicecontent, "加班");
		type(air, R.id.edtcontactphone, "1380000000");
		// The phone has ten digits. The phone check fails here even though the start time is
		// already an hour in the past, so the phone is checked before the times.
		assertEquals("手机号码不正确！", submit(air, "提交申请"));
		type(air, R.id.edtcontactphone, "13800000001");
		// Once the phone is valid, the start time is checked against now.
		assertEquals("加时开始时间不能小于当前时间！", submit(air, "提交申请"));
		((TextView) air.findViewById(R.id.edtaddtime)).setText(format("yyyy-MM-dd 10:00", tomorrowAt(0, 0)));
		// Start and end are both 10:00 tomorrow, and equal times are refused.
		assertEquals("加时结束时间不能小于等于加时开始时间！", submit(air, "提交申请"));

		Activity umbrella = AppDriver.launch(Umbrella_Lease.class, null);
		((TextView) umbrella.findViewById(R.id.edtaddtime)).setText(format("yyyy-MM-dd 10:00", tomorrowAt(0, 0)));
		((TextView) umbrella.findViewById(R.id.edtaddendtime)).setText(format("yyyy-MM-dd 09:30", tomorrowAt(0, 0)));
		type(umbrella, R.id.edtcontactcount, "1");
		// The unit name is still missing. The completeness check fires first, even though the end
		// time 09:30 is already before the start time 10:00.
		assertEquals("相关信息没有填写完整！", submit(umbrella, "提交申请"));
		type(umbrella, R.id.edcontactunitsname, "张三家");
		assertEquals("归还日期不能小于等于租借日期！", submit(umbrella, "提交申请"));

		// the lease's "now" is on the 24-hour clock: an afternoon hour already past is refused;
		// the goods release starts on that clock too
		TimeZone zone = TimeZone.getDefault();
		try {
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Picks the whole-hour zone in which local time is 15:xx. If the UTC hour is 7, the
			// offset is (15 - 7 + 24) % 24 = 8, giving GMT+08:00. If the UTC hour is 20, it is 19,
			// which maps to -5, giving GMT-05:00.
			int offset = (15 - utcHour + 24) % 24;
			// Offsets above 12 are shifted down by 24, which keeps them between -11 and +12.
			// "%+03d" always prints a sign and two digits, for example "+08" or "-05".
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
			Activity barrow = AppDriver.launch(Barrow_Lease.class, null);
			String today = format("yyyy-MM-dd", Calendar.getInstance());
			((TextView) barrow.findViewById(R.id.edtaddtime)).setText(today + " 13:00");
			((TextView) barrow.findViewById(R.id.edtaddendtime)).setText(today + " 18:00");
			type(barrow, R.id.edcontactunitsname, "张三家");
			type(barrow, R.id.edtcontactcount, "1");
			// 13:00 today is already past at 15:xx local time, so the lease refuses the date.
			assertEquals("租借日期不能小于当前日期！", submit(barrow, "提交申请"));
			Activity release = AppDriver.launch(Goods_Release.class, null);
			// The first 14 characters are "yyyy-MM-dd HH:", so the form's start must be today at
			// hour 15.
			assertEquals(today + " 15:", text(release, R.id.edtstarttime).substring(0, 14));
		} finally {
			// Restores the original zone whether or not the assertions above passed.
			TimeZone.setDefault(zone);
		}

		Activity goods = AppDriver.launch(Goods_Release.class, null);
		type(goods, R.id.edtcontactfloor, "1栋");
		type(goods, R.id.servicecontent, "沙发一张");
		// Floor and item list are filled but the unit is empty, so the completeness check fails
		// first.
		assertEquals("相关信息没有填写完整！", submit(goods, "提交申请"));
		type(goods, R.id.edcontactunit, "张三家");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((TextView) goods.findViewById(R.id.edtstarttime)).setText(format("yyyy-MM-dd 10:00", yesterday));
		assertEquals("预约时间不能小于当前时间！", submit(goods, "提交申请"));
		((TextView) goods.findViewById(R.id.edtstarttime)).setText(format("yyyy-MM-dd 10:00", tomorrowAt(0, 0)));
		type(goods, R.id.edtcontactphone, "23800000001");
		// The number has eleven digits but starts with 2, and it is refused.
		assertEquals("手机号码不正确！", submit(goods, "提交申请"));
		// the date dialog writes the day alone, which the day check takes as well
		type(goods, R.id.edtcontactphone, "13800000001");
		// Taps the label text to open a plain date dialog.
		click(goods, "放行时间：");
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		day.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(format("yyyy-MM-dd", today), text(goods, R.id.edtstarttime));
		assertTrue(submit(goods, "提交申请").startsWith("申请已提交"));
		assertEquals("单位名称:张三家\n放行楼栋:1栋\n不需要电梯\n物品清单:沙发一张", lastRequest().getString("Description"));
		// A start holding only the day is sent as midnight of that day.
		assertEquals(format("yyyy-MM-dd 00:00:00", today), lastRequest().getString("StartTime"));

		Activity complaint = AppDriver.launch(Complaint.class, new Intent(RuntimeEnvironment.getApplication(),
				Complaint.class).putExtra("type", "2"));
		type(complaint, R.id.edtcompphone, "");
		type(complaint, R.id.edtcompinfo, "多种些树");
		// The phone was cleared, so the empty-field check fires before the content is judged.
		assertEquals("姓名、电话、内容不能为空！", submit(complaint, "提交"));
		type(complaint, R.id.edtcompphone, "138000000011");
		// The phone has twelve digits, and it is refused.
		assertEquals("手机号码不正确！", submit(complaint, "提交"));
		type(complaint, R.id.edtcompphone, "13800000001");
		type(complaint, R.id.edtcompinfo, "多种些树吧");
		// With a valid phone, the content "多种些树吧" is still refused as too short.
		assertEquals("内容不够详细，工作人员可能无法帮您解决！", submit(complaint, "提交"));
	}

	@Test
	public void aPickedPhotoWithoutExtensionIsTakenAsItsJpg() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Only the file with the .jpg name exists; the URI below names it without the extension.
		FileOutputStream out = new FileOutputStream(new File(dir, "IMG_0002.jpg"));
		out.write("photo".getBytes());
		out.close();
		Activity form = AppDriver.launch(Complaint.class, new Intent(RuntimeEnvironment.getApplication(),
				Complaint.class).putExtra("type", "1"));
		click(form, "添加");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(dir, "IMG_0002"))));
		ViewGroup strip = (ViewGroup) ((ViewGroup) form.findViewById(R.id.polyaccessories)).getChildAt(0);
		// Two children in the strip, one more than an empty form would be expected to show, mean
		// the URI without an extension was accepted through its .jpg file.
		assertEquals(2, strip.getChildCount());
	}
}
