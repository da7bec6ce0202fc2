package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SettingsDialogContent extends Dialog.DialogContent implements IMenuItemContainer {
    /**
     * Negative, distinct ids shared by the row listeners and the two link buttons;
     * onMenuItemSelected switches on them, and any other id falls through to a false result.
     */
    private static final int sSfxButtonId = -4000;
    private static final int sMusicButtonId = -4001;
    private static final int sLogoutFBButtonId = -4002;
    private static final int sLogoutPlayGamesButtonId = -4003;
    private static final int sHelpButtonId = -4004;
    private static final int sRateButtonId = -4005;
    private static final int sTosButtonId = -4006;
    private static final int sPrivacyButtonId = -4007;
    private static final int sLifeNotifyButtonId = -4008;

    private DonutParty mGame;

    private Image mSfxButtonOn;
    private Image mSfxButtonOff;

    private Image mMusicButtonOn;
    private Image mMusicButtonOff;

    private Image mLogoutFBButton;
    private Image mLogoutPlayGamesButton;

    private Image mLifeNotifyButtonOn;
    private Image mLifeNotifyButtonOff;

    private Image mHelpButton;

    private Label mSfxLabel;
    private Label mMusicLabel;
    private Label mLogoutFBLabel;
    private Label mLogoutGPLabel;
    private Label mHelpLabel;
    private Label mRateLabel;
    private Label mCopyrightLabel;
    private Label mLifeNotifyLabel;
    private JigglyButton mTermsButton;
    private JigglyButton mPrivacyButton;

    /**
     * Set by prepare and read by setupLayout, to dim the rows, and by the logout listeners and
     * onMenuItemSelected, to ignore touches while false.
     */
    private boolean mLogoutFBButtonEnabled;
    private boolean mLogoutGPButtonEnabled;

    /**
     * Cells holding the current on/off image of the three toggle rows. They are null until
     * setupLayout first runs and are replaced on each rebuild, so the enable*UI methods can swap
     * the image in place without a relayout.
     */
    private Cell<Image> mSfxImageCell;
    private Cell<Image> mMusicImageCell;
    private Cell<Image> mLifeNotifyImageCell;


    private InputListener mSfxListener;
    private InputListener mMusicListener;
    private InputListener mLifeNotifyListener;
    private InputListener mLogoutFBListener;
    private InputListener mLogoutGPListener;
    private InputListener mHelpListener;
    private InputListener mRateListener;

    public SettingsDialogContent(DonutParty game) {
        mGame = game;

        // Toggles first, then plays the click; returning true claims the touch, so this row
        // listener keeps receiving the rest of the gesture.
        mSfxListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onMenuItemSelected(sSfxButtonId);
                mGame.getSoundPlayer().playSound("sfx/click.ogg");
                return true;
            }
        };

        mMusicListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onMenuItemSelected(sMusicButtonId);
                mGame.getSoundPlayer().playSound("sfx/click.ogg");
                return true;
            }
        };

        mLifeNotifyListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onMenuItemSelected(sLifeNotifyButtonId);
                mGame.getSoundPlayer().playSound("sfx/click.ogg");
                return true;
            }
        };

        // Only the image is made untouchable when disabled. The label stays touchable and a Table
        // passes hits to its children, so touches still bubble up here and this flag check is what
        // ignores them. With no connection a check-connection dialog is shown instead of starting
        // the logout.
        mLogoutFBListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (mLogoutFBButtonEnabled) {
                    mGame.getSoundPlayer().playSound("sfx/click.ogg");
                    if (!mGame.getHttpClientFactory().hasConnection()) {
                        mGame.showCheckConnectionDialog("_SOCIAL");
                    } else {
                        onMenuItemSelected(sLogoutFBButtonId);
                    }
                }
                return true;
            }
        };

        // Same guard as the Facebook row; onMenuItemSelected adds a Play Games connection check on
        // top.
        mLogoutGPListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (mLogoutGPButtonEnabled) {
                    mGame.getSoundPlayer().playSound("sfx/click.ogg");
                    if (!mGame.getHttpClientFactory().hasConnection()) {
                        mGame.showCheckConnectionDialog("_SOCIAL");
                    } else {
                        onMenuItemSelected(sLogoutPlayGamesButtonId);
                    }
                }
                return true;
            }
        };

        mHelpListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mGame.getSoundPlayer().playSound("sfx/click.ogg");
                onMenuItemSelected(sHelpButtonId);
                return true;
            }
        };

        // Attached to the rate label in load rather than to a row table.
        mRateListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mGame.getSoundPlayer().playSound("sfx/click.ogg");
                onMenuItemSelected(sRateButtonId);
                return true;
            }
        };
    }

    /**
     * Must run before prepare or onShow: it creates every image, label and link button that
     * setupLayout places and that the enable methods recolor or swap.
     */
    public final void load() {
        mHelpButton = new Image(new TextureRegion(mGame.getTexture("ui/setting_help.png")));
        mLogoutFBButton = new Image(new TextureRegion(mGame.getTexture("ui/setting_fb.png")));
        mLogoutPlayGamesButton = new Image(new TextureRegion(mGame.getTexture("ui/setting_play_games.png")));

        mMusicButtonOn = new Image(new TextureRegion(mGame.getTexture("ui/setting_music.png")));
        mMusicButtonOff = new Image(new TextureRegion(mGame.getTexture("ui/setting_music_off.png")));

        mLifeNotifyButtonOn = new Image(new TextureRegion(mGame.getTexture("ui/setting_notifications.png")));
        mLifeNotifyButtonOff = new Image(new TextureRegion(mGame.getTexture("ui/setting_notifications_off.png")));

        mSfxButtonOn = new Image(new TextureRegion(mGame.getTexture("ui/setting_sound.png")));
        mSfxButtonOff = new Image(new TextureRegion(mGame.getTexture("ui/setting_sound_off.png")));

        // Labels.
        mSfxLabel = new Label(LanguagesManager.getInstance().getString("SettingSound"), mGame.brownLabelStyleMedium);
        mMusicLabel = new Label(LanguagesManager.getInstance().getString("SettingMusic"), mGame.brownLabelStyleMedium);
        mLogoutFBLabel = new Label(LanguagesManager.getInstance().getString("SettingFBLogout"), mGame.brownLabelStyleMedium);
        mLogoutGPLabel = new Label(LanguagesManager.getInstance().getString("SettingFBLogout"), mGame.brownLabelStyleMedium);
        mHelpLabel = new Label(LanguagesManager.getInstance().getString("SettingHelp"), mGame.brownLabelStyleMedium);
        mLifeNotifyLabel = new Label(LanguagesManager.getInstance().getString("SettingLifeNotify"), mGame.brownLabelStyleMedium);
        mRateLabel = new Label(LanguagesManager.getInstance().getString("SettingRate"), mGame.brownLabelStyleMediumBold);
        mRateLabel.setWrap(true);

        mCopyrightLabel = new Label(LanguagesManager.getInstance().getString("CopyrightText"), mGame.brownLabelStyleSmall);
        mCopyrightLabel.setAlignment(Align.center);
        mCopyrightLabel.setWrap(true);

        // Buttons.
        mTermsButton = new JigglyButton(sTosButtonId, new TextureRegion(mGame.getTexture("ui/button_underline.png")), this, mGame.brownLabelStyleSmall);
        mPrivacyButton = new JigglyButton(sPrivacyButtonId, new TextureRegion(mGame.getTexture("ui/button_underline.png")), this, mGame.brownLabelStyleSmall);

        mTermsButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
        mPrivacyButton.setSoundBehavior(JigglyButton.SoundBehavior.CLICK, mGame.getSoundPlayer());
        mTermsButton.setJiggleBehavior(false, false, 0.0f);
        mPrivacyButton.setJiggleBehavior(false, false, 0.0f);

        mTermsButton.setContent(null, LanguagesManager.getInstance().getString("SettingTerms"));
        mPrivacyButton.setContent(null, LanguagesManager.getInstance().getString("SettingPrivacy"));

        mRateLabel.setAlignment(Align.center);
        mCopyrightLabel.setAlignment(Align.center);
        mRateLabel.addListener(mRateListener);

        setFillParent(false);

        setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/dialog_back.png"))));

        // Builds the first layout with both logout rows disabled; they stay dimmed until prepare
        // is called again with true flags.
        prepare(false, false);
    }

    public void dispose() {
    }

    /**
     * Can be called again at any time. Each call rereads the three saved preferences, each
     * defaulting to true when absent, and rebuilds the whole panel.
     */
    public final void prepare(boolean enableFbLogoutButton, boolean enableGpLogoutButton) {
        boolean enableSfx = mGame.getPrefsHelper().getBool("SoundEnabled", true);
        boolean enableMusic = mGame.getPrefsHelper().getBool("MusicEnabled", true);
        boolean enableLifeNotify = mGame.getPrefsHelper().getBool("LifeNotificationsEnabled", true);

        // On the first call the image cells are still null, so these calls only detach the images;
        // setupLayout then picks each image from the same booleans.
        enableSoundUI(enableSfx);
        enableMusicUI(enableMusic);
        enableLifeNotifyUI(enableLifeNotify);

        enableLogoutUI(enableFbLogoutButton, enableGpLogoutButton);

        // The flags must be stored before setupLayout, which reads them to decide whether to dim
        // the logout rows.
        mLogoutFBButtonEnabled = enableFbLogoutButton;
        mLogoutGPButtonEnabled = enableGpLogoutButton;

        setupLayout(enableSfx, enableMusic, enableLifeNotify);
    }

    private void setupLayout(boolean enableSfx, boolean enableMusic, boolean enableLifeNotify) {
        // Removes every previous row, so repeated prepare calls do not stack rows; the toggle
        // cells are created again below.
        clear();

        Table t;

        // SFX Button.
        t = new Table();
        mSfxImageCell = t.add(enableSfx ? mSfxButtonOn : mSfxButtonOff).left().padRight(10.0f);
        mSfxLabel.setAlignment(Align.left);
        t.add(mSfxLabel).left().expand().fill();
        t.addListener(mSfxListener);

        // The negative top pad shifts the first row upward by that amount.
        add(t).left().expand().fill().padTop(-51.199997f);
        row();


        // Music Button.
        t = new Table();
        mMusicImageCell = t.add(enableMusic ? mMusicButtonOn : mMusicButtonOff).left().padRight(10.0f);
        mMusicLabel.setAlignment(Align.left);
        t.add(mMusicLabel).left().expand().fill();
        t.addListener(mMusicListener);

        add(t).left().expand().fill();
        row();

        // Logout Button.
        t = new Table();
        t.add(mLogoutFBButton).left().padRight(10.0f);
        mLogoutFBLabel.setAlignment(Align.left);
        t.add(mLogoutFBLabel).expand().left();
        t.addListener(mLogoutFBListener);

        // Repeats the 0.5 alpha that enableLogoutUI already set. getColor returns the label's own
        // color object, so changing its alpha changes the label.
        if (!mLogoutFBButtonEnabled) {
            mLogoutFBButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);

            Color c = mLogoutFBLabel.getColor();
            c.a = 0.5f;
            mLogoutFBLabel.setColor(c);
        }

        add(t).left().expand().fill();
        row();

        t = new Table();
        t.add(mLogoutPlayGamesButton).left().padRight(10.0f);
        t.add(mLogoutGPLabel).expand().left();
        t.addListener(mLogoutGPListener);

        if (!mLogoutGPButtonEnabled) {
            mLogoutPlayGamesButton.setColor(1.0f, 1.0f, 1.0f, 0.5f);

            Color c = mLogoutGPLabel.getColor();
            c.a = 0.5f;
            mLogoutGPLabel.setColor(c);
        }

        add(t).left().expand().fill();
        row();

        // Life Notify Button.
        t = new Table();
        mLifeNotifyImageCell = t.add(enableLifeNotify ? mLifeNotifyButtonOn : mLifeNotifyButtonOff).left().padRight(10.0f);
        mLifeNotifyLabel.setAlignment(Align.left);
        t.add(mLifeNotifyLabel).left().expand().fill();
        t.addListener(mLifeNotifyListener);

        add(t).left().expand().fill();
        row();

        // Help Button.
        t = new Table();
        t.add(mHelpButton).left().padRight(10.0f);
        mHelpLabel.setAlignment(Align.left);
        t.add(mHelpLabel).expand().left();
        t.addListener(mHelpListener);

        add(t).left().expand().fill();
        row();

        // An empty spacer row separates the option rows from the bottom section.
        add().height(19.199999f);
        row();

        // Bottom elements.
        Table parentTable = new Table();
        parentTable.setFillParent(false);

        // Shared width. The rate label is 504 wide with 15 padding on each side, inside a
        // background cell 540 wide (504 + 36), and the whole bottom table is placed at 504.
        final float w = 504.0f;

        t = new Table();
        t.setFillParent(false);
        t.setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/button_underline.png"))));
        t.add(mRateLabel).center().width(w).pad(15.0f);
        parentTable.add(t).center().width(w + 36.0f);

        parentTable.row();

        Table linksTable = new Table();
        linksTable.setFillParent(false);
        linksTable.add(mTermsButton).center();
        linksTable.add(mPrivacyButton).center();
        parentTable.add(linksTable).width(467.99997f).center();
        parentTable.row();
        parentTable.add(mCopyrightLabel).width(DonutPartyScreen.sViewportShortDim * getScaleX()).center();

        add(parentTable).width(w).center().expand().fill();
    }


    /**
     * Detaches both images first so the chosen one is never left in two parents; before the first
     * layout the cell is null and only the detach happens.
     */
    private void enableMusicUI(boolean enable) {
        mMusicButtonOn.remove();
        mMusicButtonOff.remove();

        if (mMusicImageCell != null) {
            mMusicImageCell.setActor(enable ? mMusicButtonOn : mMusicButtonOff);
        }
    }

    private void enableSoundUI(boolean enable) {
        mSfxButtonOn.remove();
        mSfxButtonOff.remove();

        if (mSfxImageCell != null) {
            mSfxImageCell.setActor(enable ? mSfxButtonOn : mSfxButtonOff);
        }
    }

    private void enableLifeNotifyUI(boolean enable) {
        mLifeNotifyButtonOn.remove();
        mLifeNotifyButtonOff.remove();

        if (mLifeNotifyImageCell != null) {
            mLifeNotifyImageCell.setActor(enable ? mLifeNotifyButtonOn : mLifeNotifyButtonOff);
        }
    }

    /**
     * Disabled buttons get alpha 0.5 and no touch, enabled ones full alpha and touch; the labels
     * keep their RGB and only their alpha changes.
     */
    private void enableLogoutUI(boolean enableFacebookButton, boolean enableGPlusButton) {
        mLogoutFBButton.setTouchable(enableFacebookButton ? Touchable.enabled : Touchable.disabled);
        mLogoutFBButton.setColor(1.0f, 1.0f, 1.0f, enableFacebookButton ? 1.0f : 0.5f);

        mLogoutPlayGamesButton.setTouchable(enableGPlusButton ? Touchable.enabled : Touchable.disabled);
        mLogoutPlayGamesButton.setColor(1.0f, 1.0f, 1.0f, enableGPlusButton ? 1.0f : 0.5f);

        Color color = mLogoutFBLabel.getColor();
        color.a = enableFacebookButton ? 1.0f : 0.5f;
        mLogoutFBLabel.setColor(color);

        Color color2 = mLogoutGPLabel.getColor();
        color2.a = enableGPlusButton ? 1.0f : 0.5f;
        mLogoutGPLabel.setColor(color2);
    }

    /**
     * IMenuItemContainer
     */
    @Override
    public boolean onMenuItemSelected(int id) {
        // Every listed id is reported as handled even when its guard blocks the action; only
        // unknown ids return false.
        boolean handled = true;

        switch (id) {
            case sSfxButtonId: {
                // Reads the saved value (true when absent), then stores and saves its negation and
                // mirrors it in the cell and the game. Example: with no saved key the read gives
                // true, false is written and the off image is shown.
                boolean curSoundSetting = mGame.getPrefsHelper().getBool("SoundEnabled", true);
                mGame.getPrefsHelper().putBool("SoundEnabled", !curSoundSetting);
                mGame.getPrefsHelper().save();

                enableSoundUI(!curSoundSetting);
                mGame.enableSound(!curSoundSetting);
            }
            break;
            case sMusicButtonId: {
                boolean curMusicSetting = mGame.getPrefsHelper().getBool("MusicEnabled", true);
                mGame.getPrefsHelper().putBool("MusicEnabled", !curMusicSetting);
                mGame.getPrefsHelper().save();

                enableMusicUI(!curMusicSetting);
                mGame.enableMusic(!curMusicSetting);
            }
            break;
            // Unlike sound and music, only the preference and the image change here; the game is
            // not told.
            case sLifeNotifyButtonId: {
                boolean curLifeNotifySetting = mGame.getPrefsHelper().getBool("LifeNotificationsEnabled", true);
                mGame.getPrefsHelper().putBool("LifeNotificationsEnabled", !curLifeNotifySetting);
                mGame.getPrefsHelper().save();

                enableLifeNotifyUI(!curLifeNotifySetting);
            }
            break;
            // The flag is checked again because this public method can be called without going
            // through the row listener.
            case sLogoutFBButtonId: {
                if (mLogoutFBButtonEnabled) {
                    mGame.showConfirmDialog(mGame.getFBLogoutConfirmDialogContent());
                }
            }
            break;
            case sLogoutPlayGamesButtonId: {
                // Also requires an active Play Games connection; otherwise nothing happens, but
                // the call still returns true.
                if (mLogoutGPButtonEnabled && mGame.isPlayGamesConnected()) {
                    mGame.showConfirmDialog(mGame.getGPLogoutConfirmDialogContent());
                }
            }
            break;
            // Help, terms and privacy each open a localized URL string from the languages manager.
            case sHelpButtonId: {
                Gdx.net.openURI(LanguagesManager.getInstance().getString("HelpUrl"));
            }
            break;
            case sTosButtonId: {
                Gdx.net.openURI(LanguagesManager.getInstance().getString("TermsUrl"));
            }
            break;
            case sPrivacyButtonId: {
                Gdx.net.openURI(LanguagesManager.getInstance().getString("PrivacyUrl"));
            }
            break;
            case sRateButtonId: {
                mGame.getIabMgr().launchReviewUI();
            }
            break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public boolean onPreTouch(int id) {
        // Accepts every pre-touch, whatever the id.
        return true;
    }

    @Override
    public void onHide() {
        // Hide and show only animate the two link buttons; the option rows are not animated.
        mTermsButton.fadeOut();
        mPrivacyButton.fadeOut();
    }

    @Override
    public void onShow() {
        mTermsButton.jiggleIn();
        mPrivacyButton.jiggleIn();
    }
}
