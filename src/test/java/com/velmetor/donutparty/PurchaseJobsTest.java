package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.vending.billing.InAppBillingStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DonutParty;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.GameGrid;
import com.velmetor.donutparty.core.GridObjectInfo;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.core.Purchase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Purchases as a player takes them. The store stand-in takes no payment, so a buy ends unpaid; what a
 * product grants is shown by handing IABMgr, on the game thread, the completed purchase IabHelper
 * would hand it after a paid and verified checkout: the SKU and developer payload the game put into
 * the store's buy intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
	private GameHarness mGame;
	/**
	 * The checkout last opened, so buy can tell that a press opened a new one.
	 */
	private ShadowActivity.IntentSenderRequest mLastCheckout;

	@Before
	public void resetStore() {
		InAppBillingStore.reset();
	}

	// A8, B3, E6, C7, and a buy that ends unpaid.
	@Test
	public void heartAndPlayWithNoLivesOfferTheRefillThatFillsLives() throws Exception {
		// The store title carries a bracketed suffix that the dialog leaves off.
		InAppBillingStore.listSku("donutpartyliferefill", "Life Refill (Donut Party)", "Five lives right now", "$0.99");
		// No lives, so the heart shows 0 and Play offers the refill.
		prefs().edit().putInt("NumLives", 0).commit();
		launch();

		// C7: Rate opens the game's store page.
		press(field(mGame.getGame().getScreen(), "mSettingsButton"));
		until(GameState.SETTINGS, 60);
		press(field(mGame.getGame().getSettingsDialogContent(), "mRateLabel"));
		// Rate starts an activity rather than a game screen, so the intent is read off the shadow
		// activity.
		Intent review = shadowOf(mGame.getController().get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=com.velmetor.donutparty", review.getDataString());
		mGame.back();
		// The settings dialog must be gone before the heart is pressed, or it could take the tap.
		Actor settings = field(mGame.getGame(), "mDialog");
		assertTrue(mGame.frames(() -> !settings.hasParent(), 60));

		// B3, A8: the store's title without its suffix, its description and price.
		Actor heart = field(mGame.getGame().getScreen(), "mHeart");
		assertEquals(List.of("0"), shown(heart));
		press(heart);
		assertConfirm("donutpartyliferefill", "Life Refill", "Five lives right now", "$0.99");

		// The list is fetched once: a connection that comes back does not fetch it again.
		InAppBillingStore.listSku("donutpartyliferefill", "Other Title", "Other", "$9.99");
		connectionChanged();

		// The stand-in's buy ends unpaid: the dialog closes and no life is given.
		press(confirmButton());
		assertTrue(mGame.frames(() -> !mGame.getGame().getConfirmDialog().hasParent(), 60));
		assertEquals(List.of("0"), shown(heart));
		assertEquals(0, prefs().getInt("NumLives", -1));

		// E6: Play with no lives offers the refill; a purchase can start again.
		openLevel(0, 0);
		press(field(mGame.getGame().getPreambleContent(), "mPlayButton"));
		assertConfirm("donutpartyliferefill", "Life Refill", "Five lives right now", "$0.99");
		assertEquals(GameState.LEVEL_PREAMBLE, mGame.getState());
		// buy opens the checkout and returns its intent, and grant completes that purchase.
		grant(buy("donutpartyliferefill"));
		assertEquals(5, prefs().getInt("NumLives", -1));
		assertEquals(List.of("5"), shown(field(mGame.getGame().getScreen(), "mHeart")));

		press(field(mGame.getGame().getPreambleContent(), "mPlayButton"));
		until(GameState.LOADING, 60);
	}

	// L3, and the check-connection dialog while the store is not ready.
	@Test
	public void offlineAtLaunchTheStoreListIsFetchedWhenTheConnectionComesBack() throws Exception {
		InAppBillingStore.listSku("donutpartyliferefill", "Life Refill (Donut Party)", "Five lives right now", "$0.99");
		prefs().edit().putInt("NumLives", 2).commit();
		// Offline before launch, so the store list cannot be fetched then.
		online(false);
		launch();

		Actor heart = field(mGame.getGame().getScreen(), "mHeart");
		press(heart);
		// With the store not ready, the heart shows the check-connection dialog instead of a
		// confirm.
		assertCheckConnection("Refill Lives is unavailable");

		online(true);
		connectionChanged();
		press(heart);
		assertConfirm("donutpartyliferefill", "Life Refill", "Five lives right now", "$0.99");
	}

	// E2, E3: the packs bought on the level card are on the board when that level starts, and
	// only that level's (San Diego's first, not Los Angeles' first).
	@Test
	public void superAndComboPacksArePlacedAtTheLevelsStart() throws Exception {
		MenuSavedState.writeProgress("[" + MenuSavedState.levels(2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2) + "]");
		launch();
		openLevel(1, 0);
		Object preamble = mGame.getGame().getPreambleContent();

		press(field(preamble, "mButtonSuper"));
		// Packs are not listed with a price here, so none is checked.
		assertConfirm("donutpartysuperpack", "Super Pack", "Start the level with super bombs.", null);
		grant(buy("donutpartysuperpack"));
		// The pack's button shows its on texture once bought.
		assertSame(field(preamble, "mSuperTexOn"), texture(field(field(preamble, "mButtonSuper"), "mImage")));

		press(field(preamble, "mButtonCombo"));
		assertConfirm("donutpartystripecombopack", "Combo Pack", "Start the level with striped donut combos.", null);
		grant(buy("donutpartystripecombopack"));
		assertSame(field(preamble, "mComboTexOn"), texture(field(field(preamble, "mButtonCombo"), "mImage")));

		backToMenu();
		openLevel(2, 0);
		// Los Angeles' first level shows both packs off: they were bought for San Diego's first
		// only.
		assertSame(field(preamble, "mSuperTexOff"), texture(field(field(preamble, "mButtonSuper"), "mImage")));
		assertSame(field(preamble, "mComboTexOff"), texture(field(field(preamble, "mButtonCombo"), "mImage")));
		backToMenu();
		openLevel(1, 0);
		press(field(preamble, "mPlayButton"));
		until(GameState.PLAYING, 900);
		int supers = 0;
		int specials = 0;
		for (GridObjectInfo info : grid()) {
			if (info.GridObjectType == 9) {
				supers++;
			} else if (info.GridObjectFlavor != 0) {
				specials++;
			}
		}
		// Three super donuts (type 9) and three other specials (nonzero flavor) are on the board.
		assertEquals(3, supers);
		assertEquals(3, specials);
	}

	// F17, F18, G7, G8 (the lose dialog reached through F19's End game).
	@Test
	public void playScreenPurchasesGiveForksMovesAndKeepGoingOrSkip() throws Exception {
		launch();
		openLevel(0, 0);
		press(field(mGame.getGame().getPreambleContent(), "mPlayButton"));
		until(GameState.PLAYING, 900);
		Object play = mGame.getGame().getScreen();
		waitForBoard();
		Actor forks = field(play, "mButtonPlusForks");
		Label moves = field(play, "mMovesValueLabel");
		// Fifteen moves at the start; each moves purchase adds six: 21, then 27.
		assertEquals("15", moves.getText().toString());

		// F17: with no forks the fork button offers them.
		press(forks);
		assertConfirm("donutpartyforks", "Forks Pack", "Get forks to remove donuts from the board.", null);
		grant(buy("donutpartyforks"));
		// The _3 texture shows three forks held.
		assertSame(mGame.getGame().getTexture("hud/button_purchase_forks_on_3.png"), texture(field(forks, "mImage")));

		// F18
		press(field(play, "mButtonPlusMoves"));
		assertConfirm("donutpartyextramoves", "Extra Moves", "Get extra moves to finish the level.", null);
		grant(buy("donutpartyextramoves"));
		assertEquals("21", moves.getText().toString());

		// Offline the purchase is not offered.
		online(false);
		press(field(play, "mButtonPlusMoves"));
		assertCheckConnection("Extra Moves is unavailable");
		online(true);

		endGame();
		Object lose = mGame.getGame().getLoseDialogContent();

		// G7 unpaid: the lose dialog stays and nothing is given.
		press(field(lose, "mKeepGoingButton"));
		assertConfirm("donutpartymovesandforkspack", "Moves and Forks", "Get extra moves and forks.", null);
		// Unpaid: no grant follows this press.
		press(confirmButton());
		assertTrue(mGame.frames(() -> !mGame.getGame().getConfirmDialog().hasParent(), 60));
		mGame.frames(30);
		assertEquals(GameState.LOSE, mGame.getState());
		assertEquals("21", moves.getText().toString());

		// G7: six more moves, three forks and play resumes.
		press(field(lose, "mKeepGoingButton"));
		assertConfirm("donutpartymovesandforkspack", "Moves and Forks", "Get extra moves and forks.", null);
		grant(buy("donutpartymovesandforkspack"));
		until(GameState.PLAYING, 120);
		assertEquals("27", moves.getText().toString());
		assertSame(mGame.getGame().getTexture("hud/button_purchase_forks_on_3.png"), texture(field(forks, "mImage")));

		// G8: the level is skipped, saved, and the next one opens.
		endGame();
		press(field(lose, "mSkipButton"));
		assertConfirm("donutpartyskiplevel", "Skip Level", "Skip this level and move on.", null);
		grant(buy("donutpartyskiplevel"));
		until(GameState.WIN, 120);
		// Two failed attempts, one for each End game, and one purchase of each kind; a skipped
		// level records a score of -1.
		assertTrue(progress(), progress().contains("{\"Skipped\":true,\"Score\":-1,\"FailedAttempts\":2,\"ForkPurchases\":1,\"MovesPurchases\":1,\"ContinuePurchases\":1}"));
		press(field(mGame.getGame().getWinDialogContent(), "mNextButton"));
		until(GameState.LEVEL_PREAMBLE, 120);
		assertTrue(mGame.getGame().getJourney().getCitiesList().get(0).getLevelAt(1).getEnabled());
	}

	// E4, D4, H2: skipping the last level of a city leaves it a star short; the player skips the city.
	@Test
	public void skipLevelThenSkipCityWhenTheNextCityNeedsMoreStars() throws Exception {
		// Donut School done, San Diego's first two levels with a star each; it needs 3 stars.
		StringBuilder levels = new StringBuilder();
		// Ten Donut School levels and San Diego's first two, each won with one star.
		for (int i = 0; i < 12; i++) {
			levels.append(i == 0 ? "" : ",").append("{\"Score\":700,\"NumStars\":1,\"SuccessfulAttempts\":1}");
		}
		File prog = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Meta/prog.dat");
		prog.getParentFile().mkdirs();
		// The progress file holds the JSON in Base64, as progress() reads it back.
		Files.writeString(prog.toPath(), Base64Coder.encodeString(
			"{\"UtcTimestamp\":1700000000000,\"Sequence\":12,\"SkippedCityIndices\":[],\"CityScores\":[[" + levels + "]]}"));
		launch();

		press(mGame.actors(CityMenuItem.class).get(1));
		until(GameState.LEVEL_SELECT_SINGLE, 120);
		Actor nextCity = field(mGame.getGame().getScreen(), "mTransitionButton");
		assertFalse(nextCity.isVisible());
		press(mGame.actors(LevelSelectGridItem.class).get(2));
		until(GameState.LEVEL_PREAMBLE, 120);

		// E4
		press(field(mGame.getGame().getPreambleContent(), "mButtonSkip"));
		assertConfirm("donutpartyskiplevel", "Skip Level", "Skip this level and move on.", null);
		grant(buy("donutpartyskiplevel"));
		until(GameState.WIN, 120);
		// The skipped level closes the city's list, so its entry ends with ]].
		assertTrue(progress(), progress().contains("{\"Skipped\":true,\"Score\":-1}]]"));
		// The city's last level has no Next; the player closes the dialog.
		mGame.back();
		until(GameState.LEVEL_SELECT_SINGLE, 120);
		Actor win = field(mGame.getGame(), "mDialog");
		assertTrue(mGame.frames(() -> !win.hasParent(), 60));

		// D4: the next city's photo shows a lock; H2: it offers to skip the city.
		assertTrue(nextCity.isVisible());
		assertEquals("ui/lock_photo.png", texture(field(nextCity, "mImage")).toString());
		press(nextCity);
		// San Diego holds two stars and the skip adds none; with 3 needed, it is one short.
		assertConfirm("donutpartyskipcity", "Skip City", "You need 1 more star to unlock the next city. Skip ahead now!", null);
		grant(buy("donutpartyskipcity"));
		until(GameState.CITY_TRANSITION, 120);
		assertTrue(progress(), progress().contains("\"SkippedCityIndices\":[0]"));
		assertTrue(mGame.getGame().getJourney().getCitiesList().get(2).getEnabled());
	}

	private void until(GameState state, int maxFrames) {
		// The result is ignored; the assert below reports the state actually reached.
		mGame.untilState(state, maxFrames);
		assertEquals(state, mGame.getState());
	}

	private void launch() throws Exception {
		mGame = new GameHarness(AndroidLauncher.class);
		until(GameState.MAIN_MENU, 900);
	}

	/** From the main menu: the city's card, then the level's cup. */
	private void openLevel(int city, int level) throws Exception {
		press(mGame.actors(CityMenuItem.class).get(city));
		until(GameState.LEVEL_SELECT_SINGLE, 120);
		press(mGame.actors(LevelSelectGridItem.class).get(level));
		until(GameState.LEVEL_PREAMBLE, 120);
	}

	/** BACK from a level's card to the level map, and from there to the main menu. */
	private void backToMenu() {
		mGame.back();
		until(GameState.LEVEL_SELECT_SINGLE, 120);
		mGame.back();
		until(GameState.MAIN_MENU, 120);
	}

	/** Waits for the board to settle and taps the level's opening card away. */
	private void waitForBoard() throws Exception {
		Object play = mGame.getGame().getScreen();
		GameGrid grid = field(play, "mGrid");
		assertTrue(mGame.frames(() -> !grid.Locked, 300));
		// The opening card covers the board until it is tapped.
		if ((Boolean)field(play, "mHudCardVisible")) {
			mGame.tap(mGame.getGame().getHudCard());
		}
	}

	/** F19: the BACK key (the back arrow lies mostly off screen), then End game on the quit confirm. */
	private void endGame() throws Exception {
		mGame.back();
		until(GameState.ENDGAME_CONFIRM, 60);
		press(field(mGame.getGame().getEndGameConfirmDialogContent(), "mEndGameButton"));
		until(GameState.LOSE, 120);
	}

	private void assertConfirm(String sku, String name, String description, String price) throws Exception {
		Object content = mGame.getGame().getPurchaseConfirmDialogContent();
		Actor ok = confirmButton();
		// The dialog may still be sliding in; its button must take touches before the texts are
		// read.
		assertTrue(mGame.frames(() -> hittable(ok), 120));
		List<String> texts = shown(content);
		// Texts run name, description, then price, in drawing order.
		assertEquals(texts.toString(), name, texts.get(0));
		assertEquals(texts.toString(), description, texts.get(1));
		if (price != null) {
			assertEquals(texts.toString(), price, texts.get(2));
		}
		// The product picture is matched through the texture key in the product's metadata.
		String picture = mGame.getGame().getIabMgr().getProductMetadata(sku).getTextureKey();
		assertSame(mGame.getGame().getTexture(picture), texture(field(content, "mProductImage")));
	}

	private void assertCheckConnection(String title) throws Exception {
		Object content = field(mGame.getGame(), "mCheckConnectionDialogContent");
		Actor ok = field(content, "mOKButton");
		assertTrue(mGame.frames(() -> hittable(ok), 120));
		// Only the first three texts are checked.
		assertEquals(List.of(title, "No Connection", "Please check your internet connection and try again."), shown(content).subList(0, 3));
		press(ok);
		assertTrue(mGame.frames(() -> !mGame.getGame().getConfirmDialog().hasParent(), 60));
	}

	/** OK on the confirm dialog while the store's checkout is open; returns the buy intent it opened. */
	private Intent buy(String sku) throws Exception {
		// The checkout is marked open only while OK is pressed.
		InAppBillingStore.setCheckoutOpen(true);
		press(confirmButton());
		InAppBillingStore.setCheckoutOpen(false);
		ShadowActivity.IntentSenderRequest checkout = shadowOf(mGame.getController().get()).getLastIntentSenderRequest();
		// A new checkout request must have been made, not the last buy's again.
		assertNotSame(mLastCheckout, checkout);
		mLastCheckout = checkout;
		Intent buyIntent = shadowOf(((RoboIntentSender)checkout.intentSender).getPendingIntent()).getSavedIntent();
		assertEquals(sku, buyIntent.getStringExtra("sku"));
		return buyIntent;
	}

	/** The purchase of the buy intent's SKU with its payload, completed as IabHelper completes a verified one. */
	private void grant(Intent buyIntent) throws Exception {
		String sku = buyIntent.getStringExtra("sku");
		// The payload is copied from the buy intent, so the game's own payload check passes.
		Purchase purchase = PurchaseFactory.createPurchase("inapp", "{\"orderId\":\"order-" + sku
			+ "\",\"packageName\":\"com.velmetor.donutparty\",\"productId\":\"" + sku
			+ "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\""
			+ buyIntent.getStringExtra("developerPayload") + "\",\"purchaseToken\":\"token-" + sku + "\"}", "");
		assertTrue(mGame.getGame().getIabMgr().verifyDeveloperPayload(purchase));
		// IABMgr is handed the purchase on the game thread, where postRunnable runs it on a later
		// frame.
		Gdx.app.postRunnable(() -> mGame.getGame().getIabMgr().onPurchaseCompleted(true, purchase));
		assertTrue(mGame.frames(() -> !mGame.getGame().getConfirmDialog().hasParent(), 60));
	}

	private Actor confirmButton() throws Exception {
		return field(mGame.getGame().getPurchaseConfirmDialogContent(), "mConfirmButton");
	}

	/** Taps the actor once it can be touched, has come to rest and no dialog is leaving, as a player waits. */
	private void press(Actor actor) {
		DonutParty game = mGame.getGame();
		Vector2 last = new Vector2();
		assertTrue(actor.toString(), mGame.frames(() -> {
			Vector2 now = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
			// Within half a pixel; the first frame compares with (0,0), so a moving actor needs at
			// least two frames.
			boolean still = now.epsilonEquals(last, 0.5f);
			last.set(now);
			// A tap made while a dialog is leaving could land on that dialog.
			return still && hittable(actor) && !game.getIsDialogExiting() && !game.getConfirmDialog().getIsExiting();
		}, 180));
		mGame.tap(actor);
	}

	private static boolean hittable(Actor actor) {
		Stage stage = actor.getStage();
		if (stage == null) {
			// An actor that is off the stage cannot be hit.
			return false;
		}
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f));
		// The hit test honours touchability; the tap counts only if it lands on the actor or a
		// child, not on something drawn over it.
		Actor hit = stage.hit(centre.x, centre.y, true);
		return hit != null && hit.isDescendantOf(actor);
	}

	/** The texts of the visible labels under the actor, in drawing order. */
	private static List<String> shown(Object actor) {
		List<String> texts = new ArrayList<String>();
		// Invisible actors and everything under them are skipped.
		if (actor instanceof Actor && ((Actor)actor).isVisible()) {
			if (actor instanceof Label) {
				texts.add(((Label)actor).getText().toString());
			}
			if (actor instanceof Group) {
				for (Actor child : ((Group)actor).getChildren()) {
					texts.addAll(shown(child));
				}
			}
		}
		return texts;
	}

	private static Texture texture(Image image) {
		// The image's drawable must be a TextureRegionDrawable, or the cast fails.
		return ((TextureRegionDrawable)image.getDrawable()).getRegion().getTexture();
	}

	private GridObjectInfo[] grid() throws Exception {
		return ((GameGrid)field(mGame.getGame().getScreen(), "mGrid")).getGridInfos();
	}

	/** The saved progress file, decoded. */
	private String progress() throws Exception {
		File prog = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Meta/prog.dat");
		return Base64Coder.decodeString(Files.readString(prog.toPath()));
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", Context.MODE_PRIVATE);
	}

	/** The phone's mobile data goes up or down. */
	private static void online(boolean connected) {
		shadowOf((ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
			.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The phone reports a change of its data connection, then a few frames run. */
	private void connectionChanged() {
		PhoneStateListener listener = shadowOf((TelephonyManager)RuntimeEnvironment.getApplication()
			.getSystemService(Context.TELEPHONY_SERVICE)).getListener();
		// Only the listener is told here; online sets what the network reports.
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		mGame.frames(5);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only one class's own fields, so each superclass is searched in
		// turn.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The unchecked cast is checked only where the caller uses the value.
				return (T)field.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		// No class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}
}
