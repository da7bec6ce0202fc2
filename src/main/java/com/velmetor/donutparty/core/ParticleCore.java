/*
 * Keeps two preallocated pools of particle sets, one for glowing effects and one for plain ones,
 * and fills them from named templates so effects reuse existing objects.
 * createPreCachedParticleSets must run first to register the templates. activateSet then copies a
 * template's particles into the next free pooled set and starts it at a tile's center. update
 * advances every live set and moves finished ones out of the active range, and draw renders one
 * pool per call, picked by the glow flag. The two pools and their counts are independent of each
 * other.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;

public class ParticleCore
{
	/**
	 * Each pool holds this many sets of ParticleSet.sMaxParticles particles, so the constructor
	 * creates 2 × 243 × 5 = 2430 Particle objects up front; activations beyond 243 live sets in a
	 * pool are dropped.
	 */
	private static final int			sMaxParticleSets = 243;

	private ParticleSet[]				mParticleSets;
	private ParticleSet[]				mGlowingParticleSets;
	/**
	 * Slots from 0 up to this count in mParticleSets are live; update keeps them packed at the
	 * front by swapping dead sets past the count.
	 */
	private int							mNumActiveSets;
	private int							mNumActiveGlowingSets;
	/**
	 * Capacity 14 matches the number of templates registered in createPreCachedParticleSets.
	 */
	private HashMap<String, ParticleSet>mSetTemplates = new HashMap<String, ParticleSet>(14);
	/**
	 * Shared loop index for update and draw; because it is a field, neither loop may call the
	 * other or be re-entered while running.
	 */
	private int							mCounter; // The most multi-purpose "counter" around!!!

	/************************* Constructors & Destructors ************************************************************/

	/**
	 * Constructor.
	 */
	public ParticleCore()
	{
		// Set up the glowing particles
		mGlowingParticleSets = new ParticleSet[sMaxParticleSets];
		for (int i = 0; i < sMaxParticleSets; i++)
		{
			mGlowingParticleSets[i] = new ParticleSet();
			// Filling with addParticle gives every pooled set its full array of Particle objects;
			// NumParticles is then put back to 0 so the set counts as empty while keeping those
			// objects for activateSet to overwrite.
			for (int x = 0; x < ParticleSet.sMaxParticles; x++)
				mGlowingParticleSets[i].addParticle(new Particle(0.0f, 0.0f));
			mGlowingParticleSets[i].NumParticles = 0;
		}

		// Set up the non-glowing particles
		mParticleSets = new ParticleSet[sMaxParticleSets];
		for (int i = 0; i < sMaxParticleSets; i++)
		{
			mParticleSets[i] = new ParticleSet();
			for (int x = 0; x < ParticleSet.sMaxParticles; x++)
				mParticleSets[i].addParticle(new Particle(0.0f, 0.0f));
			mParticleSets[i].NumParticles = 0;
		}

		mNumActiveGlowingSets = 0;
		mNumActiveSets = 0;
	}

	/************************* Utility Methods ***********************************************************************/

	/**
	 * Creates the pre-cached particle set templates.
	 * @param game			The master Game class.
	 */
	public final void createPreCachedParticleSets(DonutParty game)
	{
		// The second argument is the lifespan in deltaTime units; reset derives the fade rate
		// 1/Lifespan from it, so boom's 1.1 fades alpha by about 0.91 per unit and reaches 0 near
		// the end of its life.
		ParticleSet boom			= new ParticleSet(game.getTexture("effects/effect_explosion.png"),		1.1f);
		ParticleSet littleStars		= new ParticleSet(game.getTexture("effects/sparkle.png"),				0.7f);
		ParticleSet stars			= new ParticleSet(game.getTexture("effects/sparkle.png"),				0.9f);
		ParticleSet starFlares		= new ParticleSet(game.getTexture("effects/effect_sparkle2.png"),		1.1f);
		ParticleSet starDots		= new ParticleSet(game.getTexture("effects/effect_sparkle3.png"),		1.3f);
		ParticleSet lineSparkleH	= new ParticleSet(game.getTexture("effects/effect_sparkle_line.png"),	1.3f);
		ParticleSet lineSparkleV	= new ParticleSet(game.getTexture("effects/effect_sparkle_line.png"),	1.3f);
		ParticleSet bigStars		= new ParticleSet(game.getTexture("effects/sparkle.png"),				1.75f);
		ParticleSet iceShards		= new ParticleSet(game.getTexture("obstacles/obstacle_ice_shard.png"),	1.6f);
		ParticleSet iceSnowflake	= new ParticleSet(game.getTexture("obstacles/obstacle_ice_snowflake.png"),2.5f);
		ParticleSet powder1			= new ParticleSet(game.getTexture("obstacles/obstacle_powder_spray1.png"),1.25f);
		ParticleSet powder2			= new ParticleSet(game.getTexture("obstacles/obstacle_powder_spray2.png"), 2.0f);
		ParticleSet sprinkles		= new ParticleSet(game.getTexture("obstacles/obstacle_sprinkles_spray.png"), 3.0f);
		ParticleSet sparkles		= new ParticleSet(game.getTexture("effects/sparkle.png"),				1.2f);
		ParticleSet appleBits		= new ParticleSet(game.getTexture("obstacles/apple_bits.png"),				1.6f);
		Particle particle;

		// Glow only decides which pool activateSet uses for copies of this template; ParticleSet
		// leaves it false unless it is set here.
		boom.Glow = true;

		for (int x = 0; x < 1; x++) // The explosion effect.
		{
			particle = new Particle(1.0f, 1.0f);
			boom.addParticle(particle);
		}

		powder1.Glow = true;

		for (int x = 0; x < 4; x++) // The first powder spray.
		{
			particle = new Particle(2.5f, 2.5f);
			// Rotation speed, in degrees per deltaTime unit, grows with the index: 52.5, 105,
			// 157.5 and 210 for the four particles.
			particle.RotationVelocity = 0.0525f * (x + 1) * 1000.0f;
			particle.Alpha = 0.8f;
			powder1.addParticle(particle);
		}

		powder2.Glow = true;
		for (int x = 0; x < 2; x++) // The second powder spray.
		{
			particle = new Particle(2.5f, 2.5f);
			particle.RotationVelocity = 0.0325f * (x + 1) * 1000.0f;
			powder2.addParticle(particle);
		}

		sprinkles.Glow = false;

		for (int x = 0; x < 3; x++) // The sprinkles spray.
		{
			particle = new Particle(0.9f, 0.9f);
			// With x from 0 to 2 this gives 123.75, 165 and 206.25 degrees per unit.
			particle.RotationVelocity = 0.0275f * (x + 3) * 1500.0f;
			sprinkles.addParticle(particle);
		}

		littleStars.Glow = true;

		for (int x = 0; x < 1; x++) // Little stars used for various effects.
		{
			// Sizes fall in [0.75, 1.6); they are drawn once here and fill copies them unchanged,
			// so every activation of this template repeats the same sizes.
			float particleSize = .85f * Utilities.sRandom.nextFloat() + 0.75f;
			particle = new Particle(particleSize, particleSize);
			particle.RotationVelocity = 0.02f * (x + 1) * 1000.0f;
			littleStars.addParticle(particle);
		}

		stars.Glow = true;

		for (int x = 0; x < 2; x++) // Stars used for various effects.
		{
			// Sizes fall in [0.75, 2.5).
			float particleSize = 1.75f * Utilities.sRandom.nextFloat() + 0.75f;
			particle = new Particle(particleSize, particleSize);
			particle.RotationVelocity = 0.045f * (x + 1) * 1000.0f;
			stars.addParticle(particle);
		}

		starFlares.Glow = true;

		for (int x = 0; x < 2; x++) // Little sparkles used for various effects.
		{
			// Sizes fall in [0.35, 1.15).
			float particleSize = 0.8f * Utilities.sRandom.nextFloat() + 0.35f;
			particle = new Particle(particleSize, particleSize);
			particle.RotationVelocity = 0.02f * (x + 1) * 1000.0f;
			starFlares.addParticle(particle);
		}

		starDots.Glow = true;

		for (int x = 0; x < 3; x++) // Little dots used for various effects.
		{
			// Sizes fall in [0.1, 1.05).
			float particleSize = 0.95f * Utilities.sRandom.nextFloat() + 0.1f;
			particle = new Particle(particleSize, particleSize);
			particle.RotationVelocity = 0.01f * (x + 1) * 1000.0f;
			starDots.addParticle(particle);
		}

		lineSparkleH.Glow = true;

		for (int x = 0; x < 1; x++) // The vertical line sparkles.
		{
			// A SizeX of 0.01 becomes the starting X scale in activate, squashing the texture into
			// a thin line at full height.
			particle = new Particle(0.01f, 1.0f);
			particle.Rotation = 0.0f;
			particle.RotationVelocity = 0.0f;
			lineSparkleH.addParticle(particle);
		}

		lineSparkleV.Glow = true;

		for (int x = 0; x < 1; x++) // The horizontal line sparkles.
		{
			particle = new Particle(0.01f, 1.0f);
			particle.Rotation = 90.0f;
			particle.RotationVelocity = 0.0f;
			lineSparkleV.addParticle(particle);
		}

		bigStars.Glow = true;

		for (int x = 0; x < 5; x++) // Stars used for various effects.
		{
			// Sizes fall in [0.2, 0.5).
			float particleSize = 0.3f * Utilities.sRandom.nextFloat() + 0.2f;
			particle = new Particle(particleSize, particleSize);
			particle.RotationVelocity = 0.012f * (x + 1) * 1000.0f;
			bigStars.addParticle(particle);
		}

		// ice shard particle
		for (int x = 0; x < 2; x++)
		{
			// iceShards never has Glow set, so it stays false and its copies go to the plain pool;
			// appleBits below is the same.
			particle = new Particle(0.75f, 0.75f);
			particle.RotationVelocity = 0.02f * (x + 1) * 1000.0f;
			iceShards.addParticle(particle);
		}

		// ice snowflake particle
		iceSnowflake.Glow = true;
		for (int x = 0; x < 1; x++)
		{
			particle = new Particle(1.0f, 1.0f);
			// A constant 45 degrees per unit.
			particle.RotationVelocity = 45.0f;
			iceSnowflake.addParticle(particle);
		}

		sparkles.Glow = false;

		for (int x = 0; x < 4; x++) // Sparkles of random sizes.
		{
			float sparkleSize = Utilities.sRandom.nextFloat() * 4.5f + 1.0f;

			particle = new Particle(sparkleSize, sparkleSize);
			sparkles.addParticle(particle);
		}
		
		// Apple bits particles!
		for (int x = 0; x < 1; x++)
		{
			particle = new Particle(1.0f, 1.0f);
			particle.RotationVelocity = 0.1f * (x + 1) * 1000.0f;
			appleBits.addParticle(particle);
		}

		// These keys are the exact, case-sensitive names activateSet looks up.
		mSetTemplates.put("LittleStars",	littleStars);
		mSetTemplates.put("Stars",			stars);
		mSetTemplates.put("StarDots",		starDots);
		mSetTemplates.put("StarFlares",		starFlares);
		mSetTemplates.put("BigStars",		bigStars);
		mSetTemplates.put("IceShards",		iceShards);
		mSetTemplates.put("Snowflake",		iceSnowflake);
		mSetTemplates.put("Powder1",		powder1);
		mSetTemplates.put("Powder2",		powder2);
		mSetTemplates.put("Sprinkle",		sprinkles);
		mSetTemplates.put("LineSparkleH",	lineSparkleH);
		mSetTemplates.put("LineSparkleV",	lineSparkleV);
		mSetTemplates.put("Boom",			boom);
		mSetTemplates.put("AppleBits",		appleBits);
	}

	/**
	 * Activates a particle set.
	 * @param setTemplate	The particle set to use.
	 * @param xPos			The game grid tile X position.
	 * @param yPos			The game grid tile Y position.
	 * @param xVel			The X velocity.
	 * @param yVel			The Y velocity.
 	 * @param randomize		Should the particles be random or should they unite?
	 * @param xScaleInc		How much to scale on the X plane.
	 * @param yScaleInc		How much to scale on the Y plane.
	 * @param spinOut		Should the particles spin out?
	 * @param gravity		What is the gravity to apply?
	 */
	public final void activateSet(String setTemplate, float xPos, float yPos, float xVel, float yVel, boolean randomize, float xScaleInc, float yScaleInc, boolean spinOut, float gravity)
	{
		// setTemplate must be a key registered in createPreCachedParticleSets; HashMap.get returns
		// null for any other name, and reading Glow then throws.
		ParticleSet template = mSetTemplates.get(setTemplate);

		if (template.Glow)
		{
			// When all 243 glowing sets are live the request is dropped with no signal to the
			// caller.
			if (mNumActiveGlowingSets >= sMaxParticleSets)
				return; // The pool is full.

			// xPos and yPos are a tile's corner in pixels; adding half the grid dimension centers
			// the effect on that tile.
			float xOffset = xPos + (PlayScreen.sGridPixelDimension / 2.0f);
			float yOffset = yPos + (PlayScreen.sGridPixelDimension / 2.0f);
			// The requested scale growth is multiplied by the tile dimension over the texture
			// size, halved, so the increment is relative to the texture's size rather than raw
			// texture scale.
			xScaleInc *= (PlayScreen.sGridPixelDimension / template.Texture.getWidth() / 2.0f);
			yScaleInc *= (PlayScreen.sGridPixelDimension / template.Texture.getHeight() / 2.0f);

			// get the particles ready!
			mGlowingParticleSets[mNumActiveGlowingSets].Lifespan	= template.Lifespan;
			mGlowingParticleSets[mNumActiveGlowingSets].reset();
			mGlowingParticleSets[mNumActiveGlowingSets].Glow		= template.Glow;
			// reset zeroes Gravity, so it is restored here; activate assigns it again.
			mGlowingParticleSets[mNumActiveGlowingSets].Gravity		= gravity;
			mGlowingParticleSets[mNumActiveGlowingSets].Texture		= template.Texture;
			mGlowingParticleSets[mNumActiveGlowingSets].NumParticles= 0;
			mGlowingParticleSets[mNumActiveGlowingSets].TotalTime	= 0;

			Particle[] particles = template.getParticles();
			// Template sets hold at most sMaxParticles particles, the count every pooled set was
			// filled with, so Particles[i] always exists; fill copies only the numeric fields, so
			// the sprite's texture, origin and size are set separately, and alpha starts at full.
			for (int i = 0; i < template.NumParticles; i++)
			{
				mGlowingParticleSets[mNumActiveGlowingSets].Particles[i].fill(particles[i]);
				mGlowingParticleSets[mNumActiveGlowingSets].Particles[i].Alpha = 1.0f;
				mGlowingParticleSets[mNumActiveGlowingSets].Particles[i].ParticleSprite.setRegion(template.Texture);
				mGlowingParticleSets[mNumActiveGlowingSets].Particles[i].ParticleSprite.setOriginCenter();
				mGlowingParticleSets[mNumActiveGlowingSets].Particles[i].ParticleSprite.setSize(template.Texture.getWidth(), template.Texture.getHeight());
			}
			// Only the first NumParticles pooled particles are updated and drawn, so leftovers
			// from a larger earlier effect in this slot are ignored.
			mGlowingParticleSets[mNumActiveGlowingSets].NumParticles = template.NumParticles;

			// add this to the active glowing sets!
			mGlowingParticleSets[mNumActiveGlowingSets].activate(xOffset,
					yOffset,
					xVel,
					yVel,
					randomize,
					xScaleInc,
					yScaleInc,
					spinOut,
					gravity);
			// The set counts as live only after activate has marked it alive, placing it inside
			// the range update walks.
			++mNumActiveGlowingSets;
		}
		else
		{
			// Mirrors the glowing branch for the plain pool; each pool fills up on its own, so a
			// full glowing pool does not block plain effects.
			if (mNumActiveSets >= sMaxParticleSets)
				return; // The pool is full.

			float xOffset = xPos + (PlayScreen.sGridPixelDimension / 2.0f);
			float yOffset = yPos + (PlayScreen.sGridPixelDimension / 2.0f);
			xScaleInc *= (PlayScreen.sGridPixelDimension / template.Texture.getWidth() / 2.0f);
			yScaleInc *= (PlayScreen.sGridPixelDimension / template.Texture.getHeight() / 2.0f);

			// get the particles ready!
			mParticleSets[mNumActiveSets].Lifespan		= template.Lifespan;
			mParticleSets[mNumActiveSets].reset();
			mParticleSets[mNumActiveSets].Glow			= template.Glow;
			mParticleSets[mNumActiveSets].Gravity		= gravity;
			mParticleSets[mNumActiveSets].Texture		= template.Texture;
			mParticleSets[mNumActiveSets].NumParticles	= 0;
			mParticleSets[mNumActiveSets].TotalTime		= 0;

			Particle[] particles = template.getParticles();
			for (int i = 0; i < template.NumParticles; i++)
			{
				mParticleSets[mNumActiveSets].Particles[i].fill(particles[i]);
				mParticleSets[mNumActiveSets].Particles[i].Alpha = 1.0f;
				mParticleSets[mNumActiveSets].Particles[i].ParticleSprite.setRegion(template.Texture);
				mParticleSets[mNumActiveSets].Particles[i].ParticleSprite.setOriginCenter();
				mParticleSets[mNumActiveSets].Particles[i].ParticleSprite.setSize(template.Texture.getWidth(), template.Texture.getHeight());
			}
			mParticleSets[mNumActiveSets].NumParticles = template.NumParticles;

			// add this to the active sets!
			mParticleSets[mNumActiveSets].activate(xOffset,
					yOffset,
					xVel,
					yVel,
					randomize,
					xScaleInc,
					yScaleInc,
					spinOut,
					gravity);
			++mNumActiveSets;
		}
	}

	/************************* Engine Methods ************************************************************************/

	/**
	 * Updates the particle sets.
	 * @param deltaTime		The time between current and last frames.
	 */
	public final void update(float deltaTime)
	{
		// The counter only advances past live sets; a dead set is swapped with the last live one
		// and the count shrinks, leaving the index in place so the swapped-in set is checked next.
		// With live sets A, B, C and B dead at index 1, the array becomes A, C, B with count 2,
		// and C is examined at index 1.
		for (mCounter = 0; mCounter < mNumActiveSets;)
		{
			// isAlive is read before update, so a set that dies during this frame's update stays
			// in the active range, and is drawn, until the next call.
			if (mParticleSets[mCounter].isAlive())
			{
				mParticleSets[mCounter].update(deltaTime);
				++mCounter;
			}
			else
			{
				ParticleSet temp = mParticleSets[mNumActiveSets - 1];
				mParticleSets[mNumActiveSets - 1] = mParticleSets[mCounter];
				mParticleSets[mCounter] = temp;
				--mNumActiveSets;
			}
		}
		// Same swap-removal for the glowing pool.
		for (mCounter = 0; mCounter < mNumActiveGlowingSets;)
		{
			if (mGlowingParticleSets[mCounter].isAlive())
			{
				mGlowingParticleSets[mCounter].update(deltaTime);
				++mCounter;
			}
			else
			{
				ParticleSet temp = mGlowingParticleSets[mNumActiveGlowingSets - 1];
				mGlowingParticleSets[mNumActiveGlowingSets - 1] = mGlowingParticleSets[mCounter];
				mGlowingParticleSets[mCounter] = temp;
				--mNumActiveGlowingSets;
			}
		}
	}

	/**
	 * Draws the particle sets.
	 * @param batch The sprite batch to draw to.
	 * @param glow True/false whether or not it's drawing the glowing sets.
	 */
	public final void draw(SpriteBatch batch, boolean glow)
	{
		// Each call draws a single pool in array order, which after swap-removals is not the order
		// the effects were activated in; both flags are needed each frame to show every effect.
		if (glow)
		{
			for (mCounter = 0; mCounter < mNumActiveGlowingSets; ++mCounter)
				mGlowingParticleSets[mCounter].draw(batch);
		}
		else
		{
			for (mCounter = 0; mCounter < mNumActiveSets; ++mCounter)
				mParticleSets[mCounter].draw(batch);
		}
	}
}
