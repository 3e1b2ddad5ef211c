/*
 * Drives the app's launch path under Robolectric by replaying each activity the current screen
 * starts, then reports the last screen reached as text and as a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torbedor.AppTest;
import com.torbedor.shejianmall.leader.LeadActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, doing only the host's part: the back-end stand-in (started by
 * AppTest), a location fix, the launcher activity; then follows the screens the app opens until the
 * main screen, prints its visible texts and saves a screenshot to target/start-screen.png.
 * Run: mvn test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {
	@Test
	public void start() throws Exception {
		giveFix(28.1960, 112.9790, "湖南省长沙市天心区黄兴南路", "长沙市", "黄兴南路步行街");
		Activity screen = start(LeadActivity.class, null);
		// The first launch shows the guide; its start button is the last page's.
		((LeadActivity) screen).myclick(null);
		// Forty rounds of 100 ms give the screens about 4 s of looper time and 2 s of real time,
		// and the loop never ends early.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent next = nextStarted();
			if (next != null) {
				// The last activity started becomes the screen reported below.
				screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("  " + texts(root).replace("|", "\n  "));
		// A decor view that has not been laid out has a width or height of 0, and createBitmap
		// then throws.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream does not create the target directory.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}
}
