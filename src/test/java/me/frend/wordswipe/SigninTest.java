/*
 * Signs in by e-mail through the app's own screens: enterEmail confirms the e-mail prompt of the
 * SigninMenu on top, and chooseHandle confirms the handle dialog. Each then idles, so the screens
 * and requests that follow finish before any assert. The tests cover three cases: registering a
 * user, then wiping stored data and reaching the same account again; refusal of blank input; and
 * credentials the server never issued, which must send the app back to sign-in with the session
 * dropped.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SigninTest extends AppTestBase {

	// the e-mail button, then the e-mail dialog's OK
	private void enterEmail(String email) {
		((SigninMenu) host.top()).onEmailClicked(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that the latest dialog is the e-mail prompt, so the text is not typed into some
		// other dialog.
		assertEquals(host.app.getString(R.string.email_prompt), shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	private Dialog chooseHandle(String handle) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittextHandle)).setText(handle);
		dialog.findViewById(R.id.dialogChooseHandleButtonOk).performClick();
		host.idle();
		return dialog;
	}

	@Test
	public void newUserThenTheSameUserAfterClearingDataSignInByEmail() {
		Landing landing = host.launch(Landing.class);
		enterEmail("ann@example.com");
		chooseHandle("ann");
		host.waitFor(() -> landing.scrollViewLanding.getVisibility() == View.VISIBLE);
		// a session the server does not know would bring SigninMenu back
		assertEquals(landing, host.top());
		long userId = PreferenceModel.userId;
		assertTrue(userId > 0 && PreferenceModel.isRegistered());

		landing.finish();
		host.idle();
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().clear().commit();
		// This static field outlives the cleared preferences, so it is reset by hand to look like
		// a fresh install.
		PreferenceModel.clientId = null;
		Landing again = host.launch(Landing.class);
		assertTrue(host.top() instanceof SigninMenu);
		enterEmail("ann@example.com");
		// There is no chooseHandle here because the server already knows this e-mail, so no handle
		// dialog is expected.
		host.waitFor(() -> again.scrollViewLanding.getVisibility() == View.VISIBLE);
		assertEquals(again, host.top());
		// The same id shows that the second sign-in found the existing user rather than
		// registering another one.
		assertEquals(userId, PreferenceModel.userId);
		assertEquals("ann", PreferenceModel.handle);
		assertEquals("ann@example.com", PreferenceModel.email);
	}

	@Test
	public void emptyEmailOrHandleIsRefusedAndBackingOutLeaves() {
		Landing landing = host.launch(Landing.class);
		// A lone space counts as empty.
		enterEmail(" ");
		assertEquals("Please enter your e-mail", ShadowToast.getTextOfLatestToast());
		enterEmail("cat@example.com");
		Dialog dialog = chooseHandle("");
		assertEquals("Please choose a handle", ShadowToast.getTextOfLatestToast());
		// The dialog stays open after the refusal so that another handle can be typed.
		assertTrue(dialog.isShowing());
		assertFalse(PreferenceModel.hasSessionKey());

		host.back();
		assertTrue(landing.isFinishing());
	}

	@Test
	public void apiErrorBringsSignInBack() {
		signIn("ann@example.com", "ann");
		Landing landing = host.launch(Landing.class);
		assertEquals(landing, host.top());
		// a session the server never made
		PreferenceModel.setSessionCreds(host.app, "0123456789abcdef", "0123456789abcdef");
		host.app.startService(new Intent(host.app, GameStatusUpdateService.class).setAction("now"));
		host.idle();
		assertTrue(host.top() instanceof SigninMenu);
		assertEquals("Oops ... something went wrong", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceModel.hasSessionKey());
	}
}
