/*
 * Builds a three-star rating row as a scene2d Table and plays its reveal animations. Each star
 * slot is a Group holding a gray base image, a gold image when the star is earned, and, when
 * animating, three sparkle images and a firework. load() must run first to fetch textures and
 * create the reusable sparkles and fireworks; setStarLevel then clamps the level to -1..3, clears
 * the table and rebuilds the three groups. animate(true/false) starts or stops actions on whatever
 * the last build created. Level -1 swaps in sad textures that bob up and down, level 0 shows only
 * gray stars, and levels 1 to 3 light the left, middle and right stars in turn.
 */
package com.velmetor.donutparty.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Represents a star rating display (with celebratory animations), based on the
 * number of stars the player achieved.
 */
public class StarRating extends Table {

    /**
     * Level sentinel below the clamped range -1..3; setStarLevel never produces it, so once any
     * level has been set, draw passes its check.
     */
    private static final int sDoNotRender = -2;

    /**
     * Current level: -2 before any setStarLevel call, afterwards -1 (sad) or 0 to 3 stars earned.
     * animate branches on it, so it always describes the groups built last.
     */
    private int mLevel;

    private DonutParty mGame;

    /**
     * Sad textures used for level -1; mIsLarge does not choose between sizes for these.
     */
    private Texture mTexLeftSad, mTexMidSad, mTexRightSad;

    /**
     * Small and big variants of the gray (unearned) and gold (earned) textures; mIsLarge, fixed at
     * construction, picks one set in setStarLevel.
     */
    private Texture mTexGrayLeftSmall, mTexGrayMidSmall, mTexGrayRightSmall;

    private Texture mTexGoldLeftSmall, mTexGoldMidSmall, mTexGoldRightSmall;

    private Texture mTexGrayLeft, mTexGrayMid, mTexGrayRight;

    private Texture mTexGoldLeft, mTexGoldMid, mTexGoldRight;

    /**
     * Recreated on every setStarLevel, from the sad textures at level -1. They also supply the
     * large group sizes, the saved reset positions and the bounce height.
     */
    private Image mImgLeftStarGray, mImgMidStarGray, mImgRightStarGray;

    /**
     * Created only for earned stars and null until the first build that earns them; one from an
     * earlier, higher level stays in its field but leaves the table when it is cleared.
     */
    private Image mImgLeftStarGold, mImgMidStarGold, mImgRightStarGold;

    /**
     * Created once in load and re-attached to the new groups by each setStarLevel; setStarLevel
     * hides them without a null check, so load must come first.
     */
    private Image mImgLeftStarSparkle1, mImgLeftStarSparkle2, mImgLeftStarSparkle3;

    private Image mImgMidStarSparkle1, mImgMidStarSparkle2, mImgMidStarSparkle3;

    private Image mImgRightStarSparkle1, mImgRightStarSparkle2, mImgRightStarSparkle3;

    /**
     * One firework per star, created in load with a radius of 90 and added to a group only when an
     * earned star is animated.
     */
    private Firework mLeftFirework, mMidFirework, mRightFirework;

    /**
     * When true, uses big textures and sizes groups from the gray image; when false, groups are
     * 48x48 and gray images under earned stars are removed.
     */
    private boolean mIsLarge;

    /**
     * Gray image positions within their groups, captured at the end of setStarLevel;
     * animate(false) snaps the level -1 images back here after their bounce is stopped.
     */
    private float mOriginalStarXLeft, mOriginalStarXMid, mOriginalStarXRight;

    private float mOriginalStarYLeft, mOriginalStarYMid, mOriginalStarYRight;

    /**
     * Bounce height for the sad stars: gray image height divided by 6.5, so a 65 px tall image
     * bounces 10 px.
     */
    private float mBounceBy;

    /**
     * Shared by all three gold fly-ins so each earned star plays the same sound as it lands.
     */
    private Runnable mPlaySoundRunnable;

