/*
 * Builds and refreshes a panel that reports which level goals were not met: a star rating, a
 * "Failed" title, an optional nudge about the single nearly met goal, and rows for each unmet goal
 * kind (score and sprinkles, up to four orders, remaining word letters), with two purchase buttons
 * below. The constructor creates the labels and buttons, load() adds textures, images and tables
 * and runs a first layout, and setInfo() fills the rows from the GoalsManager and PlayScreen
 * before rebuilding the layout with only the rows that have content. setInfo depends on load
 * having run, because the tables and images it fills are created there. Button presses come back
 * through onMenuItemSelected.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Acts as its own IMenuItemContainer, so both buttons report taps to onMenuItemSelected with their
 * ids.
 */
public class LoseDialogContent extends Dialog.DialogContent implements IMenuItemContainer {

	private DonutParty mGame;
	private PlayScreen mPlayScreen;
	
	private StarRating mStarRating;
	private Label mGoalNotReachedLabel;
	private Label mAlmostLabel;
	private Label mScoreLabel;
	private Label mSprinkleLabel;
	private Table mScoreSprinkleTable;
	private Label mOrder1Label;
	private Label mOrder2Label;
	private Label mOrder3Label;
	private Label mOrder4Label;
	private Table mOrderTable;
	private Label mLettersLeftLabel;
	private Label mLetter1Label;
	private Label mLetter2Label;
	private Label mLetter3Label;
	private Label mLetter4Label;
	private Label mLetter5Label;
	private Label mLetter6Label;
	private Label mLetter7Label;
	private Label mLetter8Label;
	private Label mLetter9Label;
	private Table mLettersTable;
	private Table mCharTable;
	private Image mSprinkleImage;
	private Image mOrder1Image;
	private Image mOrder2Image;
	private Image mOrder3Image;
	private Image mOrder4Image;
	
	private JigglyButton mKeepGoingButton;
	private JigglyButton mSkipButton;
	
	/**
	 * Negative ids matched in onMenuItemSelected; the two values must stay distinct.
	 */
	private static final int sLoseKeepGoingButtonId = -3000;
	private static final int sLoseSkipButtonId = -3001;
	
	public LoseDialogContent(DonutParty game, PlayScreen playScreen) {
		mGame = game;
		mPlayScreen = playScreen;
		mStarRating = new StarRating(mGame, true);
		mGoalNotReachedLabel = new Label(
				LanguagesManager.getInstance().getString("Failed"),  
				mGame.brownLabelStyleMedium);
		// The starting text is replaced by setInfo, which clears it and sets it only when a nudge
		// applies.
		mAlmostLabel = new Label(
				LanguagesManager.getInstance().getString(
						"AlmostGoalSprinklesPlural"), mGame.tealLabelStyleMedium);
		
		// Placeholder texts; setInfo overwrites them before the dialog is laid out with real data.
		mScoreLabel = new Label("SCORE: X/Y", mGame.brownLabelStyleSmall);
		mSprinkleLabel = new Label("X/Y", mGame.brownLabelStyleSmall);
		// centered alignment
		mGoalNotReachedLabel.setAlignment(Align.center);
		mScoreLabel.setAlignment(Align.center);
		mSprinkleLabel.setAlignment(Align.center);

		mOrder1Label = new Label("X/Y", mGame.brownLabelStyleSmall);
		mOrder2Label = new Label("X/Y", mGame.brownLabelStyleSmall);
		mOrder3Label = new Label("X/Y", mGame.brownLabelStyleSmall);
		mOrder4Label = new Label("X/Y", mGame.brownLabelStyleSmall);
		
		mLettersLeftLabel = new Label(
				"X letter left", mGame.brownLabelStyleMedium);
		mLetter1Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter2Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter3Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter4Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter5Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter6Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter7Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter8Label = new Label("X", mGame.brownLabelStyleMedium);
		mLetter9Label = new Label("X", mGame.brownLabelStyleMedium);

		// Both buttons pass this as their container so taps arrive with the ids above; their icon
		// and caption are set later in load.
		mKeepGoingButton = new JigglyButton(
				sLoseKeepGoingButtonId, new TextureRegion(mGame.buttonTex),
				this, mGame.whiteLabelStyleMediumBold);
		mKeepGoingButton.setSoundBehavior(JigglyButton.SoundBehavior.POP,
				mGame.getSoundPlayer());
		mSkipButton = new JigglyButton(
				sLoseSkipButtonId, new TextureRegion(mGame.buttonTex),
				this, mGame.whiteLabelStyleMediumBold);		
		mSkipButton.setSoundBehavior(JigglyButton.SoundBehavior.POP,
				mGame.getSoundPlayer());
	}
	
