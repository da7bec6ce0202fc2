package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Holds all the particles and data for a particle effect.
 */
public class ParticleSet
{
	public static final int		sMaxParticles	= 5;		// The max amount of particles in an effect.
	public static final float	sDefaultGravity	= 245.0f;	// The default gravity for particle effects.

	public float				Gravity;		// The gravity to apply.
	public boolean				SpinOut;
	public boolean				ShouldScale;
	public float				ScaleX;			// The scale change per second on X.
	public float				ScaleY;			// The scale change per second on Y.
	public float				Lifespan;		// How long the particles are supposed to last.
	public float				TotalTime;
	public Particle[]			Particles;		// All those particles.
	public int					NumParticles;	// The current number of particles in the set.
	public float				RotInc;
	public Texture				Texture;
	public float				Decrement;
	public float				LifespanFrames;
	public boolean 				Glow;

	private int					mCounter;		// This can be a really handy counter.
	private boolean				mIsAlive;

	/************************* Constructors & Destructors ************************************************************/

	/**
	 * Constructor.
	 */
	public ParticleSet()
	{
		// Slots start empty; particles come only from addParticle.
		Particles = new Particle[sMaxParticles];
		NumParticles = 0;
	}

	/**
	 * Constructor.
	 * @param texture The texture of the particle set.
	 * @param lifeSpan The life span of the particles.
	 */
	public ParticleSet(Texture texture, float lifeSpan)
	{
		this();

		Texture = texture;
		Lifespan = lifeSpan;

		reset();
	}

	public final void reset()
	{
		mIsAlive		= false;
		ScaleX			= 1.0f;
		ScaleY			= 1.0f;
		TotalTime		= 0.0f;
		// The number of 16 ms frames in a lifespan; a 1.1 s life gives 68.75.
		LifespanFrames	= Lifespan / 0.016f;
		// Alpha falls from 1 to 0 over the lifespan: with a 0.7 s life it drops about 1.43 per
		// second.
		Decrement		= 1.0f / Lifespan;
		RotInc			= Decrement / 6.0f;
		Gravity			= 0.0f;
	}

	/************************* Utility Methods ***********************************************************************/

	/**
	 * Adds a particle to the set.
	 * @param particle The particle to add.
	 * @return boolean Whether or not the particle was added.
	 */
	public final boolean addParticle(Particle particle)
	{
		if (NumParticles < sMaxParticles)
		{
			// Particles past the cap are refused with false and never stored.
			Particles[NumParticles++] = particle;
			return true;
		}

		return false;
	}

	/**
	 * Gets the particles in the set.
	 * @return Particle[] The particles in this set.
	 */
	public final Particle[] getParticles()
	{
		return Particles;
	}

	/**
	 * Gets whether or not the set of particles is currently "alive."
	 * @return boolean True/false for alive/dead.
	 */
	public final boolean isAlive()
	{
		return mIsAlive;
	}

	/**
	 * Activates the particle set.
	 * @param xOffset		The X offset of the effect in pixels.
	 * @param yOffset		The Y offset of the effect in pixels.
	 * @param xVel			The X velocity of the particles.
	 * @param yVel			The Y velocity of the particles.
	 * @param randomize		Whether or not to randomize the particles.
	 * @param xScaleInc		The amount to increase each particle's scale on X.
	 * @param yScaleInc		The amount to increase each particle's scale on Y.
	 * @param spinOut		Whether or not the particles should rotate out.
	 * @param gravity		How much gravity to apply.
	 */
	public final void activate(float xOffset,
							   float yOffset,
							   float xVel,
							   float yVel,
							   boolean randomize,
							   float xScaleInc,
							   float yScaleInc,
							   boolean spinOut,
							   float gravity)
	{
		for (mCounter = 0; mCounter < NumParticles; ++mCounter)
		{
			Particles[mCounter].ParticleSprite.setRegion(Texture);
			Particles[mCounter].ParticleSprite.setOriginCenter();
			Particles[mCounter].ParticleSprite.setRotation(Particles[mCounter].Rotation);
			Particles[mCounter].ParticleSprite.setSize(Texture.getWidth(), Texture.getHeight());
			// The sprite's top-left corner is placed so the sprite centers on the offset.
			Particles[mCounter].ParticleSprite.setPosition(xOffset - (Particles[mCounter].ParticleSprite.getWidth() / 2.0f), yOffset - (Particles[mCounter].ParticleSprite.getHeight() / 2.0f));
			Particles[mCounter].PositionX = xOffset - (Particles[mCounter].ParticleSprite.getWidth() / 2.0f);
			Particles[mCounter].PositionY = yOffset - (Particles[mCounter].ParticleSprite.getHeight() / 2.0f);
			Particles[mCounter].ScaleX = Particles[mCounter].SizeX;
			Particles[mCounter].ScaleY = Particles[mCounter].SizeY;
			Particles[mCounter].ParticleSprite.setScale(Particles[mCounter].ScaleX, Particles[mCounter].ScaleY);

			// if randomization is on, let's have a play!
			if (randomize)
			{
				// Both velocity axes are drawn from the same range between the two values given,
				// not one range for each axis.
				float maxVel = Math.max(xVel, yVel);
				float minVel = Math.min(xVel, yVel);
				Particles[mCounter].VelocityX = Utilities.sRandom.nextFloat() * (maxVel - minVel) + minVel;
				Particles[mCounter].VelocityY = Utilities.sRandom.nextFloat() * (maxVel - minVel) + minVel;
				Particles[mCounter].Rotation = Utilities.sRandom.nextFloat() * 360.0f;
				Particles[mCounter].ParticleSprite.setRotation(Particles[mCounter].Rotation);
			}
			else
			{
				Particles[mCounter].VelocityX = xVel;
				Particles[mCounter].VelocityY = yVel;
			}
		}
		Gravity = gravity;
		ScaleX = xScaleInc;
		ScaleY = yScaleInc;
		// Scaling is skipped each frame when neither rate is set.
		ShouldScale = ScaleX != 0 || ScaleY != 0;
		SpinOut = spinOut;
		mIsAlive = true;
	}

