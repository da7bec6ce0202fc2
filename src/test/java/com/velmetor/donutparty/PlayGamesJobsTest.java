package com.velmetor.donutparty;

import static com.velmetor.donutparty.FacebookJobsTest.hit;
import static com.velmetor.donutparty.FacebookJobsTest.putProgress;
import static com.velmetor.donutparty.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.facebook.Graph;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Account;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.server.ProgressServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesJobsTest {
	/**
	 * The Play Games id the progress server holds progress under.
	 */
	private static final String sGpId = "100000000000000000001";

	// A6 and K1 (automatic and by hand), K5 (the id and the token),
	// B5 and K2 (signing out inside the achievements screen, whose result L5 routes to Play Games), K7
	@Test
	public void playGamesSignsInByItselfAndByHandAndOutFromTheAchievements() throws Exception {
		Graph.reset();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		// Progress is put on the server before the menu loads, so the sign-in at launch brings it
		// along.
		putProgress("gpId", sGpId, 3);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		game.frames(60);
		assertTrue(game.getGame().isPlayGamesConnected());
		assertTrue(hit(game, "SOCIAL", "AppLaunch", "FbNotLoggedIn GpLoggedIn", 1L));
		// the progress the player made on another device comes with the Play Games id
		assertTrue(game.texts().contains("3/30"));
		List<ProgressServer.Request> requests = ProgressServer.shared().getRequests();
		// The last request to the progress server carries the Play Games id.
		assertEquals(sGpId, requests.get(requests.size() - 1).getBody().getString("gpId"));
		// Its token header is built from the signed-in account's name.
		assertEquals("gptoken-" + Account.sAccountName, requests.get(requests.size() - 1).getHeader("GpAuthorization"));

		Object menu = game.getGame().getScreen();
		// The button is taken once and reused, as the menu screen stays the same across the
		// restarts below.
		Actor playGames = (Actor)field(menu, "mPlayGamesConnect");
		game.tap(playGames);
		assertTrue(hit(game, "SOCIAL", "GpLoginClick", "FbNotLoggedIn", 1L));
		ShadowActivity activity = shadowOf(game.getController().get());
		ShadowActivity.IntentForResult achievements = activity.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
		// The achievements screen reports signing out there with RESULT_RECONNECT_REQUIRED.
		activity.receiveResult(achievements.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		game.frames(2);
		assertFalse(game.getGame().isPlayGamesConnected());
		// Signing out also turns off automatic sign-in.
		assertFalse(game.getGame().getPrefsHelper().getBool("AutoLogInGp", true));
		// Without Play Games the menu shows only the progress on this device.
		assertTrue(game.texts().contains("0/30"));

		// signed out, the app leaves Play Games alone when it comes back
		game.getController().pause().stop().restart().resume();
		game.frames(2);
		assertFalse(game.getGame().isPlayGamesConnected());

		// Signing in by hand turns automatic sign-in back on.
		game.tap(playGames);
		game.frames(2);
		assertTrue(game.getGame().isPlayGamesConnected());
		assertTrue(game.getGame().getPrefsHelper().getBool("AutoLogInGp", false));

		// stopping disconnects, and coming back signs in again
		game.getController().pause().stop();
		// Stopping disconnects but keeps automatic sign-in, so the return signs in again.
		assertFalse(game.getGame().isPlayGamesConnected());
		assertTrue(game.getGame().getPrefsHelper().getBool("AutoLogInGp", false));
		game.getController().restart().resume();
		game.frames(2);
		assertTrue(game.getGame().isPlayGamesConnected());

		// offline, the button tells the player to connect
		shadowOf((ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		game.tap(playGames);
		game.frames(30);
		assertNotNull(game.label("Please check your internet connection to use Facebook or Google Play Games."));
	}
}
