package jp.elritec.DGuns5.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the user owns, by SKU.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	/**
	 * Keyed by SKU: a second purchase of the same SKU replaces the first.
	 */
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
