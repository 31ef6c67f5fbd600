/*
 * Shows a dialog titled "Solution Stats" that fills a 5-row by 7-column grid of text cells from
 * the board model's stats strings. The constructor only stores its arguments, and the grid is
 * built in onCreate. onCreate inflates the stats layout, looks up each cell into an array slot in
 * row-major order, then sets each cell's text, padding, size and, for some cells, a background.
 */
package me.frend.wordswipe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StatsDialog extends Dialog {
	
	/**
	 * Holds 35 cells, indexed row*7+column, so a slot lines up with the stats array entry of the
	 * same index.
	 */
	TextView[] tv = new TextView[5*7];
	boolean showSolution = false;
	ListView wordListView;
	ArrayList<String> wordsDisplayList = new ArrayList<String>();
	BoggleBoardModel boardModel;
	Context dialogParent;
	ArrayList<String> wordList;
	
	public StatsDialog(Context context, BoggleBoardModel b, ArrayList<String> words, boolean realShowSol) {
		super(context);
		boardModel = b;
		showSolution = true;
		dialogParent = context;
		wordList = words;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stats);
		setTitle("Solution Stats");
		
		// Each statsRC view goes to slot R*7+C; for example stats12 (row 1, column 2) lands in
		// tv[9] because 1*7+2 = 9, and the fill loop below depends on this mapping.
		tv[0] = (TextView) findViewById(R.id.stats00);
		tv[1] = (TextView) findViewById(R.id.stats01);
		tv[2] = (TextView) findViewById(R.id.stats02);
		tv[3] = (TextView) findViewById(R.id.stats03);
		tv[4] = (TextView) findViewById(R.id.stats04);
		tv[5] = (TextView) findViewById(R.id.stats05);
		tv[6] = (TextView) findViewById(R.id.stats06);
		tv[7] = (TextView) findViewById(R.id.stats10);
		tv[8] = (TextView) findViewById(R.id.stats11);
		tv[9] = (TextView) findViewById(R.id.stats12);
		tv[10] = (TextView) findViewById(R.id.stats13);
		tv[11] = (TextView) findViewById(R.id.stats14);
		tv[12] = (TextView) findViewById(R.id.stats15);
		tv[13] = (TextView) findViewById(R.id.stats16);
		tv[14] = (TextView) findViewById(R.id.stats20);
		tv[15] = (TextView) findViewById(R.id.stats21);
		tv[16] = (TextView) findViewById(R.id.stats22);
		tv[17] = (TextView) findViewById(R.id.stats23);
		tv[18] = (TextView) findViewById(R.id.stats24);
		tv[19] = (TextView) findViewById(R.id.stats25);
		tv[20] = (TextView) findViewById(R.id.stats26);
		tv[21] = (TextView) findViewById(R.id.stats30);
		tv[22] = (TextView) findViewById(R.id.stats31);
		tv[23] = (TextView) findViewById(R.id.stats32);
		tv[24] = (TextView) findViewById(R.id.stats33);
		tv[25] = (TextView) findViewById(R.id.stats34);
		tv[26] = (TextView) findViewById(R.id.stats35);
		tv[27] = (TextView) findViewById(R.id.stats36);
		tv[28] = (TextView) findViewById(R.id.stats40);
		tv[29] = (TextView) findViewById(R.id.stats41);
		tv[30] = (TextView) findViewById(R.id.stats42);
		tv[31] = (TextView) findViewById(R.id.stats43);
		tv[32] = (TextView) findViewById(R.id.stats44);
		tv[33] = (TextView) findViewById(R.id.stats45);
		tv[34] = (TextView) findViewById(R.id.stats46);
		
		for (int i = 0; i < 5 ; i++) {
			for (int j = 0 ; j < 7; j++) {
				// boardModel.stats needs at least 35 entries, and cell (i, j) shows stats[i*7+j].
				tv[(i*7)+j].setText(boardModel.stats[(i*7)+j]);
				tv[(i*7)+j].setPadding(6, 2, 6, 0);
				tv[(i*7)+j].setTextSize(18);
				// Cells where row and column are both even get the lighter slate, such as (0,0) or
				// (2,4). Cells where both are odd get the darker one, such as (1,1) or (3,5).
				// Mixed-parity cells like (0,1) keep the background from the layout.
				if (j%2==0 && i%2==0) {
					tv[(i*7)+j].setBackgroundColor(Color.rgb(112, 138, 144));
				}
				if (j%2==1 && i%2==1) {
					tv[(i*7)+j].setBackgroundColor(Color.rgb(106, 132, 138));
				}
			}
		}
		
	}
}
