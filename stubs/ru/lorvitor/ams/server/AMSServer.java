// Stand-in for the game's AMS server: a plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver),
// answering AMSCore's signed GET requests in AMSCore's reply format (see AMSCore). Players are kept in
// memory by udid, each with a friend code, a name and an avatar. A friend code can be entered once by
// each player and not by its owner, 3 times at most, and 3 codes at most by one player; each use
// awards both players, and an award is handed out once, then 0,0.
package ru.lorvitor.ams.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import ru.lorvitor.ams.AMSCore;

public class AMSServer implements HttpHandler {

	// What one friend code's use gives each of the two players
	private static final int AWARD_COINS = 100;
	private static final int AWARD_RUBIES = 2;

	private static class Player {
		String code;
		String name;
		String avatar = "0";
		int coins, rubies, uses;
		List<String> entered = new ArrayList<String>();
		List<Player> friends = new ArrayList<Player>();
	}

	private final Map<String, Player> mPlayers = new HashMap<String, Player>();
	private final Map<String, Player> mCodes = new HashMap<String, Player>();
	private final Random mRandom = new Random();
	private final HttpServer mServer;

	private AMSServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts a server on a free port. */
	public static AMSServer start() throws IOException {
		return new AMSServer();
	}

	/** The address for AMSCore.CORE_URL (or the ams.url property). */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange pExchange) throws IOException {
		String reply;
		try {
			// Signed: md5 of key=value in key order, values as sent, then the secret
			Map<String, String> raw = new TreeMap<String, String>();
			for (String pair : pExchange.getRequestURI().getRawQuery().split("&")) {
				raw.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			String sig = raw.remove("sig");
			StringBuilder signed = new StringBuilder();
			Map<String, String> params = new HashMap<String, String>();
			for (Map.Entry<String, String> e : raw.entrySet()) {
				signed.append(e.getKey()).append('=').append(e.getValue());
				params.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
			}
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((signed + AMSCore.CORE_SECRET).getBytes("ISO-8859-1"))));
			reply = md5.equals(sig) ? answer(params.get("m"), player(params.get("udid")), params) : "error\t403";
		} catch (Exception e) {
			reply = "error\t400";
		}
		byte[] body = reply.getBytes("UTF-8");
		pExchange.sendResponseHeaders(200, body.length);
		OutputStream out = pExchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String pMetric, Player pMe, Map<String, String> pParams) {
		Player other = mCodes.get(pParams.containsKey("code") ? pParams.get("code") : pParams.get("id"));
		switch (pMetric) {
		case "rg":
			return "ok\t" + pMe.code;
		case "fc":
			if (other == null) return "error\t100";
			if (other == pMe) return "error\t101";
			if (pMe.entered.contains(other.code)) return "error\t104";
			if (other.uses >= 3) return "error\t102";
			if (pMe.entered.size() >= 3) return "error\t103";
			pMe.entered.add(other.code);
			other.uses++;
			for (Player p : new Player[] { pMe, other }) {
				p.coins += AWARD_COINS;
				p.rubies += AWARD_RUBIES;
			}
			return "ok";
		case "aw":
			String award = "ok\t" + pMe.coins + "\t" + pMe.rubies;
			pMe.coins = pMe.rubies = 0;
			return award;
		case "nm":
			return "ok\t" + pMe.name + "\t" + pMe.avatar;
		case "rn":
			pMe.name = pParams.get("name");
			pMe.avatar = pParams.get("avatar");
			return "ok";
		case "fl":
			return "ok" + triples(pMe.friends);
		case "af":
			if (other == null || other == pMe) return "error\t100";
			if (pMe.friends.contains(other)) return "error\t500";
			pMe.friends.add(other);
			return "ok";
		case "sc":
			return "ok" + (other == null || other == pMe ? "" : triples(List.of(other)));
		case "sn":
			List<Player> found = new ArrayList<Player>();
			for (Player p : mPlayers.values()) {
				if (p != pMe && p.name.toLowerCase().contains(pParams.get("name").toLowerCase())) found.add(p);
			}
			return "ok" + triples(found);
		default:
			return "error\t100";
		}
	}

	private static String triples(List<Player> pPlayers) {
		StringBuilder fields = new StringBuilder();
		for (Player p : pPlayers) fields.append('\t').append(p.name).append('\t').append(p.avatar).append('\t').append(p.code);
		return fields.toString();
	}

	/** The player of this udid, a new one with a fresh 12-digit code. */
	private Player player(String pUdid) {
		Player player = mPlayers.get(pUdid);
		if (player == null) {
			player = new Player();
			do {
				player.code = String.format("%012d", (mRandom.nextLong() & Long.MAX_VALUE) % 1000000000000L);
			} while (mCodes.containsKey(player.code));
			player.name = "Player " + (mPlayers.size() + 1);
			mPlayers.put(pUdid, player);
			mCodes.put(player.code, player);
		}
		return player;
	}
}
