// Stand-in for the game's score server (the original server is not rebuilt): a small in-memory
// replacement on the JDK's HttpServer, reached by the app as an HTTP proxy for http://scores.example/.
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer implements HttpHandler {
	private static class Entry {
		final String name;
		final int score;

		Entry(String name, int score) {
			this.name = name;
			this.score = score;
		}
	}

	private final List<Entry> normal = new ArrayList<Entry>();
	private final List<Entry> timed = new ArrayList<Entry>();
	private int lastDevId = 0;

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java scores.ScoreServer PORT");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ScoreServer());
		server.setExecutor(null);
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String op = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String body;
			if (op.equals("getDevId.ashx")) {
				synchronized (this) {
					body = "<DevId><id>" + (++lastDevId) + "</id></DevId>";
				}
			} else if (op.equals("addScoreCTSNormal.ashx") || op.equals("addScoreCTSTimed.ashx")) {
				body = addScore(op.contains("Normal") ? normal : timed, q);
			} else if (op.equals("getScoresCTSNormal.ashx") || op.equals("getScoresCTSTimed.ashx")) {
				body = getScores(op.contains("Normal") ? normal : timed, q);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			if (body == null) {
				ex.sendResponseHeaders(403, -1);
				return;
			}
			byte[] out = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} finally {
			ex.close();
		}
	}

	// Returns the answer, or null to refuse (bad hash or bad parameters).
	private String addScore(List<Entry> list, Map<String, String> q) {
		String name = q.get("name");
		String hash = q.get("hashcode");
		int devId, score;
		try {
			devId = Integer.parseInt(q.get("devId"));
			score = Integer.parseInt(q.get("score"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (name == null || hash == null || !hash.equals(md5("HASH_SALT_PREFIX" + name + devId + score + "HASH_SALT_SUFFIX")))
			return null;
		synchronized (list) {
			int i = 0;
			while (i < list.size() && list.get(i).score >= score)
				i++;
			list.add(i, new Entry(name, score));
			return "<Rank><pos>" + i + "</pos></Rank>";
		}
	}

	private String getScores(List<Entry> list, Map<String, String> q) {
		int page, per;
		try {
			page = Integer.parseInt(q.get("Page"));
			per = Integer.parseInt(q.get("RecsPerPage"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (page < 1 || per < 1)
			return null;
		StringBuilder sb = new StringBuilder("<Scores>");
		synchronized (list) {
			int from = (int) Math.min((long) (page - 1) * per, list.size());
			int to = (int) Math.min((long) from + per, list.size());
			for (int i = from; i < to; i++) {
				Entry e = list.get(i);
				sb.append("<Score><pos>").append(i + 1).append("</pos><name>").append(escape(e.name))
						.append("</name><score>").append(e.score).append("</score></Score>");
			}
			sb.append("<MoreRecords>").append(list.size() - to).append("</MoreRecords>");
		}
		return sb.append("</Scores>").toString();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException e) {
				// badly encoded parameter: leave it out
			}
		}
		return q;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// XML-escapes a name; control characters XML cannot carry become spaces.
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c == '\'') sb.append("&apos;");
			else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') sb.append(' ');
			else sb.append(c);
		}
		return sb.toString();
	}
}
