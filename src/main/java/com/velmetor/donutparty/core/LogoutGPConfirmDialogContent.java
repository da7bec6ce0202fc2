/*
 * Dialog content that confirms a Play Games logout, built from the same icon, header, description
 * and OK button layout as the Facebook logout dialog. load() creates the widgets and must run
 * before the dialog is shown. Pressing OK sets the skip-reset flag, disconnects Play Games if
 * connected, wipes progress when no Facebook data bundle exists, then closes all dialogs to the
 * main menu. onShow shows the "log out of everything" note under that same Facebook condition.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class LogoutGPConfirmDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
    private DonutParty mGame;

    private Image mPlayGamesImage;
    private Label mHeader;
    private Label mSubHeader;
    private Label mLogoutTotalDescription;
    private JigglyButton mOKButton;

    /**
     * Given to the button, which reports it back through onMenuItemSelected.
     */
    private final static int sOKButtonId = 0;

    public LogoutGPConfirmDialogContent(DonutParty game) {
        mGame = game;
    }

    public final void load() {
        mPlayGamesImage = new Image(mGame.getTexture("ui/setting_play_games.png"));
        mHeader = new Label(LanguagesManager.getInstance().getString("SettingGPLogoutDialogTitle"), mGame.brownLabelStyleMediumBold);
        mSubHeader = new Label(LanguagesManager.getInstance().getString("SettingGPLogoutDialogDescription"), mGame.brownLabelStyleMedium);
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
        add(mPlayGamesImage).size(mPlayGamesImage.getWidth(), mPlayGamesImage.getHeight()).center().padTop(-64);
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
                // Skip resetting the Play Games auto login when disconnecting
                mGame.setSkipResetAutoLoginPlayGamesOnDisconnect(true);

                if (mGame.isPlayGamesConnected()) {
                    mGame.disconnectPlayGames();
                }

                // A null Facebook data bundle means no Facebook data remains, so progress is
                // wiped; otherwise it is kept.
                if (mGame.getFacebookDataBundle() == null) {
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
        // Checked again on each show; the note appears exactly when OK would reset progress.
        mLogoutTotalDescription.setVisible(mGame.getFacebookDataBundle() == null);
    }

}
