/*
 * Checks the main screen's options menu: Reset, background, bar colour and text colour. Each
 * choice is picked through a menu item that opens a list dialog, and the tests pick the dialog row
 * by the matching constant on ChessCloidActivity. Every choice is checked on the main screen, then
 * again after that screen is destroyed and built anew, which shows it was stored, and then on a
 * counting screen started from it. The picture background also goes through an image picker result
 * and a progress dialog while it loads. It also writes a backup file in the app's files and relies
 * on a static bitmap that both screens show.
 */
package jp.obtetia.fireworks;

import static jp.obtetia.fireworks.Screens.click;
import static jp.obtetia.fireworks.Screens.openMain;
import static jp.obtetia.fireworks.Screens.settle;
import static jp.obtetia.fireworks.Screens.startCounting;
import static jp.obtetia.fireworks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Expected drawable resources, indexed by the background item constant. The loop below reads
	 * the entries from BG_BandW through BG_WHITE, so their order must follow those constants.
	 */
	private static final int[] PLAIN = {0, R.drawable.vs1, R.drawable.vs2, R.drawable.vs3, R.drawable.vs4};

	/**
	 * One left move leaves 01:10 and " Moves 1 / 0". Reset must bring back the configured 01:00
	 * and zero both counts.
	 */
	@Test
	public void resetRestoresTheClocksAndZeroesTheMoves() {
		ActivityController<ChessCloidActivity> main = openMain();
		Screens.moveAndPause(main);
		assertEquals("01:10", text(main.get(), R.id.TextView_L_M2));
		assertEquals(" Moves 1 / 0", text(main.get(), R.id.Tesuu));

		click(main.get(), R.id.Reset);
		assertEquals("01:00", text(main.get(), R.id.TextView_L_M2));
		assertEquals(" Moves 0 / 0", text(main.get(), R.id.Tesuu));
	}

	@Test
	public void eachPlainBackgroundIsDrawnAndKept() {
		for (int item = ChessCloidActivity.BG_BandW; item <= ChessCloidActivity.BG_WHITE; item++) {
			ActivityController<ChessCloidActivity> main = openMain();
			choose(main.get(), R.id.menu_background, item);
			assertEquals(PLAIN[item], drawableOf(main.get().bgV));
			// The screen is destroyed and built anew, so the choice must survive outside this
			// activity instance.
			main.pause().stop().destroy();

			main = openMain();
			assertEquals(PLAIN[item], drawableOf(main.get().bgV));
			ActivityController<Counting> counting = startCounting(main, R.id.ButtonLeft);
			assertEquals(PLAIN[item], drawableOf(counting.get().bgV));
			counting.pause();
		}
	}

	@Test
	public void aPictureIsShownSavedAndRestoredUntilAPlainBackgroundIsChosen() throws Exception {
		ActivityController<ChessCloidActivity> main = openMain();
		// Red is chosen before the picture. With a picture behind it, the bar is expected to take
		// the alpha variant of red.
		choose(main.get(), R.id.menu_bar_color, ChessCloidActivity.BAR_RED);
		choose(main.get(), R.id.menu_background, ChessCloidActivity.BG_PICTURE);
		IntentForResult picker = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		// A real 8×8 PNG is registered under the URI, so the content resolver can open it when the
		// picker result arrives.
		Uri uri = Uri.parse("content://media/picture/1");
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The picture loads off the main thread. The test polls up to 100 times at 50 ms, about 5
		// s, and idles the looper each time so the post that closes the dialog can run.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		assertTrue(main.get().getFileStreamPath("image_backup.jpg").length() > 0);
		assertShowsPicture(main.get());
		assertEquals(main.get().getColor(R.color.color_red_alpha), barColour(main.get()));
		main.pause().stop().destroy();

		main = openMain();
		assertShowsPicture(main.get());
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonLeft);
		assertShowsPicture(counting.get());
		assertEquals(main.get().getColor(R.color.color_red_alpha), barColour(counting.get()));
		counting.pause();

		// A second pick returns a URI with no registered stream. The load fails, and both screens
		// must then show an empty view.
		main.resume();
		choose(main.get(), R.id.menu_background, ChessCloidActivity.BG_PICTURE);
		picker = shadowOf(main.get()).getNextStartedActivityForResult();
		Uri missing = Uri.parse("content://media/picture/2");
		shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(missing));
		assertShowsNoPicture(main.get());
		counting = startCounting(main, R.id.ButtonLeft);
		assertShowsNoPicture(counting.get());
		counting.pause();

		main.resume();
		// Choosing a plain background deletes the backup file. Otherwise the next start would
		// bring the old picture back.
		choose(main.get(), R.id.menu_background, ChessCloidActivity.BG_BLACK);
		assertFalse(main.get().getFileStreamPath("image_backup.jpg").exists());
		assertEquals(R.drawable.vs3, drawableOf(main.get().bgV));

		// A cancelled pick leaves the black background in place.
		choose(main.get(), R.id.menu_background, ChessCloidActivity.BG_PICTURE);
		picker = shadowOf(main.get()).getNextStartedActivityForResult();
		shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.vs3, drawableOf(main.get().bgV));
	}

	/**
	 * The bar starts blue. Black text pairs with a light gray shadow twin and white text with a
	 * dark gray one. Both colours must survive a rebuilt main screen and reach the counting
	 * screen, turn marker included.
	 */
	@Test
	public void barAndTextColoursAreDrawnAndKeptOnBothScreens() {
		ActivityController<ChessCloidActivity> main = openMain();
		assertEquals(main.get().getColor(R.color.color_blue), barColour(main.get()));
		choose(main.get(), R.id.menu_bar_color, ChessCloidActivity.BAR_GREEN);
		assertEquals(main.get().getColor(R.color.color_green), barColour(main.get()));
		choose(main.get(), R.id.menu_text_color, ChessCloidActivity.TEXT_BLACK);
		assertTextColours(main.get(), R.id.TextView_R_S2, R.color.color_black, R.color.color_light_gray);
		choose(main.get(), R.id.menu_text_color, ChessCloidActivity.TEXT_WHITE);
		assertTextColours(main.get(), R.id.TextView_L_M2, R.color.color_white, R.color.color_dark_gray);
		main.pause().stop().destroy();

		main = openMain();
		assertEquals(main.get().getColor(R.color.color_green), barColour(main.get()));
		assertTextColours(main.get(), R.id.TextView_L_M1, R.color.color_white, R.color.color_dark_gray);
		ActivityController<Counting> counting = startCounting(main, R.id.ButtonLeft);
		assertEquals(main.get().getColor(R.color.color_green), barColour(counting.get()));
		assertTextColours(counting.get(), R.id.TextView_R_U, R.color.color_white, R.color.color_dark_gray);
		assertTextColours(counting.get(), R.id.TextView_Teban_L, R.color.color_white, R.color.color_dark_gray);
		counting.pause();
	}

	private static void choose(Activity main, int menuItem, int item) {
		// clickMenuItem returns true only when the activity handled the item. The dialog row index
		// is the constant passed in, and settle lets the dialog close.
		assertTrue(shadowOf(main).clickMenuItem(menuItem));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	private static int drawableOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads the colour from the background of the Tesuu label, the view these tests check as the
	 * bar.
	 */
	private static int barColour(Activity activity) {
		return ((ColorDrawable) activity.findViewById(R.id.Tesuu).getBackground()).getColor();
	}

	/**
	 * The view must hold the very bitmap instance from getBitmap, fully opaque. The first child of
	 * the content root must have colour 0 as its background, so nothing is painted over the
	 * picture.
	 */
	private static void assertShowsPicture(Activity activity) {
		ImageView image = activity.findViewById(R.id.choice_image);
		assertNotNull(ChessCloidActivity.getBitmap());
		assertSame(ChessCloidActivity.getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(0xff, image.getImageAlpha());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(0, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
	}

	/** A picture that could not be read leaves the view empty, not holding the recycled old one. */
	private static void assertShowsNoPicture(Activity activity) {
		ImageView image = activity.findViewById(R.id.choice_image);
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	/**
	 * Finds the twin label by adding "_shadow" to the id's entry name, so each label checked needs
	 * a twin with that id.
	 */
	private static void assertTextColours(Activity activity, int id, int colour, int shadowColour) {
		TextView shadow = activity.findViewById(activity.getResources().getIdentifier(
				activity.getResources().getResourceEntryName(id) + "_shadow", "id", activity.getPackageName()));
		assertEquals(activity.getColor(colour), ((TextView) activity.findViewById(id)).getCurrentTextColor());
		assertEquals(activity.getColor(shadowColour), shadow.getCurrentTextColor());
	}
}
