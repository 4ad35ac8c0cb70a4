package com.pingplusplus.android;

/** Test-only switch: makes the Ping++ stand-in answer paid. Nothing in the app can reach it. */
public class PaidPayment {
	public static void set(boolean paid) {
		PaymentActivity.result = paid ? "success" : "cancel";
	}
}
