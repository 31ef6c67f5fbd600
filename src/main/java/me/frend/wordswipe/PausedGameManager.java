/*
 * Keeps at most one paused practice game, plus one paused state per multiplayer game id, in static
 * memory mirrored in the default shared preferences. initialize must run first: it stores the
 * context and loads "practicegamestate" along with every key that starts with "mpgs". The store
 * and forget methods change memory only. commit writes the whole in-memory picture back and
 * deletes keys for games that were forgotten.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This just persists and retrieves restored paused games. This is not *all* the games the user is
 * currently playing!
 */
public class PausedGameManager
{
    private static final String TAG = "PausedGameManager";
    
    private static String practiceGame = null;
    /**
     * The preference key is "mpgs" plus the decimal id; game 42 is stored under "mpgs42".
     */
    private static Map<Long,String> multiplayerGames = new HashMap<Long,String>();

    private static Context context;
    /**
     * Needs initialize to have set context first; before that, context is null.
     */
    private static SharedPreferences getPrefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void initialize(Context applicationContext)
    {
        context = applicationContext;

        SharedPreferences prefs = getPrefs();

        practiceGame = prefs.getString("practicegamestate", null);

        // Cleared so that a second initialize reloads from preferences instead of merging.
        multiplayerGames.clear();
        Map<String, ?> everything = prefs.getAll();
        for (Map.Entry<String, ?> entry : everything.entrySet())
        {
            if (entry.getKey().indexOf("mpgs") == 0)
            {
                // A key that starts with "mpgs" but is not followed by a long throws
                // NumberFormatException, and the value is cast on the assumption it is a string.
                long id = Long.parseLong(entry.getKey().substring("mpgs".length()));
                multiplayerGames.put(id, (String) entry.getValue());
            }
        }
    }

    public static void storePracticeGame(String gameState)
    {
        practiceGame = gameState;
    }

    public static void forgetPracticeGame()
    {
        practiceGame = null;
    }

    public static String getPracticeGame()
    {
        return practiceGame;
    }

    public static void storeMultiplayerGame(long gameId, String gameState)
    {
        multiplayerGames.put(gameId, gameState);
    }

    public static void forgetMultiplayerGame(long id)
    {
        multiplayerGames.remove(id);
    }

    public static String getMultiplayerGame(long id)
    {
        return multiplayerGames.get(id);
    }

    public static void commit()
    {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();

        if (practiceGame == null)
        {
            edit.remove("practicegamestate");
        }
        else
        {
            edit.putString("practicegamestate", practiceGame);
        }

        // First pass deletes stored keys whose id has no entry in memory, so forgotten games also
        // leave storage.
        Map<String, ?> everything = prefs.getAll();
        for (Map.Entry<String, ?> entry : everything.entrySet())
        {
            if (entry.getKey().indexOf("mpgs") == 0)
            {
                long id = Long.parseLong(entry.getKey().substring("mpgs".length()));
                String gameState = multiplayerGames.get(id);
                if (gameState == null)
                {
                    edit.remove(entry.getKey());
                }
            }
        }
        // Second pass writes every in-memory entry, overwriting older stored states.
        for (Map.Entry<Long,String> entry : multiplayerGames.entrySet())
        {
            edit.putString("mpgs" + String.valueOf(entry.getKey()), entry.getValue());
        }

        // Editor.commit writes synchronously on the calling thread.
        edit.commit();
    }
}
