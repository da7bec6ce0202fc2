package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

public class ProgressLoader implements AWS.IAWSListener {
	
	/**
	 * Controls which parts writeData sends to the server. NONE writes local files only.
	 */
	public enum ServerSyncType {
		NONE,
		ALL,
		PROGRESS_ONLY,
		FRIENDS_ONLY,
		FRIENDS_ONLY_NO_MAP
	}

	private static final String sFbFriendListFileName = "fb_friends.dat";
	private static final String sUserProgressFilename = "prog.dat";
	public static final String sUserProgressFolderName = "Meta";
	
	/**
	 * Fields are written directly by onGetProgressComplete. A response code of 0 with no data
	 * means no sync was attempted.
	 */
	public static class SyncResponseData {
		private int ResponseCode; 
		private JourneyProgressInfo ProgressData;
		private AWS.FriendProgressMap FriendProgressData;
		
		public SyncResponseData() {
		}
		
		public SyncResponseData(int responseCode, JourneyProgressInfo progressData, AWS.FriendProgressMap friendProgressData) {
			this.ResponseCode = responseCode;
			this.ProgressData = progressData;
			this.FriendProgressData = friendProgressData;
		}
		
		public int getResponseCode() {
			return this.ResponseCode;
		}
		
		public JourneyProgressInfo getProgressData() {
			return this.ProgressData;
		}

		public AWS.FriendProgressMap getFriendProgressData() {
			return this.FriendProgressData;
		}
	}

	public interface IProgressLoaderListener
	{
		void writeComplete(WriteResult writeResult);
		void syncFromServerComplete(SyncResponseData responseData);
	}
		
	public ProgressLoader(DonutParty game, IProgressLoaderListener progressLoaderListener) {
		mGame = game;
		mProgressLoaderListener = progressLoaderListener;
		mAwsHandler = new AWS(mGame.getUdid(), mGame.getHttpClientFactory(), this);
		
		mJson = new Json(JsonWriter.OutputType.json);

		// These element types let Json rebuild typed collections. Without them, the listed fields
		// would deserialize as generic maps and lists.
		mJson.setElementType(JourneyProgressInfo.class, "CityScores", LevelScoreInfo[].class);
		mJson.setElementType(FacebookFriendList.class, "Friends", FacebookFriend.class);
		mJson.setElementType(FacebookFriendList.class, "FriendProgressData", AWS.FriendProgressMap.class);
		mJson.setElementType(AWS.FriendProgressMap.class, "MapData", ObjectMap.class);
	}
	
	public Object readUserProgressLocal() {
		String dataString = readLocalFile(sUserProgressFolderName, sUserProgressFilename);
		return this.parseProgressInfo(dataString);
	}
	
