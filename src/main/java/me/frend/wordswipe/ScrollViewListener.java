/*
 * Callback for scroll position changes of an ObservableScrollView.
 */
package me.frend.wordswipe;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView,
        int x, int y, int oldx, int oldy);
}
