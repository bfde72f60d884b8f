// Stand-in for the Market in-app billing (v2) sample's PurchaseObserver: the callbacks the stand-in
// billing calls, on the thread of the call that caused them (there is no Market to answer later).
package ru.lorvitor.fairytale.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

	/**
	 * Ignores both arguments; the sample's observer posts its callbacks through this Handler.
	 */
	public PurchaseObserver(Activity pActivity, Handler pHandler) {
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload, String orderId);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
