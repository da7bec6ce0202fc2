package com.velmetor.donutparty.core;

/**
 * Defines a class that DonutParty uses to make requests to and receive callbacks
 * from the Google Play Games helper.
 */
public interface IGooglePlayGamesListener {

    /**
     * The helper is handed to the game through this setter.
     */
    void setGooglePlayGamesHelper(IGooglePlayGamesHelper helper);
    
    void setSkipResetAutoLoginPlayGamesOnDisconnect(boolean skipReset);

    void onConnected();

    void onDisconnected();
}
