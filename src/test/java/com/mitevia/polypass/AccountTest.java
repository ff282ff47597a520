/*
 * Drives the app under Robolectric through AppDriver and checks the login paths against the server
 * store reached through AppDriver.server(). The paths covered are the guest prompt, the username
 * and client-code forms, remembered logins on the next start, the new-customer dialog, personal
 * info edits, the update prompt and the double-back exit. The helpers chain: guestHome gives the
 * home, tapFeeQuery opens the fee service, loginFromPrompt walks through the prompt to Login, and
 * type and focus imitate a user's input. Assertions read StaticBean fields, toasts, dialogs and
 * the "longinvalue" preferences.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.mitevia.polypass.activity.Arrearage_Quiry;
import com.mitevia.polypass.activity.ImproveAccount;
import com.mitevia.polypass.activity.Login;
import com.mitevia.polypass.activity.My;
import com.mitevia.polypass.activity.Personal2;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.activity.RegisterDialog;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.activity.Update;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login through the prompt a guest gets, client-code login, the remembered login of a later start,
 * the new customer's dialog, personal info, the update and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from reset statics. The restart tests call reset again mid-test and
		// still find the preferences they wrote, which they rely on.
		AppDriver.reset();
	}

	/** A later start without a remembered login: the guest home. */
	private static Activity guestHome() throws Exception {
		AppDriver.installedBefore();
		AppDriver.launch(Tween.class, null);
		Activity home = AppDriver.next();
		assertTrue(home instanceof PolyMainActivity);
		return home;
	}

	/** Taps the fee query on the home's service tab and opens what it starts. */
	private static Activity tapFeeQuery(Activity home) throws Exception {
		// radio_button0 selects the service tab, and settle runs before the grid is read so that
		// the tab's views are in place.
		home.findViewById(R.id.radio_button0).performClick();
		AppDriver.settle();
		GridView grid = (GridView) home.findViewById(R.id.myGridView);
		// Position 1 is the fee query. Building the item view from the adapter gives
		// performItemClick a real child view, and the id passed is 1 as well.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Returns whatever the click started: RegisterDialog for a guest, Arrearage_Quiry once
		// logged in, as the tests assert.
		return AppDriver.next();
	}

	/** From the home, through the prompt, to the Login form. */
	private static Activity loginFromPrompt(Activity home) throws Exception {
		Activity prompt = tapFeeQuery(home);
		assertTrue(prompt instanceof RegisterDialog);
		prompt.findViewById(R.id.tvDialogLogin).performClick();
		// The prompt must finish itself on the login link before Login is taken from the started
		// activities.
		assertTrue(prompt.isFinishing());
		Activity login = AppDriver.next();
		assertTrue(login instanceof Login);
		assertFalse(login.isFinishing());
		return login;
	}

	/** Gives a field the focus, as a tap on it does (Robolectric's getCurrentFocus needs telling). */
	private static void focus(Activity a, int id) {
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	/** Types into a field as a user does: the tap gives it the focus. */
	private static void type(Activity a, int id, String text) {
		focus(a, id);
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickAndWaitForToast(View v) throws Exception {
		// Counting toasts before the click, instead of reading the last one, still detects the
		// same message shown twice in a row. The test fails if until gives up first.
		int before = ShadowToast.shownToastCount();
		v.performClick();
		assertTrue(AppDriver.until(() -> ShadowToast.shownToastCount() > before, 5000));
	}

	/** The latest showing AlertDialog with that title, or null. */
	private static AlertDialog alert(String title) {
		AlertDialog found = null;
		// Later matches overwrite earlier ones, so the last shown dialog wins. isShowing skips
		// dismissed dialogs, and String.valueOf turns a null title into "null" instead of
		// throwing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	private static SharedPreferences loginPrefs() {
		// The remember-me preferences; the tests check the keys isrmb, logintype, name, pass and
		// customenum in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
	}

	@Test
	public void guestPromptLogsInAndReturnsToTheServiceThatAsked() throws Exception {
		Activity home = guestHome();
		Activity login = loginFromPrompt(home);
		type(login, R.id.edtmail, "zhangsan");
		type(login, R.id.edtpwd, "123456");
		login.findViewById(R.id.widget32).performClick();
		// Login closes on success and starts nothing else, so the user lands back on the home that
		// asked.
		assertTrue(AppDriver.until(login::isFinishing, 5000));
		assertNull(AppDriver.next());
		assertEquals("1001", StaticBean.USERID);
		assertEquals("100200300401", StaticBean.ClientCode);
		assertEquals("幸福家园", StaticBean.TITLE);
		// the Baidu bind at the start gave the push ids that the login sent
		JSONObject user = AppDriver.server().store.find("users", "UserName", "zhangsan");
		assertFalse(StaticBean.ChannelId.isEmpty());
		assertEquals(StaticBean.PushUserId, user.getString("PushUserId"));
		assertEquals(StaticBean.ChannelId, user.getString("ChannelId"));
		// Once logged in, the same tile opens the fee query directly instead of the prompt, and
		// the top menu opens My.
		assertTrue(tapFeeQuery(home) instanceof Arrearage_Quiry);
		home.findViewById(R.id.top_img_menu).performClick();
		assertTrue(AppDriver.next() instanceof My);
	}

	@Test
	public void accountLoginRefusalsShowTheirMessages() throws Exception {
		Activity login = loginFromPrompt(guestHome());
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("账号、密码不能为空！", AppDriver.lastToast());
		type(login, R.id.edtmail, "zhangsan");
		type(login, R.id.edtpwd, "wrong");
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("用户名或密码错误", AppDriver.lastToast());
		StaticBean.URL = "http://127.0.0.1:1/";
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("网络通信异常，请稍后再试", AppDriver.lastToast());
		// After a network failure no dialog may be left showing, the form stays open and the login
		// flag stays false.
		assertNull(AppDriver.dialog());
		assertFalse(login.isFinishing());
		assertFalse(StaticBean.LOGINBOO);
	}

	@Test
	public void clientCodeLoginFromTheOtherPanel() throws Exception {
		Activity login = loginFromPrompt(guestHome());
		// txt_change switches the form to the client-code panel rl_cn; the same widget32 button
		// then submits the code.
		login.findViewById(R.id.txt_change).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_cn).getVisibility());
		// The code is typed with spaces as the field shows it; the login still succeeds because
		// the spaces are not part of the code, as the stored value below confirms.
		type(login, R.id.et_customnum, "1002 0030 0401");
		login.findViewById(R.id.widget32).performClick();
		assertTrue(AppDriver.until(login::isFinishing, 5000));
		assertEquals("1001", StaticBean.USERID);
		assertTrue(StaticBean.LOGINBOO);
		// remembered as type 3, without the spaces
		assertEquals(3, loginPrefs().getInt("logintype", 0));
		assertEquals("100200300401", loginPrefs().getString("customenum", null));
	}

	@Test
	public void clientCodeMustHaveTwelveDigits() throws Exception {
		Activity login = loginFromPrompt(guestHome());
		login.findViewById(R.id.txt_change).performClick();
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("客户号不能为空", AppDriver.lastToast());
		// the field puts a space after every four digits as they are typed
		type(login, R.id.et_customnum, "10020030040");
		// Eleven digits show as groups of 4, 4 and 3.
		assertEquals("1002 0030 040", text(login, R.id.et_customnum));
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("您输入的客户号长度不规范", AppDriver.lastToast());
		// Thirteen digits are refused like eleven, so only exactly twelve pass the length check.
		// The twelve-digit 999999999999 passes it and is refused as an unknown code instead.
		type(login, R.id.et_customnum, "1002003004011");
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("您输入的客户号长度不规范", AppDriver.lastToast());
		type(login, R.id.et_customnum, "999999999999");
		clickAndWaitForToast(login.findViewById(R.id.widget32));
		assertEquals("客户号不存在", AppDriver.lastToast());
		assertFalse(StaticBean.LOGINBOO);
	}

	@Test
	public void rememberedLoginLogsTheNextStartIn() throws Exception {
		Activity login = loginFromPrompt(guestHome());
		// Remember-me starts checked, so a plain login is remembered.
		assertTrue(((CheckBox) login.findViewById(R.id.cbo_rem_pwd)).isChecked());
		type(login, R.id.edtmail, "zhangsan");
		type(login, R.id.edtpwd, "123456");
		login.findViewById(R.id.widget32).performClick();
		AppDriver.until(login::isFinishing, 5000);
		assertTrue(loginPrefs().getBoolean("isrmb", false));

		AppDriver.reset(); // a new process: the statics as at the start
		AppDriver.launch(Tween.class, null);
		Activity home = AppDriver.next();
		assertTrue(home instanceof PolyMainActivity);
		// The next start logs in from the preferences with no form shown, and the fee tile goes
		// straight to the query.
		assertTrue(StaticBean.LOGINBOO);
		assertEquals("1001", StaticBean.USERID);
		assertTrue(tapFeeQuery(home) instanceof Arrearage_Quiry);
	}

	@Test
	public void rememberedLoginTypesOnTheNextStart() throws Exception {
		// type 3: Tween logs in with the remembered client code
		AppDriver.installedBefore();
		// The preferences are written before launch, as a previous run would have left them.
		loginPrefs().edit().putBoolean("isrmb", true).putInt("logintype", 3).putString("customenum", "100200300402").commit();
		AppDriver.launch(Tween.class, null);
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
		assertTrue(StaticBean.LOGINBOO);
		assertEquals("1001", StaticBean.USERID);

		// type 2 with a password the server refuses: its message, then Login
		AppDriver.reset();
		// Only the type and credentials are rewritten; the other preferences from the first part
		// stay in place.
		loginPrefs().edit().putInt("logintype", 2).putString("name", "zhangsan").putString("pass", "old").commit();
		AppDriver.launch(Tween.class, null);
		// The refusal toast is raised during the start itself, before Login opens.
		assertEquals("用户名或密码错误", AppDriver.lastToast());
		assertTrue(AppDriver.next() instanceof Login);
		assertFalse(StaticBean.LOGINBOO);

		// remember me off: the login is not remembered, and the next start is a guest's
		AppDriver.reset();
		loginPrefs().edit().clear().commit();
		Activity login = loginFromPrompt(guestHome());
		type(login, R.id.edtmail, "zhangsan");
		type(login, R.id.edtpwd, "123456");
		// Clicking the checkbox unchecks it, because it starts checked.
		login.findViewById(R.id.cbo_rem_pwd).performClick();
		login.findViewById(R.id.widget32).performClick();
		AppDriver.until(login::isFinishing, 5000);
		assertTrue(StaticBean.LOGINBOO);
		// The default of true means this passes only when isrmb is stored as false, not merely
		// absent.
		assertFalse(loginPrefs().getBoolean("isrmb", true));
		assertNull(loginPrefs().getString("pass", null));
		AppDriver.reset();
		AppDriver.launch(Tween.class, null);
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
		assertFalse(StaticBean.LOGINBOO);
		// "0" is the user id a start with no remembered login leaves in StaticBean.
		assertEquals("0", StaticBean.USERID);
	}

	@Test
	public void newCustomerIsAskedToCompleteTheAccount() throws Exception {
		Activity login = loginFromPrompt(guestHome());
		type(login, R.id.edtmail, "lisi");
		type(login, R.id.edtpwd, "654321");
		login.findViewById(R.id.widget32).performClick();
		// lisi/654321 logs in but brings up this dialog instead of closing Login at once.
		String title = "登录成功，建议完善登陆账号，下次用账号也可登录";
		assertTrue(AppDriver.until(() -> alert(title) != null, 5000));
		AlertDialog dialog = alert(title);
		// Confirming opens ImproveAccount and finishes Login; the user id is lisi's, 1002.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(AppDriver.next() instanceof ImproveAccount);
		assertTrue(login.isFinishing());
		assertEquals("1002", StaticBean.USERID);
	}

	@Test
	public void personalInfoLoadsAndSaves() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		Activity p = AppDriver.launch(Personal2.class, null);
		// The page is filled from zhangsan's stored record: member number, user name, phone, mail
		// and real name.
		assertEquals("1001", text(p, R.id.tv_menbernum));
		assertEquals("zhangsan", text(p, R.id.tv_names));
		assertEquals("13800000001", text(p, R.id.edtmobile));
		assertEquals("zhangsan@example.com", text(p, R.id.edtmail));
		assertEquals("张三", text(p, R.id.et_realname));
		type(p, R.id.edtmobile, "13912345678");
		type(p, R.id.et_realname, "张小三");
		// A successful save closes the page and updates the phone in StaticBean.
		clickAndWaitForToast(p.findViewById(R.id.tv_edit));
		assertEquals("修改成功！", AppDriver.lastToast());
		assertTrue(p.isFinishing());
		assertEquals("13912345678", StaticBean.USERPHONE);

		// Reopening the page shows the saved values, so they reached the store and were not only
		// shown on screen.
		p = AppDriver.launch(Personal2.class, null);
		assertEquals("13912345678", text(p, R.id.edtmobile));
		assertEquals("张小三", text(p, R.id.et_realname));
	}

	@Test
	public void personalInfoRefusesBadOrUnchangedForms() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		Activity p = AppDriver.launch(Personal2.class, null);
		View save = p.findViewById(R.id.tv_edit);
		// Focusing a field without changing it still counts as unchanged.
		focus(p, R.id.et_realname);
		clickAndWaitForToast(save);
		assertEquals("资料未修改", AppDriver.lastToast());
		// The checks are reached in order: unchanged, phone format, mail format, then neither
		// phone nor mail filled. A second digit of 2 fails the phone rule.
		type(p, R.id.edtmobile, "12345678901");
		clickAndWaitForToast(save);
		assertEquals("手机格式不正确", AppDriver.lastToast());
		type(p, R.id.edtmobile, "");
		type(p, R.id.edtmail, "zhangsan@");
		clickAndWaitForToast(save);
		assertEquals("邮箱格式不正确", AppDriver.lastToast());
		type(p, R.id.edtmail, "");
		clickAndWaitForToast(save);
		assertEquals("手机号码和邮箱地址至少填一项", AppDriver.lastToast());
		// With the network down the save fails and the page stays open, and the stored phone read
		// below is still the original.
		StaticBean.URL = "http://127.0.0.1:1/";
		type(p, R.id.edtmobile, "13912345678");
		clickAndWaitForToast(save);
		assertEquals("网络通信异常，请稍后再试", AppDriver.lastToast());
		assertNull(AppDriver.dialog());
		assertFalse(p.isFinishing());
		JSONObject user = AppDriver.server().store.find("users", "UserId", 1001);
		assertEquals("13800000001", user.getString("PhoneNumber"));
	}

	@Test
	public void checkUtilPhoneAndEmailRules() {
		// Eleven digits starting with 13 or 19 pass, and a second digit of 2 fails. Ten digits,
		// twelve digits and a letter fail too. A mail address needs a dot in the domain, an @ and
		// no spaces.
		assertTrue(CheckUtil.isMobileNum("13800000001"));
		assertTrue(CheckUtil.isMobileNum("19912345678"));
		assertFalse(CheckUtil.isMobileNum("12800000001"));
		assertFalse(CheckUtil.isMobileNum("1380000000"));
		assertFalse(CheckUtil.isMobileNum("138000000012"));
		assertFalse(CheckUtil.isMobileNum("1380000000a"));
		assertTrue(CheckUtil.checkEmail("zhang.san@mail.example.com"));
		assertFalse(CheckUtil.checkEmail("zhangsan@example"));
		assertFalse(CheckUtil.checkEmail("zhangsan.example.com"));
		assertFalse(CheckUtil.checkEmail("zhang san@example.com"));
	}

	@Test
	public void mandatoryUpdateDownloadsThePathTheServerGave() throws Exception {
		// The server's version record is set to a mandatory 1.1 before the app starts, so the
		// check made at start shows the prompt.
		AppDriver.server().store.root().getJSONObject("version").put("Ver", "1.1").put("NeedUpgrade", true)
				.put("IsMandatory", true);
		guestHome();
		AlertDialog prompt = alert("更新社区通");
		// A mandatory prompt cannot be cancelled and hides its negative button.
		assertFalse(shadowOf(prompt).isCancelable());
		assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Up to 50 settle rounds wait for the download to finish and the install intent to be
		// started.
		for (int i = 0; i < 50 && install == null; i++) {
			AppDriver.settle();
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The saved file is named polypass-1.0.apk while the offered version is 1.1, and it holds
		// the bytes the server served.
		assertEquals("polypass-1.0.apk", apk.getName());
		assertEquals("update package 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		// Update shows the installed 1.0 and the server's 1.1. getUpdateManager gives the
		// downloaded path while the server is newer and null once the server reports 0.9.9.
		Activity update = AppDriver.launch(Update.class, null);
		AppDriver.until(() -> text(update, R.id.txt_ids).length() > 0, 5000);
		assertEquals("1.0", text(update, R.id.txt_id));
		assertEquals("1.1", text(update, R.id.txt_ids));
		assertTrue(Update.getUpdateManager().endsWith("polypass-1.0.apk"));
		AppDriver.server().store.root().getJSONObject("version").put("Ver", "0.9.9");
		Activity older = AppDriver.launch(Update.class, null);
		assertTrue(AppDriver.until(() -> text(older, R.id.txt_ids).equals("0.9.9"), 5000));
		assertNull(Update.getUpdateManager());
	}

	@Test
	public void mandatoryPromptComesBackWhenTheDownloadFailsAndOptionalOneCanWait() throws Exception {
		JSONObject version = AppDriver.server().store.root().getJSONObject("version");
		// A Path the server does not serve makes the download fail.
		version.put("Ver", "1.1").put("NeedUpgrade", true).put("IsMandatory", true).put("Path", "nothere/polypass.apk");
		guestHome();
		alert("更新社区通").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.until(() -> "下载失败，请稍后再试".equals(AppDriver.lastToast()), 5000));
		AppDriver.settle();
		// After the failure toast, the mandatory prompt is shown again.
		assertTrue(alert("更新社区通") != null);

		AppDriver.reset();
		// Without IsMandatory the prompt can be cancelled, and its negative button closes it
		// without starting anything.
		AppDriver.server().store.root().getJSONObject("version").put("Ver", "1.1").put("NeedUpgrade", true);
		guestHome();
		AlertDialog prompt = alert("更新社区通");
		assertTrue(shadowOf(prompt).isCancelable());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertFalse(prompt.isShowing());
		assertNull(AppDriver.next());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsExit() throws Exception {
		Activity home = AppDriver.startLoggedIn("zhangsan", "123456");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再点一次退出", AppDriver.lastToast());
		Thread.sleep(2100); // the app times the presses by the wall clock
		// The first press's two-second window has passed, so this press counts only as a new first
		// press; the third, right after it, exits.
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		// Exiting clears the login flag and sets EXIT.
		assertFalse(StaticBean.LOGINBOO);
		assertTrue(StaticBean.EXIT);
	}
}
