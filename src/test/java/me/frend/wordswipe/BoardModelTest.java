/*
 * Checks BoggleBoardModel on one fixed board. It covers neighbours and trie lookups, path finding
 * and scoring with and without bonus tiles, the per-length counts and how BoggleBoardController
 * totals them. It also covers serialization of board and play, and the built-in puzzle used when
 * no server answers. Models are built with restoreFromStringSerialization, so only the last test
 * fetches.
 */
package me.frend.wordswipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BoardModelTest extends AppTestBase {

	// C A T S / D O G E / B I R D / F I S H
	static final String BOARD = "CATSDOGEBIRDFISH";

	/**
	 * Joins board, bonus tiles and comma-separated words in the board|bonus|words form that
	 * restoreFromStringSerialization splits.
	 */
	static BoggleBoardModel model(String bonus, String words) {
		BoggleBoardModel m = new BoggleBoardModel();
		m.restoreFromStringSerialization(BOARD + "|" + bonus + "|" + words);
		return m;
	}

	@Test
	public void neighboursAndPrefixTrie() {
		BoggleBoardModel m = model("0000000000000000", "CAT,CATS,DOG");
		// 0 and 5 touch diagonally, and 12 touches 9 in the row above. 3 and 4, like 7 and 8, are
		// consecutive indices but sit at opposite row ends, and 0 and 8 are two rows apart.
		assertTrue(m.isNeighbor(0, 1) && m.isNeighbor(0, 5) && m.isNeighbor(5, 0) && m.isNeighbor(12, 9));
		assertFalse(m.isNeighbor(0, 2) || m.isNeighbor(3, 4) || m.isNeighbor(7, 8) || m.isNeighbor(5, 5)
				|| m.isNeighbor(15, 16) || m.isNeighbor(-1, 0) || m.isNeighbor(0, 8));
		assertNotNull(m.trieMap.get("CA"));
		assertNotNull(m.trieMap.get("CATS"));
		assertNotNull(m.trieMap.get("D"));
		assertNull(m.trieMap.get("CX"));
		assertNull(m.trieMap.get("CATSS"));
		// No word starts with A, since the trie's first level holds only C and D.
		assertNull(m.trieMap.get("A"));
	}

	@Test
	public void pathScoresWithAndWithoutBonusTiles() {
		BoggleBoardModel plain = model("0000000000000000", "CAT,GOAT,BIRDS");
		// C1 dl, T2 tl, O5 dw, G6 tw
		BoggleBoardModel bonus = model("1020034000000000", "CAT,GOAT,BIRDS");
		List<Integer> cat = bonus.getWordTiles("CAT"), goat = bonus.getWordTiles("GOAT"), birds = bonus.getWordTiles("BIRDS");
		assertEquals(Arrays.asList(0, 1, 2), cat);
		// The search tries start tiles from 0 and neighbours in index order. G is only at 6, then
		// O is at 5, A at 1 and T at 2.
		assertEquals(Arrays.asList(6, 5, 1, 2), goat);
		assertEquals(Arrays.asList(8, 9, 10, 11, 14), birds);
		assertEquals(5, plain.valueOfWordPath(cat));
		// C on a double letter gives 3x2, A gives 1 and T on a triple letter 1x3, which makes 10
		// with no word bonus.
		assertEquals(3 * 2 + 1 + 1 * 3, bonus.valueOfWordPath(cat));
		assertEquals(1, bonus.multiplierOfWordPath(cat));
		assertEquals(7, bonus.letterPointsOfWordPath(goat));
		assertEquals(6, bonus.multiplierOfWordPath(goat));
		// For GOAT, G 2, O 1, A 1 and T 1x3 make 7. The triple word and double word tiles multiply
		// to 6, and four letters earn no length points, so the value is 7x6 = 42.
		assertEquals(42, bonus.valueOfWordPath(goat));
		for (BoggleBoardModel m : new BoggleBoardModel[] {plain, bonus})
			for (List<Integer> p : Arrays.asList(cat, goat, birds))
				assertEquals((m.letterPointsOfWordPath(p) + m.lengthPointsOfWordPath(p)) * m.multiplierOfWordPath(p),
						m.valueOfWordPath(p));
		// BIRDS earns (5-4)x2 = 2 length points and GOAT none.
		assertTrue(bonus.lengthPointsOfWordPath(birds) > bonus.lengthPointsOfWordPath(goat));
		// no tile twice, no wrap from one row's end to the next row's start
		assertTrue(bonus.getWordTiles("DOD").isEmpty());
		// For DOD, O at 5 touches the D at 4, which is already used, but not the D at 11. For TSD,
		// S at 3 borders only 2, 6 and 7.
		assertTrue(bonus.getWordTiles("TSD").isEmpty());
	}

	@Test
	public void statsTotalsAndCounterBuckets() {
		BoggleBoardModel m = model("0000000000000000", "CAT,DOG,CATS,BIRDS,FISHED,GOATISH,DOGFISHES");
		// The word lengths 3, 3, 4, 5, 6, 7 and 9 go into bucket min(length, 7) - 2. That gives
		// two words of 3 letters, one each of 4, 5 and 6, and the 7 and the 9 sharing the last
		// bucket.
		assertArrayEquals(new int[] {7, 2, 1, 1, 1, 2}, m.stats);
		BoggleBoardController c = new BoggleBoardController();
		c.initialize(m);
		int total = 0;
		for (String w : m.solution) {
			int[] score = new int[1];
			// The path is just the first n tile indices, not the word's own tiles; the nine
			// indices cover DOGFISHES, the longest word.
			List<Integer> path = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8).subList(0, w.length());
			assertEquals(BoggleBoardController.VALID_WORD, c.acceptWord(w, path, score));
			total += score[0];
		}
		assertArrayEquals(m.stats, c.userWordsStats);
		// The controller's score must equal the sum of the per-word scores it reported through
		// score[0].
		assertEquals(total, c.score);
	}

	@Test
	public void boardAndControllerSurviveSerialization() {
		BoggleBoardModel m = model("1020034000000000", "CAT,CATS,DOG,GOAT,BIRDS,FISH");
		BoggleBoardController c = new BoggleBoardController();
		c.initialize(m);
		c.acceptWord("GOAT", m.getWordTiles("GOAT"), new int[1]);
		c.acceptWord("BIRDS", m.getWordTiles("BIRDS"), new int[1]);
		// A round still under way, with 61234 ms left.
		c.timeLeft = 61234;
		String board = m.serializedState(), play = c.serializedState();
		assertFalse((board + play).contains(")"));

		BoggleBoardModel m2 = new BoggleBoardModel();
		m2.restoreFromStringSerialization(board);
		BoggleBoardController c2 = new BoggleBoardController();
		c2.initialize(m2);
		c2.restoreFromStringSerialization(play);
		assertEquals(BOARD, new String(m2.board));
		assertEquals("1020034000000000", new String(m2.bonusTiles));
		assertArrayEquals(m.solution, m2.solution);
		assertArrayEquals(m.stats, m2.stats);
		assertNotNull(m2.trieMap.get("GOA"));
		assertEquals(c.score, c2.score);
		assertArrayEquals(c.userWordsStats, c2.userWordsStats);
		assertEquals(c.foundWordsIndecesToScores(), c2.foundWordsIndecesToScores());
		assertEquals(61234, c2.timeLeft);
		assertTrue(c2.isTimeLeft);
		// The restored found words still count, so GOAT is refused as a duplicate.
		assertEquals(BoggleBoardController.DUPLICATE_WORD, c2.isValid("GOAT"));

		// a finished round with no words
		BoggleBoardController c3 = new BoggleBoardController();
		c3.initialize(m2);
		c3.isTimeLeft = false;
		// c2 already holds words; it is initialized again and then given the empty round's state,
		// which must leave score and counts at 0.
		c2.initialize(m2);
		c2.restoreFromStringSerialization(c3.serializedState());
		assertFalse(c2.isTimeLeft);
		assertEquals(0, c2.score);
		assertEquals(0, c2.userWordsStats[0]);
	}

	@Test
	public void fallbackPuzzleWhenNoServerAnswers() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a port nothing listens on, so the
		// request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wordswipe.server", "http://127.0.0.1:" + port);
		BoggleBoardModel m = new BoggleBoardModel();
		m.fetchRandom(2);
		// The board, bonus tiles and words are those of ServerIO's built-in puzzle.
		assertEquals("UGVOSWITUNESHISD", new String(m.board));
		assertEquals("0000000000000000", new String(m.bonusTiles));
		// stats[0] counts every word that setPuzzle loaded.
		assertEquals(m.solution.length, m.stats[0]);
		assertEquals("DEI", m.solution[0]);
		for (String w : m.solution)
			assertEquals(w, w.length(), m.getWordTiles(w).size());
		// a word's meaning asked of no server comes back empty
		assertArrayEquals(new String[2], new ServerIO().execute("http://127.0.0.1:" + port, "meaning").get());
	}
}
