/*
 * Integer codes for damage kinds, from NONE (0) to APPLE (4); the private constructor prevents
 * instances.
 */
package com.velmetor.donutparty.core;

public class DamageType {
	public static final int NONE = 0;
	public static final int POWDER = 1;
	public static final int ICE = 2;
	public static final int ICE_FINAL = 3;
	public static final int APPLE = 4;
	
	private DamageType() {}
}
