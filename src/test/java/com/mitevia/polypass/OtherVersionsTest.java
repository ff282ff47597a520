package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.framework.common.FirstInActivity;
import com.mitevia.jzsq.jpush.TestActivity;
import com.mitevia.polypass.activity.Apply_Complaint;
import com.mitevia.polypass.activity.Home_Info_Show;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.SharedUtil;

import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The classes from other versions: push routing and the door call through both JPush receivers,
 * the tab home screen with its agreement check, the common guide, the JPush test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
	private static final String J = "cn.jpush.android.";
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** A broadcast as the JPush SDK sends it to the app's receivers, with the push's extras JSON. */
	private Intent jpush(String action, String extra) {
		return new Intent(J + "intent." + action).addCategory(app.getPackageName())
				.putExtra(J + "NOTIFICATION_ID", 1).putExtra(J + "ALERT", "您有一条新消息").putExtra(J + "EXTRA", extra);
	}

	/** The same event as the SDK hands it to a JPushMessageReceiver. */
	private Intent receiveMessage(String event, String extra) {
		return jpush("RECEIVE_MESSAGE", extra).putExtra(J + "EVENT", J + "intent." + event);
	}

	private static String opened(Intent started) {
		return started == null ? null : started.getComponent().getClassName();
	}

	private static String doorCall(String door, boolean isback, String server, String ice, String user, String password)
			throws Exception {
		JSONObject call = new JSONObject().put("description", "1栋大门呼叫").put("doorId", door).put("isback", isback);
		return call.put("SignalingServer", server).put("SignalingIce", ice).put("SignalingUserName", user)
				.put("SignalingPassword", password).toString();
	}

	private static String notice(String type, String value) throws Exception {
		return new JSONObject().put("mType", type).put("mValue", value).toString();
	}

	/** Opens the notice detail that a tapped notice push started, and returns its title, date and body. */
	private String noticeShown(Intent started) throws Exception {
		assertEquals(Home_Info_Show.class.getName(), opened(started));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Activity detail = AppDriver.launch(Home_Info_Show.class, started);
		String body = shadowOf((WebView) detail.findViewById(R.id.homeinfo)).getLastLoadDataWithBaseURL().data;
		return AppDriver.screenText(detail) + "\n" + body;
	}

	@Test
	public void tappedNoticePushShowsTheNotice() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		// only the id comes with the push: the detail looks the notice up in the home's lists
		String shown = noticeShown(AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("1", "1"))));
		assertTrue(shown, shown.matches("详情\n停水通知\n2015-06-0\\d \\d\\d:\\d\\d:00\n<p>6月3日9:00至17:00小区停水检修，请提前储水。</p>"));
		// an activity, through the JPushMessageReceiver, with its sign-up count
		shown = noticeShown(AppDriver.deliver(receiveMessage("NOTIFICATION_OPENED", notice("1", "4"))));
		assertTrue(shown, shown.matches("(?s)详情\n亲子运动会\n2015-06-0\\d \\d\\d:\\d\\d:00\n剩余.*已报名：\n0人\n我要报名\n<p>亲子运动会在中心花园举行，欢迎报名。</p>"));
	}

	@Test
	public void tappedPushRoutesByItsType() throws Exception {
		Intent started = AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("2", "5")));
		assertEquals(QuestionnaireActivityFromPush.class.getName(), opened(started));
		assertTrue(AppDriver.screenText(AppDriver.launch(QuestionnaireActivityFromPush.class, started)).contains("问卷编号：5"));

		assertEquals(Tween.class.getName(), opened(AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("3", "")))));
		assertEquals("kdcx", StaticBean.ToApp);

		started = AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("4", "")));
		assertTrue(AppDriver.screenText(AppDriver.launch(LoadUrl.class, started)).startsWith("管家沟通"));

		started = AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("5", "")));
		assertTrue(AppDriver.screenText(AppDriver.launch(Apply_Complaint.class, started)).startsWith("服务申请单"));

		// no extras, or a notice without its id → the splash; an unknown type or a questionnaire
		// without its id opens nothing
		assertEquals(Tween.class.getName(), opened(AppDriver.deliver(jpush("NOTIFICATION_OPENED", "{}"))));
		assertEquals(Tween.class.getName(), opened(AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("1", "")))));
		assertNull(AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("9", "1"))));
		assertNull(AppDriver.deliver(jpush("NOTIFICATION_OPENED", notice("2", ""))));
		// registration, custom messages, connection and rich push are only logged
		assertNull(AppDriver.deliver(jpush("REGISTRATION", "").putExtra(J + "REGISTRATION_ID", "r1")));
		assertNull(AppDriver.deliver(jpush("MESSAGE_RECEIVED", notice("1", "7")).putExtra(J + "MESSAGE", "m")));
		assertNull(AppDriver.deliver(jpush("CONNECTION", "").putExtra(J + "CONNECTION_CHANGE", true)));
		assertNull(AppDriver.deliver(jpush("ACTION_RICHPUSH_CALLBACK", notice("1", "7"))));
	}

	@Test
	public void doorCallNotificationOpensTheCallScreen() throws Exception {
		AppDriver.startLoggedIn("zhangsan", "123456");
		String content = doorCall("D-01", false, "wss://sig.example", "stun:ice.example", "u1", "p1");
		Intent started = AppDriver.deliver(jpush("NOTIFICATION_RECEIVED", new JSONObject().put("content", content).toString()));
		assertEquals(VideoActivity.class.getName(), opened(started));
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		assertEquals("wss://sig.example", StaticBean.SignalingServer);
		assertEquals("p1", StaticBean.SignalingPassword);
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("test");
		assertFalse(shadowOf(keyguard).isEnabled());
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, started).setup();
		String call = AppDriver.screenText(screen.get());
		assertTrue(call, call.contains("1栋大门呼叫") && call.contains("门禁：D-01") && call.contains("语音通话"));
		// the lock screen is back once the call screen closes
		screen.pause().stop().destroy();
		assertTrue(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void doorCallNeedsAllFourSignalingSettings() throws Exception {
		// a call without SignalingIce stores nothing and, with no earlier settings, opens the splash
		String content = new JSONObject(doorCall("D-01", false, "wss://s", "x", "u", "p")).put("SignalingIce", "")
				.toString();
		assertEquals(Tween.class.getName(),
				opened(AppDriver.deliver(jpush("NOTIFICATION_RECEIVED", new JSONObject().put("content", content).toString()))));
		assertEquals("wss://s", StaticBean.SignalingServer);
		// with no call screen the lock screen comes back at once
		assertTrue(shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t")).isEnabled());
		// a call missing one of the keys stores none of them
		JSONObject partial = new JSONObject(doorCall("D-01", false, "wss://t", "i", "u", "p"));
		partial.remove("SignalingIce");
		AppDriver.deliver(jpush("NOTIFICATION_RECEIVED", new JSONObject().put("content", partial.toString()).toString()));
		assertEquals("wss://s", StaticBean.SignalingServer);

		// settings from an earlier call are kept; a call carrying no server of its own is not audio-only
		AppDriver.deliver(jpush("NOTIFICATION_RECEIVED",
				new JSONObject().put("content", doorCall("D-01", false, "wss://s", "i", "u", "p")).toString()));
		Intent started = AppDriver.deliver(jpush("NOTIFICATION_RECEIVED",
				new JSONObject().put("content", doorCall("D-02", false, "", "", "", "")).toString()));
		assertEquals(VideoActivity.class.getName(), opened(started));
		assertEquals("D-02", started.getStringExtra("destId"));
		assertFalse(started.getBooleanExtra("isJustAudio", true));

		// a call back reaches only a call screen already in front
		String back = new JSONObject().put("content", doorCall("D-03", true, "wss://s", "i", "u", "p")).toString();
		assertNull(AppDriver.deliver(jpush("NOTIFICATION_RECEIVED", back)));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, VideoActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		started = AppDriver.deliver(jpush("NOTIFICATION_RECEIVED", back));
		assertEquals("D-03", started.getStringExtra("destId"));
		assertTrue(started.getBooleanExtra("isback", false));
		started = AppDriver.deliver(receiveMessage("MESSAGE_RECEIVED", doorCall("D-04", true, "", "", "", "")));
		assertEquals("D-04", started.getStringExtra("destId"));
	}

	@Test
	public void jpushMessageReceiverRoutesCallsAndTaps() throws Exception {
		// a custom message carries the door call at its top level
		Intent started = AppDriver.deliver(receiveMessage("MESSAGE_RECEIVED", doorCall("D-05", false, "wss://s", "i", "u", "p")));
		assertEquals(VideoActivity.class.getName(), opened(started));
		assertEquals("D-05", started.getStringExtra("destId"));

		// the service request screen only for a logged-in user
		assertEquals(Tween.class.getName(), opened(AppDriver.deliver(receiveMessage("NOTIFICATION_OPENED", notice("5", "")))));
		AppDriver.startLoggedIn("zhangsan", "123456");
		started = AppDriver.deliver(receiveMessage("NOTIFICATION_OPENED", notice("5", "")));
		assertEquals(Apply_Complaint.class.getName(), opened(started));
		assertEquals("服务申请单", started.getStringExtra("type"));
		started = AppDriver.deliver(receiveMessage("NOTIFICATION_OPENED", notice("1", "8")));
		assertEquals(8, started.getIntExtra("contentId", 0));
		assertEquals(Tween.class.getName(), opened(AppDriver.deliver(receiveMessage("NOTIFICATION_OPENED", "{}"))));
		// an arriving notification and a notification button are only logged
		assertNull(AppDriver.deliver(receiveMessage("NOTIFICATION_RECEIVED", notice("1", "8"))));
		assertNull(AppDriver.deliver(receiveMessage("NOTIFICATION_CLICK_ACTION", "").putExtra(J + "NOTIFIACATION_ACTION_EXTRA", "my_extra1")));
	}

	@Test
	public void tabHomeShowsItsBannerAndLocatesWithoutCommunity() throws Exception {
		AppDriver.installedBefore();
		Activity tab = AppDriver.launch(FirstActivity.class, null);
		ViewPager banner = (ViewPager) tab.findViewById(R.id.vpBanner);
		assertEquals(2, banner.getAdapter().getCount());
		// no default community: the location flow runs; the stand-in has location off here
		assertNotNull(AppDriver.dialog());
		assertTrue(AppDriver.screenText(AppDriver.dialog().getWindow().getDecorView()).contains("您未开启定位服务"));
		// the agreement check belongs to other package flavours
		assertNull(CommonUtils.tvYHXY);

		CommonUtils.dismissInfoNoticeDialog();
		IdNameBean community = new IdNameBean();
		community.setId(1);
		community.setName("幸福家园");
		CommonUtils.setDefaultCommunityInfo(app, community);
		AppDriver.launch(FirstActivity.class, null);
		assertNull(AppDriver.dialog());
	}

	private void checkAgreement(FirstActivity tab) throws Exception {
		Method check = FirstActivity.class.getDeclaredMethod("GetExplainConfigure");
		check.setAccessible(true);
		CommonUtils.tvYHXY = null;
		check.invoke(tab);
		AppDriver.settle();
	}

	@Test
	public void agreementIsAskedUntilTheNewestVersionIsAccepted() throws Exception {
		FirstActivity tab = AppDriver.launch(FirstActivity.class, null);
		CommonUtils.dismissInfoNoticeDialog();
		checkAgreement(tab);
		assertTrue(AppDriver.dialog().isShowing());
		CommonUtils.tvYHXY.performClick();
		Intent agreement = shadowOf(app).getNextStartedActivity();
		assertTrue(AppDriver.screenText(AppDriver.launch(Agreement.class, agreement)).startsWith("用户协议"));
		CommonUtils.tvYSZC.performClick();
		agreement = shadowOf(app).getNextStartedActivity();
		assertTrue(AppDriver.screenText(AppDriver.launch(Agreement.class, agreement)).startsWith("隐私政策"));
		CommonUtils.tvConfirm.performClick();
		assertEquals("1.1", SharedUtil.getAgreementVersion(app, "0"));
		assertFalse(SharedUtil.getSharedIsFirstIn(app, true));

		// the version accepted is not asked again; a newer one is
		checkAgreement(tab);
		assertNull(CommonUtils.tvYHXY);
		AppDriver.server().store.list("explain").put(new JSONObject().put("Version", "1.10"));
		checkAgreement(tab);
		CommonUtils.tvCancel.performClick();
		assertTrue(tab.isFinishing());
		assertEquals("1.1", SharedUtil.getAgreementVersion(app, "0"));
	}

	@Test
	public void agreementWithoutAnAnswerIsAskedOnlyBeforeAnyWasAccepted() throws Exception {
		FirstActivity tab = AppDriver.launch(FirstActivity.class, null);
		StaticBean.URL = AppDriver.server().baseUrl() + "no-service";
		checkAgreement(tab);
		CommonUtils.tvConfirm.performClick();
		assertEquals("1.0", SharedUtil.getAgreementVersion(app, "0"));
		checkAgreement(tab);
		assertNull(CommonUtils.tvYHXY);
	}

	@Test
	public void commonGuideOpensHomeOnATap() throws Exception {
		Activity guide = AppDriver.launch(FirstInActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.page);
		assertEquals(1, pager.getAdapter().getCount());
		((ViewGroup) pager).getChildAt(0).performClick();
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void jpushTestScreenShowsThePushAndLeavesForTheSplash() throws Exception {
		Intent intent = new Intent(app, TestActivity.class).putExtra(J + "NOTIFICATION_CONTENT_TITLE", "停水通知")
				.putExtra(J + "ALERT", "明日停水").putExtra(J + "EXTRA", "{\"newsid\":\"12\"}");
		ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class, intent).setup();
		assertEquals("Title : 停水通知  Content : 明日停水  newsid : 12", AppDriver.screenText(screen.get()));
		// covered by another screen or the home key: it stays; left: the splash
		screen.pause();
		assertNull(shadowOf(app).getNextStartedActivity());
		screen.resume();
		screen.get().finish();
		screen.pause();
		assertEquals(Tween.class.getName(), opened(shadowOf(app).getNextStartedActivity()));
		// a push without the extra field
		intent.removeExtra(J + "EXTRA");
		screen = Robolectric.buildActivity(TestActivity.class, intent).setup();
		assertEquals("Title : 停水通知  Content : 明日停水  newsid :", AppDriver.screenText(screen.get()));
	}
}