    /**
     * Only stores the game and size; textures and images come from load, which must run before
     * setStarLevel.
     */
    public StarRating(DonutParty game, boolean isLarge) {
        mGame = game;
        mIsLarge = isLarge;
        mLevel = sDoNotRender; // so we don't render until a level is set explicitly

        mPlaySoundRunnable = new Runnable() {
            @Override
            public void run() {
                mGame.getSoundPlayer().playSound("sfx/starbling.ogg");
            }
        };
    }

    /**
     * Fetches every texture from the game and creates the nine sparkle images and three fireworks.
     * Calling it again replaces the sparkles and fireworks with new instances.
     */
    public final void load() {
        mTexLeftSad = mGame.getTexture("ui/star_sad_left.png");
        mTexMidSad = mGame.getTexture("ui/star_sad.png");
        mTexRightSad = mGame.getTexture("ui/star_sad_right.png");

        // small stars
        mTexGrayLeftSmall = mGame.getTexture("ui/star_left_gray.png");
        mTexGrayMidSmall = mGame.getTexture("ui/star_gray.png");
        mTexGrayRightSmall = mGame.getTexture("ui/star_right_gray.png");

        mTexGoldLeftSmall = mGame.getTexture("ui/star_left.png");
        mTexGoldMidSmall = mGame.getTexture("ui/star.png");
        mTexGoldRightSmall = mGame.getTexture("ui/star_right.png");

        // big stars
        mTexGrayLeft = mGame.getTexture("ui/star_left_gray_big.png");
        mTexGrayMid = mGame.getTexture("ui/star_gray_big.png");
        mTexGrayRight = mGame.getTexture("ui/star_right_gray_big.png");

        mTexGoldLeft = mGame.getTexture("ui/star_left_big.png");
        mTexGoldMid = mGame.getTexture("ui/star_big.png");
        mTexGoldRight = mGame.getTexture("ui/star_right_big.png");

        mImgLeftStarSparkle1 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgLeftStarSparkle2 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgLeftStarSparkle3 = new Image(mGame.getTexture("effects/sparkle.png"));

        // A new Image sits at 0,0 sized to its texture, so this origin is the sparkle's center and
        // its later scaling and 360-degree rotation pivot in place.
        mImgLeftStarSparkle1.setOrigin(mImgLeftStarSparkle1.getX() + mImgLeftStarSparkle1.getWidth() / 2,
                mImgLeftStarSparkle1.getY() + mImgLeftStarSparkle1.getHeight() / 2);
        mImgLeftStarSparkle2.setOrigin(mImgLeftStarSparkle2.getX() + mImgLeftStarSparkle2.getWidth() / 2,
                mImgLeftStarSparkle2.getY() + mImgLeftStarSparkle2.getHeight() / 2);
        mImgLeftStarSparkle3.setOrigin(mImgLeftStarSparkle3.getX() + mImgLeftStarSparkle3.getWidth() / 2,
                mImgLeftStarSparkle3.getY() + mImgLeftStarSparkle3.getHeight() / 2);

        mImgMidStarSparkle1 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgMidStarSparkle2 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgMidStarSparkle3 = new Image(mGame.getTexture("effects/sparkle.png"));

        mImgMidStarSparkle1.setOrigin(mImgMidStarSparkle1.getX() + mImgMidStarSparkle1.getWidth() / 2,
                mImgMidStarSparkle1.getY() + mImgMidStarSparkle1.getHeight() / 2);
        mImgMidStarSparkle2.setOrigin(mImgMidStarSparkle2.getX() + mImgMidStarSparkle2.getWidth() / 2,
                mImgMidStarSparkle2.getY() + mImgMidStarSparkle2.getHeight() / 2);
        mImgMidStarSparkle3.setOrigin(mImgMidStarSparkle3.getX() + mImgMidStarSparkle3.getWidth() / 2,
                mImgMidStarSparkle3.getY() + mImgMidStarSparkle3.getHeight() / 2);

        mImgRightStarSparkle1 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgRightStarSparkle2 = new Image(mGame.getTexture("effects/sparkle.png"));
        mImgRightStarSparkle3 = new Image(mGame.getTexture("effects/sparkle.png"));

        mImgRightStarSparkle1.setOrigin(mImgRightStarSparkle1.getX() + mImgRightStarSparkle1.getWidth() / 2,
                mImgRightStarSparkle1.getY() + mImgRightStarSparkle1.getHeight() / 2);
        mImgRightStarSparkle2.setOrigin(mImgRightStarSparkle2.getX() + mImgRightStarSparkle2.getWidth() / 2,
                mImgRightStarSparkle2.getY() + mImgRightStarSparkle2.getHeight() / 2);
        mImgRightStarSparkle3.setOrigin(mImgRightStarSparkle3.getX() + mImgRightStarSparkle3.getWidth() / 2,
                mImgRightStarSparkle3.getY() + mImgRightStarSparkle3.getHeight() / 2);

        // All three fireworks share type and radius; only their explosion centers and explode
        // arguments differ per star.
        mLeftFirework = new Firework(mGame, Firework.FireworkType.SPARKLE);
        mMidFirework = new Firework(mGame, Firework.FireworkType.SPARKLE);
        mRightFirework = new Firework(mGame, Firework.FireworkType.SPARKLE);
        mLeftFirework.setRadius(90);
        mMidFirework.setRadius(90);
        mRightFirework.setRadius(90);
    }

