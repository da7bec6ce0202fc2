/*
 * Plays the animated scene shown after a city is finished. A truck drives in over a scrolling
 * skyline, the finished city's name and decal pop in, and then the next city's name and tagline
 * fade in, followed by a continue button. load builds every actor once and stacks them as
 * fill-parent tables inside one group. assignContent then swaps textures and decal visibility for
 * one pair of adjacent cities. swoopIn starts the timed actions, so it needs assignContent first
 * because it animates the decal at mFromCityIndex. Pressing continue calls swoopOut, which drives
 * the truck off and then runs mStateChangeRunnable.
 */
package com.velmetor.donutparty.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class CityTransitionScreen extends DonutPartyScreen implements IMenuItemContainer {
	/**
	 * Id given to the continue button and matched in onMenuItemSelected.
	 */
	private static final int sContinueButtonId = -9000;
	private Table mRootTable;
	private Table mOverallTruckTable;
	private Table mSkylinesTable;
	private Table mExhaustTable;
	private Image mChefHeadImage;
	private Image mTruckImage;
	private Image mTireImage1;
	private Image mTireImage2;
	private Label mCongratsLabel;
	private Label mNextStopLabel;
	private Label mCityCompletedLabel;
	private Label mCityTaglineLabel;
	private Image mFromCityNameImage;
	private Image mToCityNameImage;
	private Image mFromCitySkylineImage;
	private Image mToCitySkylineImage;
	private Image mRoadImage;
	/**
	 * Ratio that stretches the first skyline texture to 1080 units wide; swoopIn reuses it to work
	 * out how far to scroll the skylines.
	 */
	private float mSkylineScaleFactor;
	private JigglyButton mContinueButton;
	private Image mExhaustImage;
	private ArrayList<Image> mDecalImages;
	
	/**
	 * Index of the finished city, set by assignContent and used by swoopIn to choose which decal
	 * pops.
	 */
	private int mFromCityIndex;
	
	/**
	 * Becomes true after the first swoopIn; the tire, head and exhaust-image loops are forever
	 * actions, so later calls skip adding them again rather than stacking duplicates.
	 */
	private boolean mSwoopedIn;
	
	public CityTransitionScreen(DonutParty game) {
		super(game, DonutParty.GameState.CITY_TRANSITION);
		mStateChangeRunnable.setStateToSwitch(DonutParty.GameState.LEVEL_SELECT_SINGLE);
	}
	
	@Override
	public void render(float delta) {
		// Actions advance before the white clear and the draw, so each frame shows positions
		// already updated for this delta.
		mStage.act(delta);
		
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
		mStage.draw();
	}
	
	@Override
	public final void load() {
		// Actors are built only while mLoaded is false, and super.load() runs after setupLayout
		// has placed them.
		if (!mLoaded) {
			mContinueButton = new JigglyButton(sContinueButtonId, new TextureRegion(mGame.getTexture("ui/button.png")), this, mGame.whiteLabelStyleMediumBold);
			mContinueButton.setContent(null, LanguagesManager.getInstance().getString("Continue"));
			mContinueButton.setJiggleBehavior(true, true, 0);
			mContinueButton.setSoundBehavior(JigglyButton.SoundBehavior.POP, mGame.getSoundPlayer());
			
			mCongratsLabel = new Label(LanguagesManager.getInstance().getString("Congratulations"), mGame.brownLabelStyleLarge);
			mNextStopLabel = new Label(LanguagesManager.getInstance().getString("NextStop"), mGame.brownLabelStyleLarge);
			mCityCompletedLabel = new Label(LanguagesManager.getInstance().getString("CityCompleted"), mGame.brownLabelStyleMediumBold);
			// Starts with the same text as the completed label; assignContent overwrites it with
			// the next city's tagline.
			mCityTaglineLabel = new Label(LanguagesManager.getInstance().getString("CityCompleted"), mGame.brownLabelStyleMediumBold);
			
			mCongratsLabel.setAlignment(Align.center);
			mNextStopLabel.setAlignment(Align.center);
			mCityCompletedLabel.setAlignment(Align.center);
			mCityTaglineLabel.setAlignment(Align.center);
			
			// Both name images start from one texture; assignContent replaces their drawables with
			// the real city names.
			mFromCityNameImage = new Image(mGame.getTexture("ui/city_name_donut_school_complete.png"));
			mToCityNameImage = new Image(mGame.getTexture("ui/city_name_donut_school_complete.png"));
			
			mRoadImage = new Image(mGame.getTexture("ui/truck_road.png"));
			mTruckImage = new Image(mGame.getTexture("ui/truck.png"));
			mTireImage1 = new Image(mGame.getTexture("ui/truck_wheel.png"));
			mTireImage2 = new Image(mGame.getTexture("ui/truck_wheel.png"));
			mExhaustImage = new Image(mGame.getTexture("ui/truck_exhaust.png"));
			mChefHeadImage = new Image(mGame.getTexture("ui/chef_head.png"));
			
			// One decal per city, in the same order as the cities list, so decal index i matches
			// city index i in assignContent.
			mDecalImages = new ArrayList<Image>(mGame.getJourney().getCitiesList().size());
			for (int i = 0; i < mGame.getJourney().getCitiesList().size(); i++) {
				Image decalImage = new Image(mGame.getTexture(mGame.getJourney().getCitiesList().get(i).getDecalImgFilePath()));
				decalImage.setSize(decalImage.getWidth(), decalImage.getHeight());
				decalImage.setOrigin(Align.center);
				// nextFloat is in [0,1), so each decal gets a random tilt in [-10,10) degrees
				// around its centre origin.
				decalImage.rotateBy((Utilities.sRandom.nextFloat() - 0.5f) * 20);
				mDecalImages.add(decalImage);
			}
			
			setupLayout();
			
			super.load();
		}
	}
	
	/**
	 * Each layer is a fill-parent table added to one Group, so the layers overlap instead of
	 * flowing. The add order is the draw order: clouds, skylines, both text tables, road, truck,
	 * exhaust, then button.
	 */
	private void setupLayout() {
		mRootTable = new Table();
		mRootTable.setFillParent(true);
		mRootTable.setBackground(new SpriteDrawable(new Sprite(mGame.getTexture("ui/truck_sunset.png"))));
		
		Group rootGroup = new Group();
		
		Table cloudTable = new Table();
		cloudTable.setFillParent(true);
		cloudTable.add(new Image(mGame.getTexture("ui/truck_cloud1.png"))).center().top();
		cloudTable.add();
		cloudTable.add();
		cloudTable.row();
		cloudTable.add();
		cloudTable.add();
		cloudTable.add(new Image(mGame.getTexture("ui/truck_cloud2.png"))).center().top().pad(144.0f, 0, 0, 0);
		cloudTable.row();
		// This bottom row of empty cells fixes the column widths at 216+288+216 = 720, which
		// places the two clouds in the outer columns.
		cloudTable.add().size(216.00002f, 640.0f);
		cloudTable.add().size(288.0f, 640.0f);
		cloudTable.add().size(216.00002f, 640.0f);
		rootGroup.addActor(cloudTable);
		
		mFromCitySkylineImage = new Image(mGame.getTexture("ui/skyline_donut_school.png"));
		mToCitySkylineImage = new Image(mGame.getTexture("ui/skyline_donut_school.png"));
		// For example, a 540-wide skyline texture gives a factor of 2.0 and a displayed width of
		// 1080. Both cells keep this size even after assignContent swaps in other skyline
		// textures.
		mSkylineScaleFactor = 1080.0f / mFromCitySkylineImage.getWidth();
		mSkylinesTable = new Table();
		mSkylinesTable.setFillParent(true);
		mSkylinesTable.add().size(sViewportShortDim, 384.0f);
		mSkylinesTable.add().size(sViewportShortDim, 384.0f);
		mSkylinesTable.row();
		mSkylinesTable.add(mFromCitySkylineImage).width(mFromCitySkylineImage.getWidth() * mSkylineScaleFactor).height(mFromCitySkylineImage.getHeight() * mSkylineScaleFactor).left().expand();
		// The second skyline starts 1.5 skyline widths to the right of the first; swoopIn later
		// slides the table left by 0.85 of a width.
		mSkylinesTable.add(mToCitySkylineImage).width(mFromCitySkylineImage.getWidth() * mSkylineScaleFactor).height(mFromCitySkylineImage.getHeight() * mSkylineScaleFactor).left().expand().padLeft(mFromCitySkylineImage.getWidth() * mSkylineScaleFactor * 1.5f);
		rootGroup.addActor(mSkylinesTable);
		
		Table congratsTable = new Table();
		congratsTable.setFillParent(true);
		// The congrats and next-stop tables use identical spacers (128 above, 896 below), so both
		// sets of text occupy the same spot, and swoopIn fades one set out before the other comes
		// in.
		congratsTable.add().height(128.0f);
		congratsTable.row();
		congratsTable.add(mCongratsLabel).center().expand();
		congratsTable.row();
		congratsTable.add(mFromCityNameImage).center().expand();
		congratsTable.row();
		congratsTable.add(mCityCompletedLabel).center().expand();
		congratsTable.row();
		congratsTable.add().height(896.0f);
		rootGroup.addActor(congratsTable);
		
		// swoopIn's scale from 0 to 1 pivots on this origin.
		mFromCityNameImage.setOrigin(mFromCityNameImage.getX() + mFromCityNameImage.getWidth() / 2.0f, mFromCityNameImage.getY() + mFromCityNameImage.getHeight() / 2.0f);
		
		Table nextStopTable = new Table();
		nextStopTable.setFillParent(true);
		nextStopTable.add().height(128.0f);
		nextStopTable.row();
		nextStopTable.add(mNextStopLabel).center().expand();
		nextStopTable.row();
		nextStopTable.add(mToCityNameImage).center().expand();
		nextStopTable.row();
		nextStopTable.add(mCityTaglineLabel).center().expand();
		nextStopTable.row();
		nextStopTable.add().height(896.0f);
		rootGroup.addActor(nextStopTable);
		
		Table roadTable = new Table();
		roadTable.setFillParent(true);
		// The 921.6-high empty row pushes the road down, and the road fills whatever height
		// remains.
		roadTable.add().size(sViewportShortDim, 921.60004f);
		roadTable.row();
		roadTable.add(mRoadImage).center().expand().fill();
		rootGroup.addActor(roadTable);
		
		mOverallTruckTable = new Table();
		mOverallTruckTable.setFillParent(true);
		
		Group overallTruckGroup = new Group();
		
		Table truckTable = new Table();
		truckTable.setFillParent(true);
		// Stretches the truck texture to the viewport's short side; if sViewportShortDim were 1080
		// and the texture 540 wide, truckScale would be 2.
		float truckScale = sViewportShortDim / mTruckImage.getWidth();
		float truckHeight = mTruckImage.getHeight() * truckScale;
		float innerTruckHeightRatio = truckHeight / sViewportLongDim;
		// The three rows add up to the full long side: (0.875 - r) + r + 1/8 = 1. With r = 0.25,
		// that gives 0.625L of space above, 0.25L of truck and 0.125L below.
		truckTable.add().size(sViewportShortDim, sViewportLongDim * (0.875f - innerTruckHeightRatio));
		truckTable.row();
		truckTable.add(mTruckImage).size(sViewportShortDim, sViewportLongDim * innerTruckHeightRatio).center().expand().fill();
		truckTable.row();
		truckTable.add().size(sViewportShortDim, sViewportLongDim * (1.0f / 8.0f)).center();
		overallTruckGroup.addActor(truckTable);
		
		Table wheelTable = new Table();
		float tireScale = 0.75f;
		// Tires use the truck's scale and then shrink to 75% of that.
		float tireSize = mTireImage1.getHeight() * truckScale * tireScale;
		wheelTable.setFillParent(true);
		wheelTable.add(mTireImage1).size(tireSize, tireSize).center().bottom().expand().padLeft(36.0f);
		wheelTable.add(mTireImage2).size(tireSize, tireSize).center().bottom().expand().padRight(18.0f);
		wheelTable.row();
		// An L/8 spacer puts the wheels on the same baseline as the truck body.
		wheelTable.add().height(sViewportLongDim * (1.0f / 8.0f));
		wheelTable.add().height(sViewportLongDim * (1.0f / 8.0f));
		overallTruckGroup.addActor(wheelTable);
		
		// The origin sits at the tire's centre so the forever rotateBy in swoopIn spins each tire
		// around its hub.
		mTireImage1.setOrigin(mTireImage1.getX() + tireSize / 2.0f, mTireImage1.getY() + tireSize / 2.0f);
		mTireImage2.setOrigin(mTireImage2.getX() + tireSize / 2.0f, mTireImage2.getY() + tireSize / 2.0f);
		
		Table headTable = new Table();
		headTable.setFillParent(true);
		headTable.add(mChefHeadImage).size(mChefHeadImage.getWidth() * truckScale * 0.45f, mChefHeadImage.getHeight() * truckScale * 0.45f).center().bottom().expand().padLeft(262.80002f);
		headTable.row();
		// Lifts the head by L*(1/8 + r/1.765); with r = 0.25 that is about 0.267L.
		headTable.add().height(sViewportLongDim * (1.0f / 8.0f + innerTruckHeightRatio / 1.765f));
		overallTruckGroup.addActor(headTable);
		
		// The pivot is a quarter of the scaled head size from its lower-left corner. The head
		// starts at -6 degrees, and swoopIn rocks it by +8.5 and back, so it swings between -6 and
		// 2.5.
		mChefHeadImage.setOrigin(mChefHeadImage.getX() + mChefHeadImage.getWidth() * truckScale * 0.45f * 0.25f, mChefHeadImage.getY() + mChefHeadImage.getHeight() * truckScale * 0.45f * 0.25f);
		mChefHeadImage.rotateBy(-6.0f);
		
		Table decalTable = new Table();
		decalTable.setFillParent(true);
		Table decalInnerTable = new Table();
		for (int i = 0; i < mDecalImages.size(); i++) {
			// A new row starts before every third decal, so 7 decals give rows of 3, 3 and 1, and
			// the loop below adds (3-1)%3 = 2 blank cells.
			if (i > 0 && i % 3 == 0) {
				decalInnerTable.row();
			}
			decalInnerTable.add(mDecalImages.get(i)).center().expand().fill();
		}
		// Pads the last row to three cells with empty ones after the last decal.
		for (int i = 0; i < (3 - mDecalImages.size() % 3) % 3; i++) {
			decalInnerTable.add().center().expand().fill();
		}
		// The decal grid takes 30% of the scaled truck's width and 35% of its height, pushed left
		// by a 108 right pad.
		decalTable.add(decalInnerTable).size(mTruckImage.getWidth() * truckScale * 0.3f,  mTruckImage.getHeight() * truckScale * 0.35f).center().bottom().expand().padRight(108.00001f);
		decalTable.row();
		decalTable.add().height(sViewportLongDim * (1.0f / 8.0f + innerTruckHeightRatio / 2.1f));
		overallTruckGroup.addActor(decalTable);
		
		// Body, wheels, head and decals share this one table, so swoopIn and swoopOut move the
		// whole truck together. The exhaust has its own table so it can drift on its own.
		mOverallTruckTable.add(overallTruckGroup).center().expand().fill();
		rootGroup.addActor(mOverallTruckTable);
		
		mExhaustTable = new Table();
		mExhaustTable.setFillParent(true);
		mExhaustTable.add(mExhaustImage).size(mExhaustImage.getWidth() * truckScale, mExhaustImage.getHeight() * truckScale).center().bottom().expand().padRight(540.0f);
		mExhaustTable.row();
		mExhaustTable.add().height(sViewportLongDim * (1.0f / 8.0f + innerTruckHeightRatio / 6.0f));
		rootGroup.addActor(mExhaustTable);
		
		Table buttonTable = new Table();
		buttonTable.setFillParent(true);
		buttonTable.add(mContinueButton).bottom().expand();
		buttonTable.row();
		// A 768-high spacer lifts the button to the bottom of the area above it.
		buttonTable.add().height(768.0f);
		rootGroup.addActor(buttonTable);
		
		mRootTable.add(rootGroup).center().expand().fill();
		
		mStage.addActor(mRootTable);
	}
	
	public final void assignContent(int fromCityIndex, int toCityIndex) {
		// Accepts only an adjacent pair with from ≥ 0 and to inside the list; with 5 cities, (2,3)
		// passes and (2,4) returns leaving the old content.
		if (fromCityIndex < 0 || toCityIndex >= mGame.getJourney().getCitiesList().size() || toCityIndex - fromCityIndex != 1) {
			return;
		}
		
		CityInfo oldCity = mGame.getJourney().getCitiesList().get(fromCityIndex);
		CityInfo newCity = mGame.getJourney().getCitiesList().get(toCityIndex);
		
		mFromCityNameImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture(oldCity.getCompletedNameImgFilePath()))));
		mToCityNameImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture(newCity.getNameImgFilePath()))));
		
		mCityTaglineLabel.setText(newCity.getTagline());
		// The skyline path is stored without an extension, so ".png" is appended here.
		mFromCitySkylineImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture(oldCity.getImageFilePath() + ".png"))));
		mToCitySkylineImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mGame.getTexture(newCity.getImageFilePath() + ".png"))));
		
		for (int i = 0; i < mGame.getJourney().getCitiesList().size(); i++) {
			// A decal shows only for cities below StaticDataHelper.CurrentCityIndex that are
			// enabled or skipped. For example, with CurrentCityIndex 3, only indices 0 to 2 can
			// show.
			boolean decalVisible = i <= StaticDataHelper.CurrentCityIndex - 1 && (mGame.getJourney().getCitiesList().get(i).getEnabled() || mGame.getJourney().getCitiesList().get(i).getSkipped()); 
			mDecalImages.get(i).setVisible(decalVisible);
		}
		mFromCityIndex = fromCityIndex;
		// The finished city's decal is forced visible whatever the rule above says, because
		// swoopIn pops it in.
		mDecalImages.get(mFromCityIndex).setVisible(true);
	}
	
	@Override
	public void resize(int width, int height) {
		// Updates the viewport without centring the camera, then revalidates the root table so the
		// layout is rebuilt for the new size.
		mStage.getViewport().update(width, height, false);
		mRootTable.validate();
	}

	@Override
	public void hide() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {}
	
	@Override
	public void swoopIn() {
		// The old texts are timed to clear before the new ones. Congrats is visible from 1.75s to
		// 4.5s and gone by 5.25s, the name pops 1.75s to 3.25s and fades out by 6.0s, and
		// "completed" fades out by 5.75s. The next-stop text starts at 5.5s.
		mCongratsLabel.addAction(sequence(alpha(0), delay(1), fadeIn(0.75f), delay(2.75f), fadeOut(0.75f)));
		mFromCityNameImage.addAction(sequence(scaleTo(0, 0), alpha(1), delay(1.75f), scaleTo(1, 1, 1.5f, Geometry.bouncyElasticOut), delay(2), fadeOut(0.75f)));
		mCityCompletedLabel.addAction(sequence(alpha(0), delay(2.25f), fadeIn(0.75f), delay(2), fadeOut(0.75f)));
		mNextStopLabel.addAction(sequence(alpha(0), delay(5.5f), fadeIn(0.75f)));
		mToCityNameImage.addAction(sequence(alpha(0), delay(6.25f), fadeIn(0.75f)));
		mCityTaglineLabel.addAction(sequence(alpha(0), delay(7.25f), fadeIn(1)));
		// The button is hidden and untouchable until 8.5s, after the tagline has finished fading
		// in at 8.25s; then it becomes touchable and jiggles in.
		mContinueButton.addAction(sequence(alpha(0), touchable(Touchable.disabled), delay(8.5f), alpha(1), run(new Runnable() {
			@Override
			public void run() {
				mContinueButton.setTouchable(Touchable.enabled);
				mContinueButton.jiggleIn();
			}
		})));
		
		// Clears earlier moves and forever sways before snapping off-screen left. After 0.5s the
		// truck drives in over 4s, then sways ±54 horizontally every 3s and ±51.2 vertically every
		// 5.1s.
		mOverallTruckTable.clearActions();
		mOverallTruckTable.addAction(sequence(moveTo(-sViewportShortDim, 0), delay(0.5f), moveTo(0, 0, 4, Geometry.gentleElasticOut), parallel(forever(sequence(moveBy(54.000004f, 0, 1.5f, Interpolation.sine), moveBy(-54.000004f, 0, 1.5f, Interpolation.sine))), forever(sequence(moveBy(0, 51.199997f, 2.55f, Interpolation.sine), moveBy(0, -51.199997f, 2.55f, Interpolation.sine))))));
		
		if (!mSwoopedIn) {
			mTireImage1.addAction(sequence(delay(0.2f), parallel(forever(rotateBy(-360, 0.8f)), forever(sequence(moveBy(0, -25.599998f, 1.35f, Interpolation.exp10Out), moveBy(0, 25.599998f, 1.35f, Interpolation.exp10In))))));
			mTireImage2.addAction(parallel(forever(rotateBy(-360, 0.8f)), forever(sequence(moveBy(0, -25.599998f, 1.35f, Interpolation.exp10Out), moveBy(0, 25.599998f, 1.35f, Interpolation.exp10In)))));
		}
		
		if (!mSwoopedIn) {
			mChefHeadImage.addAction(forever(sequence(rotateBy(8.5f, 1.25f, Interpolation.sine), rotateBy(-8.5f, 1.25f, Interpolation.sine))));
		}
		
		if (!mSwoopedIn) {
			mExhaustImage.addAction(forever(sequence(scaleTo(1, 1, 0.4f, Interpolation.sine), scaleTo(1.5f, 1.5f, 0.4f, Interpolation.sine))));
		}
		
		// From 2.5s on, each 2s loop resets the puff to the origin and drifts it 144 left and 512
		// up. Meanwhile alpha fades in over 0.5s, holds 1s and fades out over 0.5s.
		mExhaustTable.addAction(sequence(alpha(0), moveTo(0, 0), delay(2.5f), forever(parallel(sequence(fadeIn(0.5f), delay(1), fadeOut(0.5f)), sequence(moveTo(0, 0), parallel(moveBy(-144.0f, 0, 2, Interpolation.sineOut), moveBy(0, 512.0f, 2, Interpolation.sineIn)))))));
		
		// The decal is hidden at scale 0, bursts to 3.5x at 2.75s to 3.35s, holds until 3.85s and
		// settles to 1x by 4.25s.
		mDecalImages.get(mFromCityIndex).addAction(sequence(scaleTo(0, 0), delay(2.75f), scaleTo(3.5f, 3.5f, 0.6f, Geometry.bouncyElasticOut), delay(0.5f), scaleTo(1, 1, 0.4f, Interpolation.exp5In)));
		
		// Starting at 4.25s, the skylines slide left by 0.85 of a scaled skyline width over 6s.
		mSkylinesTable.addAction(sequence(moveTo(0, 0), delay(4.25f), moveTo(-mFromCitySkylineImage.getWidth() * mSkylineScaleFactor * 0.85f, 0, 6, Interpolation.sine)));
		
		mSwoopedIn = true;
		mGame.getSoundPlayer().playSound("sfx/win_city.ogg");
	}

	@Override
	public void swoopOut() {
		mNextStopLabel.addAction(fadeOut(0.75f));
		mToCityNameImage.addAction(fadeOut(0.75f));
		mCityTaglineLabel.addAction(fadeOut(0.75f));
		mContinueButton.fadeOut();
		// The truck accelerates right to x = 900 over 1.5s, and only then does
		// mStateChangeRunnable run to switch state.
		mOverallTruckTable.addAction(sequence(moveTo(900.0f, 0, 1.5f, Interpolation.exp10In), run(mStateChangeRunnable)));
		
		mExhaustTable.clearActions();
		// Clearing stops swoopIn's forever puff loop before the final drift to (360, 192) with a
		// 2s fade.
		mExhaustTable.addAction(parallel(moveTo(360.0f, 192.0f, 1.5f, Interpolation.sine), fadeOut(2f)));
		
		mGame.getSoundPlayer().playSound("sfx/truckout.ogg");
	}
	
	@Override
	public boolean onMenuItemSelected(int menuItemId) {
		// handled is never set to true, so this returns false for every id; only the continue id
		// triggers anything.
		boolean handled = false;
		
		switch (menuItemId) {
		case sContinueButtonId:
			mStateChangeRunnable.setStateToSwitch(DonutParty.GameState.LEVEL_SELECT_SINGLE);
			swoopOut();
			break;
		}
		
		return handled;
	}
	
	@Override
	public boolean onPreTouch(int menuItemIdPressed) {
		// Returns true for every pressed id.
		return true;
	}
}
