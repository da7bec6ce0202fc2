package com.velmetor.donutparty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Base64Coder;
import com.facebook.Graph;
import com.velmetor.donutparty.core.StaticDataHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * What the game keeps on the phone between launches (its prefs and its Meta files, in its own
 * formats), and what the player hears, for the menu, lives and round tests.
 */
final class MenuSavedState {
	/**
	 * Only static helpers; never instantiated.
	 */
	private MenuSavedState() {
	}

	/** A process starts with the game's statics at their defaults, logged out of Facebook. */
	static void newProcess() {
		// Clears the Facebook login left by an earlier test.
		Graph.reset();
		StaticDataHelper.CurrentCityIndex = 0;
		StaticDataHelper.CurrentLevelIndex = 0;
		StaticDataHelper.CurrentLives = 0;
		StaticDataHelper.InitialPowerupTypes = 0;
	}

	static SharedPreferences prefs() {
		// The preferences file the game saves to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", Context.MODE_PRIVATE);
	}

	private static File meta(String name) {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Meta");
		// Creates the folder first, so the first write in a fresh sandbox succeeds.
		dir.mkdirs();
		return new File(dir, name);
	}

	/** Meta/prog.dat as ProgressLoader writes it: Base64 of the progress JSON. */
	static void writeProgress(String cityScores) throws Exception {
		// cityScores is a JSON array holding one array of level results per city.
		Files.writeString(meta("prog.dat").toPath(), Base64Coder.encodeString(
			"{\"UtcTimestamp\":1,\"Sequence\":1,\"SkippedCityIndices\":[],\"CityScores\":" + cityScores + "}"));
	}

	/** One city's levels for writeProgress, each won with these stars and score 100 + its index. */
	static String levels(int... stars) {
		// levels(3, 1) gives
		// [{"Score":100,"NumStars":3,"SuccessfulAttempts":1},{"Score":101,"NumStars":1,"SuccessfulAttempts":1}].
		StringBuilder levels = new StringBuilder("[");
		for (int i = 0; i < stars.length; i++) {
			levels.append(i == 0 ? "" : ",").append("{\"Score\":").append(100 + i)
				.append(",\"NumStars\":").append(stars[i]).append(",\"SuccessfulAttempts\":1}");
		}
		return levels.append("]").toString();
	}

	/** Meta/playstate.dat decoded, or null when there is none. */
	static String readPlayState() throws Exception {
		File file = meta("playstate.dat");
		// Null, not an empty string, when the game has saved no play state.
		return file.exists() ? Base64Coder.decodeString(Files.readString(file.toPath())) : null;
	}

	static void writePlayState(String json) throws Exception {
		Files.writeString(meta("playstate.dat").toPath(), Base64Coder.encodeString(json));
	}

	static boolean musicPlaying() throws ReflectiveOperationException {
		// Reads the audio backend's private list of music objects by reflection; true if any of
		// them plays.
		Field musics = Gdx.audio.getClass().getDeclaredField("musics");
		musics.setAccessible(true);
		for (Object music : (List<?>)musics.get(Gdx.audio)) {
			if (((Music)music).isPlaying()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts every play recorded by the SoundPool shadow; the count only grows, so tests compare
	 * it before and after a step.
	 */
	static int soundsPlayed() throws ReflectiveOperationException {
		Field pool = Gdx.audio.getClass().getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((SoundPool)pool.get(Gdx.audio));
		Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
		played.setAccessible(true);
		return ((List<?>)played.get(shadow)).size();
	}
}
