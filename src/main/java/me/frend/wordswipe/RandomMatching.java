/*
 * Holds one process-wide queued flag, volatile so every thread sees its latest write.
 */
package me.frend.wordswipe;

public class RandomMatching {
	public static volatile boolean queued = false;
}
