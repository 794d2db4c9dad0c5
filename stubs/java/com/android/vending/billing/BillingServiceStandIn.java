// A plain stand-in for Google Play's in-app billing service (a billing service, not rebuilt). It
// answers unpaid: billing is supported, nothing is owned, its purchase screen answers "cancelled",
// and consuming what is not owned fails. Only a test's own call to own() gives it an owned,
// signed purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> owned = new LinkedHashMap<>();   // sku -> {data, signature, token}
    private String requestedSku;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** The test's own call: the user now owns this signed purchase. */
    public synchronized void own(String purchaseData, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        owned.put(o.getString("productId"), new String[]{purchaseData, signature, o.getString("purchaseToken")});
    }

    /** What the purchase screen hands back for the last buy intent: the purchase if it is owned by now. */
    public synchronized Intent purchaseScreenResult() {
        String[] p = owned.get(requestedSku);
        if (p == null) return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", p[0]).putExtra("INAPP_DATA_SIGNATURE", p[1]);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /**
     * continuationToken is ignored: every owned item comes in one Bundle with no
     * INAPP_CONTINUATION_TOKEN, where the real service may split a long list across calls.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle b = new Bundle();
        if (owned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return b;
        }
        requestedSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
