/*
 * Wraps the in-app billing service, API version 3, for the app. startSetup binds the service, and
 * the connection callback reports whether in-app items are supported. queryInventoryAsync and
 * consumeAsync make their blocking remote calls on a new thread and post the result to the main
 * looper through mMainHandler, so listeners run on the main thread. launchPurchaseFlow starts the
 * service's buy screen, and its answer must be passed back through handleActivityResult. Owned
 * purchases are added to the inventory only after verifyPurchase accepts their signature, and a
 * bought purchase is reported as success only after the same check.
 */
package jp.elritec.DGuns5.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the in-app billing service (version 3): setup, the owned purchases, the purchase flow and
 * consuming. Every purchase's signature is checked against the app's public key before it is
 * accepted.
 */
public class IabHelper {
	/**
	 * Codes the service itself returns; 0 is success, and IabResult.isSuccess compares against it.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes below zero are made by this class for local failures: a failed remote call, unparsable
	 * data, a bad signature, an unsent intent or an unexpected purchase answer.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item type passed to every service call, so only one-time in-app products are queried, bought
	 * and consumed.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	boolean mDebugLog = false;
	Context mContext;
	String mSignatureBase64;
	/**
	 * Null until onServiceConnected sets it, and null again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so the results that the worker threads post here reach listeners
	 * on the main thread.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request code and listener of the purchase in flight; handleActivityResult matches on both,
	 * then clears the listener so one purchase is reported once.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Stores the application context, not ctx itself; it is used for binding and for the
		// package name sent on each call.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and reports whether in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The setup listener is called from this callback once the bind has connected, not from
		// startSetup itself.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface can give null; that case is reported as billing unavailable.
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// Any nonzero answer becomes the result code, so for example an answer of 3
					// gives a failed IabResult with the "not supported" message.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The bind intent names its package explicitly, so only that package's service can answer
		// it.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no connection callback follows, so the listener is told
		// here, and mServiceConn is cleared so dispose will not unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// A second call finds mServiceConn null and only clears the fields; clearing
		// mPurchaseListener makes any later handleActivityResult return false.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Fetches the owned purchases off the main thread and hands them to the listener on it. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// getPurchases blocks on a remote call, so it runs here, off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If a later page fails, purchases accepted from earlier pages stay in inv and
				// reach the listener together with the error result.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}, "IabHelper-query").start();
	}

	/**
	 * Pages through the owned purchases. The first call passes a null token, and each later call
	 * passes the previous page's INAPP_CONTINUATION_TOKEN. The loop ends when that token is null
	 * or empty, or returns at once on any nonzero response code.
	 */
	IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCodeFromBundle(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < dataList.size(); i++) {
				// Data and signature are paired by index; a pair whose signature fails is logged
				// and left out, never added.
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} else {
					logDebug("Purchase signature verification FAILED, not accepted: " + dataList.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Starts the service's buy intent; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// While the service is not connected the listener gets BILLING_UNAVAILABLE with a null
			// purchase, and nothing is started.
			if (mService == null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing is not set up."), null);
				return;
			}
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once a valid buy intent exists, just before the screen starts, so
			// handleActivityResult will accept this request code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			// The purchase screen never started, so no result will come back for this listener; it
			// is cleared and answered directly.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the purchase screen's result; returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code or when no purchase is pending, leaving the
		// result to the caller. The listener is taken and cleared before any outcome is reported,
		// so a repeated result is ignored.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, as getResponseCodeFromBundle decides.
		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Four outcomes: paid with OK is parsed and verified; RESULT_OK with another code reports
		// that code; RESULT_CANCELED reports USER_CANCELED; any other result code is unknown.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsed before the signature check so that the failure message can name the SKU;
				// on a failed check the listener still gets the parsed purchase, but with the
				// VERIFICATION_FAILED result.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Consumes the purchase off the main thread and reports on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Consumes by the purchase token; the service's answer becomes the result
					// code, with a message naming the SKU.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult r = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	/** Checks the purchase data's SHA1withRSA signature against the app's public key. */
	boolean verifyPurchase(String signedData, String signature) {
		// The key is decoded again on every check. Any exception, such as bad base64, a bad key or
		// a null argument, returns false, so callers treat the purchase as unverified.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * A null bundle or a missing RESPONSE_CODE counts as OK. An Integer is returned as it is, and
	 * a Long is narrowed to int. Any other type gives BAD_RESPONSE: a Long 7 gives 7, a String "0"
	 * gives -1002.
	 */
	static int getResponseCodeFromBundle(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer) return (Integer) o;
		if (o instanceof Long) return (int) ((Long) o).longValue();
		return IABHELPER_BAD_RESPONSE;
	}

	void logDebug(String msg) {
		// Writes to the log only after enableDebugLogging(true).
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
