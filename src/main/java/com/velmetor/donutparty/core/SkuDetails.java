/*
 * An immutable product listing built from one entry of the store's details list, which Inventory
 * keys by getSku. Only the sku, price, title and description can be read back; the raw JSON and
 * both type fields are stored but have no getters.
 */
package com.velmetor.donutparty.core;

/**
 * A store product listing; the price is the store's formatted price text.
 */
public class SkuDetails {
	private final String mItemType;
	private final String mJson;
	private final String mSku;
	private final String mType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String itemType, String jsonSkuDetails, String sku, String type, String price,
			String title, String description) {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		mSku = sku;
		mType = type;
		mPrice = price;
		mTitle = title;
		mDescription = description;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
