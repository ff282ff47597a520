package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.mitevia.polypass.activity.Arrearage_Quiry;
import com.mitevia.polypass.activity.Home_Info_Show1;
import com.mitevia.polypass.activity.Park;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.mitevia.polypass.activity.Tween;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped Baidu push notification, through the app's receiver and Tween's routes. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Taps a notification as the Baidu SDK reports it and returns the splash that the receiver starts. */
	private Intent tap(String customContent) throws Exception {
		// deliver first drains the activities already started, so started comes from this
		// broadcast alone; a null customContent puts a null extra, which covers the
		// no-custom-content case.
		Intent started = AppDriver.deliver(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.setPackage(app.getPackageName()).putExtra("notification_title", "社区通")
				.putExtra("notification_content", "您有一条新消息").putExtra("extra_extra_custom_content", customContent));
		assertEquals(Tween.class.getName(), started.getComponent().getClassName());
		// The flags must equal exactly these two, so any extra flag fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		return started;
	}

	@Test
	public void pushWithAnAddressOpensThePushPage() throws Exception {
		AppDriver.installedBefore();
		String page = AppDriver.server().baseUrl() + "pics/home-1.png";
		AppDriver.launch(Tween.class, tap(new JSONObject().put("PushUrl", page).toString()));
		Activity shown = AppDriver.next();
		assertTrue(shown instanceof Home_Info_Show1);
		WebView info = (WebView) shown.findViewById(R.id.info);
		// The load is checked in real time: waitReal polls up to 100 rounds, each sleeping 50 ms
		// and then running the looper 100 ms.
		assertTrue(AppDriver.waitReal(() -> page.equals(shadowOf(info).getLastLoadedUrl())));
	}

	@Test
	public void pushOfTheFeesOpensTheArrearsAfterTheRememberedLogin() throws Exception {
		// The returned intent is dropped. startLoggedIn then launches Tween with a plain intent,
		// so reaching Arrearage_Quiry shows that handling the tap by itself recorded the target.
		tap(new JSONObject().put("ToApp", "wyf").toString());
		assertTrue(AppDriver.startLoggedIn("zhangsan", "123456") instanceof Arrearage_Quiry);
	}

	@Test
	public void pushOfTheParkingCardOpensItForAGuest() throws Exception {
		AppDriver.installedBefore();
		// Nobody is logged in here, and PushUrl is empty, so ToApp alone picks the parking screen.
		AppDriver.launch(Tween.class, tap(new JSONObject().put("PushUrl", "").put("ToApp", "tck").toString()));
		assertTrue(AppDriver.next() instanceof Park);
	}

	@Test
	public void pushWithoutCustomContentOpensHomeAfterAPagePush() throws Exception {
		AppDriver.installedBefore();
		// The first tap, with a page address, is never launched; the second has no custom content
		// and must still lead home, so the earlier page push does not carry over.
		tap(new JSONObject().put("PushUrl", AppDriver.server().baseUrl()).toString());
		AppDriver.launch(Tween.class, tap(null));
		assertTrue(AppDriver.next() instanceof PolyMainActivity);
	}
}
