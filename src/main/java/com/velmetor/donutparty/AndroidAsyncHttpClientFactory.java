/*
 * Builds HTTP clients that share the launcher, answers whether a network is usable, and forwards
 * cellular data-connection changes to one listener. The telephony listener is registered in the
 * constructor and stays registered; events that arrive before setConnectionStatusListener is
 * called are dropped.
 */
package com.velmetor.donutparty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velmetor.donutparty.core.IAsyncHttpClient;
import com.velmetor.donutparty.core.IAsyncHttpClientFactory;
import com.velmetor.donutparty.core.IConnectionStatusListener;

public class AndroidAsyncHttpClientFactory implements IAsyncHttpClientFactory {
    
    private AndroidLauncher mLauncher;
    private IConnectionStatusListener mConnectionStatusListener;
    private PhoneStateListener mPhoneStateListener;
    
    public AndroidAsyncHttpClientFactory(AndroidLauncher launcher) {
        mLauncher = launcher;
        
        TelephonyManager telephonyManager = (TelephonyManager)launcher.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
                // Every state, DATA_DISCONNECTED included, takes the same branch, so the listener
                // learns only that something changed and must call hasConnection to find out what.
                switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                default:
                    if (mConnectionStatusListener != null) {
                        mConnectionStatusListener.onConnectionStateChanged();
                    }
                    break;
                }
            }
        };
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    @Override
    public IAsyncHttpClient makeClient() {
        // Each call returns a new client with its own loopj instance and its own configuration.
        return new AndroidAsyncHttpClient(mLauncher);
    }
    
    @Override
    public void setConnectionStatusListener(IConnectionStatusListener listener) {
        mConnectionStatusListener = listener;
    }

    @Override
    public boolean hasConnection() {
        boolean hasConnection = false;

        ConnectivityManager cm = (ConnectivityManager)mLauncher.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, the result stays false; otherwise
        // the network must be both available and connected.
        if (ni != null) {
            hasConnection = ni.isAvailable() && ni.isConnected();
        }

        return hasConnection;
    }
    
}
