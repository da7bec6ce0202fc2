/*
 * Plays the game under Robolectric against Graph, Games, the analytics Tracker and ProgressServer,
 * whose contents the tests fill in themselves. The tests cover connecting, app requests in the
 * inbox, sending and asking for lives, the friends leaderboard, logging out of both services, and
 * the connect prompt after a win. Before each test the Graph starts with friends 200 and 300.
 * Static helpers read private actor fields through GameHarness.field, search the launcher's
 * analytics hits, and post a player's progress straight to the progress server.
 */
package com.velmetor.donutparty;

import static com.velmetor.donutparty.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.facebook.Graph;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.FacebookDataBundle;
import com.velmetor.donutparty.core.FacebookFriendList;
import com.velmetor.donutparty.core.IAsyncHttpResponseHandler;
import com.velmetor.donutparty.core.IABMgr;
import com.velmetor.donutparty.core.Journey;
import com.velmetor.donutparty.core.LanguagesManager;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.core.SocialButton;
import com.velmetor.donutparty.core.SocialPic;
import com.velmetor.donutparty.core.StaticDataHelper;
import com.velmetor.donutparty.server.ProgressServer;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
	/**
	 * The player's own Facebook id; picture URLs and progress put for the player are built from
	 * it.
	 */
	private static final String sMe = "100000000000001";

	/**
	 * Resets Graph and the achievement steps so that counts start at zero, then adds the two
	 * friends.
	 */
	@Before
	public void twoFriends() {
		Graph.reset();
		Games.Achievements.reset();
		Graph.addFriend("200", "Ann Friend");
		Graph.addFriend("300", "Bob Buddy");
	}

	// B4, J1 (the player's picture on their city), J2 (no list yet), J3 (duplicates deleted)
	@Test
	public void connectingBringsTheFriendsAndTheirRequests() throws Exception {
		// There are two gifts from the same sender, 200. Only the first, r1, should survive
		// connecting.
		Graph.addAppRequest("r1", "200", "Ann Friend", "gift", "true");
		Graph.addAppRequest("r2", "200", "Ann Friend", "another gift", "true");
		Graph.addAppRequest("r3", "300", "Bob Buddy", "ask", "false");
		// an invitation from share() carries no data
		Graph.addAppRequest("r4", "300", "Bob Buddy", "invite", "");
		// Drops the data key from the fourth request through Graph's private list, so that request
		// has no data field at all rather than an empty one.
		Field requests = Graph.class.getDeclaredField("sAppRequests");
		requests.setAccessible(true);
		((List<JSONObject>)requests.get(null)).get(3).remove("data");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		Object menu = game.getGame().getScreen();
		Actor connect = (Actor)field(menu, "mFbConnect");
		Actor inbox = (Actor)field(menu, "mSocialInbox");
		assertFalse(inbox.isVisible());
		// Sixty frames let the menu settle before the connect button is tapped.
		game.frames(60);

		game.tap(connect);
		// Waits up to 120 frames for the inbox count. The count is 2: the gift r1 and the ask r3.
		// r2 is deleted as a duplicate, and r4, which has no data, is not counted.
		assertTrue(game.frames(() -> "2".equals(label(inbox)), 120));
		assertFalse(connect.isVisible());
		assertTrue(hit(game, "SOCIAL", "FbLoginClick", "GpLoggedIn", 1L));
		// r4 is still in Graph even though the inbox does not count it.
		assertEquals(List.of("r1", "r3", "r4"), Graph.getAppRequestIds());
		CityMenuItem firstCity = game.actors(CityMenuItem.class).get(0);
		assertTrue(picUrl(firstCity).startsWith(picture(sMe)));
		assertTrue(game.frames(() -> friendsSent(), 120));
	}

	// A7, J2 (a list 37 hours old is fetched again), B10 and J9 (the leaderboard opens by itself),
	// B9, B6, J8, D6
	@Test
	public void aSessionFromBeforeReopensAndShowsFriendsWhereTheyAre() throws Exception {
		// The first run connects and saves a friend list, which the second run then finds stale.
		GameHarness first = new GameHarness(AndroidLauncher.class);
		// Puts three levels of progress for friend 200, so that friend is ahead of the player.
		putProgress("200", 3);
		assertTrue(first.untilState(GameState.MAIN_MENU, 600));
		first.frames(60);
		first.tap((Actor)field(first.getGame().getScreen(), "mFbConnect"));
		// J8: the leaderboard opened before the friends have arrived keeps its Invite button.
		first.tap((Actor)field(first.getGame().getScreen(), "mLeaderboardButton"));
		assertTrue(first.frames(() -> friendProgressArrived(first), 300));
		first.frames(30);
		first.tap((Actor)field(first.getGame().getSocialLeaderboardDialogContent(), "mInviteFriendsButton"));
		first.frames(2);
		// Invite opens a WebDialog and leaves the game in the leaderboard state.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertEquals(GameState.SOCIAL_LEADERBOARD, first.getState());
		// Tears down the first activity so the saved friends file can be edited before the second
		// launch.
		first.getController().pause().stop().destroy();
		FileHandle friendsFile = Gdx.files.local("Meta/fb_friends.dat");
		// The file holds Base64 over JSON. Moving UtcTimestamp back 37 hours, 37 × 3600 × 1000 =
		// 133,200,000 ms, makes the list old enough to be fetched again.
		JsonValue friends = new JsonReader().parse(Base64Coder.decodeString(friendsFile.readString()));
		friends.get("UtcTimestamp").set(friends.getLong("UtcTimestamp") - 37 * 3600 * 1000L, null);
		friendsFile.writeString(Base64Coder.encodeString(friends.toJson(JsonWriter.OutputType.json)), false);
		// This friend exists only in Graph, not in the saved file, so finding key 500 below proves
		// the list was fetched anew.
		Graph.addFriend("500", "Cy Newcomer");

		GameHarness game = new GameHarness(AndroidLauncher.class);
		putProgress("200", 3);
		// Ann, three levels on, leads the player
		assertTrue(game.untilState(GameState.SOCIAL_LEADERBOARD, 600));
		// The leaderboard was logged as ViewLeaderboard with no label or value, though nothing
		// tapped it.
		assertTrue(hit(game, "SOCIAL", "ViewLeaderboard", null, null));
		game.frames(30);
		List<String> texts = game.texts();
		// Each row appears in texts as rank, name, city and level, so subList(ann - 1, ann + 3)
		// covers exactly one row. ann > 0 makes sure a rank comes before the name.
		int ann = texts.indexOf("Ann");
		int me = texts.indexOf("Pat");
		assertTrue(texts.toString(), ann > 0 && me > ann);
		assertEquals(List.of("1", "Ann", "City 1", "Level 3"), texts.subList(ann - 1, ann + 3));
		assertEquals(List.of("2", "Pat", "City 1", "Level 1"), texts.subList(me - 1, me + 3));
		assertTrue(game.frames(() -> game.getGame().getJourney().getFbFriendList().getFriends().containsKey("500"), 60));
		// BACK from the leaderboard that opened by itself returns to the main menu.
		game.back();
		assertTrue(game.untilState(GameState.MAIN_MENU, 120));
		game.frames(30);

		// Ann is on the first city with the player
		CityMenuItem firstCity = game.actors(CityMenuItem.class).get(0);
		assertEquals(game.getGame().getTexture("ui/social_frame_multi.png"), frameTexture((SocialPic)field(firstCity, "mSocialPic")));
		game.tap((Actor)field(game.getGame().getScreen(), "mLeaderboardButton"));
		assertEquals(GameState.SOCIAL_LEADERBOARD, game.getState());
		game.frames(30);
		game.tap((Actor)field(game.getGame().getSocialLeaderboardDialogContent(), "mInviteFriendsButton"));
		game.frames(2);
		assertTrue(hit(game, "SOCIAL", "TapInvite", null, null));
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		game.back();
		assertTrue(game.untilState(GameState.MAIN_MENU, 120));
		game.frames(30);

		// Opens the first city's level grid.
		game.tap(firstCity);
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 300));
		// The player, at level 1, shows on cell 0 and nobody shows on cell 1. Friend 200, with
		// three levels done, shows on cell 2.
		List<LevelSelectGridItem> levels = game.actors(LevelSelectGridItem.class);
		assertTrue(picUrl(levels.get(0)).startsWith(picture(sMe)));
		assertNull(field(field(levels.get(1), "mSocialPic"), "mSocialImageUrl"));
		assertTrue(picUrl(levels.get(2)).startsWith(picture("200")));

		// B9: a picture answered with a page that is no image is a failure
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with the four bytes oops. The download succeeds, but the decoding
		// that setAllowInvalidImageData(false) makes strict rejects it.
		page.createContext("/", x -> { x.sendResponseHeaders(200, 4); x.getResponseBody().write("oops".getBytes()); x.close(); });
		page.start();
		// A one-element array lets the anonymous handler set a flag that the test can read.
		boolean[] failed = {false};
		game.getGame().getHttpClient().getImage("http://127.0.0.1:" + page.getAddress().getPort() + "/p.png", new IAsyncHttpResponseHandler() {
			public void onSuccess(int status, byte[] body) {}
			public void onFailure(int status, byte[] body, Throwable e) { failed[0] = true; }
		});
		assertTrue(game.frames(() -> failed[0], 60));
		page.stop(0);
	}

	// B7, J4 (a gift adds a life, an answered ask sends one), J5 (select all, a row toggled off),
	// J6 (once per friend an hour), J7
	@Test
	public void livesGoToAndFromFriendsThroughTheInboxAndOutbox() throws Exception {
		// Requests from two friends and one from 400, who is not in the friend list. The outbox
		// therefore lists only 200 and 300.
		Graph.addAppRequest("r1", "200", "Ann Friend", "gift", "true");
		Graph.addAppRequest("r3", "300", "Bob Buddy", "ask", "false");
		Graph.addAppRequest("r4", "400", "Dan Stranger", "gift", "true");
		// Two lives at the start, so accepting one gift makes three.
		RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", 0).edit().putInt("NumLives", 2).commit();
		GameHarness game = connectAtMainMenu();
		Object menu = game.getGame().getScreen();
		Actor inboxButton = (Actor)field(menu, "mSocialInbox");
		Object outbox = game.getGame().getSocialOutboxDialogContent();
		// The inbox counts all three requests, including the gift from a non-friend.
		assertTrue(game.frames(() -> "3".equals(label(inboxButton)) && rows(outbox) == 2, 180));

		game.tap(inboxButton);
		assertEquals(GameState.SOCIAL_INBOX, game.getState());
		assertTrue(hit(game, "SOCIAL", "ViewInbox", null, null));
		game.frames(30);
		Object inbox = game.getGame().getSocialInboxDialogContent();
		List<SocialButton> rows = game.actors(SocialButton.class);
		assertEquals(3, rows.size());
		// Select all, then toggle the third row off. This leaves r1 and r3 chosen and r4 unchosen.
		game.tap((Actor)field(inbox, "mSelectAllButton"));
		game.tap(rows.get(2));
		assertEquals(List.of(true, true, false), List.of(rows.get(0).getToggleState(), rows.get(1).getToggleState(), rows.get(2).getToggleState()));
		game.tap((Actor)field(inbox, "mAcceptButton"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		game.frames(2);
		// Accepting deletes the chosen requests and answers r3's ask by sending a life to 300. It
		// also adds r1's life, 2 + 1 = 3, and counts one achievement step.
		assertEquals(List.of("r4"), Graph.getAppRequestIds());
		assertEquals(1, Graph.getSentRequests().size());
		assertSent(Graph.getSentRequests().get(0), "300", "send", "true");
		assertEquals(3, StaticDataHelper.CurrentLives);
		assertEquals("1", label(inboxButton));
		assertTrue(hit(game, "SOCIAL", "ReceiveLife", null, null));
		assertTrue(hit(game, "SOCIAL", "SendLife", null, null));
		assertEquals(1, Games.Achievements.getSteps("ACHIEVEMENT_ID_PLACEHOLDER_1"));

		// Bob had a life a moment ago, so only Ann gets one; a second try sends nothing
		for (int i = 0; i < 2; i++) {
			game.tap((Actor)field(menu, "mSocialOutbox"));
			assertEquals(GameState.SOCIAL_OUTBOX, game.getState());
			assertTrue(hit(game, "SOCIAL", "ViewOutbox", null, null));
			game.frames(30);
			game.tap((Actor)field(outbox, "mSelectAllButton"));
			game.tap((Actor)field(outbox, "mGiveLifeButton"));
			assertTrue(game.untilState(GameState.MAIN_MENU, 60));
			game.frames(2);
			assertEquals(2, Graph.getSentRequests().size());
			assertSent(Graph.getSentRequests().get(1), "200", "send", "true");
		}

		game.tap((Actor)field(menu, "mSocialOutbox"));
		game.frames(30);
		rows = game.actors(SocialButton.class);
		// Friend 200 is listed first in the outbox.
		assertEquals("Ann", ((Label)field(rows.get(0), "mLabel")).getText().toString());
		game.tap(rows.get(0));
		// One row chosen plus Request life sends an askfor to that friend alone, with data false.
		game.tap((Actor)field(outbox, "mRequestLifeButton"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		game.frames(2);
		assertEquals(3, Graph.getSentRequests().size());
		assertSent(Graph.getSentRequests().get(2), "200", "askfor", "false");
		assertTrue(hit(game, "SOCIAL", "RequestLife", null, null));

		// J8: the outbox first filled before the friends arrived keeps its Invite button
		game.tap((Actor)field(menu, "mSocialOutbox"));
		game.frames(30);
		// The dialog is remembered so the check below can prove that Invite opened a new one.
		Object lastSent = ShadowDialog.getLatestDialog();
		game.tap((Actor)field(outbox, "mInviteFriendsButton"));
		game.frames(2);
		assertTrue(ShadowDialog.getLatestDialog() != lastSent && ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertEquals(GameState.SOCIAL_OUTBOX, game.getState());
	}

	// C5 and K4 (Play Games signed out, progress kept for Facebook), C4 and J10 (then Facebook
	// logged out, and with neither the progress is wiped)
	@Test
	public void loggingOutOfBothWipesTheProgress() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		// Puts progress for the player's own id before connecting, as if made on another device.
		putProgress(sMe, 3);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		Object menu = game.getGame().getScreen();
		game.frames(60);
		game.tap((Actor)field(menu, "mFbConnect"));
		// the progress made on another device comes with Facebook
		assertTrue(game.frames(() -> texts(game).contains("3/30"), 120));

		Object settings = game.getGame().getSettingsDialogContent();
		game.tap((Actor)field(menu, "mSettingsButton"));
		assertEquals(GameState.SETTINGS, game.getState());
		game.frames(30);
		game.tap((Actor)field(settings, "mLogoutGPLabel"));
		game.frames(30);
		// Confirming the Play Games logout keeps the progress and stores that Play Games should
		// not sign in automatically.
		game.tap((Actor)field(game.getGame().getGPLogoutConfirmDialogContent(), "mOKButton"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		game.frames(30);
		assertFalse(game.getGame().isPlayGamesConnected());
		// getBool defaults to true, so this passes only if false was actually stored.
		assertFalse(game.getGame().getPrefsHelper().getBool("AutoLogInGp", true));
		assertTrue(game.texts().contains("3/30"));

		game.tap((Actor)field(menu, "mSettingsButton"));
		game.frames(30);
		game.tap((Actor)field(settings, "mLogoutFBLabel"));
		game.frames(30);
		assertNotNull(game.label("Logging out deletes your progress on this device."));
		game.tap((Actor)field(game.getGame().getFBLogoutConfirmDialogContent(), "mOKButton"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		game.frames(30);
		// With both services logged out, the data bundle is gone, the session is closed, connect
		// shows again, the count is back to 0/30 and Meta/prog.dat is deleted.
		assertNull(game.getGame().getFacebookDataBundle());
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(((Actor)field(menu, "mFbConnect")).isVisible());
		assertTrue(game.texts().contains("0/30"));
		assertFalse(Gdx.files.local("Meta/prog.dat").exists());

		// J2 with no session at all: the listener still hears that the fetch failed
		Session.setActiveSession(null);
		boolean[] told = {false};
		AndroidFacebookSDK facebook = new AndroidFacebookSDK(game.getController().get());
		// The flag is set only by onGetFriendsListCompleted with false, and any other listener
		// call overwrites it with false.
		facebook.setListener((FacebookDataBundle.IFacebookListener)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FacebookDataBundle.IFacebookListener.class},
				(proxy, method, args) -> told[0] = method.getName().equals("onGetFriendsListCompleted") && Boolean.FALSE.equals(args[0])));
		facebook.getFriendsList();
		// The flag is read right after the call, so the failure must be reported synchronously.
		assertTrue(told[0]);
	}

	// G4, with K3 and M for the level played and won
	// G4, then BACK on the lives outbox opened from play (O)
	@Test
	public void theWinDialogAsksToConnect() throws Exception {
		InAppBillingStore.listSku(IABMgr.sRefillLivesProductId, "Refill Lives (Donut Party)", "Five lives now", "$0.99");
		// One life at the start; once the retry is lost, no life is left and Retry offers lives.
		RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", 0).edit().putInt("NumLives", 1).commit();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 0));
		// The PLAY hit carries the label 0,0 for city 0, level 0, and the value 1.
		assertTrue(hit(game, "LEVEL", "PLAY", "0,0", 1L));
		PlayBoard board = new PlayBoard(game);
		board.ready();
		assertTrue(board.playUntilOver(20));
		assertEquals(GameState.WIN, game.getState());
		assertTrue(hit(game, "LEVEL", "WIN", "0,0", 1L));
		assertEquals(1, Games.Achievements.getSteps("ACHIEVEMENT_ID_WINS"));
		game.frames(60);
		Actor nag = (Actor)field(game.getGame().getWinDialogContent(), "mFbConnectNag");
		// The connect prompt on the win dialog hides once connecting has produced a Facebook data
		// bundle, and the state stays WIN.
		assertTrue(nag.isVisible());
		game.tap(nag);
		assertTrue(game.frames(() -> game.getGame().getFacebookDataBundle() != null, 30));
		assertFalse(nag.isVisible());
		assertEquals(GameState.WIN, game.getState());

		// The last life lost, Retry offers lives with a row to ask friends for them; BACK on the
		// outbox it opens goes back to the level's card.
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 120));
		game.frames(30);
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.PLAYING, 300));
		board.ready();
		PlayLevelJobsTest.endGame(game);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		game.frames(30);
		game.tap(game.label("Retry"));
		game.frames(30);
		// The button is found by its localized text, looked up the same way the game looks it up.
		game.tap(game.label(LanguagesManager.getInstance().getString("AskFriends")));
		assertTrue(game.untilState(GameState.SOCIAL_OUTBOX, 60));
		game.frames(30);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
	}

	// J4 with no friend list (no friend of the player uses the game): a gift is still accepted
	@Test
	public void aGiftIsAcceptedWithNoFriendList() throws Exception {
		// Resets Graph again after the setup run before each test, so there are no friends and the
		// only request comes from non-friend 400.
		Graph.reset();
		Graph.addAppRequest("r4", "400", "Dan Stranger", "gift", "true");
		GameHarness game = connectAtMainMenu();
		Actor inboxButton = (Actor)field(game.getGame().getScreen(), "mSocialInbox");
		assertTrue(game.frames(() -> "1".equals(label(inboxButton)), 180));
		game.tap(inboxButton);
		game.frames(30);
		game.tap(game.actors(SocialButton.class).get(0));
		// Clears the journey's friend list directly, so accepting the gift runs with it null.
		Field friends = Journey.class.getDeclaredField("mFbFriendList");
		friends.setAccessible(true);
		friends.set(game.getGame().getJourney(), null);
		game.tap((Actor)field(game.getGame().getSocialInboxDialogContent(), "mAcceptButton"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 60));
		// The count drops from 1 to 0, so the gift was accepted and removed.
		assertEquals("0", label(inboxButton));
	}

	/** Launches the game and taps Facebook's connect button once the main menu has settled. */
	private static GameHarness connectAtMainMenu() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		game.frames(60);
		game.tap((Actor)field(game.getGame().getScreen(), "mFbConnect"));
		return game;
	}

	/**
	 * Checks the recipient, the action_type (send or askfor) and the data, which is true for a
	 * life given and false for an ask.
	 */
	private static void assertSent(Bundle request, String to, String action, String data) {
		assertEquals(to, request.getString("to"));
		assertEquals(action, request.getString("action_type"));
		assertEquals(data, request.getString("data"));
	}

	/**
	 * Rethrows the reflective exception as unchecked, so this can be called inside the lambdas
	 * passed to frames.
	 */
	private static List<String> texts(GameHarness game) {
		try {
			return game.texts();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts the rows in the dialog's items table, rethrowing unchecked for use inside lambdas.
	 */
	private static int rows(Object socialDialog) {
		try {
			return ((Table)field(socialDialog, "mSocialItemsTable")).getChildren().size;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a button's text label; the inbox button shows its pending-request count this way.
	 */
	private static String label(Actor button) {
		try {
			return ((Label)field(button, "mTextLabel")).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the picture URL on a city or level cell, or null when no one is shown there.
	 */
	private static String picUrl(Actor item) throws ReflectiveOperationException {
		return (String)field(field(item, "mSocialPic"), "mSocialImageUrl");
	}

	/**
	 * Returns the texture behind the frame image, for comparing by identity with a texture the
	 * game loaded.
	 */
	private static Object frameTexture(SocialPic pic) {
		return ((TextureRegionDrawable)pic.getFrameImage().getDrawable()).getRegion().getTexture();
	}

	/**
	 * Builds the Graph picture URL for an id with the active session's token. Callers use
	 * startsWith, so anything appended after it still matches.
	 */
	private static String picture(String id) {
		return "https://graph.facebook.com/" + id + "/picture?type=square&access_token=" + Session.getActiveSession().getAccessToken();
	}

	/**
	 * True once the journey has a friend list and that list's progress data has been filled.
	 */
	private static boolean friendProgressArrived(GameHarness game) {
		FacebookFriendList friends = game.getGame().getJourney().getFbFriendList();
		return friends != null && friends.getFriendProgressData() != null;
	}

	/** Whether the progress server has had the player's friend list. */
	private static boolean friendsSent() {
		try {
			for (ProgressServer.Request request : ProgressServer.shared().getRequests()) {
				if (request.getBody().has("f")) {
					return true;
				}
			}
			return false;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks for a recorded hit whose &ec, &ea, &el and &ev match. A null label or value must be
	 * absent from the hit, and the value is compared as its decimal string.
	 */
	static boolean hit(GameHarness game, String category, String action, String label, Long value) {
		Tracker tracker = game.getController().get().mGaTracker;
		for (Map<String, String> hit : tracker.getHits()) {
			if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea")) && Objects.equals(label, hit.get("&el"))
					&& Objects.equals(value == null ? null : value.toString(), hit.get("&ev"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts progress under the fbId key.
	 */
	static void putProgress(String fbId, int levels) throws Exception {
		putProgress("fbId", fbId, levels);
	}

	/** Progress through the first city's first levels, put by that player's own device. */
	static void putProgress(String idKey, String id, int levels) throws Exception {
		// For levels = 2, CityScores gets two one-star entries of score 1000 for the first city.
		StringBuilder scores = new StringBuilder();
		for (int i = 0; i < levels; i++) {
			scores.append(i == 0 ? "" : ",").append("{\\\"Score\\\":1000,\\\"NumStars\\\":1,\\\"SuccessfulAttempts\\\":1}");
		}
		// s and Sequence both equal the level count. p is a JSON string nested inside the outer
		// JSON, hence the doubly escaped quotes.
		String body = "{\"udid\":\"device-" + id + "\",\"" + idKey + "\":\"" + id + "\",\"v\":1,\"s\":" + levels
				+ ",\"p\":\"{\\\"UtcTimestamp\\\":1,\\\"Sequence\\\":" + levels
				+ ",\\\"SkippedCityIndices\\\":[],\\\"CityScores\\\":[[" + scores + "]]}\"}";
		HttpURLConnection connection = (HttpURLConnection)new URL(ProgressServer.shared().getBaseUrl() + "/putProgress").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The server must accept the put with 200 before the test goes on.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
