/*
 * Runs the landing screen. On resume it checks sign-in, registers for game-update broadcasts,
 * shows or hides the splash, opens a Facebook session if the user has one, and starts a background
 * poll that posts a main-thread refresh every 20 seconds. Each refresh sorts GameManager's games
 * into the your-turn, their-turn and game-over panels and asks GameStatusUpdateService to refresh
 * stale status; an updategames broadcast repopulates the panels the same way and hides the splash.
 * onPause undoes the receiver and the polling, so both are paired with each resume. Opening a game
 * stores it as GameManager's current game before the next activity starts.
 */
package me.frend.wordswipe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;

import java.util.ArrayList;

import me.frend.wordswipe.api.RegisterForGcm;
import me.frend.wordswipe.model.FacebookFriend;
import me.frend.wordswipe.model.GameInProgress;

import org.apache.http.message.BasicNameValuePair;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Landing screen listing the user's games.
 */
@ContentView(R.layout.landing)
public class Landing extends RoboBaseActivity {

    /**
     * Loop flag for the poll thread; stopPolling clears it and also interrupts the thread.
     */
    boolean isPolling;
    long pollingInterval = 20000L; // milliseconds
    Thread pollThread;
    /**
     * Created while the activity is built on the main thread, so pollRunner runs on the main
     * thread, where views may be updated.
     */
    final Handler pollHandler = new Handler();
    final Runnable pollRunner = new Runnable() {
        public void run() {
            populateUIWithGames();
            // refresh game status if it is stale (it gets forced anyway when
            // the user finishes a round)
            gameStatusUpdateService.updateIfStale(Landing.this);
        };
    };

    public static final int MENU_RATE = Menu.FIRST + 0;
    public static final int MENU_INFO = Menu.FIRST + 1;
    public static final int MENU_QUIT = Menu.FIRST + 2;
    public static final int MENU_SETTINGS = Menu.FIRST + 3;

    private static final String TAG = "Landing";

    // true if we have played the splash screen yet
    private static boolean splashScreenHasShowed = false;
    /**
     * Static, so splash state survives activity recreation within the process as well as through
     * the saved bundle.
     */
    private static boolean splashScreenIsShowing = false;

    /**
     * Local copy of RandomMatching.queued that decides whether the queued spinner is shown.
     */
    private boolean searchingForOpponent = false;

    protected SoundEffectService soundEffectService;

    ServiceConnection soundEffectServiceConnection;

    @InjectView(R.id.splashScreenImage)
    ImageView splashScreenImage;

    @InjectView(R.id.creditsImage)
    ImageView creditsImage;

    @InjectView(R.id.landingLayout)
    LinearLayout landingLayout;

    @InjectView(R.id.queuedLayout)
    LinearLayout queuedLayout;

    @InjectView(R.id.queuedSpinner)
    ImageView queuedSpinner;

    @InjectView(R.id.scrollViewLanding)
    ScrollView scrollViewLanding;

    @InjectView(R.id.gamesYourTurn)
    GamesInProgressView gamesYourTurn;

    @InjectView(R.id.gamesTheirTurn)
    GamesInProgressView gamesTheirTurn;

    @InjectView(R.id.gamesOver)
    GamesInProgressView gamesOver;

    @InjectView(R.id.buttonStartGame)
    Button buttonStartGame;

    @InjectView(R.id.landingFrameLayout)
    FrameLayout landingFrameLayout;

    @Inject
    GameManager gameManager;

    @Inject
    GameStatusUpdateService gameStatusUpdateService;

    private GameStatusUpdateBroadcastReceiver gameStatusUpdateReceiver;

    /**
     * Sets the flags without touching any views; hasShowed is set now so that the next onResume
     * hides the splash instead of showing it again.
     */
    private void showSplashScreen() {
        splashScreenIsShowing = true;
        splashScreenHasShowed = true;
    }

    /**
     * Clears the showing flag and switches back to the game list; called on later resumes and on
     * every game update.
     */
    private void hideSplashScreen() {
        splashScreenIsShowing = false;
        updateSplashUi();
    }

