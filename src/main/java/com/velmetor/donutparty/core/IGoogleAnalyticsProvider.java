/*
 * Sends analytics events, with or without a label and numeric value.
 */
package com.velmetor.donutparty.core;

public interface IGoogleAnalyticsProvider {
    
    void event(String category, String action); 
    void event(String category, String action, String label, long val); 
}
