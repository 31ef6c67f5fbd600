/*
 * Tracks which of the board's solution words the player has found. initialize copies the model's
 * solution list into a map keyed by word, and each entry records a found flag, a score and its
 * solution index. acceptWord checks a word against that map, marks it found, scores its tile path
 * through the model and updates the length statistics and total score. isValidPrefix asks the
 * model's trie. serializedState writes the found words and time state to a string, and
 * restoreFromStringSerialization reads it back. initialize must be called before any other method.
 */
package me.frend.wordswipe;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class BoggleBoardController {

	private static final String TAG = "BoggleBoardController";
	/**
	 * The first four codes are returned by isValid and acceptWord, and the last two by
	 * isValidPrefix.
	 */
	static final int VALID_WORD = 0;
	static final int DUPLICATE_WORD = 1;
	static final int INVALID_WORD = 2;
	static final int INVALID_TIME = 3;
	static final int VALID_PARTIAL = 4;
	static final int INVALID_PARTIAL = 5;
	BoggleBoardModel boardModel;
	/**
	 * Slot 0 counts all found words. Slots 1..4 count lengths 3..6, and slot 5 counts lengths of 7
	 * or more.
	 */
	int[] userWordsStats = new int[6];
	int score = 0;
	boolean isTimeLeft = false;
	long timeLeft =  0;
	/**
	 * A TreeMap, so iteration runs in alphabetical word order, and both serialization and restore
	 * depend on it.
	 */
	TreeMap<String, LocalStore> enteredWords = null;
	Trie trieMap = null;


	void initialize(BoggleBoardModel mBoardModel) {

		this.boardModel = mBoardModel;

		for (int i=0; i<userWordsStats.length; i++)
			userWordsStats[i] = 0;
		
		enteredWords = new TreeMap<String, LocalStore>();
		trieMap = mBoardModel.trieMap;
		score = 0;

		// Each solution word keeps its array position as its index. A repeated word keeps the last
		// position.
		for (int i=0; i<mBoardModel.solution.length; i++) 
			enteredWords.put(mBoardModel.solution[i], new LocalStore(false, 0, i));
		
		isTimeLeft = true;

	}
	
	
	int isValid(String newWord) {

		// Time is checked first, so once isTimeLeft is false even solution words return
		// INVALID_TIME.
		if (isTimeLeft) {
			if (!enteredWords.containsKey(newWord)) return INVALID_WORD;
			else if (!enteredWords.get(newWord).used) return VALID_WORD;
			else return DUPLICATE_WORD;
		}
		else return INVALID_TIME;
	}
	
	
	/**
	 * scoreOut is a one-element output array and is written only when VALID_WORD is returned.
	 */
	int acceptWord(String newWord, Collection<Integer> tileIndeces, int[] scoreOut) {
		
		int wordValidity = isValid(newWord);
		if (wordValidity == VALID_WORD) {
			LocalStore wordRecord = enteredWords.get(newWord);

			wordRecord.used = true;
			wordRecord.score = boardModel.valueOfWordPath(tileIndeces);			
			scoreOut[0] = wordRecord.score;
			updateStats(newWord.length(), wordRecord.score);
		}
		return wordValidity;
		
	}
	
	int isValidPrefix(String partialWord) {
		if ( trieMap.get(partialWord) == null )
			return INVALID_PARTIAL;
		else
			return VALID_PARTIAL;
	}
	

	
	void updateStats(int wordLength, int wordScore) {

		int statsIndex;
		// For example, length 5 goes to slot 3 and length 9 to slot 5.
		if (wordLength >= 7) statsIndex = 5;
		else statsIndex = wordLength-2;
		
		userWordsStats[0]++;
		userWordsStats[statsIndex]++;
		
		score += wordScore;

	}
	
	
	class LocalStore {
		public boolean used = false;
		public int score = 0;
		public int index;

		LocalStore(boolean bool, int scoreInput, int indexInput) {
			used = bool;
			score = scoreInput;
			index = indexInput;
		}
	}


	/**
	 * Keys are solution indices, not words.
	 */
	public Map<Integer, Integer> foundWordsIndecesToScores() {

		Map<Integer, Integer> indecesToScores = new HashMap<Integer, Integer>();
		
        for (Entry<String, LocalStore> e : enteredWords.entrySet()) {
			if (e.getValue().used) {
				indecesToScores.put(e.getValue().index, e.getValue().score); 
				}
		}
		
		return indecesToScores;

	}
	


	/**
	 * Format: the time flag digit, then timeLeft, then "|", then comma-joined indices, then "|",
	 * then comma-joined scores, both in word order. For example, 42 s left with words at indices 3
	 * and 7 scoring 2 and 5 gives "142|3,7|2,5", and no words gives "142||". The arrays are sized
	 * from userWordsStats[0].
	 */
	public String serializedState() {

		// Current board words to string
		int numEnteredWords = userWordsStats[0];
		Integer[] enteredIndeces = new Integer[numEnteredWords];
		Integer[] enteredScores = new Integer[numEnteredWords];
		int i = 0;
        for (Entry<String, LocalStore> e : enteredWords.entrySet()) {
			if (e.getValue().used) {
				int index = e.getValue().index;
				int score = e.getValue().score;
				
				enteredIndeces[i] = index;
				enteredScores[i] = score;
				i++;
			}
		}
		
		String s = (isTimeLeft) ? "1" : "0";
		
		s += timeLeft + "|"; 
		s += TextUtils.join(",",  enteredIndeces) + "|";
		s += TextUtils.join(",",  enteredScores);
		
		return s;
		
	}


	public void restoreFromStringSerialization(String state) {


		isTimeLeft = state.substring(0,1).equals("1");
		
		// Split the message
        String[] components = state.substring(1).split(Pattern.quote("|"), -1);
        timeLeft = Long.parseLong(components[0]);
        // An empty part splits into a single empty string, which parseInt rejects and the catch
        // below skips.
        String[] indexStrings = components[1].split(",", -1);
        String[] scoreStrings = components[2].split(",", -1);
        
        Map<Integer, Integer> indecesToScores = new TreeMap<Integer, Integer>();
        
        for (int i=0; i<indexStrings.length; i++) 
        	try {
            	int index = Integer.parseInt(indexStrings[i]);
            	int score = Integer.parseInt(scoreStrings[i]);
            	indecesToScores.put(index, score);
			} catch (NumberFormatException e) {
				// User found no words (empty string will throw exception)
			}
        
        // updateStats adds to counts and score, so restore should follow a fresh initialize, or
        // the totals are counted twice.
        for (Entry<String, LocalStore> e : enteredWords.entrySet()) {
        	int index = e.getValue().index;
        	if (indecesToScores.containsKey(index)) {
        		int score = indecesToScores.get(index);
        		e.getValue().used = true;
        		e.getValue().score = score; 
        		this.updateStats(e.getKey().length(), score);
        	}
        }
		
	}


}
