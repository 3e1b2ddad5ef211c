/*
 * Drives the discover tab of the main screen through its advertised-shop list and its keyword
 * search, in a robolectric test. openDiscover reaches the tab through HomeBase.openMain. The
 * paging test enlarges the seed before the first launch so that the server holds more ads than one
 * page. atRest and toEnd wrap every pull, so that each gesture starts from a laid-out list and
 * each load is seen to finish.
 */
package com.torbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shopping.details.ShopMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The discover tab's advertised shops (paged) and its keyword search of nearby shops. */
public class DiscoverTest extends HomeBase {

	private MainActivity openDiscover() {
		MainActivity main = openMain();
		// The discover tab is reached only through a tap on its bottom tab, and the settle
		// afterwards lets the fragment swap finish before any view lookup.
		main.findViewById(R.id.fra_found).performClick();
		settle();
		return main;
	}

	@Test
	public void advertisedShopsOpenAndAKeywordFindsNearbyShops() {
		MainActivity main = openDiscover();
		ListView ads = (ListView) main.findViewById(R.id.recomend_list);
		waitFor(() -> count(ads) == 4);
		// With the plain seed, row 1 of the four ads belongs to shop 4, so that shopId has to
		// travel in the intent.
		tapRow(ads, 1);
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), target(shop));
		assertEquals("4", shop.getStringExtra("shopId"));

		((EditText) main.findViewById(R.id.search_edit)).setText("米粉");
		// The search starts from a tap on the search layout, not from an editor action, so setting
		// the text alone loads nothing.
		main.findViewById(R.id.search_layout).performClick();
		ListView found = (ListView) main.findViewById(R.id.search_list);
		waitFor(() -> count(found) > 0);
		assertEquals(1, count(found));
		assertTrue(row(found, 0), row(found, 0).contains("老长沙米粉") && row(found, 0).contains("距我1.5km配送需25分钟"));
		// While search results are shown, the ad list's pull container stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.refresh_view).getVisibility());
		tapRow(found, 0);
		assertEquals("2", nextStarted().getStringExtra("shopId"));
	}

	@Test
	public void adsLoadMoreUpToTheLastPageAndPullDownStartsOver() throws Exception {
		// The bigger seed holds 4 + 8 = 12 ads, so the first page shows 10 and one pull-up adds
		// the last 2.
		biggerSeed();
		MainActivity main = openDiscover();
		View refresh = main.findViewById(R.id.refresh_view);
		waitFor(() -> count((ListView) main.findViewById(R.id.recomend_list)) == 10);
		atRest(main);
		toEnd(main);
		// A negative distance pulls up, which asks for the next page; a positive one pulls down
		// and reloads from the first page.
		pull(refresh, -500);
		waitFor(() -> count((ListView) main.findViewById(R.id.recomend_list)) == 12);
		atRest(main);
		toEnd(main);
		pull(refresh, -500);
		settle();
		// A pull past the last page makes no request and only shows this toast, so the count stays
		// at 12.
		assertEquals("已经到底了!", ShadowToast.getTextOfLatestToast());
		assertEquals(12, count((ListView) main.findViewById(R.id.recomend_list)));
		ListView ads = (ListView) main.findViewById(R.id.recomend_list);
		ads.setSelection(0);
		// The selection has to be laid out before the pull-down, or the list would not count as
		// scrolled to its top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		pull(refresh, 500);
		tapRow(ads, 1); // while the pull-down waits, the shown rows still open their shops
		assertEquals(ShopMainActivity.class.getName(), target(nextStarted()));
		waitFor(() -> count((ListView) main.findViewById(R.id.recomend_list)) == 10);
		atRest(main);
		server.stop(); // a failed pull-down ends too
		pull(refresh, 500);
		settle();
		atRest(main);
	}

	/** The pull indicator is gone: the list is back in its place. */
	private static void atRest(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// While the indicator shows, the list is pushed down, so a top of 0 means the pull has
		// ended, whether it worked or failed.
		assertEquals(0, main.findViewById(R.id.recomend_list).getTop());
	}

	private static void toEnd(MainActivity main) {
		ListView ads = (ListView) main.findViewById(R.id.recomend_list);
		// The first idle lets the list lay out its rows, so the selection of the last row takes
		// effect; the second lets the scroll land before the pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ads.setSelection(count(ads) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
