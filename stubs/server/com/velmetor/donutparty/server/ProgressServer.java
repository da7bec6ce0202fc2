// Stand-in for the game's progress server (https://progress.example: POST /getProgress, /putProgress,
// /putProgressDevice), served over HTTP on the loopback address. It keeps each player's progress and
// friend list in memory and answers only from what it was sent.
package com.velmetor.donutparty.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProgressServer {

	public static class Request {
		private final String mPath;
		private final JsonValue mBody;
		private final Headers mHeaders;

		private Request(String path, JsonValue body, Headers headers) {
			mPath = path;
			mBody = body;
			mHeaders = headers;
		}

		public String getPath() {
			return mPath;
		}

		public JsonValue getBody() {
			return mBody;
		}

		public String getHeader(String name) {
			return mHeaders.getFirst(name);
		}
	}

	private static class Player {
		private String mProgress;
		private long mSequence;
		private long mTimestamp;
		private JsonValue mFriends;
	}

	public static final String sUrlProperty = "donutparty.progress.url";

	private static ProgressServer sShared;

	private HttpServer mServer;
	// Keys are "fb:<id>", "gp:<id>" or "udid:<id>"; a player sending both ids is held under both.
	private final HashMap<String, Player> mPlayers = new HashMap<String, Player>();
	private final HashSet<String> mRefusedFbIds = new HashSet<String>();
	private final HashSet<String> mRefusedGpIds = new HashSet<String>();
	private final ArrayList<Request> mRequests = new ArrayList<Request>();

	// AWS reads the property once, when it is loaded, so a run keeps one server and resets it
	// between tests.
	public static synchronized ProgressServer shared() throws IOException {
		if (sShared == null) {
			sShared = new ProgressServer();
			sShared.start();
			System.setProperty(sUrlProperty, sShared.getBaseUrl());
		}
		return sShared;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public synchronized void refuseFacebookId(String id) {
		mRefusedFbIds.add(id);
	}

	public synchronized void refusePlayGamesId(String id) {
		mRefusedGpIds.add(id);
	}

	public synchronized void reset() {
		mPlayers.clear();
		mRefusedFbIds.clear();
		mRefusedGpIds.clear();
		mRequests.clear();
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<Request>(mRequests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer = null;
		if (path.equals("/getProgress") || path.equals("/putProgress") || path.equals("/putProgressDevice")) {
			answer = answer(path, new JsonReader().parse(body), exchange.getRequestHeaders());
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	private synchronized String answer(String path, JsonValue body, Headers headers) throws IOException {
		mRequests.add(new Request(path, body, headers));
		boolean friendData = body.getBoolean("fr", false);
		Player player = find(body);
		String progress = null;
		int code;
		if (mRefusedFbIds.contains(body.getString("fbId", ""))) {
			code = 4;
		} else if (mRefusedGpIds.contains(body.getString("gpId", ""))) {
			code = 12;
		} else {
			String sent = body.getString("p", null);
			boolean held;
			if (path.equals("/getProgress")) {
				long time = body.getLong("t", 0);
				// t is 0 when the client's copy is dirty and it wants the full data
				held = sent != null ? offer(player, sent) : player.mProgress != null && (time == 0 || player.mTimestamp > time);
				code = held ? 102 : friendData ? 100 : 101;
			} else {
				held = sent != null && offer(player, sent);
				if (body.has("f")) {
					player.mFriends = body.get("f");
				}
				code = held ? 102 : 100;
			}
			progress = held ? player.mProgress : null;
		}
		StringWriter text = new StringWriter();
		JsonWriter writer = new JsonWriter(text);
		writer.setOutputType(JsonWriter.OutputType.json);
		writer.object().set("v", 1).set("c", code);
		if (progress != null) {
			writer.set("p", progress);
		}
		if (friendData) {
			writer.set("f", friendMap(player.mFriends));
		}
		writer.pop();
		return text.toString();
	}

	private Player find(JsonValue body) {
		String fbId = body.getString("fbId", "");
		String gpId = body.getString("gpId", "");
		ArrayList<String> keys = new ArrayList<String>();
		if (!fbId.isEmpty()) {
			keys.add("fb:" + fbId);
		}
		if (!gpId.isEmpty()) {
			keys.add("gp:" + gpId);
		}
		if (keys.isEmpty()) {
			keys.add("udid:" + body.getString("udid", ""));
		}
		Player player = null;
		for (String key : keys) {
			if (player == null) {
				player = mPlayers.get(key);
			}
		}
		if (player == null) {
			player = new Player();
		}
		for (String key : keys) {
			mPlayers.put(key, player);
		}
		return player;
	}

	// Stores the sent progress unless the held one is further on (higher sequence, then later
	// timestamp), and says whether it was.
	private boolean offer(Player player, String progress) {
		JsonValue sent = new JsonReader().parse(progress);
		long sequence = sent.getLong("Sequence", 0);
		long time = sent.getLong("UtcTimestamp", 0);
		if (player.mProgress != null && (player.mSequence > sequence || player.mSequence == sequence && player.mTimestamp > time)) {
			return true;
		}
		player.mProgress = progress;
		player.mSequence = sequence;
		player.mTimestamp = time;
		return false;
	}

	// Puts each listed friend whose progress is held at their furthest level, keyed by server city
	// index and level index, with the request counts from the player's own list.
	private String friendMap(JsonValue friends) throws IOException {
		TreeMap<Integer, TreeMap<Integer, ArrayList<JsonValue>>> map = new TreeMap<Integer, TreeMap<Integer, ArrayList<JsonValue>>>();
		for (JsonValue friend = friends == null ? null : friends.child; friend != null; friend = friend.next) {
			Player other = mPlayers.get("fb:" + friend.getString("fbId").substring("fb_".length()));
			if (other == null || other.mProgress == null) {
				continue;
			}
			JsonValue cities = new JsonReader().parse(other.mProgress).get("CityScores");
			int city = cities == null ? -1 : cities.size - 1;
			while (city >= 0 && cities.get(city).size == 0) {
				city--;
			}
			if (city >= 0) {
				map.computeIfAbsent(city, k -> new TreeMap<Integer, ArrayList<JsonValue>>())
					.computeIfAbsent(cities.get(city).size - 1, k -> new ArrayList<JsonValue>()).add(friend);
			}
		}
		StringWriter text = new StringWriter();
		JsonWriter writer = new JsonWriter(text);
		writer.setOutputType(JsonWriter.OutputType.json);
		writer.object().set("UtcTimestamp", System.currentTimeMillis()).object("MapData");
		for (Map.Entry<Integer, TreeMap<Integer, ArrayList<JsonValue>>> city : map.entrySet()) {
			writer.object(city.getKey().toString());
			for (Map.Entry<Integer, ArrayList<JsonValue>> level : city.getValue().entrySet()) {
				writer.array(level.getKey().toString());
				for (JsonValue friend : level.getValue()) {
					writer.object().set("fbId", friend.getString("fbId")).set("t", friend.getInt("t", 0)).set("f", friend.getInt("f", 0)).pop();
				}
				writer.pop();
			}
			writer.pop();
		}
		writer.pop().pop();
		return text.toString();
	}
}
