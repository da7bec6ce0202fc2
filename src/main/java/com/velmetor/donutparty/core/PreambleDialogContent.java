package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

public class PreambleDialogContent extends Dialog.DialogContent implements IMenuItemContainer
{
	/**
	 * Negative ids keep these buttons apart from other menu ids routed through onMenuItemSelected.
	 */
	private static final int sSuperButtonId = -1000;
	private static final int sComboButtonId = -1001;
	private static final int sSkipButtonId = -1002;
	private static final int sPlayButtonId = -1003;
	
	// Main image to show in the middle.
	private Texture mDialogBackTex;
	private Sprite mDialogBackSprite;
	private SpriteDrawable mDialogBackSpriteDrawable;
	
	// Level info.
	private int mCityIndex;
	private int mLevelIndex;
	private boolean mIsContinue;
	
	// Have we powerups initialized?
	private boolean mHasSupers;
	private boolean mHasCombo;
	private boolean mHasSkip;
	
	// Textures for buttons.
	private Texture mSuperTexOff;
	private Texture mSuperTexOn;
	private Texture mComboTexOff;
	private Texture mComboTexOn;
	private Texture mSkipTexOff;
	private Texture mSkipTexOn;
	
	// Controls on the dialog that we show.
	private Label mCityNameLabel;
	private Label mScoreLabel;
	private StarRating mStarRating;
	private LevelSelectGridItem mCoffeeCup;
	private JigglyButton mButtonSuper;
	private JigglyButton mButtonCombo;
	private JigglyButton mButtonSkip;
	private JigglyButton mPlayButton;
		
	// Link to game object.
	private DonutParty mGame;
	
