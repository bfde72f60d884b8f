/*
 * Sets up in-app billing on its own background looper thread and turns purchase callbacks into
 * granted goods. The constructor starts that thread, which creates the purchase observer, the
 * BillingService and the ResponseHandler registration, so mBillingService and
 * mGamePurchaseObserver stay null until the thread has run. onStart and onStop register and
 * unregister the observer around the activity's lifecycle. A PURCHASED state change for a new
 * order id is passed to GameBillingProducts. A successful restore-transactions response sets a
 * preference flag.
 */
package ru.lorvitor.fairytale.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ru.lorvitor.fairytale.GameActivity;

public class GameBilling {
	
    /**
     * The Android activity that owns the billing.
     */
    private Activity mContext;

    /**
     * An object that communicates with Android Market.
     */
    private BillingService mBillingService;

    /**
     * A {@link PurchaseObserver} is used to get callbacks when
     * Android Market sends messages to this application.
     */
    private GamePurchaseObserver mGamePurchaseObserver;
    
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    
    private static final String DB_INITIALIZED = "db_initialized";
    
    /**
     * Holds only the most recent granted order id. It starts empty, so the first PURCHASED
     * notification is never filtered out.
     */
    private String mPurchaseOrderId = "";
    
    private static final String TAG = "Billing";
    
    public GameBilling(Activity pContext){
    	
    	mContext = pContext;
    	// Forces the product table to be built before any purchase callback can look items up.
    	GameBillingProducts.getInstance();
    	     
    	// The billing service gets its own looper thread
    	new Thread(new Runnable() {
    	public void run() {
   	        // prepare must run before new Handler(), so that the observer's handler is bound to
   	        // this thread's looper.
   	        Looper.prepare();
   	     	mGamePurchaseObserver = new GamePurchaseObserver(mContext, new Handler());
   	     	setBillingService(new BillingService());
   	        getBillingService().setContext(mContext);

  	        ResponseHandler.register(mGamePurchaseObserver);
   	        // Blocks for the life of the thread and dispatches the messages posted to the
   	        // observer's handler.
   	        Looper.loop();
    		} 
        }).start();
    }
    
    public void bind() {
    }
    
    public void unBind() {
       getBillingService().unbind();
    }
    
    public void onStart() {
        ResponseHandler.register(mGamePurchaseObserver);
    }
    
    public void onStop() {
        ResponseHandler.unregister(mGamePurchaseObserver);
    }

    public void setBillingService(BillingService mBillingService) {
		this.mBillingService = mBillingService;
	}

	public BillingService getBillingService() {
		return mBillingService;
	}
	
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class GamePurchaseObserver extends PurchaseObserver {
        public GamePurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
	    	if (!supported){
	    		// Callbacks arrive on the billing thread, and a Toast has to be shown from the UI
	    		// thread.
	    		GameActivity.getInstance().runOnUiThread(new Runnable() {
	    			   public void run() {
	    	           Toast.makeText(GameActivity.getInstance(), "Billing does not supported", 2500).show();
	    			  }
	    		});
	    	}
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState pPurchaseState, String pItemId,
                int pQuantity, long pPurchaseTime, String pDeveloperPayload, String pOrderId) {
        	// Ignore repeated notifications for the same order
        	if ((pPurchaseState == Consts.PurchaseState.PURCHASED) && !mPurchaseOrderId.equals(pOrderId)){
        		// The id is recorded before the goods are granted, so a repeat of the same order
        		// that arrives while doHandlePurchase runs is also ignored.
        		mPurchaseOrderId = pOrderId;
        		GameBillingProducts.getInstance().doHandlePurchase(pItemId);
        	}
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // getPreferences returns the activity's own private preference file, so the flag
                // is visible only through this same activity class.
                SharedPreferences prefs = mContext.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }      
    }
}
