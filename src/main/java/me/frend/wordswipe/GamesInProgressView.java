/*
 * Builds one panel of game rows for the landing screen. The panel's kind (your turn, their turn or
 * game over) is read once from the games_kind layout attribute, and it fixes the header image and
 * how each row's wording and tap action are chosen. A caller passes the full list to setGames,
 * which clears the old rows, hides the panel when the list is empty, and appends one row per game
 * through addGameInProgress. Each row is a RelativeLayout tracked in layoutElements, so clearGames
 * can remove the rows while the header image stays. Taps go back to the hosting Landing activity,
 * so the view's context must be that activity.
 */
package me.frend.wordswipe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.frend.wordswipe.model.GameInProgress;

/**
 * Renders the list of games in progress.
 */
public class GamesInProgressView extends LinearLayout {
    private static final String TAG = "GamesInProgressView";

    /**
     * Which section this panel shows; it is set from the layout attribute and not changed after
     * construction.
     */
    public enum GamesKind {
        YOUR_TURN, THEIR_TURN, GAME_OVER
    }

    private GamesKind kind;
    private ImageView labelTextImage;
    /**
     * Rows added by addGameInProgress, kept apart from the header image so that clearing removes
     * only the rows.
     */
    ArrayList<RelativeLayout> layoutElements = new ArrayList<RelativeLayout>();

    /**
     * Sets no kind, header image or background; those come only from the attribute constructor
     * below.
     */
    public GamesInProgressView(Context context) {
        super(context);
    }

    public GamesInProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads games_kind from the layout XML; the TypedArray is recycled as soon as its one
        // string has been taken.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GamesView);

        String games_kind_string = a.getString(R.styleable.GamesView_games_kind);
        a.recycle();

        setBackgroundResource(R.drawable.rounded_teal_border);
        // Maps the attribute string to the enum; a value other than the three listed leaves kind
        // unset.
        if (games_kind_string.equals("your_turn")) {
            kind = GamesKind.YOUR_TURN;
        } else if (games_kind_string.equals("their_turn")) {
            kind = GamesKind.THEIR_TURN;
        } else if (games_kind_string.equals("game_over")) {
            kind = GamesKind.GAME_OVER;
        }

