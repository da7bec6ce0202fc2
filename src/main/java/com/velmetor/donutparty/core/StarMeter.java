/*
 * Draws a score bar with three stars that turn gold as points pass three thresholds. loadTextures
 * builds the images and layout, so it must run before setPoints or reset, and setPointThresholds
 * must come before setPoints because the bar's scale divides points by the thresholds. setPoints
 * shrinks the empty-bar image horizontally as points grow and compares the new total with the
 * previous one, so each star pops in once with its sound. reset hides the gold stars but keeps the
 * bar scale and stored total.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class StarMeter extends Table {
	
	// Vertical scale of the bar
	private static final float sBarScaleY = 0.9f;
	
	// Sound player
	private ISoundPlayer mSoundPlayer;
	
	// Collaborator
	private DonutParty mGame;
	
	private Image mEmptyImage;
	private Image mFrameImage;
	/**
	 * Each gray star shares a group with its gold twin added after it, so the gold one draws over
	 * the gray once shown.
	 */
	private Image mStarImage1;
	private Image mStarImage1Gold;
	private Image mStarImage2;
	private Image mStarImage2Gold;
	private Image mStarImage3;
	private Image mStarImage3Gold;
	
	// Points
	private long mPointThresh3;
	private long mPointThresh2;
	private long mPointThresh1;
	/**
	 * Total from the previous setPoints call; a star is shown only when this was still at or below
	 * its threshold, i.e. on the call that crosses it.
	 */
	private long mPoints;

	public StarMeter(DonutParty game) {
		
		// Collaborator
		mGame = game;
		mSoundPlayer = mGame.getSoundPlayer();
		
		// Settings
		setFillParent(false);
	}
	
	public void loadTextures() {
		mEmptyImage = new Image(new TextureRegion(mGame.getTexture("hud/star_meter_empty.png")));
		mFrameImage = new Image(new TextureRegion(mGame.getTexture("hud/star_meter_frame.png")));
		mFrameImage.setOrigin(mFrameImage.getWidth()/2f, mFrameImage.getHeight()/2f);
		
		mStarImage1 = new Image(new TextureRegion(mGame.getTexture("ui/star_gray.png")));
		mStarImage2 = new Image(new TextureRegion(mGame.getTexture("ui/star_gray.png")));
		mStarImage3 = new Image(new TextureRegion(mGame.getTexture("ui/star_gray.png")));
		mStarImage1Gold = new Image(new TextureRegion(mGame.getTexture("ui/star.png")));
		mStarImage2Gold = new Image(new TextureRegion(mGame.getTexture("ui/star.png")));
		mStarImage3Gold = new Image(new TextureRegion(mGame.getTexture("ui/star.png")));
		
		mStarImage1Gold.setOrigin(mStarImage1Gold.getWidth()/2, mStarImage1Gold.getHeight()/2);
		mStarImage2Gold.setOrigin(mStarImage2Gold.getWidth()/2, mStarImage2Gold.getHeight()/2);
		mStarImage3Gold.setOrigin(mStarImage3Gold.getWidth()/2, mStarImage3Gold.getHeight()/2);
		
		mStarImage1Gold.setVisible(false);
		mStarImage2Gold.setVisible(false);
		mStarImage3Gold.setVisible(false);
		
		mEmptyImage.setScaleY(sBarScaleY);
		mEmptyImage.setScaleX(0.9f);
		mFrameImage.setScaleY(sBarScaleY);
		
		setupLayout();
	}
	
	/**
	 * The fill texture is the outer table's background, with the empty image and frame stacked
	 * over it; each star sits in its own full-size overlay table, where the blank expanding cells
	 * before it (one, two or five) set how far along the bar it lands.
	 */
	private void setupLayout() {
		
		Table metertable = new Table();
		metertable.setFillParent(true);
		metertable.setBackground(new TextureRegionDrawable(new TextureRegion(mGame.getTexture("hud/star_meter_fill.png"))));
		
		Group metergroup = new Group();
		

		mEmptyImage.setFillParent(true);
		mFrameImage.setFillParent(true);
		metergroup.addActor(mEmptyImage);
		metergroup.addActor(mFrameImage);
		
		/////////////////
		// First star
		Table firsttable = new Table();
		firsttable.setFillParent(true);
		firsttable.add().expand().fill().left();
		Group firstgroup = new Group();
		firstgroup.addActor(mStarImage1);
		firstgroup.addActor(mStarImage1Gold);
		firsttable.add(firstgroup).expand().fill().left();
		metergroup.addActor(firsttable);
		
		/////////////////
		// Second star
		Table secondtable = new Table();
		secondtable.setFillParent(true);
		secondtable.add().expand().fill().left();
		secondtable.add().expand().fill().left();
		Group secondgroup = new Group();
		secondgroup.addActor(mStarImage2);
		secondgroup.addActor(mStarImage2Gold);
		secondtable.add(secondgroup).expand().fill().left();
		metergroup.addActor(secondtable);
		
		/////////////////
		// Third star 
		Table thirdtable = new Table();
		thirdtable.setFillParent(true);
		thirdtable.add().expand().fill().left();
		thirdtable.add().expand().fill().left();
		thirdtable.add().expand().fill().left();
		thirdtable.add().expand().fill().left();
		thirdtable.add().expand().fill().left();
		Group thirdgroup = new Group();
		thirdgroup.addActor(mStarImage3);
		thirdgroup.addActor(mStarImage3Gold);
		thirdtable.add(thirdgroup).expand().fill().center();
		metergroup.addActor(thirdtable);

		
		metertable.add(metergroup).center().expand().fill();
		add(metertable).center().expand().fill();

		// Scaling in X keeps x = 324 of the image fixed, so setPoints shrinks it toward that
		// point.
		mEmptyImage.setOrigin(324, mEmptyImage.getHeight()/2);
		
	}
	
	public void setPointThresholds(long threshold1, long threshold2, long threshold3) {
		mPointThresh1 = threshold1;
		mPointThresh2 = threshold2;
		mPointThresh3 = threshold3;
	}
	
	public void setPoints(long points) {
		
		float scale = 0f;
		
		if (points < mPointThresh1) {
			// Below the first threshold the scale runs from 1 down to 0.5; with thresholds
			// 1000/2000/3000, 500 points gives 0.5 + (0.5 - 0.25) = 0.75.
			scale = 0.5f + (0.5f - ((float)(points)/mPointThresh1)*0.5f);
		} else if (points < mPointThresh2) {
			scale = 0.25f + (0.25f - ((float)(points)/mPointThresh2)*0.25f);
			
			if (mPoints <= mPointThresh1 && !mStarImage1Gold.isVisible()) {
				showStar(0);
				
				// Sound
				if(mSoundPlayer!=null) mSoundPlayer.playSound(SoundKeys.SND_STARSCORE_1);
			}
			
		} else if (points < mPointThresh3) {
			// Falls toward 0 near the third threshold; with it at 3000, 2500 points gives 0.25 -
			// 0.208 ≈ 0.042.
			scale = 0.25f + (-((float)(points)/mPointThresh3)*0.25f);
			
			if (mPoints <= mPointThresh2 && !mStarImage2Gold.isVisible()) {
				
				// Force first star on?
				if (!mStarImage1Gold.isVisible()) {
					// A jump past two thresholds in one call, e.g. 900 to 2100, turns on both
					// earlier stars but plays only the second star's sound.
					showStar(0);
				}
				
				// Show star
				showStar(1);
				
				// Sound
				if(mSoundPlayer!=null) mSoundPlayer.playSound(SoundKeys.SND_STARSCORE_2);
			}
			
		} else {
			
			// Got all three stars!
			if (points >= mPointThresh3 && mPointThresh3 != 0) {
				
				// The nonzero check keeps unset thresholds from awarding stars: with all three at
				// 0 every non-negative total lands here and scale stays 0.
				if (mPoints <= mPointThresh3 && !mStarImage3Gold.isVisible()) {
					
					// Force first star on?
					if (!mStarImage1Gold.isVisible()) {
						showStar(0);
					}
					
					// Force second star on?
					if (!mStarImage2Gold.isVisible()) {
						showStar(1);
					}
					
					// Show final star
					showStar(2);
					
					// Sound
					if(mSoundPlayer!=null) mSoundPlayer.playSound(SoundKeys.SND_STARSCORE_3);
					
				}
			}
		}
				
		mEmptyImage.setScale( scale, sBarScaleY);
		mPoints = points;
	}
	
	/**
	 * Indices other than 0, 1 and 2 do nothing. Each star snaps to scale 0, then fades in over 0.5
	 * s while growing to full size over 1 s with the bouncy interpolation.
	 */
	private void showStar(int starIndex) {
		
		// Show star
		if (starIndex == 0) {
			mStarImage1Gold.setVisible(true);
			mStarImage1Gold.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.parallel(Actions.fadeIn(0.5f), Actions.scaleTo(1f, 1f, 1f, Geometry.bouncyElasticOut))));
		}
		else if (starIndex == 1) {
			mStarImage2Gold.setVisible(true);
			mStarImage2Gold.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.parallel(Actions.fadeIn(0.5f), Actions.scaleTo(1f, 1f, 1f, Geometry.bouncyElasticOut))));
		}
		else if (starIndex == 2) {
			mStarImage3Gold.setVisible(true);
			mStarImage3Gold.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.parallel(Actions.fadeIn(0.5f), Actions.scaleTo(1f, 1f, 1f, Geometry.bouncyElasticOut))));
		}
		
		
	}

	public void reset() {
		
		// Hide stars
		mStarImage1Gold.setVisible(false);
		mStarImage2Gold.setVisible(false);
		mStarImage3Gold.setVisible(false);
		
	}

}
