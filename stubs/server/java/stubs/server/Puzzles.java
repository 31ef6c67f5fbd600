// Stand-in for the game server's puzzle maker, not the real one: boards drawn by English letter
// frequency and solved against the Debian word lists in /usr/share/dict.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

final class Puzzles {

	// A..Z per mille, no Q
	private static final int[] FREQ = {82, 15, 28, 43, 127, 22, 20, 61, 70, 2, 8, 40, 24, 67, 75, 19, 0, 60, 63, 91, 28, 10, 24, 2, 20, 1};
	private static final String[] LISTS = {"american-english-small", "american-english", "american-english-large", "american-english-huge"};
	private static final int[] USAGE = {35, 50, 70, 80};
	private static final String[] KINDS = {"Common:", "Wide:", "Rare:", "Ultra Rare:"};
	private static final Random RND = new Random();
	private static String[] words;
	private static int[] usage;

	private static void load() throws IOException {
		Map<String, Integer> map = new HashMap<>();
		for (int l = 0; l < LISTS.length; l++) {
			Path f = Path.of("/usr/share/dict", LISTS[l]);
			if (l == 1 || Files.exists(f))
				for (String w : Files.readAllLines(f, StandardCharsets.ISO_8859_1))
					if (w.matches("[a-z]{3,16}")) map.putIfAbsent(w, USAGE[l]);
		}
		String[] ws = map.keySet().toArray(new String[0]);
		Arrays.sort(ws);
		int[] us = new int[ws.length];
		for (int i = 0; i < ws.length; i++) us[i] = map.get(ws[i]);
		usage = us;
		words = ws;
	}

	// every word the board spells from cell i on, words and prefixes looked up in the sorted list
	private static void solve(String board, int i, int used, String prefix, Map<String, Integer> found) {
		String s = prefix + board.charAt(i);
		int k = Arrays.binarySearch(words, s);
		if (k >= 0 && s.length() >= 3) found.put(s.toUpperCase(), usage[k]);
		int next = k >= 0 ? k + 1 : -k - 1;
		if (next >= words.length || !words[next].startsWith(s)) return;
		used |= 1 << i;
		for (int j = 0; j < 16; j++)
			if ((used >> j & 1) == 0 && Math.abs(j / 4 - i / 4) <= 1 && Math.abs(j % 4 - i % 4) <= 1)
				solve(board, j, used, s, found);
	}

	static synchronized JSONObject make() throws IOException, JSONException {
		if (words == null) load();
		Map<String, Integer> found = new TreeMap<>();
		char[] m = new char[16];
		while (found.size() < 30) {
			found.clear();
			for (int i = 0; i < 16; i++) {
				int r = RND.nextInt(1000), c = 0;
				while ((r -= FREQ[c]) >= 0) c++;
				m[i] = (char) ('a' + c);
			}
			for (int i = 0; i < 16; i++) solve(new String(m), i, 0, "", found);
		}
		StringBuilder sol = new StringBuilder();
		int[][] n = new int[4][6];
		for (Map.Entry<String, Integer> e : found.entrySet()) {
			sol.append(sol.length() > 0 ? "|" : "").append(e.getKey()).append('.').append(e.getValue());
			int u = e.getValue(), kind = u <= 35 ? 0 : u <= 60 ? 1 : u <= 70 ? 2 : 3;
			n[kind][0]++;
			n[kind][Math.min(e.getKey().length(), 7) - 2]++;
		}
		StringBuilder stats = new StringBuilder("Usage.All.3.4.5.6.7+");
		for (int k = 0; k < 4; k++) {
			stats.append('.').append(KINDS[k]);
			for (int v : n[k]) stats.append('.').append(v);
		}
		char[] bonus = "0000000000000000".toCharArray();
		for (int k = 0; k < 3; ) {
			int i = RND.nextInt(16);
			if (bonus[i] == '0') bonus[i] = k++ < 2 ? (RND.nextInt(3) == 0 ? '2' : '1') : (RND.nextInt(3) == 0 ? '4' : '3');
		}
		return new JSONObject().put("matrix", new String(m).toUpperCase()).put("solution", sol.toString())
				.put("stats", stats.toString()).put("bonus", new String(bonus));
	}

	// level 1 = the candidate with the most words, 3 = the fewest
	static JSONObject random(int level) throws IOException, JSONException {
		List<JSONObject> c = new ArrayList<>();
		for (int i = 0; i < 3; i++) c.add(make());
		c.sort(Comparator.comparingInt(p -> -p.optString("solution").split("\\|").length));
		return c.get(Math.max(0, Math.min(2, level - 1)));
	}
}
