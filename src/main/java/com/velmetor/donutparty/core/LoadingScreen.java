/*
 * A loading screen that clears to a style colour, shows either a splash layout or a spinning donut
 * layout, and polls the game's asset loading every frame. show() queues the asset load; if
 * setLevelLoadInfo was called beforehand, render() loads that level once loading finishes and then
 * clears the request. setStyle rebuilds the layout only when the style really changes, and the
 * back key exits the app unless setExitOnBack(false) was called.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class LoadingScreen extends DonutPartyScreen {

    //Style color
    public static final int STYLE_NONE = 0;
    public static final int STYLE_YELLOW = 1;
    public static final int STYLE_TEAL = 2;

    private int mStyle;
    private float mBackRed;
    private float mBackGreen;
    private float mBackBlue;

    // The city and level index to be loaded for the selected
    // level so that in this loading screen we can make sure all
    // assets are loaded for the level.
    private int mCityIndex;
    private int mLevelIndex;

    private Texture mSplashTex;
    private Image mSplashImage;
    private Texture mSuperDonutTex;
    private Image mSuperDonutImage;

    private Label mCopyrightLabel;
    private Label mLoadingLabel;

    private Texture mShadeTex;

    private Table mRootTable;

    /** Whether to exit when the back button is pressed */
    private boolean mExitOnBack;

    public LoadingScreen(DonutParty game) {
        super(game, DonutParty.GameState.LOADING);
        mGame = game;
        mCityIndex = -1;
        mLevelIndex= -1;

        mSplashTex = new Texture(Gdx.files.internal("ui/splash.png"));
        mSplashTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        mSplashImage = new Image(mSplashTex);
        mSuperDonutTex = new Texture(Gdx.files.internal("donuts/donut_super.png"));
        mSuperDonutTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        mSuperDonutImage = new Image(mSuperDonutTex);
        // Centering the origin makes the donut's endless rotation and its 1.25 scale pivot around
        // its middle.
        mSuperDonutImage.setOrigin(mSuperDonutImage.getWidth() / 2.0f, mSuperDonutImage.getHeight()/2.0f);
        mSuperDonutImage.setScale(1.25f);
        mCopyrightLabel = new Label(LanguagesManager.getInstance().getString("CopyrightText"), mGame.brownLabelStyleSmall);
        mCopyrightLabel.setAlignment(Align.center);
        mLoadingLabel = new Label(LanguagesManager.getInstance().getString("Loading"), mGame.brownLabelStyleSmall);
        mLoadingLabel.setAlignment(Align.center);

        mShadeTex = new Texture(Gdx.files.internal("ui/shade_circle_flat.png"));
        mShadeTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mRootTable = new Table();
        mRootTable.setFillParent(true);
        mStage.addActor(mRootTable);

        setStyle(STYLE_YELLOW);

        mExitOnBack = true;
    }

    public final void setExitOnBack(boolean exitOnBack) {
        mExitOnBack = exitOnBack;
    }

    public final void setStyle(int style) {
        // Rejects STYLE_NONE and unknown values; passing the current style is also a no-op.
        if (style < STYLE_YELLOW || style > STYLE_TEAL) {
            return;
        }

        if (mStyle != style) {
            mStyle = style;

            if (mStyle == STYLE_YELLOW) {
                // FFFEE68C
                mBackRed = 254.0f/255.0f;
                mBackGreen = 230.0f/255.0f;
                mBackBlue = 140.0f/255.0f;
            }
            else if (mStyle == STYLE_TEAL) {
                // FFACE5E5
                mBackRed = 172.0f/255.0f;
                mBackGreen = 229.0f/255.0f;
                mBackBlue = 229.0f/255.0f;
            }

            setupLayout();
        }
    }

    private final void setupLayout() {
        // Removes earlier cells so switching style does not stack a second layout on the first.
        mRootTable.clear();

        if (mStyle == STYLE_YELLOW) {
            mRootTable.add().height(256.0f);
            mRootTable.row();
            mRootTable.add(mSplashImage).center().expand().fillX();
            mRootTable.row();
            mRootTable.add(mCopyrightLabel).center().bottom().expand();
        }
        else if (mStyle == STYLE_TEAL) {
            mRootTable.setBackground(new TextureRegionDrawable(new TextureRegion(mShadeTex)));

            mRootTable.add().height(448.0f).center();
            mRootTable.row();
            mRootTable.add(mSuperDonutImage).center().expand();
            mRootTable.row();
            // The negative padding pulls the label up by twice its height, onto the lower part of
            // the donut area.
            mRootTable.add(mLoadingLabel).center().padTop(-mLoadingLabel.getHeight() * 2);
            mRootTable.row();
            mRootTable.add().height(256.0f).center().bottom().expand();
        }

        mRootTable.invalidate();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(mBackRed, mBackGreen, mBackBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act();
        mStage.draw();

        // updateLoadAssets is polled each frame; once it returns true with a level pending,
        // loadLevel runs once and the indices reset to -1 so later frames do not load it again.
        if (mGame.updateLoadAssets()) {
            if (mCityIndex >= 0 && mLevelIndex >= 0) {
                mGame.loadLevel(mCityIndex, mLevelIndex);
                mCityIndex = -1;
                mLevelIndex = -1;
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // false keeps the camera where it is instead of centering it on the new size.
        mStage.getViewport().update(width, height, false);
        mRootTable.validate();
    }

    @Override
    public void show() {
        super.show();
        // Spins 360 degrees per second for as long as the screen is shown; hide() removes the
        // action so repeated shows do not stack spins.
        mSuperDonutImage.addAction(Actions.forever(Actions.rotateBy(360.0f, 1.0f)));

        // When we show the loading screen, either we want to load some assets to show the
        // loading screen proper, or actually load it in the background.
        if (mCityIndex == -1 || mLevelIndex == -1) {
            mGame.queueLoadAssets(false);
        }
        else if (mCityIndex >= 0 && mLevelIndex >= 0) {
            // When queueLoadAssets(true) returns false, loadLevelData is called directly with the
            // pending indices.
            if (!mGame.queueLoadAssets(true)) {
                mGame.loadLevelData(mCityIndex, mLevelIndex);
            }
        }
    }

    @Override
    public void hide() {
        mSuperDonutImage.clearActions();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // These three textures were created by this screen with new Texture, so it disposes of
        // them itself.
        mShadeTex.dispose();
        mSplashTex.dispose();
        mSuperDonutTex.dispose();
    }

    public void setLevelLoadInfo(int cityIndex, int levelIndex) {
        mCityIndex = cityIndex;
        mLevelIndex = levelIndex;
    }

    public int getCityIndex() {
        return mCityIndex;
    }

    public int getLevelIndex() {
        return mLevelIndex;
    }

    @Override
    public void swoopIn() {
        // nothing
    }

    @Override
    public void swoopOut() {
        // nothing
    }

    @Override
    public boolean keyDown(int keyCode) {
        boolean handled = false;

        // BACK is reported as handled even when exiting is turned off.
        if (keyCode == Input.Keys.BACK) {
            handled = true;
            if (mExitOnBack) {
                Gdx.app.exit();
            }
        }

        return handled;
    }
}
