package com.velmetor.donutparty.core;

import java.util.HashMap;

/**
 * Result of a store query: the owned purchases and the product listings, both keyed by sku.
 */
public class Inventory {
	private HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	private HashMap<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public Inventory() {
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	// Null when the store returned no listing for the sku.
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/**
	 * Afterwards hasPurchase and getPurchase treat the sku as not owned.
	 */
	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	/**
	 * Keyed by sku, so a second purchase of the same sku replaces the first.
	 */
	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
}
