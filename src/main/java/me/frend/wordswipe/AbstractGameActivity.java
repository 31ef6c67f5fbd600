/*
 * Runs the shared part of a timed swipe-to-spell game on a 4x4 letter board, with subclasses
 * supplying the layout, the pause hook and the end-of-round behaviour. Touch events enter through
 * onTouch and go to onFingerDown, onFingerMove and onFingerUp. Those pick the nearest tile and
 * grow or shrink the current tile path. buttonSelected then asks the board controller whether the
 * letters form a word or prefix, and drives tile states, sounds, score animation and time bonuses.
 * A GameTimer countdown feeds timeTick and onTimeOver, and the pause menu stops and recreates that
 * timer. Game state survives recreation through a ")"-delimited string in the saved-instance
 * Bundle.
 */
package me.frend.wordswipe;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

public abstract class AbstractGameActivity extends RoboBaseActivity implements
        OnTouchListener, GameTimerListener, AnimatorUpdateListener {
    private static final String TAG = "AbstractGameActivity";
    @Inject WordSwipeApplication application;
    @Inject Vibrator vibrator;
    @InjectView(R.id.gameFrameLayout) FrameLayout gameFrameLayout;
    @InjectView(R.id.scoreText) TextView scoreText;
    @InjectView(R.id.gameContainer) LinearLayout gameContainer;
    @InjectView(R.id.gameButtonsTable) BoardLayout gameButtonsTable;
    @InjectView(R.id.boardPlaceholder) View boardPlaceholder;
    @InjectView(R.id.timerText) TextView timeText;
    @InjectView(R.id.multiplayerWordAnimations) MultiplayerWordAnimations multiplayerWordAnimations;
    @InjectView(R.id.wordPathInProgressTextView) TextView wordPathInProgressTextView;
    
    protected boolean restoredState = false;
    protected SoundEffectService soundEffectService;
    ServiceConnection soundEffectServiceConnection;

    /**
     * Binds the sound service first, then restores any saved state before setLayout and the view
     * lookups. Restoring only touches models and lists, so it does not need views yet.
     * soundEffectService stays null until the binding callback arrives, so sound calls made before
     * then would fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* starts the Sound Effect Service */
        Intent i = new Intent(this, SoundEffectService.class);
        soundEffectServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                soundEffectService = ((SoundEffectService.Binder)binder).getService();
            }
            public void onServiceDisconnected(ComponentName className) {
                soundEffectService = null;
            }
        };
        bindService(i, soundEffectServiceConnection, Service.BIND_AUTO_CREATE);

        // A restored game comes back with gameIsPaused set, so statefulInitUI later shows the
        // pause menu instead of resuming the countdown straight away.
        if(savedInstanceState != null) {
            restoreGameStateFromStringSerialization(savedInstanceState.getString("gamestate"));
        } 
        setLayout();
        findViewsById();
        initTimeOverAnimation();
        statelessInitUI();
    }

    /**
     * Swipe state: newWord holds the letters of currentWordTiles in order, noButtonsPressed is
     * true until the first tile of a swipe is accepted, and letBt holds the 16 tiles indexed row
     * by row as row*4+column.
     */
    BoggleBoardController boardController = new BoggleBoardController();
    String newWord = "";
    boolean noButtonsPressed = true;
    int lastPressedButton = -1;
    TileView[] letBt = new TileView[16];
    TextView[] countTextTotal = new TextView[5];
    TextView[] countTextCurrent = new TextView[5];
    TextView[] countTextHeading = new TextView[5];
    ArrayList<String> wordsDisplayList = new ArrayList<String>();
    PauseMenuDialog pauseMenu;
    boolean gameIsPaused = false;
    ImageView timeOverAnimation;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Guards measureTiles so the board is positioned and tile locations are cached only once per
     * activity instance, even though every onResume adds a fresh layout listener.
     */
    private boolean measured = false;
    protected void measureTiles () {
        if (!measured) {
            measured = true;
            // Converts the placeholder's on-screen position into coordinates relative to
            // gameFrameLayout. For example, a placeholder at (40, 300) inside a frame at (0, 80)
            // places the board at (40, 220).
            int[] boardPosition = new int[2];
            int[] gameFramePosition = new int[2];
            boardPlaceholder.getLocationOnScreen(boardPosition);
            gameFrameLayout.getLocationOnScreen(gameFramePosition);
            boardPosition[0] -= gameFramePosition[0];
            boardPosition[1] -= gameFramePosition[1];
            
            gameButtonsTable.setLocation(boardPosition[0], boardPosition[1]);
            
            gameButtonsTable.requestLayout();
            gameButtonsTable.setVisibility(View.VISIBLE);

            // The cached tile positions and halfDistance feed getClosest and every distance check
            // in the finger handlers, so touches handled before this runs compare against zero
            // positions.
            gameButtonsTable.cacheTileLocations();
            halfDistance = gameButtonsTable.getTileHalfSize();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Measurement waits for a global layout pass because on-screen locations are not valid
        // until the views have been laid out. The listener removes itself after its first call.
        ViewTreeObserver vto = gameContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                measureTiles(); 
                gameContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        statefulInitUI();
    }

    /**
     * Marking the game paused here means the next statefulInitUI in onResume shows the pause menu
     * and hides the board.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseGame();
        wtTimer.cancel();
        if (boardController.isTimeLeft) {
            onPauseWithTimeLeft();
        }
    }
    
    public abstract void onPauseWithTimeLeft();

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(soundEffectServiceConnection);
        pauseMenu.dismiss();
    }

    /**
     * The saved state is written with serializeGameState and read back by
     * restoreGameStateFromStringSerialization in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("gamestate", serializeGameState());
    }

    /**
     * These fields are static, so they are shared by every instance of this class and its
     * subclasses.
     */
    static int x = 0, y = 0;
    static int tmpCB = 0;
    static int[] locB = new int[2];
    static int[] locG = new int[2];

    static int halfDistance = 0;
    /**
     * A press only grabs a tile if it lands within 30% of the tile size of the nearest tile's
     * screen position, so a touch in the gap between tiles selects nothing.
     */
    public void onFingerDown (int x, int y) {

        tmpCB = getClosest(x, y); /* the closest letter tile to 'finger' (x,y) */
        // Squared distances avoid a square root. With a 100 px tile the grab radius is 30 px, so
        // the threshold is 900 and a touch 20 px right and 25 px down (400+625=1025) misses.
        int distanceSquared = (x - letBt[tmpCB].screenX)*(x - letBt[tmpCB].screenX)+(y - letBt[tmpCB].screenY)*(y - letBt[tmpCB].screenY);

        if (distanceSquared < distanceThresholdSquared) {
            lastGButton = tmpCB; /* the last tile grabbed by the finger */
            startHoveringTile(tmpCB);
            buttonSelected(tmpCB);
        }
    }

    public void onFingerUp () {
        /* finger let off, end the current swipe */
        onWordSwipeFinished();
        // 100 is the "no tile grabbed" sentinel; it can never equal a tile index 0..15, so the
        // next move always counts as reaching a new tile.
        lastGButton = 100;
    }

    /**
     * While a tile is hovering, it follows the finger and no other tile can be picked. The finger
     * must first move beyond the ungrab radius (25% of tile size, 625 squared for a 100 px tile),
     * and only then does the nearest-tile logic run.
     */
    public void onFingerMove (int x, int y) {
        if (hoverTile != null) {
            float distanceSquared = (x - hoverTile.screenX)*(x - hoverTile.screenX)+(y - hoverTile.screenY)*(y - hoverTile.screenY);
            if (distanceSquared > distanceThresholdUngrabSquared) {
                hoverTile.leaveHoverState();
                hoverTile = null;
            } else {
                hoverTile.setTranslation(x-hoverTile.screenX, y-hoverTile.screenY);
                hoverTile.invalidate();
            }
        } else {

            tmpCB = getClosest(x, y); /* the closest letter tile to 'finger' (x,y) */
            float distanceSquared = (x - letBt[tmpCB].screenX)*(x - letBt[tmpCB].screenX)+(y - letBt[tmpCB].screenY)*(y - letBt[tmpCB].screenY);
            BoggleBoardModel currentBoard = application.getCurrentBoard();

            /* if last button is the same, we're not moving to a different tile */
            if (lastGButton != tmpCB) {
                int lastInPath;
                {
                    if (currentWordTiles.size() < 1) {
                        lastInPath = -1;
                    } else {
                        lastInPath = currentWordTiles.get(currentWordTiles.size()-1);
                    }
                }
                int secondToLastInPath;
                {
                    if (currentWordTiles.size() < 2) {
                        secondToLastInPath = -1;
                    } else {
                        secondToLastInPath = currentWordTiles.get(currentWordTiles.size()-2);
                    }
                }
                // Moving back onto the second-to-last tile undoes the last step. The last tile
                // index and its letter are dropped, and that tile goes back to the default state.
                // A path of at least two tiles is needed, so lastInPath is always a real index
                // here.
                if (tmpCB == secondToLastInPath && distanceSquared <= distanceThresholdBackupSquared) {
                    currentWordTiles.remove(currentWordTiles.size()-1);

                    soundEffectService.playSoundNextLetterNote((int)currentHotness, currentWordTiles.size()-1);
                    newWord = newWord.substring(0, newWord.length()-1);
                    updateWordPathInProgress();
                    letBt[lastInPath].setState(TileView.STATE_DEFAULT);
                    lastGButton = tmpCB;
                    startHoveringTile(tmpCB);
                }
                else if (noButtonsPressed || currentBoard.isNeighbor(lastInPath, tmpCB)) {
                    /* and it's not in this word tile path, and our finger is inside the tile, go ahead */
                    if (noButtonsPressed || !currentWordTiles.contains(tmpCB)) {
                        {
                            if (distanceSquared < distanceThresholdSquared) {
                                lastGButton = tmpCB;
                                startHoveringTile(tmpCB);
                                buttonSelected(tmpCB);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning false for a DOWN outside the board declines the gesture, so Android sends no
     * further MOVE or UP events of that gesture to this listener. Both UP and POINTER_UP end the
     * swipe.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        if (maskedAction == MotionEvent.ACTION_MOVE) {                 /* MOVE */
            onFingerMove((int)event.getX(), (int)event.getY());
        } else if (maskedAction == MotionEvent.ACTION_DOWN) {          /* DOWN */
            if (gameButtonsTable.isWithinBoard((int)event.getX(), (int)event.getY())) {
                onFingerDown((int)event.getX(), (int)event.getY());
            } else {
                ret = false;
            }
        } else if (maskedAction == MotionEvent.ACTION_UP               /* UP */
                || maskedAction == MotionEvent.ACTION_POINTER_UP) {    /* POINTER_UP */ 
            onFingerUp();
        }
        return ret;
    }

    /**
     * currentHotness rises by 0.4 per accepted word and decays 5% per timer tick. Its integer part
     * is passed to the sound service.
     */
    protected float currentHotness = 0.0f;
    private int scoreAnimationOffset = 0;
    int lastGButton = 100;
    float distanceThresholdSquared = 0;
    float distanceThresholdUngrabSquared = 0;
    float distanceThresholdBackupSquared = 0;
    protected TileView hoverTile = null;
    /**
     * Grab, ungrab and backtrack radii are fractions of the tile size. They are squared once in
     * statelessInitUI so the finger handlers can compare squared distances directly.
     */
    private final static float DISTANCE_THRESHOLD_BUTTON_FRACTION = 0.30f;
    private final static float DISTANCE_THRESHOLD_UNGRAB_BUTTON_FRACTION = 0.25f;
    private final static float DISTANCE_THRESHOLD_BACKUP_BUTTON_FRACTION = 0.25f;
    /**
     * Drawing the grabbed tile last keeps it above its neighbours while it is translated under the
     * finger.
     */
    public void startHoveringTile (int tileIndex) {
        hoverTile = letBt[tileIndex];
        hoverTile.enterHoverState();
        gameButtonsTable.makeTileLastThingDrawn(tileIndex);
    }

    public static SizeManager screenSizeManager = new SizeManager();

    /**
     * Sets up views that do not depend on game state: orientation, board size, pause menu and
     * touch thresholds. It must run after findViewsById and before statefulInitUI, which uses
     * pauseMenu.
     */
    protected void statelessInitUI() {
        gameContainer.setBackgroundResource(PreferenceModel.gameBackground());

        gameButtonsTable.setOnTouchListener(this);
        
        //-- Setup Screen Size Manager
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenSizeManager.initialize(metrics);

        // Preference value 0 follows the current device orientation, 1 forces portrait, and any
        // other value forces landscape. The container's stacking direction is matched to whichever
        // is chosen.
        if (PreferenceModel.screenOrientation == 0) {
            /* Set orientation based on the current configuration */
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                gameContainer.setOrientation(LinearLayout.VERTICAL);
            } else {
                gameContainer.setOrientation(LinearLayout.HORIZONTAL);
            }
        } else if (PreferenceModel.screenOrientation == 1) {
            /* force portrait */
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            gameContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            /* force landscape */
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            gameContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        screenSizeManager.setSizes(getResources().getConfiguration().orientation);


        //-- Lay out Game Board
        ViewGroup.LayoutParams lp = boardPlaceholder.getLayoutParams();
        lp.height = screenSizeManager.boardSize;
        lp.width = screenSizeManager.boardSize;
        boardPlaceholder.setLayoutParams(lp);

        //-- Setup Pause Menu
        pauseMenu = new PauseMenuDialog(this);
        pauseMenu.setTitle("Game Paused");
        // Cancelling the pause menu, for example with Back, closes the activity rather than
        // resuming the game.
        pauseMenu.setOnCancelListener(new OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                pauseMenu.dismiss();
                finish();
            }
        });


        gameButtonsTable.setBoardSize(screenSizeManager.boardSize);
        int tileSize = gameButtonsTable.getTileSize();
        // Example: a 100 px tile gives 30² = 900 for grabbing and 25² = 625 for both ungrabbing
        // and backing up.
        distanceThresholdSquared = tileSize*DISTANCE_THRESHOLD_BUTTON_FRACTION*tileSize*DISTANCE_THRESHOLD_BUTTON_FRACTION;
        distanceThresholdUngrabSquared = tileSize*DISTANCE_THRESHOLD_UNGRAB_BUTTON_FRACTION*tileSize*DISTANCE_THRESHOLD_UNGRAB_BUTTON_FRACTION;
        distanceThresholdBackupSquared = tileSize*DISTANCE_THRESHOLD_BACKUP_BUTTON_FRACTION*tileSize*DISTANCE_THRESHOLD_BACKUP_BUTTON_FRACTION;

        TileView.containerView = gameContainer;

    }
    
    protected void setGameTimer() {
        boardController.timeLeft = Constants.multiplayerGameTimeMilliseconds;
    }

    /**
     * Starts the current wtTimer only while the controller still has time left, so a finished
     * round is not restarted by an unpause.
     */
    protected void initTimerUI() {
        if(boardController.isTimeLeft) {
            wtTimer.start();
        }    
    }
    
    /**
     * Adds a hidden, centred image to the game frame once, and startTimeOverAnimation later
     * reveals it.
     */
    protected void initTimeOverAnimation() {
        timeOverAnimation = new ImageView(this);
        timeOverAnimation.setImageResource(R.drawable.time_over);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        timeOverAnimation.setVisibility(View.INVISIBLE);
        gameFrameLayout.addView(timeOverAnimation, params);
    }
    
    /**
     * The board fades over 2 s while the time-over drawable plays. The drawable is started from a
     * posted Runnable, so it runs after the visibility change below. After 3 s
     * timeOverAnimationFinished is set, which is the default condition checked by isOkayToFinish.
     */
    protected void startTimeOverAnimation() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation.setDuration(2000L);
        
        gameButtonsTable.setAnimation(fadeOutAnimation);
        hideGameBoard();
        timeOverAnimation.post(new Runnable () {
            @Override
            public void run() {
                ((AnimationDrawable)timeOverAnimation.getDrawable()).start();
            }
        });

        timeOverAnimation.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timeOverAnimationFinished = true;
            }
        }, 3000L);

    }
    
    /**
     * Format is board state, ")", controller state, ")", comma-joined found words. Neither the two
     * states nor any word may contain ")", and words may not contain ",", or the restore split
     * misaligns.
     */
    protected String serializeGameState () {
        BoggleBoardModel currentBoard = application.getCurrentBoard();
        String serialization = currentBoard.serializedState(); 
        serialization += ")";
        serialization += boardController.serializedState();
        serialization += ")";
        serialization += TextUtils.join(",", wordsDisplayList);
        return serialization;
    }

    protected void restoreGameStateFromStringSerialization (String stateString) {
        // The -1 limit keeps trailing empty fields, so components[2] exists even when no words
        // were found.
        String[] components = stateString.split("\\)", -1);
        BoggleBoardModel b = new BoggleBoardModel();
        b.restoreFromStringSerialization(components[0]);
        application.setCurrentBoard(b);
        boardController.initialize(b);
        boardController.restoreFromStringSerialization(components[1]);
        wordsDisplayList.clear();
        String[] ss = TextUtils.split(components[2], ",");
        for(String s : ss) {
            wordsDisplayList.add(s);
        }
        // A restored game starts paused; restoredState lets subclasses tell a recreated activity
        // from a fresh start.
        gameIsPaused = true;
        restoredState = true;
    }

    /**
     * Resets the controller on the application's current board, loads the round time and
     * re-enables the outro trigger for the new round.
     */
    protected void initNewGameState() {
        boardController.initialize(application.getCurrentBoard());
        setGameTimer();
        startedPlayingOutroMusic = false;
    }
    
    /**
     * Static so that a new activity instance can cancel a countdown left running by an earlier one
     * before replacing it.
     */
    protected static GameTimer wtTimer = null;
    
    /**
     * Rebuilds the countdown from the controller's remaining time and redraws the board from the
     * current model. It then clears any half-finished swipe, and finally either shows the pause
     * menu or starts the timer depending on gameIsPaused.
     */
    protected void statefulInitUI() {
        if (wtTimer != null) {
          wtTimer.cancel();
        }
        wtTimer = new GameTimer(boardController.timeLeft, 1000);
        wtTimer.associateTimer(this);

        scoreText.setText(String.valueOf(boardController.score));

        BoggleBoardModel currentBoard = application.getCurrentBoard();
        for (int i = 0; i < 16; i++) {
            letBt[i].setLetter(currentBoard.board[i]);
            letBt[i].setBonus(currentBoard.bonusTiles[i]);
            letBt[i].setState(TileView.STATE_DEFAULT);
        }
        
        noButtonsPressed = true;
        lastPressedButton = -1;
        newWord = "";
        currentWordTiles.clear();
        updateWordPathInProgress();
        
        updatePausedStateUI();
    }


    /**
     * Extending time means cancelling and recreating the countdown with the larger remaining time.
     * Bonuses are ignored once the outro has begun, meaning less than 17 s remained at a tick.
     */
    public void onTimeBonus(int seconds) {
        if(!startedPlayingOutroMusic) {
            wtTimer.cancel();
            boardController.timeLeft += seconds*1000;
            wtTimer = new GameTimer(boardController.timeLeft, 1000);
            initTimerUI();
            updateTimerText();
        }
    }

    /**
     * Words of six or more letters earn length-5 bonus seconds: 6 letters give 1 s and 8 letters
     * give 3 s.
     */
    public void onWordAccepted(String word, int score) {
        currentHotness += 0.4f;
        int length = word.length();
        soundEffectService.playSoundWordAccepted((int)currentHotness, currentWordTiles.size()-1);
        if(length >= 6) {
            onTimeBonus(length-5);
        }
        for (int bi : currentWordTiles) {
            letBt[bi].triggerAcceptedAnimation();
        }

        // The displayed score lags boardController.score by scoreAnimationOffset, which animates
        // back to 0 over one second. Cancelling a running animation keeps its last offset, so a
        // second word stacks. For example, -5 still pending plus a 10-point word starts the new
        // animation at -15.
        scoreAnimationOffset -= score;

        if ((scoreAnimator != null) && scoreAnimator.isRunning()) {
            scoreAnimator.cancel();
        }

        scoreAnimator = ValueAnimator.ofInt(scoreAnimationOffset, 0);
        scoreAnimator.setDuration(1000);
        scoreAnimator.addUpdateListener(this);
        scoreAnimator.start();

    }

    private ValueAnimator scoreAnimator;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        scoreAnimationOffset = (Integer)animation.getAnimatedValue();
        scoreText.setText(String.valueOf(boardController.score + scoreAnimationOffset));
    }


    /**
     * Also resets tiles outside the current path, such as one marked invalid by a dead-end
     * attempt.
     */
    protected void setAllTilesBackToDefaultState () {
        for (int i = 0; i < 16; i++) {
            letBt[i].setState(TileView.STATE_DEFAULT);
        }
    }

    /**
     * Path tiles start their fade-out before the path is cleared, because the loop needs the
     * indices. Resetting noButtonsPressed lets the next swipe start on any tile.
     */
    protected void onWordSwipeFinished() {
        for (int bi : currentWordTiles)	{
            letBt[bi].fadeOutAnimation.setStartOnNextUpdate();
        }

        newWord = "";
        currentWordTiles.clear();
        updateWordPathInProgress();
        setAllTilesBackToDefaultState();
        noButtonsPressed = true;
        lastPressedButton = -1;
        if (hoverTile != null) {                
            hoverTile.leaveHoverState();
            hoverTile = null;
        }
    }

    Random rng = new Random();
    /**
     * Indices outside 0..15 are ignored. acceptWord reports its status as the return value and
     * writes the word's score into the one-element array.
     */
    public void buttonSelected(int currentPressedButtonIndex) {
        if (currentPressedButtonIndex < 0 || currentPressedButtonIndex > 15) { return; }
        lastPressedButton = currentPressedButtonIndex;

        BoggleBoardModel currentBoard = application.getCurrentBoard();
        newWord += currentBoard.board[currentPressedButtonIndex];

        int scorekluge[] = new int[1];
        currentWordTiles.add(currentPressedButtonIndex);
        int newWordStatus = boardController.acceptWord( newWord, currentWordTiles, scorekluge);
        int score = scorekluge[0];
        // A letter is rejected only when the letters are neither a valid prefix nor a valid or
        // duplicate word. The tile and letter are then undone, so the path keeps its last good
        // state, while the tile is still shown as invalid.
        if ((boardController.isValidPrefix(newWord) == BoggleBoardController.INVALID_PARTIAL)
                && (newWordStatus != BoggleBoardController.VALID_WORD)
                && (newWordStatus != BoggleBoardController.DUPLICATE_WORD)) {
            /* not a valid prefix OR word, gotta exit somehow..*/
            currentWordTiles.remove(currentWordTiles.size()-1);
            letBt[currentPressedButtonIndex].setState(TileView.STATE_INVALID);
            soundEffectService.playSoundDeadEnd();
            // nextInt(75) gives 0..74, so the vibration lasts 25 to 99 ms.
            vibrator.vibrate(rng.nextInt(75)+25); // ms
            /* drop the letter that led nowhere */
            newWord = newWord.substring(0, newWord.length()-1);
        } else {
            updatePulseAnimation();
            updateWordPathInProgress();

            noButtonsPressed = false;
            soundEffectService.playSoundNextLetterNote((int)currentHotness, currentWordTiles.size()-1);
            if (newWordStatus == BoggleBoardController.VALID_WORD) {
                letBt[currentPressedButtonIndex].setState(TileView.STATE_VALID);
                onWordAccepted(newWord, score);
            } else if (newWordStatus == BoggleBoardController.DUPLICATE_WORD) {
                letBt[currentPressedButtonIndex].setState(TileView.STATE_DUPLICATE);
            } else {
                letBt[currentPressedButtonIndex].setState(TileView.STATE_HOVER);
            }
        }
    }

    /**
     * Staggers the pulse start across the path over a total span of 0.3. With 3 tiles the delays
     * are 0, 0.1 and 0.2.
     */
    protected void updatePulseAnimation() {
        float delayDeltaPerTile = 0.3f/currentWordTiles.size();
        float incrementalDelay = 0;
        for (int bi : currentWordTiles) {
            letBt[bi].flourescentAnimation.setDelay(incrementalDelay);
            incrementalDelay += delayDeltaPerTile;
        }
    }

    List<Integer> currentWordTiles = new ArrayList<Integer>(16);

    /**
     * The path drawn on the board and the word label are refreshed together. The label is hidden,
     * not emptied, when there is no word.
     */
    public void updateWordPathInProgress() {
        gameButtonsTable.setWordPath(currentWordTiles);

        if (newWord.length() > 0) {
            wordPathInProgressTextView.setText(newWord);
            wordPathInProgressTextView.setVisibility(View.VISIBLE);
        } else {
            wordPathInProgressTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called by the countdown with the remaining time. Hotness decays by 5% each call, so 2.0
     * becomes 1.9. The outro plays once, when fewer than 17 s remain.
     */
    @Override
    public void timeTick(long millisecondsUntilFinished) {
        boardController.timeLeft = millisecondsUntilFinished;
        currentHotness = (float) (currentHotness * 0.95);
        updateTimerText();
        if ((!startedPlayingOutroMusic) && (millisecondsUntilFinished < 17000L)) {
            startOutroMusic();
        }
    }
    
    

    private boolean startedPlayingOutroMusic;
    public void startOutroMusic() {
        startedPlayingOutroMusic = true;
        soundEffectService.playSoundOutro();
    }

    /**
     * Truncates to whole seconds: 75500 ms becomes 75 s and shows "1:15".
     */
    public void updateTimerText() {
        int s = (int)(boardController.timeLeft/1000);
        timeText.setText(String.format("%d:%02d", s/60, s%60));
    }

    /**
     * Ending the round zeroes the clock and clears isTimeLeft, which stops initTimerUI and
     * onPause's hook from treating the game as live. It then plays the time-over animation, lets
     * the subclass react, and starts polling for permission to finish.
     */
    @Override
    public void onTimeOver() {
        wtTimer.cancel();
        boardController.timeLeft = 0;
        boardController.isTimeLeft = false;
        updateTimerText();
        startTimeOverAnimation();
        onRoundFinished();
        waitForOkayToFinish();
    }
    
    private void hideGameBoard() {
        gameButtonsTable.setVisibility(View.INVISIBLE);
    }
    
    private void showGameBoard() {
        gameButtonsTable.setVisibility(View.VISIBLE);
    }
    
    protected boolean timeOverAnimationFinished = false;
    /**
     * Re-posts itself every second until isOkayToFinish returns true, then calls onOkayToFinish
     * once. Subclasses can override both to wait on more than the animation.
     */
    protected void waitForOkayToFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isOkayToFinish()) {
                    onOkayToFinish();
                } else {
                    waitForOkayToFinish();
                }
            }
        }, WAIT_FOR_OKAY_TO_FINISH_DELAY);
        
    }
    
    private final static long WAIT_FOR_OKAY_TO_FINISH_DELAY = 1000;
    
    protected abstract void onRoundFinished();

    protected boolean isOkayToFinish() {
        return timeOverAnimationFinished;
    }
    
    protected void onOkayToFinish() {
    }

    //-- Pause Menu Stuff
    public void onPauseClicked(View v) {
        pauseGame();
        updatePausedStateUI();
    }

    /**
     * Pausing cancels the countdown without losing time, because timeLeft is updated on every
     * tick. Unpausing builds a fresh timer from that value.
     */
    protected void updatePausedStateUI() {
        if (gameIsPaused) {
            wtTimer.cancel();
            pauseMenu.show();
            hideGameBoard();
        } else {
            pauseMenu.dismiss();
            showGameBoard();
            if (wtTimer != null) {
                wtTimer.cancel();
            }
            wtTimer = new GameTimer(boardController.timeLeft, 1000);
            initTimerUI();
        }
        updateTimerText();
    }
    
    protected void pauseGame() { 
        gameIsPaused = true; 
    }
    
    protected void unpauseGame() {
        gameIsPaused = false;
    }
    
    public void onUnpauseGame(View v) {
        unpauseGame();
        updatePausedStateUI();
    }
    
    /**
     * Ends the round early by cancelling the countdown and calling its finish callback directly.
     */
    public void onFinishRound(View v) {
        pauseMenu.dismiss();
        wtTimer.cancel();
        wtTimer.onFinish();
    }
    
    public void onBackToMenu(View v) {
        pauseMenu.dismiss();
        finish();
    }


    /**
     * Finds the column by comparing x with tiles 1, 2 and 3 shifted left by halfDistance, and the
     * row by comparing y with tiles 4, 8 and 12 shifted up by the same amount. It returns
     * row*4+column. For example, if tile 1's screenX is 150, tile 2's is 250, halfDistance is 50
     * and x is 120, then 120 < 200 and 120 >= 100, so the column is 1. Touches outside the board
     * clamp to an edge tile.
     */
    static int tmpPos = 100;
    int getClosest(int x, int y) {
        tmpPos = 0;
        if (x<letBt[2].screenX-halfDistance) {
            if (x < letBt[1].screenX-halfDistance) {
                tmpPos = 0;
            } else {
                tmpPos = 1;
            }
        } else {
            if (x < letBt[3].screenX-halfDistance) {
                tmpPos = 2;
            } else {
                tmpPos = 3;
            }
        }
        if (y<letBt[8].screenY-halfDistance) {
            if (y < letBt[4].screenY-halfDistance) {
                // Leave it as is
            } else {
                tmpPos += 4;
            }
        } else {
            if (y<letBt[12].screenY-halfDistance) {
                tmpPos += 8;
            } else {
                tmpPos += 12;
            }
        }
        return tmpPos;
    }
    /**
     * The order must follow the board row by row, because getClosest and the neighbour checks
     * treat index i as row i/4, column i%4.
     */
    protected void findViewsById () {
        letBt[0] = (TileView)findViewById(R.id.TileView00);
        letBt[1] = (TileView)findViewById(R.id.TileView01);
        letBt[2] = (TileView)findViewById(R.id.TileView02);
        letBt[3] = (TileView)findViewById(R.id.TileView03);
        letBt[4] = (TileView)findViewById(R.id.TileView04);
        letBt[5] = (TileView)findViewById(R.id.TileView05);
        letBt[6] = (TileView)findViewById(R.id.TileView06);
        letBt[7] = (TileView)findViewById(R.id.TileView07);
        letBt[8] = (TileView)findViewById(R.id.TileView08);
        letBt[9] = (TileView)findViewById(R.id.TileView09);
        letBt[10] = (TileView)findViewById(R.id.TileView10);
        letBt[11] = (TileView)findViewById(R.id.TileView11);
        letBt[12] = (TileView)findViewById(R.id.TileView12);
        letBt[13] = (TileView)findViewById(R.id.TileView13);
        letBt[14] = (TileView)findViewById(R.id.TileView14);
        letBt[15] = (TileView)findViewById(R.id.TileView15);
    }

    /**
     * Subclasses set the content view here. It runs before findViewsById, so it must provide every
     * injected view and all sixteen tile ids.
     */
    protected abstract void setLayout();
}
