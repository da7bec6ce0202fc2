/*
 * Models one piece on the game grid: its type, bit flags, flavour, grid cell and the sprites drawn
 * for it (object, ghost, overlay, background and up to three floating score digits). The grid
 * calls move() to start a Bezier slide, and update() advances that slide each frame, reporting
 * moveStarted, pieceLanded and moveEnded back to GameGrid. Glow, tremble, twist, ghosting, the
 * super-bomb spin, bob and sparkles, and the score digits are started by setters and advanced by
 * the same update() call. Drawing is split across draw, drawBackground, drawGlow and drawPoints,
 * so the caller decides the layering. Construct first, call load() before any score digits are
 * used, and call Reset() to reuse an instance.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

/**
 * A game object represents a piece of a game board, a grid space, etc.
 *
 */
public class GridObject {
    //
    // Constants
    ////////////
    public static final int STATE_IDLE = 0;
    public static final int STATE_MOVING = 1;
    /**
     * update only acts when State is STATE_MOVING; any other value, this one included, falls to
     * the default branch and skips the slide logic.
     */
    public static final int STATE_BOUNCING = 2;
    public static final float sMoveRate = 3.75f;
    public static final float sUserMoveRate = 4.25f;
    public static final float sFallBaseRate = 2.25f;
    public static final float sFallFillRate = 4.5f;
    public static final float sGhostGrowRate = 4.0f;
    public static final float sGhostShrinkRate = 2.5f;
    public static final float sGhostFadeRate = 2.0f;
    public static final float sPointTexDY = 32.5f;
    public static final float sPointTexDScale = 2.0f;
    public static final float sPointTexDAlpha = -1.25f;
    public static final float sGlowMax = 0.5f;           // translucency
    public static final float sGlowDelta = 1.5f;       // per second
    /**
     * Caps the digit sprites, so a value with more than three digits shows only its first three;
     * for example, 1250 is drawn as "125".
     */
    private static final int sMaxPointSprites = 3;
    /**
     * Digit growth stops once the scale reaches this value. At sPointTexDScale of 2.0 per second
     * that takes about 0.29 s, and the last step can go slightly past it because the add itself is
     * not clamped.
     */
    public static final float sMaxPointTexScale = 0.57f;
    //
    // Statics
    //////////
    private static final float sPointTexPixelDim = PlayScreen.sGridPixelDimension;
    /**
     * 72 degrees per second, so an idle super bomb makes one full turn every 5 s.
     */
    public static final float sDSuperAngle = 720f / 10f;
    /**
     * This is static and not final, so every GridObject shares it and a change affects all later
     * bounces.
     */
    public static float sBouncePixels = 7.5f;
    //
    // Data
    ///////
    private DonutParty mGame;
    private GameGrid mGrid;
    //
    private float mBobOffset;
    private float mDeltaGlow;
    private float mDGhostAlpha;
    private float mDGhostScale;
    private boolean mRenderPointSprites;
    //
    private float mDTwistScale;
    private float mGhostAlpha;
    private float mGhostScale;
    private float mGlowAlpha;
    private boolean mGlowing;
    private float mGlowTimeLeft;
    private float mMaxGhostScale;
    /**
     * Set by update when a piece that was flagged for its last move finishes that move.
     */
    private boolean mLastMove;
    /**
     * Set by setLastMove and promoted to mLastMove by the next move(), so the flag applies to the
     * move that follows the call.
     */
    private boolean mLastMovePending;
    /**
     * -1 means no delay is pending. A positive value counts down in update before the slide
     * starts.
     */
    private float mMoveDelay;
    private float mMaxTrembleAmp;
    private char mLetter;
    private boolean mLetterActive;
    private int mLetterCol;
    private int mRow;
    private int mCol;
    /**
     * The last score value shown. While digits are visible, smaller or equal values are ignored.
     */
    private long mCurPointSpriteValue;
    private int mCurPointSprites;
    private float mCurPointSpriteY;
    private float mDTwistAngle;
    private float mPointSpriteAlpha;
    private float mPointSpriteDelay;
    private float mPointSpriteScale;
    private float mTrembleAmp;
    private float mDTrembleAmp;
    private boolean mTrembling;
    private float mTwistAngle;
    private float mTwistDelay;  // seconds before twisting starts
    private float mTwistScale;
    private boolean mTwisting;
    private float mParticleEmitTime;
    private float mParticleEmitMaxTime;
    //
    private int mFlags;  // bit flags
    private int mFlavor;
    //
    // Reused objects
    private Vector2 mMoveFromPoint;
    private Vector2 mMoveFromPoint2;
    private Vector2 mMoveToTargetPoint;
    private Vector2 mMoveToTargetPoint2;
    private Vector2 mScreenPos;
    private Vector2 mTrembleGlowOffset;
    private Vector2 mTrembleOffset;  // offset of object from ScreenLockPos
    /**
     * Tint used for the second, glow pass of the object sprite while it trembles.
     */
    private Color mTrembleGlowColor = DonutParty.sRedColor;
    private Color mPointSpriteColor;
    //
    // Sprites
    private Sprite mObjectSprite;
    private Sprite mGhostSprite;
    private Sprite mOverlaySprite;
    private Sprite[] mPointSprites;
    private Sprite mBackgroundSprite;
    //
    // Texture keys
    private String mObjectTextureKey;
    private String mGhostTextureKey;
    private String mOverlayTextureKey;
    private String mBackgroundTextureKey;
    //
    public Vector2 ScreenLockPos;
    public int AppleLevel;
    public int ClearType;
    public float Dmu;
    public int FreezeLevel;
    public boolean IsBombCenter;
    public boolean IsHitByBomb;
    public boolean Silenced;
    public boolean Splashed;
    public int State;
    public int Type;  // category
    public float Mu;  // 0-1 for Bezier calculation
    public int MoveDownGridSpaces;
    public float Angle;  // rotation in degrees
    public float BackgroundTexAngle;
    public boolean BackgroundFlipY;
    public boolean BackgroundFlipX;



