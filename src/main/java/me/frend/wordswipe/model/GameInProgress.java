/*
 * Models one two-player, three-round game parsed from a server JSON object. Turns are counted in
 * currentRound from 0 to 6: even values are player A's turns and odd ones player B's, so the
 * six-slot score and word arrays hold A then B for rounds 1 to 3. Queries compare
 * PreferenceModel.userId with player A's id to decide whose view applies. recordScore advances the
 * turn locally and sets locallyModified, which changes how getRoundDetail,
 * humanRoundBeforeLocalModification and the score totals read the state.
 */
package me.frend.wordswipe.model;

import java.util.Date;

import me.frend.wordswipe.PreferenceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInProgress {

	public long id;
	public String playerAHandle;
	public String playerBHandle;
	public long playerAId;
	public String playerAFbId;
	public Long playerBId;
	public String playerBFbId;
	public int currentRound;
	public Date last_activity;
	public int[] scores;
	public long puzzleId1;
	public long puzzleId2;
	public long puzzleId3;
	public boolean locallyModified = false;
	public boolean playerBNeedsToAccept = true;
	
	public String[] wordsFoundInEachRound;
	public String[] wordScoresInEachRound;
	
	public boolean resigned = false;
	
	public String playerBProxyFbId;
	public String playerBProxyFbName;
	
	public GameInProgress(JSONObject jsonGame) throws JSONException {
		super();
		
		id = jsonGame.getLong("id");
		JSONObject playerA = jsonGame.getJSONObject("playerA");
		playerAHandle = playerA.getString("handle");
		playerAId = playerA.getLong("id");
		playerAFbId = playerA.getString("fb_id");

		if (jsonGame.has("playerB")) {
			JSONObject playerB = jsonGame.getJSONObject("playerB");
			playerBHandle = playerB.getString("handle");
			playerBId = playerB.getLong("id");
			playerBFbId = playerB.getString("fb_id");
		}
		else {
			// Without a playerB object the proxy Facebook fields fill in, and playerBId stays
			// null, which nameOfPlayerB checks to choose the proxy name.
			playerBProxyFbId = jsonGame.getString("playerB_proxy_fb_id");
			playerBProxyFbName = jsonGame.getString("playerB_proxy_fb_name");

			playerBFbId = playerBProxyFbId;
		}
		
		playerBNeedsToAccept = jsonGame.getBoolean("playerB_needs_to_accept");
		
		puzzleId1 = jsonGame.getLong("puzzle_id_1");
		puzzleId2 = jsonGame.getLong("puzzle_id_2");
		puzzleId3 = jsonGame.getLong("puzzle_id_3");
		
		currentRound = jsonGame.getInt("current_round");
		
		resigned = jsonGame.getBoolean("resigned");
		
		long last_activity_ts = jsonGame.getLong("last_activity");
		// The timestamp is treated as seconds and Date takes milliseconds, so 1000 becomes
		// 1000000.
		last_activity = new Date(last_activity_ts * 1000);


		// Scores
		JSONArray jsonScores = jsonGame.getJSONArray("scores");
		int numScores = jsonScores.length();
		
		// Slots past the JSON length become -1 to mark unplayed turns, which the totals skip with
		// their > 0 test; e.g. [12, 9] gives {12, 9, -1, -1, -1, -1}.
		scores = new int[6];
		for (int s = 0; s < 6; s++) {
			if (s < numScores) {
				scores[s] = jsonScores.getInt(s);
			}
			else {
				scores[s] = -1;
			}
		}
		
		// Words found and their indeces
		JSONArray jsonWF = jsonGame.getJSONArray("words_found");
		JSONArray jsonWS = jsonGame.getJSONArray("word_scores");

		wordsFoundInEachRound = new String[6];
		wordScoresInEachRound = new String[6];
		
		int numWordsFoundStrings = jsonWF.length();
		// jsonWS must have at least as many entries as jsonWF, or getString throws JSONException;
		// missing slots become empty strings.
		for (int s = 0; s < 6; s++) {
			if (s < numWordsFoundStrings) {
				wordsFoundInEachRound[s] = jsonWF.getString(s);
				wordScoresInEachRound[s] = jsonWS.getString(s);
			}
			else {
				wordsFoundInEachRound[s] = "";
				wordScoresInEachRound[s] = "";
			}
		}

	
	
	}
	
	public boolean isUserPlayerA() {
		
		return PreferenceModel.userId == playerAId;
	}
	public boolean isPlayerAsTurn() {
		// currentRound 0, 2 and 4 are A's turns; e.g. 3 means B is playing round 2.
		return currentRound % 2 == 0;
	}
	public boolean isCurrentUsersTurn() {
		
		// A finished game is never anyone's turn.
		return ! isGameOver() && (isUserPlayerA() == isPlayerAsTurn());
	}
	
	public RoundDetail getRoundDetail(int aorb, int humanRound) {
		
		// aorb is 0 for player A and 1 for player B; this checks whether that side is the user.
		boolean forCurrentPlayer = ((aorb == 0) && isUserPlayerA()) || 
				((aorb == 1) && ! isUserPlayerA());
		
		// For humanRound 2 this holds while currentRound is at most 4.
		boolean latestRound = currentRound <= (humanRound * 2); 
		
		RoundDetail rd;
		
		// The user's own latest round after recordScore has only a local score and no word
		// strings, so null is returned.
		if (locallyModified == true && forCurrentPlayer == true && latestRound == true) {
			rd = null;
		}
		else {

			rd = new RoundDetail();
			rd.setFoundWordsFromString(getFoundWordsIndecesString(aorb, humanRound), getWordScoresString(aorb, humanRound));
		}
		
		return rd;
	}
	
	public String nameOfOtherPlayer() {
		return isUserPlayerA() ? nameOfPlayerB() : nameOfPlayerA();
	}
	
	public String fbIdOfOtherPlayer() {
		return isUserPlayerA() ? playerBFbId : playerAFbId;
	}
	
	public String nameOfPlayerA() {
		return playerAHandle;
	}
	public String nameOfPlayerB() {
		return playerBId != null ? playerBHandle : playerBProxyFbName;
	}

	public int humanRound() {
		// e.g. currentRound 3 gives 3 / 2 + 1 = 2; currentRound 6 after the game gives 4.
		return (currentRound / 2) + 1;
	}
	
	public int humanRoundBeforeLocalModification() {
		if (locallyModified) {
			// Steps back over the turn recordScore added; e.g. 4 becomes (3 / 2) + 1 = 2.
			return ( (currentRound - 1) / 2) + 1;
		}
		else {
			return humanRound();
		}
		
	}
	
	public String humanRoundString() {
		return Integer.toString(humanRound(), 10);
	}

	public String startOrFinishVerb() {
		return isPlayerAsTurn() ? "start" : "finish";
	}
	
	public int playerAScoreTotal() {
		int accum = 0;
		for (int i = 0; i < 6; i++ ) {
			// Even slots are A's; unplayed -1 and 0 both add nothing.
			if (i % 2 == 0 && scores[i] > 0) {
				accum += scores[i];
			}
		}
		
		// Applies only when the user is B and currentRound is odd, so A has already scored the
		// round in play.
		if (shouldHidePlayerAScore()) {
			// Leave out player A's score for the round player B has not finished yet
			switch (humanRoundBeforeLocalModification()) {
			case 1:
				accum -= scores[0];
				break;
			case 2: 
				accum -= scores[2];
				break;
			case 3:
				accum -= scores[4];
			default:
				break;
			}
		}
		
		return accum;
	}
	public int playerBScoreTotal() {
		int accum = 0;
		for (int i = 0; i < 6; i++ ) {
			if (i % 2 == 1 && scores[i] > 0) {
				accum += scores[i];
			}
		}
		
		return accum;
	}
	public String finalScoresString() {
		return "(" + playerAScoreTotal() + " vs " + playerBScoreTotal() + ")";
	}
	
	public boolean isGameOver() {
		// currentRound 6 means both players finished all three rounds; resignation ends the game
		// earlier.
		return resigned || currentRound >= 6;
	}
	
	public boolean playerWon() {
		
		if (resigned) {
			// After a resignation the user counts as winner exactly when the turn belongs to the
			// other player.
			return isPlayerAsTurn() ^ isUserPlayerA(); // XOR
		}
		else {
			int playerAScore = playerAScoreTotal();
			int playerBScore = playerBScoreTotal();
	
			// A tie counts for B, since A needs a strictly higher total.
			return (playerAScore > playerBScore) == isUserPlayerA();
		}
	}
	
	public int getScore(int aorb, int round) {
		// Slot is (round - 1) * 2 + aorb, e.g. round 3 for B gives 5; round must be 1 to 3 or the
		// index is out of range.
		return scores[((round - 1) * 2) + aorb];
	}
	
	public String getFoundWordsIndecesString(int aorb, int round) {
		return wordsFoundInEachRound[((round - 1) * 2) + aorb];
	}
	public String getWordScoresString(int aorb, int round) {
		return wordScoresInEachRound[((round - 1) * 2) + aorb];
	}
	
	public long getCurrentPuzzleId() {
		return getPuzzleIdForRound(humanRound());
	}
	
	public long getPuzzleIdForRound(int round) {
		switch (round) {
		case 1:
			return puzzleId1;
		case 2:
			return puzzleId2;
		case 3:
			return puzzleId3;
		default:
			// Any round outside 1 to 3 gives -1, including humanRound 4 once the game is over.
			return -1;
		}
	}

	// Stores the user's score locally and moves on to the next round
	public void recordScore(int score) {
		// Callers must do this only while currentRound is below 6, or the scores index is out of
		// range.
		locallyModified = true;
		scores[currentRound] = score;
		currentRound++;
		
	}
	
	public boolean shouldHidePlayerAScore() {
		// True when the user is B and currentRound is odd.
		return ( ! isUserPlayerA() ) && ( ! isPlayerAsTurn() );
	}
}