	private final void writeLocalDataAndNotifyListener(AWS.ProgressResponse serverResponse, JourneyProgressInfo progressData, FacebookFriendList facebookFriendList, ServerSyncType serverSyncType, Journey journey, boolean notifyListener) {
		WriteResult writeResult = WriteResult.OK;
		boolean writeLocalProgress = progressData != null;
		boolean writeLocalFriendList = facebookFriendList != null;

		FacebookDataBundle facebookDataBundle = mGame.getFacebookDataBundle();

		if (serverResponse != null) {
			if (writeLocalProgress) {
				// Code 102 means the server's copy replaces the caller's progressData. The parsed
				// object is what gets written locally and pushed into the journey.
				if (serverResponse.getResponseCode() == AWS.RESPONSE_PROGRESS_OUTDATED && serverResponse.getProgressJsonString() != null) {
					// the server has its own progress data; save that locally instead
					progressData = parseProgressInfo(serverResponse.getProgressJsonString());
					progressData.setIsDirty(false);
					
					// the server data may lack the fb me id or play games me id;
					// set them to match the current session, since the write flow
					// only works if non-null ids in the progress data match it
					if (facebookDataBundle != null)
						progressData.setFbMeId(facebookDataBundle.getId());
					if (mGame.isPlayGamesConnected())
						progressData.setPlayGamesMeId(mGame.getPlayGamesId());
					
					writeResult = WriteResult.OK_REFRESH;
					
					journey.updateProgress(progressData);
					// The journey has just changed under the caller, so the listener is told with
					// OK_REFRESH even if the caller passed notifyListener false.
					notifyListener = true;
				}
				// else if the return code is just "ok" and we have a facebook id,
				// then we know we have validated against the server and may mark
				// it as not dirty
				else if (serverResponse.getResponseCode() == AWS.RESPONSE_SUCCESS && facebookDataBundle != null) {
					progressData.setIsDirty(false);
					
	        		// set or re-set fb me id and/or gp me id, which server just
	        		// validated but which may not have been in the local item
					if (facebookDataBundle != null)
						progressData.setFbMeId(facebookDataBundle.getId());
					if (mGame.isPlayGamesConnected())
						progressData.setPlayGamesMeId(mGame.getPlayGamesId());
	        	} 
				else if (serverResponse.getResponseCode() == AWS.RESPONSE_ERR_INVALID_FB_ID) {
					writeResult = WriteResult.ERROR_AUTH_FB;
					// note: be sure to still write local file or user loses his
					// local progress!
	        	}
				else if (serverResponse.getResponseCode() == AWS.RESPONSE_ERR_INVALID_GP_ID) {
					writeResult = WriteResult.ERROR_AUTH_GP;
					// note: be sure to still write local file or user loses his
					// local progress!
	        	}
	        }
		}

		// write progress locally, whether or not we have a server response
        if (writeLocalProgress && progressData != null) {
	        if (!writeLocalFile(sUserProgressFolderName, sUserProgressFilename, mJson.toJson(progressData))) {
	        	// if auth is bad, need to return that.
	        	if (writeResult != WriteResult.ERROR_AUTH_FB && writeResult != WriteResult.ERROR_AUTH_GP)
	        		writeResult = WriteResult.ERROR;
	        }
        }
        
        if (writeLocalFriendList && facebookFriendList != null) {
	        if (serverResponse != null && !Utilities.isNullOrEmpty(serverResponse.getFriendProgressMapDataJsonString())) {
	        	// A response without map data (counts only, or an error code) leaves the friend
	        	// progress as it was.
	        	AWS.FriendProgressMap progressDataMap = mJson.fromJson(AWS.FriendProgressMap.class, serverResponse.getFriendProgressMapDataJsonString());
				journey.reconcileFriendLists(progressDataMap);
	        }
	        String jsonFriendString = mJson.toJson(facebookFriendList, FacebookFriendList.class);
	        writeLocalFile(sUserProgressFolderName, sFbFriendListFileName, jsonFriendString);
        } 

        // Auth errors always reach the listener, even when the caller asked not to be notified.
        // Plain OK and ERROR results are only reported when notifyListener is true.
        if (notifyListener || writeResult == WriteResult.ERROR_AUTH_FB || writeResult == WriteResult.ERROR_AUTH_GP) {
        	mProgressLoaderListener.writeComplete(writeResult);
        }
	}
	
	public final void writeData(JourneyProgressInfo progressData, FacebookFriendList facebookFriendList, ServerSyncType serverSyncType, Journey journey, boolean journeyFirstLoad) {
		boolean writeLocalProgress = progressData != null;
		boolean writeLocalFriendList = facebookFriendList != null;
		// Progress goes to the server only for ALL and PROGRESS_ONLY. Friend lists go for ALL and
		// both FRIENDS_ONLY modes. FRIENDS_ONLY_NO_MAP additionally sets the counts-only flag.
		boolean writeServerProgress = writeLocalProgress && (serverSyncType == ServerSyncType.ALL || serverSyncType == ServerSyncType.PROGRESS_ONLY);
		boolean writeServerFriendList = writeLocalFriendList && (serverSyncType == ServerSyncType.ALL || serverSyncType == ServerSyncType.FRIENDS_ONLY || serverSyncType == ServerSyncType.FRIENDS_ONLY_NO_MAP);
		boolean writeServerFriendListCountsOnly = writeServerFriendList && serverSyncType == ServerSyncType.FRIENDS_ONLY_NO_MAP;
		
		FacebookDataBundle facebookDataBundle = mGame.getFacebookDataBundle();
		
        if (serverSyncType != ServerSyncType.NONE) {
        	// Both checks compare ids ignoring case. The facebook check dereferences getFbMeId()
        	// and getMeId() without a null test, so once a facebook session exists, the passed-in
        	// data must already carry those ids.
        	if (facebookDataBundle != null && ((progressData != null && progressData.getFbMeId().toLowerCase().compareTo(facebookDataBundle.getId().toLowerCase()) != 0) ||
        			(facebookFriendList != null && facebookFriendList.getMeId().toLowerCase().compareTo(facebookDataBundle.getId().toLowerCase()) != 0)))
        	{
        		// passed-in data must have a facebook id which matches
        		// the current session
        		throw new RuntimeException("fb ids for passed-in data do not match current session");
        	}
        	// A progress item with no play games id is accepted here. It only fails when it
        	// carries a different id than the connected session.
        	if (mGame.isPlayGamesConnected() && progressData != null &&
        			progressData.getPlayGamesMeId() != null && progressData.getPlayGamesMeId().toLowerCase().compareTo(mGame.getPlayGamesId().toLowerCase()) != 0) {
        		// passed-in data must have a gp me id which matches
        		// the current session, or no gp id at all
        		throw new RuntimeException("gp ids for passed-in data do not match current session");
        	}
        	
    		// Missing credentials are sent as empty strings rather than null.
    		String meId = facebookDataBundle == null ? "" : facebookDataBundle.getId();
    		// this can be blank if user has no session from fb
			String facebookAccessToken = facebookDataBundle == null ? "" : facebookDataBundle.getSessionAccessToken();
    		String playGamesId = mGame.getPlayGamesId() == null ? "" : mGame.getPlayGamesId();
    		String playGamesAccessToken = mGame.isPlayGamesConnected() ? mGame.getPlayGamesAccessToken() : "";
        	// A part that is not sent is written locally now. The sent parts complete
        	// asynchronously through onPutProgressComplete, which runs the same local write as the
        	// NONE branch, so their local files are written only after the server replies.
        	this.writeLocalDataAndNotifyListener(null, writeServerProgress ? null : progressData, writeServerFriendList ? null : facebookFriendList, serverSyncType, journey, false);
        	mAwsHandler.putProgressAsync(meId, facebookAccessToken, playGamesId, playGamesAccessToken, writeServerProgress ? progressData : null, writeServerFriendList ? facebookFriendList : null, writeServerFriendListCountsOnly, serverSyncType, journey, journeyFirstLoad);
        } else {
        	// Here journeyFirstLoad doubles as the notifyListener flag, as it does in
        	// onPutProgressComplete.
        	this.writeLocalDataAndNotifyListener(null, progressData, facebookFriendList, serverSyncType, journey, journeyFirstLoad);
        }
	}