        labelTextImage = new ImageView(context);
        // The header image is chosen by kind and added first, so it stays above every row appended
        // later.
        switch (kind) {
            case YOUR_TURN:
                labelTextImage.setImageResource(R.drawable.landing_text_your_turn);
                break;
            case THEIR_TURN:
                labelTextImage.setImageResource(R.drawable.landing_text_their_turn);
                break;
            case GAME_OVER:
                labelTextImage.setImageResource(R.drawable.landing_text_game_over);
                break;
        }
        LinearLayout.LayoutParams labelTextImageLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelTextImageLayoutParams.setMargins(8, 8, 8, 8);
        addView(labelTextImage, labelTextImageLayoutParams);

    }

    /**
     * Appends one row for a game. The text and click behavior depend on this panel's kind, on
     * whether the game still awaits acceptance, and on whether a paused local turn exists for it.
     * Example: in a your-turn panel, a game with playerBNeedsToAccept set and currentRound 1
     * becomes an invite row that opens a Yes/No dialog.
     */
    public void addGameInProgress(final GameInProgress game) {
        boolean gameHasPausedState = false;
        boolean gameIsAnInvite = false;

        // Hide challenges that we sent ourselves.
        if (game.playerBNeedsToAccept) {
            // In the their-turn panel, an unaccepted game at round 0 gets no row at all.
            if (kind == GamesKind.THEIR_TURN && game.currentRound == 0) {
                return;
            }

            // If it's your turn and round 1 isn't finished yet, we're seeing an
            // invite.
            if (kind == GamesKind.YOUR_TURN && game.currentRound == 1) {
                gameIsAnInvite = true;
            }
        }

        String title;
        String status = "";
        // Game-over rows share the same title and differ only in status, which reports resignation
        // or the final score from the local player's side.
        if (kind == GamesKind.GAME_OVER) {
            // Show wins/losses instead of your turn/their turn.
            if (game.playerWon()) {
                title = "Game with " + game.nameOfOtherPlayer();
                if (game.resigned) {
                    status = game.nameOfOtherPlayer() + " resigned";
                } else {
                    status = "You beat " + game.nameOfOtherPlayer() + " " + game.finalScoresString();
                }
            } else {
                title = "Game with " + game.nameOfOtherPlayer();
                if (game.resigned) {
                    status = "You resigned";
                } else {
                    status = game.nameOfOtherPlayer() + " beat you " + game.finalScoresString();
                }
            }
        } else {
            if (gameIsAnInvite) {
                title = game.nameOfOtherPlayer() + " has invited you to play!";
                status = "Your turn to finish round 1";
            } else {
                title = "Game with " + game.nameOfOtherPlayer();

                if (kind == GamesKind.YOUR_TURN) {
                    status = "Your turn to " + game.startOrFinishVerb() + " round "
                            + game.humanRoundString();
                } else if (kind == GamesKind.THEIR_TURN) {
                    status = "Their turn to " + game.startOrFinishVerb() + " round "
                            + game.humanRoundString();
                }

                // Replaces the turn text for games still awaiting acceptance, so a their-turn
                // challenge past round 0 reads "You challenged" followed by the other player's
                // name.
                if (game.playerBNeedsToAccept) {
                    status = "You challenged " + game.nameOfOtherPlayer();
                }
            }

            // A stored paused game for this id in the your-turn panel overrides every earlier
            // status, and its click handler below is picked ahead of the invite handler.
            if (kind == GamesKind.YOUR_TURN
                    && PausedGameManager.getMultiplayerGame(game.id) != null) {
                gameHasPausedState = true;
                status = "Finish your turn!";
            }
        }

        final Context context = getContext();

        final TextView tvTitle = new TextView(context);
        TextView tvStatus = new TextView(context);
        TextView tvTimestamp = new TextView(context);
        FacebookAvatarImageView avatarView = new FacebookAvatarImageView(context);
        avatarView.setImageResource(R.drawable.facebook_avatar_placeholder);
        avatarView.setPadding(8, 8, 24, 8);

        tvTitle.setTextColor(Color.WHITE);
        tvStatus.setTextColor(Color.WHITE);
        tvTimestamp.setTextColor(Color.WHITE);

        // Fixed ids let the RelativeLayout rules below refer to sibling views; the same numbers
        // repeat in every row, and each row's rules resolve only among that row's own children.
        tvTitle.setId(1000);
        tvStatus.setId(1001);
        tvTimestamp.setId(1002);
        avatarView.setId(1003);

        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lpStatus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lpTimestamp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lpAvatar = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // The avatar sits at the left edge, centered vertically; title, status and timestamp stack
        // top to bottom to its right.
        lpAvatar.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpAvatar.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        lpTitle.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
        lpStatus.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
        lpTimestamp.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());

        lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lpStatus.addRule(RelativeLayout.BELOW, tvTitle.getId());
        lpTimestamp.addRule(RelativeLayout.BELOW, tvStatus.getId());

        lpTitle.setMargins(0, 0, 0, 0);
        lpStatus.setMargins(0, 0, 0, 0);
        lpTimestamp.setMargins(0, 0, 0, 0);
        lpAvatar.setMargins(0, 20, 0, 0);

        // Formats last_activity relative to now at minute resolution; activity more than a year
        // old is shown as a date instead.
        CharSequence time_ago = DateUtils.getRelativeDateTimeString(context, game.last_activity
                .getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.YEAR_IN_MILLIS, 0);

        tvTitle.setText(title);
        tvStatus.setText(status);
        tvTimestamp.setText(time_ago);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(0xaa00777b);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rlp);
        rl.addView(tvTitle, lpTitle);
        rl.addView(tvStatus, lpStatus);
        rl.addView(tvTimestamp, lpTimestamp);
        // The avatar is added last, but the order does not matter: RelativeLayout resolves the
        // rules by id once all children are attached.
        rl.addView(avatarView, lpAvatar);
        rl.setPadding(8, 8, 8, 8);

        // Each row gets exactly one tap behavior: resume the paused turn, ask about the invite, or
        // open the game.
        if (gameHasPausedState) {
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPausedGame(game);
                }
            });
        } else if (gameIsAnInvite) {
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Yes opens the game through the activity; No passes the game to
                    // declineChallenge.
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(game.nameOfOtherPlayer() + " invited you to play a game!")
                            .setMessage("Do you want to accept?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    enterGame(game);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    declineChallenge(game);
                                }
                            }).show();
                }
            });
        } else {
            rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterGame(game);
                }
            });
        }

        LinearLayout.LayoutParams elementParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        elementParams.setMargins(0, 8, 0, 8);

        // Recorded before it is added so that clearGames can find and remove this row later.
        layoutElements.add(rl);
        addView(rl, elementParams);
    }

    /**
     * Removes only the tracked rows; the header image added in the constructor remains.
     */
    public void clearGames() {
        for (RelativeLayout l : layoutElements) {
            removeView(l);
        }
        layoutElements.clear();
    }

    /**
     * Replaces all rows. An empty list hides the whole panel, header included, with GONE, and a
     * non-empty list shows it again.
     */
    public void setGames(ArrayList<GameInProgress> games) {
        clearGames();
        if (games.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        for (GameInProgress g : games) {
            addGameInProgress(g);
        }
    }

    /**
     * Casts the context to Landing, so this view must be inflated inside that activity; any other
     * host throws ClassCastException on tap.
     */
    protected void enterGame(GameInProgress game) {
        Landing parentActivity = (Landing) getContext();
        parentActivity.viewGameInProgress(game);
    }

    /**
     * Same cast as enterGame, but it resumes the paused turn through the activity.
     */
    protected void enterPausedGame(GameInProgress game) {
        Landing parentActivity = (Landing) getContext();
        parentActivity.enterPausedGame(game);
    }

    protected void declineChallenge(GameInProgress game) {
        // FIXME: finish
    }
}
