/*
 * Fills the round-summary screen for a practice round from the application's current round detail
 * and board. Player A gets the local handle, score and word count, while player B's score and
 * count are blanked. It walks the board's solution in order and keeps each word the player found,
 * with its score. When showAll is set it keeps every word, and the list goes to a
 * WordDetailsAdapter on the summary list.
 */
package me.frend.wordswipe;

import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;

import me.frend.wordswipe.model.RoundDetail;

public class PracticeRoundSummaryActivity extends RoundSummaryActivity
{
    private static final String TAG = "PracticeRoundSummaryActivity";
    
    @Inject WordSwipeApplication application;
    
    protected void setUiState()
    {
        RoundDetail roundA = application.getCurrentRoundDetail();
        
        playerAHandle.setText(PreferenceModel.handle);
        playerAHandle.setTextColor(colorPlayerA);
        int scoreA = roundA.score;
        playerAScore.setText(Integer.toString(scoreA, 10));
        playerAScore.setTextColor(colorPlayerA);
        playerAWordCount.setText(Integer.toString(roundA.numWordsFound(), 10) + " words found");
        playerAWordCount.setTextColor(colorPlayerA);

        playerBScore.setText("");
        playerBWordCount.setText("");

        // build a list of word details for the adapter
        int wordIndex = 0;
        ArrayList<WordDetailsAdapter.WordDetail> words = new ArrayList<WordDetailsAdapter.WordDetail>();
        BoggleBoardModel currentBoard = application.getCurrentBoard();
        for (String word : currentBoard.solution)
        {
            boolean isA = roundA.foundWordsIndecesToScores.containsKey(wordIndex);
            
            String aScore = null;
            // bScore is always left null, because a practice round has no second player.
            String bScore = null;

            // With showAll, unfound words are listed too, with a null score; without it, only
            // found words appear.
            if (showAll  ||  isA)
            {
                if (isA)
                {
                    aScore = String.valueOf(roundA.foundWordsIndecesToScores.get(wordIndex));
                }
                words.add(new WordDetailsAdapter.WordDetail(wordIndex, word, aScore, bScore));
            }
            wordIndex++;
        }
        
        wordDetailsAdapter = new WordDetailsAdapter(this, words);

        // The header count guard stops a repeat call to setUiState from stacking more rows. It
        // pads the list with four empty rows at each end.
        if (wordSummaryListView.getHeaderViewsCount() == 0)
        {
            wordSummaryListView.addHeaderView(new TextView(this));
            wordSummaryListView.addHeaderView(new TextView(this));
            wordSummaryListView.addHeaderView(new TextView(this));
            wordSummaryListView.addHeaderView(new TextView(this));
            wordSummaryListView.addFooterView(new TextView(this));
            wordSummaryListView.addFooterView(new TextView(this));
            wordSummaryListView.addFooterView(new TextView(this));
            wordSummaryListView.addFooterView(new TextView(this));
        }

        // Set after the header and footer views are added.
        wordSummaryListView.setAdapter(wordDetailsAdapter);
        wordSummaryListView.setDividerHeight(0);
        wordSummaryListView.setOnScrollListener(this);
        // Scrolls to the first real row, just past the four header rows.
        wordSummaryListView.setSelectionAfterHeaderView();
    }
}