	/**
	 * Creates seven textures here; dispose must release each of them.
	 */
	public PreambleDialogContent(final DonutParty game)
	{
		// Save a reference to the game.
		mGame = game;
		
		// Initialize the texture.
		mDialogBackTex = new Texture(Gdx.files.internal("ui/dialog_back.png"));
		mDialogBackSprite = new Sprite(mDialogBackTex);
		mDialogBackSpriteDrawable = new SpriteDrawable(mDialogBackSprite);
		
		// Make this is controlled by the layout.
		setFillParent(false);
		
		// Set the background.
		setBackground(mDialogBackSpriteDrawable);
		
		// Load all textures.
		mSuperTexOff = new Texture(Gdx.files.internal("ui/button_purchase_super.png"));
		mSuperTexOn = new Texture(Gdx.files.internal("ui/button_purchase_super_on.png"));
		mComboTexOff = new Texture(Gdx.files.internal("ui/button_purchase_combos.png"));
		mComboTexOn = new Texture(Gdx.files.internal("ui/button_purchase_combos_on.png"));
		mSkipTexOff = new Texture(Gdx.files.internal("ui/button_purchase_skip.png"));
		mSkipTexOn = new Texture(Gdx.files.internal("ui/button_purchase_skip_on.png"));
		
		mSuperTexOff.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mSuperTexOn.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mComboTexOff.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mComboTexOn.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mSkipTexOff.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mSkipTexOn.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// Initialize controls.
		mCityNameLabel = new Label("CITY NAME", mGame.brownLabelStyleMedium);
		// Centered.
		mCityNameLabel.setAlignment(Align.center);
		mStarRating = new StarRating(game, true);
		mScoreLabel = new Label("BEST SCORE: XXX", mGame.brownLabelStyleMedium);
		mCoffeeCup = new LevelSelectGridItem(game, 0, null, null);
		mButtonSuper = new JigglyButton(sSuperButtonId, new TextureRegion(mSuperTexOff), this, mGame.whiteLabelStyleMedium);
		mButtonSuper.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
		// Each button gets a different jiggle fraction, 1/4, 3/8 and 1/2, so they do not move in
		// step.
		mButtonSuper.setJiggleBehavior(true, true, 1.0f / 4.0f);
		mButtonCombo = new JigglyButton(sComboButtonId, new TextureRegion(mComboTexOff), this, mGame.whiteLabelStyleMedium);
		mButtonCombo.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
		mButtonCombo.setJiggleBehavior(true, true, 3.0f / 8.0f);
		mButtonSkip = new JigglyButton(sSkipButtonId, new TextureRegion(mSkipTexOff), this, mGame.whiteLabelStyleMedium);
		mButtonSkip.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
		mButtonSkip.setJiggleBehavior(true, true, 4.0f / 8.0f);
		mButtonSuper.setBaseScale(1.25f);
		mButtonCombo.setBaseScale(1.25f);
		mButtonSkip.setBaseScale(1.25f);
		
		// Make the button for play.
		mPlayButton = new JigglyButton(sPlayButtonId, 
				new TextureRegion(game.buttonTex),
				this,
				mGame.whiteLabelStyleMediumBold);
		mPlayButton.setContent(null, LanguagesManager.getInstance().getString("Play"));
		mPlayButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());

	}
	
	// Set the level info so that we can load it appropriately.
	public final void setLevelInfo(String cityName, int cityIndex, int levelIndex, int numStars, long bestPoints, boolean isRetry, boolean isContinue)
	{
		// Save level info.
		mCityIndex = cityIndex;
		mLevelIndex = levelIndex;
		
		// Set the level info labels.
		mCityNameLabel.setText(cityName);
		
		// Set our star rating.
		mStarRating.setStarLevel(numStars, false);
		
		// Show the best score.
		mScoreLabel.setText(LanguagesManager.getInstance().getString("BestScoreLabel") + " " + Math.max(0, bestPoints));
		
		// Set rating squares.
		mCoffeeCup.setLevelInfo(cityIndex, levelIndex);		
		mCoffeeCup.setDigitImages(true);
		
		// Set our buttons appropriately.
		LevelInfo curLevel = mGame.getJourney().getCitiesList().get(cityIndex).getLevelAt(levelIndex);
		setHasSupers(mGame.getIabMgr().getNumSuperPowerups(curLevel.getUniqueId()) > 0);
		setHasCombo(mGame.getIabMgr().getNumComboPowerups(curLevel.getUniqueId()) > 0);
		
		// Disable "Skip" if we've skipped before or already completed this level (e.g. replays!)
		boolean hasSkip = !curLevel.getCompleted() && !curLevel.getSkipped();
		// Skip is only disabled here; mHasSkip is not changed, so the purchase path in
		// onMenuItemSelected still depends on setHasSkip.
		mButtonSkip.setEnabled(hasSkip);
		
		mIsContinue = isContinue;
		mPlayButton.setContent(null, isRetry ? LanguagesManager.getInstance().getString("Retry") : LanguagesManager.getInstance().getString("Play"));
	}
	
	// Set that we have powerups.
	public final void setHasSupers(boolean hasSuper)
	{
		mHasSupers = hasSuper;
		// A new region is built on every call, so the button image follows the latest ownership
		// state.
		mButtonSuper.setImage(hasSuper ? new TextureRegion(mSuperTexOn) : new TextureRegion(mSuperTexOff));
	}
	
	// Set that we have powerups.
	public final void setHasCombo(boolean hasCombo)
	{
		mHasCombo = hasCombo;
		mButtonCombo.setImage(hasCombo ? new TextureRegion(mComboTexOn) : new TextureRegion(mComboTexOff));
	}
	
	// Set that we have powerups.
	public final void setHasSkip(boolean hasSkip)
	{
		mHasSkip = hasSkip;
		mButtonSkip.setImage(hasSkip ? new TextureRegion(mSkipTexOn) : new TextureRegion(mSkipTexOff));
	}

	
	// Load all resources needed.
	public final void load()
	{
		// Load star rating stuff.
		mStarRating.load();
		
		// Load the elements of the coffee cup.
		mCoffeeCup.load();
		
		// Force a layout.
		setupLayout();
	}
	
	// Free up resources we loaded.
	public void dispose()
	{
		// Clean up anything loaded.
		mStarRating.dispose();
		
		// Clean up textures.
		mSuperTexOff.dispose();
		mSuperTexOn.dispose();
		mComboTexOff.dispose();
		mComboTexOn.dispose();
		mSkipTexOff.dispose();
		mSkipTexOn.dispose();
		mDialogBackTex.dispose();
		
	}
	
	public final void resize(int width, int height)
	{
	}
	
	// One-time layout of the dialog.
	private final void setupLayout()
	{
		// Clear elements.
		this.clear();
		
		// City name.
		add(mCityNameLabel).center();
		row();
		
		// Add the star rating.
		add(mStarRating).center();
		row();


		// Add the best score.
		add(mScoreLabel).center();
		row();
		
		// Add the big cup.
		add(mCoffeeCup).center();
		row();
				
		// Add the three purchase buttons.
		Table t = new Table();
		// Only the outer buttons get padding, which spaces the middle one from both sides.
		t.add(mButtonSuper).width(144).center().expand().fill().pad(10);
		t.add(mButtonCombo).width(144).center().expand().fill();
		t.add(mButtonSkip).width(144).center().expand().fill().pad(10);
		add(t).center();
		row();
		
		// Add the play button.
		add(mPlayButton).center();
	}
	
	@Override
	public boolean onMenuItemSelected(int id)
	{
		switch (id)
		{
		// Buy a super powerup.
		case sSuperButtonId:
			if (!mHasSupers)
			{
				// Owning the powerup makes the button do nothing; only a missing one opens the
				// store.
				mGame.tryShowPurchaseDialog("donutpartysuperpack");
			}
			break;
			
		// Buy a combo powerup.
		case sComboButtonId:
			if (!mHasCombo)
			{
				mGame.tryShowPurchaseDialog("donutpartystripecombopack");
			}
			break;
		case sSkipButtonId:
			if (!mHasSkip)
			{
				mGame.tryShowPurchaseDialog("donutpartyskiplevel");
			}
			break;
		case sPlayButtonId:
			// With no lives left, Play opens the life refill purchase instead of starting the
			// level.
			if (StaticDataHelper.CurrentLives > 0)
			{
				// Uses the indices set in onShow; save() flushes them to disk before the level
				// loads.
				mGame.getPrefsHelper().putInteger(PreferencesHelper.sContinueCityIndexKey, StaticDataHelper.CurrentCityIndex);
				mGame.getPrefsHelper().putInteger(PreferencesHelper.sContinueLevelIndexKey, StaticDataHelper.CurrentLevelIndex);
				mGame.getPrefsHelper().save();
				mGame.refreshContinueInfo();
				mGame.loadLevel(mCityIndex, mLevelIndex);
				// Both branches hide to LOADING; only the off-play-screen path also swoops out and
				// logs analytics.
				if (mGame.isPlayScreenVisible())
				{
					mGame.hideDialog(DonutParty.GameState.LOADING);
				}
				else
				{
					mGame.hideDialog(DonutParty.GameState.LOADING);
					((DonutPartyScreen) mGame.getScreen()).skipSwoopOutStateChange();
					((DonutPartyScreen) mGame.getScreen()).swoopOut();
					if (mGame.getGoogleAnalyticsProvider() != null)
						mGame.getGoogleAnalyticsProvider().event("LEVEL", "PLAY", String.format(mIsContinue ? "%s,%s c" : "%s,%s",mCityIndex, mLevelIndex), 1L);
				}
			}
			else
			{
				mGame.tryShowPurchaseDialog("donutpartyliferefill");
			}
			
			break;
		}
		// Every id, known or not, reports the selection as handled.
		return true;
	}
	
	@Override
	public boolean onPreTouch(int id)
	{
		return true;
	}
	
	// Hide and show, respectively.
	@Override
	public void onHide() 
	{
		mButtonSuper.fadeOut();
		mButtonCombo.fadeOut();
		mButtonSkip.fadeOut();
		mPlayButton.fadeOut();
	}
	
	@Override
	public void onShow() 
	{
		mButtonSuper.jiggleIn();
		mButtonCombo.jiggleIn();
		mButtonSkip.jiggleIn();
		mPlayButton.jiggleIn();
		
		// Shared statics record which level is shown so the Play handler saves the right one.
		StaticDataHelper.CurrentCityIndex = mCityIndex;
		StaticDataHelper.CurrentLevelIndex = mLevelIndex;
		
	}
	

}
