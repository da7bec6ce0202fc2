/*
 * Stand-in for Google Play services (com.google.android.gms.games.Games), the Play Games v1
 * entry point.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

	public static final Api<Object> API = new Api<Object>();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();

	/**
	 * Nothing is held for a signed-in player beyond the connection, which the caller ends.
	 */
	public static void signOut(GoogleApiClient apiClient) {
	}
}
