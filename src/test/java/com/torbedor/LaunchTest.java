/*
 * Checks the launch chain on a repeat start. LeadActivity hands over to LoadingActivity and
 * finishes, the splash forwards to MainActivity within a second, and the main screen opens on its
 * shopping tab.
 */
package com.torbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torbedor.shejianmall.MainActivity;
import com.torbedor.shejianmall.R;
import com.torbedor.shejianmall.leader.LeadActivity;
import com.torbedor.shejianmall.leader.LoadingActivity;
import com.torbedor.shopping.ShoppingFragment;

import java.time.Duration;

import org.junit.Test;

public class LaunchTest extends AppTest {
	@Test
	public void secondLaunchGoesThroughSplashToHomeTab() {
		// Written before LeadActivity starts, so its first run already treats this as a repeat
		// launch.
		app.getSharedPreferences("leadinfo", Context.MODE_PRIVATE).edit().putString("into", "ok").commit();
		LeadActivity lead = start(LeadActivity.class, null);
		Intent toLoading = nextStarted();
		assertEquals(LoadingActivity.class.getName(), toLoading.getComponent().getClassName());
		assertTrue(lead.isFinishing());

		LoadingActivity loading = start(LoadingActivity.class, toLoading);
		// Advances the paused looper's clock by 1000 ms, so the splash's delayed forward runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent toMain = nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = start(MainActivity.class, toMain);
		// Lets the main screen's requests to the server come back first.
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.top) instanceof ShoppingFragment);
		assertNotNull(main.findViewById(R.id.fra_shopping));
	}
}
