package jp.elritec.DGuns5.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data JSON that the billing service returns with its
 * signature.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;

	/**
	 * The signature is not kept. optString yields "" for a missing key, so absent fields read as
	 * empty, not null.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// "token" is preferred, with "purchaseToken" as the fallback; if both are missing the
		// token is "".
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
}
