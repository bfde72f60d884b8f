// Stand-in for the Market in-app billing (v2) sample's BillingService (no Market): there is no
// service to bind, and every purchase request is answered at once as cancelled by the user, so
// nothing is ever paid for. Only a test's own ResponseHandler.purchaseResponse can report a
// purchase.
package ru.lorvitor.fairytale.billing;

import android.content.Context;

public class BillingService {

	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}

	public void setContext(Context pContext) {
	}

	/**
	 * Does nothing here; the sample's unbind unbinds from the Market billing service.
	 */
	public void unbind() {
	}

	public boolean requestPurchase(String pProductId, String pItemType, String pDeveloperPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(), Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}
}
