package me.frend.wordswipe;

import java.util.HashMap;
import java.util.Map;

/**
 * Prefix tree of a board's solution words. get returns the node for a prefix, or null when no
 * word starts with it.
 */
public class Trie {

	private Map<Character, Trie> children = new HashMap<Character, Trie>();

	public void put(String word) {
		Trie node = this;
		for (int i = 0; i < word.length(); i++) {
			Trie next = node.children.get(word.charAt(i));
			if (next == null) {
				next = new Trie();
				node.children.put(word.charAt(i), next);
			}
			node = next;
		}
	}

	public Trie get(String prefix) {
		Trie node = this;
		for (int i = 0; i < prefix.length() && node != null; i++) {
			node = node.children.get(prefix.charAt(i));
		}
		return node;
	}
}
