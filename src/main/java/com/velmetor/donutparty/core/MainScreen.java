/*
 * Builds and animates the game's main menu: a logo, social and sign-in buttons, a lives heart with
 * a refill timer, a Continue strip and a scrollable framed list of city cards. The constructor
 * loads this screen's own textures, and load() builds the buttons from the game's shared textures
 * and lays out the scene graph once. populateCityList then fills or refreshes the city cards from
 * journey data and saved preferences, so load must run before the list, social and timer updates
 * do anything. Every button reports presses through onMenuItemSelected by id: negative ids are
 * fixed buttons and any other id indexes a city card. swoopIn and swoopOut play the entrance and
 * exit animations, and mSwoopingOut and the dialog flags gate touches.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.JigglyButton.SoundBehavior;

import java.util.ArrayList;

/**
 * Acts as the menu-item container passed to its buttons and city cards, so their presses arrive in
 * onMenuItemSelected with the id each was built with.
 */
public class MainScreen extends DonutPartyScreen implements IMenuItemContainer {

	/**
	 * Fixed button ids are negative so they never collide with city indexes, which start at zero
	 * and fall through to the default case of onMenuItemSelected.
	 */
	private final static int sSettingsButtonId = -1;
	private final static int sLoginFBButtonId = -3;
	private final static int sPlayGamesButton = -2;
	private final static int sContinueButtonId = -4;
	private final static int sHeartButtonId = -5;
	
	private final static int sSocialOutboxButtonId = -6;
	private final static int sSocialInboxButtonId = -7;
	private final static int sSocialLeaderboardButtonId = -8;
	
	private JigglyButton mSettingsButton;
	private JigglyButton mFbConnect;
	private JigglyButton mPlayGamesConnect;
	
	private JigglyButton mContinueButton;
	private JigglyButton mHeart;
	
	private JigglyButton mSocialInbox;
	private JigglyButton mSocialOutbox;
	private JigglyButton mLeaderboardButton;
	
	private Image mContinueCoffeeCup;
	
	/**
	 * Both start at -1, meaning no Continue target. refreshContinueInfo reloads them from
	 * preferences, and the Continue press rechecks both against the journey before using them.
	 */
	private int mContinueCityIndex = -1, mContinueLevelIndex = -1;
	
	// Image resources
	private Texture mShadeTex;
	private Sprite mShadeSprite;
	private SpriteDrawable mShadeSpriteDrawable;
	
	private Texture mStripeTex;
	private TextureRegion mStripeTexRegion;
	private TiledDrawable mStripeTile;
	
	public Texture yellowTex;
	public Sprite yellowSprite;
	public SpriteDrawable yellowSpriteDrawable;
	private TiledDrawable mYellowTile;
	
	private Texture mYellowRectTex;
	private Sprite mYellowRectSprite;
	private SpriteDrawable mYellowRectSpriteDrawable;
	
	private Texture mYellowStripTex;
	private Sprite mYellowStripSprite;
	private SpriteDrawable mYellowStripSpriteDrawable;
	
	private Texture mHeartTex;
	private Texture mHeartBrokenTex;
	
	private Texture mLogoTex;
	private TextureRegion mLogoTexRegion;
	private Image mLogo;
	
	private Table mConnectTable;
	private Table mContinueTable;
	private Label mContinueLevelIndexLabel;
	private Label mContinueCityNameLabel;
	private Table mLifeTimeTable;
	private Label mLifeTimeLabel;
	
	private Table mCityListTable;
	private Table mCityItemsTable;
	private Table mCityBackTable;
	private ScrollPane mScrollCityList;
	
	/**
	 * These are the frame pieces around the city list: top-left, top-right and top-centre
	 * textures. The bottom row reuses them through flipped regions.
	 */
	private Texture mCityOuterTableLeftTex;
	private TextureRegion mCityOuterTableLeftTexRegion;
	private Image mCityOuterTableLeft;
	private Texture mCityOuterTableRightTex;
	private TextureRegion mCityOuterTableRightTexRegion;
	private Image mCityOuterTableRight;
	private Texture mCityOuterTableTopTex;
	private TextureRegion mCityOuterTableTopTexRegion;
	private Image mCityOuterTableTop;
	
	private Image mCityOuterTableBottomLeft;
	private Image mCityOuterTableBottomRight;
	private Image mCityOuterTableBottom;
	
	private Table mRootTable;
	
	/**
	 * Copy of a tapped city's photo that flies to the screen centre; it is kept so a second tap or
	 * hide() can remove the previous one from the stage.
	 */
	private Image mCityGhostImage;
	
	/**
	 * One-shot request set by setShowSocialOnSwoopIn. The next swoopIn consumes it and clears it
	 * whether or not the inbox opens.
	 */
	private boolean mShowSocialOnSwoopIn;
	
	// Layout
	private float mLogoSettleX, mLogoSettleY;
	
	/**
	 * Runs at the end of the city ghost animation. It clears the swoop-out flag that makes
	 * onPreTouch refuse presses, then switches to single-city level select.
	 */
	private Runnable mSwitchToLevelSelectRunnable = new Runnable() {
		public void run() {
			mSwoopingOut = false;
			mGame.setGameState(GameState.LEVEL_SELECT_SINGLE);
		}
	};
	
