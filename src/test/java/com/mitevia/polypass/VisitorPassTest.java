package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mitevia.polypass.activity.PassCodeActivity;
import com.mitevia.polypass.activity.VisitorPassActivity;
import com.mitevia.polypass.activity.VisitorPassHistoryActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The visitor pass: from the home icon through the form to the pass code, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class VisitorPassTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Logs in, taps the visitor-pass icon and waits for the rooms. */
	private static Activity openForm() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			// The tag holds the drawable id as an Integer, so it is compared with equals on a
			// boxed value. The item's position is passed as both position and id.
			if (Integer.valueOf(R.drawable.fangketongxing).equals(item.getTag())) {
				grid.performItemClick(item, i, i);
			}
		}
		final Activity form = AppDriver.next();
		assertTrue(form instanceof VisitorPassActivity);
		// csRoom turning visible marks the rooms as loaded; 5000 is the wait limit given to until.
		assertTrue(AppDriver.until(() -> form.findViewById(R.id.csRoom).getVisibility() == View.VISIBLE, 5000));
		return form;
	}

	/** Picks a visit time days from today in the form's date-time dialog and presses 设置. */
	private static void pickVisitTime(Activity form, int days) throws Exception {
		form.findViewById(R.id.etVisitTime).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	private static String submit(Activity form) throws Exception {
		form.findViewById(R.id.layConfirm).performClick();
		AppDriver.settle();
		return AppDriver.lastToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void visitorPassFromHomeShowsItsAccessCode() throws Exception {
		Activity form = openForm();
		assertEquals("张三", ((TextView) form.findViewById(R.id.etVisitorName)).getText().toString());
		// The history screen opens on top, but the test keeps using the form reference afterwards.
		form.findViewById(R.id.ibMenu).performClick();
		assertTrue(AppDriver.next() instanceof VisitorPassHistoryActivity);

		pickVisitTime(form, 1);
		String time = ((TextView) form.findViewById(R.id.etVisitTime)).getText().toString();
		assertTrue(time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		form.findViewById(R.id.slipBtnIsDrive).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layCarNum).getVisibility());
		type(form, R.id.etCarNum, "粤A12345");
		type(form, R.id.etVisitorName, "王五");
		type(form, R.id.etVisitorNum, "2");
		type(form, R.id.etVisitReason, "探亲");
		assertEquals("提交成功", submit(form));
		assertTrue(form.isFinishing());

		// The stored visit carries the room with HouseId 11, the logged-in user's client code and
		// exactly the time text shown in the form.
		JSONObject visit = AppDriver.server().store.list("visits").getJSONObject(0);
		assertEquals(11, visit.getInt("HouseId"));
		assertEquals("100200300401", visit.getString("ClientCode"));
		assertEquals(time, visit.getString("VisitTime"));
		Activity pass = AppDriver.next();
		assertTrue(pass instanceof PassCodeActivity);
		assertEquals(visit.getString("AccessCode"), ((TextView) pass.findViewById(R.id.tvAccessCode)).getText().toString());
		String shown = AppDriver.screenText(pass);
		// Each value is also the assertion message, so a failure names the text missing from the
		// pass screen.
		for (String value : new String[] { "幸福家园", "1栋101", "业主：张三", "王五", "来访人数：2", time, "探亲", "粤A12345" }) {
			assertTrue(value, shown.contains(value));
		}
	}

	@Test
	public void formRefusesAMissingOrPastTimeAndACountBelowOne() throws Exception {
		Activity form = openForm();
		// The checks run in a fixed order: time, then name, then count, then count below 1, then
		// room. Each step fixes only the failure before it.
		assertEquals("来访时间不能为空", submit(form));
		// Yesterday is refused at once by the time dialog, and the field is left empty.
		pickVisitTime(form, -1);
		assertEquals("来访时间不能比当前时间早", AppDriver.lastToast());
		assertEquals("", ((TextView) form.findViewById(R.id.etVisitTime)).getText().toString());
		pickVisitTime(form, 0);
		type(form, R.id.etVisitorName, "");
		assertEquals("来访姓名不能为空", submit(form));
		type(form, R.id.etVisitorName, "王五");
		assertEquals("来访人数不能为空", submit(form));
		type(form, R.id.etVisitorNum, "0");
		assertEquals("人数不能小于1", submit(form));
		// rooms reloaded after a change come back empty: the earlier rooms are not offered
		AppDriver.server().store.find("clientCodes", "ClientCode", "100200300401").put("Houses", new JSONArray());
		form.sendBroadcast(new Intent("finishchange"));
		AppDriver.settle();
		type(form, R.id.etVisitorNum, "1");
		assertEquals("房间不能为空", submit(form));
		assertEquals(0, AppDriver.server().store.list("visits").length());
	}
}
