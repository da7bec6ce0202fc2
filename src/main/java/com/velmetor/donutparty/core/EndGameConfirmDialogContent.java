/*
 * Confirm dialog body that asks whether to end the current game, with a title, a chef image, a
 * wrapped message and two buttons. The constructor creates the buttons and labels; load then
 * fetches textures, button text and the background and builds the layout, so it must run before
 * the content is shown. Buttons report presses through onMenuItemSelected by id: keep going
 * returns to PLAYING, and end game hands off to the PlayScreen's loss handling. onShow and onHide
 * animate the two buttons in and out as the dialog opens and closes.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velmetor.donutparty.core.Dialog.DialogContent;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.JigglyButton.SoundBehavior;

public class EndGameConfirmDialogContent extends DialogContent implements IMenuItemContainer {
	private DonutParty mGame;
	private PlayScreen mPlayScreen;

	/**
	 * Button ids are negative constants that onMenuItemSelected switches on.
	 */
	private static final int sKeepGoingButtonId = -2;
	private JigglyButton mKeepGoingButton;
	private static final int sEndGameButtonId = -1;
	private JigglyButton mEndGameButton;

	private Label mTitleLabel;
	private Label mConfirmLabel;
	private Image mChefHeadImage;

	public EndGameConfirmDialogContent(DonutParty game, PlayScreen screen) {
		mGame = game;
		mPlayScreen = screen;

		mKeepGoingButton = new JigglyButton(sKeepGoingButtonId, new TextureRegion(mGame.buttonTex), this, mGame.whiteLabelStyleMediumBold);
		mKeepGoingButton.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());
		mEndGameButton = new JigglyButton(sEndGameButtonId, new TextureRegion(mGame.buttonTex), this, mGame.whiteLabelStyleMediumBold);
		mEndGameButton.setSoundBehavior(SoundBehavior.POP, mGame.getSoundPlayer());

		mTitleLabel = new Label(LanguagesManager.getInstance().getString("EndGameTitle"), mGame.brownLabelStyleLarge);
		mConfirmLabel = new Label(LanguagesManager.getInstance().getString("EndGameConfirmMessage"), mGame.brownLabelStyleMedium);
		mConfirmLabel.setAlignment(Align.center);
		mConfirmLabel.setWrap(true);
	}

	public final void load() {
		mChefHeadImage = new Image(new TextureRegion(mGame.getTexture("ui/chef_head.png")));
		mKeepGoingButton.setContent(null, LanguagesManager.getInstance().getString("KeepGoing"));
		mEndGameButton.setContent(null, LanguagesManager.getInstance().getString("EndGame"));
		this.setFillParent(false);
		this.setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

		setupLayout();
	}

	public void dispose() {
	}

	private final void setupLayout() {
		// Clearing first means a repeated load rebuilds the rows instead of appending duplicates.
		this.clear();

		this.add(mTitleLabel).center();
		this.row();
		// The image is fixed at 144x288, but its cell expands to take the spare vertical space.
		this.add(mChefHeadImage).center().size(144f, 288f).fill().expand();
		this.row();
		// A fixed width gives the wrapping label a width to break lines against.
		this.add(mConfirmLabel).width(432.00003f).center();
		this.row();
		this.add(mKeepGoingButton).center();
		this.row();
		this.add(mEndGameButton).center();
	}

	@Override
	public boolean onMenuItemSelected(int id) {
		// Unknown ids leave this false, reporting the selection as not handled.
		boolean acted = false;

		switch(id) {
		case sKeepGoingButtonId:
			mGame.setGameState(GameState.PLAYING);
			acted = true;
			break;
		case sEndGameButtonId:
			mPlayScreen.handleLossAndShowDialog();
			acted = true;
			break;
		}

		return acted;
	}

	@Override
	public boolean onPreTouch(int id) {
		// Every press is allowed to proceed.
		return true;
	}

	@Override
	public void onHide() {
		mKeepGoingButton.fadeOut();
		mEndGameButton.fadeOut();
	}

	@Override
	public void onShow() {
		mKeepGoingButton.jiggleIn();
		mEndGameButton.jiggleIn();
	}
}
