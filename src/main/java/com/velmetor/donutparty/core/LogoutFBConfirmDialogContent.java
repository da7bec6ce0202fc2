/*
 * Dialog content that confirms a Facebook logout with an icon, localized header, description and
 * one OK button. load() builds the widgets and layout and must run before the dialog is shown.
 * Pressing OK logs out, wipes progress only if the logout succeeded and Play Games is not
 * connected, then closes all dialogs to the main menu. onShow shows the "log out of everything"
 * note under that same Play Games condition.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class LogoutFBConfirmDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
    private DonutParty mGame;

    private Image mFbImage;
    private Label mHeader;
    private Label mSubHeader;
    private Label mLogoutTotalDescription;
    private JigglyButton mOKButton;

    /**
     * Given to the button, which reports it back through onMenuItemSelected.
     */
    private final static int sOKButtonId = 0;

    public LogoutFBConfirmDialogContent(DonutParty game) {
        mGame = game;
    }

    public final void load() {
        mFbImage = new Image(mGame.getTexture("ui/setting_fb.png"));
        mHeader = new Label(LanguagesManager.getInstance().getString("SettingFBLogoutDialogTitle"), mGame.brownLabelStyleMediumBold);
        mSubHeader = new Label(LanguagesManager.getInstance().getString("SettingFBLogoutDialogDescription"), mGame.brownLabelStyleMedium);
        mSubHeader.setWrap(true);
        mLogoutTotalDescription = new Label(LanguagesManager.getInstance().getString("SettingLogoutAllDialogDesc"), mGame.brownLabelStyleSmall);
        mLogoutTotalDescription.setWrap(true);

        mHeader.setAlignment(Align.center);
        mSubHeader.setAlignment(Align.center);
        mLogoutTotalDescription.setAlignment(Align.center);

        mOKButton = new JigglyButton(sOKButtonId, new TextureRegion(mGame.getTexture("ui/button.png")),
                this, mGame.whiteLabelStyleMediumBold);
        mOKButton.setContent(null, LanguagesManager.getInstance().getString("OK"));
        mOKButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
        mOKButton.setJiggleBehavior(true, true, 0);

        setFillParent(false);
        setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));
        setupLayout();
    }

    public void dispose() {
        // nothing
    }

    private final void setupLayout() {
        clear();

        // Negative top padding lifts the icon above the dialog's top edge.
        add(mFbImage).size(mFbImage.getWidth(), mFbImage.getHeight()).center().padTop(-64);
        row();
        add(mHeader).center();
        row();
        add().height(32.0f);
        row();
        add(mSubHeader).center().width(432.00003f);
        row();
        add(mLogoutTotalDescription).center().width(432.00003f);
        row();
        add().height(32.0f);
        row();
        add(mOKButton);
    }

    @Override
    public boolean onMenuItemSelected(int id) {
        switch (id) {
            case sOKButtonId:
                // isPlayGamesConnected is checked only after facebookLogout returns true, so
                // progress is reset only when the logout worked and no Play Games session remains.
                if (mGame.facebookLogout() && !mGame.isPlayGamesConnected()) {
                    mGame.resetProgress();
                }
                mGame.hideAllDialogs(DonutParty.GameState.MAIN_MENU);
                break;
        }

        // Returns true for every id, including ids with no case.
        return true;
    }

    @Override
    public boolean onPreTouch(int id) {
        return true;
    }

    @Override
    public void onHide() {
        mOKButton.fadeOut();
    }

    @Override
    public void onShow() {
        mOKButton.jiggleIn();
        // Checked again on each show, since the Play Games state can change between showings.
        mLogoutTotalDescription.setVisible(mGame.isPlayGamesConnected() == false);
    }

}
