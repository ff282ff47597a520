package com.mitevia.polypass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mitevia.polypass.activity.Tween;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, against the SOAP service stand-in on this machine: the launcher
 * (Tween) through PolyApplication, or the activity named by -Dpolypass.start (as am start would).
 * Prints the visible text of each screen it reaches and writes a PNG of it under target/screens.
 * -Dpolypass.launches=2 starts the launcher a second time in the same installation (a later start);
 * -Dpolypass.offline=true starts it with connectivity off.
 * Runs only when named: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	private int screens;

	@Test
	public void start() throws Exception {
		AppDriver.reset();
		System.out.println("SOAP service stand-in at " + AppDriver.server().serviceUrl());
		if (Boolean.getBoolean("polypass.offline")) {
			AppDriver.goOffline();
		}
		String name = System.getProperty("polypass.start", "");
		Class<? extends Activity> first = name.isEmpty() ? Tween.class
				: Class.forName(name.contains(".") ? name : "com.mitevia.polypass.activity." + name).asSubclass(Activity.class);
		int launches = Integer.getInteger("polypass.launches", 1);
		for (int i = 1; i <= launches; i++) {
			System.out.println("=== start " + i + ": " + first.getName());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), first);
			if (first == Tween.class) {
				intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			}
			Activity activity = AppDriver.launch(first, intent);
			while (activity != null && screens < 12) {
				show(activity);
				activity = AppDriver.next();
			}
		}
	}

	private void show(Activity activity) throws Exception {
		screens++;
		String title = activity.getClass().getSimpleName();
		File png = new File("target/screens", String.format("%02d-%s.png", screens, title));
		AppDriver.screenshot(activity.getWindow().getDecorView(), png);
		System.out.println("--- screen " + screens + ": " + activity.getClass().getName() + " (" + png + ")");
		System.out.println(AppDriver.screenText(activity));
		Dialog dialog = AppDriver.dialog();
		if (dialog != null && dialog.getWindow() != null) {
			System.out.println("[dialog] " + AppDriver.screenText(dialog.getWindow().getDecorView()).replace('\n', ' '));
		}
		if (AppDriver.lastToast() != null) {
			System.out.println("[toast] " + AppDriver.lastToast());
		}
	}
}
