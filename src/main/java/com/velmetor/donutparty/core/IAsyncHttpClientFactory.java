/*
 * Makes HTTP clients and reports connectivity; IABMgr checks hasConnection before querying
 * products.
 */
package com.velmetor.donutparty.core;

public interface IAsyncHttpClientFactory {
	IAsyncHttpClient makeClient();

    void setConnectionStatusListener(IConnectionStatusListener listener);
    
	boolean hasConnection(); 
}
