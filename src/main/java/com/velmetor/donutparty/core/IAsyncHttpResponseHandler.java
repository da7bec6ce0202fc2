/*
 * Receives an HTTP request's result: status code and body, plus a Throwable on failure.
 */
package com.velmetor.donutparty.core;

public interface IAsyncHttpResponseHandler {
	void onSuccess(int statusCode, byte[] responseBody);
	
	void onFailure(int statusCode, byte[] responseBody, Throwable e); 
}
