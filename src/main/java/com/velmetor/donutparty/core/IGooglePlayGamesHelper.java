/*
 * Access to Google Play Games: sign-in state, player id and access token, sign-in and sign-out,
 * and achievements.
 */
package com.velmetor.donutparty.core;

public interface IGooglePlayGamesHelper  {

    String getAccessToken();

    String getId();

    boolean isSignedIn();

    void signInClicked();

    void signOutClicked();

    void displayAchievements();

    boolean unlockAchievement(String achievementId);

    boolean incrementAchievement(String achievementId, int countToIncrement);
}