    /**
     * For example, flags 8 fails because none of its low three bits are set, while 9 passes.
     */
    public static boolean VerifyObjectFlags(int flags) {
        // at least one of the three lowest flag bits must be set
        return (flags & 7) > 0;
    }
    //
    // Construction and initialization
    //////////////////////////////////
    public GridObject(DonutParty game, GameGrid grid) {
        mGame = game;
        mGrid = grid;
        mPointSpriteColor = new Color(1f, 1f, 1f, 1f);
        mBackgroundSprite = new Sprite();
        mGhostSprite = new Sprite();
        mMoveFromPoint = new Vector2();
        mMoveFromPoint2 = new Vector2();
        mMoveToTargetPoint = new Vector2();
        mMoveToTargetPoint2 = new Vector2();
        mObjectSprite = new Sprite();
        mOverlaySprite = new Sprite();
        //
        mScreenPos = new Vector2();
        mTrembleGlowOffset = new Vector2();
        mTrembleOffset = new Vector2();
        ScreenLockPos = new Vector2();
        //
        mDTwistAngle = 720f / 1.4f;
        // Bob settings are set here and are not touched by Reset, so values from setBob survive a
        // Reset.
        mDBobTheta = 5f;  // per second
        mBobAmplitude = 6.3999996f;
        //
        Reset();
        //
    }
    //
    public final void load() {
        // load digit graphics
        mPointSprites = new Sprite[sMaxPointSprites];
        // mPointSprites is created only here, and both setPointSprite and the score branch of
        // update index it, so load must run before either. The placeholder region is replaced for
        // each digit by setPointSprite.
        for (int i = 0; i < sMaxPointSprites; i++) {
            mPointSprites[i] = new Sprite(mGame.getTexture("ui/level_number_0.png"));
        }
    }
    //
    public final void Reset() {
        //
        mCol = -1;
        // Reset returns the per-piece animation and game state to defaults. It leaves mFlags,
        // Type, ScreenLockPos, mCurPointSpriteValue, the ghost rates, the bob settings and the
        // sprites' regions untouched. Clearing the texture keys at the end is enough to stop every
        // draw call from drawing.
        mCurPointSpriteY = 0;
        mDeltaGlow = 0;
        // 1.0714285 is 0.75 / 0.7. The twist scale therefore rises from 1 to 1.5 in about 0.47 s
        // and then falls for the rest of the 0.7 s twist.
        mDTwistScale = 1.0714285f;
        mFlavor = GridObjectPieceFlavor.PLAIN;
        mGhostTextureKey = null;
        mGlowAlpha = 0;
        mGlowing = false;
        mGlowTimeLeft = 0;
        mLastMove = false;
        mLastMovePending = false;
        mLetter = '0';
        mLetterActive = false;
        mLetterCol = -1;
        mMoveDelay = -1;  // default - not moving
        mPointSpriteAlpha = 0;
        mPointSpriteDelay = 0;
        mRenderPointSprites = false;
        // Row and column -1 mean the piece has no grid cell, and update then skips pieceLanded
        // when a bounce starts.
        mRow = -1;
        mScale = 1f;
        mScreenPos.x = 0f;
        mScreenPos.y = 0f;
        mShouldBounce = false;
        mDTrembleAmp = 0f;
        mMaxTrembleAmp = 0f;
        mTrembleAmp = 0f;
        mTrembleGlowOffset.x = 0f;
        mTrembleGlowOffset.y = 0f;
        mTrembleOffset.x = 0f;
        mTrembleOffset.y = 0f;
        mTrembling = false;
        mTwistAngle = 0f;
        mTwistDelay = 0f;
        mTwisting = false;
        mTwistScale = 1f;
        Angle = 0f;
        // Keeps the sprite's rotation in step with the reset Angle.
        setRotation(Angle);
        AppleLevel = 1;
        BackgroundTexAngle = 0;
        ClearType = GridObjectClearType.DO_NOT_CLEAR;
        Dmu = 0f;
        FreezeLevel = 0;
        IsBombCenter = false;
        IsHitByBomb = false;
        MoveDownGridSpaces = 0;
        Mu = 0f;
        Silenced = false;
        Splashed = false;
        State = GridObject.STATE_IDLE;
        mBackgroundTextureKey = null;
        mObjectTextureKey = null;
        mGhostTextureKey = null;
        mOverlayTextureKey = null;
    }
    //
    public final void updateBackgroundTexProperties() {
        // The background rotates about the origin set by setBackgroundTextureKey or
        // setScreenLockPos. Sprite.flip inverts the current orientation, so the result depends on
        // how many times this has run with a true flag.
        mBackgroundSprite.setRotation(BackgroundTexAngle);
        mBackgroundSprite.flip(BackgroundFlipX, BackgroundFlipY);
    }
    //
    // Main update and render functions
    ////////////////////////////////////
    public final void update(float dt) {
        // Advances every animation in a fixed order: slide, glow, ghost, tremble, then either
        // twist or super-bomb idle, and finally the score digits. Because tremble runs after the
        // slide, a trembling piece's position overrides the slide position set on the same frame.
        boolean done = false;
        switch (State) {
            case STATE_MOVING:
                // are we doing a pre-move delay?
                if (mMoveDelay > 0) {
                    // The delay counts down by dt. Mu is not advanced on the frame the delay ends,
                    // so the slide begins on the next frame.
                    mMoveDelay = Utilities.constrict(mMoveDelay, -dt, 0, mMoveDelay);
                    if (mMoveDelay == 0) mMoveDelay = -1;  // we're done
                } else {
                    // What's the delta Mu?
                    // Mu is clamped to 1, which is why the exact test Mu == 1f below can succeed.
                    // For example, Dmu 2.5 finishes the path in 0.4 s.
                    Mu = Utilities.constrict(Mu, Dmu * dt, 0f, 1f);
                    // The interpolated point goes into mScreenPos before it is copied to the
                    // sprite, and the super-bomb bob later offsets from that same mScreenPos.
                    Geometry.BezierInterpolate(mScreenPos, mMoveFromPoint, mMoveFromPoint2, mMoveToTargetPoint, mMoveToTargetPoint2, Mu);
                    mObjectSprite.setPosition(mScreenPos.x, mScreenPos.y);
                    if (Mu == 1f) {
                        // The first time Mu reaches 1 on a bouncing move, the path is rebuilt as a
                        // short bounce instead of finishing.
                        if (mShouldBounce) {
                            // animate a small bounce
                            Mu = 0f;
                            // The bounce runs 2.75 times faster; for example, Dmu 2.5 becomes
                            // 6.875, so the bounce lasts about 0.15 s. The landing point becomes
                            // the start, and control points are offset by sBouncePixels below and
                            // above it in y.
                            Dmu *= 2.75f;
                            //
                            mMoveFromPoint.x = mMoveToTargetPoint.x;
                            mMoveFromPoint.y = mMoveToTargetPoint.y;
                            mMoveFromPoint2.x = mMoveToTargetPoint.x;
                            mMoveFromPoint2.y = mMoveToTargetPoint.y - sBouncePixels;
                            //
                            mMoveToTargetPoint.y = mMoveToTargetPoint.y + sBouncePixels;
                            //
                            mShouldBounce = false;
                            // The grid hears pieceLanded when the bounce starts, and only for
                            // pieces that have a grid cell. Moves made without bounce never report
                            // it.
                            if (mRow > -1 && mCol > -1) {
                                mGrid.pieceLanded(mRow, mCol);
                            }
                        } else {
                            done = true;
                        }
                    }
                }
                // done is set only when a curve ends with no bounce pending. On a bouncing move
                // this happens at the end of the second curve, because mShouldBounce was cleared.
                if (done) {
                    Mu = 0f;
                    Dmu = 0f;
                    State = STATE_IDLE;
                    // moveEnded is called once per move and pairs with the moveStarted call in
                    // move().
                    mGrid.moveEnded();
                    // A letter that was flagged for its last move loses PLAYER_MOVEABLE and gains
                    // RIGID, so isMoveable returns false from then on.
                    if (Type == GridObjectType.LETTER && mLastMove) {
                        mFlags &= ~GridObjectFlags.PLAYER_MOVEABLE;
                        mFlags |= GridObjectFlags.RIGID;
                        mLastMove = false;
                    }
                }
                break;
            default:
                break;
        }
        //
        if (mGlowing) {
            // A timed glow ping-pongs alpha between 0 and sGlowMax by flipping mDeltaGlow's sign
            // at each bound. An untimed glow (time ≤ 0 in glow) skips this branch and holds its
            // alpha.
            if (mGlowTimeLeft > 0f) {
                mGlowAlpha = Utilities.constrict(mGlowAlpha, mDeltaGlow * dt, 0, sGlowMax);
                if (mGlowAlpha == sGlowMax || mGlowAlpha == 0) {
                    mDeltaGlow = -mDeltaGlow;
                }
                mGlowTimeLeft = Utilities.constrict(mGlowTimeLeft, -dt, 0, mGlowTimeLeft);
                // When the glow timer runs out, trembling stops too. The alpha then fades in the
                // else branch on later frames.
                if (mGlowTimeLeft == 0) {
                    mGlowing = false;
                    mTrembling = false;
                }
            }
        } else {
            if (mGlowAlpha > 0) {
                // The fade uses the absolute rate because after pulsing mDeltaGlow may have either
                // sign. glowDone fires once, on the frame alpha reaches 0, because the branch is
                // skipped after that.
                mGlowAlpha = Utilities.constrict(mGlowAlpha, -Math.abs(mDeltaGlow) * dt, 0, mGlowAlpha);
                if (mGlowAlpha == 0) mGrid.glowDone();
            }
        }
        //
        if (mGhostTextureKey != null) {
            // Alpha and scale change by their per-second rates, with scale capped at
            // mMaxGhostScale.
            if (mDGhostAlpha != 0f) mGhostAlpha = Utilities.constrict(mGhostAlpha, mDGhostAlpha * dt, 0f, mGhostAlpha);
            if (mDGhostScale != 0f) mGhostScale = Utilities.constrict(mGhostScale, mDGhostScale * dt, 0f, mMaxGhostScale);
            if (mGhostAlpha != 0f && mGhostScale != 0f) {
                mGhostSprite.setScale(mGhostScale);
                mGhostSprite.setAlpha(mGhostAlpha);
            } else {
                // Dropping the key hides the ghost in draw and stops this block from running
                // again.
                mGhostTextureKey = null;
            }
        }
        //
        if (mTrembling) {
            // move towards max trembling
            if (mTrembleAmp < mMaxTrembleAmp) {
                // Amplitude climbs at mDTrembleAmp per second up to mMaxTrembleAmp; trembleAndGlow
                // uses 7 px/s toward a third of a grid cell.
                mTrembleAmp = Utilities.constrict(mTrembleAmp, mDTrembleAmp * dt, 0, mMaxTrembleAmp);
            }
            // Each offset is drawn fresh every frame, uniform within plus or minus half the
            // amplitude; for example, an amplitude of 10 gives jitter within ±5 px around
            // ScreenLockPos.
            mTrembleOffset.x = (Utilities.sRandom.nextFloat() - 0.5f) * mTrembleAmp;
            mTrembleOffset.y = (Utilities.sRandom.nextFloat() - 0.5f) * mTrembleAmp;
            mTrembleGlowOffset.x = (Utilities.sRandom.nextFloat() - 0.5f) * mTrembleAmp;
            mTrembleGlowOffset.y = (Utilities.sRandom.nextFloat() - 0.5f) * mTrembleAmp;
            mObjectSprite.setPosition(ScreenLockPos.x + mTrembleOffset.x, ScreenLockPos.y + mTrembleOffset.y);
        }
        //
        // Should we start twisting?
        if (mTwistDelay > 0) {
            // When the countdown reaches zero, twisting is switched on, but the twist itself
            // starts on the following frame through the else branch.
            mTwistDelay = Utilities.constrict(mTwistDelay, -dt, 0f, mTwistDelay);
            if (mTwistDelay == 0) {
                mTwisting = true;
            }
        } else {
            if (mTwisting) {
                // Set the scale and increment by differential
                mTwistScale = Utilities.constrict(mTwistScale, mDTwistScale * dt, 1f, 1.5f);
                if (mTwistScale == 1.5f) {
                    // twisting inwards now
                    mDTwistScale = -mDTwistScale;
                }
                mScale = mTwistScale;
                // At about 514 degrees per second, the angle reaches 360 after 0.7 s. The piece is
                // then reset to scale 1 and angle 0. mDTwistScale stays negative until twist()
                // makes it positive again.
                mTwistAngle = Utilities.constrict(mTwistAngle, mDTwistAngle * dt, 0, 360f);
                if (mTwistAngle >= 360f) {
                    // twist is complete
                    mTwistAngle = 0f;
                    mScale = 1f;
                    mTwisting = false;
                }
                Angle = mTwistAngle;
                mObjectSprite.setScale(mScale);
                mObjectSprite.setRotation(Angle);
            } else {
                // not twisting.
                if (Type == GridObjectType.DONUT_SUPER_BOMB) {
                    // The idle spin, bob and sparkles run only for a super bomb that is not
                    // twisting and is neither frozen, powdered nor burned.
                    if (!((mFlags & GridObjectFlags.FROZEN) != 0 ||
                            (mFlags & GridObjectFlags.POWDERED)!= 0 ||
                            (mFlags & GridObjectFlags.BURNED)!= 0)) {
                        // angle
                        Angle = Utilities.constrict(Angle, sDSuperAngle * dt, 0f, 360f);
                        if (Angle >= 360f) {
                            Angle = 0f;
                        }
                        mObjectSprite.setRotation(Angle);
                        // bob
                        if (mDBobTheta != 0 && mBobAmplitude != 0) {
                            // The bob phase advances by mDBobTheta per second (5 by default), and
                            // the sine keeps the offset within plus or minus mBobAmplitude around
                            // mScreenPos.
                            mBobTheta = Utilities.constrict(mBobTheta, mDBobTheta * dt, 0f, 360f);
                            mBobOffset = (float) Math.sin(mBobTheta) * mBobAmplitude;  // on interval -bobAmplitude to bobAmplitude
                            if (mBobTheta >= 360f) {
                                mBobTheta = 0f;
                            }
                            mObjectSprite.setPosition(mScreenPos.x, mScreenPos.y + mBobOffset);
                        }
                        //
                        // sparkles
                        mParticleEmitTime += dt;
                        // mParticleEmitMaxTime starts at 0, so the first sparkle comes on the
                        // first idle frame. After that, each interval is picked at random between
                        // 0.1 and 0.6 s.
                        if (mParticleEmitTime >= mParticleEmitMaxTime) {
                            // time to emit a particle
                            float lx = ScreenLockPos.x - PlayScreen.sGridPixelDimension / 2f + Utilities.sRandom.nextFloat() * PlayScreen.sGridPixelDimension;
                            float ly = ScreenLockPos.y - PlayScreen.sGridPixelDimension / 2f + Utilities.sRandom.nextFloat() * PlayScreen.sGridPixelDimension;
                            mGrid.getParticleSystem().activateSet("LittleStars", lx, ly, -5f, 5f, true, 0.65f, 0.65f, true, 85.75f);
                            mParticleEmitTime = 0f;
                            mParticleEmitMaxTime = 0.1f + Utilities.sRandom.nextFloat() * 0.5f;
                        }
                        //
                    }
                }
            }
        }

        // Update points sprites if we have any
        if (mPointSpriteDelay > 0) {
            // Delayed digits become visible once their delay has elapsed.
            mPointSpriteDelay -= dt;
            if (mPointSpriteDelay <= 0) {
                mPointSpriteDelay = 0;
                mRenderPointSprites = true;
            }
        }
        if (mRenderPointSprites) {
            // Digits rise 32.5 px per second while alpha falls 1.25 per second. Starting from
            // alpha 1 they last 0.8 s and climb about 26 px.
            mCurPointSpriteY += sPointTexDY * dt;
            mPointSpriteAlpha += sPointTexDAlpha * dt;
            if (mPointSpriteScale < sMaxPointTexScale) {
                mPointSpriteScale += sPointTexDScale * dt;
            }
            // At alpha 0 the digits are hidden until setPointSprite shows a new value.
            if (mPointSpriteAlpha <= 0) {
                mPointSpriteAlpha = 0;
                mRenderPointSprites = false;
            }
            // All three sprites are updated even when fewer are in use, because drawPoints draws
            // only the first mCurPointSprites of them.
            for (int i = 0; i < sMaxPointSprites; i++) {
                mPointSprites[i].setAlpha(mPointSpriteAlpha);
                mPointSprites[i].setY(mCurPointSpriteY);
                mPointSprites[i].setScale(mPointSpriteScale);
            }
        }
    }
    //
    public final void draw(SpriteBatch batch) {
        // Layers are drawn as object, then ghost, then overlay, and a null key hides that layer.
        if (mObjectTextureKey != null) {
            mObjectSprite.draw(batch);
        }
        if (mGhostTextureKey != null) {
            mGhostSprite.draw(batch);
        }
        if (mOverlayTextureKey != null) {
            mOverlaySprite.draw(batch);
        }
    }
    //
    public final void drawBackground(SpriteBatch batch) {
        if (mBackgroundTextureKey != null) {
            mBackgroundSprite.draw(batch);
        }
    }
    //
    public final void drawPoints(SpriteBatch batch) {
        if (mRenderPointSprites) {
            // Only the digits set by the last setPointSprite are drawn, at most three.
            for (int i = 0; i < mCurPointSprites; i++) {
                mPointSprites[i].draw(batch);
            }
        }
    }
    public final void drawGlow(SpriteBatch batch) {
        // mGlowAlpha is used for glowing and shrinking
        if (mObjectTextureKey != null && (mGlowing || mGlowAlpha > 0f)) {
            // For the trembling glow pass the sprite is tinted and then set back to sNormalColor,
            // so any other tint it had before is replaced.
            if (mTrembling) {
                mObjectSprite.setColor(mTrembleGlowColor);
                mObjectSprite.draw(batch, mGlowAlpha);
                mObjectSprite.setColor(DonutParty.sNormalColor);
            } else {
                mObjectSprite.draw(batch, mGlowAlpha);
            }
        }
    }
    public int getFlags() {
        return mFlags;
    }
    public final void setFlags(final int newFlags) {
        // Values that fail VerifyObjectFlags throw a RuntimeException and leave mFlags unchanged.
        if (!VerifyObjectFlags(newFlags)) {
            throw new RuntimeException("invalid flags");
        }
        mFlags = newFlags;
    }
    public int getFlavor() {
        return mFlavor;
    }
    public final void setFlavor(final int newFlavor) {
        // PLAIN is always accepted. Any other flavour needs PLAYER_MOVEABLE to be set already, so
        // setFlags must come before setFlavor.
        if (newFlavor != GridObjectPieceFlavor.PLAIN && (mFlags & GridObjectFlags.PLAYER_MOVEABLE) == 0) {
            throw new RuntimeException("invalid flavor");
        }
        mFlavor = newFlavor;
    }
    /**
     * These read the object sprite, so the result includes any tremble or bob offset applied this
     * frame.
     */
    public float getX() {
        return mObjectSprite.getX();
    }
    public float getY() {
        return mObjectSprite.getY();
    }
    public final boolean isGlowing()  {
        return mGlowing;
    }
    private float mDBobTheta;
    private float mBobAmplitude;  // default 6.4
    private boolean mShouldBounce;
    private float mBobTheta;

