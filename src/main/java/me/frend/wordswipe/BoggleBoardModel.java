package me.frend.wordswipe;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One 4x4 puzzle: letters and bonus tiles in row-major order (index = row*4 + column), the words
 * the board spells, a prefix trie of them and their counts by length.
 */
public class BoggleBoardModel {

	char[] board = new char[16];
	/**
	 * '0' none, '1' double letter, '2' triple letter, '3' double word, '4' triple word.
	 */
	char[] bonusTiles = new char[16];
	String[] solution = new String[0];
	/**
	 * Laid out as BoggleBoardController.userWordsStats: 0 all words, 1..5 words of 3, 4, 5, 6, 7+
	 * letters.
	 */
	int[] stats = new int[6];
	Trie trieMap = new Trie();

	/**
	 * Loads a game's puzzle. The board is ready when this returns.
	 */
	public void fetch(long puzzleId, int humanRound) {
		load(Constants.getServer_base_url() + "/puzzle/" + puzzleId);
	}

	/**
	 * Loads a random puzzle of level 1..3. The board is ready when this returns.
	 */
	public void fetchRandom(int level) {
		load(Constants.getServer_base_url() + "/random_puzzle/" + level);
	}

	// ServerIO answers its built-in puzzle when the server can't be reached
	private void load(String url) {
		String[] puzzle;
		try {
			puzzle = new ServerIO().execute(url, "getPuzzle").get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// solution entries are WORD.usage
		String[] words = puzzle[1].split("\\|");
		for (int i = 0; i < words.length; i++) {
			words[i] = words[i].split("\\.")[0];
		}
		setPuzzle(puzzle[0], puzzle[3], words);
	}

	private void setPuzzle(String matrix, String bonus, String[] words) {
		board = matrix.toCharArray();
		bonusTiles = bonus.toCharArray();
		solution = words;
		trieMap = new Trie();
		stats = new int[6];
		for (String word : words) {
			trieMap.put(word);
			stats[0]++;
			stats[Math.min(word.length(), 7) - 2]++;
		}
	}

	public String serializedState() {
		return new String(board) + "|" + new String(bonusTiles) + "|" + String.join(",", solution);
	}

	public void restoreFromStringSerialization(String state) {
		String[] parts = state.split("\\|", -1);
		setPuzzle(parts[0], parts[1], parts[2].isEmpty() ? new String[0] : parts[2].split(","));
	}

	public boolean isNeighbor(int a, int b) {
		if (a < 0 || a > 15 || b < 0 || b > 15 || a == b) {
			return false;
		}
		return Math.abs(a / 4 - b / 4) <= 1 && Math.abs(a % 4 - b % 4) <= 1;
	}

	private static final int[] letterValues = {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1,
			1, 1, 1, 4, 4, 8, 4, 10};

	public static int valueOfLetter(char letter) {
		char c = Character.toUpperCase(letter);
		return (c >= 'A' && c <= 'Z') ? letterValues[c - 'A'] : 0;
	}

	public int letterPointsOfWordPath(Collection<Integer> path) {
		int points = 0;
		for (int i : path) {
			int multiplier = bonusTiles[i] == '1' ? 2 : bonusTiles[i] == '2' ? 3 : 1;
			points += valueOfLetter(board[i]) * multiplier;
		}
		return points;
	}

	// two points for every letter past the fourth
	public int lengthPointsOfWordPath(Collection<Integer> path) {
		return Math.max(0, path.size() - 4) * 2;
	}

	public int multiplierOfWordPath(Collection<Integer> path) {
		int multiplier = 1;
		for (int i : path) {
			multiplier *= bonusTiles[i] == '3' ? 2 : bonusTiles[i] == '4' ? 3 : 1;
		}
		return multiplier;
	}

	public int valueOfWordPath(Collection<Integer> path) {
		return (letterPointsOfWordPath(path) + lengthPointsOfWordPath(path)) * multiplierOfWordPath(path);
	}

	/**
	 * A path of tile indices spelling the word, empty when the board can't spell it.
	 */
	public ArrayList<Integer> getWordTiles(String word) {
		ArrayList<Integer> path = new ArrayList<Integer>();
		for (int i = 0; i < 16; i++) {
			if (findPath(word, i, path)) {
				break;
			}
		}
		return path;
	}

	private boolean findPath(String word, int tile, ArrayList<Integer> path) {
		if (board[tile] != word.charAt(path.size()) || path.contains(tile)) {
			return false;
		}
		path.add(tile);
		if (path.size() == word.length()) {
			return true;
		}
		for (int next = 0; next < 16; next++) {
			if (isNeighbor(tile, next) && findPath(word, next, path)) {
				return true;
			}
		}
		path.remove(path.size() - 1);
		return false;
	}
}
