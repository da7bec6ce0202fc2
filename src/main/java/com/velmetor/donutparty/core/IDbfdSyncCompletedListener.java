/*
 * Reports when a write to, or a progress sync from, the server finishes.
 */
package com.velmetor.donutparty.core;

public interface IDbfdSyncCompletedListener {
    void onWriteToServerCompleted(WriteResult result); 
    
    void onSyncProgressFromServerCompleted(boolean success, int responseCode); 
}