	public final void load() {

		mStarRating.load();
		mStarRating.setStarLevel(-1, false);
		mKeepGoingButton.setContent(
				new TextureRegion(mGame.getTexture("ui/button_icon_moves_and_forks.png")), 
				LanguagesManager.getInstance().getString("KeepGoing"));
		mSkipButton.setContent(
				new TextureRegion(mGame.getTexture("ui/button_icon_skip.png")),
				LanguagesManager.getInstance().getString("SkipLevel"));
		
		mKeepGoingButton.setSize(432.00003f, 183.59999f);
		mSkipButton.setSize(360.0f, 162.0f);

		mSprinkleImage = new Image(
				new TextureRegion(mGame.getTexture("hud/sprinkle.png")));
		
		mOrder1Image = new Image(
				new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
		mOrder2Image = new Image(
				new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
		mOrder3Image = new Image(
				new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
		mOrder4Image = new Image(
				new TextureRegion(mGame.getTexture("hud/orders_goal_stripe.png")));
		
		// Centred origins make any scaling or rotation of the order images pivot on their middle.
		mOrder1Image.setOrigin(
				mOrder1Image.getWidth() / 2f, mOrder1Image.getHeight() / 2f);
		mOrder2Image.setOrigin(
				mOrder2Image.getWidth() / 2f, mOrder2Image.getHeight() / 2f);
		mOrder3Image.setOrigin(
				mOrder3Image.getWidth() / 2f, mOrder3Image.getHeight() / 2f);
		mOrder4Image.setOrigin(
				mOrder4Image.getWidth() / 2f, mOrder4Image.getHeight() / 2f);

		this.setFillParent(false);
		this.setBackground(new TextureRegionDrawable(
				new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));
		
		// These tables are cleared and refilled by setInfo, so load must run before setInfo is
		// called.
		mScoreSprinkleTable = new Table();
		mOrderTable = new Table();
		mLettersTable = new Table();
		mCharTable = new Table();
		
		// The first layout reserves every row; setInfo later rebuilds it with the real flags.
		setupLayout(true, true, true);
	}
	
	public void dispose()
	{
	}
	
	public final void setInfo(
			long curScore, long targetScore, 
			int numSprinkles, int targetSprinkles,
			int numRemainingLetters,
			GoalsManager goalsManager,
			boolean enableSkip) {

		// These flags decide which rows setupLayout adds and how much filler height it inserts in
		// their place.
		boolean hasScoreOrSprinkles = false;
		boolean hasOrders = false;
		boolean hasLetters = false;

		// Cleared first so a nudge from an earlier call does not linger when none applies now.
		mAlmostLabel.setText("");

		String almostText = getAlmostCompleteGoalState(goalsManager,
				numSprinkles, targetSprinkles, numRemainingLetters);
		if (!Utilities.isNullOrEmpty(almostText)) {
			mAlmostLabel.setText(almostText);
		}

		// score and sprinkle state
		mScoreLabel.setText("");
		// Score text is filled only while the target is unmet; otherwise the label stays empty but
		// still takes the table's first cell.
		if (curScore < targetScore) {
			hasScoreOrSprinkles = true;
			mScoreLabel.setText(
					LanguagesManager.getInstance().getString("Score") +
					" " + String.format("%d/%d", curScore, targetScore));
		}
		
		mScoreSprinkleTable.clear();
		mScoreSprinkleTable.add(mScoreLabel).center().expand();
		// Sprinkle cells are added only when numSprinkles is positive; the label shows
		// targetSprinkles minus numSprinkles over the target, so 7 and 10 give 3/10.
		if (numSprinkles > 0) {
			hasScoreOrSprinkles = true;
			mSprinkleImage.setVisible(true);
			mSprinkleLabel.setText(
					String.format("%d/%d", 
							targetSprinkles - numSprinkles, targetSprinkles));
			mScoreSprinkleTable.add().width(18.0f);
			mScoreSprinkleTable.add(mSprinkleImage).center();
			mScoreSprinkleTable.add().width(9.0f);
			mScoreSprinkleTable.add(mSprinkleLabel).center();
		}
		else {
			mSprinkleImage.setVisible(false);
			mSprinkleLabel.setText("");			
		}
		
		// order state
		mOrder1Image.setVisible(false);
		mOrder1Label.setVisible(false);
		mOrder2Image.setVisible(false);
		mOrder2Label.setVisible(false);
		mOrder3Image.setVisible(false);
		mOrder3Label.setVisible(false);
		mOrder4Image.setVisible(false);
		mOrder4Label.setVisible(false);
		mOrderTable.clear();
		// curOrder counts the unmet orders placed so far and picks the next slot, so they pack
		// without gaps: if only order indices 1 and 3 are short, they fill slots 0 and 1.
		int curOrder = 0;
		for (int i = 0; i < 4; i++) {
			
			int curNum = goalsManager.getCurOrderCount(i);
			int targetNum = goalsManager.getTargetOrderCount(i);
			
			OrderGoal goal = goalsManager.getOrderGoal(i);
			
			if (curNum < targetNum) {
				
				hasOrders = true;
				
				TextureRegion pieceTex =
						mPlayScreen.getTextureRegionForPiece(
								goal.getPieceType(), goal.getPieceFlavor());
			
				String ordersString = String.format("%d/%d", curNum, targetNum);

				// Slots fill two per row: slots 1 and 3 get an 18-unit spacer before them, and
				// slot 2 starts a new row 1.25 times the title label's height.
				switch (curOrder) {
				case 0:
					mOrder1Image.setVisible(true);
					mOrder1Image.setDrawable(new TextureRegionDrawable(pieceTex));
					mOrder1Label.setVisible(true);
					mOrder1Label.setText(ordersString);
					// The cell takes the image actor's own width and height, which were set when
					// load built it from the stripe texture.
					mOrderTable.add(mOrder1Image).size(
							mOrder1Image.getWidth(), mOrder1Image.getHeight()).center();
					mOrderTable.add(mOrder1Label).center();
					break;
				case 1:
					mOrder2Image.setVisible(true);
					mOrder2Image.setDrawable(new TextureRegionDrawable(pieceTex));
					mOrder2Label.setVisible(true);
					mOrder2Label.setText(ordersString);
					mOrderTable.add().width(18.0f);
					mOrderTable.add(mOrder2Image).size(
							mOrder2Image.getWidth(), mOrder2Image.getHeight()).center();
					mOrderTable.add(mOrder2Label).center();
					break;
				case 2:
					mOrder3Image.setVisible(true);
					mOrder3Image.setDrawable(new TextureRegionDrawable(pieceTex));
					mOrder3Label.setVisible(true);
					mOrder3Label.setText(ordersString);
					mOrderTable.row().height(mGoalNotReachedLabel.getHeight() * 1.25f);
					mOrderTable.add(mOrder3Image).size(
							mOrder3Image.getWidth(), mOrder3Image.getHeight()).center();
					mOrderTable.add(mOrder3Label).center();
					break;
				case 3:
					mOrder4Image.setVisible(true);
					mOrder4Image.setDrawable(new TextureRegionDrawable(pieceTex));
					mOrder4Label.setVisible(true);
					mOrder4Label.setText(ordersString);
					mOrderTable.add().width(18.0f);
					mOrderTable.add(mOrder4Image).size(
							mOrder4Image.getWidth(), mOrder4Image.getHeight()).center();
					mOrderTable.add(mOrder4Label).center();
					break;
				}
				
				curOrder++;
			}
		}

		// pack up letter state
		mLettersLeftLabel.setVisible(false);
		mLetter1Label.setVisible(false);
		mLetter2Label.setVisible(false);
		mLetter3Label.setVisible(false);
		mLetter4Label.setVisible(false);
		mLetter5Label.setVisible(false);
		mLetter6Label.setVisible(false);
		mLetter7Label.setVisible(false);
		mLetter8Label.setVisible(false);
		mLetter9Label.setVisible(false);
		if (numRemainingLetters > 0)
		{
			hasLetters = true;
			mLettersLeftLabel.setVisible(true);
			// The plural format key is used when more than one letter remains, and the count fills
			// its placeholder.
			mLettersLeftLabel.setText(
					String.format(
							LanguagesManager.getInstance().getString(
									(numRemainingLetters > 1) ?
											"LettersLeftFormatPlural" : "LettersLeftFormat"),
											numRemainingLetters));
			// Cleared before the null check, so when no column data is returned the character row
			// stays empty.
			mCharTable.clear();
			String word = goalsManager.getWordGoal().getWord();
			boolean[] unfilledColumns = mPlayScreen.getUnfilledLetterColumns();
			if (unfilledColumns != null)
			{
				int col = 0;
				// Each character maps to a board column: a non-blank character first skips ahead
				// past columns without a letter (no further than column 8), a blank character
				// keeps the current column, and after each character the column moves on by one.
				for (int i = 0; i < word.length(); i++)
				{
					String curChar = String.valueOf(word.charAt(i));
					if (!Utilities.isNullOrEmpty(curChar.trim()))
					{
						// move the column along until we find one with a letter
						while (col < 8)
						{
							if (mPlayScreen.colHasLetter(col))
							{
								break;
							}
							else {
								col++;
							}
						}
					}
					
					// Only the first nine characters get a label; later ones still move col on but
					// add nothing. A character is drawn bold when its mapped column is flagged in
					// unfilledColumns.
					switch (i) {
						case 0:
							mCharTable.add(mLetter1Label).center();
							mLetter1Label.setVisible(true);
							mLetter1Label.setText(curChar);
							mLetter1Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 1:
							mCharTable.add(mLetter2Label).center();
							mLetter2Label.setVisible(true);
							mLetter2Label.setText(curChar);
							mLetter2Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 2:
							mCharTable.add(mLetter3Label).center();
							mLetter3Label.setVisible(true);
							mLetter3Label.setText(curChar);
							mLetter3Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 3:
							mCharTable.add(mLetter4Label).center();
							mLetter4Label.setVisible(true);
							mLetter4Label.setText(curChar);
							mLetter4Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 4:
							mCharTable.add(mLetter5Label).center();
							mLetter5Label.setVisible(true);
							mLetter5Label.setText(curChar);
							mLetter5Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 5:
							mCharTable.add(mLetter6Label).center();
							mLetter6Label.setVisible(true);
							mLetter6Label.setText(curChar);
							mLetter6Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 6:
							mCharTable.add(mLetter7Label).center();
							mLetter7Label.setVisible(true);
							mLetter7Label.setText(curChar);
							mLetter7Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 7:
							mCharTable.add(mLetter8Label).center();
							mLetter8Label.setVisible(true);
							mLetter8Label.setText(curChar);
							mLetter8Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
						case 8:
							mCharTable.add(mLetter9Label).center();
							mLetter9Label.setVisible(true);
							mLetter9Label.setText(curChar);
							mLetter9Label.setStyle(unfilledColumns[col] ? mGame.brownLabelStyleMediumBold : mGame.brownLabelStyleMedium);
							break;
					}
					
					// move to the next column, if we have room
					if (col < 9)
					{
						col++;					
					}
				}		
			}			
		}
		
		// The skip button's state is set on each call, while keep-going is re-enabled in onShow.
		mSkipButton.setEnabled(enableSkip);
		// Runs last, after every row table has its final cells, because setupLayout only places
		// the tables.
		setupLayout(hasScoreOrSprinkles, hasOrders, hasLetters);
	}
	
	/**
	 * Returns a nudge only when exactly one goal remains and it is close: at most 5 sprinkles, an
	 * order that passes the loop's test, or at most 3 letters. For example, only 3 sprinkles left
	 * gives a count of 1 and a value of 3 with the plural key, while 8 sprinkles leave the format
	 * null and return an empty string. With two or more goals left, the result is always empty.
	 */
	private String getAlmostCompleteGoalState(
			GoalsManager goalsManager, 
			int numSprinkles, 
			int targetSprinkles,
			int numRemainingLetters) {
		String text = "";
		
		int numGoalsRemaining = 0;
		String almostTextFormat = null;
		int almostTextValue = 0;
		int numRemainingSprinkles = numSprinkles;
		
		if (numRemainingSprinkles > 0) {
			numGoalsRemaining++;
			if (numRemainingSprinkles <= 5) {
				almostTextValue = numRemainingSprinkles;
				almostTextFormat = LanguagesManager.getInstance().getString(
						(almostTextValue > 1) ? "AlmostGoalSprinklesPlural" : "AlmostGoalSprinkles");			
			}
		}
		
		// Each order left counts as an unmet goal; the nudge names one only when it is the last.
		if (goalsManager.getNumOrdersLeft() > 0) {
			numGoalsRemaining += goalsManager.getNumOrdersLeft();
			// Picks the first order that has a target and some progress, is still short, and has a
			// current count of at most 5. The value is the shortfall, so 4 of 6 gives 2 and the
			// plural key.
			for (int i = 0; i < 4; i++) {
				if (goalsManager.getTargetOrderCount(i) > 0 && 
						goalsManager.getCurOrderCount(i) > 0 &&
						goalsManager.getCurOrderCount(i) < goalsManager.getTargetOrderCount(i) &&
						goalsManager.getCurOrderCount(i) <= 5) {
					almostTextValue = goalsManager.getTargetOrderCount(i) - goalsManager.getCurOrderCount(i);
					almostTextFormat = LanguagesManager.getInstance().getString(
							(almostTextValue > 1) ? "AlmostGoalOrdersPlural" : "AlmostGoalOrders");			
					break;
				}
			}
		}
		
		if (numRemainingLetters > 0) {
			numGoalsRemaining++;
			if (numRemainingLetters <= 3) {
				almostTextValue = numRemainingLetters;
				almostTextFormat = LanguagesManager.getInstance().getString(
						(almostTextValue > 1) ? "AlmostGoalLettersPlural" : "AlmostGoalLetters");			
			}			
		}
		
		if (numGoalsRemaining == 1 &&
				!Utilities.isNullOrEmpty(almostTextFormat) && 
				almostTextValue > 0) {
			text = String.format(almostTextFormat, almostTextValue);
		}
		
		return text;
	}
	
	/**
	 * Rebuilds the dialog table from top to bottom. Rows for absent goal kinds are dropped and
	 * replaced by one filler cell, worth one title height for score or sprinkles, three for orders
	 * and one for letters. With no orders and no letters, the filler is 4 times the title label's
	 * height.
	 */
	private final void setupLayout(
			boolean hasScoreOrSprinkles, boolean hasOrders, boolean hasLetters) {
		
		float sepSpace = 0.0f;
		if (!hasScoreOrSprinkles) {
			sepSpace += mGoalNotReachedLabel.getHeight();
		}
		if (!hasOrders) {
			sepSpace += mGoalNotReachedLabel.getHeight() * 3.0f;
		}
		if (!hasLetters) {
			sepSpace += mGoalNotReachedLabel.getHeight();
		}
		
		this.clear();
		// A negative top pad lifts the star rating 128 units above the table's top edge.
		this.add(mStarRating).top().center().expandX().padTop(-128.0f);
		float rowSep = mGoalNotReachedLabel.getHeight() * 1.25f;
		this.row();
		this.add(mGoalNotReachedLabel).top().center().expandX();
		this.row();
		this.add(mAlmostLabel).top().center().expandX();
		this.row();
		if (hasScoreOrSprinkles) {
			this.add(mScoreSprinkleTable).top().center().expandX();
			this.row();
		}
		if (hasOrders) {
			this.add(mOrderTable).top().center().expandX();
			this.row();
		}
		// The letters table is rebuilt on every call, even when its row is left out.
		mLettersTable.clear();
		mLettersTable.add(mLettersLeftLabel).center().expand();
		mLettersTable.row().height(rowSep);
		mLettersTable.add(mCharTable);
		if (hasLetters) {
			this.add(mLettersTable).top().center().expandX();
			this.row();
		}

		if (sepSpace > 0.0f) {
			this.add().height(sepSpace);
			this.row();
		}

		// Negative bottom paddings let the button cells overlap what follows; the skip button's
		// padding is 3.1 times the base value.
		this.add(mKeepGoingButton).padBottom(-83.2f);
		this.row().padBottom(-83.2f);
		this.add(mSkipButton).padBottom(-83.2f * 3.1f);
	}

	/**
	 * Both buttons only open a purchase dialog keyed by a product id, and every id, matched or
	 * not, returns true.
	 */
	@Override
	public boolean onMenuItemSelected(int id) {
		switch (id) {
		case sLoseKeepGoingButtonId:
			mGame.tryShowPurchaseDialog("donutpartymovesandforkspack");
			break;
		case sLoseSkipButtonId:
			mGame.tryShowPurchaseDialog("donutpartyskiplevel");
			break;
		}
		return true;
	}
	
	@Override
	public boolean onPreTouch(int id) {
		return true;
	}

	@Override
	public void onHide() {
		mKeepGoingButton.fadeOut();
		mSkipButton.fadeOut();
		mStarRating.animate(false);		
	}

	@Override
	public void onShow() {
		mKeepGoingButton.setEnabled(true);
		mKeepGoingButton.jiggleIn();
		mSkipButton.jiggleIn();
		mStarRating.animate(true);
		mGame.getSoundPlayer().playSound("sfx/lose.ogg");
	}
}
