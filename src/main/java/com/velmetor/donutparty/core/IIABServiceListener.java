/*
 * Callbacks from IIABService with setup, inventory query and purchase results, and a check of a
 * purchase's developer payload.
 */
package com.velmetor.donutparty.core;

public interface IIABServiceListener {
    void onSetupFinished(boolean success); 
    
    void onQueryInventoryFinished(boolean success, Inventory inv); 
    
    void onPurchaseCompleted(boolean success, Purchase purchase); 
    
    boolean verifyDeveloperPayload(Purchase p); 
}
