/*
 * Robolectric tests of the address search screen: picking a typed suggestion, picking from and
 * clearing the saved history, returning the current place from the locate row, and how the history
 * helper keeps entries. Each pick must finish the screen with RESULT_OK and the place in the
 * result extras.
 */
package com.torbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.baidu.baidulocation.LocationProvider;
import com.torbedor.found.AddressSearchActivity;
import com.torbedor.found.HistoryDataHelper;
import com.torbedor.shejianmall.R;
import com.torbedor.web.modle.Geo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The address search: suggestions, the history of five, the current place, clearing the history. */
public class AddressSearchTest extends HomeBase {

	@Test
	public void aSuggestionIsReturnedAndKeptInTheHistory() {
		AddressSearchActivity a = start(AddressSearchActivity.class, null);
		AutoCompleteTextView edit = (AutoCompleteTextView) a.findViewById(R.id.search_edit);
		edit.setText("五一");
		// The adapter is set only once the suggestion answer arrives, so the test polls for it.
		waitFor(() -> edit.getAdapter() != null);
		assertEquals("五一广场", edit.getAdapter().getItem(0));
		edit.setText("五一无此地"); // no result: the shown suggestions stay and keep their places
		settle();
		assertEquals(View.GONE, a.findViewById(R.id.search_getlacation).getVisibility());
		// Called directly with a null parent and view, so the listener must take the item by
		// position from its own data.
		edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Arguments go address, longitude, latitude, the reverse of giveFix's
		// latitude-then-longitude order.
		assertPicked(a, "五一广场", 112.977, 28.196);

		// Next time the history row gives it back; clear empties the history.
		AddressSearchActivity b = start(AddressSearchActivity.class, null);
		ListView history = (ListView) b.findViewById(R.id.search_list);
		assertEquals(1, count(history));
		tapRow(history, 0);
		assertPicked(b, "五一广场", 112.977, 28.196);
		AddressSearchActivity c = start(AddressSearchActivity.class, null);
		c.findViewById(R.id.clear_history).performClick();
		assertEquals("记录已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, c.findViewById(R.id.hasHistory_layout).getVisibility());
		// A fresh screen with no rows shows that the clearing lasts beyond the screen that did it.
		assertEquals(0, count((ListView) start(AddressSearchActivity.class, null).findViewById(R.id.search_list)));
	}

	@Test
	public void theLocateRowReturnsTheCurrentPlace() {
		AddressSearchActivity left = start(AddressSearchActivity.class, null); // no place yet, and the user leaves
		left.findViewById(R.id.search_getlacation).performClick();
		left.findViewById(R.id.location_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// After leaving, nothing may stay scheduled: a Duration.ZERO next-task time means the
		// locate step's delayed work went away with the screen.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		LocationProvider.locationProviderFactory(app, null).startGetLoacation(); // as the splash does
		shadowOf(Looper.getMainLooper()).idle();
		giveFix(28.183, 112.945, "长沙市岳麓区麓山南路2号", "长沙市", "湖南大学");
		AddressSearchActivity a = start(AddressSearchActivity.class, null);
		// With separators removed, the visible texts under maybe_location join to exactly this
		// name.
		assertEquals("五一广场", texts(a.findViewById(R.id.maybe_location)).replace("|", ""));
		a.findViewById(R.id.search_getlacation).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// The picked address is the POI name, not the street address or the city from the fix.
		assertPicked(a, "湖南大学", 112.945, 28.183);
		assertEquals("湖南大学", new HistoryDataHelper().getHistory().get(0).getAddress());
	}

	@Test
	public void theHistoryKeepsTheLastFiveDistinctPlaces() {
		HistoryDataHelper h = new HistoryDataHelper();
		// Traced: the first five fill the history, and the repeated 乙 is not added again. 己, the
		// sixth distinct entry, then drops the oldest, 甲, leaving oldest-first [乙, 丙, 丁, 戊, 己].
		for (String p : new String[] { "甲", "乙", "丙", "丁", "戊", "乙", "己" }) {
			Geo g = new Geo();
			g.setAddress(p);
			h.saveGeo(g);
		}
		List<String> kept = new ArrayList<String>();
		for (Geo g : new HistoryDataHelper().getHistory()) kept.add(g.getAddress());
		assertEquals("[乙, 丙, 丁, 戊, 己]", kept.toString());
		h.deleteHistory(); // the same helper then saves only the new place
		Geo g = new Geo();
		g.setAddress("庚");
		h.saveGeo(g);
		assertEquals(1, new HistoryDataHelper().getHistory().size());
	}

	private static void assertPicked(Activity a, String address, double lng, double lat) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(address, r.getStringExtra("address"));
		// Doubles match within 1e-9; a missing extra reads as 0 and fails against these
		// coordinates.
		assertEquals(lng, r.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(lat, r.getDoubleExtra("latitude", 0), 1e-9);
	}
}
