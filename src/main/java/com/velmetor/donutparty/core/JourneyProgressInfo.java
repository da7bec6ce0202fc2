package com.velmetor.donutparty.core;

import java.util.ArrayList;

// POJO for serializing the progress that the user has made in his/her journey.
public class JourneyProgressInfo
{
    /**
     * The progress JSON uses these field names as keys (UtcTimestamp, Sequence,
     * SkippedCityIndices, CityScores), so renaming a field changes what is read.
     */
    public boolean getIsDirty() { return IsDirty; }
    public void setIsDirty(boolean value) { IsDirty = value; }
    private boolean IsDirty;

    public int getVersion() { return Version; }
    public void setVersion(int value) { Version = value; }
    /**
     * New records start at version 1.
     */
    private int Version = 1;

    // source of this progress info
    public String getFbMeId() { return FbMeId; }
    public void setFbMeId(String value) { FbMeId = value; }
    private String FbMeId;

    public String getPlayGamesMeId() { return PlayGamesMeId; }
    public void setPlayGamesMeId(String value) { PlayGamesMeId = value; }
    private String PlayGamesMeId;

    public long getUtcTimestamp() { return UtcTimestamp; }
    public void setUtcTimestamp(long value) { UtcTimestamp = value; }
    private long UtcTimestamp;

    /**
     * A counter that accompanies the UTC timestamp for this progress record.
     */
    public long getSequence() { return Sequence; }
    public void setSequence(long value) { this.Sequence = value; }
    private long Sequence;

    // The url to the json that has the progress data
    public String getProgressJsonUrl() { return ProgressJsonUrl; }
    public void setProgressJsonUrl(String value) { ProgressJsonUrl = value; }
    private String ProgressJsonUrl;

    // Indices to cities that have been skipped over in the journey
    public ArrayList<Integer> getSkippedCityIndices() { return SkippedCityIndices; }
    public void setSkippedCityIndices(ArrayList<Integer> value) { SkippedCityIndices = value; }
    /**
     * Both lists stay null until set. The getters hand out the lists themselves, so changes made
     * through them change this record.
     */
    private ArrayList<Integer> SkippedCityIndices;

    // Level scores, one array per city in the journey.
    public ArrayList<LevelScoreInfo[]> getCityScores() { return CityScores; }
    public void setCityScores(ArrayList<LevelScoreInfo[]> value) {
        this.CityScores = value;
    }
    private ArrayList<LevelScoreInfo[]> CityScores;

}
