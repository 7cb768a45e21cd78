// Stand-in for the in-app billing glue's constants.
package com.android.vending.billing;

public class Consts {
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState a(int index) {
			return values()[index];
		}

		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
