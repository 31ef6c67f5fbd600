/*
 * Runs a single-player practice round on the shared game activity. On a fresh launch it restores
 * the one paused practice game and then forgets it; otherwise it picks a random board. It adds a
 * list of found words and per-length counts shown against the board's totals. An options menu
 * starts a new game or reveals the solution, and the state is saved when paused with time left.
 * When the round ends it stores the round detail locally and opens PracticeRoundSummaryActivity,
 * with no upload.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Random;

import me.frend.wordswipe.model.RoundDetail;

import roboguice.inject.InjectView;

public class PracticeGameActivity extends AbstractGameActivity
{
    /**
     * Item ids for the options menu, matched in onOptionsItemSelected.
     */
    public static final int MENU_RATE = 1;
    public static final int MENU_STATS = 2;
    public static final int MENU_NEWGAME = 3;
    public static final int MENU_SOLUTION = 4;

    private static final String TAG = "PracticeGameActivity";

    @InjectView(R.id.wordList) ListView wordList;
    @InjectView(R.id.scoreBox) LinearLayout scoreBox; 

    protected void setLayout()
    {
        setContentView(R.layout.singleplayergame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        scoreBox.setVisibility(View.VISIBLE);

        String gameState = PausedGameManager.getPracticeGame();

        // Restores only on a fresh launch that has a stored game. Forgetting and committing
        // straight away keeps the same game from being restored twice.
        if ((savedInstanceState == null) && (gameState != null))
        {
            restoreGameStateFromStringSerialization(gameState);
            // When/if we restore, we consider this game used. So forget it. This is a practice
            // game.
            PausedGameManager.forgetPracticeGame();
            PausedGameManager.commit();
        }

        if (!restoredState)
        {
            initNewGameState();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initNewGameState()
    {
        Random rnd = new Random();
        BoggleBoardModel board = new BoggleBoardModel();
        // rnd.nextInt(3) + 1 yields 1, 2 or 3, which is passed to fetchRandom.
        board.fetchRandom(rnd.nextInt(3) + 1);
        application.setCurrentBoard(board);
        // Cleared before super's init so the new board starts with an empty word list.
        wordsDisplayList.clear();
        super.initNewGameState();
    }

    @Override
    protected void setGameTimer()
    {
        boardController.timeLeft = PreferenceModel.gameTimeInMilliseconds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(0, MENU_RATE, Menu.NONE, "Rate").setIcon(R.drawable.rate);
        menu.add(0, MENU_STATS, Menu.NONE, "Stats").setIcon(R.drawable.stats);
        menu.add(0, MENU_SOLUTION, Menu.NONE, "Solution").setIcon(R.drawable.solution);
        menu.add(0, MENU_NEWGAME, Menu.NONE, "NewGame").setIcon(R.drawable.newgame);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem solMenu = menu.findItem(MENU_SOLUTION);
        MenuItem rateMenu = menu.findItem(MENU_RATE);
        MenuItem statsMenu = menu.findItem(MENU_STATS);

        // While time is left, only Solution shows; once the timer is over, Rate and Stats show
        // instead. NewGame is never hidden.
        if (boardController.isTimeLeft)
        {
            rateMenu.setVisible(false);
            solMenu.setVisible(true);
            statsMenu.setVisible(false);
        }
        else
        {
            // The game timer has finished
            rateMenu.setVisible(true);
            solMenu.setVisible(false);
            statsMenu.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case MENU_NEWGAME:
                // The running timer is cancelled before the state is rebuilt, and onResume is
                // called directly so the resume logic runs again for the new board.
                wtTimer.cancel();
                initNewGameState();
                onResume();
                break;
            case MENU_SOLUTION:
                // Ends the round at once by running the timer's finish callback by hand, as if
                // time had run out.
                wtTimer.cancel();
                wtTimer.onFinish();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    protected void initTimerUI()
    {
        // For UNLIMITED the timer is never started and the time text stays blank.
        if (PreferenceModel.gameTime == PreferenceModel.UNLIMITED)
        {
            timeText.setText("");
        }
        else
        {
            // A restored round with no time left shows "0:00" instead of starting the timer.
            if (boardController.isTimeLeft)
            {
                wtTimer.start();
            }
            else
            {
                timeText.setText("0:00");
            }
        }
    }

    @Override
    protected void onRoundFinished()
    {
        // Practice rounds only store the detail locally for the summary screen and send nothing to
        // a server.
        RoundDetail round = new RoundDetail();
        round.foundWordsIndecesToScores = boardController.foundWordsIndecesToScores();
        round.score = boardController.score;

        application.setCurrentRoundDetail(round);
    }
    
    @Override 
    protected void onOkayToFinish() {
        finish();
        startActivity(new Intent(this, PracticeRoundSummaryActivity.class));
    }
    
    @Override
    protected void statelessInitUI()
    {
        super.statelessInitUI();

        wordList.setAdapter(new ArrayAdapter<String>(this, R.layout.wordlistitem, wordsDisplayList));
    }

    @Override
    protected void statefulInitUI()
    {
        super.statefulInitUI();
        ((ArrayAdapter<?>) wordList.getAdapter()).notifyDataSetChanged();

        BoggleBoardModel currentBoard = application.getCurrentBoard();
        // Slot i of countTextTotal shows stats[i+1]; for example, slot 0, the sum3WordTotal view,
        // reads stats[1]. Index 0 of stats is not shown.
        countTextTotal[0].setText("of " + String.valueOf(currentBoard.stats[1]));
        countTextTotal[1].setText("of " + String.valueOf(currentBoard.stats[2]));
        countTextTotal[2].setText("of " + String.valueOf(currentBoard.stats[3]));
        countTextTotal[3].setText("of " + String.valueOf(currentBoard.stats[4]));
        countTextTotal[4].setText("of " + String.valueOf(currentBoard.stats[5]));

        // The same offset applies to userWordsStats: slot i shows index i+1.
        countTextCurrent[0].setText(String.valueOf(boardController.userWordsStats[1]));
        countTextCurrent[1].setText(String.valueOf(boardController.userWordsStats[2]));
        countTextCurrent[2].setText(String.valueOf(boardController.userWordsStats[3]));
        countTextCurrent[3].setText(String.valueOf(boardController.userWordsStats[4]));
        countTextCurrent[4].setText(String.valueOf(boardController.userWordsStats[5]));
    }

    @Override
    public void onPauseWithTimeLeft()
    {
        // The single practice slot is overwritten, so only the latest paused practice game is
        // kept.
        PausedGameManager.storePracticeGame(serializeGameState());
        PausedGameManager.commit();
    }

    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWordAccepted(final String word, int score)
    {
        super.onWordAccepted(word, score);
        
        // The list and count updates run 150 ms after the word is accepted. They append the word,
        // scroll the list toward its end and refresh the five counters.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                wordsDisplayList.add(word);
                ((ArrayAdapter<?>) wordList.getAdapter()).notifyDataSetChanged();
                wordList.setSelection(wordsDisplayList.size());
                countTextCurrent[0].setText(String
                        .valueOf(boardController.userWordsStats[1]));
                countTextCurrent[1].setText(String
                        .valueOf(boardController.userWordsStats[2]));
                countTextCurrent[2].setText(String
                        .valueOf(boardController.userWordsStats[3]));
                countTextCurrent[3].setText(String
                        .valueOf(boardController.userWordsStats[4]));
                countTextCurrent[4].setText(String
                        .valueOf(boardController.userWordsStats[5]));
                // Re-measures the score box after its counter texts change.
                scoreBox.requestLayout();
            }
        }, 150);
    }

    @Override
    protected void findViewsById()
    {
        super.findViewsById();

        // Fills the three view arrays used by statefulInitUI and onWordAccepted; slot i holds the
        // views whose ids name length i+3, from sum3 to sum7.
        countTextTotal[0] = (TextView) findViewById(R.id.sum3WordTotal);
        countTextTotal[1] = (TextView) findViewById(R.id.sum4WordTotal);
        countTextTotal[2] = (TextView) findViewById(R.id.sum5WordTotal);
        countTextTotal[3] = (TextView) findViewById(R.id.sum6WordTotal);
        countTextTotal[4] = (TextView) findViewById(R.id.sum7WordTotal);

        countTextCurrent[0] = (TextView) findViewById(R.id.sum3Word);
        countTextCurrent[1] = (TextView) findViewById(R.id.sum4Word);
        countTextCurrent[2] = (TextView) findViewById(R.id.sum5Word);
        countTextCurrent[3] = (TextView) findViewById(R.id.sum6Word);
        countTextCurrent[4] = (TextView) findViewById(R.id.sum7Word);

        countTextHeading[0] = (TextView) findViewById(R.id.sum3WordHeading);
        countTextHeading[1] = (TextView) findViewById(R.id.sum4WordHeading);
        countTextHeading[2] = (TextView) findViewById(R.id.sum5WordHeading);
        countTextHeading[3] = (TextView) findViewById(R.id.sum6WordHeading);
        countTextHeading[4] = (TextView) findViewById(R.id.sum7WordHeading);
    }
}
