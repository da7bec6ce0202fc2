package com.velmetor.donutparty.core;

import java.util.MissingResourceException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The game's texts for the device language, read from data/strings*.properties in the assets on
 * first use. Also called from the Android UI thread, hence the synchronized getInstance.
 */
public class LanguagesManager {
	private static LanguagesManager sInstance;

	private I18NBundle mBundle;

	private LanguagesManager() {
		// Needs Gdx.files, so the first getInstance must come after libGDX has started. The bundle
		// follows the default locale.
		mBundle = I18NBundle.createBundle(Gdx.files.internal("data/strings"));
	}

	public static synchronized LanguagesManager getInstance() {
		if (sInstance == null) {
			// Created once; the lock keeps two threads from building two bundles.
			sInstance = new LanguagesManager();
		}
		return sInstance;
	}

	// Returns the raw text, so %s / %d stay for String.format; a missing key returns the key itself.
	public String getString(String key) {
		try {
			return mBundle.get(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
