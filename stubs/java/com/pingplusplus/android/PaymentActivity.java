// Stand-in for the Ping++ payment activity (com.pingplusplus.android): no payment channel exists here, so a charge comes back unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	/** The answer to every charge ("success"/"fail"/"cancel"/"invalid"); nothing in the app changes it. */
	static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
