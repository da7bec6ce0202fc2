/*
 * Wrapper holding the array of city definitions.
 */
package com.velmetor.donutparty.core;

public final class CitySet
{
	public City[] Cities;
}
