/*
 * Launcher screen for the driver login. It fills the driver number and license fields from the
 * default shared preferences when a saved driver number exists, and ticks "remember" in that case.
 * Pressing login hands the typed values and the remember flag to LoginTask, which does the
 * checking and the saving.
 */
package com.tellario.android.deliverymanager.judeadeva;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tellario.android.deliverymanager.judeadeva.helpers.LoginTask;

/**
 * The launcher. Shows the driver number and license that LoginTask remembered, and logs in with
 * what is typed.
 */
public class Login extends SherlockActivity {
	EditText drivernum, license;
	CheckBox remember;
	Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fades in over the previous screen instead of using the default transition.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.login);

		ActionBar ab = getSupportActionBar();
		ab.setTitle("Parcel Runner");
		ab.setSubtitle("Driver Login");
		ab.setLogo(R.drawable.ee_logo_icon);

		drivernum = (EditText) findViewById(R.id.login_drivernum);
		license = (EditText) findViewById(R.id.login_license);
		remember = (CheckBox) findViewById(R.id.login_remember);
		login = (Button) findViewById(R.id.login_button);

		// LoginTask keeps these keys only when "remember" was checked.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A null default tells "nothing saved" apart from a saved empty string.
		String savedDrivernum = sp.getString("drivernum", null);
		if (savedDrivernum != null) {
			drivernum.setText(savedDrivernum);
			license.setText(sp.getString("license", ""));
			// Ticking the box keeps the login remembered on the next attempt unless the driver
			// unticks it.
			remember.setChecked(true);
		}

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task takes the driver number first and the license second.
				new LoginTask(Login.this, remember.isChecked()).execute(
						drivernum.getText().toString(), license.getText().toString());
			}
		});
	}
}
