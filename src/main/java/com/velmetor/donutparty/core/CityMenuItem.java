/*
 * Table row for one city in a menu. It shows the city picture, with a social picture overlaid, on
 * the left, and the name with optional coffee and star counts on the right. setCityInfo loads the
 * picture and rebuilds the layout, and it must run before setAngle, appear or getCityImage produce
 * anything useful. A single StandardTouchListener, created once, reports touches with mIndex to
 * the container. It is attached only while the item is enabled, and setEnabled and setupLayout
 * keep that rule. getPicWidth and getPicHeight return the social picture's preferred size as
 * cached by the last setSocialVisibility call.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class CityMenuItem extends Table implements StandardTouchListener.IStandardTouchGetLostListener 
{	
	public CityMenuItem(DonutParty game, int index, String id, IMenuItemContainer listener, ISoundPlayer soundPlayer)
	{
		mGame = game;
		mIndex = index;
		mId = id;
		mEnabled = false;
		
		mCoffeeTex = new Texture(Gdx.files.internal("ui/coffee_level_small.png"));
		mCoffeeTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mCoffeeImage = new Image(new TextureRegion(mCoffeeTex));
		// Origin at the centre makes the 0.75 scale shrink the icon toward its middle rather than
		// toward a corner.
		mCoffeeImage.setOrigin(mCoffeeImage.getWidth() / 2.0f, mCoffeeImage.getHeight() / 2.0f);
		mCoffeeImage.setScale(0.75f);
		
		mStarTex = new Texture(Gdx.files.internal("ui/star_big.png"));
		mStarTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mStarImage = new Image(new TextureRegion(mStarTex));
		mStarImage.setOrigin(mStarImage.getWidth() / 2.0f, mStarImage.getHeight() / 2.0f);
		mStarImage.setScale(0.75f);
		
        // Created once and re-added to each rebuilt layout group.
        mSocialPic = new SocialPic(mGame);
		
		mEnabled = false;
		setTouchable(Touchable.enabled);
		mSoundPlayer = soundPlayer;
		
		mInputListener = new StandardTouchListener(listener, mIndex, this);
		((StandardTouchListener)mInputListener).setDragTouchOffThresh(10.8f);

        // Starts hidden and fills mPicWidth and mPicHeight for the first time.
        setSocialVisibility(SocialFrameVisibilityType.NONE);
	}
	
	/**
	 * Disposes the previous city texture before loading the new one, so repeated calls do not keep
	 * old textures alive.
	 */
	public final void setCityInfo(String cityImageFilePath, String cityName, String coffeeText, String starText)
	{
		if(mCityTex != null)
		{
			mCityTex.dispose();
		}
		
		mCityName = cityName;
        mCityTex = new Texture(Gdx.files.internal(cityImageFilePath));
        mCityTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        mCityImage = new Image(new TextureRegion(mCityTex));
        mCityImage.setOrigin(Align.center);
        
        mCoffeeText = coffeeText;
        mStarText = starText;
		
		setupLayout();
	}
	
	/**
	 * The XOR fires only on an actual change, so the listener is never added twice: false to true
	 * adds it, true to true does nothing.
	 */
	public final void setEnabled(boolean isEnabled)
	{
		boolean oldEnabled = mEnabled;
		mEnabled = isEnabled;
		
		if(oldEnabled ^ mEnabled)
		{
			if(mEnabled)
			{
				super.addListener(mInputListener);
			}
			else
			{
				super.removeListener(mInputListener);
			}
		}
	}
	
	public final Image getCityImage()
	{
		return mCityImage;
	}
	
	public final Texture getCityTexture()
	{
		return mCityTex;
	}

	public final String getId()
	{
		return mId;
	}
	
	/**
	 * Table.clear() also removes listeners in libGDX, so the touch listener is re-attached here
	 * when the item is enabled.
	 */
	private final void setupLayout()
	{
		clear();
		
		if(mEnabled)
		{
			super.addListener(mInputListener);
		}
		
        Group cityImageGroup = new Group();
        // Matches the cell size so the picture fills its square.
        mCityImage.setSize(216.00002f, 216.00002f);
        cityImageGroup.addActor(mCityImage);
        cityImageGroup.addActor(mSocialPic);
        add(cityImageGroup).size(216.00002f, 216.00002f);

        add().width(18f);
        
        mSocialPic.padRight(15.0f);
        mSocialPic.padTop(15.0f);
			
		Table rightTable = new Table();
		
		// Both counts are needed for the detailed layout; if either is null, only the name is
		// shown, in the brown style.
		if(mCoffeeText != null && mStarText != null)
		{
			int nameLength = 0;
			if (!Utilities.isNullOrEmpty(mCityName))
				nameLength = mCityName.length();
			
			// Names longer than 14 characters use the medium style. For example, a 15-letter name
			// is set in medium and a 14-letter name in large.
			Label nameLabel = new Label(mCityName, nameLength > 14 ?  mGame.tealLabelStyleMedium : mGame.tealLabelStyleLarge);
			nameLabel.setAlignment(Align.left);
			rightTable.add(nameLabel).left().expandX();

			rightTable.row();
			
			Table bottomRow = new Table();
			
			bottomRow.add(mCoffeeImage).left().expand().padLeft(-25.0f);
			Label coffeeLabel = new Label(mCoffeeText, mGame.brownLabelStyleMedium);
			Label starLabel = new Label(mStarText, mGame.brownLabelStyleMedium);
			coffeeLabel.setAlignment(Align.left);
			starLabel.setAlignment(Align.left);
			
			bottomRow.add(coffeeLabel).left().expand();
			bottomRow.add().width(30).left().expand();
			bottomRow.add(mStarImage).left().expand();
			
			bottomRow.add(starLabel).left().expand().padLeft(-15.0f);
			
			rightTable.add(bottomRow).left().expandX();
		}
		else
		{
			Label nameLabel = new Label(mCityName, mGame.brownLabelStyleLarge);
			rightTable.add(nameLabel).left().expandX();
		}
		
		add(rightTable).left().expandX();
		
		pad(10f);
	}
	
	public final float getAngle()
	{
		return mAngle;
	}
	
	/**
	 * Also kept as the target rotation for appear().
	 */
	public final void setAngle(float angleDegrees)
	{
		mAngle = angleDegrees;
		mCityImage.setRotation(angleDegrees);
	}
	
	public final float getPicWidth()
	{
		return mPicWidth;
	}
	
	public final float getPicHeight()
	{
		return mPicHeight;
	}
	
	/**
	 * The picture starts unrotated, transparent and scaled randomly to between 0 and 0.2 on each
	 * axis. After offset seconds it fades in over 1 s, rotates to mAngle over 0.6 s, and scales to
	 * 1 over 1.25 s with elastic easing. With offset 0.5, the fade completes at 1.5 s and the
	 * scale at 1.75 s.
	 */
	public void appear(float offset)
	{
		mCityImage.setRotation(0.0f);
		mCityImage.setScale(Utilities.sRandom.nextFloat() * 0.2f, Utilities.sRandom.nextFloat() * 0.2f);
		
		// getColor returns the actor's own Color, so only its alpha is changed before it is set
		// back.
		Color curColor = mCityImage.getColor();
		curColor.a = 0.0f;
		mCityImage.setColor(curColor);
		
		mCityImage.addAction(Actions.sequence(
				Actions.delay(offset),
				Actions.parallel(
						Actions.fadeIn(1.0f),
						Actions.rotateTo(mAngle, 0.6f), 
						Actions.scaleTo(1.0f, 1.0f, 1.25f, Geometry.gentleElasticOut)
						)
				));
	}
	
	public final void setSocialImageUrl(String imgUrl)
	{
		mSocialPic.setSocialImageUrl(imgUrl);
	}
	
	/**
	 * The preferred size is cached before the visibility changes. MULTI selects the multi frame;
	 * any other type except NONE selects the single frame.
	 */
	public final void setSocialVisibility(SocialFrameVisibilityType type)
	{
		mPicWidth = mSocialPic.getPrefWidth();
		mPicHeight = mSocialPic.getPrefHeight();
		
		if(type != SocialFrameVisibilityType.NONE)
		{ 
			mSocialPic.setVisible(true); 
			mSocialPic.setSocialFrameMulti(type == SocialFrameVisibilityType.MULTI ? true : false);
		}
		else
		{
			mSocialPic.setVisible(false);
		}
		
		// Applied whether or not the picture is visible.
		mSocialPic.setScale(0.75f);
	}
	
	@Override
	public void onGotTouch() 
	{
	}
	
	/**
	 * The click plays only when wasReleased is true; a touch lost any other way stays silent.
	 */
	@Override
	public void onLostTouch(boolean wasReleased) 
	{
		if(wasReleased)
		{
			mSoundPlayer.playSound("sfx/click.ogg");
		}
	}
	
	private Texture mCityTex;
	private Image mCityImage;
	private int mIndex;
	private String mId;
	private String mCityName;
	private String mCoffeeText;
	private String mStarText;
	private boolean mEnabled;
	private ISoundPlayer mSoundPlayer;
	private InputListener mInputListener;
	private float mAngle;
	private float mPicWidth;
	private float mPicHeight;
	private DonutParty mGame;
	private SocialPic mSocialPic;
	private Texture mCoffeeTex;
	private Image mCoffeeImage;
	private Texture mStarTex;
	private Image mStarImage;
}
