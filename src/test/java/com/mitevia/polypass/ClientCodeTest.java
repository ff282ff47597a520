package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvezo.view.ChangCCodeView;
import com.mitevia.polypass.activity.Arrearage_Quiry;
import com.mitevia.polypass.activity.BindClientCode;
import com.mitevia.polypass.activity.ClientCodeList;
import com.mitevia.polypass.activity.CommunityAcitivitySignUpActivity;
import com.mitevia.polypass.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.polypass.activity.VisitorPassActivity;
import com.mitevia.polypass.bean.StaticBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Client codes: the current code of the host screens, switching, binding, the not-bound branch. */
@RunWith(RobolectricTestRunner.class)
public class ClientCodeTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** Taps the home grid's icon and opens the screen it starts. */
	private static Activity openFromGrid(Activity home, int drawable) throws Exception {
		// Each grid cell carries its drawable id as its tag, so the icon is found by image. Each
		// getView call builds a new cell, because no convertView is passed.
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (Integer.valueOf(drawable).equals(cell.getTag())) {
				grid.performItemClick(cell, i, i);
				return AppDriver.next();
			}
		}
		// Reached only when no cell's tag equals the drawable id.
		throw new AssertionError("no icon " + drawable);
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the given text, or null when none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row at position of the list in the dialog on top (formcustomspinner), tapped. */
	private static void chooseInDialog(int position) throws Exception {
		// AppDriver.dialog returns null when no dialog is showing, so calling this without an open
		// code dialog throws.
		ListView list = (ListView) AppDriver.dialog().findViewById(R.id.formcustomspinner_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle();
	}

	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_ccode)).getText().toString();
	}

	/**
	 * An address where no service is expected to answer, used to make the next request fail.
	 */
	private static final String DEAD = "http://127.0.0.1:1/websrv/jeezcnsrv.asmx";

	private static JSONObject user(String name) throws Exception {
		return AppDriver.server().store.find("users", "UserName", name);
	}

	@Test
	public void hostScreenShowsTheCodeAndSwitchesToAnother() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		final Activity fees = openFromGrid(home, R.drawable.feiyongchajiao);
		assertTrue(fees instanceof Arrearage_Quiry);
		final Spinner rooms = (Spinner) fees.findViewById(R.id.spinnerpuiry);
		// "finishchange" after the owner is loaded makes the host load the rooms of that code
		assertTrue(AppDriver.until(() -> rooms.getAdapter() != null, 3000));
		// The screen groups the code in fours; the store keeps it without spaces, for example
		// 100200300402.
		assertEquals("1002 0030 0401", shown(fees));
		assertEquals(2, rooms.getAdapter().getCount());
		assertEquals("张三", StaticBean.NAME);
		assertEquals("幸福家园", StaticBean.TITLE);

		fees.findViewById(R.id.rl_ccode).performClick();
		AppDriver.settle();
		ListView list = (ListView) AppDriver.dialog().findViewById(R.id.formcustomspinner_list);
		// Each row is the spaced code followed by its community name; row 1 is the second of this
		// user's two codes.
		assertEquals("1002 0030 0402 阳光花园", list.getAdapter().getItem(1));
		chooseInDialog(1);
		assertEquals("1002 0030 0402", shown(fees));
		assertEquals("切换成功", AppDriver.lastToast());
		assertEquals("阳光花园", StaticBean.TITLE);
		assertEquals("100200300402", user("zhangsan").getString("DefaultClientCode"));
		assertEquals(1, rooms.getAdapter().getCount());
		assertEquals("A座1201", rooms.getAdapter().getItem(0));

		// without the service the list and the switch close their progress
		StaticBean.URL = DEAD;
		// With the list request failing, the dialog must not stay open.
		fees.findViewById(R.id.rl_ccode).performClick();
		AppDriver.settle();
		assertEquals(null, AppDriver.dialog());
		StaticBean.URL = AppDriver.server().serviceUrl();
		fees.findViewById(R.id.rl_ccode).performClick();
		AppDriver.settle();
		// The list was loaded with the live service, so only the switch request meets the dead
		// address.
		StaticBean.URL = DEAD;
		chooseInDialog(0);
		assertEquals("切换失败", AppDriver.lastToast());
		assertEquals(null, AppDriver.dialog());
		// A failed switch leaves the code shown before it.
		assertEquals("1002 0030 0402", shown(fees));
	}

	private static String verCode(String phone) throws Exception {
		return AppDriver.server().store.find("verCodes", "PhoneNumber", phone).getString("VerCode");
	}

	/** Types the phone, asks for the code, types code and submits. */
	private static void verify(Activity bind, String phone, String code) throws Exception {
		((EditText) bind.findViewById(R.id.phone_number)).setText(phone);
		bind.findViewById(R.id.send_yanz_ma).performClick();
		AppDriver.settle();
		((EditText) bind.findViewById(R.id.yanzhengma)).setText(code == null ? verCode(phone) : code);
		withText(bind.getWindow().getDecorView(), "提交").performClick();
		AppDriver.settle();
	}

	@Test
	public void notBoundHostOffersBindingAndOneCodeIsBoundStraightOn() throws Exception {
		Activity home = AppDriver.startLoggedIn("lisi", "654321");
		Activity fees = openFromGrid(home, R.drawable.feiyongchajiao);
		AppDriver.settle();
		// lisi has no bound code, so the host shows an empty code and the not-bound dialog.
		assertEquals("", shown(fees));
		AlertDialog notBound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定客户号", shadowOf(notBound).getTitle().toString());
		notBound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		// peek leaves the intent in the queue, so next() can still open it after its extras are
		// checked.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(1, started.getIntExtra("param", 0));
		Activity bind = AppDriver.next();
		assertTrue(bind instanceof BindClientCode);

		// This phone has a single code, which is bound straight away without a choice dialog.
		verify(bind, "13900000002", null);
		assertEquals("您已成功绑定客户号", AppDriver.lastToast());
		assertTrue(bind.isFinishing());
		assertEquals("李四", StaticBean.NAME);
		assertEquals("100200300403", user("lisi").getString("DefaultClientCode"));
	}

	@Test
	public void bindFromTheSwitchDialogChoosesOneOfThePhonesCodes() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		Activity fees = openFromGrid(home, R.drawable.feiyongchajiao);
		fees.findViewById(R.id.rl_ccode).performClick();
		AppDriver.settle();
		AppDriver.dialog().findViewById(R.id.tv_bind).performClick();
		Activity bind = AppDriver.next();
		assertTrue(bind instanceof BindClientCode);
		// The history screen is opened from the bind screen; the bind screen stays in use for the
		// verification below.
		bind.findViewById(R.id.history).performClick();
		Activity history = AppDriver.next();
		assertTrue(history instanceof ClientCodeList);
		assertEquals("已绑定的客户号\n1002 0030 0401 幸福家园\n1002 0030 0402 阳光花园", AppDriver.screenText(history));

		verify(bind, "13800000001", null);
		// This phone has two codes, so after verification a choice dialog appears instead of
		// finishing, and the default code is still the old one.
		ListView list = (ListView) AppDriver.dialog().findViewById(R.id.formcustomspinner_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("100200300401", user("zhangsan").getString("DefaultClientCode"));
		// the owner info after the bind fails: the bind still closes the screen
		AppDriver.server().store.find("clientCodes", "ClientCode", "100200300402").remove("Name");
		chooseInDialog(1);
		assertEquals("您已成功绑定客户号", AppDriver.lastToast());
		assertTrue(bind.isFinishing());
		assertEquals("100200300402", user("zhangsan").getString("DefaultClientCode"));
		// the host screen reloads on "finishbind"
		assertEquals("1002 0030 0402", shown(fees));
	}

	@Test
	public void verificationCodeRules() throws Exception {
		AppDriver.startLoggedIn("lisi", "654321");
		Activity bind = AppDriver.launch(BindClientCode.class, null);
		TextView send = (TextView) bind.findViewById(R.id.send_yanz_ma);
		((EditText) bind.findViewById(R.id.phone_number)).setText("1390000000");
		send.performClick();
		assertEquals("手机号码格式不正确", AppDriver.lastToast());
		((EditText) bind.findViewById(R.id.phone_number)).setText("13700000003");
		send.performClick();
		AppDriver.settle();
		assertEquals("该手机号没有登记客户号", AppDriver.lastToast());
		// A phone with no code in the store gets no verification code issued.
		assertEquals(null, AppDriver.server().store.find("verCodes", "PhoneNumber", "13700000003"));

		// The code is requested for a valid phone and then an empty code is submitted, which is
		// rejected on the screen.
		verify(bind, "13900000002", "");
		assertEquals("请输入验证码", AppDriver.lastToast());
		// lastToast now holds the empty-code message, so the earlier send toast is checked among
		// all toasts shown.
		assertTrue(ShadowToast.showedToast("发送成功"));
		// After a send the button shows a countdown and cannot be clicked, so a second request has
		// to wait.
		assertTrue(send.getText().toString().endsWith("秒后重发"));
		assertTrue(!send.isClickable());
		String right = verCode("13900000002");
		((EditText) bind.findViewById(R.id.yanzhengma)).setText(right.equals("000000") ? "111111" : "000000");
		withText(bind.getWindow().getDecorView(), "提交").performClick();
		AppDriver.settle();
		assertEquals("验证码错误", AppDriver.lastToast());
		assertTrue(!bind.isFinishing());
		assertEquals("", user("lisi").getString("DefaultClientCode"));
		// With the service unreachable the submit fails with the network error toast, and no
		// progress dialog is left.
		StaticBean.URL = DEAD;
		withText(bind.getWindow().getDecorView(), "提交").performClick();
		AppDriver.settle();
		assertEquals("网络通信异常，请稍后再试", AppDriver.lastToast());
		assertEquals(null, AppDriver.dialog());
	}

	@Test
	public void notBoundPrepayOffersTheBindDialog() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// Registered before login so the not-bound broadcast from the prepay screen is captured.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("receiver_not_bind_client_code"));
		Activity home = AppDriver.startLoggedIn("lisi", "654321");
		Activity prepay = openFromGrid(home, R.drawable.yujiaowuyefei);
		AppDriver.settle();
		assertEquals("[receiver_not_bind_client_code]", heard.toString());
		AlertDialog notBound = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定客户号，是否前往绑定？", shadowOf(notBound).getTitle().toString());
		// Declining finishes the prepay screen and starts no binding screen.
		notBound.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertTrue(prepay.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void viewMadeInCodeShowsTheCodeAndHostsLetGoOfItsReceiver() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		// The view is built in code on the home screen, and the check after it needs its receiver
		// out of the way, so the test unregisters it.
		ChangCCodeView made = new ChangCCodeView(home);
		AppDriver.settle();
		assertEquals("1002 0030 0401", ((TextView) made.findViewById(R.id.tv_ccode)).getText().toString());
		home.unregisterReceiver(made.getMyBroadCast1());
		for (Class<? extends Activity> c : Arrays.asList(VisitorPassActivity.class,
				CommunityAcitivitySignUpActivity.class, PublishSellOrBuyInfoActivity.class)) {
			// Each screen is created and then destroyed. The assertion below then needs every
			// MyBroadCast1 those screens registered to be gone after their destroy.
			Robolectric.buildActivity(c, new Intent(home, c).putExtra("title", "出售信息")).setup().destroy();
		}
		AppDriver.settle();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertTrue(!(w.broadcastReceiver instanceof ChangCCodeView.MyBroadCast1));
		}
	}
}
