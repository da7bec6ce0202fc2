/*
 * Stand-in for Google Play services (com.google.android.gms.games.achievement.Achievements).
 * Nothing is sent to Play Games: unlocks and increments are kept in memory for tests to read.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {

	private final Set<String> mUnlocked = new HashSet<String>();
	private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

	public Intent getAchievementsIntent(GoogleApiClient apiClient) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public void unlock(GoogleApiClient apiClient, String id) {
		mUnlocked.add(id);
	}

	public void increment(GoogleApiClient apiClient, String id, int numSteps) {
		mSteps.put(id, getSteps(id) + numSteps);
	}

	public boolean isUnlocked(String id) {
		return mUnlocked.contains(id);
	}

	public int getSteps(String id) {
		Integer steps = mSteps.get(id);
		return steps != null ? steps : 0;
	}

	public void reset() {
		mUnlocked.clear();
		mSteps.clear();
	}
}
