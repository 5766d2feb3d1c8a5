/*
 * Checks the settings screen. The summaries show the chosen entries, the rule enables only the
 * time lists it uses, and the stored rule sets those lists again when the screen reopens. It also
 * checks that leaving the settings resets the clocks only when something changed. Both settings
 * and counting must answer a menu request with a toast.
 */
package jp.obtetia.fireworks;

import static jp.obtetia.fireworks.Screens.choose;
import static jp.obtetia.fireworks.Screens.openMain;
import static jp.obtetia.fireworks.Screens.openSettings;
import static jp.obtetia.fireworks.Screens.text;
import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The order here fixes the meaning of the four flags given to assertEnabled: byo-yomi left,
	 * byo-yomi right, delay left, delay right.
	 */
	private static final String[] TIME_LISTS = {"key_byoYomi_left", "key_byoYomi_right", "key_delay_left", "key_delay_right"};

	@Test
	public void listsShowTheirChoiceAndTheRuleEnablesItsLists() {
		ActivityController<ChessCloidActivity> main = openMain();
		Settings settings = openSettings(main.get()).get();
		assertEquals("Fischer", summary(settings, "key_rule"));
		assertEquals("1 minute", summary(settings, "key_mochiTime_right"));
		assertEquals("10 seconds", summary(settings, "key_byoYomi_left"));
		assertEquals("Chess (each side)", summary(settings, "key_move"));
		// Fischer, the default, enables only the delay lists. Shogi enables only byo-yomi,
		// hourglass enables none, and bronstein enables the delays again.
		assertEnabled(settings, false, false, true, true);

		choose(settings, "key_rule", "shogi");
		assertEquals("Shogi (byo-yomi)", summary(settings, "key_rule"));
		assertEnabled(settings, true, true, false, false);
		choose(settings, "key_byoYomi_right", "s30");
		assertEquals("30 seconds", summary(settings, "key_byoYomi_right"));
		choose(settings, "key_rule", "hourglass");
		assertEnabled(settings, false, false, false, false);
		choose(settings, "key_rule", "bronstein");
		assertEnabled(settings, false, false, true, true);
		choose(settings, "key_delay_left", "s5");
		choose(settings, "key_mochiTime_left", "m120");
		choose(settings, "key_move", "shogi");
		assertEquals("5 seconds", summary(settings, "key_delay_left"));
		assertEquals("120 minutes", summary(settings, "key_mochiTime_left"));
		assertEquals("Shogi (both together)", summary(settings, "key_move"));

		// A stored rule sets the lists when the screen opens again.
		choose(settings, "key_rule", "hourglass");
		Settings again = openSettings(main.get()).get();
		assertEquals("Hourglass", summary(again, "key_rule"));
		assertEquals("30 seconds", summary(again, "key_byoYomi_right"));
		assertEnabled(again, false, false, false, false);
	}

	@Test
	public void aChangedSettingResetsTheClocksAndAnUnchangedOneKeepsThem() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		Screens.moveAndPause(main);
		assertEquals("01:10", text(main.get(), R.id.TextView_L_M2));

		// With no pairs the settings open and close with nothing changed, so the moved clock and
		// the move count are kept.
		Screens.set(main);
		assertEquals("01:10", text(main.get(), R.id.TextView_L_M2));
		assertEquals(" Moves 1 / 0", text(main.get(), R.id.Tesuu));

		// A changed setting resets both clocks and the counts. The left side shows shogi's
		// "Byo-yomi" label with 30 sec, and the right keeps the 01:00 and 10 sec defaults.
		Screens.set(main, "key_rule", "shogi", "key_mochiTime_left", "m5", "key_byoYomi_left", "s30");
		assertEquals("05:00", text(main.get(), R.id.TextView_L_M2));
		assertEquals("Byo-yomi", text(main.get(), R.id.TextView_L_S1));
		assertEquals("30 sec", text(main.get(), R.id.TextView_L_S2));
		assertEquals("01:00", text(main.get(), R.id.TextView_R_M2));
		assertEquals("10 sec", text(main.get(), R.id.TextView_R_S2));
		assertEquals(" Moves 0 / 0", text(main.get(), R.id.Tesuu));

		Screens.set(main, "key_mochiTime_left", "m120", "key_move", "shogi");
		// 120 minutes is shown as 120:00, not folded into hours. key_move "shogi" shows one total
		// with no " / " part.
		assertEquals("120:00", text(main.get(), R.id.TextView_L_M2));
		assertEquals(" Moves 0", text(main.get(), R.id.Tesuu));
	}

	@Test
	public void settingsAndCountingShowANoticeInsteadOfAMenu() {
		ActivityController<ChessCloidActivity> main = openMain();
		Settings settings = openSettings(main.get()).get();
		settings.openOptionsMenu();
		assertEquals("This screen has no menu.", ShadowToast.getTextOfLatestToast());

		// The toast record is cleared, so the zero count below shows that starting a counting
		// screen raises no toast.
		ShadowToast.reset();
		ActivityController<Counting> counting = Screens.startCounting(main, R.id.ButtonLeft);
		assertEquals(0, ShadowToast.shownToastCount());
		counting.get().openOptionsMenu();
		assertEquals("This screen has no menu.", ShadowToast.getTextOfLatestToast());
		counting.pause();
	}

	private static String summary(Settings settings, String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	private static void assertEnabled(Settings settings, boolean... enabled) {
		// enabled[i] pairs with TIME_LISTS[i], so exactly four flags are expected.
		for (int i = 0; i < TIME_LISTS.length; i++) {
			Preference list = settings.findPreference(TIME_LISTS[i]);
			assertEquals(TIME_LISTS[i], enabled[i], list.isEnabled());
		}
	}
}
