/*
 * Full-screen overlay that dims the stage with a background texture and centres a resizable frame
 * holding one swappable DialogContent. The constructor builds the frame from corner and edge
 * pieces and wraps it in a margin grid sized from the scale factors. setContent fills the frame's
 * centre cell, and appear and disappear run the enter and exit animations, calling the content's
 * onShow and onHide. The exit animation ends in a runnable that detaches the dialog, then runs
 * onHidden, the hide callback and any state switch queued by setStateToSwitch. appear and
 * disappear use mContent without a null check, so setContent must come first.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.velmetor.donutparty.core.DonutParty.GameState;

// Custom in-game dialog box widget
public class Dialog extends Table {
	/**
	 * True makes appear and disappear slide the frame horizontally; false makes them scale it from
	 * and to zero.
	 */
	private boolean mAppearSlide;
	/**
	 * Fraction of the viewport's short and long dimension the frame takes up; the constructor
	 * forces values outside 0..1 to 1.
	 */
	private float mScaleX;
	private float mScaleY;
	/**
	 * These five textures are created here and released only by dispose.
	 */
	private Texture mBlackTex;
	private Sprite mBlackSprite;
	private SpriteDrawable mBlackSpriteDrawable;

	private Texture mXTex;
	private Image mDialogX;

	private Texture mTexCorner;
	private Texture mTexHorizontal;
	private Texture mTexVertical;
	private Image mUpperLeft;
	private Image mTop;
	private Image mUpperRight;
	private Image mLeft;
	private Image mRight;
	private Image mBottomLeft;
	private Image mBottom;
	private Image mBottomRight;

	private Table mDialogTable;
	private Cell<DialogContent> mContentCell;
	/**
	 * Shared touch handler attached to the upper-right corner, which acts as the close button.
	 */
	private InputListener mCloseListener;
	/**
	 * Width and height of the empty cells around the frame, derived from the scale factors.
	 */
	private float mHMargins;
	private float mVMargins;
	private Table mDialogOuterTable;
	private DialogContent mContent;
	private DonutParty mGame;

	/**
	 * Set by setStateToSwitch and consumed once by the removal runnable, which then clears it.
	 */
	private boolean mDoSwitchState;
	private GameState mStateToSwitch;
	private Runnable mOnHideRunnable;
	private Runnable mRemoveDialogRunnable;

	/**
	 * mShowing makes repeated appear or disappear calls no-ops; mExiting stays true from disappear
	 * until the removal runnable runs.
	 */
	private boolean mShowing;
	private boolean mExiting;

	public Dialog(DonutParty game, float scaleFactorX, float scaleFactorY, Runnable onHideRunnable) {
		mGame = game;
		// Assumes the game's current screen is a DonutPartyScreen. Returning true claims the
		// touch, so the matching touch-up also goes to this listener.
		mCloseListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				((DonutPartyScreen)mGame.getScreen()).dialogCloseClicked();
				return true;
			}
		};

		// Filling the parent lets the background cover and dim the whole stage behind the frame.
		this.setFillParent(true);
		mAppearSlide = true;
		mScaleX = scaleFactorX;
		mScaleY = scaleFactorY;

		// An input of 1.5 or -0.2 becomes 1, giving a full-size frame with zero margins.
		if(mScaleX < 0f || mScaleX > 1f) {
			mScaleX = 1f;
		}

		if(mScaleY < 0f || mScaleY > 1f) {
			mScaleY = 1f;
		}

		mBlackTex = new Texture(Gdx.files.internal("ui/black55.png"));
		mBlackTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mBlackSprite = new Sprite(mBlackTex);
		mBlackSpriteDrawable = new SpriteDrawable(mBlackSprite);
		this.setBackground(mBlackSpriteDrawable);

		mXTex = new Texture(Gdx.files.internal("ui/dialog_x.png"));
		mXTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mDialogX = new Image(new TextureRegion(mXTex));

		// Build the dialog frame from corner and edge pieces so it can be sized freely
		mTexCorner = new Texture(Gdx.files.internal("ui/dialog_corner.png"));
		mTexHorizontal = new Texture(Gdx.files.internal("ui/dialog_horizontal.png"));
		mTexVertical = new Texture(Gdx.files.internal("ui/dialog_vertical.png"));
		mTexCorner.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexHorizontal.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		mTexVertical.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// Three textures make all eight pieces: flipping the corner on x, y or both gives the
		// other corners, and flipping the edges gives the right and bottom sides.
		mUpperLeft = new Image(new TextureRegion(mTexCorner));
		mTop = new Image(new TextureRegion(mTexHorizontal));
		TextureRegion temp = new TextureRegion(mTexCorner);
		temp.flip(true, false);
		mUpperRight = new Image(temp);
		mUpperRight.addListener(mCloseListener);
		mLeft = new Image(new TextureRegion(mTexVertical));
		temp = new TextureRegion(mTexVertical);
		temp.flip(true, false);
		mRight = new Image(temp);
		temp = new TextureRegion(mTexCorner);
		temp.flip(false, true);
		mBottomLeft = new Image(temp);
		temp = new TextureRegion(mTexHorizontal);
		temp.flip(false, true);
		mBottom = new Image(temp);
		temp = new TextureRegion(mTexCorner);
		temp.flip(true, true);
		mBottomRight = new Image(temp);

		mDialogTable = new Table();
		mDialogTable.setFillParent(false);
		// Corners keep their texture size while each edge stretches along one axis, so the frame
		// can take any size.
		mDialogTable.add(mUpperLeft).size(mUpperLeft.getWidth(), mUpperLeft.getHeight());
		mDialogTable.add(mTop).expandX().fillX();

		mDialogX.setAlign(Align.center);
		// With touch disabled, hits on the X fall through to mUpperRight beneath it, which carries
		// the close listener.
		mDialogX.setTouchable(Touchable.disabled);
		mUpperRight.setAlign(Align.center);
		Group urGroup = new Group();
		Table xTable = new Table();
		xTable.setFillParent(true);
		xTable.add(mDialogX).right().top();
		urGroup.addActor(mUpperRight);
		urGroup.addActor(xTable);
		// A Group does no layout of its own, so its size must be set for the table cell to reserve
		// corner space.
		urGroup.setSize(mUpperRight.getWidth(), mUpperRight.getHeight());
		mDialogTable.add(urGroup);

		mDialogTable.row();
		mDialogTable.add(mLeft).expandY().fillY();
		// The centre cell stays empty until setContent puts an actor in it.
		mContentCell = mDialogTable.add();
		mContentCell.expand().fill();
		mDialogTable.add(mRight).expandY().fillY();
		mDialogTable.row();
		mDialogTable.add(mBottomLeft);
		mDialogTable.add(mBottom).expandX().fillX();
		mDialogTable.add(mBottomRight);

		mDialogTable.setTransform(true);
		mDialogTable.setOrigin(mDialogTable.getPrefWidth() / 2f,  mDialogTable.getPrefHeight() / 2f);

		// Example: with mScaleX 0.8, each side margin is 720 * 0.1 = 72 and the frame is 576 wide,
		// so 72 + 576 + 72 = 720. With mScaleY 0.75 the margins are 160 and the frame is 960 tall.
		mHMargins = DonutPartyScreen.sViewportShortDim * ((1f - mScaleX) / 2f);
		mVMargins = DonutPartyScreen.sViewportLongDim * ((1f - mScaleY) / 2f);

		// Simulate edge padding by creating margins around dialog
		mDialogOuterTable = new Table();
		mDialogOuterTable.setFillParent(false);
		// A 3x3 grid in which only the centre cell holds the frame; the eight empty cells act as
		// padding.
		mDialogOuterTable.add().size(mHMargins, mVMargins);
		mDialogOuterTable.add().size(DonutPartyScreen.sViewportShortDim * mScaleX, mVMargins);
		mDialogOuterTable.add().size(mHMargins, mVMargins);
		mDialogOuterTable.row();
		mDialogOuterTable.add().size(mHMargins, DonutPartyScreen.sViewportLongDim * mScaleY);
		mDialogOuterTable.add(mDialogTable).size(DonutPartyScreen.sViewportShortDim * mScaleX, DonutPartyScreen.sViewportLongDim * mScaleY).center();
		mDialogOuterTable.add().size(mHMargins, DonutPartyScreen.sViewportLongDim * mScaleY);
		mDialogOuterTable.row();
		mDialogOuterTable.add().size(mHMargins, mVMargins);
		mDialogOuterTable.add().size(DonutPartyScreen.sViewportShortDim * mScaleX, mVMargins);
		mDialogOuterTable.add().size(mHMargins, mVMargins);

		this.add(mDialogOuterTable).center().expand().fill();

		// Centered origin for the scale animations
		mDialogOuterTable.setOrigin(DonutPartyScreen.sViewportShortDim / 2f, DonutPartyScreen.sViewportLongDim / 2f);
		mDialogOuterTable.setTransform(true);

		mOnHideRunnable = onHideRunnable;
		// Runs as the last step of either exit sequence, after the frame has faded out.
		mRemoveDialogRunnable = new Runnable() {
			@Override
			public void run() {
				// Restores the X for the next showing, in case it was hidden.
				setXVisible(true);
				mExiting = false;
				if(mContent != null) {
					mContent.onHidden();
				}
				// The dialog is detached before the callbacks run, so they see it already gone
				// from the stage.
				Dialog.this.remove();
				if(mOnHideRunnable != null) {
					mOnHideRunnable.run();
				}
				if(mDoSwitchState) {
					mGame.setGameState(mStateToSwitch);
					mDoSwitchState = false;
				}
			}
		};
	}

	public void dispose() {
		mBlackTex.dispose();
		mTexCorner.dispose();
		mTexHorizontal.dispose();
		mTexVertical.dispose();
		mXTex.dispose();
	}

	public final float getScaleXFactor() {
		return mScaleX;
	}

	public final float getScaleYFactor() {
		return mScaleY;
	}

	public final void setXVisible(boolean visible) {
		mDialogX.setVisible(visible);
	}

	/**
	 * The switch is deferred until the exit animation finishes and the dialog has been removed.
	 */
	public final void setStateToSwitch(GameState newState) {
		mDoSwitchState = true;
		mStateToSwitch = newState;
	}

	public final void setAppearSlide(boolean appearSlide) {
		mAppearSlide = appearSlide;
	}

	public final void setContent(DialogContent content) {
		mContent = content;
		mContentCell.setActor(mContent);
		mContentCell.center().expand().fill();
	}

	public boolean getIsExiting() {
		return mExiting;
	}

	/**
	 * The whole overlay fades in over 0.2s while the frame animates on its own.
	 */
	public final void appear() {
		if(!mShowing) {
			mContent.onShow();

			this.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.2f)));
			if(mAppearSlide) {
				// The frame jumps 720 to the right while invisible, then fades in over 0.3s as it
				// slides back over 0.4s.
				mDialogOuterTable.addAction(Actions.sequence(Actions.alpha(0), Actions.moveBy(DonutPartyScreen.sViewportShortDim, 0f),
						Actions.parallel(
								Actions.fadeIn(0.3f),
								Actions.moveBy(-DonutPartyScreen.sViewportShortDim, 0f, 0.4f, Geometry.gentlerElasticOut)
								)));
			} else {
				// The frame starts at scale zero and grows to full size over 0.85s while fading in
				// over 0.25s.
				mDialogOuterTable.addAction(Actions.sequence(Actions.alpha(0), Actions.scaleTo(0f, 0f),
						Actions.parallel(
								Actions.fadeIn(0.25f),
								Actions.scaleTo(1f, 1f, 0.85f, Geometry.gentlerElasticOut)
								)));
			}

			// Set right away rather than when the animation ends, so a disappear can start
			// mid-entrance.
			mShowing = true;
		}
	}

	public final void disappear() {
		if(mShowing) {
			mExiting = true;

			mContent.onHide();

			this.addAction(Actions.sequence(Actions.fadeOut(0.25f)));
			if(mAppearSlide) {
				// After sliding right and fading out, the frame snaps back by the same distance,
				// so the next appear starts from its resting position.
				mDialogOuterTable.addAction(Actions.sequence(Actions.alpha(1f),
						Actions.parallel(
								Actions.moveBy(DonutPartyScreen.sViewportShortDim, 0f, 0.25f, Geometry.gentleSwingIn),
								Actions.fadeOut(0.25f)
								),
								Actions.moveBy(-DonutPartyScreen.sViewportShortDim, 0f),
								Actions.run(mRemoveDialogRunnable)));
			} else {
				// Shrinks to zero while fading; the next appear resets the scale to zero anyway.
				mDialogOuterTable.addAction(Actions.sequence(
						Actions.parallel(
								Actions.fadeOut(0.25f),
								Actions.scaleTo(0f, 0f, 0.25f, Interpolation.linear)
								),
								Actions.run(mRemoveDialogRunnable)));
			}

			mShowing = false;
		}
	}

	/**
	 * Base for dialog bodies. onShow and onHide run when the animations start, and onHidden, which
	 * does nothing by default, runs after removal.
	 */
	public static abstract class DialogContent extends Table {
		public void onHidden() {
			;
		}

		public abstract void onShow();
		public abstract void onHide();
	}
}
