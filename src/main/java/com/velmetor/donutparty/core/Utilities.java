/*
 * Shared constants plus two static helpers, one that clamps an incremented float and one that
 * checks a string for null or zero length.
 */
package com.velmetor.donutparty.core;

import java.util.Random;

public class Utilities 
{
	public static final String sEmptyString = "";
	public static final float sPi_2 = (float)(0.5 * 3.1415926535897932384626433832795);
	public static final Random sRandom = new Random();
	
	// ================================================================================
	// Public methods
	// ================================================================================
	
	public static final float constrict(float x, float dx, float min, float max)
	{
	    // Adds dx before clamping; e.g. x=0.9, dx=0.3 in [0,1] gives 1.2, which is clamped to 1.
	    float result = x + dx;

	    if (result < min)
	    {
	        result = min;
	    }
	    else if (result > max)
	    {
	        result = max;
	    }
	    return result;
	}
	
	public static final boolean isNullOrEmpty(String string)
	{
		return string == null || string.length() == 0;
	}
}
