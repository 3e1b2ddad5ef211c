/*
 * Robolectric base for the app's tests. Before each test it starts a StubServer, points CL's
 * static URLs at it and clears app-wide statics (LocationProvider's singleton fields,
 * UserHelper.user, App.map); after each test it stops the server. The helpers drive the paused
 * main looper, call and log in on the server, fake a GPS fix and touches, start activities and
 * read visible text.
 */
package com.torbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.baidulocation.LocationProvider;
import com.torbedor.shejianmall.utils.App;
import com.torbedor.user.UserHelper;
import com.torbedor.web.util.CL;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts a fresh back-end stand-in for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * login() posts these, so they must match the account in the server's seed.
	 */
	protected static final String MOBILE = "13800138000", PASSWORD = "123456";
	protected StubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		use(StubServer.start(0));
		app = RuntimeEnvironment.getApplication();
		// The app keeps these app-wide; a new test starts from a new application.
		for (String f : new String[] { "instance", "mLocationClient" }) {
			// Looked up by name: a renamed field makes getDeclaredField throw, and every test then
			// fails in setup. The null argument targets the static field.
			java.lang.reflect.Field field = LocationProvider.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
		UserHelper.user = null;
		App.map = null;
	}

	/** Points the app's settings at the server. */
	protected void use(StubServer s) {
		server = s;
		// BASEURL goes first because the other two are built from it, and UPDATE is rebuilt
		// because CL fixed it at class load. For base B, the others become B + "map/" and B +
		// "latest?t=".
		CL.BASEURL = server.baseUrl();
		CL.BAIDU = CL.BASEURL + "map/";
		CL.UPDATE = CL.BASEURL + "latest?t=";
	}

	/** The text of the seed the stand-in server starts from. */
	protected static String seedText() throws IOException {
		// Relative path, so tests must run from the project root.
		return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8");
	}

	/** Stops the server and starts a new one seeded from the given text. */
	protected void restartOn(String seed) throws IOException {
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.getBytes("UTF-8"));
		server.stop();
		// Set only around the start; the finally clears it even if start throws, so later starts
		// do not read this file.
		System.setProperty("stubserver.seed", f.getPath());
		try {
			use(StubServer.start(0));
		} finally {
			System.clearProperty("stubserver.seed");
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// 200 rounds of idle plus a 50 ms sleep make about 10 s. The looper is idled before each
		// check, so pending tasks always run at least once.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("condition not reached");
	}

	/** Lets the app's pending requests come back (the server answers in well under a second). */
	protected static void settle() {
		// Checks nothing: ten rounds give about 0.5 s, and the last idle runs callbacks posted
		// during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seed user in on the server and stores the tokens as the login screen does. */
	protected String login() throws Exception {
		JSONObject t = new JSONObject(call("POST", CL.OAUTH, "grant_type=password&login=" + MOBILE + "&password="
				+ PASSWORD + "&client_id=" + CL.CLIENTID + "&client_secret=" + CL.CLIENTSECTET));
		// commit() writes synchronously, so the tokens are stored before this returns.
		app.getSharedPreferences("token_info", Context.MODE_PRIVATE).edit()
				.putString("access_token", t.getString("access_token"))
				.putString("refresh_token", t.getString("refresh_token"))
				.putLong("created_at", t.getLong("created_at"))
				.putLong("expires_in", t.getLong("expires_in")).commit();
		return t.getString("access_token");
	}

	/** A plain request to the stand-in server (form body when given); returns the body, fails on non-2xx. */
	protected static String call(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(CL.BASEURL + path).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// getInputStream throws IOException on a status of 400 or more, which fails the calling
		// test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Gives the device a GPS fix, with the address, city and POI the location SDK reports. */
	protected void giveFix(double lat, double lng, String address, String city, String poi) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("address", address);
		extras.putString("city", city);
		extras.putString("poi", poi);
		l.setExtras(extras);
		// Only records the fix; the app sees it when it next asks for the last known GPS location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A finger drags the view by dy pixels (positive: down) and lets go. */
	protected static void pull(View v, float dy) {
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, dy);
	}

	/** A finger goes down at x, y, moves by dx, dy in ten steps and lets go. */
	protected static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten evenly spaced moves, 10 ms apart: with dy 200 the finger sits 20, 40 and so on up to
		// 200 px below y.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		// A null intent means a plain one for c, and a given intent gets c as its target. So an
		// intent from nextStarted can be passed straight in.
		return Robolectric.buildActivity(c, intent == null ? new Intent(app, c) : intent.setClass(app, c)).setup().get();
	}

	protected Intent nextStarted() {
		// Each call takes the next recorded intent off the queue, and gives null once none are
		// left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** The texts of the shown TextViews under a view, in order, one string. */
	protected static String texts(View v) {
		// Each text ends with "|": "A" then "B" give "A|B|".
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A view that is not VISIBLE hides its whole subtree, whatever its children's own
		// visibility.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
	}
}
