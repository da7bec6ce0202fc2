/*
 * Shows a rate-the-app dialog: a title, a donut image, a description, confirm and cancel buttons,
 * and a subtext. load() creates and lays out the widgets once. onShow animates the buttons in and
 * saves a preference marking the nag as seen. Either button press then triggers the win dialog's
 * next-button action.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ReviewPleaseDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
	
	private static final int sCancelButtonId = 0;
	/**
	 * Confirm uses -1 and cancel uses 0; only the confirm id gets its own case in
	 * onMenuItemSelected.
	 */
	private static final int sConfirmButtonId = -1;
	private Image mDonutImage;
	private Label mTitleLabel;
	private Label mDescLabel;
	private Label mSubtextLabel;
	
	private JigglyButton mConfirmButton;
	private JigglyButton mCancelButton;
	
	private DonutParty mGame;
	
	public ReviewPleaseDialogContent(DonutParty game) {
		mGame = game;
	}

	/**
	 * Must run before onShow, which animates the buttons created here.
	 */
	public final void load() {
		// images
		mDonutImage = new Image(mGame.getTexture("donuts/donut_blue.png"));

		// buttons
		mConfirmButton = new JigglyButton(
			sConfirmButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
		mCancelButton = new JigglyButton(
			sCancelButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMedium);
		mConfirmButton.setContent(null, LanguagesManager.getInstance().getString("ReviewButtonRateConfirm"));
		mCancelButton.setContent(null, LanguagesManager.getInstance().getString("ReviewButtonRateCancel"));
		
		// labels.
		mTitleLabel = new Label(
			String.format(
				LanguagesManager.getInstance().getString("ReviewDialogTitleFormat"),
				LanguagesManager.getInstance().getString("ApplicationName")), mGame.brownLabelStyleLarge);
		mDescLabel = new Label(
			LanguagesManager.getInstance().getString("ReviewDialogDesc2"), mGame.brownLabelStyleMedium);
		mSubtextLabel = new Label(
			LanguagesManager.getInstance().getString("ReviewDialogSubtext"), mGame.brownLabelStyleSmall);
		mTitleLabel.setAlignment(Align.center);
		mDescLabel.setAlignment(Align.center);
		mSubtextLabel.setAlignment(Align.center);
		mTitleLabel.setWrap(true);
		mDescLabel.setWrap(true);
		mSubtextLabel.setWrap(true);
		
		// containing table
		this.setFillParent(false);
		this.setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));
		
		setupLayout();
	}

	public void dispose() {
	}
	
	private final void setupLayout() {
		// Clearing first means a second call rebuilds the rows instead of adding to them.
		this.clear();
		
		this.add(mTitleLabel).width(540f).center().expand(); this.row();
		this.add(mDonutImage).center().uniform().expand(); this.row();
		this.add(mDescLabel).width(540f).center().expand(); this.row();
		this.add(mConfirmButton).center(); this.row();
		this.add(mCancelButton).center(); this.row();
		this.add(mSubtextLabel).width(540f).center().expand();
	}

	@Override
	public void onHide() {
		mConfirmButton.fadeOut();
		mCancelButton.fadeOut();
	}

	@Override
	public void onShow() {
		mConfirmButton.jiggleIn();
		mCancelButton.jiggleIn();
		
		// The flag is saved right away, so it is stored even if the app closes before either
		// button is pressed.
		mGame.getPrefsHelper().putBool("HasSeenReviewNag", true);
		mGame.getPrefsHelper().save();
	}

	@Override
	public boolean onMenuItemSelected(int menuItemId) {
		// Confirm opens the review UI first. Every id then passes sWinNextButtonId to the win
		// dialog content, so confirm and cancel both continue from the win dialog. The result is
		// always false.
		boolean returnValue = false;
		switch(menuItemId) {
		case sConfirmButtonId:
			mGame.getIabMgr().launchReviewUI();
			break;
		default:
			break;
		}
		
		mGame.getWinDialogContent().onMenuItemSelected(WinDialogContent.sWinNextButtonId);
		
		return returnValue;
	}

	@Override
	public boolean onPreTouch(int menuItemId) {
		return true;
	}

}
