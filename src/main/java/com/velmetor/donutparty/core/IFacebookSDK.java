/*
 * Facebook operations used by the game: session login, logout, sharing, reading app requests and
 * the friends list, and sending or deleting requests; results come back through the
 * IFacebookListener passed to setListener.
 */
package com.velmetor.donutparty.core;

import java.util.ArrayList;

public interface IFacebookSDK {
    void openActiveSession(boolean allowLoginUI);

    /**
     * @return true if the logout was initiated successfully; false otherwise.
     */
    boolean logout();

    void share();

    public void setListener(FacebookDataBundle.IFacebookListener listener); 
    
    void getAppRequests(); 
    
    void getFriendsList(); 
    
    void sendAndDeleteRequests(ArrayList<FacebookFriend> friends, boolean complete, String requestMessage, ArrayList<String> requestIds); 
    
    void deleteAppRequests(ArrayList<String> requestIds); 
}
