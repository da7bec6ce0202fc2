package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * 'Particle' that is used in pools.
 */
public class Particle
{
	/**
	 * Pooled particles keep their sprite for life; only the numeric fields are reused per effect.
	 */
	public Sprite	ParticleSprite;
	public float	Alpha;
	public float	VelocityX;		// Distance over time.
	public float	VelocityY;		// Distance over time.
	public float	PositionX;		// The current position.
	public float	PositionY;		// The current position.
	public float	SizeX;			// Initial scale.
	public float	SizeY;			// Initial scale.
	public float	Rotation;		// Current rotation.
	public float	RotationVelocity;// Rotation speed.
	public float	ScaleX;			// Set/Animated scale.
	public float	ScaleY;			// Set/Animated scale.
	/************************* Constructors & Destructors ************************************************************/
	/**
	 * Constructor.
	 * @param sizeX		The base size for the width of the particle.
	 * @param sizeY		The base size for the height of the particle.
	 */
	public Particle(float sizeX, float sizeY)
	{
		SizeX = sizeX;
		SizeY = sizeY;
		ParticleSprite = new Sprite();
		// Origin at the center so scale and rotation act around the middle of the sprite.
		ParticleSprite.setOriginCenter();
	}

	/************************* Utility Methods ***********************************************************************/

	/**
	 * Fills the particle's data with the given other particle's data.
	 * @param other		The referenced particle.
	 */
	public void fill(Particle other)
	{
		// Copies every numeric field but not the sprite, so a pooled particle keeps its own sprite
		// while taking the template's values.
		Alpha = other.Alpha;
		PositionX = other.PositionX;
		PositionY = other.PositionY;
		Rotation = other.Rotation;
		RotationVelocity = other.RotationVelocity;
		ScaleX = other.ScaleX;
		ScaleY = other.ScaleY;
		SizeX = other.SizeX;
		SizeY = other.SizeY;
		VelocityX = other.VelocityX;
		VelocityY = other.VelocityY;
	}

	/************************* Engine Methods ************************************************************************/

	/**
	 * Draws the particle.
	 * @param batch		The particle system's sprite batch.
	 */
	public final void draw(SpriteBatch batch)
	{
		ParticleSprite.draw(batch, this.Alpha);
	}
}