	/**
	 * This returns true only if the file exists and decodes to something non-empty. Any read error
	 * counts as absent. The content is read raw, without Base64 decoding.
	 */
	public boolean localFileExists(String folderName, String fileName) {
		boolean result = false;
		String fileData = null;
		
		try {
			FileHandle file = Gdx.files.local(folderName + "/" + fileName);
			file.exists();
			fileData = file.readString();
			if (file.exists() && !Utilities.isNullOrEmpty(fileData)) {
				result = true;
			}
		} catch (GdxRuntimeException e) {
		}
		
		return result;
	}

	/**
	 * Files are stored Base64-encoded, and this decodes them. It returns null when the file is
	 * missing or unreadable.
	 */
	public String readLocalFile(String folderName, String fileName) {
		// Read the file
		String fileData = null;

		try {
			fileData = Gdx.files.local(folderName + "/" + fileName).readString();
			fileData = com.badlogic.gdx.utils.Base64Coder.decodeString(fileData);
		} catch (GdxRuntimeException | IllegalArgumentException e) {
			fileData = null;
		}
		return fileData;
	}

	/**
	 * This returns false instead of throwing when libGDX fails to write.
	 */
	public boolean writeLocalFile(String folderName, String fileName, String fileData) {
		boolean result = false;
		
		try {
			FileHandle file = Gdx.files.local(folderName + "/" + fileName);
			// The false argument overwrites the file rather than appending. The text is
			// Base64-encoded to match readLocalFile.
			file.writeString(com.badlogic.gdx.utils.Base64Coder.encodeString(fileData), false);
			result = true;
		} catch (GdxRuntimeException e) {
			Gdx.app.log("SERVER", "got exception trying to write file " + fileName + ": " + e.getMessage());
		}
		
		return result;
	}

	/**
	 * This returns false when the file is missing or the delete fails.
	 */
	public boolean deleteLocalFile(String folderName, String fileName) {
		boolean result = false;

		try {
			FileHandle file = Gdx.files.local(folderName + "/" + fileName);
			result = file.delete();
		} catch (GdxRuntimeException e) {
		}
		
		return result;
	}

	public boolean deleteLocalProgress() {
		return this.deleteLocalFile(sUserProgressFolderName, sUserProgressFilename);
	}

	public boolean deleteLocalFriends() {
		return this.deleteLocalFile(sUserProgressFolderName, sFbFriendListFileName);
	}
	
	/**
	 * This returns null when there is no stored list or it is empty.
	 */
	public FacebookFriendList readFacebookFriendsLocal() {
		FacebookFriendList facebookFriendList = null;
		
        String dataString = this.readLocalFile(sUserProgressFolderName, sFbFriendListFileName);
        if (!Utilities.isNullOrEmpty(dataString)) {
        	facebookFriendList = mJson.fromJson(FacebookFriendList.class, dataString);
        }
        if (facebookFriendList != null)
        {
        	facebookFriendList.getFriendProgressData();
        }
        
        return facebookFriendList;
	}
	
