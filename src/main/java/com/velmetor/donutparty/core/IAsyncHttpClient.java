/*
 * Asynchronous HTTP client: GET and POST with caller-supplied headers, plus image fetches, each
 * reporting to an IAsyncHttpResponseHandler.
 */
package com.velmetor.donutparty.core;

import java.util.HashMap;

public interface IAsyncHttpClient {
	void get(String url, HashMap<String, String> headers, IAsyncHttpResponseHandler responseHandler); 
	
	void post(String url, HashMap<String, String> headers,
			String contentTypeHeader, String body, IAsyncHttpResponseHandler responseHandler);

	void getImage(String url, IAsyncHttpResponseHandler responseHandler);
}
