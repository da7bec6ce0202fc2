/*
 * Holds one signed-in user's session token and profile strings, each set once by the constructor
 * and read through getters only. It also defines the callback interface for asynchronous results,
 * each reporting a success flag with its data, and format strings for building a friend's square
 * picture address.
 */
package com.velmetor.donutparty.core;

import java.util.ArrayList;

public class FacebookDataBundle {
    public interface IFacebookListener {
        public void onSessionStateChanged(boolean open);
        public void onGetFriendsListCompleted(boolean success, FacebookFriendList friends);
        public void setFacebookDataBundle(FacebookDataBundle data);
        public void onGetAppRequestsCompleted(boolean success, ArrayList<FacebookAppRequest> appRequests);
        public void onSendAndDeleteAppRequestsCompleted(boolean success, int count);
    }

    public static final String sFbGraphBase = "https://graph.facebook.com";
    /**
     * Formats with two %s values, the friend id and then the access token, and goes after
     * sFbGraphBase. sWidthHeightUrlParams can be appended with two integers, width and height.
     */
    public static final String sFbFriendSquarePicUrlPathFormat = "/%s/picture?type=square&access_token=%s";
    public static final String sWidthHeightUrlParams = "&width=%d&height=%d";

    private String mSessionAccessToken;
    private String mId;
    private String mUsername;
    private String mEmail;
    private String mFirstName;
    private String mMiddleName;
    private String mLastName;

    public FacebookDataBundle(String sessionAccessToken, String id, String username, String email, String firstName, String middleName, String lastName) {
        mSessionAccessToken = sessionAccessToken;
        mId = id;
        mUsername = username;
        mEmail = email;
        mFirstName = firstName;
        mMiddleName = middleName;
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getId() {
        return mId;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getSessionAccessToken() {
        return mSessionAccessToken;
    }

    public String getUsername() {
        return mUsername;
    }
}
