// Stand-in for the Market in-app billing (v2) sample's ResponseHandler: passes the stand-in
// billing's answers to the one registered PurchaseObserver. purchaseResponse is the entry a test
// uses to let a purchase through, as the Market would after a payment.
package ru.lorvitor.fairytale.billing;

public class ResponseHandler {

	private static volatile PurchaseObserver sPurchaseObserver;

	public static void register(PurchaseObserver pObserver) {
		sPurchaseObserver = pObserver;
	}

	public static void unregister(PurchaseObserver pObserver) {
		sPurchaseObserver = null;
	}

	public static void purchaseResponse(Consts.PurchaseState pPurchaseState, String pProductId, String pOrderId, long pPurchaseTime, String pDeveloperPayload) {
		PurchaseObserver observer = sPurchaseObserver;
		// Calls the observer directly with quantity 1; the sample first records the purchase in
		// its database.
		if (observer != null) observer.onPurchaseStateChange(pPurchaseState, pProductId, 1, pPurchaseTime, pDeveloperPayload, pOrderId);
	}

	static void responseCodeReceived(BillingService.RequestPurchase pRequest, Consts.ResponseCode pResponseCode) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) observer.onRequestPurchaseResponse(pRequest, pResponseCode);
	}
}
