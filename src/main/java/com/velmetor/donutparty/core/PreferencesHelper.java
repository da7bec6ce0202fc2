/*
 * Wraps a libGDX Preferences store with typed get/put helpers and shared key names. Puts change
 * only the in-memory store until save() flushes it to disk. Per-city scroll fractions are held in
 * a CityScrollInfo object, read from JSON once in the constructor and rewritten as JSON under
 * sCityScrollInfoKey on each setCityScrollInfo call, so they also persist only after save().
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

public class PreferencesHelper 
{
	public static final String sSoundKey = "SoundEnabled";
	public static final String sMusicKey = "MusicEnabled";
	public static final String sLastSaveTimeKey = "LastSaveTime";
	public static final String sHasSeenForkInstructionsKey = "HasSeenForkInstructions";
	public static final String sContinueCityIndexKey = "ContinueCityIndex";
	public static final String sContinueLevelIndexKey = "ContinueLevelIndex";
	public static final String sHasFbConnectedKey = "FbConnectedOnce";
	public static final String sLastLifeTimeRemainingKey = "LifeTimeRemaining";
	public static final String sLastNumLivesKey = "NumLives";
	public static final String sHasSeenMainFbNagKey = "HasSeenMainFbNag";
	public static final String sLastFbNagSeenTimeKey = "LastFbNagSeenTime";
	public static final String sLifeNotificationsKey = "LifeNotificationsEnabled";
	public static final String sAutoLogInPlayGames = "AutoLogInGp"; 
	public static final String sHasSeenReviewNagKey = "HasSeenReviewNag";
	public static final String sLastSocialOutboxForceSeenTime = "LastOutboxForceSeenTime";
	public static final String sCityScrollInfoKey = "CityScrollInfo";
	
	private Json mJson;
	
	// Preferences.
	private Preferences mPreferences;
	
	// Saved scroll positions per city.
	private CityScrollInfo mCityScrollInfo;
	
	// Construct from a JSON instance.
	public PreferencesHelper(Json json)
	{
		// Construct from json.
		mJson = json;
		mPreferences = Gdx.app.getPreferences("dpprefs.prf");
		
		// The object is read once here, and later reads and writes go through mCityScrollInfo; a
		// result of null is handled by both city-scroll methods.
		mCityScrollInfo = mJson.fromJson(CityScrollInfo.class, mPreferences.getString(sCityScrollInfoKey));
	}
	
	// Save the preferences file.
	public final void save()
	{
		// The save timestamp is stored right before the flush, so it is written to disk in the
		// same flush as the other pending changes.
		mPreferences.putLong(sLastSaveTimeKey, TimeUtils.millis());
		mPreferences.flush();
	}
	
	// Boolean getter and setter.
	public final boolean getBool(String key, boolean defaultVal)
	{
		return mPreferences.getBoolean(key, defaultVal);
	}
	
	public final void putBool(String key, boolean val)
	{
		mPreferences.putBoolean(key, val);
	}
	
	// Integer getter and setter.
	public final int getInteger(String key, int defaultVal)
	{
		return mPreferences.getInteger(key, defaultVal);	
	}
	
	public final void putInteger(String key, int val)
	{
		mPreferences.putInteger(key, val);
	}
	
	// Long  getter and setter.
	public final long getLong(String key, long defaultVal)
	{
		return mPreferences.getLong(key, defaultVal);	
	}
	
	public final void putLong(String key, long val)
	{
		mPreferences.putLong(key, val);
	}
	
	// String getter and setter.
	public final String getString(String key, String defaultVal)
	{
		return mPreferences.getString(key, defaultVal);	
	}
	
	public final void putString(String key, String val)
	{
		mPreferences.putString(key, val);
	}
	
	// Here down is for city scrolling.
	
	// Get/set how much a given city's scroll percentage is completed.
	public float getCityScrollInfo(int cityIndex)
	{
		// An absent object, an absent list or an index past the end all read as 0, so cities never
		// scrolled start at the top.
		if (mCityScrollInfo == null ||
			mCityScrollInfo.getScrollInfos() == null ||
			cityIndex >= mCityScrollInfo.getScrollInfos().size())
			return 0.0f;
		
		return mCityScrollInfo.getScrollInfos().get(cityIndex);
	}
	
	public final void setCityScrollInfo(int cityIndex, float completePercentage)
	{
		if (mCityScrollInfo == null)
			mCityScrollInfo = new CityScrollInfo();
		
		if (mCityScrollInfo.ScrollInfosByCityIndex == null)
			mCityScrollInfo.ScrollInfosByCityIndex = new ArrayList<Float>(1);
		
		// Growing the list with zeros keeps its positions aligned with city indices; for example,
		// size 1 and cityIndex 3 adds three zeros to reach size 4, then sets index 3.
		if (cityIndex >= mCityScrollInfo.ScrollInfosByCityIndex.size())
		{
			while (mCityScrollInfo.ScrollInfosByCityIndex.size() <= cityIndex)
				mCityScrollInfo.ScrollInfosByCityIndex.add(0f);
			
			mCityScrollInfo.ScrollInfosByCityIndex.set(cityIndex, completePercentage);	
		}
		else if (mCityScrollInfo.ScrollInfosByCityIndex.get(cityIndex) != completePercentage)
		{
			mCityScrollInfo.ScrollInfosByCityIndex.set(cityIndex, completePercentage);
		}
		
		// The whole object is re-serialized on every call, including calls that changed no value.
		mPreferences.putString(sCityScrollInfoKey, mJson.toJson(mCityScrollInfo));
	}	
	
	// Scroll percentages, indexed by city.
	public static class CityScrollInfo
	{
		/**
		 * The Json serializer stores this field under its own name, so renaming it would stop
		 * values saved under the old name from loading.
		 */
		private ArrayList<Float> ScrollInfosByCityIndex;

		public ArrayList<Float> getScrollInfos()
		{
			return ScrollInfosByCityIndex;
		}

		public void setScrollInfos(ArrayList<Float> scrollInfos)
		{
			this.ScrollInfosByCityIndex = scrollInfos;
		}
	}
}
