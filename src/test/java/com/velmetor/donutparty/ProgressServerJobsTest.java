package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.facebook.Graph;
import com.facebook.Session;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.LanguagesManager;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.server.ProgressServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The progress server jobs (Q: T1, T2; J11, K6) against the stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ProgressServerJobsTest {
	private static final String sPlayGamesId = "100000000000000000001";
	private static final String sFacebookId = "100000000000001";

	/** JourneyProgressInfo JSON with the first levels of Donut School won with these stars. */
	private static String progress(long time, long sequence, int... stars) {
		StringBuilder levels = new StringBuilder();
		for (int star : stars) {
			// Each level scores 1000 per star: progress(1000, 5, 3, 2, 2) holds three won levels
			// scoring 3000, 2000 and 2000, seven stars in all.
			levels.append(levels.length() == 0 ? "" : ",").append("{\"Score\":").append(1000 * star).append(",\"NumStars\":").append(star).append(",\"SuccessfulAttempts\":1}");
		}
		// A single city, index 0, holds all the levels.
		return "{\"UtcTimestamp\":" + time + ",\"Sequence\":" + sequence + ",\"SkippedCityIndices\":[],\"CityScores\":[[" + levels + "]]}";
	}

	/** Puts progress on the server as another device of the player would. */
	private static void seed(String path, String idKey, String id, String progress) throws IOException {
		HttpURLConnection post = (HttpURLConnection)new URL(ProgressServer.shared().getBaseUrl() + path).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream body = post.getOutputStream()) {
			// The progress goes as a JSON string inside the body, so its quotes are escaped.
			body.write(("{\"" + idKey + "\":\"" + id + "\",\"v\":1,\"p\":\"" + progress.replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		// Fails at once if the server did not take the seed.
		assertEquals(200, post.getResponseCode());
		post.disconnect();
	}

	private static void noAutoPlayGames() {
		// With this off, Play Games does not sign in at the start, so no progress is fetched until
		// its button is tapped.
		RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", Context.MODE_PRIVATE).edit().putBoolean("AutoLogInGp", false).commit();
	}

	static List<ProgressServer.Request> requests(String path) throws IOException {
		return ProgressServer.shared().getRequests().stream().filter(r -> r.getPath().equals(path)).collect(Collectors.toList());
	}

	private static boolean shows(GameHarness game, String... texts) {
		try {
			// Every text must be shown, in any order; reflection failures become unchecked so this
			// can run inside the frame lambdas.
			return game.texts().containsAll(List.of(texts));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void loadingDoneMergesTheFurtherProgressTheServerHolds() throws Exception {
		// T1 at loading done: Play Games signs in by itself at the start.
		Graph.reset();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		// Seeded before loading is done, so the fetch made then finds it.
		seed("/putProgress", "gpId", sPlayGamesId, progress(1000, 5, 3, 2, 2));
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		// Three levels of ten won and seven stars of thirty, as seeded.
		assertTrue(game.frames(() -> shows(game, "3/10", "7/30"), 120));
		assertEquals(sPlayGamesId, requests("/getProgress").get(0).getBody().getString("gpId"));

		game.tap(game.actors(CityMenuItem.class).get(0));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 120));
		assertTrue(shows(game, "3/10", "7/30"));
		// The three won levels and the next one are open; the first shows its best score.
		List<LevelSelectGridItem> open = game.actors(LevelSelectGridItem.class).stream().filter(level -> level.getTouchable() == Touchable.enabled).collect(Collectors.toList());
		assertEquals(4, open.size());
		game.tap(open.get(0));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		// The first seeded level scored 3 * 1000.
		assertTrue(game.frames(() -> shows(game, LanguagesManager.getInstance().getString("BestScoreLabel") + " 3000"), 30));

		// The content type handed to post goes out with the body.
		ProgressServer server = ProgressServer.shared();
		// Posted straight to the server with a text/plain type, outside any game flow.
		game.getGame().getHttpClient().post(server.getBaseUrl() + "/getProgress", null, "text/plain", "{\"udid\":\"ct\"}", null);
		assertTrue(game.frames(() -> server.getRequests().stream().anyMatch(r -> "text/plain".equals(r.getHeader("Content-Type"))), 60));
	}

	@Test
	public void playGamesConnectAndFacebookLoginMergeTheProgressTheServerHolds() throws Exception {
		// T1 on a Play Games connect, then on a Facebook login.
		Graph.reset();
		noAutoPlayGames();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		seed("/putProgress", "gpId", sPlayGamesId, progress(1000, 5, 3, 2, 2));
		// A later timestamp and sequence than the Play Games copy, with five levels at three
		// stars.
		seed("/putProgress", "fbId", sFacebookId, progress(2000, 6, 3, 3, 3, 3, 3));
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		assertTrue(shows(game, "0/10", "0/30"));
		assertTrue(requests("/getProgress").isEmpty());

		game.tap(game.image("ui/play_games_button.png"));
		assertTrue(game.frames(() -> shows(game, "3/10", "7/30"), 120));

		game.tap(game.image("ui/fb_connect.png"));
		// Five levels and fifteen stars: the Facebook copy's numbers.
		assertTrue(game.frames(() -> shows(game, "5/10", "15/30"), 120));
		assertTrue(requests("/getProgress").stream().anyMatch(r -> sFacebookId.equals(r.getBody().getString("fbId", null))));
	}

	@Test
	public void progressIsPutAtLoadingDoneAndWhenTheConnectionComesBack() throws Exception {
		// T2: an anonymous player's unsent changes go by device id, a signed-in player's progress
		// with their ids, each time the connection comes back, at most twice a run.
		Graph.reset();
		noAutoPlayGames();
		// The device id that the seed and the anonymous put both use.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		// The device's progress, further on than the new local one, is on the server already, sent
		// by a client that leaves out the empty skipped list.
		seed("/putProgressDevice", "udid", "android-id-1", progress(1000, 5, 3, 2, 2).replace("\"SkippedCityIndices\":[],", ""));
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		assertTrue(game.frames(() -> shows(game, "3/10", "7/30"), 120));
		// The seed, then the game's put of its new (unsent) progress.
		assertEquals(2, requests("/putProgressDevice").size());
		assertEquals("android-id-1", requests("/putProgressDevice").get(1).getBody().getString("udid"));

		// The server's copy left nothing unsent.
		reconnect(game);
		assertEquals(2, requests("/putProgressDevice").size());

		game.tap(game.image("ui/play_games_button.png"));
		game.frames(30);
		reconnect(game);
		List<ProgressServer.Request> puts = requests("/putProgress");
		// The signed-in put carries the Play Games id and the device id together.
		assertEquals(1, puts.size());
		assertEquals(sPlayGamesId, puts.get(0).getBody().getString("gpId"));
		assertEquals("android-id-1", puts.get(0).getBody().getString("udid"));

		reconnect(game);
		// No third put is made this run.
		assertEquals(1, requests("/putProgress").size());
	}

	/**
	 * Mobile data drops and comes back. Robolectric's telephony service tells no listener, so the
	 * one the app registered is called as the phone would call it.
	 */
	private static void reconnect(GameHarness game) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept so the same network comes back after the drop.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED);
		// A few frames let the drop be seen before the connection returns.
		game.frames(5);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		// Thirty frames leave time for any put the reconnect sets off.
		game.frames(30);
	}

	@Test
	public void serverRefusingTheIdsSignsThePlayerOut() throws Exception {
		// J11, K6. The player logged in to Facebook on an earlier run; Play Games signs in by itself.
		Graph.reset();
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null, null);
		Session.setActiveSession(null);
		GameHarness game = new GameHarness(AndroidLauncher.class);
		// Both ids are refused before loading is done, so the first put meets both refusals.
		ProgressServer.shared().refuseFacebookId(sFacebookId);
		ProgressServer.shared().refusePlayGamesId(sPlayGamesId);

		// The put at loading done names both ids; the Facebook one is refused (code 4). A Facebook
		// player's start ends on the leaderboard.
		assertTrue(game.untilState(GameState.SOCIAL_LEADERBOARD, 600));
		String fbNag = LanguagesManager.getInstance().getString("MainFbReconnectNag");
		assertTrue(game.frames(() -> shows(game, fbNag), 60));
		// The first put names the Facebook id.
		assertEquals(sFacebookId, requests("/putProgress").get(0).getBody().getString("fbId"));
		// The refused Facebook login is dropped while Play Games stays connected.
		assertNull(game.getGame().getFacebookDataBundle());
		assertTrue(game.getGame().isPlayGamesConnected());
		game.back();
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		// The Facebook connect button is offered again.
		assertNotNull(game.image("ui/fb_connect.png"));

		// The next put names only the Play Games id, which is refused (code 12).
		reconnect(game);
		assertTrue(game.frames(() -> shows(game, LanguagesManager.getInstance().getString("MainGpReconnectNag")), 60));
		assertFalse(game.getGame().isPlayGamesConnected());
	}
}
