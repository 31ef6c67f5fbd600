/*
 * Holds one player's words for a round as a map from word index to score, parsed from two parallel
 * comma-separated strings; numWordsFound needs setFoundWordsFromString called first.
 */
package me.frend.wordswipe.model;

import java.util.HashMap;
import java.util.Map;

public class RoundDetail {
	
	public Map<Integer, Integer> foundWordsIndecesToScores;
	
	public int score = 0;
	
	public void setFoundWordsFromString(String indeces, String scores) {
		foundWordsIndecesToScores = new HashMap<Integer, Integer>();
		
		String[] indecesArr = indeces.split(",");
		String[] scoresArr = scores.split(",");
		
		for (int i = 0; i < indecesArr.length; i++) {
			// Empty pieces, as from an empty string, are skipped; e.g. "3,7" with "10,20" maps 3
			// to 10 and 7 to 20.
			if ( ! indecesArr[i].equals("")) {
				foundWordsIndecesToScores.put(Integer.parseInt(indecesArr[i]), Integer.parseInt(scoresArr[i]));
			}
		}
	}
	
	public int numWordsFound() {
		return foundWordsIndecesToScores.size();
	}
}
