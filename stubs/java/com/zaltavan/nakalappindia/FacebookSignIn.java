/*
 * STAND-IN for the Facebook sign-in service, which can't be had here: no Facebook SDK and no
 * network. It asks for the user's name in a dialog and answers an id made from that name.
 */
package com.zaltavan.nakalappindia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public class FacebookSignIn {

	public interface Callback {
		void onSignedIn(String userId, String userName);

		void onCancelled();
	}

	public static void signIn(final Activity activity, final Callback callback) {
		final EditText nameView = new EditText(activity);
		nameView.setHint("Your name");
		new AlertDialog.Builder(activity)
				.setTitle("Sign in with Facebook")
				.setView(nameView)
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameView.getText().toString().trim();
						if (name.isEmpty()) {
							Toast.makeText(activity, "Please enter your name.", Toast.LENGTH_LONG).show();
							signIn(activity, callback);
							return;
						}
						callback.onSignedIn("fb" + (name.toLowerCase().hashCode() & 0x7fffffff), name);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelled();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancelled();
					}
				})
				.show();
	}
}
