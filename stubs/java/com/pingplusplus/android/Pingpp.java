// Stand-in for the Ping++ client (com.pingplusplus.android): starts the payment activity with the charge.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
	/** The result comes back to onActivityResult under this code, with extra "pay_result". */
	public static final int REQUEST_CODE_PAYMENT = 1;

	public static void createPayment(Activity activity, String charge) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
}
