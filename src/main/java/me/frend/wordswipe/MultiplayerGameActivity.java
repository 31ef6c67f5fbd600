/*
 * Runs one multiplayer round on top of the shared game activity. On a fresh launch it restores any
 * paused state stored under the current game id, and otherwise builds a new game state. When the
 * round ends, the found word indices and scores go as comma-separated lists, with user, game,
 * score and round, through a RoundFinished request. A successful reply records the score and sets
 * the upload flag. Finishing to RoundSummaryActivity waits for both that flag and the time-over
 * animation, and pausing with time left saves the serialized state under the game id.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import me.frend.wordswipe.api.RoundFinished;
import me.frend.wordswipe.model.GameInProgress;
import me.frend.wordswipe.model.RoundDetail;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MultiplayerGameActivity extends AbstractGameActivity
{
    private static final String TAG = "MultiplayerGameActivity";
    
    @Inject GameManager gameManager;
    @Inject GameStatusUpdateService gameStatusUpdateService;
    
    /**
     * Set only in onRoundResultsUploaded, so isOkayToFinish stays false until the server has
     * answered.
     */
    protected boolean roundResultsHaveBeenUploaded = false; 
    
    protected void setLayout()
    {
        setContentView(R.layout.multiplayergame);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch rather than a re-creation, and only then is the
        // paused copy for this game id consulted.
        if (savedInstanceState == null)
        {
            GameInProgress game = gameManager.getCurrentGame();
            String gameState = PausedGameManager.getMultiplayerGame(game.id);
            if (gameState != null)
            {
                restoreGameStateFromStringSerialization(gameState);
                // Restoring uses up the paused state so it cannot be restored a second time, nor
                // come back from the preferences after a restart.
                PausedGameManager.forgetMultiplayerGame(game.id);
                PausedGameManager.commit();
                restoredState = true;
            }
        }

        // Falls back to a new game state when restoredState was not set, either here or earlier.
        if (!restoredState)
        {
            initNewGameState();
        }

        multiplayerWordAnimations.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseWithTimeLeft()
    {
        // Keyed by game id, so each multiplayer game keeps its own single paused state, and commit
        // writes it to preferences at once.
        PausedGameManager.storeMultiplayerGame(gameManager.getCurrentGame().id, serializeGameState());
        PausedGameManager.commit();
    }
    
    @Override
    protected void onRoundFinished() {

        RoundDetail round = new RoundDetail();
        round.foundWordsIndecesToScores = boardController.foundWordsIndecesToScores();
        round.score = boardController.score;
        // Example: a found map {2=3, 7=5} gives foundWords "2,7," and foundWordScores "3,5,", each
        // with a trailing comma. Both lists come from one loop, so they line up in the map's
        // iteration order, and an empty map sends two empty strings.
        String foundWords = "";
        String foundWordScores = "";
        for (int index : round.foundWordsIndecesToScores.keySet()) {
            int score = round.foundWordsIndecesToScores.get(index);
            foundWords += Integer.toString(index, 10) + ",";
            foundWordScores += Integer.toString(score, 10) + ",";
        }

        // Stored on the application so the summary screen can read this round's words and score.
        application.setCurrentRoundDetail(round);
        
        // The callbacks route the outcome back to the activity: a reply calls
        // onRoundResultsUploaded, an error response calls restart_on_crash, and onError does
        // nothing.
        new RoundFinished()
        {
            @Override
            protected void onResponseReceived()
            {
                MultiplayerGameActivity.this.onRoundResultsUploaded();
            }
            
            @Override
            protected void onError(JSONObject response) {
            }
            
            @Override
            protected void onErrorResponseReceived()
            {
                MultiplayerGameActivity.this.restart_on_crash();
            }
            
        }.execute(
             new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)),
             new BasicNameValuePair("game_id", String.valueOf(gameManager.getCurrentGame().id)),
             new BasicNameValuePair("score", String.valueOf(boardController.score)),
             new BasicNameValuePair("round", String.valueOf(gameManager.getCurrentGame().currentRound)),

             new BasicNameValuePair("found_words", foundWords),
             new BasicNameValuePair("word_scores", foundWordScores)
            );
    }

    protected void onRoundResultsUploaded()
    {
        // The local score is recorded only after the server confirmed the round; then the flag is
        // set and a status refresh is forced.
        gameManager.getCurrentGame().recordScore(boardController.score);
        roundResultsHaveBeenUploaded = true;
        gameStatusUpdateService.forceUpdateNow(this);
    }
    
    @Override
    protected boolean isOkayToFinish()
    {
        // True only when both the time-over animation has finished and the upload callback has
        // run.
        return timeOverAnimationFinished && roundResultsHaveBeenUploaded;
    }
    
    @Override
    protected void onOkayToFinish()
    {
        finish();
        Intent it = new Intent(this, RoundSummaryActivity.class);
        it.putExtra("humanRound", gameManager.getCurrentGame().humanRoundBeforeLocalModification());
        startActivity(it);
    }
    
    @Override
    public void onWordAccepted(String word, int score)
    {
        super.onWordAccepted(word, score);
    }
}
