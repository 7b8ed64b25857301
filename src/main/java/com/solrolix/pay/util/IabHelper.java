/*
 * Wraps Play's in-app billing service for one-time ("inapp") items. startSetup binds the service
 * and checks support; after that, queryInventoryAsync, launchPurchaseFlow with
 * handleActivityResult, and consumeAsync use it. Query and consume make their binder calls on new
 * background threads and post results back through a main-looper Handler. mAsyncOperation is a
 * single slot shared by inventory queries and purchase flows, so a second one is refused until the
 * first frees it; consume does not take the slot. dispose unbinds the service and resets this
 * state.
 */
package com.solrolix.pay.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.app.PendingIntent;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API version 3). Listeners are called on the UI
 * thread. Only one purchase flow or inventory query runs at a time.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * This version is passed on each of the four service calls made here.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	// Kept as given: purchases are checked by the game's payment server, not by signature here.
	private final String mSignatureBase64;
	/**
	 * The Handler is tied to the main looper so that results computed on worker threads reach
	 * listeners on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private String mAsyncOperation = null;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * This is the request code of the purchase flow in progress; handleActivityResult matches
	 * incoming results against it.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// Setup counts as done only when the service says inapp billing is supported. A
				// binder exception is turned into error 6.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("Setup finished, response " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// This first checks that some service answers the intent, so bindService is not attempted
		// where none exists. Either failure reports response 3 right away, and mServiceConn is
		// cleared so that dispose will not unbind it.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device"));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			// Only a connection that bind accepted is unbound here.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		// Dropping the listener makes any later handleActivityResult return false.
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		if (!startAsync("queryInventory")) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					// Purchases arrive in pages. Each Bundle may carry a continuation token for
					// the next page, and the loop stops on a non-OK response or when no token
					// comes back.
					String continuationToken = null;
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
								ITEM_TYPE_INAPP, continuationToken);
						response = owned.getInt("RESPONSE_CODE");
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						// A non-OK page adds nothing and its code becomes the result, while
						// purchases from earlier pages stay in the inventory.
						if (response == BILLING_RESPONSE_RESULT_OK && data != null) {
							for (String json : data) {
								inventory.addPurchase(new Purchase(json));
							}
						}
						continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (response == BILLING_RESPONSE_RESULT_OK && continuationToken != null);
				} catch (Exception e) {
					logError("queryInventory: " + e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Inventory");
				mHandler.post(new Runnable() {
					public void run() {
						// The slot is freed on the main thread just before the listener runs, so
						// the listener may start another operation.
						mAsyncOperation = null;
						logDebug("Inventory query finished.");
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) throws IllegalStateCheckException {
		// Both checks throw before any service call. The second one leaves the slot with the
		// operation that already holds it.
		if (!mSetupDone) {
			throw new IllegalStateCheckException("IAB helper is not set up.");
		}
		if (!startAsync("launchPurchaseFlow")) {
			throw new IllegalStateCheckException("Another operation is under way: " + mAsyncOperation);
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, developerPayload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// When the buy intent is refused, the slot is freed and the listener is called at
			// once, on this thread, with the service's code.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				mAsyncOperation = null;
				logError("Unable to buy item " + sku + ", response " + response);
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are saved before launching, so handleActivityResult
			// can recognise the result of this request.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result comes back through the activity's onActivityResult, which has to pass it
			// to handleActivityResult to finish the flow and free the slot.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mAsyncOperation = null;
			mPurchaseListener = null;
			logError("launchPurchaseFlow: " + e);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.toString()), null);
		}
	}

	/**
	 * Returns whether the result was of the purchase flow's request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending flow, leaves the result to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener and slot are cleared before calling out, so each flow reports only once and
		// the callback can start a new operation.
		mPurchaseListener = null;
		mAsyncOperation = null;
		// Missing data counts as error 6, while a missing RESPONSE_CODE extra reads as 0, which
		// means OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			logDebug("Purchase not completed, result " + resultCode + ", response " + response);
			// A failed result whose code is 0 is reported as error 6 instead. For example,
			// RESULT_CANCELED with code 0 gives isSuccess false rather than true.
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? BILLING_RESPONSE_RESULT_ERROR : response,
					"Purchase not completed"), null);
			return true;
		}
		try {
			// Purchase throws JSONException on malformed JSON, and that is reported below as error
			// 6 with no purchase.
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
		} catch (Exception e) {
			logError("Bad purchase data: " + purchaseData);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data"), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase by its token on a new thread, without taking the operation slot, and
	 * posts the result to the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					// Any exception, binder or otherwise, becomes error 6 for the listener.
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Takes the single operation slot. It returns false, changing nothing, when another operation
	 * already holds it.
	 */
	private boolean startAsync(String operation) {
		if (mAsyncOperation != null) {
			return false;
		}
		mAsyncOperation = operation;
		return true;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	public void logError(String msg) {
		Log.e(TAG, "In-app billing error: " + msg);
	}
}
