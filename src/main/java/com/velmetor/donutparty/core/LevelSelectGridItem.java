/*
 * A level-select grid cell that stacks a coffee cup image, the level number built from digit
 * textures and a tilted social picture, with a star rating underneath. The constructor only
 * creates the star rating, social picture and optional touch listener, so load() must run before
 * setDigitImages, setEnabled or startBounce, which all use images built in setupLayout. setEnabled
 * switches between a full and a grayed, translucent cup and attaches or detaches the listener.
 * While the bounce or happy flags are set, act() bobs the number and the cup on sine waves driven
 * by the shared mTime clock.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Implements the lost-touch callback so a finished tap on the cell plays a click sound.
 */
public class LevelSelectGridItem extends Table implements StandardTouchListener.IStandardTouchGetLostListener {

    private DonutParty mGame;
    private Image mCoffeeImage;
    private boolean mEnabled;

    /**
     * Passed to the StandardTouchListener as the id it reports to the container; separate from
     * mLevelIndex, which picks the digits shown.
     */
    private int mIndex;

    //The star rating shown under the grid item
    private StarRating mStarRating;
    //The level index of the current grid item
    private int mLevelIndex;

    // To animate the text on bouncing number
    private Table mNumberTableSingle;
    private Table mNumberTableTenPlus;
    private Image mTensDigitImage;
    private Image mOnesDigitImage;
    private Image mSingleDigitImage;
    /**
     * Resting Y positions recorded in setupLayout; act() offsets from them, and startBounce snaps
     * back to them when an animation stops.
     */
    private float mNumberTableY;
    private float mCoffeeY;
    private boolean mBouncing;
    private boolean mHappy;

    // Animation accessories
    private float mBobFreq;
    /**
     * 64 * 0.17 = 10.88 units of vertical swing scale.
     */
    private float mBobAmp;
    private float mTime;

    private ISoundPlayer mSoundPlayer;

    private SocialPic mSocialPic;

    /**
     * Stays null when no container is given, so setEnabled then only changes touchability.
     */
    private InputListener mInputListener;

    public LevelSelectGridItem(DonutParty game,
                               int levelIndex,
                               IMenuItemContainer menuItemSelectListener,
                               ISoundPlayer soundPlayer) {
        super();

        mGame = game;
        mIndex = levelIndex;
        mStarRating = new StarRating(mGame, false);
        setTouchable(Touchable.enabled);
        // -1 until setLevelInfo is called; with -1, setDigitImages shows the single-digit table
        // with the digit 0, since (-1 + 1) = 0.
        mLevelIndex = -1;
        mSoundPlayer = soundPlayer;
        mBobFreq = 2.65f;
        mBobAmp = 64.00f * 0.17f;
        mTime = 0;

        mSocialPic = new SocialPic(mGame);
        mSocialPic.setRotation(15);
        // The social picture starts hidden; setSocialVisibility also fixes its scale at 0.6.
        setSocialVisibility(SocialFrameVisibilityType.NONE);

        if (menuItemSelectListener != null) {
            mInputListener = new StandardTouchListener(menuItemSelectListener, mIndex, this);
            ((StandardTouchListener)mInputListener).setDragTouchOffThresh(10.8f);
        }
    }

    /**
     * getTexture is used on the game, so those textures must already be loaded before this runs.
     */
    public final void load() {
        mStarRating.load();
        mCoffeeImage = new Image(mGame.getTexture("ui/coffee_level.png"));
        setupLayout();
    }

    /**
     * Any digit outside 0 to 9 falls through the switch and returns null.
     */
    public Texture getTextureForDigit(int digit) {
        Texture digitTex = null;
        switch (digit) {
            case 0:
                digitTex = mGame.getTexture("ui/level_number_0.png");
                break;
            case 1:
                digitTex = mGame.getTexture("ui/level_number_1.png");
                break;
            case 2:
                digitTex = mGame.getTexture("ui/level_number_2.png");
                break;
            case 3:
                digitTex = mGame.getTexture("ui/level_number_3.png");
                break;
            case 4:
                digitTex = mGame.getTexture("ui/level_number_4.png");
                break;
            case 5:
                digitTex = mGame.getTexture("ui/level_number_5.png");
                break;
            case 6:
                digitTex = mGame.getTexture("ui/level_number_6.png");
                break;
            case 7:
                digitTex = mGame.getTexture("ui/level_number_7.png");
                break;
            case 8:
                digitTex = mGame.getTexture("ui/level_number_8.png");
                break;
            case 9:
                digitTex = mGame.getTexture("ui/level_number_9.png");
                break;
        }

        return digitTex;
    }