    /**
     * Drops this object's texture references only; no texture is disposed, and the images,
     * sparkles and fireworks stay. setStarLevel builds regions from these fields, so load must run
     * again before it.
     */
    public void dispose() {
        mTexLeftSad = null;
        mTexMidSad = null;
        mTexRightSad = null;

        mTexGrayLeftSmall = null;
        mTexGrayMidSmall = null;
        mTexGrayRightSmall = null;

        mTexGoldLeftSmall = null;
        mTexGoldMidSmall = null;
        mTexGoldRightSmall = null;

        mTexGrayLeft = null;
        mTexGrayMid = null;
        mTexGrayRight = null;

        mTexGoldLeft = null;
        mTexGoldMid = null;
        mTexGoldRight = null;
    }

    /**
     * Rebuilds the whole row for a level. Out-of-range values are clamped, so 5 becomes 3 and -4
     * becomes -1. With animate true, earned stars get sparkles and a firework, and gray bases are
     * added for every star; call animate(true) afterwards to start the motion.
     */
    public final void setStarLevel(int level, boolean animate) {
        if (level < -1) {
            level = -1;
        } else if (level > 3) {
            level = 3;
        }

        // Drops the previous groups and cells so repeated calls don't stack rows; the sparkles and
        // fireworks leave their old groups here and are added again below.
        clear();
        mLevel = level;

        // The null checks cover the first call, before any image exists; these instances are
        // replaced below, so this only resets the old ones.
        if (mImgLeftStarGray != null) {
            mImgLeftStarGray.setVisible(true);
        }
        if (mImgMidStarGray != null) {
            mImgMidStarGray.setVisible(true);
        }
        if (mImgRightStarGray != null) {
            mImgRightStarGray.setVisible(true);
        }

        if (mImgLeftStarGold != null) {
            mImgLeftStarGold.setVisible(false);
        }
        if (mImgMidStarGold != null) {
            mImgMidStarGold.setVisible(false);
        }
        if (mImgRightStarGold != null) {
            mImgRightStarGold.setVisible(false);
        }

        // Sparkles start hidden and are shown again only for earned stars when animating, so a
        // lower level or a static build never shows stale ones.
        mImgLeftStarSparkle1.setVisible(false);
        mImgLeftStarSparkle2.setVisible(false);
        mImgLeftStarSparkle3.setVisible(false);

        mImgMidStarSparkle1.setVisible(false);
        mImgMidStarSparkle2.setVisible(false);
        mImgMidStarSparkle3.setVisible(false);

        mImgRightStarSparkle1.setVisible(false);
        mImgRightStarSparkle2.setVisible(false);
        mImgRightStarSparkle3.setVisible(false);

        // One group per slot, so each star's images, sparkles and firework share local coordinates
        // and sit together in one table cell.
        Group leftStarGroup = new Group(), midStarGroup = new Group(), rightStarGroup = new Group();
        if (level == -1) {
            // The sad images go into the gray fields, so sizing, reset positions and animate's
            // level -1 bounce all work on them.
            mImgLeftStarGray = new Image(new TextureRegion(mTexLeftSad));
            mImgMidStarGray = new Image(new TextureRegion(mTexMidSad));
            mImgRightStarGray = new Image(new TextureRegion(mTexRightSad));
            leftStarGroup.addActor(mImgLeftStarGray);
            midStarGroup.addActor(mImgMidStarGray);
            rightStarGroup.addActor(mImgRightStarGray);
        } else {
            // levels 0 through 3
            mImgLeftStarGray = new Image(new TextureRegion(mIsLarge ? mTexGrayLeft : mTexGrayLeftSmall));
            mImgMidStarGray = new Image(new TextureRegion(mIsLarge ? mTexGrayMid : mTexGrayMidSmall));
            mImgRightStarGray = new Image(new TextureRegion(mIsLarge ? mTexGrayRight : mTexGrayRightSmall));
            // Gray bases go in first so gold images added later draw on top. Without animation,
            // only level 0 adds them here; levels 1 and 2 add the unearned grays after the gold
            // block, and level 3 adds none.
            if (level == 0 || animate) {
                leftStarGroup.addActor(mImgLeftStarGray);
                midStarGroup.addActor(mImgMidStarGray);
                rightStarGroup.addActor(mImgRightStarGray);
            }
            // Stars light left to right: level 1 gilds the left star, 2 adds the middle and 3 adds
            // the right.
            if (level >= 1) {
                mImgLeftStarGold = new Image(new TextureRegion(mIsLarge ? mTexGoldLeft : mTexGoldLeftSmall));
                mImgLeftStarGold.setVisible(true);
                // Small ratings drop the gray base under an earned star so only the gold shows; in
                // a static build that image has no parent yet, and remove then changes nothing.
                if (!mIsLarge) {
                    mImgLeftStarGray.remove();
                }
                leftStarGroup.addActor(mImgLeftStarGold);
                // Sparkles join the group only when animating; their visibility is switched on
                // just below.
                if (animate) {
                    leftStarGroup.addActor(mImgLeftStarSparkle1);
                    leftStarGroup.addActor(mImgLeftStarSparkle2);
                    leftStarGroup.addActor(mImgLeftStarSparkle3);
                }
                // The new image is still at 0,0, so this is its center, and the 6x fly-in scale in
                // animate shrinks toward this point.
                mImgLeftStarGold.setOrigin(mImgLeftStarGold.getX() + mImgLeftStarGold.getWidth() / 2,
                        mImgLeftStarGold.getY() + mImgLeftStarGold.getHeight() / 2);
                if (animate) {
                    mImgLeftStarSparkle1.setVisible(true);
                    mImgLeftStarSparkle2.setVisible(true);
                    mImgLeftStarSparkle3.setVisible(true);
                }
            }
            if (level >= 2) {
                mImgMidStarGold = new Image(new TextureRegion(mIsLarge ? mTexGoldMid : mTexGoldMidSmall));
                mImgMidStarGold.setVisible(true);
                if (!mIsLarge) {
                    mImgMidStarGray.remove();
                }
                midStarGroup.addActor(mImgMidStarGold);
                if (animate) {
                    midStarGroup.addActor(mImgMidStarSparkle1);
                    midStarGroup.addActor(mImgMidStarSparkle2);
                    midStarGroup.addActor(mImgMidStarSparkle3);
                }
                mImgMidStarGold.setOrigin(mImgMidStarGold.getX() + mImgMidStarGold.getWidth() / 2,
                        mImgMidStarGold.getY() + mImgMidStarGold.getHeight() / 2);
                if (animate) {
                    mImgMidStarSparkle1.setVisible(true);
                    mImgMidStarSparkle2.setVisible(true);
                    mImgMidStarSparkle3.setVisible(true);
                }
            }
            if (level >= 3) {
                mImgRightStarGold = new Image(new TextureRegion(mIsLarge ? mTexGoldRight : mTexGoldRightSmall));
                mImgRightStarGold.setVisible(true);
                if (!mIsLarge) {
                    mImgRightStarGray.remove();
                }
                rightStarGroup.addActor(mImgRightStarGold);
                if (animate) {
                    rightStarGroup.addActor(mImgRightStarSparkle1);
                    rightStarGroup.addActor(mImgRightStarSparkle2);
                    rightStarGroup.addActor(mImgRightStarSparkle3);
                }
                mImgRightStarGold.setOrigin(mImgRightStarGold.getX() + mImgRightStarGold.getWidth() / 2,
                        mImgRightStarGold.getY() + mImgRightStarGold.getHeight() / 2);
                if (animate) {
                    mImgRightStarSparkle1.setVisible(true);
                    mImgRightStarSparkle2.setVisible(true);
                    mImgRightStarSparkle3.setVisible(true);
                }
            }
            // Static builds add the remaining gray stars after the gold ones: level 1 adds gray
            // middle and right stars, and level 2 adds the gray right star.
            if (!animate) {
                if (level == 1) {
                    midStarGroup.addActor(mImgMidStarGray);
                    rightStarGroup.addActor(mImgRightStarGray);
                } else if (level == 2) {
                    rightStarGroup.addActor(mImgRightStarGray);
                }
            }
        }

        // Small groups are fixed at 48x48 whatever the texture size; large ones take the gray
        // image's preferred size, which exists even when that image was not added to the group.
        leftStarGroup.setWidth(mIsLarge ? mImgLeftStarGray.getPrefWidth() : 48);
        leftStarGroup.setHeight(mIsLarge ? mImgLeftStarGray.getPrefHeight() : 48);

        midStarGroup.setWidth(mIsLarge ? mImgMidStarGray.getPrefWidth() : 48);
        midStarGroup.setHeight(mIsLarge ? mImgMidStarGray.getPrefHeight() : 48);

        rightStarGroup.setWidth(mIsLarge ? mImgRightStarGray.getPrefWidth() : 48);
        rightStarGroup.setHeight(mIsLarge ? mImgRightStarGray.getPrefHeight() : 48);

        add(leftStarGroup).padLeft(28).padBottom(24);
        add(midStarGroup);
        add(rightStarGroup).padRight(28).padBottom(24);

        // Fireworks are added after the gold images so they draw above them, and are centered on
        // each gold star's middle.
        if (animate) {
            if (level >= 1) {
                leftStarGroup.addActor(mLeftFirework);
                mLeftFirework.setExplosionCenter(mImgLeftStarGold.getX() + (mImgLeftStarGold.getWidth() / 2),
                        mImgLeftStarGold.getY() + (mImgLeftStarGold.getHeight() / 2));
            }
            if (level >= 2) {
                midStarGroup.addActor(mMidFirework);
                mMidFirework.setExplosionCenter(mImgMidStarGold.getX() + (mImgMidStarGold.getWidth() / 2),
                        mImgMidStarGold.getY() + (mImgMidStarGold.getHeight() / 2));
            }
            if (level >= 3) {
                rightStarGroup.addActor(mRightFirework);
                mRightFirework.setExplosionCenter(mImgRightStarGold.getX() + (mImgRightStarGold.getWidth() / 2),
                        mImgRightStarGold.getY() + (mImgRightStarGold.getHeight() / 2));
            }
        }

        // Captured from the gray images at every level, even where one is not in a group; animate
        // reads them only at level -1.
        mOriginalStarXLeft = mImgLeftStarGray.getX();
        mOriginalStarYLeft = mImgLeftStarGray.getY();
        mOriginalStarXMid = mImgMidStarGray.getX();
        mOriginalStarYMid = mImgMidStarGray.getY();
        mOriginalStarXRight = mImgRightStarGray.getX();
        mOriginalStarYRight = mImgRightStarGray.getY();
        mBounceBy = mImgLeftStarGray.getHeight() / 6.5f;
    }