	/**
	 * Loads only the textures this screen owns and releases in dispose(). Buttons that draw from
	 * the game's shared textures are built later in load().
	 */
	public MainScreen(DonutParty game) {
		super(game, GameState.MAIN_MENU);
		
		mShadeTex = new Texture(Gdx.files.internal("ui/shade_circle.png"));
		mShadeTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mShadeSprite = new Sprite(mShadeTex);
		// The shade circle is drawn at 75% opacity over the striped background.
		mShadeSprite.setAlpha(0.75f);
		mShadeSpriteDrawable = new SpriteDrawable(mShadeSprite);
		
		mStripeTex = new Texture(Gdx.files.internal("ui/stripe_back.png"));
		mStripeTexRegion = new TextureRegion(mStripeTex);
		mStripeTile = new TiledDrawable(mStripeTexRegion);
		
		yellowTex = new Texture(Gdx.files.internal("ui/yellow.png"));
		yellowSprite = new Sprite(yellowTex);
		yellowSpriteDrawable = new SpriteDrawable(yellowSprite);
		mYellowTile = new TiledDrawable(new TextureRegion(yellowTex));
		
		mYellowRectTex = new Texture(Gdx.files.internal("ui/yellow_round_rect.png"));
		mYellowRectSprite = new Sprite(new TextureRegion(mYellowRectTex));
		mYellowRectSpriteDrawable = new SpriteDrawable(mYellowRectSprite);
		
		mYellowStripTex = new Texture(Gdx.files.internal("ui/yellow_strip.png"));
		mYellowStripSprite = new Sprite(new TextureRegion(mYellowStripTex));
		mYellowStripSpriteDrawable = new SpriteDrawable(mYellowStripSprite);
		
		mHeartTex = new Texture(Gdx.files.internal("ui/life_heart.png"));
		mHeartTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The heart only needs this screen's own texture, so it is built here; updateLifeCountUI
		// later swaps its image between whole and broken.
		mHeart = new JigglyButton(sHeartButtonId, new TextureRegion(mHeartTex), this, mGame.whiteLabelStyleMediumBold);
		mHeart.setSoundBehavior(SoundBehavior.CLICK, mGame.getSoundPlayer());
		
		mHeartBrokenTex = new Texture(Gdx.files.internal("ui/life_heart_broken.png"));
		mHeartBrokenTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		mLogoTex = new Texture(Gdx.files.internal("ui/logo.png"));
		mLogoTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mLogoTexRegion = new TextureRegion(mLogoTex);
		mLogo = new Image(mLogoTexRegion);
		
		mContinueCityNameLabel = new Label("", game.brownLabelStyleSmall);
		mContinueCityNameLabel.setAlignment(Align.center);
		
		mContinueLevelIndexLabel = new Label("", game.brownLabelStyleSmall);
		mContinueLevelIndexLabel.setAlignment(Align.center);
		
		mCityOuterTableLeftTex = new Texture(Gdx.files.internal("ui/main_frame_top_left.png"));
		mCityOuterTableLeftTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mCityOuterTableLeftTexRegion = new TextureRegion(mCityOuterTableLeftTex);
		mCityOuterTableLeft = new Image(mCityOuterTableLeftTexRegion);
		
		mCityOuterTableRightTex = new Texture(Gdx.files.internal("ui/main_frame_top_right.png"));
		mCityOuterTableRightTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mCityOuterTableRightTexRegion = new TextureRegion(mCityOuterTableRightTex);
		mCityOuterTableRight = new Image(mCityOuterTableRightTexRegion);
		
		mCityOuterTableTopTex = new Texture(Gdx.files.internal("ui/main_frame_top.png"));
		mCityOuterTableTopTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mCityOuterTableTopTexRegion = new TextureRegion(mCityOuterTableTopTex);
		mCityOuterTableTop = new Image(mCityOuterTableTopTexRegion);
		
		// Each copied region is flipped on both axes, which turns it by 180 degrees and leaves the
		// top regions unchanged. The top-right corner becomes the bottom-left, the top-left
		// becomes the bottom-right, and the top edge becomes the bottom edge, all sharing the same
		// textures.
		TextureRegion cityOuterTableBottomLeftTexRegion = new TextureRegion(mCityOuterTableRightTexRegion);
		cityOuterTableBottomLeftTexRegion.flip(true, true);
		TextureRegion cityOuterTableBottomRightTexRegion = new TextureRegion(mCityOuterTableLeftTexRegion);
		cityOuterTableBottomRightTexRegion.flip(true, true);
		TextureRegion cityOuterTableBottomCenterTexRegion = new TextureRegion(mCityOuterTableTopTexRegion);
		cityOuterTableBottomCenterTexRegion.flip(true, true);
		
		mCityOuterTableBottomLeft = new Image(cityOuterTableBottomLeftTexRegion);
		mCityOuterTableBottomRight = new Image(cityOuterTableBottomRightTexRegion);
		mCityOuterTableBottom = new Image(cityOuterTableBottomCenterTexRegion);
		
		// Created empty here. setupLayout clears and fills it and adds it to the stage, and resize
		// validates it.
		mRootTable = new Table();
	}
	
	@Override
	public final void load() {
		// The mLoaded guard means the buttons and layout are built once. super.load() runs only
		// after setupLayout has added the root table to the stage.
		if (!mLoaded) {
			mFbConnect = new JigglyButton(sLoginFBButtonId, new TextureRegion(mGame.getTexture("ui/fb_connect.png")), this, mGame.whiteLabelStyleMedium);
			mFbConnect.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());
			
			mPlayGamesConnect = new JigglyButton(sPlayGamesButton, new TextureRegion(mGame.getTexture("ui/play_games_button.png")), this, mGame.whiteLabelStyleMedium);
			mPlayGamesConnect.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());
			
			mSettingsButton = new JigglyButton(sSettingsButtonId, new TextureRegion(mGame.getTexture("ui/settings_gear.png")), this, mGame.whiteLabelStyleMedium);
			mSettingsButton.setSoundBehavior(SoundBehavior.CLICK, mGame.getSoundPlayer());
			
			mContinueButton = new JigglyButton(sContinueButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
			
			// The Continue caption is looked up by key through LanguagesManager.
			LanguagesManager lman = LanguagesManager.getInstance();
			mContinueButton.setContent(null, lman.getString("Continue"));
			mContinueButton.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());
			
			// Placeholder text until updateLifeTimer supplies the remaining time; setupLayout
			// starts the timer row hidden.
			mLifeTimeLabel = new Label("30:00", mGame.brownLabelStyleMediumBold);
			mLifeTimeLabel.setAlignment(Align.center);
			