    private final void setupLayout() {
        // Both number tables are raised by 40% of the cup height so the number sits on the cup.
        float numberYOffset = mCoffeeImage.getHeight() * 0.4f;

        // Setup the single digit table
        mNumberTableSingle = new Table();
        mNumberTableSingle.setFillParent(true);

        mSingleDigitImage = new Image(mGame.getTexture("ui/level_number_0.png"));
        mNumberTableSingle.add(mSingleDigitImage).center().expand();

        // Setup the ten plus table
        mNumberTableTenPlus = new Table();
        mNumberTableTenPlus.setFillParent(true);

        mTensDigitImage = new Image(mGame.getTexture("ui/level_number_0.png"));
        mOnesDigitImage = new Image(mGame.getTexture("ui/level_number_0.png"));
        // Pull the two digits together by a quarter of the digit width on each side.
        mNumberTableTenPlus.add(mTensDigitImage).center().expand().padRight(-(mTensDigitImage.getWidth() / 4));
        mNumberTableTenPlus.add(mOnesDigitImage).center().expand().padLeft(-(mTensDigitImage.getWidth() / 4));

        mNumberTableSingle.setY(mNumberTableSingle.getY() + numberYOffset);
        mNumberTableTenPlus.setY(mNumberTableTenPlus.getY() + numberYOffset);
        // Both tables got the same offset, so one stored baseline serves both during bouncing.
        mNumberTableY = mNumberTableSingle.getY();

        // Setup the actor group that stacks coffee, number, social image
        Group coffeeNumGroup = new Group();
        coffeeNumGroup.addActor(mCoffeeImage);
        coffeeNumGroup.addActor(mNumberTableSingle);
        coffeeNumGroup.addActor(mNumberTableTenPlus);
        coffeeNumGroup.addActor(mSocialPic);

        // A Group does not size itself from its children, so it is given the cup size explicitly
        // for the surrounding table cell.
        coffeeNumGroup.setSize(mCoffeeImage.getWidth(), mCoffeeImage.getHeight());

        // Numbers stay hidden until setDigitImages or setEnabled picks the right table.
        mNumberTableSingle.setVisible(false);
        mNumberTableTenPlus.setVisible(false);

        // Add it all to the root table (this)
        Table levelItemTable = new Table();
        levelItemTable.add(coffeeNumGroup);
        levelItemTable.row();
        levelItemTable.add(mStarRating);

        add(levelItemTable).expand().fill();

        // Baseline for the happy cup bobbing in act().
        mCoffeeY = mCoffeeImage.getY();

        pad(25.0f);
    }

    /**
     * Only the level index is kept; cityIndex is not stored.
     */
    public final void setLevelInfo(int cityIndex, int levelIndex) {
        mLevelIndex = levelIndex;
    }

