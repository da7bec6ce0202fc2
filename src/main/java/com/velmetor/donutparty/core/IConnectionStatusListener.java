package com.velmetor.donutparty.core;

/**
 * Notified when the network connection state changes.
 */
public interface IConnectionStatusListener {
    /**
     * Called when the connection status changes. 
     */
    void onConnectionStateChanged();

}