			mSocialInbox = new JigglyButton(sSocialInboxButtonId, new TextureRegion(mGame.getTexture("ui/social_inbox.png")), this, mGame.whiteLabelStyleMediumBold);
			mSocialInbox.setSoundBehavior(SoundBehavior.CLICK, mGame.getSoundPlayer());
			mSocialInbox.setTextPadding(15, 0, 0, 17.5f);
			
			mSocialOutbox = new JigglyButton(sSocialOutboxButtonId, new TextureRegion(mGame.getTexture("ui/social_outbox.png")), this, mGame.whiteLabelStyleMedium);
			mSocialOutbox.setSoundBehavior(SoundBehavior.CLICK, mGame.getSoundPlayer());
			
			mLeaderboardButton = new JigglyButton(sSocialLeaderboardButtonId, new TextureRegion(mGame.getTexture("ui/button_leaderboard.png")), this, mGame.whiteLabelStyleMedium);
			mLeaderboardButton.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());
			
			mContinueCoffeeCup = new Image(new TextureRegion(mGame.getTexture("ui/coffee_level_small.png")));
			
			// setupLayout needs every button above to exist, since it places them into tables and
			// reads the inbox button's width.
			setupLayout();
			
			super.load();
		}
	}
	
	/**
	 * Reads the saved Continue target. The labels change only when both indexes lie inside the
	 * journey and the level is enabled. Otherwise the labels keep their previous text while the
	 * fields still take the saved values, which may be -1.
	 */
	public final void refreshContinueInfo() {
		mContinueCityIndex = mGame.getPrefsHelper().getInteger("ContinueCityIndex", -1);
		mContinueLevelIndex = mGame.getPrefsHelper().getInteger("ContinueLevelIndex", -1);
		
		if (mContinueCityIndex >= 0 && mContinueCityIndex < mGame.getJourney().getCitiesList().size()) {
			CityInfo continueCity = mGame.getJourney().getCitiesList().get(mContinueCityIndex);
			if (mContinueLevelIndex >= 0 && mContinueLevelIndex < continueCity.getNumLevels()) {
				LevelInfo continueLevel = continueCity.getLevelAt(mContinueLevelIndex);
				
				if (continueLevel.getEnabled()) {
					mContinueCityNameLabel.setText(LanguagesManager.getInstance().getString(continueCity.getName()));
					// The saved level index is zero-based, so a stored 4 is shown as 5.
					mContinueLevelIndexLabel.setText(String.valueOf(mContinueLevelIndex + 1));
				}
			}
		}
	}
	
	/**
	 * Shows the life count as the heart's text. At zero or fewer lives the broken heart image is
	 * used instead.
	 */
	public final void updateLifeCountUI() {
		String countString = String.format("%d", StaticDataHelper.CurrentLives);
		mHeart.setContent(null, countString);
		
		mHeart.setImage(new TextureRegion(StaticDataHelper.CurrentLives > 0 ? mHeartTex : mHeartBrokenTex));
	}
	
	/**
	 * The timer row is null before load(), and the call is then ignored.
	 */
	public final void showTimerUI(boolean startTimer) {
		if (mLifeTimeTable != null)
			mLifeTimeTable.setVisible(startTimer);
	}
	
	public final void updateLifeTimer(String lifeTime) {
		if (mLifeTimeLabel != null)
			mLifeTimeLabel.setText(lifeTime);
	}
	
	/**
	 * Returns null when cityIndex is outside the current cards. Otherwise it returns the texture
	 * of the card at that row of the items table, which holds one card per city in journey order.
	 */
	public Texture getCityPhotoTexture(int cityIndex) {
		Texture cityPhotoTexture = null;
		if (cityIndex >= 0 && cityIndex < mCityItemsTable.getChildren().size) {
			cityPhotoTexture = ((CityMenuItem)mCityItemsTable.getChildren().get(cityIndex)).getCityTexture();
		}
		return cityPhotoTexture;
	}
	
	@Override
	public void swoopIn() {
		// mShowing makes repeated calls do nothing until swoopOut resets it.
		if (!mShowing) {
			mGame.maybeRefreshAppRequests();
			
			// The logo starts invisible, a third of its height above its settle point, and waits
			// 0.15 s. It then drops back with an elastic 1.5 s move while fading in over 0.3 s.
			mLogo.addAction(Actions.sequence(Actions.alpha(0),
					Actions.moveTo(mLogoSettleX, mLogoSettleY + mLogo.getHeight()/3),
					Actions.delay(0.15f),
					Actions.parallel(
							Actions.moveTo(mLogoSettleX, mLogoSettleY, 1.5f, Geometry.gentlerElasticOut),
							Actions.fadeIn(0.3f, Interpolation.linear))));
			// The city list starts shifted right by half its width and slides back to x = 0 over
			// 1.5 s while fading in over 0.6 s; show() has already set its alpha to 0.
			mCityListTable.addAction(Actions.sequence(Actions.alpha(0),
					Actions.moveTo(mCityListTable.getWidth()/2, 0),
					Actions.parallel(Actions.fadeIn(0.6f), Actions.moveTo(0, 0, 1.5f, Geometry.gentlerElasticOut))));
			
			// Logged-in players see the inbox and outbox buttons, and others see the connect
			// button instead, matching what setupLayout and updateSocialEntryPointsUI made
			// visible.
			FacebookDataBundle fbDataBundle = mGame.getFacebookDataBundle();
			if (fbDataBundle != null) {
				mSocialInbox.jiggleIn();
				mSocialOutbox.jiggleIn();
			} else {
				mFbConnect.jiggleIn();
			}
			
			mPlayGamesConnect.jiggleIn();
			mLeaderboardButton.jiggleIn();
			
			// The Continue strip only animates when populateCityList left it visible, so a player
			// with no progress never sees it.
			if (mContinueTable.isVisible()) {
				mContinueButton.jiggleIn();
				mContinueTable.addAction(Actions.fadeIn(0.3f));
			}
			mLifeTimeTable.addAction(Actions.fadeIn(0.3f));
			mHeart.jiggleIn();
			mSettingsButton.jiggleIn();

			mShowing = true;
			
			// A pending inbox request takes priority and is cleared either way. Otherwise a
			// logged-in player who has not yet seen the leaderboard is sent there.
			if (mShowSocialOnSwoopIn) {
				if (mGame.getFacebookDataBundle() != null) {
					mGame.setGameState(GameState.SOCIAL_INBOX);
				}
				mShowSocialOnSwoopIn = false;
			} else if (!mGame.getSeenLeaderboard() && mGame.getFacebookDataBundle() != null) {
				mGame.setGameState(GameState.SOCIAL_LEADERBOARD);
			}
		}
	}
	
	/**
	 * Consumed by the next swoopIn, which opens the inbox only if the player is logged in by then.
	 */
	public final void setShowSocialOnSwoopIn(boolean show) {
		mShowSocialOnSwoopIn = show;
	}
	
	@Override
	public void swoopOut() {
		// mSwoopingOut makes onPreTouch reject presses; in this class only
		// mSwitchToLevelSelectRunnable clears it.
		if (mShowing) {
			mSwoopingOut = true;
			
			if (mDialogVisible)
				mGame.hideDialog();
			
			// The logo rises by its own height while fading out over 0.4 s, then jumps back down
			// while invisible, restoring its position for the next entrance.
			mLogo.addAction(Actions.sequence(Actions.alpha(1),
  										    Actions.parallel(
  										    Actions.moveBy(0, mLogo.getHeight(), 0.4f, Geometry.gentleSwingIn),
  										    Actions.fadeOut(0.4f, Interpolation.linear)),
  										    Actions.moveBy(0, -mLogo.getHeight())));
			// The base screen's state-change runnable fires only after the city list has slid half
			// its width to the right and faded out over 0.4 s.
			mCityListTable.addAction(Actions.sequence(Actions.moveTo(0, 0),
					Actions.parallel(
							Actions.moveTo(mCityListTable.getWidth()/2, 0, 0.4f, Geometry.gentleSwingIn),
							Actions.fadeOut(0.4f, Interpolation.linear)),
							Actions.run(mStateChangeRunnable)));
			
			FacebookDataBundle fbDataBundle = mGame.getFacebookDataBundle();
			if (fbDataBundle != null) {
				mSocialInbox.fadeOut();
				mSocialOutbox.fadeOut();
			} else {
				mFbConnect.fadeOut();
			}
			mPlayGamesConnect.fadeOut();
			mLeaderboardButton.fadeOut();
			// Mirrors swoopIn: the Continue strip fades out only if it was shown.
			if (mContinueTable.isVisible()) {
				mContinueTable.addAction(Actions.fadeOut(0.4f));
				mContinueButton.fadeOut();
			}
			mLifeTimeTable.addAction(Actions.fadeOut(0.2f));
			mHeart.fadeOut();
			
			mSettingsButton.fadeOut();
			
			mShowing = false;
		}
	}
	
	/**
	 * With refreshCities false, this removes the old cards and builds one new card per city. With
	 * true, it updates the existing cards in place, which needs the table to already hold at least
	 * as many cards as the journey has cities. It returns early before load().
	 */
	public final void populateCityList(boolean refreshCities) {
		if (mCityItemsTable == null)
			return;
		
		if (!refreshCities) {
			if (mCityItemsTable.getChildren().size > 0) {
				for (int i = 0; i < mCityItemsTable.getChildren().size; ++i)
					mCityItemsTable.getChildren().get(i).remove();	
			}
			
			mCityItemsTable.clear();
		}
		
		Journey journeyData = mGame.getJourney();
		ArrayList<CityInfo> citiesList = journeyData.getCitiesList();
		
		// Grab the latest unlocked city for Continue button data
		CityInfo latestCityInfo = null;
		
		for (int i = 0; i < citiesList.size(); ++i) {
			CityInfo cityInfo = citiesList.get(i);
			CityMenuItem cmi;
			if (refreshCities) {
				cmi = (CityMenuItem)mCityItemsTable.getChildren().get(i);
			} else {
				cmi = new CityMenuItem(mGame, i, cityInfo.getId(), this, mGame.getSoundPlayer());
			}
			
			// getColor hands back the card's own color object, so alpha is edited on it and then
			// set back below.
			Color color = cmi.getColor();
			
			// Enabled cities get full opacity, a tilted photo and progress counts. Locked ones get
			// half opacity, no tilt, a lock photo and no counts.
			if (cityInfo.getEnabled()) {
				color.a = 1;
				int numCupsOfCoffee = 0;
				int totalCupsOfCoffee = 0;
				int numStars = 0;
				int totalStars = 0;
				
				for (int j = 0; j < cityInfo.getNumLevels(); ++j) {
					LevelInfo currLevelInfo = cityInfo.getLevelAt(j);
					
					// A level earns a coffee cup when it has any stars or was skipped, and every
					// level adds one cup and three possible stars to the totals. Example: 8
					// levels, 5 with stars totalling 11 and one skipped, gives cups 6/8 and stars
					// 11/24.
					if (currLevelInfo.getNumStars() > 0 || currLevelInfo.getSkipped()) { ++numCupsOfCoffee; }
					++totalCupsOfCoffee;
					
					numStars += currLevelInfo.getNumStars();
					totalStars += 3;
				}
				
				String cupOfCoffeeCount = String.format("%d/%d", numCupsOfCoffee, totalCupsOfCoffee);
				String starsCount = String.format("%d/%d", numStars, totalStars);
				
				// The photo path is the city's image path with _photo.png appended; String.valueOf
				// turns a null path into the text null rather than failing.
				cmi.setCityInfo(new StringBuilder(String.valueOf(cityInfo.getImageFilePath())).append("_photo.png").toString(),
						LanguagesManager.getInstance().getString(cityInfo.getName()), cupOfCoffeeCount, starsCount);
				// nextFloat lies in [0, 1), so the tilt lies in [-10, 0) degrees; for example, 0.3
				// gives -7.
				cmi.setAngle(Utilities.sRandom.nextFloat() * 10 + -10);
				
				// The loop keeps the last enabled city it meets, so with cities unlocked in order
				// this is the furthest one.
				latestCityInfo = cityInfo;
			} else {
				color.a = 0.5f;
				cmi.setCityInfo("ui/lock_photo.png", LanguagesManager.getInstance().getString("UnknownCity"), null, null);
				cmi.setAngle(0);
			}
			
			cmi.setEnabled(cityInfo.getEnabled());
			cmi.setColor(color);
			if (!refreshCities) {
				// Cards are added only on a full rebuild, one per row at a fixed width of 648. Row
				// order therefore equals city index, which onMenuItemSelected and refreshSocial
				// rely on.
				mCityItemsTable.add(cmi).width(648.0f).left().expand();
				mCityItemsTable.row();
			}
	 	}
		
		// This is usually the normal state, where a city has at least one unlocked
		// and we want to show the Continue button
		if (latestCityInfo != null) {
			// Build and display the label for the most recent unlocked city
			mContinueCityNameLabel.setText(LanguagesManager.getInstance().getString(latestCityInfo.getName()));
			
			// This count also accepts completed levels, unlike the card counts above.
			int numCoffees = 0;
			for (int i = 0; i < latestCityInfo.getNumLevels(); ++i) {
				if (latestCityInfo.getLevelAt(i).getNumStars() > 0 || latestCityInfo.getLevelAt(i).getCompleted() || latestCityInfo.getLevelAt(i).getSkipped())
					numCoffees++;
			}
			
			mContinueCityIndex = latestCityInfo.getIndex();
			// The level count comes from the journey's current city, which need not be
			// latestCityInfo. Example: 4 completed levels in a 10-level city gives 5; 12 completed
			// in a 12-level city clamps to 12. The label shows it as is; the stored index is
			// zero-based, as refreshContinueInfo reads it.
			mContinueLevelIndex = Math.min(numCoffees + 1, mGame.getJourney().getCitiesList().get(mGame.getJourney().getCurrentCityIndex()).getNumLevels());
			mContinueLevelIndexLabel.setText(String.valueOf(mContinueLevelIndex));
			
			// Preferences are seeded only when nothing has been saved yet, and the level is stored
			// zero-based. An existing save is left alone, and refreshContinueInfo below reloads
			// it, overriding the fields just computed.
			int curContinueCity = mGame.getPrefsHelper().getInteger("ContinueCityIndex", -1);
			int curContinueLevel = mGame.getPrefsHelper().getInteger("ContinueLevelIndex", -1);
			if (curContinueCity == -1 || curContinueLevel == -1) {
				mGame.getPrefsHelper().putInteger("ContinueCityIndex", mContinueCityIndex);
				mGame.getPrefsHelper().putInteger("ContinueLevelIndex", mContinueLevelIndex - 1);		
				mGame.getPrefsHelper().save();
			}
			
			// Check if this is the case where the player hasn't played at all
			if (latestCityInfo.getIndex() <= 0 && numCoffees <= 0) {
				// A player with no progress in the first city gets the strip hidden at zero
				// height, so its row collapses; invalidate makes the root table lay out again.
				mContinueTable.setVisible(false);
				mContinueTable.setHeight(0);
				mRootTable.invalidate();
			} else {
				mContinueTable.setVisible(true);
				// The visible strip takes the coffee cup's height.
				mContinueTable.setHeight(mContinueCoffeeCup.getHeight());
				mRootTable.invalidate();
			}
		}
		
		// Runs even when no city is enabled, leaving the labels on their previous or saved values.
		refreshContinueInfo();
	}
	
	/**
	 * Builds the whole scene graph: a striped root and a shaded inner table, then rows for the top
	 * bar, Continue strip, connect button, framed city list and bottom buttons. It also creates
	 * the tables that other methods check for null.
	 */
	private final void setupLayout() {
		mRootTable.clear();
		mRootTable.setFillParent(true);
		mRootTable.setBackground(mStripeTile);
		
		Table rootInnerTable = new Table();
		rootInnerTable.setFillParent(true);
		rootInnerTable.setBackground(mShadeSpriteDrawable);
		
		Table topLayer = new Table();
		
		Table socialTable = new Table();
		socialTable.add(mSocialInbox).center();
		socialTable.row();
		socialTable.add(mSocialOutbox).center();
		
		// Initial visibility follows the login state at build time; updateSocialEntryPointsUI
		// changes it later.
		mSocialInbox.setVisible(mGame.getFacebookDataBundle() != null);
		mSocialOutbox.setVisible(mGame.getFacebookDataBundle() != null);
		
		// Top row: the social column on the left, the logo expanding in the middle, and the heart
		// with its timer on the right.
		topLayer.add(socialTable).top().left();
		topLayer.add(mLogo).top().center().fill().expand();
		
		Table lifeTable = new Table();
		lifeTable.add(mHeart).center().expand().fill();
		lifeTable.row();
		mLifeTimeTable = new Table();
		mLifeTimeTable.setBackground(mYellowRectSpriteDrawable);
		mLifeTimeTable.add(mLifeTimeLabel).center();
		lifeTable.add(mLifeTimeTable).center().expand().fill();
		topLayer.add(lifeTable).top().right();
		// The refill timer stays hidden until showTimerUI(true).
		mLifeTimeTable.setVisible(false);
		
		rootInnerTable.add(topLayer);
		rootInnerTable.row();
		
		mContinueTable = new Table();
		mContinueTable.setBackground(mYellowStripSpriteDrawable);
		mContinueTable.add(mContinueCityNameLabel).width(252.0f).center();
		// The Continue strip holds the city name, the button, and a coffee cup with the level
		// number, in fixed widths of 252, 216 and 252.
		mContinueTable.add(mContinueButton).center().width(216.00002f);
		
		Table coffeeTable = new Table();
		coffeeTable.setFillParent(false);
		coffeeTable.add(mContinueCoffeeCup).height(mContinueCoffeeCup.getHeight()).center().padLeft(72);
		coffeeTable.add(mContinueLevelIndexLabel).center().padLeft(10);
		
		mContinueTable.add(coffeeTable).width(252.0f).center();
		rootInnerTable.add(mContinueTable).expand().center().fill();
		
		rootInnerTable.row();
		
		mConnectTable = new Table();
		mConnectTable.add(mFbConnect).center().fillX().expandX();
		
	
		// A zero height collapses the connect row for logged-in players; updateSocialEntryPointsUI
		// applies the same rule later.
		if (mGame.getFacebookDataBundle() == null) {
			mFbConnect.setVisible(true);
			mConnectTable.setHeight(mFbConnect.getHeight());
		} else {
			mConnectTable.setHeight(0);
			mFbConnect.setVisible(false);
		}
		
		rootInnerTable.add(mConnectTable).center();
		rootInnerTable.row();
		
		Table bottomLayer = new Table();
		
		mCityListTable = new Table();
		mCityListTable.setFillParent(false);
		
		// Top Part
		mCityListTable.add(mCityOuterTableLeft).height(mCityOuterTableLeft.getHeight());
		// All three top cells use the left corner's height so the frame edge lines up.
		mCityListTable.add(mCityOuterTableTop).height(mCityOuterTableLeft.getHeight()).expand().fill().center();
		mCityListTable.add(mCityOuterTableRight).height(mCityOuterTableLeft.getHeight());
		mCityListTable.row();
		
		// Center Part
		mCityBackTable = new Table();
		mCityBackTable.setFillParent(false);
		mCityBackTable.setBackground(mYellowTile);
		
		mCityItemsTable = new Table();
		mScrollCityList = new ScrollPane(mCityItemsTable);
		// Overscroll is allowed only vertically, the direction the cards scroll.
		mScrollCityList.setOverscroll(false, true);
		
		// Empty cells the size of a corner pad the scroll area on both sides so it sits between
		// the frame's side columns.
		mCityListTable.add().size(mCityOuterTableLeft.getWidth(), mCityOuterTableLeft.getHeight());
		mCityBackTable.add(mScrollCityList).fill().center();
		mCityListTable.add(mCityBackTable).fill().center();
		mCityListTable.add().size(mCityOuterTableLeft.getWidth(), mCityOuterTableLeft.getHeight());
		mCityListTable.row();
		
		// Bottom Part
		mCityListTable.add(mCityOuterTableBottomLeft).height(mCityOuterTableLeft.getHeight());
		mCityListTable.add(mCityOuterTableBottom).height(mCityOuterTableLeft.getHeight()).expand().fill().center();
		mCityListTable.add(mCityOuterTableBottomRight).height(mCityOuterTableLeft.getHeight());
		mCityListTable.row();
		
		// The framed list spans the viewport's short dimension.
		bottomLayer.add(mCityListTable).width(sViewportShortDim).fill().expand();
		bottomLayer.row();
		
		Table bottomRowTable = new Table();
		
		Table settingsButtonTable = new Table();
		
		// Bottom row: Play Games on the left, the leaderboard in the centre and settings on the
		// right.
		settingsButtonTable.add(mPlayGamesConnect).expand().fill().left();
		settingsButtonTable.add(mLeaderboardButton).expand().fill().center();
		settingsButtonTable.add(mSettingsButton).expand().fill().right();
		
		bottomRowTable.add(settingsButtonTable).center().expand().fill();
		
		rootInnerTable.add(bottomLayer);
		rootInnerTable.row();
		rootInnerTable.add(bottomRowTable).center().expand().fill();
		
		mRootTable.add(rootInnerTable).center().fill().expand();
		
		mStage.addActor(mRootTable);
		
		// Records the logo's settle point for swoopIn, which moves the logo back there after its
		// drop; the x equals the social column's width.
		mLogoSettleX = mSocialInbox.getWidth();
		mLogoSettleY = mLogo.getY();
	}
	
	/**
	 * Returns early before load(). Every card first loses its social frame. Frames and avatars are
	 * set only when the player is logged in and fbFetchSuccess is true.
	 */
	public final void refreshSocial(boolean fbFetchSuccess) {
		if (mCityItemsTable == null || mSocialInbox == null || mSocialOutbox == null)
			return;
		
		FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
		if (fbBundle != null) {
			mSocialInbox.setEnabled(true);
			mSocialOutbox.setEnabled(true);
		} else {
			mSocialInbox.setEnabled(false);
			mSocialOutbox.setEnabled(false);
		}

		SnapshotArray<Actor> cmis = mCityItemsTable.getChildren();
		if (cmis != null && cmis.size > 0) {
			for (int i = 0; i < cmis.size; ++i) {
				CityMenuItem cmi = (CityMenuItem)cmis.get(i);
				
				cmi.setSocialVisibility(SocialFrameVisibilityType.NONE);
				
				if (fbBundle != null && fbFetchSuccess) {
					// Add the current Facebook user if this is their city
					boolean self = false;
					// The card for the journey's current city shows the player's own square
					// picture, requested at 60% of the card's picture size; for example, 200 by
					// 150 becomes 120 by 90.
					if (i == mGame.getJourney().getCurrentCityIndex()) {
						self = true;
						cmi.setSocialVisibility(SocialFrameVisibilityType.SINGLE);
						cmi.setSocialImageUrl("https://graph.facebook.com" + String.format("/%s/picture?type=square&access_token=%s", fbBundle.getId(), fbBundle.getSessionAccessToken()) +
											  String.format("&width=%d&height=%d", (int)(cmi.getPicWidth() * 0.6f), (int)(cmi.getPicHeight() * 0.6f)));
				    }
					
					// Show friends' progress for this city
					if (mGame.getJourney().getFbFriendList() != null && mGame.getJourney().getFbFriendList().getFriendProgressData() != null && mGame.getJourney().getFbFriendList().getFriendProgressData().getMapData() != null) {
						// Friend progress maps a city index to an inner map whose values are lists
						// of JSON records.
						ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue>>> mapData = mGame.getJourney().getFbFriendList().getFriendProgressData().getMapData();
						
						if (mapData.containsKey(i) && mapData.get(i).size > 0) {
							// If the player's own avatar is already on this card, friends only
							// switch the frame to multiple, and no friend pictures are added.
							if (self) {
								// Draw a double avatar
								cmi.setSocialVisibility(SocialFrameVisibilityType.MULTI);
							} else {
								// Paste the friends' pictures into the social frame of the menu item
								cmi.setSocialVisibility(mapData.get(i).size > 1 ? SocialFrameVisibilityType.MULTI : SocialFrameVisibilityType.SINGLE);
								for (Integer key : mapData.get(i).keys()) {
									// Only the first record of each entry is read, and its fbId
									// has the fb_ prefix stripped before the picture request is
									// built; for example, fb_123 becomes 123.
									String fbId = mapData.get(i).get(key).get(0).getString("fbId");
									cmi.setSocialImageUrl("https://graph.facebook.com" + String.format("/%s/picture?type=square&access_token=%s", fbId.substring("fb_".length()), fbBundle.getSessionAccessToken()) +
														  String.format("&width=%d&height=%d", (int)(cmi.getPicWidth() * 0.6f), (int)(cmi.getPicHeight() * 0.6f)));
								}
							}
						}
					}
				}
			}
		}	
	}
	
	/**
	 * A positive count turns the label pink and starts the bounce; zero restores the white style
	 * and stops it.
	 */
	public final void setSocialInboxCount(int unreadContents) {
		if (mSocialInbox != null) {
			mSocialInbox.setContent(null, String.valueOf(unreadContents));

			mSocialInbox.setTextLabelStyle(unreadContents > 0 ? mGame.pinkLabelStyleMedium : mGame.whiteLabelStyleMedium);
			mSocialInbox.startBounce(unreadContents > 0);
		}
	}
	
	/**
	 * Returns early before load(). A logged-in player gets the inbox and outbox with the connect
	 * row collapsed to zero height, and others get the connect button at its full height.
	 */
	public final void updateSocialEntryPointsUI(boolean isLoggedFb, boolean isLoggedGp) {
		if (mSocialInbox == null ||  mSocialOutbox == null || mFbConnect == null || mPlayGamesConnect == null)
			return;
		
		mSocialInbox.setVisible(isLoggedFb);
		mSocialOutbox.setVisible(isLoggedFb);
		
		if (isLoggedFb) {
			mFbConnect.setVisible(false);
			
			mConnectTable.setHeight(0);
		} else {
			mFbConnect.setVisible(true);
		
			mConnectTable.setHeight(mFbConnect.getHeight());
		}
	}

	@Override
	public boolean onMenuItemSelected(int id) {
		// While a dialog is open, every press is refused and reported as unhandled; otherwise the
		// result is always true.
		if (mDialogVisible) {
			return false;
		}
		
		boolean res = true;
		
		switch(id) {
		case sSettingsButtonId:
			mGame.getSettingsDialogContent().prepare(mGame.getFacebookDataBundle() != null, mGame.isPlayGamesConnected());
			mGame.setGameState(GameState.SETTINGS);
			break;
			
		case sLoginFBButtonId:
			// Each social action first checks for a network connection and shows the connection
			// dialog when there is none. Analytics events are sent only when a provider exists.
			if (!mGame.getHttpClientFactory().hasConnection()) {
				mGame.showCheckConnectionDialog("_SOCIAL");
			} else {
				if (mGame.getGoogleAnalyticsProvider() != null)
					mGame.getGoogleAnalyticsProvider().event("SOCIAL", "FbLoginClick", mGame.isPlayGamesConnected() ? "GpLoggedIn" : "GpNotLoggedIn", 1L);
				mGame.getFacebook().openActiveSession(true);
			}
			break;
			
		case sPlayGamesButton:
			if (!mGame.getHttpClientFactory().hasConnection()) {
				mGame.showCheckConnectionDialog("_SOCIAL");
			} else {
				if (mGame.getGoogleAnalyticsProvider() != null)
					mGame.getGoogleAnalyticsProvider().event("SOCIAL", "GpLoginClick", mGame.getFacebookDataBundle() != null ? "FbLoggedIn" : "FbNotLoggedIn", 1L);
				// The same button connects to Play Games or, once connected, shows achievements.
				if (!mGame.isPlayGamesConnected()) {
					mGame.connectPlayGames();
				} else {
					mGame.displayPlayAchievements();
				}
			}
			break;
			
		case sContinueButtonId:
			// Rechecks both indexes against the journey, since they come from preferences and may
			// be -1; an out-of-range target makes the press do nothing.
			if (mContinueCityIndex >= 0 && mContinueLevelIndex >= 0 && mContinueCityIndex < mGame.getJourney().getCitiesList().size() && mContinueLevelIndex < mGame.getJourney().getCitiesList().get(mContinueCityIndex).getNumLevels()) {
				LevelInfo levelInfo = mGame.getJourney().getCitiesList().get(mContinueCityIndex).getLevelAt(mContinueLevelIndex);
				// The preamble takes the city name from the Continue label, so it depends on
				// refreshContinueInfo or populateCityList having set that text.
				mGame.getPreambleContent().setLevelInfo(mContinueCityNameLabel.getText().toString(), mContinueCityIndex, mContinueLevelIndex, levelInfo.getNumStars(), levelInfo.getScore(), false, true);
				mGame.setGameState(GameState.LEVEL_PREAMBLE);
			}
			break;
			
		case sHeartButtonId:
			mGame.tryShowPurchaseDialog("donutpartyliferefill");
			break;
			
		case sSocialInboxButtonId:
			if (!mGame.getHttpClientFactory().hasConnection()) {
				mGame.showCheckConnectionDialog("_SOCIAL");
			} else {
				mGame.setGameState(GameState.SOCIAL_INBOX);
			}
			break;
		case sSocialOutboxButtonId:
			if (!mGame.getHttpClientFactory().hasConnection()) {
				mGame.showCheckConnectionDialog("_SOCIAL");
			} else {
				mGame.setGameState(GameState.SOCIAL_OUTBOX);
			}
			break;
			
		case sSocialLeaderboardButtonId:
		{
			// Without a login the leaderboard opens with no connection check, while a logged-in
			// player needs a connection.
			FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
			if (fbBundle == null) {
				mGame.setGameState(GameState.SOCIAL_LEADERBOARD);
			}
			else if (!mGame.getHttpClientFactory().hasConnection()) {
				mGame.showCheckConnectionDialog("_SOCIAL");
			} else {
				mGame.setGameState(GameState.SOCIAL_LEADERBOARD);
			}
		}
			break;
			
		default:
		{
			// Any other id is treated as a city card's row index. A previous ghost is removed so
			// only one flies at a time.
			if (mCityGhostImage != null)
				mCityGhostImage.remove();
			
			CityMenuItem clickedCity = ((CityMenuItem)mCityItemsTable.getChildren().get(id));
			mCityGhostImage = new Image(clickedCity.getCityImage().getDrawable());
			
			Vector2 localCoords = new Vector2(clickedCity.getCityImage().getX(), clickedCity.getCityImage().getY());
			Vector2 stagePoint = clickedCity.getCityImage().getParent().localToStageCoordinates(localCoords);
						
			// The ghost is 216 units square with its origin at the centre, 108, so it turns and
			// scales about its middle.
			mCityGhostImage.setSize(216.00002f, 216.00002f);
			// The image's position is in its parent's coordinates, so the parent maps it to the
			// stage, where the ghost's bottom-left corner goes.
			mCityGhostImage.setPosition(stagePoint.x, stagePoint.y);
			mCityGhostImage.setOrigin(108.00001f, 108.00001f);
			mCityGhostImage.setScale(1.0f);
			// The ghost starts at the card's tilt, and the real photo is hidden so only the ghost
			// appears to move; show() makes the photo visible again.
			mCityGhostImage.setRotation(clickedCity.getAngle());
			clickedCity.getCityImage().setVisible(false);
			
			// Records the chosen city for the level select screen.
			StaticDataHelper.CurrentCityIndex = id;
			
			// Runs in parallel: a 360 degree turn and a move to the viewport centre over 0.75 s,
			// scaling to 2x over 1.25 s, and a 0.35 s fade that starts at 0.9 s. The parallel part
			// ends at 1.25 s, and then the level-select runnable runs.
			mCityGhostImage.addAction(Actions.sequence(
				Actions.parallel(
					Actions.rotateBy(360, 0.75f, Geometry.gentleSwingOut),
					Actions.moveTo(mViewport.getWorldWidth()/2 - clickedCity.getCityImage().getWidth()/2, mViewport.getWorldHeight()/2 - clickedCity.getCityImage().getHeight()/2, 0.75f, Interpolation.linear),
					Actions.scaleTo(2.0f, 2.0f, 1.25f, Geometry.gentleElastic),
						Actions.sequence(Actions.delay(0.9f), Actions.fadeOut(0.35f))),
				Actions.run(mSwitchToLevelSelectRunnable)
			));
			mStage.addActor(mCityGhostImage);
			
			// swoopOut runs alongside the ghost and sets mSwoopingOut, blocking further presses
			// until the runnable clears it.
			swoopOut();
		}
			break;
		}

		return res;
	}

	@Override
	public boolean onPreTouch(int id) {
		// Touches pass only when no exit animation or dialog is in progress.
		return !(mSwoopingOut || mConfirmDialogVisible || mDialogVisible);
	}

	@Override
	public void render(float delta) {
		mStage.act(delta);
		mStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Updates the viewport without recentring the camera, then lays out the root table for the
		// new size.
		mStage.getViewport().update(width, height, false);
		mRootTable.validate();
	}

	@Override
	public void show() {
		// Cards appear one after another, 0.1 s apart: the first at 0.1 s, the second at 0.2 s,
		// and so on. Each photo is made visible again in case a city tap hid it. This needs load()
		// to have created the items table.
		float delay = 0.1f;
		
		SnapshotArray<Actor> cityItems = mCityItemsTable.getChildren();
		if (cityItems != null && cityItems.size > 0) {
			for (int i = 0; i < cityItems.size; ++i) {
				CityMenuItem cmi = (CityMenuItem)cityItems.get(i);
				cmi.getCityImage().setVisible(true);
				cmi.appear(delay);
				delay += 0.1f;
			}
		}
		
		// The list starts fully transparent, so swoopIn's fade begins from nothing.
		Color col = mCityListTable.getColor();
		col.a = 0;
		mCityListTable.setColor(col);
		
		swoopIn();
		
		super.show();
	}

	@Override
	public void hide() {
		// Removes the flying ghost so it does not remain on the stage the next time the menu
		// appears.
		if (mCityGhostImage != null) {
			mCityGhostImage.remove();
			mCityGhostImage = null;
		}
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		// Releases exactly the eleven textures the constructor created; textures obtained from the
		// game in load() are not released here.
		mCityOuterTableLeftTex.dispose();
		mCityOuterTableRightTex.dispose();
		mCityOuterTableTopTex.dispose();
		
		mHeartTex.dispose();
		mHeartBrokenTex.dispose();
		mLogoTex.dispose();
		mShadeTex.dispose();
		mStripeTex.dispose();
		mYellowRectTex.dispose();
		mYellowStripTex.dispose();
		yellowTex.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		// The base screen gets the first chance at the key; if it declines, Back exits the
		// application from this menu.
		boolean handled = super.keyDown(keycode);
		
		if (!handled) {
			switch (keycode)
			{
				case Keys.BACK:
					Gdx.app.exit();
					handled = true;
					break;
			}
		}
		
		return handled;
	}
}