    public final void setDigitImages(boolean show) {
        if (show) {
            // Index 9 and above shows a number of 10 or more, e.g. index 11 shows 12: tens 12 / 10
            // = 1 and ones 12 % 10 = 2.
            mNumberTableTenPlus.setVisible(mLevelIndex >= 9 ? true : false);
            mNumberTableSingle.setVisible(mLevelIndex >= 9 ? false : true);

            int tensDigit = (mLevelIndex + 1) / 10;
            int onesDigit = (mLevelIndex + 1) % 10;

            // For one-digit numbers the tens image is left as it was, which is harmless because
            // the single-digit table is the one shown.
            if (tensDigit > 0) {
                Texture tensDigitTex = getTextureForDigit(tensDigit);
                mTensDigitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(tensDigitTex)));
            }
            Texture onesDigitTex = getTextureForDigit(onesDigit);
            mOnesDigitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(onesDigitTex)));
            // The ones texture goes into both tables so whichever table is visible shows it.
            mSingleDigitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(onesDigitTex)));
        }
        else {
            mNumberTableTenPlus.setVisible(false);
            mNumberTableSingle.setVisible(false);
        }
    }

    public final void setEnabled(boolean enabled) {
        mEnabled = enabled;

        if (mEnabled) {
            mCoffeeImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/coffee_level.png"))));
            Color c = mCoffeeImage.getColor();
            c.a = 1.0f;
            mCoffeeImage.setColor(c);
            // Enabling shows the number table even after setDigitImages(false) hid it, so the
            // order of these calls decides the result.
            mNumberTableTenPlus.setVisible(mLevelIndex >= 9 ? true : false);
            mNumberTableSingle.setVisible(mLevelIndex >= 9 ? false : true);
        }
        else {
            mCoffeeImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("ui/coffee_level_gray.png"))));
            Color c = mCoffeeImage.getColor();
            c.a = 0.65f;
            mCoffeeImage.setColor(c);
            mNumberTableTenPlus.setVisible(false);
            mNumberTableSingle.setVisible(false);
        }

        // Touch handling follows the enabled state: a disabled cell neither receives touches nor
        // keeps the listener.
        if (mEnabled) {
            setTouchable(Touchable.enabled);
            if (mInputListener != null) {
                this.addListener(mInputListener);
            }
        }
        else {
            setTouchable(Touchable.disabled);
            if (mInputListener != null) {
                this.removeListener(mInputListener);
            }
        }
    }

    public final void setSocialImageUrl(String url) {
        mSocialPic.setSocialImageUrl(url);
    }

    public final void setSocialVisibility(SocialFrameVisibilityType type) {
        if (type != SocialFrameVisibilityType.NONE) {
            mSocialPic.setVisible(true);
            mSocialPic.setSocialFrameMulti(type == SocialFrameVisibilityType.MULTI ? true : false);
        }
        else {
            mSocialPic.setVisible(false);
        }

        mSocialPic.setScale(0.6f);
    }

    /**
     * Restarts the clock so both waves begin at phase 0; turning a flag off returns that part to
     * its baseline.
     */
    public final void startBounce(boolean enabled, boolean isHappy) {
        mTime = 0;
        mBouncing = enabled;
        mHappy = isHappy;

        if (!mBouncing) {
            mNumberTableTenPlus.setY(mNumberTableY);
            mNumberTableSingle.setY(mNumberTableY);
        }

        if (!mHappy) {
            mCoffeeImage.setY(mCoffeeY);
        }
    }

    public final void setStarLevel(int starLevel) {
        mStarRating.setStarLevel(starLevel, false);
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        if (mBouncing) {
            // Offset = (sin(t * 2.65 * π/2) - 0.5) * 10.88, ranging from -16.32 to +5.44 with a
            // period of 4 / 2.65 ≈ 1.51 s, so the number mostly dips below its baseline.
            float newY = mNumberTableY +
                    ((float)(Math.sin(mTime * mBobFreq * (float)(Math.PI / 2)) - 0.5) * mBobAmp);
            mNumberTableTenPlus.setY(newY);
            mNumberTableSingle.setY(newY);
        }

        if (mHappy) {
            // Same wave as the number, but time is shifted by mBobFreq / 2 = 1.325 s so the cup
            // moves out of step with the number.
            mCoffeeImage.setY(mCoffeeY +
                    ((float)(Math.sin(((mTime + (mBobFreq / 2)) * mBobFreq) * (float)(Math.PI / 2)) - 0.5) * mBobAmp));
        }

        // The clock advances after positioning, so the first frame after startBounce uses t = 0.
        mTime += delta;
    }

    @Override
    public void onGotTouch() {}

    @Override
    public void onLostTouch(boolean wasTouchUp) {
        // Plays the sound only when the touch ended with a release, not when it was lost by
        // dragging off.
        if (wasTouchUp) {
            if (mSoundPlayer != null) {
                mSoundPlayer.playSound("sfx/click.ogg");
            }
        }
    }
}
