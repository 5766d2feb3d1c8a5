/*
 * Drives the counting screen through the Screens helpers. Each test opens the main screen, may
 * change settings, and presses a large button to start a counting screen. It then ticks the real
 * timer and taps buttons while it reads labels, played sounds and toasts. Time passes only through
 * tick(), which runs one posted timer update, so after n ticks a one-minute clock reads 01:00
 * minus n seconds. A counting screen still running at the end of a test is paused. returnToMain is
 * called only once the screen has finished itself, because it asserts isFinishing.
 */
package jp.obtetia.fireworks;

import static jp.obtetia.fireworks.Screens.click;
import static jp.obtetia.fireworks.Screens.openMain;
import static jp.obtetia.fireworks.Screens.returnToMain;
import static jp.obtetia.fireworks.Screens.set;
import static jp.obtetia.fireworks.Screens.startCounting;
import static jp.obtetia.fireworks.Screens.text;
import static jp.obtetia.fireworks.Screens.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CountingTest {
	/**
	 * Turn markers that the counting screen writes into TextView_Teban_L and TextView_Teban_R. The
	 * side not to move shows an empty string.
	 */
	private static final String LEFT_TURN = "     ▲ ";
	private static final String RIGHT_TURN = " ▼     ";

	/**
	 * A press on one side's button starts the opposite side's clock. Pressing left marks the right
	 * side to move, with its default 01:00, and pressing right marks the left side.
	 */
	@Test
	public void eachButtonStartsTheOtherSidesClock() {
		ActivityController<ChessCloidActivity> main = openMain();
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonLeft);
		assertEquals(RIGHT_TURN, text(counting.get(), R.id.TextView_Teban_R));
		assertEquals("", text(counting.get(), R.id.TextView_Teban_L));
		assertEquals("01:00", text(counting.get(), R.id.TextView_R_U));
		counting.pause();

		// startCounting paused the main screen, so it is resumed before its other button is
		// pressed.
		main.resume();
		counting = startCounting(main, R.id.ButtonRight);
		assertEquals(LEFT_TURN, text(counting.get(), R.id.TextView_Teban_L));
		assertEquals("", text(counting.get(), R.id.TextView_Teban_R));
		counting.pause();
	}

	/**
	 * Under hourglass with the right main time at zero, a left press is refused. Under shogi, the
	 * press still starts while the right side keeps its byo-yomi. It is refused again once the
	 * right byo-yomi is zero too.
	 */
	@Test
	public void withNoTimeToPlayTheClockDoesNotStart() {
		ActivityController<ChessCloidActivity> main = openMain();
		set(main, "key_rule", "hourglass", "key_mochiTime_right", "m0");
		assertRefused(main.get());
		set(main, "key_rule", "shogi", "key_byoYomi_left", "s0");
		// The clock only has to start here, so the screen is paused at once and main is brought
		// back.
		startCounting(main, R.id.ButtonLeft).pause();
		main.resume();
		set(main, "key_byoYomi_right", "s0");
		assertRefused(main.get());
	}

	/**
	 * With the left main time at zero under shogi, the left clock starts in byo-yomi at "  10  ".
	 * The first tick shows 09 and plays sound1, and eight more reach 01 with sound2. The tenth
	 * tick reaches zero, plays sound3, toasts and finishes the screen. Main then shows left 00:00
	 * and 00 sec, while the right byo-yomi is untouched at 10 sec.
	 */
	@Test
	public void byoYomiRunsOutWithCountdownSoundsAndReturnsTheTimes() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		set(main, "key_rule", "shogi", "key_mochiTime_left", "m0");
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		assertEquals("  10  ", text(counting.get(), R.id.TextView_L_U));
		ShadowSoundPool sounds = sounds(counting.get());
		tick();
		assertEquals("  09  ", text(counting.get(), R.id.TextView_L_U));
		assertTrue(sounds.wasResourcePlayed(R.raw.sound1));
		for (int i = 0; i < 8; i++) {
			tick();
		}
		assertTrue(sounds.wasResourcePlayed(R.raw.sound2));
		// The screen is still open at 01, so it ends only when zero is reached and not one tick
		// early.
		assertFalse(counting.get().isFinishing());
		tick();
		assertTrue(sounds.wasResourcePlayed(R.raw.sound3));
		assertEquals("Time is up.", ShadowToast.getTextOfLatestToast());
		returnToMain(main, counting);
		assertEquals("00:00", text(main.get(), R.id.TextView_L_M2));
		assertEquals("00 sec", text(main.get(), R.id.TextView_L_S2));
		assertEquals("10 sec", text(main.get(), R.id.TextView_R_S2));
	}

	/**
	 * Once the left clock runs, a press on the right button does not count: the turn stays left,
	 * the count stays " Moves 0 / 0" and no move sound plays. A left press passes the turn, counts
	 * one left move in " Moves left / right" and plays the move sound. Under key_move "shogi" both
	 * sides share one total, so a left move then a right move gives " Moves 2".
	 */
	@Test
	public void onlyTheSideToMoveEndsItsTurn() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		ShadowSoundPool sounds = sounds(counting.get());
		click(counting.get(), R.id.ButtonRight);
		assertEquals(LEFT_TURN, text(counting.get(), R.id.TextView_Teban_L));
		assertEquals(" Moves 0 / 0", text(counting.get(), R.id.Tesuu));
		assertFalse(sounds.wasResourcePlayed(R.raw.move));

		click(counting.get(), R.id.ButtonLeft);
		assertEquals(RIGHT_TURN, text(counting.get(), R.id.TextView_Teban_R));
		assertEquals("", text(counting.get(), R.id.TextView_Teban_L));
		assertEquals(" Moves 1 / 0", text(counting.get(), R.id.Tesuu));
		assertEquals(" Moves 1 / 0", text(counting.get(), R.id.Tesuu_shadow));
		assertTrue(sounds.wasResourcePlayed(R.raw.move));
		click(counting.get(), R.id.ButtonRight);
		assertEquals(" Moves 1 / 1", text(counting.get(), R.id.Tesuu));
		// Pause finishes the counting screen, which returnToMain requires before it hands the
		// result back.
		click(counting.get(), R.id.Pause);
		returnToMain(main, counting);

		set(main, "key_move", "shogi");
		counting = startCounting(main, R.id.ButtonRight);
		click(counting.get(), R.id.ButtonLeft);
		click(counting.get(), R.id.ButtonRight);
		assertEquals(" Moves 2", text(counting.get(), R.id.Tesuu));
		counting.pause();
	}

	/**
	 * Fischer is the default. After one tick the left clock reads 00:59 and the right stays 01:00,
	 * and the left move adds the 10 s increment: 59 + 10 = 69 s = 01:09. Bronstein with a 2 s
	 * delay returns what was spent, up to 2 s. Left spends 1 s and gets 1 s back, ending at 01:00.
	 * Right spends 3 s and gets 2 s back: 60 − 3 + 2 = 59 = 00:59.
	 */
	@Test
	public void delayRulesAddTheirTimeOnAMove() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		tick();
		assertEquals("00:59", text(counting.get(), R.id.TextView_L_U));
		assertEquals("00:59", text(counting.get(), R.id.TextView_L_U_shadow));
		assertEquals("01:00", text(counting.get(), R.id.TextView_R_U));
		click(counting.get(), R.id.ButtonLeft);
		assertEquals("Fischer adds the increment", "01:09", text(counting.get(), R.id.TextView_L_U));
		counting.pause();

		main.resume();
		set(main, "key_rule", "bronstein", "key_delay_left", "s2", "key_delay_right", "s2");
		counting = startCounting(main, R.id.ButtonRight);
		tick();
		click(counting.get(), R.id.ButtonLeft);
		assertEquals("Bronstein never lifts a side above its start", "01:00", text(counting.get(), R.id.TextView_L_U));
		tick();
		tick();
		tick();
		click(counting.get(), R.id.ButtonRight);
		assertEquals("00:59", text(counting.get(), R.id.TextView_R_U));
		counting.pause();

		main.resume();
		set(main, "key_rule", "simpledelay");
		counting = startCounting(main, R.id.ButtonRight);
		tick();
		tick();
		assertEquals("the delay is spent first", "01:00", text(counting.get(), R.id.TextView_L_U));
		tick();
		assertEquals("00:59", text(counting.get(), R.id.TextView_L_U));
		click(counting.get(), R.id.ButtonLeft);
		click(counting.get(), R.id.ButtonRight);
		tick();
		assertEquals("the delay is refilled", "00:59", text(counting.get(), R.id.TextView_L_U));
		counting.pause();
	}

	/**
	 * Hourglass gives every second spent by one side to the other. One tick moves left to 00:59
	 * and right to 01:01, and one tick after the left move brings both back to 01:00. Under shogi
	 * with both main times at zero, the left byo-yomi drops to 09 and is refilled to 10 after a
	 * move each way.
	 */
	@Test
	public void hourglassKeepsTheSumAndShogiRefillsTheByoYomi() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		set(main, "key_rule", "hourglass");
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		tick();
		assertEquals("00:59", text(counting.get(), R.id.TextView_L_U));
		assertEquals("01:01", text(counting.get(), R.id.TextView_R_U));
		click(counting.get(), R.id.ButtonLeft);
		tick();
		assertEquals("01:00", text(counting.get(), R.id.TextView_L_U));
		assertEquals("01:00", text(counting.get(), R.id.TextView_R_U));
		counting.pause();

		main.resume();
		set(main, "key_rule", "shogi", "key_mochiTime_left", "m0", "key_mochiTime_right", "m0");
		counting = startCounting(main, R.id.ButtonRight);
		tick();
		assertEquals("  09  ", text(counting.get(), R.id.TextView_L_U));
		click(counting.get(), R.id.ButtonLeft);
		click(counting.get(), R.id.ButtonRight);
		assertEquals("  10  ", text(counting.get(), R.id.TextView_L_U));
		counting.pause();
	}

	@Test
	public void pauseAndBackReturnTheTimesAndTheClockCarriesOn() throws Exception {
		// moveAndPause leaves the left clock at 01:10: the increment is added with no tick spent,
		// and one left move is counted.
		ActivityController<ChessCloidActivity> main = openMain();
		Screens.moveAndPause(main);
		assertEquals("01:10", text(main.get(), R.id.TextView_L_M2));
		assertEquals(" Moves 1 / 0", text(main.get(), R.id.Tesuu));
		main.pause().resume();
		assertEquals("01:10", text(main.get(), R.id.TextView_L_M2));

		// The left button restarts with the right side to move. The counting screen shows the
		// carried left time and move count.
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonLeft);
		assertEquals("01:10", text(counting.get(), R.id.TextView_L_U));
		assertEquals(" Moves 1 / 0", text(counting.get(), R.id.Tesuu));
		tick();
		// Back is sent as a down and an up event. The counting screen then finishes with a result,
		// so main shows the right clock at 00:59 after the tick.
		counting.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		counting.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		returnToMain(main, counting);
		assertEquals("00:59", text(main.get(), R.id.TextView_R_M2));
	}

	/**
	 * After the counting screen is paused and resumed, a left press still passes the turn. The
	 * right clock then runs down to 00:59 on one tick while the left stays at 01:00.
	 */
	@Test
	public void aStoppedClockStartsTheOtherSideAgain() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		counting.pause().resume();
		click(counting.get(), R.id.ButtonLeft);
		assertEquals(RIGHT_TURN, text(counting.get(), R.id.TextView_Teban_R));
		tick();
		assertEquals("00:59", text(counting.get(), R.id.TextView_R_U));
		assertEquals("01:00", text(counting.get(), R.id.TextView_L_U));
		counting.pause();
	}

	/**
	 * A null value only taps the preference row, with no list entry picked. After that, neither
	 * the countdown sound1 nor the move sound is played on a byo-yomi tick and a move.
	 */
	@Test
	public void soundsFollowTheirSettings() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		set(main, "key_rule", "shogi", "key_mochiTime_left", "m0", "key_switch", null, "key_countdown", null);
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonRight);
		tick();
		click(counting.get(), R.id.ButtonLeft);
		assertFalse(sounds(counting.get()).wasResourcePlayed(R.raw.sound1));
		assertFalse(sounds(counting.get()).wasResourcePlayed(R.raw.move));
		counting.pause();
	}

	/**
	 * Started activities are cleared first, so a start recorded earlier cannot pass the null
	 * check. The press must show the toast and start nothing.
	 */
	private static void assertRefused(Activity main) {
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.ButtonLeft);
		assertEquals("There is no time to play. Check the settings.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Reads the counting screen's private field by reflection and wraps it in its Robolectric
	 * shadow so played resources can be queried. The field name must match the one the screen
	 * declares.
	 */
	private static ShadowSoundPool sounds(Counting counting) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(counting, "sp"));
	}
}
