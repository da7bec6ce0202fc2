/*
 * Shows a full-screen, touch-transparent win celebration: a bunting sprite that slides down from
 * the top, fades in and sways, and at the FULL level looping falling confetti and fireworks.
 * load() must run first, since it creates the sprite, confetti and fireworks that the other
 * methods use. appear() and disappear() only set the path end points, fade rate and mMu; act()
 * then advances the bunting each frame and draw() paints it over the children. The fade-out ends
 * by stopping the confetti and removing this actor from its parent.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class WinCelebration extends Table
{
	// ================================================================================
	// Constructors
	// ================================================================================
	
	public WinCelebration(DonutParty game, IGameplayContainer gameplayContainer)
	{
		this.mGame = game;
		this.mContainer = gameplayContainer;
		
		this.setFillParent(true);
		this.setTouchable(Touchable.disabled);
		
		// Nice gradual ease of bunting
		this.mBuntingAppearDelay = 1f;
		this.mAlpha = 0f;
		this.mDAlpha = 2f;
		// An mMu of -1 marks the bunting as idle; act() only moves it while mMu is in [0, 1).
		this.mMu = -1f;
		this.mDMu = 3f;
		
		this.mMoveFromPoint = new Vector2();
		this.mMoveFromPoint2 = new Vector2();
		this.mMoveToTargetPoint = new Vector2();
		this.mMoveToTargetPoint2 = new Vector2();
		this.mPosition = new Vector2();
		this.mShowing = false;
		
		// Runs once the root's 0.2 s fade-out ends; clearing actions stops the endless confetti
		// loops, and remove() detaches this actor, so it stops acting and drawing until it is
		// added to a stage again.
		this.mStopConfettiRunnable = new Runnable()
		{
			@Override
			public void run() 
			{
		    	// Make sure all confetti stops and hides itself
		    	if (mConfettiImages != null)
		    	{
					for (int i = 0; i < mConfettiImages.size(); i++)
					{
			    		mConfettiImages.get(i).clearActions();
					}
		    	}
		    	
            	remove();
			}
		};
	}
	
	// ================================================================================
	// Public methods
	// ================================================================================
	
	public final void load()
	{
		/* BUNTING */
		this.mBuntingSprite = new Sprite(this.mGame.getTexture("ui/bunting_win.png"));
		
		// Scales the bunting uniformly so its width equals the world width; e.g. a 512-wide
		// texture in a 720-wide world gives a factor of 1.40625.
		float scaleFactor = this.mContainer.getWorldWidth() / this.mBuntingSprite.getWidth();
		this.mBuntingSprite.setSize(this.mBuntingSprite.getWidth() * scaleFactor, this.mBuntingSprite.getHeight() * scaleFactor);
		
		// The top edge sits at y=1280, the same resting point appear() slides it down to.
		this.mBuntingSprite.setPosition(0f, 1280f - this.mBuntingSprite.getHeight());
		
		this.mBuntingSkewAmplitude = this.mContainer.getWorldWidth() * 0.035f;
		this.mBuntingSkewFrequency = 2.15f;
		
		/* CONFETTI */
		int numConfetti = sNumConfettis;
		
		this.mConfettiImages = new ArrayList<Image>(numConfetti);
		this.mConfettiX = new ArrayList<Float>(numConfetti);
		
		for (int i = 0; i < numConfetti; i++)
		{
			Image confettiImage = new Image(this.mGame.getTexture(getRandomConfettiTexKey()));
			
			float sizeToSet = 96;
			// Each piece is scaled to a height of 96 with its aspect ratio kept, and its origin is
			// centred so rotation spins it in place.
			float sizeRatio = sizeToSet / confettiImage.getHeight();
			
			confettiImage.setSize(confettiImage.getWidth() * sizeRatio, confettiImage.getHeight() * sizeRatio);
			confettiImage.setOrigin(confettiImage.getX() + confettiImage.getWidth() / 2f, confettiImage.getY() + confettiImage.getHeight() / 2f);
			confettiImage.setScale(0.9f + 0.5f * Utilities.sRandom.nextFloat());
			
			this.mConfettiImages.add(confettiImage);
		}
		
		/* FIREWORKS */
		int numFireworks = sNumFireworks;
		
		this.mFireworks = new ArrayList<Firework>(numFireworks);
		
		for (int i = 0; i < numFireworks; i++)
		{
			Firework firework = new Firework(this.mGame, Firework.FireworkType.COLOR);
			firework.setRadius(0.3f * this.mContainer.getWorldWidth());
			
			this.mFireworks.add(firework);
		}
		
		setupLayout();
	}

	public enum CelebrationLevel
	{
		NORMAL,
		FULL
	}
	
	private CelebrationLevel mLevel;
	
	public final void setLevel(CelebrationLevel level)
	{
		// Ignored while showing, so a new level only takes effect on the next appear(). Until set,
		// mLevel is null, which appear() treats like NORMAL.
		if (!this.mShowing)
		{
			this.mLevel = level;
		}
	}
	
    public final void appear()
    {
    	if (!this.mShowing)
    	{
	    	// Time should begin at 0
	    	this.mTime = 0;
	    	
	    	// First do the fade-in
	    	this.mRootTable.addAction(Actions.sequence(
	    		Actions.alpha(0f),
	    		Actions.fadeIn(0.2f)
	    	));
	    	
	    	// A fade rate of 5 per second takes mAlpha from 0 to 1 in 0.2 s, once the bunting
	    	// delay has passed.
	    	this.mAlpha = 0f;
	    	this.mDAlpha = 5f;
	    	
	    	// The from and target pairs are set identically, so the path stays on x=0 and runs
	    	// from y=1280 down to the resting height.
	    	this.mMoveFromPoint.x = 0f;
	    	this.mMoveFromPoint.y = 1280f;
	    	
	    	this.mMoveFromPoint2.x = 0f;
	    	this.mMoveFromPoint2.y = 1280f;
	    	
	    	this.mMoveToTargetPoint.x = 0f;
	    	this.mMoveToTargetPoint.y = 1280f - this.mBuntingSprite.getHeight();
	    	
	    	this.mMoveToTargetPoint2.x = 0f;
	    	this.mMoveToTargetPoint2.y = 1280f - this.mBuntingSprite.getHeight();
	    	
	    	this.mMu = 0f;
	    	
	    	// Now do the confetti
	    	if (this.mLevel == CelebrationLevel.FULL)
	    	{
		    	for (int i = 0; i < this.mConfettiImages.size(); i++)
		    	{
		    		this.mConfettiImages.get(i).setVisible(true);
		    		
		    		// Each piece waits up to 2 s while transparent, then fades in while spinning
		    		// and looping forever: jump to the top of its column, fall below y=0 over 4 to
		    		// 6 s, pause up to 1 s. The random durations are drawn once here, so each
		    		// piece keeps its own timing on every loop.
		    		this.mConfettiImages.get(i).addAction(Actions.sequence(
		    			Actions.alpha(0f),
		    			Actions.delay(2f * Utilities.sRandom.nextFloat()),
		    			Actions.parallel(
			    			Actions.fadeIn(0.3f),
			    			Actions.forever(Actions.rotateBy(360f, 0.6f + 1.0f * Utilities.sRandom.nextFloat())),
				    		Actions.forever(
				    			Actions.sequence(
					    			Actions.moveTo(this.mConfettiX.get(i), 1280f),
					    			Actions.moveTo(this.mConfettiX.get(i), -this.mConfettiImages.get(i).getHeight(), 4f + 2f * Utilities.sRandom.nextFloat()),
					    			Actions.delay(1f * Utilities.sRandom.nextFloat())
				    			)
				    		)
		    			)
		    		));
		    	}
		    	
		    	// Fireworks
		    	for (int i = 0; i < this.mFireworks.size(); i++)
		    	{
		    		this.mFireworks.get(i).explode(1f + Utilities.sRandom.nextFloat() * 4f);
		    	}
	    	}
	    	else
	    	{
		    	// Make sure all confetti is hidden
		    	for (int i = 0; i < this.mConfettiImages.size(); i++)
		    	{
		    		this.mConfettiImages.get(i).setVisible(false);
		    	}
	    	}
	    	
	    	this.mShowing = true;
    	}
    }
    
    public final void disappear()
    {
    	if (this.mShowing)
    	{
	    	// Now do the fade-out
	    	this.mRootTable.addAction(Actions.sequence(
	    		Actions.fadeOut(0.2f),
	    		Actions.run(this.mStopConfettiRunnable)
	    	));
	    	
	    	// Runs the bunting path in reverse while alpha falls at 5 per second; mTime is not
	    	// reset, so after a full appear the bunting leaves at once instead of waiting out the
	    	// delay.
	    	this.mAlpha = 1f;
	    	this.mDAlpha = -5f;
	    	
	    	this.mMoveFromPoint.x = 0f;
	    	this.mMoveFromPoint.y = 1280f - this.mBuntingSprite.getHeight();
	    	
	    	this.mMoveFromPoint2.x = 0f;
	    	this.mMoveFromPoint2.y = 1280f - this.mBuntingSprite.getHeight();
	    	
	    	this.mMoveToTargetPoint.x = 0f;
	    	this.mMoveToTargetPoint.y = 1280f;
	    	
	    	this.mMoveToTargetPoint2.x = 0f;
	    	this.mMoveToTargetPoint2.y = 1280f;
	    	
	    	this.mMu = 0f;
	    	
	    	this.mShowing = false;
    	}
    }
    
	// ================================================================================
	// Private methods
	// ================================================================================
	
    private final void setupLayout()
    {
    	// Root table
    	this.mRootTable = new Table();
    	this.mRootTable.setFillParent(true);
    	
    	// Create the group
    	Group group = new Group();
    	
    	// Add confetti images to group
    	Image confettiImage;
    	boolean left = true;
    	// Confetti alternate between a left band [0, 0.325W) and a right band [W-0.325W, W); with
    	// W=720 these are [0, 234) and [486, 720), and 13 pieces give 7 left and 6 right.
    	float maxX = 0.325f * this.mContainer.getWorldWidth();
    	float x;
    	
    	for (int i = 0; i < this.mConfettiImages.size(); i++)
    	{
    		x = (left ? 0f : (this.mContainer.getWorldWidth() - maxX)) + maxX * Utilities.sRandom.nextFloat();
    		
    		this.mConfettiX.add(x);
    		confettiImage = this.mConfettiImages.get(i);
    		group.addActor(confettiImage);
    		
    		left = (left ? false : true);
    	}
    	
    	float fireworkX;
    	float fireworkY;
    	
    	for (int i = 0; i < this.mFireworks.size(); i++)
    	{
    		// Fireworks are centred at random within the middle 80% of the width and between y=384
    		// and y=1024.
    		fireworkX = 0.1f * this.mContainer.getWorldWidth() + this.mContainer.getWorldWidth() * 0.8f * Utilities.sRandom.nextFloat();
    		fireworkY = 384f + 640f * Utilities.sRandom.nextFloat();
    		
    		this.mFireworks.get(i).setPosition(fireworkX, fireworkY, Align.center);
    		
    		group.addActor(this.mFireworks.get(i));
    	}

    	// Add root cell
    	this.mRootTable.add(group).center().expand().fill();
    	
    	// Add root to this table
    	add(this.mRootTable).center().expand().fill();
    }
    
    private String getRandomConfettiTexKey()
    {
    	// Picks one of five sprinkle colours with equal odds; nextInt(5) returns 0 to 4, so 4
    	// falls to the yellow branch.
    	int i = Utilities.sRandom.nextInt(5);
    	String texKey;
    	
    	if (i == 0)
    	{
    		texKey = "ui/sprinkle_green.png";
    	}
    	else if (i == 1)
    	{
    		texKey = "ui/sprinkle_pink.png";
    	}
    	else if (i == 2)
    	{
    		texKey = "ui/sprinkle_purple.png";
    	}
    	else if (i == 3)
    	{
    		texKey = "ui/sprinkle_teal.png";
    	}
    	else
    	{
    		texKey = "ui/sprinkle_yellow.png";
    	}
    	
		return texKey;
    }
    
    // ================================================================================
    // Overrides
    // ================================================================================
	
    @Override
    public void act(float delta)
    {
    	super.act(delta);
    	
    	// The edges come from the sprite's position and width rather than from the vertex array,
    	// so the skew is reapplied fresh each frame instead of accumulating.
    	float left = this.mBuntingSprite.getX();
    	float right = this.mBuntingSprite.getX() + this.mBuntingSprite.getWidth();
    	
    	float[] verts = this.mBuntingSprite.getVertices();
    	
    	// sin(mTime * 2.15 * pi/2) - 0.5 ranges over [-1.5, 0.5], so with an amplitude of 25.2 the
    	// offset swings from -37.8 to 12.6, with a period of 4/2.15, about 1.86 s.
    	float skewAmount = (float)((Math.sin(this.mTime * this.mBuntingSkewFrequency * Utilities.sPi_2) - 0.5) * this.mBuntingSkewAmplitude);
    	
    	// Batch.X1 is the X of the first vertex in the sprite's vertex array.
    	verts[Batch.X1] = left + skewAmount;
    	// Only the first and fourth vertices move, which are the bottom corners in a Sprite's
    	// layout, so the lower edge sways while the top edge stays fixed.
    	verts[Batch.X4] = right + skewAmount;
    	
    	// Movement and fading wait until mTime reaches the appear delay, which is 1 s after
    	// appear() resets it.
    	if (this.mTime >= this.mBuntingAppearDelay)
    	{
	    	if (this.mMu >= 0f)
	    	{
	    		if (this.mMu < 1f)
	    		{
		    		// At an mDMu of 3 the move lasts 1/3 s; with delta 0.1, mMu steps 0.3, 0.6,
		    		// 0.9 and then clamps to exactly 1, where it is reset to -1 so the sprite
		    		// stops being repositioned.
		    		this.mMu = Utilities.constrict(this.mMu, this.mDMu * delta, 0f, 1f);
		    		Geometry.BezierInterpolate(this.mPosition, this.mMoveFromPoint, this.mMoveFromPoint2, this.mMoveToTargetPoint, this.mMoveToTargetPoint2, this.mMu);
		    		
		    		this.mBuntingSprite.setPosition(this.mPosition.x, this.mPosition.y);
		    		
		    		if (this.mMu == 1f)
		    		{
		    			this.mMu = -1f;
		    		}
	    		}
	    	}
	    	
	    	if (this.mDAlpha != 0f)
	    	{
	    		this.mAlpha = Utilities.constrict(this.mAlpha, this.mDAlpha * delta, 0f, 1f);
	    		
	    		// Stopping at either bound leaves the fade finished until appear() or disappear()
	    		// sets a new rate.
	    		if (this.mAlpha == 0f || this.mAlpha == 1f)
	    		{
	    			this.mDAlpha = 0f;
	    		}
	    	}
    	}
    	
    	this.mTime += delta;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha)
    {
    	super.draw(batch, parentAlpha);
    	
    	// Bunting
    	if (this.mTime > this.mBuntingAppearDelay)
    	{
    		// The bunting uses mAlpha alone, not parentAlpha, so its fade comes from act() rather
    		// than from the root table's alpha actions.
    		this.mBuntingSprite.draw(batch, this.mAlpha);
    	}

    }
    
	// ================================================================================
    // Members
    // ================================================================================
	
    private DonutParty mGame;
    private IGameplayContainer mContainer;

    private Sprite mBuntingSprite;
    private float mBuntingSkewFrequency;
    private float mBuntingSkewAmplitude;
    
    private float mBuntingAppearDelay;
    
    private ArrayList<Firework> mFireworks;
    
    private float mTime;
    
    private float mAlpha;
    private float mDAlpha;
    
    private float mMu;
    private float mDMu;
    
    private Vector2 mMoveFromPoint;
    private Vector2 mMoveFromPoint2;
    private Vector2 mMoveToTargetPoint;
    private Vector2 mMoveToTargetPoint2;
    private Vector2 mPosition;
    
    private ArrayList<Image> mConfettiImages;
    private ArrayList<Float> mConfettiX;

    private static final int sNumConfettis = 13;
    private static final int sNumFireworks = 9;
	
	private Table mRootTable;
	
    private boolean mShowing;
    
    private Runnable mStopConfettiRunnable;
}
