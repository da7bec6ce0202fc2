/*
 * Runtime description of one city. Identity, asset paths, star threshold and tagline are fixed in
 * the constructor, while two flags, enabled and skipped, are changed later through setters and
 * both start false. Levels are appended with addLevel and read back by position in insertion
 * order, so getLevelAt(i) returns the i-th added level. An out-of-range index makes ArrayList.get
 * throw IndexOutOfBoundsException.
 */
package com.velmetor.donutparty.core;

import java.util.ArrayList;

public class CityInfo
{
	public CityInfo(String cityId, int index, String name, String imgFilePath, String lockedNameImgFilePath, 
			int minStars, String animatedImgFilePath, double animatedImgWidth, double animatedImgHeight,
			String completedNameImgFilePath, String decalImgFilePath, String tagline)
	{
		mCityIndex = index;
		mCityId = cityId;
		mCityName = name;
		mDecalImgFilePath = decalImgFilePath;
		mMinStars = minStars;
		mImageFilePath = imgFilePath;
		// The parameter named lockedNameImgFilePath is the value getNameImgFilePath returns.
		mNameImgFilePath = lockedNameImgFilePath;
		mCompletedNameImgFilePath = completedNameImgFilePath;
		mAnimatedImgFilePath = animatedImgFilePath;
		mAnimatedImgWidth = animatedImgWidth;
		mAnimatedImgHeight = animatedImgHeight;
		mTagline = tagline;
		
		// Starts empty; getNumLevels is 0 until addLevel is called.
		mLevels = new ArrayList<LevelInfo>();
	}
	
	public String getDecalImgFilePath() { return mDecalImgFilePath; }

	public boolean getEnabled() { return mEnabled; }

	public void setEnabled(boolean value) { mEnabled = value; }
	
	public boolean getSkipped() { return mSkipped; }

	public void setSkipped(boolean value) { mSkipped = value; }

	public int getMinStars() { return mMinStars; }

	public String getId() { return mCityId; }
	
	public String getImageFilePath() { return mImageFilePath; }
	
	public String getNameImgFilePath() { return mNameImgFilePath; }
	
	public String getCompletedNameImgFilePath() { return mCompletedNameImgFilePath; }
	
	public String getAnimatedImgFilePath() { return mAnimatedImgFilePath; }
	
	public double getAnimatedImgWidth() { return mAnimatedImgWidth; }
	
	public double getAnimatedImgHeight() { return mAnimatedImgHeight; }
	
	public String getName() { return mCityName; }
	
	public void addLevel(LevelInfo levelInfo) { mLevels.add(levelInfo); }
	
	/**
	 * Valid indices run from 0 to getNumLevels() - 1.
	 */
	public LevelInfo getLevelAt(int index) { return mLevels.get(index); }
	
	public int getNumLevels() { return mLevels.size(); }
	
	/**
	 * Position passed by the creator; not derived from the level list.
	 */
	public int getIndex() { return mCityIndex; }
	
	public String getTagline() { return mTagline; }
	
	private int mCityIndex;
	
	private String mCityId;

	private String mCityName;
	
	private String mImageFilePath;
	
	private String mNameImgFilePath;
	
	private String mDecalImgFilePath;

	private int mMinStars;
	
	private String mCompletedNameImgFilePath;
	
	private String mAnimatedImgFilePath;
	
	private double mAnimatedImgWidth;

	private double mAnimatedImgHeight;
	
	private String mTagline;
	
	private ArrayList<LevelInfo> mLevels;
	
	private boolean mEnabled = false;
	
	private boolean mSkipped = false;

}
