/*
 * String constants for analytics events, grouped by category with the action names and labels that
 * go with each: level play, win and lose; in-app billing dialogs and purchase results; and social
 * actions such as leaderboards, lives, invites and sign-in taps. The level label formats take two
 * arguments for String.format, so "%s,%s" with 2 and 5 gives "2,5", and the continue variant adds
 * " c" after them.
 */
package com.velmetor.donutparty.core;

public class GoogleAnalyticsConstants {

    public static final String LEVEL_EVENT_CATEGORY = "LEVEL";
    public static final String LEVEL_EVENT_ACTION_PLAY = "PLAY";
    public static final String LEVEL_EVENT_ACTION_WIN = "WIN";
    public static final String LEVEL_EVENT_ACTION_LOSE = "LOSE";
    public static final String LEVEL_EVENT_LEVEL_LABEL_FORMAT = "%s,%s";
    public static final String LEVEL_EVENT_LEVEL_LABEL_CONTINUE_FORMAT = "%s,%s c";
    
    public static final String IAB_EVENT_CATEGORY = "IAB";
    public static final String IAB_EVENT_ACTION_SHOWDIALOG = "ShowPurchaseConfirm";
    public static final String IAB_EVENT_ACTION_PURCHASECOMPLETED_SUCCESS = "PurchaseCompletedSuccess";
    public static final String IAB_EVENT_ACTION_PURCHASECOMPLETED_FAILURE = "PurchaseCompletedFailure";

    public static final String SOCIAL_EVENT_CATEGORY = "SOCIAL";
    public static final String SOCIAL_EVENT_ACTION_APPLAUNCH = "AppLaunch";
    public static final String SOCIAL_EVENT_ACTION_VIEWLEADERBOARD = "ViewLeaderboard";
    public static final String SOCIAL_EVENT_ACTION_VIEWINBOX = "ViewInbox";
    public static final String SOCIAL_EVENT_ACTION_REQUESTLIFE = "RequestLife";
    public static final String SOCIAL_EVENT_ACTION_RECEIVELIFE = "ReceiveLife";
    public static final String SOCIAL_EVENT_ACTION_SENDLIFE = "SendLife";
    public static final String SOCIAL_EVENT_ACTION_VIEWOUTBOX = "ViewOutbox";
    public static final String SOCIAL_EVENT_ACTION_CLICKINVITE = "TapInvite";
    public static final String SOCIAL_EVENT_ACTION_FBLOGINCLICK = "FbLoginClick";
    public static final String SOCIAL_EVENT_ACTION_GPLOGINCLICK = "GpLoginClick";
    /**
     * These labels give the login state, logged in or not, for each of the two sign-in kinds.
     */
    public static final String SOCIAL_EVENT_LABEL_FBLOGGEDIN = "FbLoggedIn";
    public static final String SOCIAL_EVENT_LABEL_FBNOTLOGGEDIN = "FbNotLoggedIn";
    public static final String SOCIAL_EVENT_LABEL_GPLOGGEDIN = "GpLoggedIn";
    public static final String SOCIAL_EVENT_LABEL_GPNOTLOGGEDIN = "GpNotLoggedIn";
    
}
