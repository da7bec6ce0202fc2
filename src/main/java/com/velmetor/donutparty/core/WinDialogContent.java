/*
 * Fills and lays out the content of the level-won dialog: stars, score, a level badge, the
 * moves-left bonus, optional new-best and next-city notes, Next and Retry buttons and a Facebook
 * connect prompt. load() must run once to load the children and set the backgrounds. The table's
 * cells are only built in setInfo(), which sets every widget and then rebuilds the layout. Button
 * presses arrive in onMenuItemSelected, which updates the shared city and level indices in
 * StaticDataHelper, prepares the preamble content when a level comes next, and asks the game to
 * hide the dialog and switch to the chosen state.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class WinDialogContent extends Dialog.DialogContent implements IMenuItemContainer
{
	/**
	 * These ids come back through onMenuItemSelected, whose switch handles the Next and Retry ids.
	 */
	public static final int sWinNextButtonId = -2000;
	public static final int sWinRetryButtonId = -2001;
	public static final int sFbNagButtonId = -2002;
	
	// ================================================================================
	// Constructors
	// ================================================================================
	
	public WinDialogContent(DonutParty game)
	{
		this.mGame = game;
		this.mStarRating = new StarRating(this.mGame, true);
		this.mScoreLabel = new Label("SCORE: XXX", this.mGame.brownLabelStyleMedium);
		this.mCoffeeCup = new LevelSelectGridItem(this.mGame, 0, null, null);
		
		this.mNewBestLabel = new Label(LanguagesManager.getInstance().getString("NewBestScore"), this.mGame.tealLabelStyleMedium);
		this.mNewBestLabel.setAlignment(Align.center);
		this.mNewBestLabel.setWrap(true);
		
		this.mNextCityUnlockedLabel = new Label(LanguagesManager.getInstance().getString("NextCityUnlocked"), this.mGame.tealLabelStyleMedium);

		this.mMovesRemainingBonusLabel = new Label("MOVESREMAINING", this.mGame.brownLabelStyleMediumBold);
		this.mMovesRemainingBonusLabel.setAlignment(Align.center);
		this.mNextButton = new JigglyButton(sWinNextButtonId, new TextureRegion(this.mGame.buttonTex), this, this.mGame.whiteLabelStyleMediumBold);
		this.mNextButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, this.mGame.getSoundPlayer());
		this.mRetryButton = new JigglyButton(sWinRetryButtonId, new TextureRegion(this.mGame.buttonTex), this, this.mGame.whiteLabelStyleMediumBold);
		this.mRetryButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, this.mGame.getSoundPlayer());
		this.mNextButton.setContent(null, LanguagesManager.getInstance().getString("NextLevel"));
		this.mRetryButton.setContent(null, LanguagesManager.getInstance().getString("Retry"));
		
		this.mFbConnectNag = new Table();
		
		// Put a facebook square image inside the table
		this.mFbSquareImage = new Image(new TextureRegion(this.mGame.getTexture("ui/fb_square.png")));
		// The image is scaled by 0.75 around its centre, and its cell is given 0.75 of the
		// unscaled size because scene2d scale changes how an actor is drawn, not its layout size.
		this.mFbSquareImage.setOrigin(this.mFbSquareImage.getWidth() / 2f, this.mFbSquareImage.getHeight() / 2f);
		this.mFbSquareImage.setScale(0.75f);
		this.mFbConnectNag.add(this.mFbSquareImage).center().size(this.mFbSquareImage.getWidth() * 0.75f, this.mFbSquareImage.getHeight() * 0.75f);
		
		this.mFbNagLabel = new Label(LanguagesManager.getInstance().getString("FbConnectNag"), this.mGame.brownLabelStyleSmall);
		this.mFbConnectNag.add(this.mFbNagLabel).center();
		
		// Touching anywhere on the prompt table plays a click and then either asks the player to
		// check the connection or opens a Facebook session; returning true claims the touch so the
		// event is handled here.
		this.mFbNagListener = new InputListener()
		{
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
            	// Play click
            	mGame.getSoundPlayer().playSound("sfx/click.ogg");
            	
            	// See if we have a connection
            	if (!mGame.getHttpClientFactory().hasConnection())
            	{
            		mGame.showCheckConnectionDialog("_SOCIAL");
            	}
            	else
            	{
                    // Open a Facebook session
                	mGame.getFacebook().openActiveSession(true);
            	}
            	
                return true;
            }
        };

		this.mFbConnectNag.addListener(this.mFbNagListener);
	}
	
	// ================================================================================
	// Public methods
	// ================================================================================
	
	public final void load()
	{
		this.mStarRating.load();
		this.mCoffeeCup.load();
		
		// The backgrounds are set here rather than in the constructor, so the dialog has no
		// background until load() runs.
		this.setFillParent(false);
		this.setBackground(new TextureRegionDrawable(new TextureRegion(this.mGame.getTexture("ui/dialog_back.png"))));
		this.mFbConnectNag.setBackground(new TextureRegionDrawable(new TextureRegion(this.mGame.getTexture("ui/button_underline.png"))));
	}
	
	public void dispose()
	{
		this.mStarRating.dispose();
	}
	
	public void showFbNag(boolean show)
	{
		this.mFbConnectNag.setVisible(show);
	}
	
	public final void setInfo(int levelIndex, int numStars, long score, int movesLeft, long movesRemainingBonus, boolean enableNext, boolean showFbNag, boolean showNextCityUnlocked, boolean showNewBest)
	{
		this.mStarRating.setStarLevel(numStars, true);
		
		this.mScoreLabel.setText(LanguagesManager.getInstance().getString("ScoreLabel") + " " + score);
		
		this.mCoffeeCup.setLevelInfo(0, levelIndex);
		this.mCoffeeCup.setDigitImages(true);
		
		this.mNewBestLabel.setVisible(showNewBest);
		
		this.mNextButton.setEnabled(enableNext);
		// Retry is always enabled; only Next depends on the caller.
		this.mRetryButton.setEnabled(true);
		
		// The bonus line shows only when moves remain; e.g. movesLeft 3 and bonus 1500 give the
		// format string filled with 3, followed by a space and 1500.
		if (movesLeft > 0)
		{
			String movesRemainingBonusText = String.format(LanguagesManager.getInstance().getString("MovesRemainingBonusLabelFormat"), movesLeft);
			this.mMovesRemainingBonusLabel.setText(movesRemainingBonusText + " " + movesRemainingBonus);
			this.mMovesRemainingBonusLabel.setVisible(true);
		}
		else
		{
			this.mMovesRemainingBonusLabel.setVisible(false);
		}
		
		this.showFbNag(showFbNag);
		this.mNextCityUnlockedLabel.setVisible(showNextCityUnlocked);
		
		// Rebuilt on every call; setupLayout is the only place cells are added.
		setupLayout();
	}
	
	// ================================================================================
	// Private methods
	// ================================================================================

	private final void setupLayout()
	{
		// clear() drops every previous cell and child, so repeated setInfo calls don't stack
		// duplicates.
		this.clear();
		
		// Negative top padding pulls the first row up by 64 units and the star row up by about 19.
		this.add(this.mNextCityUnlockedLabel).padTop(-64f);
		this.row();
		this.add(this.mStarRating).padTop(-19.199999f);
		this.row();
		this.add(this.mMovesRemainingBonusLabel);
		this.row();
		this.add(this.mNewBestLabel).width(432.00003f);
		this.row();
		this.add(this.mScoreLabel);
		this.row();
		this.add(this.mCoffeeCup);
		this.row();
		this.add(this.mNextButton);
		// The height given to row() becomes the default for cells of the new row, so it sizes the
		// Retry button's row to 102.4.
		this.row().height(102.399994f);
		this.add(this.mRetryButton);
		this.row();
		// The row height matches the 0.75-scaled Facebook image.
		this.add(this.mFbConnectNag).height(this.mFbSquareImage.getHeight() * 0.75f);
	}
	
	// ================================================================================
	// Implementation of IMenuItemContainer
	// ================================================================================

	@Override
	public boolean onMenuItemSelected(int id)
	{
		boolean handled = false;
		
		switch (id)
		{
		case sWinNextButtonId:
		{
			// Starts at MAIN_MENU, which is what remains when the next city index is negative or
			// the current city's last level has already been reached.
			DonutParty.GameState stateToSwitch = DonutParty.GameState.MAIN_MENU;
			CityInfo city = this.mGame.getJourney().getCitiesList().get(StaticDataHelper.CurrentCityIndex);
			
			int newCityIndex = this.mGame.getJourney().getNextCityIndex(StaticDataHelper.CurrentCityIndex);
			
			// Check to see if the review message should show up
			if (this.mGame.shouldShowReviewPlease())
			{
				stateToSwitch = DonutParty.GameState.REVIEW_PLEASE;
				
				// This path hides the dialog without advancing the level or resetting the initial
				// powerups.
				this.mGame.hideDialog(stateToSwitch);
			}
			else
			{
				// Next level
				if (newCityIndex >= 0)
				{
					// Same city
					if (newCityIndex == StaticDataHelper.CurrentCityIndex)
					{
						// Advances only below the last level; e.g. with 5 levels, index 3 moves to
						// 4, while index 4 leaves the target at MAIN_MENU.
						if (StaticDataHelper.CurrentLevelIndex < city.getNumLevels() - 1)
						{
							StaticDataHelper.CurrentLevelIndex++;
							
							// Go to level preamble
							stateToSwitch = DonutParty.GameState.LEVEL_PREAMBLE;
						}
						else
						{
						    // We've reached the last level, don't do anything
						}
					}
					// Different city
					else
					{
				        // Get the number of stars
				        int numStars = 0;
				        LevelInfo levelInfo;
						// Sums the stars over every level of the current city, to compare them
						// with its minimum.
						for (int i = 0; i < city.getNumLevels(); i++)
						{
							levelInfo = city.getLevelAt(i);
							numStars += levelInfo.getNumStars();
						}
				        
						// Next city is locked and not enough stars were collected here
						if (!this.mGame.getJourney().getCitiesList().get(newCityIndex).getEnabled() && (numStars < city.getMinStars() && !city.getSkipped()))
						{
							// E.g. with a minimum of 7 and 2+2+2 = 6 stars, a locked next city and
							// an unskipped current city send the player to single level select.
							stateToSwitch = DonutParty.GameState.LEVEL_SELECT_SINGLE;
							
							// Move on to the next city if this was the final level and that city is enabled
							if (newCityIndex > StaticDataHelper.CurrentCityIndex && StaticDataHelper.CurrentLevelIndex == city.getNumLevels() - 1 && this.mGame.getJourney().getCitiesList().get(newCityIndex).getEnabled())
							{
								stateToSwitch = DonutParty.GameState.CITY_TRANSITION;
								StaticDataHelper.CurrentCityIndex = newCityIndex;
								StaticDataHelper.CurrentLevelIndex = 0;
							}
						}
						else
						{
							// Enough stars, a skipped city or an already enabled next city all
							// lead here; a locked next city is unlocked first, and then play moves
							// to its first level through the city transition.
							if (!this.mGame.getJourney().getCitiesList().get(newCityIndex).getEnabled())
							{
								this.mGame.getJourney().enableNextLevel();
							}
							
							stateToSwitch = DonutParty.GameState.CITY_TRANSITION;
							StaticDataHelper.CurrentCityIndex = newCityIndex;
							StaticDataHelper.CurrentLevelIndex = 0;
						}
					}
				}
				
				if (stateToSwitch == DonutParty.GameState.LEVEL_PREAMBLE)
				{
					// Set preamble content
					city = this.mGame.getJourney().getCitiesList().get(StaticDataHelper.CurrentCityIndex);
					// Reads the level at the freshly incremented index, so the preamble shows the
					// next level's stars and score.
					LevelInfo levelInfo = city.getLevelAt(StaticDataHelper.CurrentLevelIndex);
					
					this.mGame.getPreambleContent().setLevelInfo(LanguagesManager.getInstance().getString(city.getName()), StaticDataHelper.CurrentCityIndex, StaticDataHelper.CurrentLevelIndex, levelInfo.getNumStars(), levelInfo.getScore(), false, false);
				}
				
				// Reset initial powerups
				StaticDataHelper.InitialPowerupTypes = 0;
				
				// Dialog goes away after we hide it
				this.mGame.hideDialog(stateToSwitch);
			}
			
			handled = true;
			break;
		}
		// Retry replays the current level: the indices and initial powerups stay as they are, and
		// the preamble gets true where Next passes false.
		case sWinRetryButtonId:
		{
			// Get current level index
			CityInfo city = this.mGame.getJourney().getCitiesList().get(StaticDataHelper.CurrentCityIndex);
			LevelInfo levelInfo = city.getLevelAt(StaticDataHelper.CurrentLevelIndex);
			
			// Set preamble content
			this.mGame.getPreambleContent().setLevelInfo(LanguagesManager.getInstance().getString(city.getName()), StaticDataHelper.CurrentCityIndex, StaticDataHelper.CurrentLevelIndex, levelInfo.getNumStars(), levelInfo.getScore(), true, false);
			
			// Switch to level preamble
			this.mGame.hideDialog(DonutParty.GameState.LEVEL_PREAMBLE);
			
			handled = true;
			break;
		}
		}

		return handled;
	}

	@Override
	public boolean onPreTouch(int id)
	{
		return true;
	}

	@Override
	public void onHide()
	{
		// Mirrors onShow: the buttons fade out, the stars stop animating and mCoffeeCup stops
		// bouncing.
		this.mNextButton.fadeOut();
		this.mRetryButton.fadeOut();
		this.mStarRating.animate(false);
		this.mCoffeeCup.startBounce(false, false);
	}

	@Override
	public void onShow()
	{
		// Plays the win sound alongside the entrance animations each time the dialog is shown.
		this.mNextButton.jiggleIn();
		this.mRetryButton.jiggleIn();
		this.mStarRating.animate(true);
		this.mGame.getSoundPlayer().playSound("sfx/win.ogg");
		this.mCoffeeCup.startBounce(true, true);
	}
	
	// ================================================================================
	// Members
	// ================================================================================
	
	private JigglyButton mNextButton;
	private JigglyButton mRetryButton;
	private StarRating mStarRating;
	private Label mScoreLabel;
	private Label mMovesRemainingBonusLabel;
	private Table mFbConnectNag;
	
	private Label mFbNagLabel;
	private Image mFbSquareImage;

	private Label mNewBestLabel;
	private Label mNextCityUnlockedLabel;
	
	private LevelSelectGridItem mCoffeeCup;
	
	private InputListener mFbNagListener;
	
	private DonutParty mGame;
}
