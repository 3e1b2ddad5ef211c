/*
 * Covers the start of the app: the guide pages on the first launch, the refresh of an expired
 * token when LeadActivity starts, and the splash forwarding a shop id straight to that shop. Each
 * test starts LeadActivity and follows the intents it starts, one by one through nextStarted. The
 * token test reads and changes the "token_info" preferences that the app itself writes at login.
 */
package com.torbedor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.leader.JazzyViewPager;
import com.torbedor.shejianmall.leader.LeadActivity;
import com.torbedor.shejianmall.leader.LoadingActivity;
import com.torbedor.shopping.details.ShopMainActivity;

import org.junit.Test;

/** The guide on first launch, the token refresh, the splash's shop shortcut. */
public class LeadTest extends HomeBase {

	@Test
	public void firstLaunchShowsFourGuidePagesAndStartOpensTheSplash() {
		LeadActivity lead = start(LeadActivity.class, null);
		JazzyViewPager pager = (JazzyViewPager) lead.findViewById(R.id.jazzy_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// On the guide nothing is started until its button is tapped.
		assertEquals(null, nextStarted());
		// The pager has four pages, numbered from 0, so item 3 is the last one, the only one that
		// shows the start button.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		Button go = findButton(pager);
		assertEquals("立即体验", go.getText().toString());
		go.performClick();
		assertEquals(LoadingActivity.class.getName(), target(nextStarted()));
		assertTrue(lead.isFinishing());
	}

	@Test
	public void anExpiredTokenIsRefreshedAndStored() throws Exception {
		String old = login();
		SharedPreferences tokens = app.getSharedPreferences("token_info", Context.MODE_PRIVATE);
		// Moving created_at back by 7300 seconds makes the stored token count as expired at the
		// next start.
		tokens.edit().putLong("created_at", tokens.getLong("created_at", 0) - 7300).commit();
		start(LeadActivity.class, null);
		// The default is the old token, so an absent key does not count as a change while waiting.
		waitFor(() -> !old.equals(tokens.getString("access_token", old)));
		String fresh = tokens.getString("access_token", "");
		assertTrue(http("GET", "account", fresh).contains(MOBILE));
		// The new created_at plus expires_in still lies in the future.
		assertTrue(System.currentTimeMillis() / 1000 - tokens.getLong("created_at", 0) < tokens.getLong("expires_in", 0));
		// A valid token is left alone.
		start(LeadActivity.class, null);
		settle();
		assertEquals(fresh, tokens.getString("access_token", ""));
		assertNotEquals(old, fresh);
	}

	@Test
	public void splashWithAShopOpensThatShopAtOnce() {
		// With this preference stored, LeadActivity skips the guide and goes straight to the next
		// screen, passing the shopId on to the intent that LoadingActivity then uses.
		app.getSharedPreferences("leadinfo", Context.MODE_PRIVATE).edit().putString("into", "ok").commit();
		start(LeadActivity.class, new Intent().putExtra("shopId", "4"));
		Intent toLoading = nextStarted();
		start(LoadingActivity.class, toLoading);
		Intent shop = nextStarted();
		assertEquals(ShopMainActivity.class.getName(), target(shop));
		assertEquals("4", shop.getStringExtra("shopId"));
	}

	private static Button findButton(View v) {
		// isShown skips buttons on pages that are not visible, so the button found belongs to the
		// current page.
		if (v instanceof Button && v.isShown()) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}
}
