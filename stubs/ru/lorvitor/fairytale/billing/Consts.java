// Stand-in for the Market in-app billing (v2) sample's Consts: the purchase states and the
// response codes that the stand-in billing answers with.
package ru.lorvitor.fairytale.billing;

public class Consts {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
