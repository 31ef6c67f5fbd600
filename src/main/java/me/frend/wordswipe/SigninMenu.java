/*
 * Signs the player in by e-mail or Facebook and hands the session back to the caller. Both routes
 * end in check, which asks the server whether the e-mail or Facebook id is registered. A known
 * user goes straight to signedIn with the session the server returns; a new one first picks a
 * handle and is registered. signedIn stores identity and session in PreferenceModel and finishes
 * with RESULT_SIGNED_IN. The clientId made in onCreate is sent as device_id in every request, so
 * it must exist before either button is used.
 */
package me.frend.wordswipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.UUID;

import me.frend.wordswipe.api.CheckDeviceAndUser;
import me.frend.wordswipe.api.RegisterNewUser;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sign in by e-mail or Facebook; a new user chooses a handle first.
 */
public class SigninMenu extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);

		// the server knows this device by clientId: make one once and keep it
		PreferenceModel.loadPreferences(this);
		if (TextUtils.isEmpty(PreferenceModel.clientId)) {
			PreferenceModel.clientId = UUID.randomUUID().toString();
			PreferenceModel.savePreferences(this);
		}
	}

	public void onEmailClicked(View v) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		new AlertDialog.Builder(this)
				.setTitle(R.string.email_prompt)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = input.getText().toString().trim();
						// An empty e-mail only shows a toast; the prompt has already closed, so
						// the player taps the button again.
						if (email.length() == 0) {
							toast("Please enter your e-mail");
						} else {
							check("email", email);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void onFacebookClicked(View v) {
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// The callback also runs for session states short of opened; only an opened
				// session goes on to the Graph request.
				if (!session.isOpened()) {
					return;
				}
				Request.newGraphPathRequest(session, "me", new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						// A failed Graph request gives no user object, and the sign-in ends here
						// with a toast.
						GraphUser user = response.getGraphObjectAs(GraphUser.class);
						if (user == null) {
							toast("Facebook sign in failed");
							return;
						}
						// fbName is stored here because register reads it from PreferenceModel
						// when this turns out to be a new user.
						PreferenceModel.fbId = user.getId();
						PreferenceModel.fbName = user.getName();
						check("fb_id", user.getId());
					}
				}).executeAsync();
			}
		});
	}

	// name is "email" or "fb_id"
	protected void check(final String name, final String value) {
		new CheckDeviceAndUser() {
			@Override
			protected void onResponseReceived(ResponseType rt) {
				// A registered user's id, handle, session key and iv all come in this same answer,
				// so no second request is needed.
				if (rt.email_is_registered) {
					signedIn(name, value, rt.user_id, rt.handle, rt.sk, rt.iv);
				} else {
					chooseHandle(name, value);
				}
			}

			@Override
			protected void onErrorResponseReceived() {
				toast("Sign in failed");
			}
		}.execute(new BasicNameValuePair(name, value),
				new BasicNameValuePair("device_id", PreferenceModel.clientId));
	}

	protected void chooseHandle(final String name, final String value) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.choosehandle);
		final EditText edittextHandle = (EditText) dialog.findViewById(R.id.edittextHandle);
		dialog.findViewById(R.id.dialogChooseHandleButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String handle = edittextHandle.getText().toString().trim();
				// The dialog stays open on an empty handle, so the player can type again.
				if (handle.length() == 0) {
					toast("Please choose a handle");
				} else {
					register(name, value, handle, dialog);
				}
			}
		});
		dialog.show();
	}

	protected void register(final String name, final String value, final String handle, final Dialog dialog) {
		RegisterNewUser request = new RegisterNewUser() {
			@Override
			protected void onResponseReceived(long userId, String sessionKey, String sessionIv) {
				dialog.dismiss();
				signedIn(name, value, userId, handle, sessionKey, sessionIv);
			}

			// e.g. the handle is taken: the dialog stays for another try
			@Override
			protected void onErrorResponseReceived() {
				toast("Could not register that handle");
			}
		};
		BasicNameValuePair id = new BasicNameValuePair(name, value);
		BasicNameValuePair h = new BasicNameValuePair("handle", handle);
		BasicNameValuePair device = new BasicNameValuePair("device_id", PreferenceModel.clientId);
		// Only the Facebook route sends fb_name, the one onFacebookClicked stored.
		if (name.equals("fb_id")) {
			request.execute(id, new BasicNameValuePair("fb_name", PreferenceModel.fbName), h, device);
		} else {
			request.execute(id, h, device);
		}
	}

	protected void signedIn(String name, String value, long userId, String handle, String sk, String iv) {
		PreferenceModel.userId = userId;
		PreferenceModel.handle = handle;
		// Each route clears the other route's identity: a Facebook sign-in empties email, and an
		// e-mail sign-in empties fbId.
		if (name.equals("fb_id")) {
			PreferenceModel.email = "";
		} else {
			PreferenceModel.email = value;
			PreferenceModel.fbId = "";
		}
		// Saved before setResult and finish, so the session is in place by the time the caller
		// handles RESULT_SIGNED_IN.
		PreferenceModel.setSessionCreds(this, sk, iv);
		setResult(RESULT_SIGNED_IN);
		finish();
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login runs in an activity of its own; passing its result to the active
		// session completes openActiveSession and fires its status callback.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
