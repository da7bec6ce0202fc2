/*
 * Keeps the player's journey through cities and levels. It builds the city and level list from a
 * cities XML file, merges stored or server progress into it, picks the next playable level, and
 * turns the state back into the server's progress layout for saving. loadCitiesData must run
 * before loadUserData or syncFromServer, which throw otherwise. Each local progress change stamps
 * the time, bumps a sequence number and marks the data dirty; saveProgress and syncFromServer then
 * carry that state through the ProgressLoader. The server layout holds the first two local cities
 * in one entry, so updateProgress and reconcileFriendLists split that entry while
 * toSerializationType folds it back.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.velmetor.donutparty.core.DataReader.XmlType;
import com.velmetor.donutparty.core.ProgressLoader.ServerSyncType;
import com.velmetor.donutparty.core.ProgressLoader.SyncResponseData;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The constructor passes this object to its ProgressLoader as the listener, so sync and write
 * results come back through syncFromServerComplete and writeComplete.
 */
public class Journey implements 
    ProgressLoader.IProgressLoaderListener {
    
    /**
     * Returned by loadUserData to tell the caller what, if anything, must be fetched from the
     * server before the local data can be relied on.
     */
    public static enum LocalLoadResult {
        OK,
        ERROR,
        NEED_SYNC_PROGRESS,
        NEED_SYNC_FRIENDS,
        NEED_SYNC_ALL
    };
    
    /**
     * Count of levels kept in local city 0. Later levels of the first file city go to local city
     * 1, and the first server progress entry is split at this same index.
     */
    private static final int sNumDonutSchoolLevels = 10;
    /**
     * Level id built from a local city index and a level index within that city, for example
     * "1_4".
     */
    private static final String sUniqueLevelIdFormat = "%d_%d";
    /**
     * Saved under the "Meta" folder by savePlayState and read back by loadPlayState.
     */
    private static final String sGamePlayStateFileName = "playstate.dat";
    /**
     * 7 * 24 hours in milliseconds, which is 604,800,000. Once an account is logged in, local
     * progress at least this old makes loadUserData ask for a progress sync.
     */
    private static final long 
        sMaxLocalDataAge = TimeUnit.HOURS.toMillis(7 * 24); // 7 DAYS
    
    private DonutParty mGame;
    /**
     * Receives the sync and write completion results forwarded from the ProgressLoader callbacks.
     */
    private IDbfdSyncCompletedListener mCompletedListener;
    
    // level, city data
    private ArrayList<CityInfo> mCitiesList;
    /**
     * Together with mCurrentLevelIndex, this points at the playable level found by enableNextLevel
     * or by the last merge in updateProgress.
     */
    private int mCurrentCityIndex;
    private int mCurrentLevelIndex;
    /**
     * Set only when loadCitiesData has read a non-null city set; loadUserData and syncFromServer
     * throw until it is true.
     */
    private boolean mIsLevelDataLoaded;
    
    // player data
    private boolean mIsProgressDataDirty;
    /**
     * Milliseconds of the last local progress change. syncFromServer sends it to the server unless
     * the data is dirty, in which case it sends 0.
     */
    private long mUtcTimestamp;
    /**
     * Incremented by one on each local progress change and reset to 0 by purgeEverything.
     */
    private long mSequence;
    private boolean mIsUserDataLoaded;

    //facebook data
    private FacebookFriendList mFbFriendList;
    
    // progress loader object and helpers
    private ProgressLoader mProgressLoader;
    /**
     * Set when a server sync is posted and cleared only in syncFromServerComplete, so further sync
     * requests are ignored until that callback has run.
     */
    private boolean mSyncInProgress;
    
    // achievements
    private ArrayList<String> mCityAchievements;
    /**
     * Like the other two lists, this is indexed by local city index, so it needs one entry for
     * each loaded city.
     */
    private ArrayList<String> mCityAchievements2Stars;
    private ArrayList<String> mCityAchievements3Stars;
    
    /**
     * Only sets up the loader and the achievement ids. No level or user data exists until
     * loadCitiesData and then loadUserData are called.
     */
    public Journey(DonutParty game, 
        IDbfdSyncCompletedListener completedListener) {
        mGame = game;
        mProgressLoader = new ProgressLoader(mGame, this);
        mCompletedListener = completedListener;
        mIsLevelDataLoaded = false;
        mIsUserDataLoaded = false;
        
        // Entry i names the achievement for local city i. Entry 0 is the first-levels city and
        // entry 1 is San Diego, following the split made in loadCitiesData.
        mCityAchievements = new ArrayList<String>(6);
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_1");
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_2");
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_3");
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_4");
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_5");
        mCityAchievements.add("ACHIEVEMENT_ID_CITY_6");
        
        mCityAchievements2Stars = new ArrayList<String>(6);
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_1_2STARS");
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_2_2STARS");
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_3_2STARS");
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_4_2STARS");
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_5_2STARS");
        mCityAchievements2Stars.add("ACHIEVEMENT_ID_CITY_6_2STARS");
        
        mCityAchievements3Stars = new ArrayList<String>(6);
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_1_3STARS");
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_2_3STARS");
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_3_3STARS");
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_4_3STARS");
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_5_3STARS");
        mCityAchievements3Stars.add("ACHIEVEMENT_ID_CITY_6_3STARS");
    }
    
    public final FacebookFriendList getFbFriendList() {
        return mFbFriendList;
    }
    
    public final boolean getIsLevelDataLoaded() {
        return mIsLevelDataLoaded;
    }
    
    public final boolean getIsProgressDataDirty() {
        return mIsProgressDataDirty;
    }

    public final boolean getIsUserDataLoaded() {
        return mIsUserDataLoaded;
    }
    
    /**
     * Returns the live list rather than a copy, so callers see, and can change, the same city
     * objects this class merges and serializes.
     */
    public final ArrayList<CityInfo> getCitiesList() {
        return mCitiesList;
    }
    
    public final int getCurrentCityIndex() {
        return mCurrentCityIndex;
    }
    
    public final int getCurrentLevelIndex() {
        return mCurrentLevelIndex;
    }
    
    /**
     * Precondition: the city is enabled, and each of its levels is already completed or skipped. A
     * skipped city lets enableNextLevel move past it even when its star total is below its
     * minimum.
     */
    public void skipCity(int cityIndex) {
        if (!mCitiesList.get(cityIndex).getEnabled()) {
            throw new RuntimeException("cannot skip disabled city");
        }
        for (int i = 0; i < mCitiesList.get(cityIndex).getNumLevels(); i++) {
            LevelInfo curLevel = 
                mCitiesList.get(cityIndex).getLevelAt(i);
            if (!curLevel.getCompleted() && !curLevel.getSkipped()) {
                throw new RuntimeException("cannot skip incomplete city");
            }
        }
        mCitiesList.get(cityIndex).setSkipped(true);
        // The same three steps as in addLevelStats. They mark local progress as newer than the
        // server's, so the next save or sync sends it.
        mUtcTimestamp = TimeUtils.millis();
        mSequence += 1;
        mIsProgressDataDirty = true;
    }
    
    /**
     * Records one level result. Negative stars always throw. A real pass needs a score of at least
     * 0 and at least one star. On an already completed level, a skip throws, and a replay must
     * raise either the score or the stars. For example, old 500 with 2 stars accepts 600 with 2
     * stars but throws for 500 with 2 stars.
     */
    public final void addLevelStats(
        int cityIndex, 
        int levelIndex, 
        long score, 
        int numStars, 
        boolean skipped) {
        LevelInfo level = mCitiesList.get(cityIndex).getLevelAt(levelIndex);
        if (numStars < 0) {
            throw new RuntimeException("numStars");
        }
        
        if (!skipped && (score < 0 || numStars < 1)) {
            throw new RuntimeException("cannot pass a level with score < 0 or stars < 1");
        }
        
        if (level.getCompleted()) {
            if (skipped) {
                throw new RuntimeException("cannot skip completed level: " + cityIndex + "/" + levelIndex);
            } else if (score <= level.getScore() && numStars <= level.getNumStars()) {
                throw new RuntimeException("new score not higher than old score or star level not higher than old star level");
            }
        }
        
        // A non-short-circuit OR of the old and new flags, so a level once skipped stays skipped
        // even after a later real pass.
        level.setSkipped(level.getSkipped() | skipped);
        // A skip stores score -1 and 0 stars and leaves the completed flag unchanged. Only a real
        // pass sets completed.
        if (skipped) {
            level.setScore(-1);
            level.setNumStars(0);
        } else {
            level.setScore(score);
            level.setNumStars(numStars);
            level.setCompleted(true);
        }
        
        mUtcTimestamp = TimeUtils.millis();
        mSequence += 1;
        mIsProgressDataDirty = true;
        
        // Re-checked after every recorded result, so achievements unlock as soon as a city's
        // levels qualify.
        maybeGrantProgressAchievements();
    }
    
    /**
     * Uses the static StaticDataHelper.CurrentLevelIndex, not this object's current level. It
     * moves on only when that index is at or past the last level of the start city and the start
     * city is not the last one. For a 20-level city, index 19 gives start + 1 and index 18 gives
     * start.
     */
    public final int getNextCityIndex(int startCityIndex) {
        int nextCityIndex = startCityIndex;
        if ((StaticDataHelper.CurrentLevelIndex >= 
            (mCitiesList.get(startCityIndex).getNumLevels() - 1)) && 
            startCityIndex < mCitiesList.size() - 1) {
            nextCityIndex = startCityIndex + 1;
        }
        return nextCityIndex;
    }
    
    /**
     * Rebuilds the city list from the XML file, reusing the existing list object. A read failure
     * is rethrown as a RuntimeException carrying only the message. Each file city needs at least
     * one level file.
     */
    public final void loadCitiesData(String citiesDataFileName) {
        if (mCitiesList == null) {
            mCitiesList = new ArrayList<CityInfo>();
        } else {
            mCitiesList.clear();
        }
        
        CitySet citySet = null;
        try {
            citySet = (CitySet)mGame.getDataReader().ReadXml(
                citiesDataFileName, 
                XmlType.CITIES);
        } catch(DataReaderFailedException e) {
            throw new RuntimeException(e.getMessage());
        }
        
        // A null city set leaves the list empty and the loaded flag unchanged.
        if (citySet != null) {
            for (int i = 0; i < citySet.Cities.length; ++i) {
                City city = citySet.Cities[i];
                if (city.LevelFiles == null || city.LevelFiles.length == 0) {
                    throw new RuntimeException("city has no levels (key: " + city.Id + ")");
                }
                // The tagline stays empty unless the city names a non-empty resource key to look
                // up.
                String tagline = "";
                if (city.TaglineRsrc != null && city.TaglineRsrc.length() > 0) {
                    tagline = LanguagesManager.getInstance().getString(city.TaglineRsrc);
                }
                // The first entry in the data file is split into two local cities. Levels 0 to 9
                // stay as donut school, and the rest become San Diego at index 1. Every later file
                // city i is stored at local index i + 1, and its level ids use that index too, for
                // example "3_0" for the file city at i = 2. The first file city must have at least
                // 10 level files, or this throws.
                if (i == 0) {
                    // The first-levels city gets a minimum of 0 stars, so enableNextLevel never
                    // stops at it because of stars.
                    CityInfo cityInfo = new CityInfo(
                        city.Id, 
                        i, 
                        city.NameRsrc, 
                        city.ImageFilePath, 
                        city.NameImgFilePath, 
                        0, 
                        city.AnimatedImgFilePath, 
                        city.AnimatedImgWidth, 
                        city.AnimatedImgHeight, 
                        city.CompletedNameImgFilePath, 
                        city.DecalImgFilePath, 
                        tagline);
                    for (int j = 0; j < sNumDonutSchoolLevels; ++j) {
                        LevelInfo levelInfo = new LevelInfo(
                            city.LevelFiles[j], 
                            String.format(
                                sUniqueLevelIdFormat, 
                                i, 
                                j));
                        cityInfo.addLevel(levelInfo);
                    }
                    mCitiesList.add(cityInfo);
                    
                    // San Diego takes the first file city's id plus "a", and its minimum stars are
                    // that city's MinStars minus 30, floored at 0. For example, 45 gives 15 and 20
                    // gives 0.
                    CityInfo sdCityInfo = new CityInfo(
                        city.Id + "a",
                        i + 1, 
                        "SanDiegoCityName", 
                        "ui/skyline_san_diego", 
                        "ui/city_name_san_diego.png", 
                        Math.max(0, city.MinStars - 30), 
                        "ui/skyline_san_diego_boat.png", 
                        256d, 
                        256d, 
                        "ui/city_name_san_diego_complete.png", 
                        "trophies/decal_san_diego.png", 
                        LanguagesManager.getInstance().getString("SanDiegoCityTagline"));
                    // If the first file city has exactly 10 level files, San Diego is added with
                    // no levels.
                    for (int j = sNumDonutSchoolLevels; j < city.LevelFiles.length; ++j) {
                        LevelInfo levelInfo = new LevelInfo(
                            city.LevelFiles[j], 
                            String.format(
                                sUniqueLevelIdFormat, 
                                i + 1, 
                                j - sNumDonutSchoolLevels));
                        sdCityInfo.addLevel(levelInfo);
                    }
                    mCitiesList.add(sdCityInfo);
                } else {
                    // Later cities keep their own minimum stars from the file.
                    CityInfo cityInfo = new CityInfo(
                        city.Id, 
                        i + 1, 
                        city.NameRsrc, 
                        city.ImageFilePath, 
                        city.NameImgFilePath, 
                        city.MinStars, 
                        city.AnimatedImgFilePath, 
                        city.AnimatedImgWidth, 
                        city.AnimatedImgHeight, 
                        city.CompletedNameImgFilePath, 
                        city.DecalImgFilePath, 
                        tagline);
                    for (int j = 0; j < city.LevelFiles.length; ++j) {
                        LevelInfo levelInfo = new LevelInfo(
                            city.LevelFiles[j], 
                            String.format(
                                sUniqueLevelIdFormat, 
                                i + 1, 
                                j));
                        cityInfo.addLevel(levelInfo);
                    }
                    mCitiesList.add(cityInfo);
                }
            }
            mIsLevelDataLoaded = true;
        }
    }
    
    /**
     * Walks cities in order. The first city always gets level 0 enabled, along with the city
     * itself. In each city the first level that is neither completed nor skipped is enabled, along
     * with its city, and becomes the current level, which ends the walk. Otherwise the city's own
     * stars are summed. If they are below its minimum and the city is not skipped, the walk stops
     * without touching later cities. If no playable level is found, the current indices keep their
     * old values.
     */
    public final void enableNextLevel() {
        int totalStars = 0;
        int curCityIndex = 0;
        if (mCitiesList.size() > 0) {
            boolean done = false;
            boolean isFirstCity = true;
            for (int i = 0; i < mCitiesList.size(); ++i) {
                done = false;
                CityInfo city = mCitiesList.get(i);
                totalStars = 0;
                if (isFirstCity && city.getNumLevels() > 0) {
                    city.getLevelAt(0).setEnabled(true);
                    city.setEnabled(true);
                }
                for (int j = 0; j < city.getNumLevels(); ++j) {
                    LevelInfo curInfo = city.getLevelAt(j);
                    if (!curInfo.getCompleted() && !curInfo.getSkipped()) {
                        curInfo.setEnabled(true);
                        city.setEnabled(true);
                        done = true;
                        
                        mCurrentCityIndex = curCityIndex;
                        mCurrentLevelIndex = j;
                        
                        break;
                    }
                    totalStars += curInfo.getNumStars();
                    if (done) {
                        break;
                    }
                }
                // For example, a finished city with 25 stars and a minimum of 30 stops the walk
                // here unless the city was skipped. With 30 or more stars, the walk goes on to the
                // next city.
                if (done || (totalStars < city.getMinStars() && !city.getSkipped())) {
                    break;
                }
                // Always equal to i + 1 after this step, so the current city index matches the
                // list index.
                curCityIndex++;
                isFirstCity = false;
            }
        }
    }
    
    /**
     * Loads local progress and friends, checks that they belong to the accounts now signed in,
     * merges the progress into the city list, and says what still has to be synced.
     */
    public final LocalLoadResult loadUserData() {
        if (!mIsLevelDataLoaded) {
            throw new RuntimeException("must load level data first");
        }
        
        LocalLoadResult result = LocalLoadResult.OK;
        FacebookDataBundle fbBundle = mGame.getFacebookDataBundle();
        JourneyProgressInfo progressData = 
            (JourneyProgressInfo) mProgressLoader.readUserProgressLocal();
        // True only when a Facebook bundle exists and the stored progress carries a Facebook id. A
        // bundle with no stored id is caught by the missing-id check below.
        boolean fbLoggedIn = fbBundle != null && !Utilities.isNullOrEmpty(progressData.getFbMeId());
        boolean gpLoggedIn = mGame.isPlayGamesConnected();
        boolean fbIdsMatch = true;
        boolean gpIdsMatch = true;
        
        if (fbLoggedIn && progressData.getFbMeId().toLowerCase().
            compareTo(fbBundle.getId().toLowerCase()) != 0) {
            fbIdsMatch = false;
        }
        if (gpLoggedIn) {
            // A mismatch is counted only when both the stored id and the current Play Games id are
            // present.
            if (!Utilities.isNullOrEmpty(progressData.getPlayGamesMeId()) && mGame != null && mGame.getPlayGamesId() != null) {
                // Both ids are lower-cased, as the Facebook ids are above.
                if (progressData.getPlayGamesMeId().toLowerCase().
                    compareTo(mGame.getPlayGamesId().toLowerCase()) != 0) {
                    gpIdsMatch = false;
                }
            }
        }

        // If either signed-in account differs from the ids in the stored progress, that progress
        // belongs to someone else. The file is deleted and the in-memory copy is emptied, with
        // timestamp 0, so the merge below starts from empty cities.
        if (fbLoggedIn || gpLoggedIn) {
            if (!fbIdsMatch || !gpIdsMatch) {
                mProgressLoader.deleteLocalProgress();
                progressData.setFbMeId(null);
                progressData.setPlayGamesMeId(null);
                progressData.getCityScores().clear();
                progressData.getSkippedCityIndices().clear();
                progressData.setIsDirty(false);
                progressData.setUtcTimestamp(0);
                result = LocalLoadResult.NEED_SYNC_PROGRESS;
            } else {
                // For example, matching ids with progress stamped 8 days ago need a sync, while 2
                // days ago leaves OK.
                if (TimeUtils.timeSinceMillis(progressData.getUtcTimestamp()) >= sMaxLocalDataAge) {
                    result = LocalLoadResult.NEED_SYNC_PROGRESS;
                }
            }
        }
        
        // A signed-in account with no id stored in the progress forces a progress sync, whatever
        // was decided above.
        if ((fbBundle != null && 
             Utilities.isNullOrEmpty(progressData.getFbMeId())) || 
            (gpLoggedIn && 
             Utilities.isNullOrEmpty(progressData.getPlayGamesMeId()))) {
            result = LocalLoadResult.NEED_SYNC_PROGRESS;
            Gdx.app.log("LOAD", "setting result to need sync progress due to missing id");
        }
        
        // Runs even after the copy was emptied. With no city scores, updateProgress enables only
        // the first level before enableNextLevel runs.
        updateProgress(progressData);
        
        // A stored friend list is kept only if it was saved for the same Facebook id, compared
        // without case. Otherwise it is deleted, and the result is raised from NEED_SYNC_PROGRESS
        // to NEED_SYNC_ALL or from OK to NEED_SYNC_FRIENDS. If no friend file exists, the result
        // is unchanged.
        if (fbBundle != null) {
            if (result == LocalLoadResult.OK || result == LocalLoadResult.NEED_SYNC_PROGRESS) {
                FacebookFriendList fbFriendList = 
                    mProgressLoader.readFacebookFriendsLocal();
                if (fbFriendList != null) {
                    if (fbFriendList.getMeId().toLowerCase().
                        compareTo(fbBundle.getId().toLowerCase()) == 0) {
                        mFbFriendList = fbFriendList;
                    } else {
                        mProgressLoader.deleteLocalFriends();
                        if (result == LocalLoadResult.NEED_SYNC_PROGRESS) {
                            result = LocalLoadResult.NEED_SYNC_ALL;
                        } else {
                            result = LocalLoadResult.NEED_SYNC_FRIENDS;
                        }
                    }
                }
            } else {
                result = LocalLoadResult.NEED_SYNC_ALL;
            }
        }
        
        // Marked as loaded whatever the result, so callers must act on the returned value to get
        // fresh data.
        mIsUserDataLoaded = true;
        return result;
    }
    
    /**
     * Accepts the new list when no list is held yet, or when the new one has friends and the same
     * owner id, compared without case. It writes the list only when the friend ids differ. For
     * example, a held {a, b} against a new {a, c} has equal sizes but c is missing, so it writes.
     * The same two ids in any order cause no write, because only ids are compared.
     */
    public final void updateFriendList(
        FacebookFriendList newFriendList) {
        if (mFbFriendList == null || 
            (newFriendList != null && 
             newFriendList.getFriends() != null && 
             newFriendList.getMeId().compareToIgnoreCase(mFbFriendList.getMeId()) == 0)) {
            // Forces an update when nothing usable is held yet, or when the new list has no friend
            // map.
            boolean requiresUpdate =
                (mFbFriendList == null || 
                 mFbFriendList.getFriends() == null) 
                ||
                (mFbFriendList.getFriends() != null && 
                 newFriendList != null && 
                 newFriendList.getFriends() == null);
            if (!requiresUpdate) {
                requiresUpdate =
                    mFbFriendList.getFriends().size != 
                    newFriendList.getFriends().size;
            }
            if (!requiresUpdate) {
                for (AWS.FriendData newFriend : 
                    newFriendList.getListOfIds()) {
                    if (!mFbFriendList.getFriends().containsKey(newFriend.getFbId())) {
                        requiresUpdate = true;
                        break;
                    }
                }
            }
            if (requiresUpdate) {
                // A new list takes its owner id from the current Facebook bundle, not from the
                // incoming list.
                if (mFbFriendList == null) {
                    mFbFriendList = new FacebookFriendList();
                    FacebookDataBundle fbBundle = 
                        mGame.getFacebookDataBundle();
                    if (fbBundle != null) {
                        mFbFriendList.setMeId(fbBundle.getId());
                    }
                }
                mFbFriendList.setFriends(newFriendList.getFriends());
                mFbFriendList.setUtcTimestamp(
                    newFriendList.getUtcTimestamp());
                // Saved with a friends-only server sync and no completion notice.
                mProgressLoader.writeData(
                    null, 
                    mFbFriendList, 
                    ServerSyncType.FRIENDS_ONLY, 
                    this, 
                    false);
            }
        }
    }
    
    public final void savePlayState(String state) {
        mProgressLoader.writeLocalFile(
            "Meta", 
            sGamePlayStateFileName, 
            state);
    }
    
    public final void deletePlayState() {
        mProgressLoader.deleteLocalFile("Meta", sGamePlayStateFileName);
    }
    
    /**
     * Returns null when nothing is stored. With delete set, a found state is removed after
     * reading, so it can be resumed only once.
     */
    public final String loadPlayState(boolean delete) {
        String state = 
            mProgressLoader.readLocalFile("Meta", sGamePlayStateFileName);
        if (delete && state != null) {
            deletePlayState();
        }
        return state;
    }
    
    /**
     * Posts one server sync to the libGDX application thread and ignores calls made while another
     * sync is pending. The progress snapshot is taken now, on the caller's thread. The timestamp
     * is read later, when the runnable runs.
     */
    public final void syncFromServer(boolean getFriendData, boolean sendProgress) {
        if (!mIsLevelDataLoaded) {
            throw new RuntimeException("must load level data first");
        }
        
        if (!mSyncInProgress) {
            mSyncInProgress = true;
            final boolean fGetFriendData = getFriendData;
            final JourneyProgressInfo fProg = sendProgress ? toSerializationType() : null;
            
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    mProgressLoader.syncFromServer(
                        mIsProgressDataDirty ? 0 : mUtcTimestamp, 
                        fGetFriendData, 
                        fProg);
                }
            });
        }
    }
    
    /**
     * NONE when no server sync is wanted, in which case countsOnly is ignored. Otherwise it is
     * FRIENDS_ONLY_NO_MAP for counts only, or FRIENDS_ONLY.
     */
    public final void saveFriends(
        boolean syncToServer, 
        boolean countsOnly) {
        ServerSyncType syncType = ServerSyncType.NONE;
        if (syncToServer) {
            if (countsOnly) {
                syncType = ServerSyncType.FRIENDS_ONLY_NO_MAP;
            } else {
                syncType = ServerSyncType.FRIENDS_ONLY;
            }
        }
        mProgressLoader.writeData(
            null, 
            mFbFriendList, 
            syncType, 
            this, 
            false);
    }
    
    /**
     * Serializes the current state into the server layout. It includes the friend list only when
     * writeFriends is set.
     */
    public final void saveProgress(
        boolean writeFriends, 
        ServerSyncType serverSyncType, 
        boolean notify) {
        JourneyProgressInfo progressInfo = toSerializationType();
        mProgressLoader.writeData(
            progressInfo, 
            (writeFriends ? mFbFriendList : null), 
            serverSyncType, 
            this, 
            notify);
    }
    
    /**
     * Rewrites the server's friend map in place into the local city layout, stores it on the
     * friend list, and copies request counts onto matching friends. It returns false, changing
     * nothing, when no friend list is held or the server sent no map.
     */
    public final boolean reconcileFriendLists(AWS.FriendProgressMap serverMapData) {
        if (mFbFriendList != null) {
            if (serverMapData != null && serverMapData.getMapData() != null) {
                // shift the server city indices from 1 up by one to make room
                // for the San Diego city
                for (int i = mCitiesList.size() - 1; i > 0; --i) {
                    if (serverMapData.getMapData().containsKey(i)) {
                        serverMapData.getMapData().put(
                            i + 1, 
                            serverMapData.getMapData().get(i));
                        serverMapData.getMapData().remove(i);
                    }
                }
                // split the levels past donut school off city 0 into city 1
                // (San Diego)
                if (serverMapData.getMapData().containsKey(0)) {
                    ObjectMap<Integer, Array<JsonValue>> firstCity = 
                        serverMapData.getMapData().get(0);
                    ObjectMap<Integer, Array<JsonValue>> sdCity =
                        new ObjectMap<Integer, Array<JsonValue>>();
                    // Moves level keys 10 to 29 of city 0 to keys 0 to 19 of the new city 1. Keys
                    // from 30 up stay with city 0.
                    for (int i = sNumDonutSchoolLevels; i < 30; ++ i) {
                        if (firstCity.containsKey(i)) {
                            sdCity.put(i - sNumDonutSchoolLevels, firstCity.get(i));
                            firstCity.remove(i);
                        }
                    }
                    // Key 1 is left absent when no levels past the first ten were present, since
                    // the old key 1 has already moved to 2.
                    if (sdCity.size > 0) {
                        serverMapData.getMapData().put(1, sdCity);
                    }
                }
                mFbFriendList.setFriendProgressData(serverMapData);
                // copy the request counts onto the matching friend objects
                for (ObjectMap.Entry<Integer, ObjectMap<Integer, 
                     Array<JsonValue>>> cityData : serverMapData.getMapData().entries()) {
                    for (ObjectMap.Entry<Integer, Array<JsonValue>> city : cityData.value.entries()) {
                        if (city.value != null && city.value.size > 0) {
                            for (int i = 0; i < city.value.size; ++i) {
                                // Strips the first three characters, the "fb_" prefix, to match
                                // the friend map's keys. "f" holds requests received and "t" holds
                                // requests sent. If a friend appears under several cities or
                                // levels, the last entry visited wins.
                                String strippedId = 
                                    city.value.get(i).getString("fbId").substring("fb_".length());
                                if (mFbFriendList.getFriends().containsKey(strippedId)) {
                                    mFbFriendList.getFriends().get(strippedId).setRequestsReceivedFrom(city.value.get(i).getInt("f"));
                                    mFbFriendList.getFriends().get(strippedId).setRequestsSentTo(city.value.get(i).getInt("t"));
                                }
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Merges a progress record in the server layout into the local cities. Server entry 0 covers
     * local cities 0 and 1, and entry i above 0 maps to local city i + 1, as does skip index i.
     * Each level keeps the larger of the local and server values. For example, a local 300 with 2
     * stars against a server 500 with 1 star becomes 500 with 2 stars. Afterwards enableNextLevel
     * picks the playable level.
     */
    public final void updateProgress(JourneyProgressInfo progressData) {
        boolean enabledOne;
        if (mCitiesList.size() > 0) {
            if (progressData != null) {
                mUtcTimestamp = progressData.getUtcTimestamp();
                mSequence = progressData.getSequence();
                mIsProgressDataDirty = progressData.getIsDirty();
                if (progressData.getCityScores().size() > 0) {
                    CityInfo cityInfo;
                    for (int i = 0; i < progressData.getCityScores().size(); ++i) {
                        // Entries at or beyond the last local city index are ignored, since they
                        // would map past the end of the list.
                        if (i < (mCitiesList.size() - 1)) {
                            mCurrentCityIndex = (i == 0 ? i : i + 1);
                            if ((i + 1) < mCitiesList.size()) {
                                mCitiesList.get(i + 1).setSkipped(progressData.getSkippedCityIndices().contains(i));
                            }
                            if(i < mCitiesList.size() - 1) {
                                if (progressData.getCityScores().get(i) != null) {
                                    enabledOne = false;
                                    cityInfo = mCitiesList.get((i == 0 ? i : i + 1));
                                    //box off the end of the loop to the actual number of levels
                                    //in the current city in case we get back bad data
                                    int maxLevels = i == 0 ? 
                                        cityInfo.getNumLevels() + 
                                        mCitiesList.get(i + 1).getNumLevels() : 
                                        cityInfo.getNumLevels();
                                    int subtractor = 0;
                                    for (int j = 0; 
                                        j < progressData.getCityScores().get(i).length 
                                        && j < maxLevels; 
                                        ++j) {
                                        LevelScoreInfo curLevelInfo =
                                            progressData.getCityScores().get(i)[j];
                                        //past the donut school levels, continue with the San Diego city
                                        if (i == 0 && j == sNumDonutSchoolLevels) {
                                            //move to the next real city list data;
                                            cityInfo.setEnabled(enabledOne);
                                            enabledOne = false;
                                            mCurrentCityIndex = i + 1;
                                            cityInfo = mCitiesList.get(i + 1);
                                            subtractor = sNumDonutSchoolLevels;
                                        }
                                        // This is the same object that is written below. Its
                                        // completed, stars and skipped values are read before they
                                        // are overwritten, so each flag combines the local state
                                        // as it was before the merge with the server values.
                                        LevelInfo curRealLevel = 
                                            cityInfo.getLevelAt(j - subtractor);
                                        cityInfo.getLevelAt(j - subtractor).setCompleted(
                                            curRealLevel.getCompleted() || 
                                            curLevelInfo.getNumStars() != 0 || 
                                            curLevelInfo.getSkipped());
                                        cityInfo.getLevelAt(j - subtractor).setEnabled(
                                            curRealLevel.getNumStars() != 0 || 
                                            curRealLevel.getSkipped() || 
                                            curLevelInfo.getNumStars() != 0 || 
                                            curLevelInfo.getSkipped());
                                        cityInfo.getLevelAt(j - subtractor).setSkipped(
                                            curRealLevel.getSkipped() || 
                                            curLevelInfo.getSkipped());
                                        cityInfo.getLevelAt(j - subtractor).setScore(
                                            Math.max(
                                                curRealLevel.getScore(), 
                                                curLevelInfo.getScore()));
                                        cityInfo.getLevelAt(j - subtractor).setNumStars(
                                            Math.max(
                                                curRealLevel.getNumStars(), 
                                                curLevelInfo.getNumStars()));
                                        cityInfo.getLevelAt(j - subtractor).setFailedAttempts(
                                            Math.max(
                                                curRealLevel.getFailedAttempts(), 
                                                curLevelInfo.getFailedAttempts()));
                                        cityInfo.getLevelAt(j - subtractor).setSuccessfulAttempts(
                                            Math.max(
                                                curRealLevel.getSuccessfulAttempts(), 
                                                curLevelInfo.getSuccessfulAttempts()));
                                        cityInfo.getLevelAt(j - subtractor).setContinuePurchases(
                                            Math.max(
                                                curRealLevel.getContinuePurchases(), 
                                                curLevelInfo.getContinuePurchases()));
                                        cityInfo.getLevelAt(j - subtractor).setForkPurchases(
                                            Math.max(
                                                curRealLevel.getForkPurchases(), 
                                                curLevelInfo.getForkPurchases()));
                                        cityInfo.getLevelAt(j - subtractor).setMovesPurchases(
                                            Math.max(
                                                curRealLevel.getMovesPurchases(), 
                                                curLevelInfo.getMovesPurchases()));
                                        
                                        // The city counts as enabled if any of its merged levels
                                        // is enabled.
                                        if (!enabledOne) {
                                            enabledOne = cityInfo.getLevelAt(j - subtractor).getEnabled();
                                        }
                                        
                                        mCurrentLevelIndex = j - subtractor;
                                    }
                                    cityInfo.setEnabled(
                                        cityInfo.getEnabled() || 
                                        enabledOne);
                                    // As with the flag set above, server skip index i belongs to
                                    // the city the entry ends on.
                                    cityInfo.setSkipped(
                                        cityInfo.getSkipped() || 
                                        progressData.getSkippedCityIndices().contains(i));
                                }
                            }
                        }
                    }
                } else {
                    // With no server city scores, only the first level of the first city that has
                    // levels is enabled and made current.
                    int cityCount = 0;
                    for (CityInfo city : mCitiesList) {
                        if (city.getNumLevels() > 0) {
                            city.getLevelAt(0).setEnabled(true);
                            city.setEnabled(true);
                            mCurrentCityIndex = cityCount;
                            mCurrentLevelIndex = 0;
                            break;
                        }
                        cityCount++;
                    }
                }
            }
            
            // Checked after the merge and before enableNextLevel. It is skipped entirely when the
            // city list is empty.
            maybeGrantProgressAchievements();
        }
        
        enableNextLevel();
    }
    
    /**
     * Does nothing unless Play Games is connected. A city counts as completed when each of its
     * levels is skipped or passed with at least one star, or when the city itself is skipped. The
     * two-star and three-star checks need every level completed with that many stars, so a skipped
     * level fails them. A city with no levels satisfies all three checks. An unlock call is made
     * on every check where a condition holds, not only the first time.
     */
    private final void maybeGrantProgressAchievements() {
        // go through the city data to see if we have any achievements to 
        // unlock
        if (mGame.isPlayGamesConnected()) {
            if (mCitiesList != null && mCitiesList.size() > 0) {
                for (int i = 0; i < mCitiesList.size(); ++i) {
                    CityInfo curCity = mCitiesList.get(i);
                    boolean completedCity = true;
                    boolean hasAll2StarsOrMore = true;
                    boolean hasAll3Stars = true;
                    for (int j = 0; j < curCity.getNumLevels(); ++j) {
                        LevelInfo curLevel = curCity.getLevelAt(j);
                        completedCity &= curLevel.getSkipped() || 
                            (curLevel.getCompleted() && curLevel.getNumStars() >= 1);
                        hasAll2StarsOrMore &= curLevel.getCompleted() && curLevel.getNumStars() >= 2;
                        hasAll3Stars &= curLevel.getCompleted() && curLevel.getNumStars() >= 3;
                    }
                    if (completedCity | curCity.getSkipped()) {
                        mGame.unlockPlayGamesAchievement(mCityAchievements.get(i));
                    }
                    if (hasAll2StarsOrMore) {
                        mGame.unlockPlayGamesAchievement(mCityAchievements2Stars.get(i));
                    }
                    if (hasAll3Stars) {
                        mGame.unlockPlayGamesAchievement(mCityAchievements3Stars.get(i));
                    }
                }
            }
        }
    }
    
    /**
     * Deletes the local progress and friend files and clears the in-memory state. Indices return
     * to 0, and each city and level is disabled with its flags, attempts, score and stars reset.
     * No level is enabled again until enableNextLevel or updateProgress runs.
     */
    public final void purgeEverything() {
        mProgressLoader.deleteLocalFriends();
        mProgressLoader.deleteLocalProgress();
        mFbFriendList = null;
        mIsUserDataLoaded = false;
        mUtcTimestamp = TimeUtils.millis();
        mSequence = 0;
        mCurrentCityIndex = 0;
        mCurrentLevelIndex = 0;
        
        if (mCitiesList.size() > 0) {
            // kill all the city + level data
            for (CityInfo cityInfo : mCitiesList) {
                cityInfo.setEnabled(false);
                cityInfo.setSkipped(false);
                for (int i = 0; i < cityInfo.getNumLevels(); ++i) {
                    LevelInfo levelInfo = cityInfo.getLevelAt(i);
                    levelInfo.setCompleted(false);
                    levelInfo.setSkipped(false);
                    levelInfo.setEnabled(false);
                    levelInfo.setFailedAttempts(0);
                    levelInfo.setSuccessfulAttempts(0);
                    levelInfo.setScore(0);
                    levelInfo.setNumStars(0);
                }
            }
        }
    }
    
    /**
     * Builds the server-layout snapshot. Cities are taken in order up to the first disabled one,
     * and each city's levels up to its first disabled level. San Diego's levels are appended to
     * entry 0, and a later local city k is written as entry k - 1. For example, a finished
     * 10-level first city, 3 enabled San Diego levels and 2 enabled levels in city 2 give entries
     * of 13 and 2 levels.
     */
    private final JourneyProgressInfo toSerializationType() {
        JourneyProgressInfo progressInfo = new JourneyProgressInfo();
        FacebookDataBundle fbBundle = 
            mGame.getFacebookDataBundle();
        progressInfo.setFbMeId(fbBundle != null ? fbBundle.getId() : null);
        progressInfo.setPlayGamesMeId(mGame.isPlayGamesConnected() ? mGame.getPlayGamesId() : null);
        progressInfo.setUtcTimestamp(mUtcTimestamp);
        progressInfo.setSequence(mSequence);
        progressInfo.setIsDirty(mIsProgressDataDirty);
        progressInfo.setCityScores(
            new ArrayList<LevelScoreInfo []>(mCitiesList.size()));
        progressInfo.setSkippedCityIndices(new ArrayList<Integer>());
        for (int i = 0; i < mCitiesList.size() ; ++i) {
            CityInfo curCity = mCitiesList.get(i);
            //cities 0 and 1 share the first server entry
            if (!curCity.getEnabled()) {
                break;
            }
            // Local city k above 1 is written as skip index k - 1. The first city's skipped flag
            // is never written.
            if (curCity.getSkipped() && i > 0) {
                //always subtract 1 for the sdcity
                progressInfo.getSkippedCityIndices().add(i - 1);
            }
            ArrayList<LevelScoreInfo> levelInfos = 
                new ArrayList<LevelScoreInfo>();
            for (int j = 0; j < curCity.getNumLevels(); ++j) {
                LevelInfo curLevel = curCity.getLevelAt(j);
                if (!curLevel.getEnabled()) {
                    break;
                }
                LevelScoreInfo levelScoreInfo = new LevelScoreInfo();
                levelScoreInfo.setSkipped(curLevel.getSkipped());
                levelScoreInfo.setNumStars(curLevel.getNumStars());
                levelScoreInfo.setScore(curLevel.getScore());
                levelScoreInfo.setFailedAttempts(curLevel.getFailedAttempts());
                levelScoreInfo.setSuccessfulAttempts(curLevel.getSuccessfulAttempts());
                levelScoreInfo.setForkPurchases(curLevel.getForkPurchases());
                levelScoreInfo.setMovesPurchases(curLevel.getMovesPurchases());
                levelScoreInfo.setContinuePurchases(curLevel.getContinuePurchases());
                levelInfos.add(levelScoreInfo);
            }
            //append the San Diego city's levels to the first entry
            if (i == 0 && mCitiesList.size() >= 1) {
                curCity = mCitiesList.get(i + 1);
                if (curCity.getEnabled()) {
                    for (int j = 0; j < curCity.getNumLevels(); ++j) {
                        LevelInfo curLevel = curCity.getLevelAt(j);
                        if (!curLevel.getEnabled()) {
                            break;
                        }
                        LevelScoreInfo levelScoreInfo = new LevelScoreInfo();
                        levelScoreInfo.setSkipped(curLevel.getSkipped());
                        levelScoreInfo.setNumStars(curLevel.getNumStars());
                        levelScoreInfo.setScore(curLevel.getScore());
                        levelScoreInfo.setFailedAttempts(curLevel.getFailedAttempts());
                        levelScoreInfo.setSuccessfulAttempts(curLevel.getSuccessfulAttempts());
                        levelScoreInfo.setForkPurchases(curLevel.getForkPurchases());
                        levelScoreInfo.setMovesPurchases(curLevel.getMovesPurchases());
                        levelScoreInfo.setContinuePurchases(curLevel.getContinuePurchases());
                        levelInfos.add(levelScoreInfo);
                    }
                    // San Diego's skip is written as index 0, matching how updateProgress reads
                    // index 0 back onto local city 1.
                    if (curCity.getSkipped()) {
                        progressInfo.getSkippedCityIndices().add(i);
                    }
                }
                // Together with the loop's own increment, this skips San Diego, whose levels are
                // already in entry 0.
                i++;
            }
            progressInfo.getCityScores().add(
                levelInfos.toArray(new LevelScoreInfo[levelInfos.size()]));
        }
        return progressInfo;
    }
    
    @Override
    public void syncFromServerComplete(SyncResponseData syncData) {
        if (syncData != null) {
            // updateProgress also accepts a null progress record. In that case it skips the merge
            // but still checks achievements and runs enableNextLevel.
            updateProgress(syncData.getProgressData());
            if (reconcileFriendLists(syncData.getFriendProgressData())) {
                mProgressLoader.writeData(null, mFbFriendList, ServerSyncType.NONE, this, true);
            }
        }
        // A response counts as successful if it carries progress, friend data or both, and only
        // then is local progress marked clean.
        boolean success = 
            syncData != null && 
            (syncData.getFriendProgressData() != null || syncData.getProgressData() != null);
        if (success) {
            mIsProgressDataDirty = false;
        }
        if (syncData != null && syncData.getProgressData() != null) {
            // Stores the server's progress record as received, not the merged local state.
            mProgressLoader.writeData(syncData.getProgressData(), null, ServerSyncType.NONE, this, true);
        }
        mCompletedListener.onSyncProgressFromServerCompleted(
            success, syncData != null ? syncData.getResponseCode() : 0);
        mSyncInProgress = false;
    }

    @Override
    public void writeComplete(WriteResult result) {
        mCompletedListener.onWriteToServerCompleted(
            result);
    }
}
