/*
 * Holds, as one injected instance, every known game keyed by id, plus a separately set current
 * game that screens read from.
 */
package me.frend.wordswipe;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import me.frend.wordswipe.model.GameInProgress;

@Singleton
public class GameManager {
	private Map<Long, GameInProgress> gamesById = new HashMap<Long, GameInProgress>();
	private GameInProgress currentGame;
	
	public GameManager() {
		
	}

	public GameInProgress getGameById(long id) {
		return gamesById.get(id);
	}

	/**
	 * A game whose id is already present replaces the stored one.
	 */
	public void putGame(GameInProgress game) {
		gamesById.put(game.id, game);
	}

	public void clearGames() {
		gamesById.clear();
	}

	public GameInProgress getCurrentGame() {
		return currentGame;
	}

	public void setCurrentGame(GameInProgress g) {
		currentGame = g;
	}

	/**
	 * Copies the games into a new list and sorts it by last_activity descending, so the most
	 * recent game comes first; the map itself is left unchanged.
	 */
	public Collection<GameInProgress> getGamesSortedByRecent() {
		ArrayList<GameInProgress> games = new ArrayList<GameInProgress>();
		games.addAll(gamesById.values());
		Collections.sort(games, new Comparator<GameInProgress>() {
			public int compare(GameInProgress first, GameInProgress second) {
				return second.last_activity.compareTo(first.last_activity);
			}
		});
		return games;
	}
}
