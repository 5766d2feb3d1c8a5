/*
 * Moves tests between the main, counting and settings screens the way the system would. The main
 * screen is paused while another screen is open and resumed after that screen has closed. The main
 * looper is idled after each click, so posted work runs before a test reads any view. Timer ticks
 * are real: tick() sleeps until the timer's post arrives and then runs it.
 */
package jp.obtetia.fireworks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the screens as a user and the system would. */
final class Screens {
	private Screens() {
	}

	/**
	 * Opens the main screen and presses Reset, so that its clocks follow this test's settings
	 * whatever an earlier test left in the static clock state.
	 */
	static ActivityController<ChessCloidActivity> openMain() {
		ActivityController<ChessCloidActivity> main = Robolectric.buildActivity(ChessCloidActivity.class).setup();
		main.pause().resume();
		click(main.get(), R.id.Reset);
		return main;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a large button on the main screen and opens the counting screen it asks for. */
	static ActivityController<Counting> startCounting(ActivityController<ChessCloidActivity> main, int button) {
		click(main.get(), button);
		// The main screen starts counting for a result. Its recorded intent is used to build the
		// counting screen, standing in for the system launch.
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();
		return Robolectric.buildActivity(Counting.class, started.intent).setup();
	}

	/** Hands the counting screen's result back to the main screen and resumes it. */
	static void returnToMain(ActivityController<ChessCloidActivity> main, ActivityController<Counting> counting) {
		assertTrue(counting.get().isFinishing());
		// The counting screen's own intent is passed as the request, since receiveResult matches
		// it to the earlier start for a result.
		shadowOf(main.get()).receiveResult(counting.get().getIntent(),
				shadowOf(counting.get()).getResultCode(), shadowOf(counting.get()).getResultIntent());
		counting.pause().destroy();
		main.resume();
	}

	/** Starts the left side's clock, makes its move and pauses back to the main screen. */
	static void moveAndPause(ActivityController<ChessCloidActivity> main) {
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		click(counting.get(), R.id.ButtonLeft);
		click(counting.get(), R.id.Pause);
		returnToMain(main, counting);
	}

	/** Waits for the clock's next tick, which the timer posts to the main thread, and runs it. */
	static void tick() throws InterruptedException {
		// The first idle clears any pending work. The loop then sleeps in steps of 20 ms, up to 3
		// s, until the timer thread posts something, and the last idle runs that post. If nothing
		// arrives in 3 s it returns without failing.
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 3000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the settings from the main screen's Setting button. */
	static ActivityController<Settings> openSettings(Activity main) {
		click(main, R.id.Setting);
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Taps a preference's row; for a list, then taps the entry that holds the value. */
	static void choose(Settings settings, String key, String value) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// Rows are matched by identity with the preference object and clicked by position.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		settle();
		if (value != null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The list entry index is found from the value, so the value must be one of that
			// list's entry values.
			shadowOf(dialog).clickOnItem(((ListPreference) preference).findIndexOfValue(value));
			settle();
		}
	}

	/** Lets the main thread draw its next frames, where a dialog closes. */
	static void settle() {
		// Advances the looper clock by 100 ms and runs everything due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Changes settings on the settings screen and goes back to the main screen. */
	static void set(ActivityController<ChessCloidActivity> main, String... keysAndValues) {
		ActivityController<Settings> settings = openSettings(main.get());
		// The arguments are read as key and value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and no pairs just opens and closes the
		// settings.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			choose(settings.get(), keysAndValues[i], keysAndValues[i + 1]);
		}
		// Main is resumed only after settings is destroyed. This is the point where the tests
		// expect its labels to show the new settings.
		main.pause();
		settings.pause().stop().destroy();
		main.resume();
	}
}
