package com.zaltavan.nakalappindia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zaltavan.nakalappindia.database.userInfo;
import com.zaltavan.nakalappindia.database.userInfoProvider;

/**
 * Signs the user in with Facebook and stores who it is where the upload screens read it. Ends with
 * RESULT_OK once signed in, or RESULT_CANCELED with nothing stored.
 */
public class FacebookLogin extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSignIn.signIn(this, new FacebookSignIn.Callback() {
			@Override
			public void onSignedIn(String userId, String userName) {
				SharedPreferences.Editor editor = getSharedPreferences("MimicMainActivity", MODE_PRIVATE).edit();
				editor.putString("FACEBOOK_USER_ID", userId);
				editor.putString("FACEBOOK_USER_NAME", userName);
				editor.commit();

				userInfoProvider.getInstance(FacebookLogin.this).addUserinfo(new userInfo(userId, "", userName));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onCancelled() {
				finish();
			}
		});
	}
}
