/*
 * Shows the end-of-round summary: each player's name, score and word count, a scrolling list of
 * the board's solution words, and a small board whose tiles light up for the word centred in the
 * list. onCreate reads the round number, sizes the screen and fills the tiles. onResume and the
 * show-all toggle both call setUiState, which rebuilds the list from the two players' round
 * details. onScroll then tracks which word row sits in the middle of the list and updates the
 * score panel and tile highlights whenever that row changes. The tile array, the adapter and
 * lastCenterListIndex are the state these steps share.
 */
package me.frend.wordswipe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.inject.Inject;

import java.util.ArrayList;

import me.frend.wordswipe.model.GameInProgress;
import me.frend.wordswipe.model.RoundDetail;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Listens to its own toggle button and its own list view, so both callbacks are registered with
 * this instance in onCreate and setUiState.
 */
@ContentView(R.layout.roundsummary)
public class RoundSummaryActivity extends RoboBaseActivity 
		implements CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private static final String TAG = "RoundSummaryActivity";
	/**
	 * Number of empty header rows and also of empty footer rows, so the first and last words can
	 * scroll into the middle of the list; it is also the list position of the first word row.
	 */
	private static final int PADDING_TEXT_VIEW_COUNT = 16;
	private static final String WORD_SCORE_SUMMARY_TOTAL_POINTS_TEXT = " Points";
	private static final String WORD_SCORE_SUMMARY_LENGTH_POINTS_TEXT = " Length points";
	private static final String WORD_SCORE_SUMMARY_LETTER_POINTS_TEXT = " Letter points";
	
	/**
	 * Supplies the current game, which holds each player's round detail and score.
	 */
	@Inject GameManager gameManager;	// Some state lives here
	/**
	 * Supplies the current board and the fallback round detail used when the game has none.
	 */
	@Inject WordSwipeApplication application;	// Some state lives here
	
	/**
	 * Static, so every instance shares one; onCreate must initialise it before initPuzzleView
	 * reads miniBoardSize.
	 */
	public static SizeManager screenSizeManager =  new SizeManager();
	
	/**
	 * When true the list holds every solution word, otherwise only words found by at least one
	 * player; set from the toggle.
	 */
	protected boolean showAll = false;
	protected int wordSummaryListWordCount = 0;
	static final int wordSummaryListPaddingPixels = 200;

	/**
	 * Text colour for player A's name, score and count; player B uses the colour below.
	 */
	protected static final int colorPlayerA = Color.rgb(145,233,237);
	protected static final int colorPlayerB = Color.rgb(237,145,145);

	/**
	 * Round index read from the intent extra, or -1 when the extra is absent; used for both
	 * players' details and scores.
	 */
	private int humanRound;

	/* TileView objects must be inflated prior to any access */
	private TileView[] tileViews;
	@InjectView(R.id.roundSummaryLayout) LinearLayout roundSummaryLayout;
	@InjectView(R.id.gameBoard) BoardLayout gameBoard;
	@InjectView(R.id.playerAScore) TextView playerAScore;
	@InjectView(R.id.playerBScore) TextView playerBScore;
	@InjectView(R.id.playerAHandle) TextView playerAHandle;
	@InjectView(R.id.playerBHandle) TextView playerBHandle;
	@InjectView(R.id.playerAWordCount) TextView playerAWordCount;
	@InjectView(R.id.playerBWordCount) TextView playerBWordCount;
	@InjectView(R.id.wordSummaryListView) ListView wordSummaryListView;
	protected TableLayout wordSummaryList;
	
	@InjectView(R.id.showAllWordsToggle) ToggleButton showAllWordsToggle;
	@InjectView(R.id.wordScoreSummaryWordText) TextView wordScoreSummaryWordText;
	@InjectView(R.id.wordScoreSummaryLetterPointsText) TextView wordScoreSummaryLetterPointsText;
	@InjectView(R.id.wordScoreSummaryBonusMultiplierText) TextView wordScoreSummaryBonusMultiplierText;
	@InjectView(R.id.wordScoreSummaryLengthPointsText) TextView wordScoreSummaryLengthPointsText;
	@InjectView(R.id.wordScoreSummaryTotalPointsText) TextView wordScoreSummaryTotalPointsText;
	/**
	 * Rebuilt on each setUiState; onScroll reads its count and item ids.
	 */
	WordDetailsAdapter wordDetailsAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Intent callingIntent = getIntent();

        // Read before setUiState runs in onResume, which needs it.
        humanRound = callingIntent.getIntExtra("humanRound", -1);
        
		// Initialize global constants based on display density
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenSizeManager.initialize(dm);
        // Picks sizes for the current orientation; needs initialize to have run first.
        screenSizeManager.setSizes(getResources().getConfiguration().orientation);

        // The list itself is not built here; onResume calls setUiState after this.
        showAllWordsToggle.setOnCheckedChangeListener(this);

		initPuzzleView();		// Make a new one
		TileView.initializeDrawables();
	}

	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onResume() {
        super.onResume();
        
        // Reapplied on every resume so a changed background preference shows when the user
        // returns.
        roundSummaryLayout.setBackgroundResource(PreferenceModel.gameBackground());
        
		setUiState();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	protected void onWordSelected(int index, int last_index) {
		
	}
	
	/**
	 * Fills the player header and rebuilds the word list from scratch, so it can be called again
	 * after a resume or toggle change. The list is built by walking the board's solution in order
	 * and checking each player's found-word map, keyed by solution index.
	 */
	protected void setUiState () {
		GameInProgress game = gameManager.getCurrentGame();
		
		RoundDetail roundDetailA = game.getRoundDetail(0, humanRound);
		RoundDetail roundDetailB = game.getRoundDetail(1, humanRound);
		
		// If the game holds no detail for this player and round, the application's current round
		// detail is used, so both players can end up showing the same detail object.
		if (roundDetailA == null) {
			roundDetailA = application.getCurrentRoundDetail();
		}
		if (roundDetailB == null) {
			roundDetailB = application.getCurrentRoundDetail();
		}
		
		playerAHandle.setText(game.nameOfPlayerA());
		playerBHandle.setText(game.nameOfPlayerB());
		
		playerAHandle.setTextColor(colorPlayerA);
		playerBHandle.setTextColor(colorPlayerB);
		
		
		int scoreA = game.getScore(0, humanRound);
		int scoreB = game.getScore(1, humanRound);
		
		playerAScore.setText(Integer.toString(scoreA,10));
		playerAScore.setTextColor(colorPlayerA);
		playerAWordCount.setText(Integer.toString(roundDetailA.numWordsFound(),10) + " words found");
		playerAWordCount.setTextColor(colorPlayerA);
		
		// A score of -1 for player B shows "?" with an empty word count, and the colours are left
		// unchanged in that branch.
		if (scoreB == -1) {
			playerBScore.setText("?");
			playerBWordCount.setText("");
		} else {
			playerBScore.setText(Integer.toString(scoreB,10));
			playerBScore.setTextColor(colorPlayerB);
			playerBWordCount.setText(Integer.toString(roundDetailB.numWordsFound(),10) + " words found");
			playerBWordCount.setTextColor(colorPlayerB);
		}
		
		/* Determine the words that were found by either player
		 * 
		 * Do this by going through the round detail words found for
		 * each player and merge their contents into a super set.
		 * 
		 */
		
		ArrayList<WordDetailsAdapter.WordDetail> wordDetails = new ArrayList<WordDetailsAdapter.WordDetail>();
		// Populate a list of words with attributes and add to listview adapter
		int index = 0;
		BoggleBoardModel currentBoard = application.getCurrentBoard();
		
	    for (String word : currentBoard.solution) {
	    	boolean aFound = false;
	    	boolean bFound = false;

	    	aFound = roundDetailA.foundWordsIndecesToScores.containsKey(index);
	    	bFound = roundDetailB.foundWordsIndecesToScores.containsKey(index); 
	    	
	    	String aScoreString = null;
	    	String bScoreString = null;

	    	// Example: with showAll off, a word found only by A is added with A's score string and
	    	// a null B string; a word found by neither is skipped.
	    	if (showAll == true || aFound == true || bFound == true) {
	    		if (aFound == true) {
	    			aScoreString = String.valueOf( roundDetailA.foundWordsIndecesToScores.get(index));
	    		}
	    		if (bFound == true) {
	    			bScoreString = String.valueOf( roundDetailB.foundWordsIndecesToScores.get(index));
	    		}
	    		wordDetails.add(
	    				new WordDetailsAdapter.WordDetail(index, word, aScoreString, bScoreString));
	    	}
	    	index++;
	    }
	    
		wordDetailsAdapter = new WordDetailsAdapter(this, wordDetails);

		// Add translucent padding to top of list and set listener
		if (wordSummaryListView.getHeaderViewsCount() == 0) {
			for (int i = 0; i < PADDING_TEXT_VIEW_COUNT; i++) {
				wordSummaryListView.addHeaderView((new TextView( this )));
			}
			for (int i = 0; i < PADDING_TEXT_VIEW_COUNT; i++) {
				wordSummaryListView.addFooterView((new TextView( this )));
			}
		}
		wordSummaryListView.setAdapter(wordDetailsAdapter);
		wordSummaryListView.setDividerHeight(0);		// Don't bother with dividers
		wordSummaryListView.setOnScrollListener(this);
		
		// Posted so it runs after the list has been laid out; position 16 is the first word row,
		// placed at the top of the list.
		wordSummaryListView.post(new Runnable() {
			@Override
			public void run() {
				wordSummaryListView.setSelectionFromTop(PADDING_TEXT_VIEW_COUNT, 0);
			}
		});

	}
    
	/**
	 * Fills the 16 tile views in board order so index i matches board[i], bonusTiles[i] and the
	 * tile indices from getWordTiles. It must run before any onScroll, which uses tileViews.
	 */
	protected void initPuzzleView() {

        tileViews = new TileView[16];
        tileViews[0] = (TileView) findViewById(R.id.TileView00);
        tileViews[1] = (TileView) findViewById(R.id.TileView01);
        tileViews[2] = (TileView) findViewById(R.id.TileView02);
        tileViews[3] = (TileView) findViewById(R.id.TileView03);
        tileViews[4] = (TileView) findViewById(R.id.TileView04);
        tileViews[5] = (TileView) findViewById(R.id.TileView05);
        tileViews[6] = (TileView) findViewById(R.id.TileView06);
        tileViews[7] = (TileView) findViewById(R.id.TileView07);
        tileViews[8] = (TileView) findViewById(R.id.TileView08);
        tileViews[9] = (TileView) findViewById(R.id.TileView09);
        tileViews[10] = (TileView) findViewById(R.id.TileView10);
        tileViews[11] = (TileView) findViewById(R.id.TileView11);
        tileViews[12] = (TileView) findViewById(R.id.TileView12);
        tileViews[13] = (TileView) findViewById(R.id.TileView13);
        tileViews[14] = (TileView) findViewById(R.id.TileView14);
        tileViews[15] = (TileView) findViewById(R.id.TileView15);

    	// Uses the size set up in onCreate, so screenSizeManager must be initialised first.
    	gameBoard.setBoardSize(screenSizeManager.miniBoardSize);

        BoggleBoardModel currentBoard = application.getCurrentBoard();
    	for (int i = 0; i < 16 ; i++) {
    		tileViews[i].setLetter(currentBoard.board[i]);
    		tileViews[i].setBonus(currentBoard.bonusTiles[i]);
    		tileViews[i].setState(TileView.STATE_DEFAULT);
    	}
	}
    
    /**
     * Closes this summary and returns to the previous activity.
     */
    public void onNextClicked(View view)  {
    	finish();
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the show-all toggle is handled; other buttons are ignored.
		if (buttonView == showAllWordsToggle) {
			showAll = isChecked;
			// the rebuilt list may hold another word at the same centred position
			lastCenterListIndex = -1;
			setUiState();
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Adapter position of the word last shown in the score panel; onScroll does work only when the
	 * centred position differs from it, and setting it to -1 forces the next scroll event to
	 * redraw.
	 */
	int lastCenterListIndex = 0;
			
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Ignore events if there are no items
		if (wordDetailsAdapter.getCount() == 0)
			return;
		
		// Removes the header rows (16 here, 4 in practice) and takes the middle visible row, e.g.
		// firstVisibleItem 16 with 7 visible gives 16 - 16 + 3 = 3.
		int centerListIndex = firstVisibleItem - wordSummaryListView.getHeaderViewsCount()  + visibleItemCount/2;

		// Clamp to within the limits of the list
		centerListIndex = (centerListIndex < 0) ? 0 : centerListIndex;
		// Footer rows can push the index past the end, e.g. with 5 words a computed 9 becomes 4.
		centerListIndex = (centerListIndex > wordDetailsAdapter.getCount()-1) ? wordDetailsAdapter.getCount()-1 : centerListIndex;
		
		if (centerListIndex != lastCenterListIndex) {
			lastCenterListIndex = centerListIndex;
			
			// highlight the center view item
			
			for (int i = 0; i < visibleItemCount; i++) {
				// Child views are numbered from the first visible row, so i == visibleItemCount/2
				// is the middle visible row.
				View v = wordSummaryListView.getChildAt(i);

				// Header and footer rows are plain TextViews, so the class test keeps them from
				// being highlighted; every other visible row is cleared.
				if (i ==visibleItemCount/2 && v.getClass() == FrameLayout.class) {
					v.setBackgroundColor(0xaaaaaaff);	// mostly transparent list selections
				} else {
					v.setBackgroundColor(0);
				}
			}
			
			BoggleBoardModel currentBoard = application.getCurrentBoard();
			// The item id is cast to int and used as an index into the board's solution array.
			int wordIndex = (int) wordDetailsAdapter.getItemId(centerListIndex);
			String selectedWord = currentBoard.solution[wordIndex];
			// The word's tile path feeds both the point breakdown below and the tile highlighting.
			ArrayList<Integer> tileIndeces = currentBoard.getWordTiles(selectedWord);

			// Update word score text views
			wordScoreSummaryWordText.setText(selectedWord);
			
			int letterPoints =  currentBoard.letterPointsOfWordPath(tileIndeces);
			int lengthPoints =  currentBoard.lengthPointsOfWordPath(tileIndeces);
			int multiplier =  currentBoard.multiplierOfWordPath(tileIndeces);
			int totalPoints =  currentBoard.valueOfWordPath(tileIndeces);
			
			wordScoreSummaryLetterPointsText.setText(String.valueOf(letterPoints) + WORD_SCORE_SUMMARY_LETTER_POINTS_TEXT);
			wordScoreSummaryTotalPointsText.setText(String.valueOf(totalPoints) + WORD_SCORE_SUMMARY_TOTAL_POINTS_TEXT);

			// The length line is hidden when the word earns no length points.
			if (lengthPoints > 0) {
				wordScoreSummaryLengthPointsText.setText(String.valueOf(lengthPoints) + WORD_SCORE_SUMMARY_LENGTH_POINTS_TEXT );
				wordScoreSummaryLengthPointsText.setVisibility(View.VISIBLE);
			} else {
				wordScoreSummaryLengthPointsText.setVisibility(View.GONE);
			}
			
			// Shown only for a real bonus, e.g. a multiplier of 2 shows " x2"; a multiplier of 1
			// hides it.
			if (multiplier > 1) {
				wordScoreSummaryBonusMultiplierText.setText(" x" + String.valueOf(multiplier));
				wordScoreSummaryBonusMultiplierText.setVisibility(View.VISIBLE);
			} else {
				wordScoreSummaryBonusMultiplierText.setVisibility(View.GONE);
			}
			
			// Highlight the tiles used by the selected word
			for (int i = 0 ; i < 16 ; i++) {
				if (tileIndeces.contains(i)) {
					tileViews[i].setState(TileView.STATE_VALID);	
				} else {
					tileViews[i].setState(TileView.STATE_DEFAULT);	
				}
			}
		}
		
		
	}
}