	public void syncFromServer(long utcTimestamp, boolean requestFriendData, JourneyProgressInfo existingProgress) {
		FacebookDataBundle facebookDataBundle = mGame.getFacebookDataBundle();
		
		// A sync needs either a facebook session token or a connected play games id. Otherwise the
		// listener gets a response with code 0 and no data, synchronously inside this call.
		if ((facebookDataBundle != null && !Utilities.isNullOrEmpty(facebookDataBundle.getSessionAccessToken())) ||
			(mGame.isPlayGamesConnected() && !Utilities.isNullOrEmpty(mGame.getPlayGamesId()))) {
			mAwsHandler.getProgressAsync(facebookDataBundle == null ? null : facebookDataBundle.getId(), 
										 facebookDataBundle == null ? null : facebookDataBundle.getSessionAccessToken(), 
										 mGame.getPlayGamesId(),
										 mGame.getPlayGamesAccessToken(),
										 utcTimestamp,
										 requestFriendData,
										 existingProgress);
		} else {
			// no credentials to sync with; report an empty response
			mProgressLoaderListener.syncFromServerComplete(new SyncResponseData(0, null, null));
		}
	}

	private JourneyProgressInfo parseProgressInfo(String jsonData) {
		JourneyProgressInfo journeyProgressInfo = null;

		if (jsonData != null && jsonData.length() != 0) {
			journeyProgressInfo = mJson.fromJson(JourneyProgressInfo.class, jsonData);
		}

		// Fresh progress is marked dirty with sequence 0, so it gets pushed to the server on the
		// next sync.
		if (journeyProgressInfo == null) { // no data available: start fresh progress
			journeyProgressInfo = new JourneyProgressInfo();
			journeyProgressInfo.setUtcTimestamp(TimeUtils.millis());
			journeyProgressInfo.setSequence(0L);
			journeyProgressInfo.setIsDirty(true);
		}
		
		// Callers may assume both lists are non-null. Stored or server JSON can omit them.
		if (journeyProgressInfo.getCityScores() == null) {
			journeyProgressInfo.setCityScores(new ArrayList<>());
		}
		if (journeyProgressInfo.getSkippedCityIndices() == null) {
			journeyProgressInfo.setSkippedCityIndices(new ArrayList<>());
		}
		
		return journeyProgressInfo;
	}
	
	@Override
	public void onGetProgressComplete(AWS.ProgressResponse serverResponse, boolean friendDataRequested) {
		SyncResponseData responseData = new SyncResponseData();

		if (serverResponse != null) {
			responseData.ResponseCode = serverResponse.getResponseCode();

	        // Only version 1 responses are read. Any other version is reported with its response
	        // code but no progress or friend data.
	        if (serverResponse.getVersion() == 1) {
				// only get prog data at all in these two scenarios
				if (serverResponse.getResponseCode() == AWS.RESPONSE_SUCCESS || serverResponse.getResponseCode() == AWS.RESPONSE_PROGRESS_OUTDATED) {
	        		if (!Utilities.isNullOrEmpty(serverResponse.getProgressJsonString())) {
	        			// parseProgressInfo never returns null, so a progress string that parses
	        			// to nothing comes back as fresh default progress.
	        			responseData.ProgressData = parseProgressInfo(serverResponse.getProgressJsonString());

	        			if (responseData.ProgressData != null) {
		        			FacebookDataBundle facebookDataBundle = mGame.getFacebookDataBundle();

	        				// set or re-set fb me id and/or gp me id, which server just
	        				// validated but which may not have been in the local item
							if (facebookDataBundle != null)
								responseData.ProgressData.setFbMeId(facebookDataBundle.getId());
	        				if (mGame.isPlayGamesConnected())
	        					responseData.ProgressData.setPlayGamesMeId(mGame.getPlayGamesId());
	        			}
	        		}

	        		// Friend data is parsed only when the caller asked for it, even if the server
	        		// sent some.
	        		if (friendDataRequested && !Utilities.isNullOrEmpty(serverResponse.getFriendProgressMapDataJsonString())) {
	        			responseData.FriendProgressData = mJson.fromJson(AWS.FriendProgressMap.class, serverResponse.getFriendProgressMapDataJsonString());
	        		}
	        	}
	        }
		}
		
		mProgressLoaderListener.syncFromServerComplete(responseData);
	}
	
	@Override
	public void onPutProgressComplete(AWS.ProgressResponse serverResponse, JourneyProgressInfo progressData, FacebookFriendList facebookFriendList, ServerSyncType serverSyncType, Journey journey, boolean journeyFirstLoad) {
		this.writeLocalDataAndNotifyListener(serverResponse, progressData, facebookFriendList, serverSyncType, journey, journeyFirstLoad);
	}

	private DonutParty mGame;
	private IProgressLoaderListener mProgressLoaderListener;
	private AWS mAwsHandler;
	private Json mJson;
}
