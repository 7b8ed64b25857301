/*
 * Runs the Google Play in-app billing flow and has a remote server confirm each purchase before it
 * is credited. A lazily created singleton holds the activity, GL surface view, HTTP worker and
 * IabHelper. These are set by init, which must run before any other call. After billing setup
 * succeeds, every purchase still in the inventory is posted to the check URL. A new purchase is
 * launched on the UI thread and posted the same way. The shared observer hands check replies to
 * checkSucceed, which credits, consumes and finishes an order, or only consumes it, according to
 * the server's error code.
 */
package com.solrolix.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solrolix.pay.util.DataProvider;
import com.solrolix.pay.util.IabHelper;
import com.solrolix.pay.util.IabResult;
import com.solrolix.pay.util.Inventory;
import com.solrolix.pay.util.Purchase;
import com.solrolix.util.net.DHSimpleHttpObserver;
import com.solrolix.util.net.DHSimpleHttpThread;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DHGooglePaymentManager
{
	/**
	 * The observer compares a response type against this string with equals to tell check replies
	 * from finish replies; any other URL counts as finish.
	 */
	final static String GOOGLE_PAYMENT_CHECK_URL 	= "http://payment.example:8101/google_play/check";
	final static String GOOGLE_PAYMENT_FINISH_URL 	= "http://payment.example:8101/google_play/finish";
	
	private String _base64EncodedPublicKey;
	/**
	 * Passed unchanged to launchPurchaseFlow as the activity request code.
	 */
	private int _purchaseRequestCode;
	private Activity _activity;
	/**
	 * Handed to Payment.paidOk so the credit callback is queued onto this view's GL thread.
	 */
	GLSurfaceView _glSurfaceView;
	/**
	 * Created and started in init; every check and finish request is posted through it.
	 */
	DHSimpleHttpThread _thread;
	/**
	 * Only one dialog is tracked; startWaiting dismisses the current one before replacing it.
	 */
	private ProgressDialog mWaitingDialog;


	/**
	 * Starts true, so purchase attempts go to the helper even before setup finishes. It becomes
	 * false when setup fails or the helper was disposed meanwhile. Nothing in this class sets it
	 * back to true.
	 */
	private boolean supportPurchase = true;
	private IabHelper mHelper;
	/**
	 * Created on first getInstance; the creation is not synchronized.
	 */
	private static DHGooglePaymentManager _instance = null;
	
	private DHGooglePaymentManager() {
	}
	
	/**
	 * Needs init to have run and destroy not to have run, because mHelper is dereferenced without
	 * a null check.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public static DHGooglePaymentManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new DHGooglePaymentManager();
		}
        return _instance;
	}
	
	/**
	 * Fields are stored before initPurchase because the helper and DataProvider read _activity.
	 * The HTTP thread is started before setup, so the inventory checks have a worker to post to.
	 */
	public void init(String base64EncodedPublicKey, int purchaseRequestCode, Activity activity, GLSurfaceView glSurfaceView)
	{
		_base64EncodedPublicKey = base64EncodedPublicKey;
		_purchaseRequestCode = purchaseRequestCode;
		_activity = activity;
		_glSurfaceView = glSurfaceView;
		_thread = new DHSimpleHttpThread();
		_thread.init();
		initPurchase();
	}

	/**
	 * Setting mHelper to null is what the pending setup, inventory and consume callbacks test to
	 * stop early.
	 */
	public void destroy()
	{	
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	private void initPurchase()
	{
		// DataProvider must be ready before any check reply reaches paidOk, which calls
		// DataProvider.getDP().
		DataProvider.init(_activity);
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(_activity, _base64EncodedPublicKey);
		
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
               // A failed setup turns purchase() into the "billing not supported" dialog.
               if (!result.isSuccess()) {
            	   supportPurchase = false;
            	   return;
               }

               // Have we been disposed of in the meantime? If so, quit.
               if (mHelper == null) {
            	   supportPurchase = false;
            	   return;
               }

               // IAB is fully set up. Now, let's get an inventory of stuff we own.
               mHelper.queryInventoryAsync(mGotInventoryListener);
            }
		});
	}
	
	/**
	 * Every purchase still in the inventory is posted to the server check again, so a purchase
	 * left unconsumed by an earlier run is verified anew. No waiting dialog is shown for these
	 * checks.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null || result.isFailure()) return;
            
            List<Purchase> list = inventory.getAllPurchases();
            Iterator<Purchase> iterator = list.iterator();
            
            while (iterator.hasNext())
            {
            	Purchase purchase = iterator.next();
            	checkPayment(purchase);
            }
		}
	};
	
	/**
	 * Callable from any thread; the work is moved to the UI thread because the purchase flow and
	 * its dialogs start activities and windows.
	 */
	public void purchase(final String itemId, final String developerPayload)
	{		
      	// Only logs whether _activity is null; a null value would throw on the next line.
      	Log.e("dh", "purchase:" + (_activity == null));
      	_activity.runOnUiThread(new Runnable(){  
      		  public void run(){  
      			buyItemInMainThread(itemId, developerPayload); 
      		  }
      	});
	}
	
	private void buyItemInMainThread(String itemId, String developerPayload)
	{	

		// Any exception from launching the flow is caught and dropped, so the caller gets no
		// feedback.
		try
		{
			if (supportPurchase)
			{
				mHelper.launchPurchaseFlow(_activity, itemId, _purchaseRequestCode, mPurchaseFinishedListener, developerPayload);
			}
			else
			{
				mHelper.logError("supportPurchase false");
				alertBillingNotSupport();
			}
		}
		catch (Exception e) {
			
		}
	}
		
	// Callback for when a purchase is finished; the purchase is then checked with the server
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{ 	

			// A failed or cancelled purchase returns before any dialog is shown or request is
			// made.
			if (result.isFailure())
			{
				return;
			}
	    
			// The dialog is shown before the request, and the check branches of the observer and
			// checkSucceed dismiss it.
			startWaiting();
			checkPayment(purchase);
        }	
    };

	public void startWaiting() {
		Log.e("cocos2d", "startWaiting");
		// Dismisses the previous dialog first, so its reference is not overwritten while it is
		// still on screen.
		stopWaiting();
		mWaitingDialog = new ProgressDialog(_activity);
		mWaitingDialog.show();
	}
	
	public void stopWaiting() {
		Log.e("cocos2d", "stopWaiting");
		// The null check lets stopWaiting be called before any dialog exists.
		if (mWaitingDialog != null && mWaitingDialog.isShowing())
			mWaitingDialog.dismiss();
	}
	
	/**
	 * Shared by check and finish requests; the purchase is passed through the HTTP thread and
	 * comes back as context.
	 */
	DHSimpleHttpObserver observer = new DHSimpleHttpObserver() {
		@Override
		public void onAsyncHttpComplete(String type, boolean suc, String result,
				Purchase purchase) {
			
			// Replaces the URL with a short label used by the branches below.
			if(type.equals(GOOGLE_PAYMENT_CHECK_URL)) {
				type = "check";
			} else {
				type = "finish";
			}
			Log.e("dh", "type=" + type + ", succeed=" + suc + ", result=" + result);
			
			// For a failed request or a missing purchase, only a check reply clears the dialog;
			// finish replies are logged and dropped in every case.
			if (suc == false) {
				if(type.equals("check")) {
					stopWaiting();
				} 
				return;
			}
			
			if (purchase == null) {
				if(type.equals("check")) {
					stopWaiting();
				} 
				return;
			}

			if (type.equals("check") == true) {
				checkSucceed(result, purchase);
				// checkSucceed has already dismissed the dialog; the second call finds it not
				// showing and does nothing.
				stopWaiting();
			}
		}
		
	};
	
	/**
	 * The body is a single form field "data" holding the JSON built by genPostJsonString.
	 */
	void checkPayment(Purchase purchase) {
		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("data", genPostJsonString(purchase)));
		Log.e("dh", "check_payment");
		_thread.postAsyncRequest(GOOGLE_PAYMENT_CHECK_URL, list, purchase, observer);
	}
	
	/**
	 * The finish request carries only the order id.
	 */
	void finishPayment(Purchase purchase) {
		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("orderId", purchase.getOrderId()));
		Log.e("dh", "finish_payment");
		_thread.postAsyncRequest(GOOGLE_PAYMENT_FINISH_URL, list, purchase, observer);
	}
	
	private String genPostJsonString(Purchase purchase) {
		JSONObject jsonObj = new JSONObject();
		// Starts as "{}", so if any put throws, the method returns an empty object rather than a
		// partly filled one.
		String result = jsonObj.toString();

		try {
			jsonObj.put("orderId", purchase.getOrderId());
			// Holds an empty string when no device ID can be read.
			jsonObj.put("did", getIMEI(_activity));
			jsonObj.put("product_id", purchase.getSku());
			jsonObj.put("package", _activity.getPackageName());
			jsonObj.put("token", purchase.getToken());
			result = jsonObj.toString();
		} catch (JSONException e) {
			// nothing to do...
		}
		Log.e("dh", "orderId=" + purchase.getOrderId());

		return result;
	}
	
	/**
	 * Returns "" when the device ID is null or the lookup throws.
	 */
	static String getIMEI(Context context)
	{
		String result = "";	
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);		
			result = telephonyManager.getDeviceId();
			
			if (result == null)
				result = "";
		}
		catch (Exception e)
		{
			result = "";
		}

		return result;
	}

	// Handles the server's check response, which carries an "error" code
	void checkSucceed(String result, Purchase purchase) {
		try {
			// A body that is not JSON lands in the catch, which clears the dialog.
			JSONObject jsonObj = new JSONObject(result);
			// Codes other than 0 and -1 leave the purchase unconsumed, so the next inventory query
			// after setup posts it for checking again.
			if (jsonObj.has("error")) {
				// The value must be a JSON integer; another type raises ClassCastException, which
				// the JSONException catch does not handle.
				Integer error = (Integer)jsonObj.get("error");
				
				if (error.intValue() == 0) {
					// 购买已完成, 实际购买还需要finish一下
					paidOk(purchase);
					// Consuming the item lets it be bought again; the outcome is only logged.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					finishPayment(purchase);
				} else if (error.intValue() == -1) {
					// 购买未完成, 需要重新消费掉并等待重新请求
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			} else {
				Log.e("dh", "error=null");
			}
			stopWaiting();
						
		} catch (JSONException e) {
			Log.e("dh", "JSONException");
			stopWaiting();
		}
			
	}
	
	/**
	 * Only logs the result; a failed consume is not retried here.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("dh", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isSuccess()) {
				Log.d("dh", "Consumption successful. Provisioning.");
			}
			else {
				Log.e("dh", "Error while consuming: " + result);
			}
			Log.d("dh", "End consumption flow.");
		}
	};
	
	
	/**
	 * Credits the order only when checkBillID accepts its id. It passes the SKU and the developer
	 * payload, which holds the game pay code set in Payment.pay.
	 */
	public void paidOk(Purchase purchase)
	{
		String orderId = purchase.getOrderId();
		
		if (DataProvider.getDP().checkBillID(orderId)) {
			Payment.paidOk(purchase.getSku(), purchase.getDeveloperPayload(), _glSurfaceView);
		}
	}
	
	void alertBillingNotSupport()
	{
	    // Placeholders in the help URL are filled from the default locale, e.g. en_US turns %lang%
	    // into "en" and %region% into "us".
	    final Uri helpUri = Uri.parse(replaceLanguageAndRegion(_activity.getString(R.string.help_url)));
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
	    builder.setTitle(R.string.billing_not_supported_title);
	    builder.setMessage(R.string.billing_not_supported_message);
	    builder.setCancelable(false);
	    builder.setPositiveButton(android.R.string.ok, null);
	    // The negative button opens the help URL in a viewer; the positive button just closes the
	    // dialog.
	    builder.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
		        _activity.startActivity(intent);
		    }
		});
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private String replaceLanguageAndRegion(String str)
	{
	    if (str.contains("%lang%") || str.contains("%region%"))
	    {
	        Locale locale = Locale.getDefault();
	        String language = locale.getLanguage().toLowerCase();
	        String region = locale.getCountry().toLowerCase();
	        str = str.replace("%lang%", language);
	        str = str.replace("%region%", region);
		}
	    
	    return str;
	}
	
}
