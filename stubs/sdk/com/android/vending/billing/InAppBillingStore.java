/*
 * Stand-in for the Play Store app's in-app billing service (billing API v3), reached in process
 * through bind() instead of through a bound binder. It takes no payment. Billing is supported,
 * nothing is owned and no SKU has details unless a test's own call says so, and every buy request
 * answers "user cancelled". Only while a test holds the checkout open does a buy request hand out
 * a buy intent; the flow then waits for the activity result the test hands in (addPurchase gives
 * the Intent the store's checkout would return).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStore implements IInAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String ACTION_CHECKOUT = "com.android.vending.billing.PURCHASE";

	private static final Map<String, String> sSkuDetails = new LinkedHashMap<String, String>();
	/** sku to {purchase JSON, signature, purchase token} */
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	private static boolean sCheckoutOpen;

	private final Context mContext;

	private InAppBillingStore(Context context) {
		mContext = context;
	}

	public static IInAppBillingService bind(Context context) {
		return new InAppBillingStore(context.getApplicationContext());
	}

	/**
	 * Lists a SKU with details, as the developer console would.
	 */
	public static void listSku(String sku, String title, String description, String price) {
		Map<String, Object> details = new LinkedHashMap<String, Object>();
		details.put("productId", sku);
		details.put("type", "inapp");
		details.put("price", price);
		details.put("title", title);
		details.put("description", description);
		sSkuDetails.put(sku, new JSONObject(details).toString());
	}

	/**
	 * While open, a buy request hands out a buy intent instead of answering "user cancelled".
	 */
	public static void setCheckoutOpen(boolean open) {
		sCheckoutOpen = open;
	}

	/**
	 * Records a paid purchase (its "productId" and its "token" or "purchaseToken" are read from the
	 * JSON) and gives the result Intent the store's checkout returns for it.
	 */
	public static Intent addPurchase(String purchaseJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(purchaseJson);
		sOwned.put(json.getString("productId"), new String[] { purchaseJson, signature, json.optString("token", json.optString("purchaseToken")) });
		return new Intent()
				.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", purchaseJson)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	public static boolean isOwned(String sku) {
		return sOwned.containsKey(sku);
	}

	public static void reset() {
		sSkuDetails.clear();
		sOwned.clear();
		sCheckoutOpen = false;
	}

	/**
	 * Answers OK for any API version and type, where the Play Store refuses ones it does not
	 * support.
	 */
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (sSkuDetails.containsKey(sku)) {
				details.add(sSkuDetails.get(sku));
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!sCheckoutOpen) {
			result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		} else if (sOwned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		} else {
			Intent checkout = new Intent(ACTION_CHECKOUT)
					.putExtra("sku", sku)
					.putExtra("developerPayload", developerPayload);
			result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, checkout,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	/**
	 * Ignores type and continuationToken and gives every owned SKU in one page with no
	 * INAPP_CONTINUATION_TOKEN, where the Play Store may page.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> owned : sOwned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue()[0]);
			signatures.add(owned.getValue()[1]);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = sOwned.values().iterator(); it.hasNext();) {
			if (it.next()[2].equals(purchaseToken)) {
				it.remove();
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}
