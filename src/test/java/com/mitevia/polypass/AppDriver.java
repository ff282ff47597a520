package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevia.polypass.activity.Tween;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.host.MediaProvider;
import com.mitevia.polypass.server.PolyServer;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.SharedUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app under Robolectric as Android would: starts the SOAP service stand-in once, resets
 * the static state the app keeps, runs the main looper with its worker threads, opens the activities
 * the app starts, and reads what a screen shows.
 */
public class AppDriver {
	private static PolyServer server;
	private static final Map<Field, Object> initialStatics = new HashMap<Field, Object>();

	/** The stand-in, started on a free port the first time, with the app pointed at it. */
	public static PolyServer server() throws Exception {
		if (server == null) {
			server = PolyServer.start(0);
			System.setProperty("polypass.url", server.serviceUrl());
			System.setProperty("polypass.baseurl", server.baseUrl());
		}
		StaticBean.URL = server.serviceUrl();
		StaticBean.baseurl1 = server.baseUrl();
		return server;
	}

	/**
	 * A fresh store, the app's static fields as they were when the classes were first loaded, and the media
	 * provider stand-in that the host lacks.
	 */
	public static void reset() throws Exception {
		if (initialStatics.isEmpty()) {
			for (Class<?> c : appClasses()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
						f.setAccessible(true);
						initialStatics.put(f, copy(f.get(null)));
					}
				}
			}
		} else {
			for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
				e.getKey().set(null, copy(e.getValue()));
			}
		}
		server().store.reset();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) {
		return value instanceof ArrayList ? new ArrayList((ArrayList) value) : value;
	}

	private static List<Class<?>> appClasses() throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		File root = new File("target/classes");
		collect(root, root, classes);
		return classes;
	}

	private static void collect(File root, File dir, List<Class<?>> classes) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(root, f, classes);
			} else if (f.getName().endsWith(".class")) {
				String name = root.toURI().relativize(f.toURI()).getPath().replace('/', '.').replaceAll("\\.class$", "");
				if (name.startsWith("com.mitevia.") && !name.endsWith(".R") && !name.contains(".R$")) {
					classes.add(Class.forName(name, false, AppDriver.class.getClassLoader()));
				}
			}
		}
	}

	/** What a later start finds: the version already stored and the guide already seen. */
	public static void installedBefore() {
		Context context = RuntimeEnvironment.getApplication();
		SharedUtil.setSharedCurrentVersion(context, CommonUtils.getCurrentVersion(context));
		SharedUtil.setSharedIsFirstIn(context, false);
	}

	/**
	 * Starts the app with a remembered account login, as after an earlier login with "remember me":
	 * Tween logs in by itself and opens the home screen, which is returned.
	 */
	public static Activity startLoggedIn(String name, String password) throws Exception {
		installedBefore();
		RuntimeEnvironment.getApplication().getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit()
				.putBoolean("isrmb", true).putString("name", name).putString("pass", password)
				.putInt("logintype", 2).commit();
		launch(Tween.class, null);
		return next();
	}

	/** Opens an activity by Intent, as am start would, and lets it settle. */
	public static <T extends Activity> T launch(Class<T> activity, Intent intent) throws Exception {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), activity);
		}
		T a = Robolectric.buildActivity(activity, intent).setup().get();
		settle();
		return a;
	}

	/** Opens the activity the app started last, or returns null when it started none. */
	public static Activity next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return launch(c, intent);
	}

	/** Sends the broadcast to the receivers the manifest declares and returns what they started (null: nothing). */
	public static Intent deliver(Intent broadcast) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		app.sendBroadcast(broadcast);
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper for up to two seconds of app time, waiting for the app's worker threads. */
	public static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			step();
		}
	}

	/** Runs the looper and the workers until the condition holds, for at most timeoutMs of app time. */
	public static boolean until(Callable<Boolean> condition, long timeoutMs) throws Exception {
		for (long t = 0; t <= timeoutMs; t += 100) {
			if (condition.call()) {
				return true;
			}
			step();
		}
		return condition.call();
	}

	/** Runs the looper while real time passes, for threads that sleep before they post. */
	public static boolean waitReal(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return condition.call();
	}

	private static void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		awaitWorkers(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no thread runs the app's code, except threads that only sleep between polls. */
	public static void awaitWorkers(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end && busyWorker()) {
			Thread.sleep(10);
		}
	}

	private static boolean busyWorker() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || !e.getKey().isAlive()) {
				continue;
			}
			StackTraceElement[] stack = e.getValue();
			if (stack.length > 0 && stack[0].getClassName().equals(Thread.class.getName())
					&& stack[0].getMethodName().startsWith("sleep")) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				String c = frame.getClassName();
				if (c.startsWith("com.mitevia.") && !c.startsWith("com.mitevia.polypass.server.")
						|| c.startsWith("com.lanvezo.") || c.startsWith("org.ksoap2.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text a screen shows: every visible TextView (buttons and fields too), in layout order. */
	public static String screenText(View root) {
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		return text.toString().trim();
	}

	public static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	private static void collectText(View v, StringBuilder text) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				text.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectText(g.getChildAt(i), text);
			}
		}
	}

	/** The camera the app started takes a picture: it writes it to the output address and answers OK. */
	public static void takePicture(Activity host, byte[] picture) throws Exception {
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		OutputStream out = host.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(picture);
		out.close();
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Connectivity off, as the app's checks see it: no network connected. */
	public static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
					info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top, when one is showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Draws the window into a PNG file. */
	public static void screenshot(View root, File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
