/*
 * Billing service driven by IABMgr, which sets the listener before startSetupAsync; each
 * operation's result comes back through IIABServiceListener.
 */
package com.velmetor.donutparty.core;

import java.util.List;

public interface IIABService {	
    void setServiceListener(IIABServiceListener listener); 
    
	void startSetupAsync(); 
	
	void fetchProductInfoAsync(boolean queryDetails, List<String> additionalSkus);
	
	void launchPurchase(String sku, String dpl); 
	
	void consumePurchase(Purchase purchase); 
	
	void launchReviewUI(); 
}