    /**
     * Skips drawing until setStarLevel has set a level of -1 or higher.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (mLevel > sDoNotRender) {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Acts on the level from the last setStarLevel, so call that first; at level 0 it does
     * nothing. Stopping at levels 1 to 3 clears only the sparkles' actions; the gold fly-ins and
     * fireworks are left alone.
     */
    public final void animate(boolean start) {
        if (mLevel == -1) {
            if (start) {
                // Each sad star rises by mBounceBy and falls back in 1.4 s with sine easing,
                // looping forever; the middle and right loops start 0.1 s and 0.2 s later so the
                // three move in a wave.
                mImgLeftStarGray.addAction(forever(sequence(Actions.moveBy(0, mBounceBy, 0.7f, Interpolation.sine),
                        Actions.moveBy(0, -mBounceBy, 0.7f, Interpolation.sine))));
                mImgMidStarGray.addAction(sequence(delay(0.1f), forever(sequence(Actions.moveBy(0, mBounceBy, 0.7f, Interpolation.sine),
                        Actions.moveBy(0, -mBounceBy, 0.7f, Interpolation.sine)))));
                mImgRightStarGray.addAction(delay(0.2f));
                mImgRightStarGray.addAction(sequence(delay(0.2f), forever(sequence(Actions.moveBy(0, mBounceBy, 0.7f, Interpolation.sine),
                        Actions.moveBy(0, -mBounceBy, 0.7f, Interpolation.sine)))));
            } else {
                // clearActions alone would leave a star wherever the bounce stopped, so each is
                // snapped back to the position saved in setStarLevel with an instant moveTo.
                mImgLeftStarGray.clearActions();
                mImgLeftStarGray.addAction(moveTo(mOriginalStarXLeft, mOriginalStarYLeft));
                mImgMidStarGray.clearActions();
                mImgMidStarGray.addAction(moveTo(mOriginalStarXMid, mOriginalStarYMid));
                mImgRightStarGray.clearActions();
                mImgRightStarGray.addAction(moveTo(mOriginalStarXRight, mOriginalStarYRight));
            }
        } else {
            // levels 0 through 3: animate stars, sparkles (depending on level)
            if (mLevel >= 1) {
                // Fly-in: start invisible at 6x scale, then fade in over 1 s and shrink to 1x over
                // 1.15 s with exp10In, which changes little at first and most near the end. The
                // sound fires 0.325 s into that phase.
                if (start) {
                    // flies in from 6x size
                    mImgLeftStarGold.addAction(
                            sequence(
                                    alpha(0), scaleTo(6, 6),
                                    parallel(
                                            sequence(
                                                delay(0.325f),
                                                run(mPlaySoundRunnable)
                                            ),
                                            fadeIn(1, Interpolation.exp10In),
                                            scaleTo(1, 1, 1.15f, Interpolation.exp10In)
                                    )
                            )
                    );
                    // The argument is 1.075 plus the star's fly-in start delay: 1.075 here, 1.925
                    // for the middle star (0.85 later) and 2.775 for the right one (1.7 later).
                    mLeftFirework.explode(1.075f);

                    // Hidden at zero scale and placed at a fraction of the gold star's size (15%
                    // across, halfway up), the sparkle waits, then loops: a spin in parallel with
                    // grow-and-fade-in, shrink-and-fade-out and a pause. A parallel ends with its
                    // longest branch, so a cycle lasts 0.9+0.9+1.5 = 3.3 s, and the 1.8 s spin
                    // fills only its start.
                    mImgLeftStarSparkle1.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgLeftStarGold.getX() + (mImgLeftStarGold.getWidth() * 0.15f),
                                    mImgLeftStarGold.getY() + (mImgLeftStarGold.getHeight() * 0.5f)), delay(1),
                            forever(parallel(Actions.rotateBy(360, 1.8f),
                                    sequence(
                                            parallel(scaleTo(1.6f, 1.6f, 0.9f), fadeIn(0.75f)),
                                            parallel(scaleTo(0, 0, 0.9f), fadeOut(0.9f)),
                                            delay(1.5f)
                                    )))
                    ));
                    // Same pattern with its own size, timing and spot; its cycle is 1+1+1.2 = 3.2
                    // s, and the start delays of 1, 1.5 and 1.2 s keep the left star's three
                    // sparkles out of step.
                    mImgLeftStarSparkle2.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgLeftStarGold.getX() + (mImgLeftStarGold.getWidth() * 0.35f),
                                    mImgLeftStarGold.getY() + (mImgLeftStarGold.getHeight() * 0.25f)), delay(1.5f),
                            forever(parallel(Actions.rotateBy(360, 1.4f),
                                    sequence(
                                            parallel(scaleTo(2, 2, 1), fadeIn(0.55f)),
                                            parallel(scaleTo(0, 0, 1), fadeOut(1)),
                                            delay(1.2f)
                                    )))
                    ));
                    // Its cycle is 0.75+0.75+1.5 = 3.0 s; because the three cycle lengths differ,
                    // the sparkles' relative timing keeps shifting as they loop.
                    mImgLeftStarSparkle3.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgLeftStarGold.getX() + (mImgLeftStarGold.getWidth() * 0.7f),
                                    mImgLeftStarGold.getY() + (mImgLeftStarGold.getHeight() * 0.35f)), delay(1.2f),
                            forever(parallel(Actions.rotateBy(360, 1.1f),
                                    sequence(
                                            parallel(scaleTo(1.3f, 1.3f, 0.75f), fadeIn(0.45f)),
                                            parallel(scaleTo(0, 0, 0.75f), fadeOut(0.75f)),
                                            delay(1.5f)
                                    )))
                    ));
                } else {
                    // Clearing stops the loops but does not reset alpha, scale or rotation, so
                    // each sparkle stays as it was at that moment.
                    mImgLeftStarSparkle1.clearActions();
                    mImgLeftStarSparkle2.clearActions();
                    mImgLeftStarSparkle3.clearActions();
                }
            }
            if (mLevel >= 2) {
                if (start) {
                    // Same fly-in as the left star, delayed 0.85 s so the stars land one after
                    // another.
                    mImgMidStarGold.addAction(sequence(alpha(0), scaleTo(6, 6), delay(0.85f),
                            parallel(
                                sequence(
                                    delay(0.325f),
                                    run(mPlaySoundRunnable)
                                ),
                                fadeIn(1, Interpolation.exp10In),
                                scaleTo(1, 1, 1.15f, Interpolation.exp10In)
                            ))
                    );
                    mMidFirework.explode(1.925f);

                    // Delays of 2, 2.3 and 2.6 s follow the middle star's later landing; the loop
                    // bodies match the left star's three sparkles.
                    mImgMidStarSparkle1.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgMidStarGold.getX() + (mImgMidStarGold.getWidth() * 0.35f),
                                    mImgMidStarGold.getY() + (mImgMidStarGold.getHeight() * 0.3f)), delay(2f),
                            forever(parallel(Actions.rotateBy(360, 1.8f),
                                    sequence(
                                            parallel(scaleTo(1.6f, 1.6f, 0.9f), fadeIn(0.75f)),
                                            parallel(scaleTo(0, 0, 0.9f), fadeOut(0.9f)),
                                            delay(1.5f)
                                    )))
                    ));
                    mImgMidStarSparkle2.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgMidStarGold.getX() + (mImgMidStarGold.getWidth() * 0.55f),
                                    mImgMidStarGold.getY() + (mImgMidStarGold.getHeight() * 0.6f)), delay(2.3f),
                            forever(parallel(Actions.rotateBy(360, 1.4f),
                                    sequence(
                                            parallel(scaleTo(2, 2, 1), fadeIn(0.55f)),
                                            parallel(scaleTo(0, 0, 1), fadeOut(1)),
                                            delay(1.2f)
                                    )))
                    ));
                    mImgMidStarSparkle3.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgMidStarGold.getX() + (mImgMidStarGold.getWidth() * 0.185f),
                                    mImgMidStarGold.getY() + (mImgMidStarGold.getHeight() * 0.55f)), delay(2.6f),
                            forever(parallel(Actions.rotateBy(360, 1.1f),
                                    sequence(
                                            parallel(scaleTo(1.3f, 1.3f, 0.75f), fadeIn(0.45f)),
                                            parallel(scaleTo(0, 0, 0.75f), fadeOut(0.75f)),
                                            delay(1.5f)
                                    )))
                    ));
                } else {
                    // Same stop as the left star: only the sparkle loops are cleared.
                    mImgMidStarSparkle1.clearActions();
                    mImgMidStarSparkle2.clearActions();
                    mImgMidStarSparkle3.clearActions();
                }
            }
            if (mLevel >= 3) {
                if (start) {
                    // Delayed 1.7 s, two 0.85 s steps after the left star, so this star lands
                    // last.
                    mImgRightStarGold.addAction(sequence(alpha(0), scaleTo(6, 6), delay(1.7f),
                            parallel(
                                sequence(
                                    delay(0.325f),
                                    run(mPlaySoundRunnable)
                                ),
                                fadeIn(1, Interpolation.exp10In),
                                scaleTo(1, 1, 1.15f, Interpolation.exp10In)
                            ))
                    );
                    mRightFirework.explode(2.775f);

                    // Delays of 2.9, 3.4 and 3.1 s follow the right star's landing; the loop
                    // bodies again match the left star's sparkles.
                    mImgRightStarSparkle1.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgRightStarGold.getX() + (mImgRightStarGold.getWidth() * 0.25f),
                                    mImgRightStarGold.getY() + (mImgRightStarGold.getHeight() * 0.5f)), delay(2.9f),
                            forever(parallel(Actions.rotateBy(360, 1.8f),
                                    sequence(
                                            parallel(scaleTo(1.6f, 1.6f, 0.9f), fadeIn(0.75f)),
                                            parallel(scaleTo(0, 0, 0.9f), fadeOut(0.9f)),
                                            delay(1.5f)
                                    )))
                    ));
                    mImgRightStarSparkle2.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgRightStarGold.getX() + (mImgRightStarGold.getWidth() * 0.35f),
                                    mImgRightStarGold.getY() + (mImgRightStarGold.getHeight() * 0.45f)), delay(3.4f),
                            forever(parallel(Actions.rotateBy(360, 1.4f),
                                    sequence(
                                            parallel(scaleTo(2, 2, 1), fadeIn(0.55f)),
                                            parallel(scaleTo(0, 0, 1), fadeOut(1)),
                                            delay(1.2f)
                                    )))
                    ));
                    mImgRightStarSparkle3.addAction(sequence(
                            alpha(0), scaleTo(0, 0), moveTo(mImgRightStarGold.getX() + (mImgRightStarGold.getWidth() * 0.6f),
                                    mImgRightStarGold.getY() + (mImgRightStarGold.getHeight() * 0.3f)), delay(3.1f),
                            forever(parallel(Actions.rotateBy(360, 1.1f),
                                    sequence(
                                            parallel(scaleTo(1.3f, 1.3f, 0.75f), fadeIn(0.45f)),
                                            parallel(scaleTo(0, 0, 0.75f), fadeOut(0.75f)),
                                            delay(1.5f)
                                    )))
                    ));
                } else {
                    // Same stop as the other stars: only the sparkle loops are cleared.
                    mImgRightStarSparkle1.clearActions();
                    mImgRightStarSparkle2.clearActions();
                    mImgRightStarSparkle3.clearActions();
                }
            }
        }
    }
}
