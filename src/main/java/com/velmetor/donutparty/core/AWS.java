/*
 * Client for a progress-sync HTTP service. It fills a RequestBodyObject, serializes it with one
 * shared libGDX Json instance, and posts it through an IAsyncHttpClient with auth headers for
 * whichever tokens are present. Replies are parsed into ProgressResponse objects and handed to the
 * IAWSListener from callbacks, so both request methods return before any reply arrives. Id and
 * token checks run first and throw RuntimeException before anything is sent. FriendProgressMap
 * writes and reads its nested integer-keyed maps by hand, because JSON object keys must be
 * strings.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AWS
{
    // Response tags
    public static final int RESPONSE_ERR_NO_AUTH_HEADER = 1;
    public static final int RESPONSE_ERR_NO_FB_ID = 2;
    public static final int RESPONSE_ERR_INVALID_VERSION = 3;
    public static final int RESPONSE_ERR_INVALID_FB_ID = 4;
    public static final int RESPONSE_ERR_NO_TIMESTAMP = 5;
    public static final int RESPONSE_ERR_NO_USER = 6;
    public static final int RESPONSE_ERR_NO_PROGRESS = 7;
    public static final int RESPONSE_ERR_BAD_PROGRESS_DATA = 8;
    public static final int RESPONSE_ERR_PROG_UPDATE_FAILED = 9;
    public static final int RESPONSE_ERR_FRIENDS_UPDATE_FAILED = 10;
    public static final int RESPONSE_ERR_META_UPDATE_FAILED = 11;
    public static final int RESPONSE_ERR_INVALID_GP_ID = 12;

    /**
     * Zero is also the value the response-code field keeps when a parsed reply leaves it out,
     * since ProgressResponse's no-arg constructor sets nothing.
     */
    public static final int RESPONSE_UNKNOWN = 0;
    /**
     * Success and progress-state codes start at 100, apart from the error codes 1 to 12.
     */
    public static final int RESPONSE_SUCCESS = 100;
    public static final int RESPONSE_PROGRESS_UP_TO_DATE = 101;
    public static final int RESPONSE_PROGRESS_OUTDATED = 102;

    public static final String sFbIdPrefix = "fb_";
    private static final String sContentTypeHeaderName = "Content-Type";
    private static final String sTextJsonContentType = "application/json";
    /**
     * Written into the version field of every request body by both request methods.
     */
    public static final int sVersion = 1;

    /**
     * Read once when the class is initialized. The system property, if set, replaces the default
     * base, and paths such as "/getProgress" are appended directly, so the base should not end
     * with a slash.
     */
    private static final String sAwsBaseUrl = System.getProperty("donutparty.progress.url", "https://progress.example");

    private static final String sFbAuthHeaderName = "Authorization";
    /**
     * The Play Games token goes in its own header, so a request can carry it alongside the
     * Facebook token in Authorization.
     */
    private static final String sGpAuthHeaderName = "GpAuthorization";
    private static final String sGetProgressPath = "/getProgress";
    private static final String sPutProgressPath = "/putProgress";
    /**
     * Used by putProgressAsync only when there is no fbId and no Play Games token.
     */
    private static final String sPutProgressDevicePath = "/putProgressDevice";
    
    private String mUdid;
    private IAsyncHttpClient mHttpClient;
    private IAWSListener mAwsListener;
    /**
     * Configured for strict JSON output and shared by request serialization and by response
     * parsing inside the HTTP callbacks.
     */
    private Json mJson;

    /**
     * Request body sent to the server; each private field name is the JSON key, and the accessors
     * give readable names.
     */
    public static class RequestBodyObject
    {
        // Field names are the JSON keys sent to the server
        private String udid;
        private String fbId;
        private String gpId;
        private int v;
        private long t;
        /**
         * Boxed so that it can be null, which both request methods set when no progress object is
         * supplied.
         */
        private Long s;
        private String p;
        private ArrayList<FriendData> f;
        private boolean fr;
        private boolean fc;

        public String getUdid()
        {
            return udid;
        }
        public void setUdid(String udidIn)
        {
            udid = udidIn;
        }

        public String getFbId()
        {
            return fbId;
        }
        public void setFbId(String fbIdIn)
        {
            fbId = fbIdIn;
        }

        public String getGpId()
        {
            return gpId;
        }
        public void setGpId(String gpIdIn)
        {
            gpId = gpIdIn;
        }

        public int getVersion()
        {
            return v;
        }
        public void setVersion(int version)
        {
            this.v = version;
        }

        public long getUtcTimestamp()
        {
            return t;
        }
        public void setUtcTimestamp(long utcTimestamp)
        {
            this.t = utcTimestamp;
        }

        public Long getSequence()
        {
            return s;
        }
        public void setSequence(Long sequence)
        {
            this.s = sequence;
        }

        public String getProgressJsonString()
        {
            return p;
        }
        public void setProgressJsonString(String progressJsonString)
        {
            this.p = progressJsonString;
        }
        
        public ArrayList<FriendData> getFriendList()
        {
            return f;
        }
        public void setFriendList(ArrayList<FriendData> friendList)
        {
            this.f = friendList;
        }

        public boolean getFriendDataFlag()
        {
            return fr;
        }
        public void setFriendDataFlag(boolean friendDataFlag)
        {
            this.fr = friendDataFlag;
        }

        public boolean getFriendCountsOnlyFlag()
        {
            return fc;
        }
        public void setFriendCountsOnlyFlag(boolean friendCountsOnly)
        {
            this.fc = friendCountsOnly;
        }
    }
    
    /**
     * A no-argument constructor lets Json create instances by reflection when reading.
     */
    public static class FriendData
    {
        // Field names are the JSON keys exchanged with the server
        private String fbId;
        private int t;
        private int f;
        
        // Default constructor with default field values for use by JSON
        public FriendData()
        {
        }

        public FriendData(String id, int numSentTo, int numReceivedFrom)
        {
            fbId = id;
            t = numSentTo;
            f = numReceivedFrom;
        }
        
        public String getFbId()
        {
            return fbId;
        }
        
        public int getRequestsSentTo()
        {
            return t;
        }
        public void setRequestsSentTo(int n)
        {
            t = n;
        }
        
        public int getRequestsReceivedFrom()
        {
            return f;
        }
        public void setRequestsReceivedFrom(int n)
        {
            f = n;
        }
    }
    
    /**
     * Custom Json.Serializable that writes the outer and inner integer keys as strings and parses
     * them back with Integer.valueOf.
     */
    public static class FriendProgressMap implements Json.Serializable
    {
        private long UtcTimestamp;
        private ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue> >> MapData;
        
        // Default constructor with default field values for use by JSON
        public FriendProgressMap()
        {
        }

        public FriendProgressMap(long utcTimestamp, ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue> >> mapData)
        {
            this.UtcTimestamp = utcTimestamp;
            this.MapData = mapData;
        }
        
        public long getUtcTimestamp()
        {
            return UtcTimestamp;
        }
        public void setUtcTimestamp(long timestamp)
        {
            UtcTimestamp = timestamp;
        }
        
        public ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue> >> getMapData()
        {
            return MapData;
        }
        public void setMapData(ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue> >> mapData)
        {
            MapData = mapData;
        }
        
        /**
         * Output shape: {"UtcTimestamp":n,"MapData":{"3":{"7":[{"fbId":"x","t":1,"f":0}]}}}, where
         * each inner key maps to an array of friend entries.
         */
        @Override
        public void write(Json json)
        {
            json.writeValue("UtcTimestamp", UtcTimestamp);
            json.writeObjectStart("MapData");
            for (ObjectMap.Entry<Integer, ObjectMap<Integer, Array<JsonValue> >> cityData : MapData.entries()) {
                json.writeObjectStart(cityData.key.toString());
                for (ObjectMap.Entry<Integer, Array<JsonValue>> city : cityData.value.entries()) {
                    json.writeArrayStart(city.key.toString());
                    // A null or empty array still writes "[]" for that inner key, so the key
                    // survives a round trip.
                    if (city.value != null && city.value.size > 0) {
                        for (int i = 0; i < city.value.size; ++i)
                        {
                            JsonValue cur = city.value.get(i);
                            json.writeObjectStart();
                            // Only fbId, t and f are copied from each stored node, so any other
                            // fields it holds are dropped on write.
                            json.writeValue("fbId", cur.getString("fbId"));
                            json.writeValue("t", cur.getInt("t"));
                            json.writeValue("f", cur.getInt("f"));
                            json.writeObjectEnd();
                        }
                    }
                    json.writeArrayEnd();
                }
                json.writeObjectEnd();
            }
            json.writeObjectEnd();
        }
    
        @Override
        public void read(Json json, JsonValue jsonData)
        {
            UtcTimestamp = jsonData.getLong("UtcTimestamp");
            // getChild returns the first child of "MapData", so the loop below walks the outer
            // entries through next().
            JsonValue jsonCityMap = jsonData.getChild("MapData");
            // MapData is replaced only when "MapData" has at least one entry; otherwise the field
            // keeps its prior value, which is null after the no-arg constructor.
            if (jsonCityMap != null) {
                MapData = new ObjectMap<Integer, ObjectMap<Integer, Array<JsonValue> >>();
            }
            while (jsonCityMap != null) {
                ObjectMap<Integer, Array<JsonValue> > cityMap = null;
                JsonValue jsonLevelMap = jsonCityMap.child();
                // An outer entry with no inner entries gets no map and is not stored.
                if (jsonLevelMap != null) {
                    cityMap = new ObjectMap<Integer, Array<JsonValue>>();
                }
                while (jsonLevelMap != null) {
                    Array<JsonValue> levelArray = new Array<JsonValue>();
                    JsonValue jsonFriendInfo = jsonLevelMap.child();
                    while (jsonFriendInfo != null) {
                        // Friend entries are kept as raw JsonValue nodes, the form that write
                        // reads fields from.
                        levelArray.add(jsonFriendInfo);
                        jsonFriendInfo = jsonFriendInfo.next();
                    }
                    // Key names are parsed as integers, so "7" becomes 7 and a non-numeric key
                    // throws NumberFormatException.
                    cityMap.put(Integer.valueOf(jsonLevelMap.name), levelArray);
                    jsonLevelMap = jsonLevelMap.next();
                }
                if (cityMap != null) {
                    MapData.put(Integer.valueOf(jsonCityMap.name), cityMap);
                }
                jsonCityMap = jsonCityMap.next();
            }
        }
    }
    
    /**
     * Parsed reply body; the progress and friend-map payloads are carried as strings for callers
     * to parse.
     */
    public static class ProgressResponse
    {
        // Field names are the JSON keys returned by the server
        private int v;
        private int c;
        private String p;
        private String f;

        // Default constructor with default field values for use by JSON
        public ProgressResponse()
        {
        }

        public ProgressResponse(int version, int responseCode, String progressJsonString, String friendProgressMapDataJsonString)
        {
            this.v = version;
            this.c = responseCode;
            this.p = progressJsonString;
            this.f = friendProgressMapDataJsonString;
        }
        
        public int getResponseCode()
        {
            return c;
        }
        public void setResponseCode(int responseCode)
        {
            this.c = responseCode;
        }

        public int getVersion()
        {
            return v;
        }
        public void setVersion(int version)
        {
            this.v = version;
        }

        public String getProgressJsonString()
        {
            return p;
        }
        public void setProgressJsonString(String progressJsonString)
        {
            this.p = progressJsonString;
        }

        public String getFriendProgressMapDataJsonString()
        {
            return f;
        }
        public void setFriendProgressMapDataJsonString(String friendProgressMapDataJsonString)
        {
            this.f = friendProgressMapDataJsonString;
        }
    }

    public enum WriteResult
    {
        OK, OK_REFRESH, ERROR, ERROR_AUTH
    }

    /**
     * The HTTP client is created once here and reused for every request.
     */
    public AWS(String udid, IAsyncHttpClientFactory httpClientFactory, IAWSListener awsListener)
    {
        mUdid = udid;
        mHttpClient = httpClientFactory.makeClient();
        mAwsListener = awsListener;
        mJson = new Json(JsonWriter.OutputType.json);
    }

    /**
     * Sends a get-progress request and reports the parsed reply, or null, to onGetProgressComplete
     * along with the getFriendData flag.
     */
    public void getProgressAsync(final String fbId, final String fbAccessToken,
                                 final String gpId, final String gpAccessToken,
                                 long utcTimestamp, final boolean getFriendData,
                                 final JourneyProgressInfo existingProgress)
    {
        // At least one id and at least one token are needed, but the code does not check that a
        // token belongs to the id that is present.
        if (Utilities.isNullOrEmpty(fbId) && Utilities.isNullOrEmpty(gpId)) {
            throw new RuntimeException("must provide an id");
        }

        if (Utilities.isNullOrEmpty(fbAccessToken) && Utilities.isNullOrEmpty(gpAccessToken)) {
            throw new RuntimeException("must provide an access token");
        }

        RequestBodyObject requestBody = new RequestBodyObject();
        requestBody.setUdid(mUdid);
        requestBody.setFbId(fbId);
        requestBody.setGpId(gpId);
        requestBody.setVersion(sVersion);
        requestBody.setFriendDataFlag(getFriendData);
        requestBody.setFriendList(null);
        // Any existing progress is sent as a JSON string, together with its sequence below.
        requestBody.setProgressJsonString(existingProgress != null ?
                mJson.toJson(existingProgress, JourneyProgressInfo.class) :
                null);
        // A zero timestamp leaves the field at its default of zero.
        if (utcTimestamp != 0) {
            requestBody.setUtcTimestamp(utcTimestamp);
        }
        if (existingProgress != null) {
            requestBody.setSequence(existingProgress.getSequence());
        } else {
            requestBody.setSequence(null);
        }

        String requestBodyJsonString = mJson.toJson(requestBody, RequestBodyObject.class);

        HashMap<String, String> headers = new HashMap<String, String>(2);
        if (!Utilities.isNullOrEmpty(fbAccessToken)) {
            headers.put(sFbAuthHeaderName, fbAccessToken);
        }
        if (!Utilities.isNullOrEmpty(gpAccessToken)) {
            headers.put(sGpAuthHeaderName, gpAccessToken);
        }
        // The content type is set both as a header and as the post call's content-type argument.
        headers.put(sContentTypeHeaderName, sTextJsonContentType);

        IAsyncHttpResponseHandler callbackHandler = new IAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, byte[] response) {
                ProgressResponse responseObject = null;
                // The body is parsed only on status 200. Any other status, an empty body or a
                // parse failure gives the listener null instead of an exception.
                if (statusCode == 200 && response != null) {
                    String responseString = new String(response);
                    try {
                        responseObject = mJson.fromJson(ProgressResponse.class, responseString);
                    } catch (SerializationException serializationException) {
                    }
                }
                mAwsListener.onGetProgressComplete(responseObject, getFriendData);
            }
            @Override
            public void onFailure(int statusCode, byte[] response, Throwable e) {
                ProgressResponse responseObject = null;
                // On failure, only a 400 body is parsed; any other failure, including one with no
                // response body, passes null.
                if (statusCode == 400 && response != null) {
                    String responseString = new String(response);
                    try {
                        responseObject = mJson.fromJson(ProgressResponse.class, responseString);
                    } catch (SerializationException serializationException) {
                    }
                }
                mAwsListener.onGetProgressComplete(responseObject, getFriendData);
            }
        };
        mHttpClient.post(sAwsBaseUrl + sGetProgressPath,
                headers, sTextJsonContentType,
                requestBodyJsonString, callbackHandler);
    }

    /**
     * Sends local progress and optionally a friend list. The result goes to onPutProgressComplete
     * along with the original arguments, so the listener can match it to the request.
     */
    public ProgressResponse putProgressAsync(final String fbId, final String fbAccessToken,
                                             final String gpId, final String gpAccessToken,
                                             final JourneyProgressInfo progress,
                                             final FacebookFriendList friendList,
                                             final boolean friendCountsOnly,
                                             final ProgressLoader.ServerSyncType serverSyncType,
                                             final Journey journey,
                                             final boolean notify)
    {
        // Ensure valid id/token combinations
        if (Utilities.isNullOrEmpty(fbId)) {
            // Progress data that names a Facebook user, or a friend list, requires an fbId. A
            // friend list also needs a Facebook token, and progress naming a Play Games user
            // requires a gpId.
            if (progress != null && !Utilities.isNullOrEmpty(progress.getFbMeId()))
            {
                throw new RuntimeException("no fbId, but fbId is in progress data");
            }
            if (friendList != null) {
                throw new RuntimeException("no fbId, but friendList");
            }
        }

        if (Utilities.isNullOrEmpty(fbAccessToken)) {
            if (friendList != null) {
                throw new RuntimeException("no fbAccessToken, but friendList");
            }
        }

        if (Utilities.isNullOrEmpty(gpId)) {
            if (progress != null && !Utilities.isNullOrEmpty(progress.getPlayGamesMeId())) {
                throw new RuntimeException("no gpId, but gpId is in progress data");
            }
        }

        String path = sPutProgressDevicePath;

        // The device path is used only when fbId is empty and there is no Play Games token. For
        // example, fbId "123" with no token still uses putProgress, while gpId "g1" without
        // gpAccessToken uses putProgressDevice.
        if (!Utilities.isNullOrEmpty(fbId) || !Utilities.isNullOrEmpty(gpAccessToken)) {
            path = sPutProgressPath;
        }

        RequestBodyObject requestObject = new RequestBodyObject();
        requestObject.setUdid(mUdid);
        requestObject.setFbId(fbId);
        requestObject.setGpId(gpId);
        requestObject.setProgressJsonString(progress != null ?
                mJson.toJson(progress, JourneyProgressInfo.class) :
                null);
        requestObject.setSequence(null);
        if (progress != null) {
            requestObject.setSequence(progress.getSequence());
        }
        // The timestamp comes from the progress if present, otherwise from the friend list,
        // otherwise from the current clock in milliseconds.
        requestObject.setUtcTimestamp(progress != null ? progress.getUtcTimestamp() :
                friendList != null ? friendList.getUtcTimestamp() :
                TimeUtils.millis());
        // The friend-data flag follows the presence of the friend list, so sending a list always
        // sets it.
        requestObject.setFriendDataFlag(friendList != null);
        requestObject.setFriendCountsOnlyFlag(friendCountsOnly);
        requestObject.setFriendList(friendList != null ? friendList.getListOfIds() : null);
        requestObject.setVersion(sVersion);

        String requestBodyJsonString = "";
        try {
            // If serialization fails, the failure is logged and the body string stays empty.
            requestBodyJsonString = mJson.toJson(requestObject, RequestBodyObject.class);
        } catch(SerializationException serializationException) {
            Gdx.app.log("SERVER", "PutProgressAsync: Got serializationException on data: ");
            Gdx.app.log("SERVER", requestBodyJsonString);
        }

        ProgressResponse responseObject = null;

        if (requestBodyJsonString != null) {

            HashMap<String, String> headers = new HashMap<String, String>(2);
            if (!Utilities.isNullOrEmpty(fbAccessToken)) {
                headers.put(sFbAuthHeaderName, fbAccessToken);
            }
            if (!Utilities.isNullOrEmpty(gpAccessToken)) {
                headers.put(sGpAuthHeaderName, gpAccessToken);
            }
            headers.put(sContentTypeHeaderName, sTextJsonContentType);

            IAsyncHttpResponseHandler callbackHandler = new IAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, byte[] response) {
                    ProgressResponse responseObject = null;
                    if (statusCode == 200 && response != null) {
                        String responseString = new String(response);
                        try {
                            responseObject = mJson.fromJson(ProgressResponse.class, responseString);
                        } catch (SerializationException serializationException) {
                        }
                    }
                    // The original arguments are echoed back unchanged, so the listener can tie
                    // the reply to this request.
                    mAwsListener.onPutProgressComplete(responseObject, progress, friendList, serverSyncType, journey, notify);
                }

                @Override
                public void onFailure(int statusCode, byte[] response, Throwable e) {
                    ProgressResponse responseObject = null;
                    String responseString = null;
                    // Unlike getProgressAsync, any failure status with a body is parsed, and a
                    // body that cannot be parsed is logged.
                    if (response != null) {
                        responseString = new String(response);
                        try {
                            responseObject = mJson.fromJson(ProgressResponse.class, responseString);
                        } catch (SerializationException serializationException) {
                            if (responseString != null) {
                                Gdx.app.log("SERVER", "putprogress fail response string: " + responseString);
                            }
                        }
                    }
                    mAwsListener.onPutProgressComplete(responseObject, progress, friendList, serverSyncType, journey, notify);
                }
            };

            mHttpClient.post(
                    sAwsBaseUrl + path,
                    headers,
                    sTextJsonContentType,
                    requestBodyJsonString,
                    callbackHandler);
        } else {
            mAwsListener.onPutProgressComplete(null, null, null, serverSyncType, journey, notify);
        }
        return responseObject;
    }

    /**
     * Both callbacks can receive a null response when no reply body could be parsed.
     */
    public interface IAWSListener
    {
        void onGetProgressComplete(ProgressResponse response, boolean getFriendList);
        void onPutProgressComplete(ProgressResponse response, JourneyProgressInfo progress, FacebookFriendList friendList, ProgressLoader.ServerSyncType type, Journey journey, boolean notify);
    }

}
