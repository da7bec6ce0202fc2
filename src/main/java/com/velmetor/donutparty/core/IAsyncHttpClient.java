package com.velmetor.donutparty.core;

import java.util.HashMap;

/**
 * Asynchronous HTTP calls. The results arrive through the given response handler.
 */
public interface IAsyncHttpClient {
	void get(String scriptName, HashMap<String, String> params, IAsyncHttpResponseHandler responseHandler); 
	
	void post(String scriptName, HashMap<String, String> params,
			String contentTypeHeader, String string, IAsyncHttpResponseHandler responseHandler);

	void getImage(String scriptName, IAsyncHttpResponseHandler responseHandler);
}
