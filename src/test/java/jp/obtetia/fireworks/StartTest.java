/*
 * Builds the main screen from the package's launcher intent and checks its defaults: 01:00 on both
 * clocks, the Fischer "Delay" label with 10 sec, and zero moves. It then confirms that the Setting
 * button starts Settings and that this screen sets up.
 */
package jp.obtetia.fireworks;

import static org.junit.Assert.assertEquals;
import static jp.obtetia.fireworks.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and opens its settings from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensMainScreenWithDefaultClocks() {
		// The package manager returns the launcher intent only when the manifest declares a
		// launcher entry for this package.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("jp.obtetia.fireworks");
		Activity main = Robolectric.buildActivity(ChessCloidActivity.class, launch).setup().get();

		for (int id : new int[] {R.id.TextView_L_M2, R.id.TextView_R_M2}) {
			assertEquals("01:00", text(main, id));
		}
		assertEquals("Delay", text(main, R.id.TextView_L_S1));
		assertEquals("10 sec", text(main, R.id.TextView_R_S2));
		assertEquals(" Moves 0 / 0", text(main, R.id.Tesuu));

		main.findViewById(R.id.Setting).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Settings.class, next).setup();
	}
}
