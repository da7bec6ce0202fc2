/*
 * Implements the core Facebook interface on the Facebook Android SDK's Session, Request and
 * WebDialog classes. Most operations read the active session, run the SDK work on the launcher's
 * UI thread, and report results through the single listener passed to setListener; without a
 * session they report failure at once. Life requests are app requests whose data string is "true"
 * for giving and "false" for asking. getAppRequests reads them back, keeping one per sender and
 * data value and deleting the rest. openActiveSession must open a session first; it delivers the
 * user's profile through setFacebookDataBundle.
 */
package com.velmetor.donutparty;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.velmetor.donutparty.core.FacebookAppRequest;
import com.velmetor.donutparty.core.FacebookDataBundle;
import com.velmetor.donutparty.core.FacebookFriend;
import com.velmetor.donutparty.core.FacebookFriendList;
import com.velmetor.donutparty.core.IFacebookSDK;
import com.velmetor.donutparty.core.LanguagesManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebookSDK implements IFacebookSDK {
    
    public static final String sFbFriendSquarePicUrlPathFormat = "/%s/picture?type=square&access_token=%s";
    
    public static final String sFbGraphBase = "https://graph.facebook.com";
    
    public static final String sFbAppId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Sent as action_type when giving; sFbGraphAskAction is sent when asking.
     */
    public static final String sFbGraphSendAction = "send";
    public static final String sFbGraphAskAction = "askfor";
    /**
     * Sent as object_id with every life request.
     */
    public static final String sFbGraphDonutPartyLifeObjectId = "1504589769772004";
    
    private AndroidLauncher mLauncher;
    /**
     * Requested at login; openActiveSession reads "email" from the user map, which holds it only
     * if the email permission was granted.
     */
    private ArrayList<String> mPermissions;
    /**
     * Receives every result; while it is null, results are dropped without notice.
     */
    private FacebookDataBundle.IFacebookListener mFbListener;
    
    public AndroidFacebookSDK(AndroidLauncher launcher) {
        mLauncher = launcher;
        
        mPermissions = new ArrayList<String>(3);
        mPermissions.add("public_profile");
        mPermissions.add("email");
        mPermissions.add("user_friends");
    }
    
    @Override
    public void deleteAppRequests(ArrayList<String> requestIds) {
        final Session session = Session.getActiveSession();

        // Without a session, or with a null or empty id list, nothing happens. The deletes run as
        // one asynchronous batch with no callback, so failures are not reported.
        if (session != null && requestIds != null && requestIds.size() > 0) {
            ArrayList<Request> requests = new ArrayList<Request>(requestIds.size());
            for (String idToDelete : requestIds) {
                requests.add(Request.newDeleteObjectRequest(session, idToDelete, null));
            }
            
            Request.executeBatchAsync(requests);
            
        }
    }

    @Override
    public void getAppRequests() {
        final Session session = Session.getActiveSession();
        if (session != null) {
            // The request is built on the UI thread and re-reads the active session there, which
            // may differ from the one checked above.
            mLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request.newGraphPathRequest(Session.getActiveSession(), "/me/apprequests", new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            // success becomes true only when the response has no error, carries a
                            // graph object, and the whole data array parses; otherwise the
                            // listener gets false.
                            boolean success = false;
                            ArrayList<String> requestIdsToDelete = null;

                            ArrayList<FacebookAppRequest> appRequests = null;
                            if (response != null) {
                                FacebookRequestError error = response.getError();
                                if (error == null) {
                                    GraphObject graphObject = response.getGraphObject();
                                    if (graphObject != null) {
                                        JSONObject jsonObject = graphObject.getInnerJSONObject();
                                        try {
                                            // A missing required field makes the org.json getters
                                            // throw, which abandons the loop: the listener then
                                            // receives false together with the entries parsed so
                                            // far.
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            appRequests = new ArrayList<FacebookAppRequest>();
                                            for (int i = 0; i < jsonArray.length(); ++i) {
                                                JSONObject curObj = jsonArray.getJSONObject(i);
                                                // Requests without data, such as the invitations
                                                // share() sends, are not life requests.
                                                if (!curObj.has("data")) {
                                                    continue;
                                                }
                                                FacebookAppRequest appRequest = new FacebookAppRequest();
                                                
                                                appRequest.setId(curObj.getString("id"));
                                                appRequest.setCreatedTime(curObj.getString("created_time"));
                                                
                                                JSONObject app = curObj.getJSONObject("application");
                                                if (app != null) {
                                                    appRequest.setAppId(app.getString("id"));
                                                    appRequest.setAppName(app.getString("name"));
                                                }
                                                
                                                JSONObject to = curObj.getJSONObject("to");
                                                if (to != null) {
                                                    appRequest.setToName(to.getString("name"));
                                                    appRequest.setToId(to.getString("id"));
                                                }
                                                
                                                JSONObject from = curObj.getJSONObject("from");
                                                if (from != null) {
                                                    appRequest.setFromName(from.getString("name"));
                                                    appRequest.setFromId(from.getString("id"));
                                                }
                                                
                                                appRequest.setMessage(curObj.getString("message"));
                                                appRequest.setData(curObj.getString("data"));
                                                
                                                // A request whose sender id and data both match a
                                                // kept request, ignoring case, is dropped and its id
                                                // queued for deletion. For example, two "true"
                                                // requests from the same friend keep the first and
                                                // delete the second. Kept requests stay in response
                                                // order.
                                                boolean add = true;
                                                if (appRequests.size() > 0) {
                                                    for (FacebookAppRequest existingRequest : appRequests) {
                                                        if (existingRequest.getFromId().compareToIgnoreCase(appRequest.getFromId()) == 0 &&
                                                            existingRequest.getData().compareToIgnoreCase(appRequest.getData()) == 0) {
                                                            add = false;
                                                            if (requestIdsToDelete == null) {
                                                                requestIdsToDelete = new ArrayList<String>(1);
                                                            }
                                                            requestIdsToDelete.add(appRequest.getId());
                                                            break;
                                                        }
                                                    }
                                                }
                                                
                                                if (add) {
                                                    appRequests.add(appRequest);
                                                }
                                            }
                                            
                                            success = true;
                                        } catch (JSONException e) {
                                        }
                                    }
                                }
                            }
                            
                            // Duplicate deletion is started before the listener is called and is
                            // not awaited.
                            if (requestIdsToDelete != null && requestIdsToDelete.size() > 0) {
                                deleteAppRequests(requestIdsToDelete);
                            }
                            
                            if (mFbListener != null) {
                                mFbListener.onGetAppRequestsCompleted(success, appRequests);
                            }
                        }
                    }).executeAsync();
                }
            });
        } else {
            if (mFbListener != null) {
                mFbListener.onGetAppRequestsCompleted(false, null);
            }
        }
    }

    @Override
    public void getFriendsList() {
        final Session session = Session.getActiveSession();
        // The token is captured when the call is made and embedded in each friend's picture URL.
        final String accessToken = session != null ? session.getAccessToken() : null;
        if (session != null) {
            mLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> users, Response response) {
                            boolean success = false;
                            FacebookFriendList friends = null;
                            
                            if (response != null) {
                                FacebookRequestError error = response.getError();
                                if (error == null) {
                                    // An empty friend list still counts as success, but the
                                    // listener receives null instead of an empty list.
                                    if (users != null && users.size() > 0) {
                                        friends = new FacebookFriendList();
                                        // Friends are keyed by id, so a repeated id overwrites the
                                        // earlier entry.
                                        friends.setFriends(new ObjectMap<String, FacebookFriend>());
                                        for (GraphUser user : users) {
                                            String squarePicUrl = sFbGraphBase + String.format(sFbFriendSquarePicUrlPathFormat, user.getId(), accessToken);
                                            FacebookFriend friend = new FacebookFriend(user.getId(), user.getName(), squarePicUrl, 0, 0);
                                            friends.getFriends().put(friend.getId(), friend);
                                        }
                                        // Records when the list was fetched, in milliseconds.
                                        friends.setUtcTimestamp(TimeUtils.millis());
                                    }
                                    success = true;
                                }
                            }
                            
                            if (mFbListener != null) {
                                mFbListener.onGetFriendsListCompleted(success, friends);
                            }
                        }
                    }).executeAsync();
                    
                }
            });
        } else {
            if (mFbListener != null) {
                mFbListener.onGetFriendsListCompleted(false, null);
            }
        }
    }
    
    @Override
    public void openActiveSession(final boolean allowLoginUI) {
        mLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status callback can run more than once as the session changes state. Each
                // call that finds the session open issues a new /me request, so
                // setFacebookDataBundle may be called several times. A failed login or /me request
                // never reaches the listener.
                Session.openActiveSession(mLauncher, allowLoginUI, mPermissions, new Session.StatusCallback() {
                    @Override
                    public void call(final Session session, SessionState state, Exception exception) {
                        final String sessionAccessToken = session.getAccessToken();
                        if (session.isOpened()) {
                            Request.newMeRequest(session, new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    if (mFbListener != null && user != null) {
                                        // The email comes from the raw user map and is null when
                                        // the permission was not granted.
                                        FacebookDataBundle bundle = new FacebookDataBundle(sessionAccessToken, user.getId(), user.getUsername(), (String)user.asMap().get("email"), user.getFirstName(), user.getMiddleName(), user.getLastName());
                                        mFbListener.setFacebookDataBundle(bundle);
                                    }
                                }
                            }).executeAsync();
                        }
                    }
                });
            }
        });
    }
    
    @Override
    public void sendAndDeleteRequests(final ArrayList<FacebookFriend> recipients, final boolean giving, final String requestMessage, final ArrayList<String> requestIdsToDelete) {
        final Session session = Session.getActiveSession();
        
        if (session != null) {
            mLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    // Deletions are started first, whatever the recipients; a null or empty list
                    // deletes nothing.
                    deleteAppRequests(requestIdsToDelete);
                    
                    if (recipients != null && recipients.size() > 0) {
                        StringBuilder idListBuilder = new StringBuilder();
                        for (FacebookFriend friend : recipients) {
                            idListBuilder.append(friend.getId());
                            idListBuilder.append(",");
                        }
                        String idListString = idListBuilder.toString();
                        // Removes the trailing comma, so "12,34," becomes "12,34".
                        idListString = idListString.substring(0, idListString.length() - 1);
                        Bundle params = new Bundle();
                        params.putString("app_id", sFbAppId);
                        params.putString("action_type", giving ? sFbGraphSendAction : sFbGraphAskAction);
                        params.putString("object_id", sFbGraphDonutPartyLifeObjectId);
                        params.putString("message", requestMessage);
                        // The "true" or "false" string written here is the value getAppRequests
                        // compares when it removes duplicates.
                        params.putString("data", String.valueOf(giving));
                        params.putString("to", idListString);
                        
                        WebDialog requestsDialog = 
                            (new WebDialog.RequestsDialogBuilder(mLauncher,
                                    Session.getActiveSession(),
                                    params))
                                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                        
                                        @Override
                                        public void onComplete(Bundle values, FacebookException error) {
                                            if (mFbListener != null) {
                                                // Only a real error reports failure. A user cancel
                                                // still reports success with recipients.size(), so
                                                // the count is the number of friends the dialog was
                                                // opened for, not a confirmed number sent.
                                                if (error != null && !(error instanceof FacebookOperationCanceledException)) {
                                                    mFbListener.onSendAndDeleteAppRequestsCompleted(false, 0);
                                                } else {
                                                    mFbListener.onSendAndDeleteAppRequestsCompleted(true, recipients.size());
                                                }
                                            }
                                        }
                                    })
                                    .build();
                        Window requestsWindow = requestsDialog.getWindow();
                        // The flag shows the dialog fullscreen, without the status bar.
                        requestsWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        requestsDialog.show();
                        
                    } else {
                        if (mFbListener != null) {
                            // With no recipients, success with a count of 0 is reported once the
                            // deletions have started.
                            mFbListener.onSendAndDeleteAppRequestsCompleted(true, 0);
                        }
                    }
                }
            });
        } else {
            if (mFbListener != null) {
                mFbListener.onSendAndDeleteAppRequestsCompleted(false, 0);
            }
        }
    }

    @Override
    public boolean logout() {
        // Returns false only when an active session exists but is already closed.
        boolean logoutSuccess = false;
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
                logoutSuccess = true;
            }
        } else {
            // With no active session, a new one is installed only so that
            // closeAndClearTokenInformation can wipe any token cached on the device.
            Session newSession = new Session(mLauncher.getBaseContext());
            Session.setActiveSession(newSession);
            newSession.closeAndClearTokenInformation();
            logoutSuccess = true;
        }
        
        return logoutSuccess;
    }

    @Override
    public void setListener(FacebookDataBundle.IFacebookListener listener) {
        mFbListener = listener;
    }

    @Override
    public void share() {
        Session session = Session.getActiveSession();
        if (session != null) {
            mLauncher.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("app_id", sFbAppId);
                    // The message is looked up under the "ShareMessage" key, and the app_non_users
                    // filter offers only friends who do not use the app. These requests carry no
                    // data field, so getAppRequests skips them.
                    params.putString("message", LanguagesManager.getInstance().getString("ShareMessage"));
                    params.putString("filters", "app_non_users");
                    
                    WebDialog requestsDialog = 
                            (new WebDialog.RequestsDialogBuilder(mLauncher,
                                    Session.getActiveSession(),
                                    params))
                                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                        
                                        // The result is ignored and share never calls the
                                        // listener; without a session share does nothing at all.
                                        @Override
                                        public void onComplete(Bundle values, FacebookException error) {
                                            
                                        }  
                                    })
                                    .build();
                    Window requestsWindow = requestsDialog.getWindow();
                    requestsWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    requestsDialog.show();
                }
            });
        }

    }

}