    /**
     * While the splash shows, the splash and credits images replace the scroll view; INVISIBLE
     * keeps the scroll view's layout space.
     */
    private void updateSplashUi() {
        if (splashScreenIsShowing) {
            scrollViewLanding.setVisibility(View.INVISIBLE);
            creditsImage.setVisibility(View.VISIBLE);
            splashScreenImage.setVisibility(View.VISIBLE);
        } else {
            scrollViewLanding.setVisibility(View.VISIBLE);
            creditsImage.setVisibility(View.INVISIBLE);
            splashScreenImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is both started and bound, so it keeps running after this activity unbinds;
        // the sound pool is initialized one second after the connection.
        startService(new Intent(this, SoundEffectService.class));
        Intent i = new Intent(this, SoundEffectService.class);
        soundEffectServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                Landing.this.soundEffectService = ((SoundEffectService.Binder) binder).getService();
                // init the sound pool after a short delay
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Landing.this.soundEffectService.initSoundPool();
                    }
                }, 1000);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Landing.this.soundEffectService = null;
            }
        };
        bindService(i, soundEffectServiceConnection, Context.BIND_AUTO_CREATE);

        checkClientVersion();

        // After recreation, restores the splash and queue flags, copies the queue flag back into
        // RandomMatching, and applies splash visibility at once.
        if (savedInstanceState != null) {
            splashScreenHasShowed = savedInstanceState.getBoolean("splashed");
            splashScreenIsShowing = savedInstanceState.getBoolean("splashing");
            searchingForOpponent = savedInstanceState.getBoolean("queued");
            RandomMatching.queued = searchingForOpponent;
            updateSplashUi();
        }

        PreferenceModel.loadPreferences(this);

        // Created once here but registered only between onResume and onPause.
        gameStatusUpdateReceiver = new GameStatusUpdateBroadcastReceiver();

        buttonStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Landing.this, StartNewGameActivity.class);
                // The result comes back in onActivityResult, which opens the current game when the
                // new-game screen reports RESULT_USER_STARTED_NEW_GAME.
                Landing.this.startActivityForResult(i, REQUEST_MAYBE_START_NEW_GAME);
            }
        });
    }

    /**
     * With no stored registration id, starts registration. Otherwise it sends the existing id with
     * the user id to the server on every call and ignores the reply.
     */
    protected void registerGCM() {
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);

        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);

        // Check if regid already presents
        if (regId.equals("")) {
            // Registration is not present, register now with GCM
            GCMRegistrar.register(this, Constants.GCM_SENDER_ID);
        } else {
            // TODO: only tell the server about the GCM reg id if it wasn't
            // there previously
            RegisterForGcm request = new RegisterForGcm() {
                @Override
                protected void onResponseReceived() {
                }

                @Override
                protected void onErrorResponseReceived() {
                }
            };
            request.execute(new BasicNameValuePair("user_id", String.valueOf(PreferenceModel.userId)),
                    new BasicNameValuePair("reg_id", regId));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume; stopping the poll here means no refresh runs
        // while the screen is paused.
        unregisterReceiver(gameStatusUpdateReceiver);
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set the background dynamically from the preferences.
        landingFrameLayout.setBackgroundResource(PreferenceModel.gameBackground());
        landingFrameLayout.requestLayout();

        // Sends an unregistered or keyless user to sign-in; otherwise registers for push messages.
        checkRegistration();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.frend.wordswipe.updategames");
        registerReceiver(gameStatusUpdateReceiver, intentFilter);

        // Refresh the spinner state every time we return to Landing, in case
        // the state of searchingForOpponent has changed in another screen.
        searchingForOpponent = RandomMatching.queued;

        // The first resume in the process marks the splash as shown; every later resume hides it.
        if (splashScreenHasShowed) {
            hideSplashScreen();
        } else {
            showSplashScreen();
        }

        // fetch the Facebook friends here in case they
        // weren't fetched yet
        maybeStartFacebookSession();

        updateQueuedSpinnerState();

        // Starts a new poll thread on each resume; onPause stopped the previous one.
        startPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindService(soundEffectServiceConnection);

        // Repeats onPause's call; with pollThread already null it only clears the flag.
        stopPolling();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the new-game screen said we should go directly to your current
        // game, do it.
        if (data != null && requestCode == REQUEST_MAYBE_START_NEW_GAME && resultCode == RESULT_USER_STARTED_NEW_GAME) {
            // data must also be non-null, so a result without an intent opens no game.
            viewGameInProgress(gameManager.getCurrentGame());
        }
        // Cancelling sign-in closes this screen; otherwise checkRegistration would send the user
        // back to sign-in on the next resume.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the active Facebook session so that its login flow can complete.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_RATE, Menu.NONE, "Rate").setIcon(R.drawable.rate);
        menu.add(0, MENU_INFO, Menu.NONE, "Info").setIcon(R.drawable.info);
        menu.add(0, MENU_QUIT, Menu.NONE, "Quit").setIcon(R.drawable.quit);
        menu.add(0, MENU_SETTINGS, Menu.NONE, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case MENU_QUIT:
                finish();
                handled = true;
                break;

            case MENU_INFO:
                startActivity(new Intent(Landing.this, Help.class));
                handled = true;
                break;

            case MENU_RATE:
                Toast.makeText(getApplicationContext(), "Rate called", Toast.LENGTH_SHORT).show();
                handled = true;
                break;

            case MENU_SETTINGS:
                startActivity(new Intent(Landing.this, GameOptions.class));

                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                break;
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate.
        outState.putBoolean("splashed", splashScreenHasShowed);
        outState.putBoolean("splashing", splashScreenIsShowing);
        outState.putBoolean("queued", searchingForOpponent);
    }

    protected void prefetchFriendsUnlessTheyAreAlreadyThere() {
        // only fetch the full list of friends once
        if (FacebookFriend.all == null) {
            // A non-null FacebookFriend.all counts as already fetched; otherwise the fetch goes
            // through GameStatusUpdateService.
            gameStatusUpdateService.getFacebookFriends(this);
        }
    }

    /**
     * With an open session, prefetches friends directly. Otherwise it opens a session that may
     * show login UI, and prefetches from the callback, which runs on each state change.
     */
    protected void maybeStartFacebookSession() {
        if (PreferenceModel.hasFacebook()) {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                prefetchFriendsUnlessTheyAreAlreadyThere();
            } else {
                session = Session.openActiveSession(this, true, new Session.StatusCallback() {
                    // callback when session changes state
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        prefetchFriendsUnlessTheyAreAlreadyThere();
                    }
                });
            }
        }
    }

    /**
     * The background thread never touches views: it posts pollRunner to the main-thread handler,
     * then sleeps for pollingInterval, so the first refresh is posted immediately.
     * SystemClock.sleep defers interrupts, so after stopPolling the thread finishes its current
     * sleep before it sees the cleared flag and exits.
     */
    private void startPolling() {
        isPolling = true;
        pollThread = new Thread(new Runnable() {
            public void run() {
                while (isPolling && !Thread.currentThread().isInterrupted()) {
                    pollHandler.post(pollRunner);
                    SystemClock.sleep(pollingInterval);
                }
            };
        });
        pollThread.start();
    }

    /**
     * Clearing the flag and interrupting both end the loop at its next check; the reference is
     * dropped so the next onResume creates a new thread.
     */
    private void stopPolling() {
        isPolling = false;
        if (pollThread != null) {
            pollThread.interrupt();
        }
        pollThread = null;
    }

    protected void populateUIWithGames() {
        // FIXME: should we use an internal model for the game list?
        // probably; that way we can monitor games for status changes.

        ArrayList<GameInProgress> yourTurnGames = new ArrayList<GameInProgress>();
        ArrayList<GameInProgress> theirTurnGames = new ArrayList<GameInProgress>();
        ArrayList<GameInProgress> overGames = new ArrayList<GameInProgress>();

        // Games arrive newest first, and each panel keeps that order; the game-over check takes
        // precedence over the turn check.
        for (GameInProgress g : gameManager.getGamesSortedByRecent()) {
            if (g.isGameOver()) {
                overGames.add(g);
            } else if (g.isCurrentUsersTurn()) {
                yourTurnGames.add(g);
            } else {
                theirTurnGames.add(g);
            }
        }
        // setGames rebuilds each panel's rows from scratch and hides any empty panel.
        gamesYourTurn.setGames(yourTurnGames);
        gamesTheirTurn.setGames(theirTurnGames);
        gamesOver.setGames(overGames);
    }

    protected void updateQueuedSpinnerState() {
        if (searchingForOpponent) {
            // show an animated waiting image
            queuedSpinner.setBackgroundResource(R.drawable.wait_spinner);
            // The spinner animation starts from a posted runnable rather than inline, after the
            // wait_spinner background has been set.
            queuedSpinner.post(new Runnable() {
                public void run() {
                    AnimationDrawable queuedAnimation = (AnimationDrawable) queuedSpinner
                            .getBackground();
                    queuedAnimation.start();
                }
            });
            queuedLayout.setVisibility(View.VISIBLE);
        } else {
            queuedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The chosen game is handed over through GameManager's current game, not through intent
     * extras.
     */
    public void viewGameInProgress(GameInProgress game) {
        gameManager.setCurrentGame(game);
        Intent i = new Intent(Landing.this, GameInProgressActivity.class);
        startActivity(i);
    }

    /**
     * Same hand-off as viewGameInProgress, but opens MultiplayerGameActivity to resume the paused
     * turn.
     */
    public void enterPausedGame(GameInProgress game) {
        gameManager.setCurrentGame(game);
        Intent i = new Intent(Landing.this, MultiplayerGameActivity.class);
        startActivity(i);

    }

    /**
     * Runs on the main thread for each updategames broadcast. Its two checks bring the local flag
     * into line with RandomMatching.queued in either direction, and the spinner is redrawn only
     * when the flag changes.
     */
    private class GameStatusUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // we just got a "game state changed" message.
            // check to see if we should stop or start the
            // searchingForOpponent spinner.
            if (searchingForOpponent && !RandomMatching.queued) {
                searchingForOpponent = false;
                updateQueuedSpinnerState();
            }
            if (!searchingForOpponent && RandomMatching.queued) {
                searchingForOpponent = true;
                updateQueuedSpinnerState();
            }
            // update the list of games in progress
            populateUIWithGames();
            // hide the splash screen
            hideSplashScreen();
        }
    }

    @SuppressWarnings("deprecation")
    void checkRegistration() {
        // A missing registration or a missing session key opens SigninMenu; its result is handled
        // in onActivityResult.
        if (!PreferenceModel.isRegistered() || !PreferenceModel.hasSessionKey()) {
            Intent i = new Intent(Landing.this, SigninMenu.class);
            startActivityForResult(i, REQUEST_SIGN_IN);

            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        } else {
            try {
                registerGCM();
            } catch (UnsupportedOperationException e) {
                // Don't worry about not having a GCM client available
            }
        }
    }
}
