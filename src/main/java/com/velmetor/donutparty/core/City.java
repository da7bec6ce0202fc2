/*
 * Plain public-field record of one city's definition: image paths, localized name and tagline
 * keys, level files and required stars.
 */
package com.velmetor.donutparty.core;

public final class City
{
	public double AnimatedImgHeight;
	
	public double AnimatedImgWidth;
	
	public String AnimatedImgFilePath;
	
	public String CompletedNameImgFilePath;
	
	public String DecalImgFilePath;
	
	public String Id;
	
	public String ImageFilePath;
	
	public String NameImgFilePath;
	
	public String NameRsrc;
	
	public String TaglineRsrc;
	
	public String[] LevelFiles;
	
	public int MinStars;
}
