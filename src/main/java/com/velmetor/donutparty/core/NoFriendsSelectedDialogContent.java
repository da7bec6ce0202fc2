/*
 * Builds a small notice dialog with an envelope image, a wrapped title and description, and one OK
 * button that closes it through the game's hideConfirmDialog. The constructor creates the text
 * labels, and load() then creates the image and button and lays everything out, so load must run
 * before the dialog is shown. The button fades out on hide and jiggles in on show.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class NoFriendsSelectedDialogContent extends
        Dialog.DialogContent implements IMenuItemContainer {

    private Image mEnvelopeImage;
    private Label mTitleLabel;
    private Label mDescLabel;
    private JigglyButton mOKButton;
    private DonutParty mGame;


    public NoFriendsSelectedDialogContent(DonutParty game) {
        mGame = game;

        // Wrapping together with the fixed 432-unit cell width in setupLayout lets long translated
        // text break across lines.
        mTitleLabel = new Label(
                LanguagesManager.getInstance().getString("SelectFriendName"),
                mGame.brownLabelStyleLarge);
        mTitleLabel.setAlignment(Align.center);
        mTitleLabel.setWrap(true);
        mDescLabel = new Label(
                LanguagesManager.getInstance().getString("SelectFriendDesc"),
                mGame.brownLabelStyleMedium);
        mDescLabel.setAlignment(Align.center);
        mDescLabel.setWrap(true);

        setFillParent(false);
    }

    public final void load() {
        mEnvelopeImage = new Image(mGame.getTexture("ui/social_outbox.png"));

        mOKButton = new JigglyButton(
                sOKButtonId, new TextureRegion(mGame.getTexture("ui/button.png")),
                this, mGame.whiteLabelStyleMediumBold);
        mOKButton.setSoundBehavior(JigglyButton.SoundBehavior.POP,
                mGame.getSoundPlayer());
        // A null icon leaves the button with only its OK caption.
        mOKButton.setContent(null, LanguagesManager.getInstance().getString("OK"));

        setFillParent(false);
        this.setBackground(new TextureRegionDrawable(
                new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

        setupLayout();
    }

    public void dispose() {

    }

    /**
     * Adds rows without clearing the table first, so each call appends another full set; load
     * calls it once.
     */
    private final void setupLayout() {

        this.add(mEnvelopeImage).center();
        this.row();
        this.add(mTitleLabel)
            .width(432.00003f)
                .center();
        this.row();
        this.add(mDescLabel)
            .width(432.00003f)
            .center();
        this.row();
        this.add(mOKButton).center();
    }

    @Override
    public void onHide() {
        mOKButton.fadeOut();
    }

    @Override
    public void onShow() {
        mOKButton.jiggleIn();
    }
    
	/**
	 * The only id this container handles; onMenuItemSelected returns false for any other id.
	 */
	private static final int sOKButtonId = 0;

	@Override
	public boolean onMenuItemSelected(int id) {
		
		boolean handled = false;

		switch (id) {
		case sOKButtonId:
			mGame.hideConfirmDialog();
			handled = true;
			break;
		}	

		return handled;
	}
	
	@Override
	public boolean onPreTouch(int id) {
		return true;
	}
}