    private float mScale;
    //
    // Glowing
    public final void glow(boolean glow, float time, float glowRate) {
        // There are three cases. A timed glow pulses from 0, an untimed glow holds at sGlowMax
        // until turned off, and turning off fades at the absolute glowRate.
        mGlowing = glow;
        mGlowTimeLeft = time;
        if (glow) {
            // glowing
            if (time > 0f) {
                // The alpha starts at 0 and pulses at glowRate until the time runs out.
                mGlowAlpha = 0f;
                mDeltaGlow = glowRate;
            } else {
                // With no time limit, update's timer branch is skipped, so this alpha stays fixed
                // until glow(false, ...) is called.
                mGlowAlpha = sGlowMax;
                mDeltaGlow = 0f;
            }
        } else {
            // The fade is always downward, whatever sign the caller passes.
            mDeltaGlow = -Math.abs(glowRate);
        }
    }
    public void trembleAndGlow(boolean on) {
        // For example, pulsing at 0.2 per second for 0.7 s brings the alpha only to 0.14 before
        // the timer ends, which also stops the tremble. The tremble amplitude restarts from 0 on
        // each call.
        glow(on, 0.70f, 0.2f);
        mTrembleAmp = 0f;
        mDTrembleAmp = 7f;
        mMaxTrembleAmp = PlayScreen.sGridPixelDimension / 3f;
        mTrembling = on;
    }
    //
    //
    public final void setGhosting(String filename, float dScale, float dAlpha, float maxScale) {
        // The ghost starts at full alpha and scale 1, at the object sprite's current position.
        // Passing null only hides the ghost.
        if (filename != null) {
            mGhostAlpha = 1.0f;
            mDGhostAlpha = dAlpha;
            mDGhostScale = dScale;
            mMaxGhostScale = maxScale;
            mGhostScale = 1.0f;
            mGhostSprite.setRegion(mGame.getTexture(filename));
            mGhostSprite.setOriginCenter();
            mGhostSprite.setScale(mGhostScale);
            mGhostSprite.setPosition(mObjectSprite.getX(), mObjectSprite.getY());
        }
        mGhostTextureKey = filename;
    }
    public boolean isMoveable() {
        // A piece is moveable only when PLAYER_MOVEABLE is set, FROZEN and RIGID are not set, and
        // it is neither a hole nor empty.
        return
                (mFlags & GridObjectFlags.FROZEN) == 0 &&
                (mFlags & GridObjectFlags.RIGID) == 0 &&
                (mFlags & GridObjectFlags.PLAYER_MOVEABLE) != 0 &&
                Type != GridObjectType.HOLE &&
                Type != GridObjectType.EMPTY;
    }
    public boolean isUserMoveable() {
        // A user move also requires the piece not to be powdered.
        return isMoveable() && (mFlags & GridObjectFlags.POWDERED) == 0;
    }
    //
    // Letters
    public boolean isLetterActive() {
        return mLetterActive;
    }
    public final void setLetterActive(boolean active) {
        // Switches the letter between its coloured and gray texture.
        mLetterActive = active;
        pickLetterTex();
    }
    public final void setLetter(char letter, int letterCol) {
        // Lowercasing lets an upper-case letter map to the same texture as its lower-case form.
        mLetter = Character.toLowerCase(letter);
        mLetterCol = letterCol;
        pickLetterTex();
    }
    public char getLetter() {
        return mLetter;
    }
    public int getLetterCol() {
        return mLetterCol;
    }
    private void pickLetterTex() {
        String letterTex = null;
        // Only 'a' to 'z' pick a texture. Any other character, including the '0' set by Reset,
        // leaves letterTex null.
        switch (mLetter) {
            case 'a':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_a.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_a_gray.png";
                }
                break;
            case 'b':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_b.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_b_gray.png";
                }
                break;
            case 'c':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_c.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_c_gray.png";
                }
                break;
            case 'd':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_d.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_d_gray.png";
                }
                break;
            case 'e':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_e.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_e_gray.png";
                }
                break;
            case 'f':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_f.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_f_gray.png";
                }
                break;
            case 'g':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_g.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_g_gray.png";
                }
                break;
            case 'h':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_h.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_h_gray.png";
                }
                break;
            case 'i':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_i.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_i_gray.png";
                }
                break;
            case 'j':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_j.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_j_gray.png";
                }
                break;
            case 'k':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_k.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_k_gray.png";
                }
                break;
            case 'l':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_l.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_l_gray.png";
                }
                break;
            case 'm':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_m.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_m_gray.png";
                }
                break;
            case 'n':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_n.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_n_gray.png";
                }
                break;
            case 'o':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_o.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_o_gray.png";
                }
                break;
            case 'p':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_p.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_p_gray.png";
                }
                break;
            case 'q':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_q.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_q_gray.png";
                }
                break;
            case 'r':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_r.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_r_gray.png";
                }
                break;
            case 's':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_s.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_s_gray.png";
                }
                break;
            case 't':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_t.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_t_gray.png";
                }
                break;
            case 'u':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_u.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_u_gray.png";
                }
                break;
            case 'v':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_v.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_v_gray.png";
                }
                break;
            case 'w':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_w.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_w_gray.png";
                }
                break;
            case 'x':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_x.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_x_gray.png";
                }
                break;
            case 'y':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_y.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_y_gray.png";
                }
                break;
            case 'z':
                if (mLetterActive) {
                    letterTex = "obstacles/letters/obstacle_letter_z.png";
                } else {
                    letterTex = "obstacles/letters/obstacle_letter_z_gray.png";
                }
                break;
        }
        // With no match, the current object texture is kept unchanged.
        if (letterTex != null) {
            this.setObjectTextureKey(letterTex);
        }
    }
    //
    // Sets the point sprite, offsets by center if necessary
    public final void setPointSprite(long pointSpriteValue, float delay) {
        // Lays out up to three digit sprites for a score value, tints them by size band and
        // schedules when they appear.
        char pointChar;
        float xOffset;
        // Values of 0 or less are ignored, and while digits are showing, values no larger than the
        // current one are ignored too. While digits are still delayed, any positive value replaces
        // the pending one.
        if ((mRenderPointSprites && pointSpriteValue <= mCurPointSpriteValue) || pointSpriteValue <= 0) {
            return;  // we're already set
        }
        //
        // Which color to use?
        mCurPointSpriteValue = pointSpriteValue;
        // Colour bands are 100 or less, 101 to 250, and above 250.
        if (pointSpriteValue <= 100) {
            mPointSpriteColor.r = 0.20f;
            mPointSpriteColor.g = 0.70f;
            mPointSpriteColor.b = 0.85f;
        } else if (pointSpriteValue <= 250) {
            mPointSpriteColor.r = 0.60f;
            mPointSpriteColor.g = 0.70f;
            mPointSpriteColor.b = 0.46f;
        } else {
            mPointSpriteColor.r = 0.86f;
            mPointSpriteColor.g = 0.82f;
            mPointSpriteColor.b = 0.95f;
        }
        // what string?
        String pointValueString = String.valueOf(pointSpriteValue);
        // For example, 42 gives 2 sprites and 1250 gives 3.
        mCurPointSprites = Math.min(pointValueString.length(), sMaxPointSprites); // all visible sprites must be set

        // Which side of the screen lock to use?
        if (mCurPointSprites % 2 == 0) {
            // even number - shift left
            xOffset = ScreenLockPos.x - sPointTexPixelDim / 4f;
        } else {
            xOffset = ScreenLockPos.x;
        }
        // Digits are spaced half a cell apart and centred on ScreenLockPos. For 3 digits, an odd
        // count, they sit at lockX minus half a cell, lockX and lockX plus half a cell. For 2
        // digits the base is shifted a quarter cell left, giving lockX minus and plus a quarter
        // cell.
        int xidx = 0;
        if (mCurPointSprites > 2) {
            xidx = -1;  // start further left
        }
        // Digits start at the lock y, at scale 0 and full alpha, and update grows and fades them
        // from there.
        mCurPointSpriteY = ScreenLockPos.y;
        mPointSpriteScale = 0f;
        mPointSpriteAlpha = 1f;

        // create sprites
        int spriteCounter = 0;
        for (int i = 0; i < pointValueString.length(); i++) {
            pointChar = pointValueString.charAt(i);
            // The grid supplies the texture key for each digit character.
            mPointSprites[spriteCounter].setRegion(mGame.getTexture(mGrid.getTextureKeyForDigitChar(pointChar)));
            mPointSprites[spriteCounter].setSize(sPointTexPixelDim, sPointTexPixelDim);
            mPointSprites[spriteCounter].setPosition(xOffset + xidx * (PlayScreen.sGridPixelDimension / 2f), mCurPointSpriteY);
            mPointSprites[spriteCounter].setOriginCenter();
            mPointSprites[spriteCounter].setScale(0f);
            mPointSprites[spriteCounter].setColor(mPointSpriteColor);
            //
            spriteCounter++;
            xidx++;
            // This break keeps the loop from writing past the three sprites when the value has
            // more digits.
            if (spriteCounter >= mCurPointSprites) {
                // no more room for rendering regardless of size of pointvalue string
                break;
            }
        }
        //
        mPointSpriteDelay = delay;
        // A delay of 0 or less shows the digits at once. A positive delay hides them until update
        // counts it down.
        if (mPointSpriteDelay <= 0) {
            mRenderPointSprites = true;
        } else {
            mRenderPointSprites = false;
        }
    }
    //
    // Texture keys
    ///////////////
    public String getObjectTextureKey() {
        return mObjectTextureKey;
    }
    public final void setBackgroundTextureKey(String backTexKey) {
        mBackgroundTextureKey = backTexKey;
        // Passing null only hides the background and leaves its region as it was.
        if (backTexKey != null) {
            mBackgroundSprite.setRegion(mGame.getTexture(backTexKey));
            mBackgroundSprite.setOriginCenter();
        }
    }
    public final void setObjectTextureKey(String fileName) {
        mObjectTextureKey = fileName;
        // A null key hides both the object and its glow pass.
        if (fileName != null) {
            mObjectSprite.setRegion(mGame.getTexture(fileName));
            mObjectSprite.setOriginCenter();
        }
    }
    public final void setObjectTextureScale(float scale) {
        // While twisting, update overwrites this scale every frame.
        mObjectSprite.setScale(scale);
    }
    public final void setOverlayTextureKey(String filename) {
        mOverlayTextureKey = filename;
        if (filename != null) {
            mOverlaySprite.setRegion(mGame.getTexture(filename));
            mOverlaySprite.setOriginCenter();
        }
    }
    //
    // Motion
    /////////
    public final void move(int newRow, int newCol, Vector2 targetPoint, float mu, boolean bounce) {
        // Same as the full overload, with no start delay.
        move(newRow, newCol, targetPoint, mu, bounce, 0);
    }
    /**
     * Starts a slide from the object sprite's current position. The control points equal the
     * endpoints, so the curve is a straight line.
     */
    public final void move(int newRow, int newCol, Vector2 targetPoint, float mu, boolean bounce, float delay) {
        // target point should be at grid position [newRow][newCol]
        mShouldBounce = bounce;
        mMoveDelay = delay;  // movement delay which is subtracted from dt during update
        mMoveToTargetPoint.x = targetPoint.x;
        mMoveToTargetPoint.y = targetPoint.y;
        mRow = newRow;
        mCol = newCol;
        float currentX = mObjectSprite.getX();
        float currentY = mObjectSprite.getY();
        // call it a straight movement for now - no arc
        mMoveToTargetPoint2.x = targetPoint.x;
        mMoveToTargetPoint2.y = targetPoint.y;
        mMoveFromPoint.x = currentX;
        mMoveFromPoint.y = currentY;
        mMoveFromPoint2.x = currentX;
        mMoveFromPoint2.y = currentY;
        // moveStarted fires only when the piece goes from not moving to moving, so re-targeting a
        // piece in mid-slide does not count twice against moveEnded.
        if (State != STATE_MOVING) {
            mGrid.moveStarted();
        }
        // Is this the last move?
        if (mLastMovePending) {
            mLastMove = true;
            mLastMovePending = false;
        }
        State = STATE_MOVING;
        // Dmu is the share of the path covered per second; for example, 4.25 finishes in about
        // 0.24 s.
        Mu = 0f;
        Dmu = mu;
    }
    //
    public final void setPosition(float x, float y) {
        // mScreenPos is updated too, so the super-bomb bob uses this position.
        mObjectSprite.setPosition(x, y);
        mScreenPos.x = x;
        mScreenPos.y = y;
    }
    public final void setRotation(float angle) {
        mObjectSprite.setRotation(angle);
        Angle = angle;
    }

    /**
     * Restarts the bob phase. A dTheta or amplitude of 0 turns the bob off.
     */
    public final void setBob(float dTheta, float amplitude) {
        mDBobTheta = dTheta;
        mBobAmplitude = amplitude;
        mBobTheta = 0f;
    }

    /**
     * The object sprite is not moved here. setOriginCenter uses each sprite's current size, so the
     * pivot matches whatever size was set before this call.
     */
    public final void setScreenLockPos(float x, float y) {
        mBackgroundSprite.setPosition(x, y);
        mBackgroundSprite.setOriginCenter();
        mGhostSprite.setPosition(x, y);
        mGhostSprite.setOriginCenter();
        mOverlaySprite.setPosition(x, y);
        mOverlaySprite.setOriginCenter();
        ScreenLockPos.x = x;
        ScreenLockPos.y = y;
    }
    /**
     * Resizes the four layer sprites but not the score digits, which setPointSprite sizes to a
     * grid cell.
     */
    public final void setSize(float w, float h) {
        mBackgroundSprite.setSize(w, h);
        mGhostSprite.setSize(w, h);
        mObjectSprite.setSize(w, h);
        mOverlaySprite.setSize(w, h);
    }

    //
    // Is it the last move?
    ///////////////////////
    public boolean isLastMove() {
        // True from setLastMove until the end of the move that follows it.
        return mLastMove || mLastMovePending;
    }
    public final void setLastMove() {
        mLastMovePending = true;
    }
    //
    public final void twist(boolean on, float delay) {
        // Starts the twist animation now, or after the given delay.
        mTwisting = on && delay <= 0;
        mTwistDelay = delay;
        mTwistScale = 1f;
        mDTwistScale = Math.abs(mDTwistScale);
        Angle = 0;
        if (mTwisting) {
            mTwistAngle = 0f;
            mTwistScale = 1f;
        }
    }
}
