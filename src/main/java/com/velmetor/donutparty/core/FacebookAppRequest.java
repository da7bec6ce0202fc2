package com.velmetor.donutparty.core;

/**
 * A Facebook app request (life gift or life ask) read from the Graph API. The data field is
 * "true" for a gift and "false" for an ask.
 */
public class FacebookAppRequest {
	private String mId;
	private String mCreatedTime;
	private String mAppId;
	private String mAppName;
	private String mToName;
	private String mToId;
	private String mFromName;
	private String mFromId;
	private String mMessage;
	private String mData;

	/**
	 * Filled through the setters as the request is read; fields that are never set stay null.
	 */
	public FacebookAppRequest() {
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setCreatedTime(String createdTime) {
		mCreatedTime = createdTime;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public void setToName(String toName) {
		mToName = toName;
	}

	public void setToId(String toId) {
		mToId = toId;
	}

	public void setFromName(String fromName) {
		mFromName = fromName;
	}

	public String getFromId() {
		return mFromId;
	}

	public void setFromId(String fromId) {
		mFromId = fromId;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public boolean isGiftLife() {
		// Null data, as on a request without a data field, is not a gift; neither is any value
		// other than "true".
		return "true".equals(mData);
	}
}
