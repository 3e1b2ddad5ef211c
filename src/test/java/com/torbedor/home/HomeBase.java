/*
 * Gives the home-area tests their common setup and helpers on top of AppTest. Before each test the
 * location fix is reset to 五一广场, and openMain follows the app's own launch path from the splash
 * screen to MainActivity. biggerSeed rewrites the server's seed so that the paging tests have more
 * than one page. The list helpers read rows from the adapter or from the laid-out children, and
 * they tap rows the way a user would.
 */
package com.torbedor.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.baidulocation.LocationProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbedor.AppTest;
import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.leader.LoadingActivity;
import com.torbedor.web.modle.LocationInfo;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;

/** What the home-area tests share: the fix at 五一广场, the app's way in, plain server calls, gestures. */
public abstract class HomeBase extends AppTest {

	@Before
	public void freshLocation() {
		// locationInfo is static, so a fix from an earlier test would survive into this one unless
		// it is replaced before giveFix.
		LocationProvider.locationInfo = new LocationInfo();
		giveFix(28.196, 112.977, "长沙市芙蓉区五一大道", "长沙市", "五一广场");
	}

	/** The app's way to the main screen: splash (starts location) → MainActivity, then the home tab's own fix. */
	protected MainActivity openMain() {
		// The splash starts MainActivity itself after a delay; the 1000 ms idle lets it do that,
		// and the intent it started is then used to start the real screen.
		start(LoadingActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		MainActivity main = start(MainActivity.class, nextStarted());
		// MainActivity then waits for its own fix before asking for nearby shops, hence the second
		// idle before settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
		return main;
	}

	/** Replaces the server by one whose seed has 12 more open shops near 五一广场 and 8 more ads (group 1). */
	protected void biggerSeed() throws Exception {
		JsonObject seed = JsonParser.parseString(seedText()).getAsJsonObject();
		JsonArray shops = seed.getAsJsonArray("shops"), ads = seed.getAsJsonArray("advertisements");
		// Every copy is made from shop index 2 with its taxons cleared, and the ids run 11..22,
		// which gives 12 shops. The longitude grows by 0.001 per id, from 112.991 for 分店11 to
		// 113.002 for 分店22, so a higher id is always farther east.
		for (int i = 11; i <= 22; i++) {
			JsonObject s = shops.get(2).getAsJsonObject().deepCopy();
			s.addProperty("id", "" + i);
			s.addProperty("name", "分店" + i);
			s.addProperty("lng", 112.98 + i * 0.001);
			s.add("taxons", new JsonArray());
			shops.add(s);
			// Ids 11..18 also get a copy of the first ad, which makes 8 ads, each pointing at its
			// new shop.
			if (i <= 18) {
				JsonObject a = ads.get(0).getAsJsonObject().deepCopy();
				a.addProperty("shop_id", "" + i);
				ads.add(a);
			}
		}
		restartOn(seed.toString());
	}

	/** A plain call to the server (form body), answer text; fails on a non-2xx answer. */
	protected String http(String method, String path, String token, String... kv) throws Exception {
		StringBuilder b = new StringBuilder("access_token=" + token);
		// kv is read as name/value pairs, so it needs an even length; an odd one fails on kv[i +
		// 1]. For example, POST with ("likeable_type", "shop") sends
		// "access_token=T&likeable_type=shop".
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// For GET the same encoded pairs become the query string and no body is sent.
		return method.equals("GET") ? call(method, path + "?" + b, null) : call(method, path, b.toString());
	}

	/** The texts a list row shows. */
	protected static String row(ListView l, int position) {
		// The row is built fresh from the adapter with no view to reuse, so it shows the adapter's
		// data for any position, whether or not that row is on screen.
		return texts(l.getAdapter().getView(position, null, l));
	}

	/** The texts of the row the list really shows at the position, after its layout. */
	protected static String shown(ListView l, int position) {
		// getChildAt is indexed from the first visible row, so the position has to be on screen
		// after the layout, or no child is found.
		shadowOf(l).populateItems();
		return texts(l.getChildAt(position - l.getFirstVisiblePosition()));
	}

	protected static int count(ListView l) {
		ListAdapter a = l.getAdapter();
		// A list with no adapter yet counts as empty, so waitFor can poll before the first answer
		// arrives.
		return a == null ? 0 : a.getCount();
	}

	protected static void tapRow(ListView l, int position) {
		// The click hands over a freshly built row view but takes its item id from the list
		// itself.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getItemIdAtPosition(position));
	}

	protected static String target(Intent i) {
		return i.getComponent().getClassName();
	}
}
