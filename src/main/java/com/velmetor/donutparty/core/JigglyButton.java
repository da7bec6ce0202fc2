/*
 * A scene2d Group that draws a background image under a centered table holding an optional inner
 * image and a title-cased label, and animates itself. The animations are a pop-in entrance, a
 * squash on press and release, a sine/cosine wobble once settled, and a vertical bob when text is
 * shown. A StandardTouchListener, added only when a menu is given, calls onGotTouch and
 * onLostTouch, which restart scale actions and play sounds by SoundBehavior. The shared flag
 * mJiggleInCompleted gates the wobble in act: jiggleIn, fadeOut and a press clear it, and
 * mJiggleInCompletedRunnable sets it once a scale action ends. setContent reads mHeight, so the
 * size must be set before content is built.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/// A button that jiggles like a cartoon button.
public class JigglyButton extends Group implements StandardTouchListener.IStandardTouchGetLostListener {

    /**
     * NONE plays nothing, CLICK plays a sound only on a completed click, and POP plays one sound
     * on touch and another on click.
     */
    public enum SoundBehavior {
        NONE,
        CLICK,
        POP,
    }

    public JigglyButton(int id, TextureRegion texRegion, IMenuItemContainer menu, Label.LabelStyle style) {
        mImage = new Image(texRegion);
        addActor(mImage);

        mTextLabel = new Label("", style);

        // by default we jiggle when touched
        mJiggleAmplitude = 0.045f;
        mJiggleFreq = 2.0f;
        mScaleX = mScaleY = 1.0f;
        mHasText = false;
        mTime = 0.0f;

        mEnabled = true;

        // Must exist before setImage below, because the overridden setSize that setImage triggers
        // also resizes this table.
        mContentTable = new Table();
        if (menu != null) {
            mInputListener = new StandardTouchListener(menu, id, this);
            addListener(mInputListener);
        }

        // mHasImage starts false, so a non-null region counts as the first image and sizes the
        // group to it; a null region leaves the size at zero until setSize is called.
        setImage(texRegion);

        mInnerImage = new Image(texRegion);
        mContentTable.add(mInnerImage).center();
        mLabelCell = mContentTable.add(mTextLabel).center();
        addActor(mContentTable);

        // Defaults are jiggle on press, persistent wobble and no time offset; this also resets
        // mTime.
        setJiggleBehavior(true, true, 0);
        // NONE with a null player passes the check in setSoundBehavior.
        setSoundBehavior(SoundBehavior.NONE, null);

        mInnerImage.setVisible(false);
        mTextLabel.setVisible(false);

        // In case the jiggle-in sequence is interrupted, set a runnable we
        // can use in many actions to ensure that certain bits of state cleanup
        // got taken care of.
        mJiggleInCompletedRunnable = new Runnable() {
            @Override
            public void run() {

                // Zeroing the amplitude makes the wobble ramp up from rest after each settle
                // instead of snapping to full size.
                mCurJiggleAmplitude = 0.0f;
                mJiggleInCompleted = true;
            }
        };
    }

    /**
     * Stopping snaps Y back to mSettleY; the bob itself runs in act only while text is shown.
     */
    public final void startBounce(boolean bounce) {
        mBouncing = bounce;
        if (!mBouncing) {
            setY(mSettleY);
        }
    }

    /**
     * Sets the target of the entrance and release actions and the centre of the wobble; it does
     * not rescale by itself.
     */
    public final void setBaseScale(float scaleXY) {
        mBaseScale = scaleXY;
    }

    // arguments are left, top, right, bottom, just like insets
    public final void setTextPadding(float left, float top, float right, float bottom) {
        // Cell.pad takes top, left, bottom, right, hence the reordering; the values are kept so
        // setContent can reapply them to the new label cell.
        mLabelCell.pad(top, left, bottom, right);
        mLabelPadTop = top;
        mLabelPadLeft = left;
        mLabelPadRight = right;
        mLabelPadBottom = bottom;
    }

    // determines if the button always "jiggles" even while resting.
    public final void setJiggleBehavior(boolean jiggleOnPress, boolean persistentJiggle, float jiggleTOffset) {
        mJiggleOnPress = jiggleOnPress;
        mPersistentJiggle = persistentJiggle;
        mJiggleTOffset = jiggleTOffset;
        // act adds mJiggleTOffset again, so the wobble phase starts at twice the offset.
        mTime = mJiggleTOffset;
        mScaleX = mScaleY = 1.0f;
    }

    public final void setSoundBehavior(SoundBehavior behavior, ISoundPlayer player) {
        // Any behavior other than NONE needs a player, so the touch callbacks call mSoundPlayer
        // without null checks.
        if (behavior != SoundBehavior.NONE && player == null) {
            throw new RuntimeException("need sound player");
        }

        mSoundBehavior = behavior;
        mSoundPlayer = player;
    }

    public final void setImage(TextureRegion texRegion) {
        // XOR is true when image presence flips. On the first non-null region, false ^ true sizes
        // the group; a later non-null region gives true ^ true = false and keeps the size; a null
        // region only clears mHasImage.
        boolean firstImage = mHasImage ^ (texRegion != null);
        mHasImage = texRegion != null;
        if (mHasImage) {
            mImage.setDrawable(new TextureRegionDrawable(texRegion));

            if (firstImage) {
                // we will use the image size if we are ever given one, otherwise
                // we must use a call to setSize()
                this.setSize(mImage.getWidth(), mImage.getHeight());
                // Centering the origin makes scale actions and the wobble grow and shrink around
                // the middle.
                this.setOrigin(mWidth / 2.0f, mHeight / 2.0f);
            }

            if (mInputListener != null) {
                // set the threshold for drag-off
                ((StandardTouchListener) mInputListener).setDragTouchOffThresh(mImage.getHeight());
            }
        }
    }

    public void setTextLabelStyle(Label.LabelStyle style) {
        mTextLabel.setStyle(style);
    }

    /**
     * Only ' ' separates words: "hELLO wORLD-x" becomes "Hello World-x". Null or empty input
     * returns "".
     */
    public static String capitalize(String value) {
        StringBuilder result = new StringBuilder(value == null ? 0 : value.length());
        if (!Utilities.isNullOrEmpty(value)) {
            boolean blnCapNext = true;

            for (int i = 0; i < value.length(); ++i) {
                if (value.charAt(i) == ' ') {
                    result.append(value.charAt(i));
                    blnCapNext = true;
                } else if (blnCapNext) {
                    result.append(Character.toUpperCase(value.charAt(i)));
                    blnCapNext = false;
                } else {
                    result.append(Character.toLowerCase(value.charAt(i)));
                }
            }
        }

        return result.toString();
    }

    // rebuilds the content table from the given inner image and text
    public void setContent(TextureRegion innerTexRegion, String innerText) {
        // Clearing drops both cells, so the image and label are re-added below and mLabelCell must
        // be replaced.
        mContentTable.clear();
        mInnerImage.setVisible(false);
        mTextLabel.setVisible(false);

        if (innerTexRegion != null) {
            mInnerImage.setDrawable(new TextureRegionDrawable(innerTexRegion));
            mInnerImage.setSize(mInnerImage.getWidth(), mInnerImage.getHeight());
            // The icon is square at the button height, e.g. 80x80 on a 200x80 button.
            mContentTable.add(mInnerImage).size(mHeight, mHeight);
            mInnerImage.setVisible(true);
        }

        mTextLabel.setText("");
        mHasText = false;
        if (innerText != null && innerText.length() > 0) {
            mTextLabel.setText(capitalize(innerText));
            mTextLabel.setAlignment(Align.center);
            mHasText = true;

            mTextLabel.setVisible(true);
        }
        // The label cell is added even with no text, so the padding still shapes the layout.
        mLabelCell = mContentTable.add(mTextLabel).pad(mLabelPadTop, mLabelPadLeft, mLabelPadBottom, mLabelPadRight);
        mContentTable.setSize(mWidth, mHeight);
        mContentTable.invalidate();
        // The current Y becomes the bob baseline.
        mSettleY = this.getY();
    }

    @Override
    public final void setSize(float w, float h) {
        // Keeps the background image and content table filling the group; mWidth and mHeight are
        // cached for the origin and setContent.
        super.setSize(w, h);
        mContentTable.setSize(w, h);
        mImage.setSize(w, h);
        mWidth = w;
        mHeight = h;
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        mTextLabel.setPosition(x, y);
        // act bobs with setY, which does not pass through here, so this baseline survives bobbing.
        mSettleY = y;
    }

    public void setEnabled(boolean enabled) {
        // Only a real flip touches the listener, so it is never added twice or removed when
        // absent.
        boolean change = (enabled ^ mEnabled);
        mEnabled = enabled;

        // getColor returns the group's own color object, so setting alpha to 1 or 0.5 fades the
        // group itself; that alpha is then copied to the image and table.
        Color c = getColor();
        if (mEnabled) {
            c.a = 1.0f;
        } else {
            c.a = 0.5f;
        }
        mImage.setColor(c);
        mContentTable.setColor(c);

        if (change) {
            if (enabled) {
                addListener(mInputListener);
            } else {
                removeListener(mInputListener);
            }
        }
    }

    /**
     * True only from the end of an entrance or release until the next press, jiggleIn or fadeOut.
     */
    public boolean getIsJiggledIn() {
        return mJiggleInCompleted;
    }

    public void jiggleIn() {
        mJiggleInCompleted = false;
        mCurJiggleAmplitude = 0.0f;
        // Clearing first stops a pending press or fade action from competing with the entrance.
        clearActions();
        // Starts invisible at zero scale and waits mJiggleTOffset, so buttons with different
        // offsets pop in one after another. It then grows elastically to the base scale over
        // 0.575s while fading in over 0.35s.
        addAction(
                Actions.sequence(
                        Actions.scaleTo(0, 0),
                        Actions.alpha(0.0f),
                        Actions.delay(mJiggleTOffset),
                        Actions.parallel(
                                Actions.scaleTo(mBaseScale, mBaseScale, 0.575f, Geometry.bouncyElasticOut),
                                Actions.fadeIn(0.35f)
                        ),
                        Actions.run(mJiggleInCompletedRunnable)
                )
        );
    }

    public void fadeOut() {
        if (mJiggleInCompleted) {
            clearActions();
        }
        // Clearing the flag stops act from overwriting the shrinking scale with the wobble.
        mJiggleInCompleted = false;
        addAction(
                Actions.parallel(
                        Actions.scaleTo(0, 0, 0.35f, Interpolation.linear),
                        Actions.fadeOut(0.35f)
                )
        );
    }

    @Override
    public void act(float delta) {
        // Actions run first; when the wobble is active, its setScale then overrides their scale.
        super.act(delta);

        mTime += delta;

        if ((mHasText || mHasImage) && mPersistentJiggle && mJiggleInCompleted) {
            // HALF_PI is pi/2, so a frequency of 2 gives one full sine cycle per second. Sine on
            // X and cosine on Y keep the axes out of phase.
            float t = (mTime + mJiggleTOffset) * mJiggleFreq * MathUtils.HALF_PI;
            // With base 1 and amplitude 0.045, the X scale ranges from 0.955 to 1.045, with Y a
            // quarter cycle apart.
            mScaleX = mBaseScale + ((float) Math.sin(t)) * mCurJiggleAmplitude;
            mScaleY = mBaseScale + ((float) Math.cos(t)) * mCurJiggleAmplitude;
            if (mHasImage) {
                setScale(mScaleX, mScaleY);
            }
            if (mHasText) {
                mTextLabel.setScale(mScaleX, mScaleY);
            }

            // grow the jiggle amplitude up to its target
            if (mCurJiggleAmplitude < mJiggleAmplitude) {
                // At 0.10 per second, reaching 0.045 takes about 0.45s; with no clamp, the value
                // can end up one frame's step above the target.
                mCurJiggleAmplitude += sDJiggleAmplitude * delta;
            }
        }

        if (mHasText && mBouncing) {
            // sin minus 0.5 spans -1.5 to 0.5, so Y moves from about 16.3 below to 5.4 above the
            // baseline, with a period of about 1.51s.
            setY(mSettleY + ((float) (Math.sin(mTime * sBobFreq * MathUtils.HALF_PI) - 0.5)) * sBobAmp);
        }
    }

    public void draw(Batch batch) {
        draw(batch, getColor().a);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Passing 1 ignores the parent's alpha; fading comes only from this group's own color
        // alpha.
        super.draw(batch, 1.0f);
    }

    @Override
    public void onGotTouch() {
        if (mJiggleOnPress) {
            // clear generic actions, and invoke the scale action
            clearActions();
            // Squashes to 75% of the base scale over 1s; clearing the flag keeps the wobble from
            // overriding it.
            addAction(Actions.scaleTo(mBaseScale * 0.75f, mBaseScale * 0.75f, 1.0f, Geometry.gentlerElasticOut));
            mJiggleInCompleted = false;
        }
        if (mSoundBehavior == SoundBehavior.POP) {
            mSoundPlayer.playSound("sfx/pop_1.ogg");
        }
    }

    @Override
    public void onLostTouch(boolean clicked) {
        if (mJiggleOnPress) {
            // clear generic actions, and invoke the scale action
            clearActions();
            // Returns to the base scale, then the runnable restarts the wobble from zero
            // amplitude.
            addAction(Actions.sequence(
                    Actions.scaleTo(mBaseScale, mBaseScale, 0.85f, Geometry.gentlerElasticOut),
                    Actions.run(mJiggleInCompletedRunnable)
            ));
        }

        // A touch that ends without a click plays no release sound.
        if (clicked) {
            if (mSoundBehavior == SoundBehavior.POP) {
                mSoundPlayer.playSound("sfx/pop_2.ogg");
            } else if (mSoundBehavior == SoundBehavior.CLICK) {
                mSoundPlayer.playSound("sfx/click.ogg");
            }
        }
    }

    private Image mImage;
    private boolean mHasImage;

    private float mLabelPadLeft;
    private float mLabelPadRight;
    private float mLabelPadTop;
    private float mLabelPadBottom;
    /**
     * Replaced in setContent, because clearing the table discards the old cell.
     */
    private Cell<Label> mLabelCell;
    private Label mTextLabel;
    private Image mInnerImage;
    private Table mContentTable;

    private boolean mPersistentJiggle;
    private boolean mJiggleOnPress;
    /**
     * Serves as both the wobble phase offset and the entrance delay.
     */
    private float mJiggleTOffset;

    private float mJiggleAmplitude;
    /**
     * Ramps from 0 toward mJiggleAmplitude while the wobble runs.
     */
    private float mCurJiggleAmplitude;
    private float mJiggleFreq;
    private float mScaleX;
    private float mScaleY;
    private float mBaseScale = 1;   // baseline scale of the image

    private boolean mHasText;
    private float mTime;

    private InputListener mInputListener;

    private boolean mEnabled;

    private float mWidth;
    private float mHeight;

    /**
     * Baseline Y for bobbing, set by setPosition and setContent.
     */
    private float mSettleY;
    private boolean mBouncing;

    // Allow us to capture the completion of the jiggle-in state and reset some state
    private Runnable mJiggleInCompletedRunnable;
    private boolean mJiggleInCompleted;

    private SoundBehavior mSoundBehavior;
    private ISoundPlayer mSoundPlayer;

    /**
     * Amplitude added per second of wobble.
     */
    private static final float sDJiggleAmplitude = 0.10f;
    private static final float sBobFreq = 2.65f;
    private static final float sBobAmp = 10.880001f;
}
