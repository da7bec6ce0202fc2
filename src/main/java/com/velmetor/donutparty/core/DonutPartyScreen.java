/*
 * Abstract base for game screens that owns a SpriteBatch, a 720x1280 ExtendViewport and a Stage.
 * An input multiplexer gives this screen's keyDown and touchDown the first look at events before
 * the stage's actors. Flags track whether a confirm dialog, a plain dialog or the HUD card is up:
 * the show methods add the actor and set the flag, and the onXHidden callbacks clear it. The back
 * key, a touch outside the dialog and the dialog's close corner all lead to closing logic: a
 * confirm dialog is hidden through the game, while a plain dialog returns the game to this
 * screen's associated state.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.velmetor.donutparty.core.DonutParty.GameState;

// Base screen class for all game screens
public abstract class DonutPartyScreen implements Screen, InputProcessor {
	/**
	 * Portrait world size; Dialog uses these values to size its frame and margins.
	 */
	public static final float sViewportShortDim = 720f;
	public static final float sViewportLongDim = 1280f;

	public static final float sHalfViewportShortDim = 360f;
	public static final float sHalfViewportLongDim = 640f;

    protected DonutParty mGame;
    protected GameState mAssociatedState;

    protected SpriteBatch mBatch;
    protected ExtendViewport mViewport;
    protected Stage mStage;
    protected boolean mShowing;
    protected boolean mConfirmDialogVisible;
    protected boolean mDialogVisible;
    protected boolean mHudCardVisible;
    protected boolean mSwoopingOut;
    protected InputMultiplexer mInputMux;
    /**
     * Queues and performs the game-state switch tied to swooping out; it can be skipped or
     * retargeted through the methods below.
     */
    protected StateChangeRunnable mStateChangeRunnable;
    protected boolean mLoaded;

    public DonutPartyScreen(DonutParty game, GameState associatedState) {
        mGame = game;
        mAssociatedState = associatedState;

        mBatch = new SpriteBatch();
        // ExtendViewport keeps at least this world size and extends one axis on other aspect
        // ratios.
        mViewport = new ExtendViewport(sViewportShortDim, sViewportLongDim);
        mStage = new Stage(mViewport, mBatch);

        mInputMux = new InputMultiplexer();
        // Order matters: this screen is asked first, and a true result stops the event before it
        // reaches the stage.
        mInputMux.addProcessor(this);
        mInputMux.addProcessor(mStage);

        mStateChangeRunnable = new StateChangeRunnable(game, this);
    }

    /**
     * show calls swoopIn each time the screen becomes current.
     */
    abstract public void swoopOut();
    abstract public void swoopIn();

    public void load() {
    	mLoaded = true;
    }

    @Override
	public void dispose() {
		mBatch.dispose();
		mStage.dispose();
		mLoaded = false;
	}

	public final void onConfirmDialogHidden() {
        mConfirmDialogVisible = false;
    }

    public final void onDialogHidden() {
        mDialogVisible = false;
    }

	/**
	 * The dialog is added to the stage before appear, so the stage's act loop drives its animation
	 * actions.
	 */
	public final void showConfirmDialog(Dialog dialog) {
        mStage.addActor(dialog);
        dialog.appear();
        mConfirmDialogVisible = true;
    }

    public final void showDialog(Dialog dialog) {
        mStage.addActor(dialog);
        dialog.appear();
        mDialogVisible = true;
    }

    public final void showHudCard() {
    	mStage.addActor(mGame.getHudCard());
    	mGame.getHudCard().appear();
    	mHudCardVisible = true;
    }

    public final void showWinCelebration(WinCelebration celebration) {
        mStage.addActor(celebration);
        celebration.appear();
    }

    public void skipSwoopOutStateChange() {
    	mStateChangeRunnable.skip();
    }

    public void setStateToSwitch(GameState gameState) {
		mStateChangeRunnable.setStateToSwitch(gameState);
	}

    /**
     * A confirm dialog takes precedence. A plain dialog closes only when it is not already exiting
     * and no continue purchase is running; otherwise nothing happens.
     */
    public void dialogCloseClicked() {
    	if(mConfirmDialogVisible) {
            mGame.hideConfirmDialog();
        } else if(mDialogVisible) {
        	if(!mGame.getIsDialogExiting() && !mGame.getContinuePurchaseInProgress()) {
	            mGame.setGameState(mAssociatedState);
        	}
        }
    }

    @Override
	public void show() {
        // Takes over input each time the screen is shown; the single draw before swoopIn renders
        // the stage once before the entrance starts.
        Gdx.input.setInputProcessor(mInputMux);
        mStage.draw();
        swoopIn();
    }

    @Override
	public boolean keyDown(int keycode) {
        boolean handled = false;
        // While loading is in progress, every key is consumed, so nothing reaches the stage.
        if (mGame.loadingInProgress()) {
            handled = true;
        } else if (keycode == Keys.BACK) {
            // These two checks are not exclusive: if both dialogs are visible, one back press both
            // hides the confirm dialog and may switch state.
            if (mConfirmDialogVisible) {
                mGame.hideConfirmDialog();
                handled = true;
            }

            if (mDialogVisible) {
                if (!mGame.getIsDialogExiting() && !mGame.getContinuePurchaseInProgress()) {
                    mGame.setGameState(mAssociatedState);
                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
	public boolean keyUp(int keycode) {
        return false;
    }

    @Override
	public boolean keyTyped(char character) {
        return false;
    }

    @Override
	public boolean touchDown(int x, int y, int pointer, int button) {
        boolean handled = false;
        // Only the first pointer is considered; multitouch extras pass through.
        if (pointer == 0) {
            // A tap anywhere hides the HUD card and is consumed, even if a dialog is also visible.
            if (mHudCardVisible) {
                mGame.getHudCard().hide();
                mHudCardVisible = false;
                handled = true;
            } else if (mConfirmDialogVisible) {
                // Touches inside the dialog are left unhandled so the stage can deliver them to
                // the dialog's widgets.
                if (!mGame.isInDialog(x, y)) {
                    dialogCloseClicked();
                    handled = true;
                }
            } else if (mDialogVisible) {
                if (!mGame.isInDialog(x, y)) {
                    dialogCloseClicked();
                    handled = true;
                }
            }
        }

        return handled;
    }

    @Override
	public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
	public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
	public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
	public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
