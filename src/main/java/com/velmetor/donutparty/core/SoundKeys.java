/*
 * Keeps the asset path of every sound effect and music track and plays them through libGDX.
 * initialize fetches the effects as Sound objects from an AssetManager into a map keyed by path
 * and keeps the manager for music lookups, so it must run after those assets are loaded and before
 * playSound or music is enabled. playSound plays a mapped effect only while sound is enabled.
 * enableMusic and newRandomMusic share the current track and its key, so the old track is stopped
 * before another starts and switching music off stops it.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.Map;

public class SoundKeys implements ISoundPlayer {

	// MUSIC ======================================================================================
	public static final String MUSIC = "sfx/music.ogg";
	/**
	 * This, MUSIC and MUSIC3 are the pool newRandomMusic picks from; they are fetched as Music
	 * from the manager when chosen and never go into the sound map.
	 */
	public static final String MUSIC2 = "sfx/music2.ogg";
	public static final String MUSIC3 = "sfx/music3.ogg";
	
	// ============================================================================================
	// APPLE
	// ============================================================================================
	public static final String SND_APPLE1 = "sfx/apple1.ogg"; 
	public static final String SND_APPLE2 = "sfx/apple2.ogg"; 
	public static final String SND_APPLE3 = "sfx/apple3.ogg"; 

	//PLATE_BREAK
	public static final String SND_GLASS_BREAK = "sfx/glass_break.ogg"; 
	
	//PLATE_DAMAGE
	public static final String SND_GLASS_DAMAGE1 = "sfx/glass_damage1.ogg"; 
	public static final String SND_GLASS_DAMAGE2 = "sfx/glass_damage2.ogg"; 
	
	//TRUCK_OUT
	public static final String SND_TRUCKOUT = "sfx/truckout.ogg"; 

	public static final String SND_OIL1 = "sfx/oil1.ogg"; 
	public static final String SND_OIL2 = "sfx/oil2.ogg"; 
	
	
	// ============================================================================================
	// OTHER
	// ============================================================================================
	public static final String SND_CLICK = "sfx/click.ogg"; 
	public static final String SND_TAP = "sfx/tap.ogg"; 
	public static final String SND_LETTER = "sfx/letterfall.ogg"; 
	public static final String SND_LETTERMISS = "sfx/lettermiss.ogg"; 
	public static final String SND_BUZZ = "sfx/buzz.ogg"; 
	public static final String SND_FORK = "sfx/fork.ogg"; 
	public static final String SND_WIN = "sfx/win.ogg"; 
	public static final String SND_WIN_CITY = "sfx/win_city.ogg"; 
	public static final String SND_WIN_FIREWORKS = "sfx/win_fireworks.ogg"; 
	
	public static final String SND_POP_1 = "sfx/pop_1.ogg";
	public static final String SND_POP_2 = "sfx/pop_2.ogg";
	public static final String SND_POP_FULL = "sfx/pop_full.ogg";
	
	public static final String SND_NOMATCH = "sfx/nomatch.ogg";
	public static final String SND_LOSE = "sfx/lose.ogg"; 
	
	public static final String SND_RUMBLE = "sfx/rumble.ogg"; 
	
	
	public static final String SND_STARSCORE_1 = "sfx/starscore_1.ogg";
	public static final String SND_STARSCORE_2 = "sfx/starscore_2.ogg";
	public static final String SND_STARSCORE_3 = "sfx/starscore_3.ogg";
	
	public static final String SND_SPRINKLES_1 = "sfx/sprinkles_1.ogg";
	public static final String SND_SPRINKLES_2 = "sfx/sprinkles_2.ogg";
	
	public static final String SND_SMALL_BOMB = "sfx/small_bomb.ogg";//match 4
	public static final String SND_STRIPEBOMB = "sfx/stripebomb.ogg";//stripe + bomb
	public static final String SND_SUPERHALO = "sfx/superhalo.ogg";//superbomb + superbomb
	public static final String SND_SUPERHALOBOMB = "sfx/superhalobomb.ogg";//superbomb + bomb
	public static final String SND_MATCH5_SMALLBOMB = "sfx/match5_smallbomb.ogg";
	public static final String SND_MATCH5_SUPERBOMB = "sfx/match5_superbomb.ogg";
	public static final String SND_SUPERSPIN = "sfx/superspin.ogg";//superbomb alone
	public static final String SND_STRIPESTRIPE = "sfx/stripestripe.ogg";//stripe + stripe
	public static final String SND_STRIPE = "sfx/stripe.ogg";//stripe alone
	public static final String SND_MATCH3_1 = "sfx/match3_1.ogg";
	public static final String SND_MATCH3_2 = "sfx/match3_2.ogg";
	public static final String SND_MATCH3_3 = "sfx/match3_3.ogg";
	public static final String SND_MATCH4 = "sfx/match4.ogg";
	
	public static final String SND_SHIFT = "sfx/shift.ogg";
	
	//DAILY
	public static final String SND_EXCLAMATION1_1 = "sfx/exclamation1_1.ogg";
	public static final String SND_EXCLAMATION1_2 = "sfx/exclamation1_2.ogg";
	public static final String SND_EXCLAMATION2_1 = "sfx/exclamation2_1.ogg";
	public static final String SND_EXCLAMATION2_2 = "sfx/exclamation2_2.ogg";
	public static final String SND_EXCLAMATION3 = "sfx/exclamation3.ogg";
	public static final String SND_EXCLAMATION4 = "sfx/exclamation4.ogg";
	public static final String SND_EXCLAMATION5 = "sfx/exclamation5.ogg";
	public static final String SND_EXCLAMATION6 = "sfx/exclamation6.ogg";
	public static final String SND_EXCLAMATION7 = "sfx/exclamation7.ogg";
	public static final String SND_EXCLAMATION8 = "sfx/exclamation8.ogg";

	
	//POOF
	public static final String SND_POOF = "sfx/poof.ogg";
	
	public static final String SND_STARBLING = "sfx/starbling.ogg";
	
	
	/**
	 * Here it only sets the starting capacity of mSoundMap; a HashMap grows by itself, so this
	 * does not limit how many sounds initialize can register.
	 */
	public static final int NUM_SOUNDS = 48;
	
	private HashMap<String, Sound> mSoundMap = new HashMap<String, Sound>(NUM_SOUNDS);
	
	// Sound and Music
	private boolean mSoundEnabled;
	/**
	 * Both flags start false, so playSound stays silent and newRandomMusic returns at once until
	 * enableSound or enableMusic turns them on.
	 */
	private boolean mMusicEnabled;
	/**
	 * Set by initialize and read by newRandomMusic, so initialize has to run before music is
	 * enabled.
	 */
	private AssetManager mAssetMgr;
	/**
	 * Path of the track last started; null means none is playing, which makes the next
	 * newRandomMusic start one whatever it picks.
	 */
	private String mCurMusicKey;
	private Music mCurMusic;
	

	/**
	 * AssetManager.get throws when a path is not loaded, so every effect put below must be loaded
	 * first; an exception part way leaves only the entries put so far.
	 */
	public void initialize(AssetManager assetManager) {
		
		// Empties the map first, so calling initialize again does not leave entries from the
		// previous manager. The sounds stay the manager's to dispose. Music tracks are not in the
		// map and are not touched here.
		mSoundMap.clear();
		
		mAssetMgr = assetManager;
		
		// Sound map
		mSoundMap.put(SND_BUZZ, assetManager.get(SND_BUZZ, Sound.class));
		mSoundMap.put(SND_CLICK, assetManager.get(SND_CLICK, Sound.class));
		mSoundMap.put(SND_EXCLAMATION1_1, assetManager.get(SND_EXCLAMATION1_1, Sound.class));
		mSoundMap.put(SND_EXCLAMATION1_2, assetManager.get(SND_EXCLAMATION1_2, Sound.class));
		mSoundMap.put(SND_EXCLAMATION2_1, assetManager.get(SND_EXCLAMATION2_1, Sound.class));
		mSoundMap.put(SND_EXCLAMATION2_2, assetManager.get(SND_EXCLAMATION2_2, Sound.class));
		mSoundMap.put(SND_EXCLAMATION3, assetManager.get(SND_EXCLAMATION3, Sound.class));
		mSoundMap.put(SND_EXCLAMATION4, assetManager.get(SND_EXCLAMATION4, Sound.class));
		mSoundMap.put(SND_EXCLAMATION5, assetManager.get(SND_EXCLAMATION5, Sound.class));
		mSoundMap.put(SND_EXCLAMATION6, assetManager.get(SND_EXCLAMATION6, Sound.class));
		mSoundMap.put(SND_EXCLAMATION7, assetManager.get(SND_EXCLAMATION7, Sound.class));
		mSoundMap.put(SND_EXCLAMATION8, assetManager.get(SND_EXCLAMATION8, Sound.class));
		mSoundMap.put(SND_FORK, assetManager.get(SND_FORK, Sound.class));
		mSoundMap.put(SND_GLASS_BREAK, assetManager.get(SND_GLASS_BREAK, Sound.class));
		mSoundMap.put(SND_GLASS_DAMAGE1, assetManager.get(SND_GLASS_DAMAGE1, Sound.class));
		mSoundMap.put(SND_GLASS_DAMAGE2, assetManager.get(SND_GLASS_DAMAGE2, Sound.class));
		mSoundMap.put(SND_LETTER, assetManager.get(SND_LETTER, Sound.class));
		mSoundMap.put(SND_LETTERMISS, assetManager.get(SND_LETTERMISS, Sound.class));
		mSoundMap.put(SND_LOSE, assetManager.get(SND_LOSE, Sound.class));
		mSoundMap.put(SND_MATCH3_1, assetManager.get(SND_MATCH3_1, Sound.class));
		mSoundMap.put(SND_MATCH3_2, assetManager.get(SND_MATCH3_2, Sound.class));
		mSoundMap.put(SND_MATCH3_3, assetManager.get(SND_MATCH3_3, Sound.class));
		mSoundMap.put(SND_MATCH4, assetManager.get(SND_MATCH4, Sound.class));
		mSoundMap.put(SND_MATCH5_SMALLBOMB, assetManager.get(SND_MATCH5_SMALLBOMB, Sound.class));
		mSoundMap.put(SND_MATCH5_SUPERBOMB, assetManager.get(SND_MATCH5_SUPERBOMB, Sound.class));
		mSoundMap.put(SND_NOMATCH, assetManager.get(SND_NOMATCH, Sound.class));
		mSoundMap.put(SND_POOF, assetManager.get(SND_POOF, Sound.class));
		mSoundMap.put(SND_POP_1, assetManager.get(SND_POP_1, Sound.class));
		mSoundMap.put(SND_POP_2, assetManager.get(SND_POP_2, Sound.class));
		mSoundMap.put(SND_POP_FULL, assetManager.get(SND_POP_FULL, Sound.class));
		mSoundMap.put(SND_RUMBLE, assetManager.get(SND_RUMBLE, Sound.class));
		mSoundMap.put(SND_SHIFT, assetManager.get(SND_SHIFT, Sound.class));
		mSoundMap.put(SND_SMALL_BOMB, assetManager.get(SND_SMALL_BOMB, Sound.class));
		mSoundMap.put(SND_SPRINKLES_1, assetManager.get(SND_SPRINKLES_1, Sound.class));
		mSoundMap.put(SND_SPRINKLES_2, assetManager.get(SND_SPRINKLES_2, Sound.class));
		mSoundMap.put(SND_STARBLING, assetManager.get(SND_STARBLING, Sound.class));
		mSoundMap.put(SND_STARSCORE_1, assetManager.get(SND_STARSCORE_1, Sound.class));
		mSoundMap.put(SND_STARSCORE_2, assetManager.get(SND_STARSCORE_2, Sound.class));
		mSoundMap.put(SND_STARSCORE_3, assetManager.get(SND_STARSCORE_3, Sound.class));
		mSoundMap.put(SND_STRIPE, assetManager.get(SND_STRIPE, Sound.class));
		mSoundMap.put(SND_STRIPEBOMB, assetManager.get(SND_STRIPEBOMB, Sound.class));
		mSoundMap.put(SND_STRIPESTRIPE, assetManager.get(SND_STRIPESTRIPE, Sound.class));
		mSoundMap.put(SND_SUPERHALO, assetManager.get(SND_SUPERHALO, Sound.class));
		mSoundMap.put(SND_SUPERHALOBOMB, assetManager.get(SND_SUPERHALOBOMB, Sound.class));
		mSoundMap.put(SND_SUPERSPIN, assetManager.get(SND_SUPERSPIN, Sound.class));
		mSoundMap.put(SND_TAP, assetManager.get(SND_TAP, Sound.class));
		mSoundMap.put(SND_TRUCKOUT, assetManager.get(SND_TRUCKOUT, Sound.class));
		mSoundMap.put(SND_WIN, assetManager.get(SND_WIN, Sound.class));
		mSoundMap.put(SND_WIN_CITY, assetManager.get(SND_WIN_CITY, Sound.class));
		mSoundMap.put(SND_WIN_FIREWORKS, assetManager.get(SND_WIN_FIREWORKS, Sound.class));
	}
	
	/**
	 * Disposes every Sound held in the map, then empties it. Calling it on an empty map does
	 * nothing.
	 */
	public void dispose() {
		
		// Unload all sound from map
		for (Map.Entry<String, Sound> soundEntry : mSoundMap.entrySet()) {
			// Music tracks never enter the map and keep their state; afterwards playSound finds no
			// entry for any key until initialize fills the map again.
			soundEntry.getValue().dispose();
		}
		
		// Clear map
		mSoundMap.clear();
	}
	
	/**
	 * Only playSound reads this flag; effects already playing are not stopped when it is turned
	 * off.
	 */
	public void enableSound(boolean enabled) {
		mSoundEnabled = enabled;
	}
	
	public void enableMusic(boolean enabled) {
		
		// XOR is true only when the requested state differs from the current one: enabling while
		// already on gives true ^ true = false, so repeated calls neither restart nor stop the
		// track.
		boolean checkForNew = enabled ^ mMusicEnabled;
		
		// Stored before acting because newRandomMusic returns early while the flag is false.
		mMusicEnabled = enabled;
		
		if (checkForNew) {
			if (enabled) {
				// Turning music on always starts a track here, since the key is null whenever
				// music was off: it starts null and is cleared on every switch to off.
				newRandomMusic();
			} else {
				if (mCurMusic != null) {
					mCurMusic.stop();
				}
				// Clearing the key lets the next newRandomMusic start a track even if it picks the
				// one just stopped.
				mCurMusicKey = null;
			}
		}
	}
	
	@Override
	public void newRandomMusic() {
		
		// With music off nothing is picked or started, so a call while disabled has no effect.
		if (!mMusicEnabled) return;
		
		// Randomly select music
		int randomSong = Utilities.sRandom.nextInt(3);
		// A draw of 1 picks MUSIC2, 2 picks MUSIC3 and any other value keeps MUSIC.
		String musicKey = MUSIC;
		if(randomSong == 1)
			musicKey = MUSIC2;
		else if(randomSong == 2)
			musicKey = MUSIC3;
		
		// If the pick matches the playing track, ignoring case, nothing changes and that track
		// keeps looping rather than restarting; for example, current MUSIC2 and a draw of 1 is a
		// no-op.
		if (mCurMusicKey == null || !mCurMusicKey.equalsIgnoreCase(musicKey)) {
			
			// Stop current background music
			if (mCurMusic != null) {
				// Stopped before the swap so the old loop does not keep playing alongside the new
				// one.
				mCurMusic.stop();
			}
			
			// Set new
			mCurMusicKey = musicKey;
			
			// Set new background music
			mCurMusic = mAssetMgr.get(musicKey);
			
			// Play
			mCurMusic.setLooping(true);
			// Looping is set before play, so the track repeats until a later switch or
			// enableMusic(false) stops it; the lookup above throws if the track was never loaded.
			mCurMusic.play();
		}
	}
	
	/**
	 * Plays at full volume 1f through the two-argument form, so it obeys the same sound switch.
	 */
	@Override
	public void playSound(String key) {
		playSound(key, 1f);
	}
	
	/**
	 * With sound off any key is ignored; with it on the key must be one initialize put in the map,
	 * since an unknown key makes get return null and play throw a NullPointerException.
	 */
	@Override
	public void playSound(String key, float volume) {
		if (mSoundEnabled) {
			mSoundMap.get(key).play(volume);
		}
	}
}
