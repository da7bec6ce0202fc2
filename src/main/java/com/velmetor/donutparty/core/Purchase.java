/*
 * An immutable record of one store purchase, built once from the parsed purchase data and its
 * signature; only six of its fields have getters. The raw JSON and the signature are kept exactly
 * as received, because the store's signature is checked over those exact bytes. The token is the
 * value sent back to the store when the purchase is consumed.
 */
package com.velmetor.donutparty.core;

/**
 * One store purchase record. Keeps the raw JSON and its signature for later verification.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mOrderId;
	private final String mPackageName;
	private final String mSku;
	private final long mPurchaseTime;
	private final int mPurchaseState;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mSignature;

	/**
	 * Every argument is stored as given; nothing is parsed or checked here.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String orderId, String packageName, String sku,
			long purchaseTime, int purchaseState, String developerPayload, String token, String signature) {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mOrderId = orderId;
		mPackageName = packageName;
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mPurchaseState = purchaseState;
		mDeveloperPayload = developerPayload;
		mToken = token;
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getSignature() {
		return mSignature;
	}
}
