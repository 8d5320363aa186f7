/*
 * Registration entry screen with two choices: the phone button and the mail button each get their
 * own listener, built with this activity, which opens that way of registering.
 */
package cn.com.prinofen.connect;

import android.os.Bundle;
import android.view.View;

/**
 * 注册页
 * 
 */
public class PrinofenConnectRegister extends BaseActivity {

	@Override
	public final void onDataChanged(int what) {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		View mobileRegisterButton = findViewById(R.id.phone_register);
		mobileRegisterButton
				.setOnClickListener(new OpenMobileRegisterListener(this));

		View mailRegisterButton = findViewById(R.id.mail_register);
		mailRegisterButton.setOnClickListener(new OpenMailRegisterListener(
				this));
	}
}
