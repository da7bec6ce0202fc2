/*
 * Static mutable progress shared across screens: current city and level indices, lives and initial
 * powerup types.
 */
package com.velmetor.donutparty.core;

public class StaticDataHelper 
{
	public static int CurrentCityIndex = 0;
	public static int CurrentLevelIndex = 0;
	public static int CurrentLives = 0;
	
	public static int InitialPowerupTypes = 0;
}