	/************************* Engine Methods ************************************************************************/

	/**
	 * Updates the particle set.
	 * @param deltaTime The amount of time that's passed since the last frame.
	 */
	public final void update(float deltaTime)
	{
		// A set dies one frame after its time passes the lifespan, or once something else marks it
		// dead.
		if (TotalTime > Lifespan || !mIsAlive)
		{
			TotalTime = 0.0f;
			mIsAlive = false;
			return;
		}

		TotalTime += deltaTime;

		for (mCounter = 0; mCounter < NumParticles; ++mCounter)
		{
			if (ShouldScale)
			{
				Particles[mCounter].ScaleX += (ScaleX * deltaTime);
				Particles[mCounter].ScaleY += (ScaleY * deltaTime);

				Particles[mCounter].ParticleSprite.setScale(Particles[mCounter].ScaleX, Particles[mCounter].ScaleY);

				// A set dies as soon as any particle's scale reaches zero or below.
				if (Particles[mCounter].ScaleX <= 0 || Particles[mCounter].ScaleY <= 0) ShouldScale = false;
				if (Particles[mCounter].ScaleX <= 0 || Particles[mCounter].ScaleY <= 0) mIsAlive = false;
			}

			if (Particles[mCounter].Alpha > 0)
			{
				Particles[mCounter].Alpha -= (deltaTime * Decrement);
				if (Particles[mCounter].Alpha <= 0)
				{
					Particles[mCounter].Alpha = 0;
					// Alpha reaching zero on any one particle ends the whole set.
					mIsAlive = false;
				}
			}

			if (Particles[mCounter].VelocityX != 0 || Particles[mCounter].VelocityY != 0)
			{
				Particles[mCounter].PositionX += (Particles[mCounter].VelocityX * deltaTime);
				Particles[mCounter].PositionY += (Particles[mCounter].VelocityY * deltaTime);

				Particles[mCounter].ParticleSprite.setPosition(Particles[mCounter].PositionX, Particles[mCounter].PositionY);
			}

			// With no gravity, velocity instead decays by 4 percent every frame, so the slowdown
			// depends on frame rate.
			if (Gravity != 0)
				Particles[mCounter].VelocityY -= Gravity * deltaTime;
			else
			{
				Particles[mCounter].VelocityX *= 0.96f;
				Particles[mCounter].VelocityY *= 0.96f;
			}

			if (Particles[mCounter].RotationVelocity != 0)
			{
				Particles[mCounter].Rotation += (Particles[mCounter].RotationVelocity * deltaTime);
				Particles[mCounter].ParticleSprite.setRotation(Particles[mCounter].Rotation);
			}

			// Spin-out speeds up rotation by a fixed step every frame, not per second.
			if (SpinOut)
				Particles[mCounter].RotationVelocity += RotInc;
		}
	}

	/**
	 * Draws the particle set to the screen.
	 * @param batch The sprite batch to draw to.
	 */
	public final void draw(SpriteBatch batch)
	{
		for (mCounter = 0; mCounter < NumParticles; ++mCounter)
		{
			Particles[mCounter].draw(batch);
		}
	}
}
