/*
 * Tests Landing's options menu and the GameOptions screen it opens: choices made there are saved,
 * survive a reload of PreferenceModel, change the background both on the options screen and on
 * Landing, and the other items open help, rate and quit. openLanding signs in, launches Landing
 * and fills a RoboMenu through onCreateOptionsMenu; openSettings needs that menu and returns the
 * activity on top.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends AppTestBase {

	Landing landing;
	RoboMenu menu;

	void openLanding() {
		signIn("ann@example.com", "ann");
		landing = host.launch(Landing.class);
		menu = new RoboMenu(landing);
		landing.onCreateOptionsMenu(menu);
	}

	GameOptions openSettings() {
		landing.onOptionsItemSelected(menu.findItem(Landing.MENU_SETTINGS));
		host.idle();
		return (GameOptions) host.top();
	}

	@Test
	public void settingsAreSavedAndKeptAfterARestart() {
		openLanding();
		assertEquals("Settings", menu.findItem(Landing.MENU_SETTINGS).getTitle());
		GameOptions options = openSettings();
		// the tile set changes before any board was shown
		options.buttonColor.setSelection(PreferenceModel.TILESET_BLAKES);
		options.gameBackground.setSelection(PreferenceModel.BACK_BLUE);
		options.buttonToggleNotifications.setChecked(false);
		// Back returns to Landing with the tile set, background and notification choices made.
		host.back();
		assertEquals(landing, host.top());

		// a restart reads the preferences again
		PreferenceModel.clientId = null;
		// Clearing clientId and zeroing both style fields makes the values checked next come from
		// stored preferences rather than memory.
		PreferenceModel.buttonColor = PreferenceModel.gameBackground = 0;
		PreferenceModel.loadPreferences(host.app);
		options = openSettings();
		assertEquals(PreferenceModel.TILESET_BLAKES, options.buttonColor.getSelectedItemPosition());
		assertEquals(PreferenceModel.BACK_BLUE, options.gameBackground.getSelectedItemPosition());
		assertFalse(options.buttonToggleNotifications.isChecked());
	}

	@Test
	public void chosenBackgroundShowsAtOnceAndOnLanding() {
		openLanding();
		GameOptions options = openSettings();
		options.gameBackground.setSelection(PreferenceModel.BACK_GREEN_WAVES);
		host.idle();
		// shadowOf gives the drawable's resource id, so the background is compared by id on the
		// options layout and, after back, on Landing's frame.
		assertEquals(R.drawable.background_green_wave, shadowOf(options.optionsLayout.getBackground()).getCreatedFromResId());
		host.back();
		assertEquals(R.drawable.background_green_wave, shadowOf(landing.landingFrameLayout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void menuOpensHelpRatesAndQuits() {
		openLanding();
		// Four menu items are expected; Info returns true and opens Help.
		assertEquals(4, menu.size());
		assertTrue(landing.onOptionsItemSelected(menu.findItem(Landing.MENU_INFO)));
		host.idle();
		assertTrue(host.top() instanceof Help);
		host.back();
		landing.onOptionsItemSelected(menu.findItem(Landing.MENU_RATE));
		// Rate is checked through the toast text it shows; Quit finishes Landing, and after idle
		// no activity is on top.
		assertEquals("Rate called", ShadowToast.getTextOfLatestToast());
		landing.onOptionsItemSelected(menu.findItem(Landing.MENU_QUIT));
		assertTrue(landing.isFinishing());
		host.idle();
		assertNull(host.top());
	}
}
