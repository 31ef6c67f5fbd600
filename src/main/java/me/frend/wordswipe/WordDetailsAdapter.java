/*
 * Feeds WordDetail rows to a list, each row a FrameLayout with the word centred, player A's score
 * on the left and player B's on the right. getView builds the three text views on first use and,
 * for a recycled row, fetches them back by child position. A player has found a word when that
 * player's score string is non-null. The row colour is white when both players found it, the
 * matching player colour from RoundSummaryActivity when only one did, and light gray when neither
 * did.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WordDetailsAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<WordDetail> data;

	public WordDetailsAdapter(Context context, ArrayList<WordDetail> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * The same lookup as getItem but already typed; an index out of range throws from
	 * ArrayList.get.
	 */
	public WordDetail getWordDetailForIndex(int i) {
		return data.get(i);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the word's own index, not its row position.
		return data.get(position).wordIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled row is a FrameLayout built by this method.
		FrameLayout vi = (FrameLayout) convertView;

		WordDetail wordDetail = data.get(position);

		TextView wordTextView;
		TextView aScoreTextView;
		TextView bScoreTextView;

		if (vi == null) {

			vi = new FrameLayout(context);
			wordTextView = new TextView(context);
			aScoreTextView = new TextView(context);
			bScoreTextView = new TextView(context);

			FrameLayout.LayoutParams wordLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			wordLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wordTextView.setLayoutParams(wordLp);

			FrameLayout.LayoutParams aScoreLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			aScoreLp.gravity = Gravity.LEFT;
			aScoreTextView.setLayoutParams(aScoreLp);

			FrameLayout.LayoutParams bScoreLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			bScoreLp.gravity = Gravity.RIGHT;
			bScoreTextView.setLayoutParams(bScoreLp);

			vi.addView(wordTextView);
			vi.addView(aScoreTextView);
			vi.addView(bScoreTextView);

		} else {

			// These indices follow the addView order above, which puts the word first, then the A
			// score, then the B score.
			wordTextView = (TextView) vi.getChildAt(0);
			aScoreTextView = (TextView) vi.getChildAt(1);
			bScoreTextView = (TextView) vi.getChildAt(2);

		}

		wordTextView.setText(wordDetail.word);

		int colorCode = Color.LTGRAY;
		boolean aFound = wordDetail.playerAFound();
		boolean bFound = wordDetail.playerBFound();

		if (aFound && bFound) {
			colorCode = Color.WHITE;
		} else if (aFound) {
			colorCode = RoundSummaryActivity.colorPlayerA;
		} else if (bFound) {
			colorCode = RoundSummaryActivity.colorPlayerB;
		}

		// Recycled rows still show the previous word's scores, so a score that is absent is set to
		// an empty string.
		if (wordDetail.playerAFound()) {
			aScoreTextView.setText(wordDetail.playerAScore);
		} else {
			aScoreTextView.setText("");
		}

		if (wordDetail.playerBFound()) {
			bScoreTextView.setText(wordDetail.playerBScore);
		} else {
			bScoreTextView.setText("");
		}

		wordTextView.setTextColor(colorCode);
		aScoreTextView.setTextColor(colorCode);
		bScoreTextView.setTextColor(colorCode);

		return vi;
	}

	/**
	 * Scores are kept as strings and shown as they are. For example, WordDetail(3, "cat", "5",
	 * null) shows "5" on the left in player A's colour, with the right side blank.
	 */
	public static class WordDetail {
		int wordIndex;
		String word;
		String playerAScore;
		String playerBScore;

		public boolean playerAFound() {
			return playerAScore != null;
		}

		public boolean playerBFound() {
			return playerBScore != null;
		}

		public WordDetail(int wordIndex, String word, String playerAScore,
				String playerBScore) {
			this.wordIndex = wordIndex;
			this.word = word;
			this.playerAScore = playerAScore;
			this.playerBScore = playerBScore;
		}
	}

}
