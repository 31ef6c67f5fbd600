/*
 * A ViewGroup that lays out 16 TileView children as a 4x4 square grid and draws animated connector
 * lines between consecutive tiles of the swiped word path. A linear ValueAnimator runs from 0 to
 * 600 over 600 seconds, so its value is elapsed seconds. Each update passes that value to
 * FlourescentAnimation, which picks one of 16 connector frames, and then invalidates the view so
 * onDraw redraws the path. setBoardSize derives the tile sizes and rebuilds the static frame
 * bitmaps. setLocation supplies the origin used by layout, hit testing and cacheTileLocations, so
 * it must run before them.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BoardLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {
	
	/**
	 * Length of one pulse cycle in animator units, which are seconds, so the connector pulses once
	 * per second.
	 */
	public static final float pulseDuration = 1.0f;
    private static final int NUM_ANIMATION_FRAMES = 16;

	private static final String TAG = "BoardLayout";

    /** GENERAL ##################################################### */
    
    private static Context _context;
    /**
     * These sizes are static, so every BoardLayout instance shares them, and setBoardSize on one
     * instance changes them for all.
     */
    private static int mTileSize    = 0;  
    private static int mTileHalfSize    = 0;  
    private static int mBoardSize   = 0; 
    private static int mConnectorLineBitmapSize   = 0; 
    private static int mPaddingLeft  = 0;  
    private static int mPaddingTop   = 0;  
    /**
     * Origin set by setLocation. Layout, hit testing and tile centres are all offset by it.
     */
    private int mScreenLeft = 0;
    private int mScreenTop = 0;

    
    /** TOUCH + EVENT MAPPING ####################################### */
    
	List<Integer> mWordPath = new ArrayList<Integer>(16);
        
	/**
	 * A permutation of 0..15 returned by getChildDrawingOrder. The child in the last position is
	 * drawn on top.
	 */
	private List<Integer> tileDrawingOrder;
    
    
	/** ANIMATION  ####################################### */
    
	private ValueAnimator electricArcEffectAnimator;

	public FlourescentAnimation flourescentAnimation;
	
    /** LAYOUT ######################################################### */
    
    public BoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    	_context = context;
    	
    	int timeInSeconds = 10*60;
    	electricArcEffectAnimator = ValueAnimator.ofFloat(0f, timeInSeconds);
    	electricArcEffectAnimator.setDuration(timeInSeconds*1000);
    	electricArcEffectAnimator.addUpdateListener(this);
		electricArcEffectAnimator.setInterpolator(new LinearInterpolator());

		// The start time of 0 matches the animator's first value, so the pulse begins at frame 0.
		flourescentAnimation = new FlourescentAnimation(0f);
		
		electricArcEffectAnimator.start();
    	
        setClipChildren(false); // Allow animated children to go out of bounds for rotation
        setChildrenDrawingOrderEnabled(true);
        requestLayout();
        
        tileDrawingOrder = new LinkedList<Integer>();
        // Starts as the identity order, so children draw in index order until
        // makeTileLastThingDrawn reorders them.
        for (int i=0; i<16; i++)
        	tileDrawingOrder.add(i);
        
        // ViewGroups skip onDraw by default, and onDraw is where the connectors are drawn.
        setWillNotDraw(false);
        connectorPaint = new Paint();
        
    }

    
	 // Color of the connector lines
	private static int tronColorGradient(float s) { 

	    int r1 = 145;
	    int g1 = 233; 
	    int b1 = 237;  

	    return Color.rgb(r1, g1, b1);
	} 
	
	public int getTileHalfSize() {
		return mTileHalfSize;
	}
	
	public int getTileSize() {
		return mTileSize;
	}

	
	/**
	 * Integer division sets the tile size: board 1003 gives tile 250 and half 125, and the 3
	 * leftover pixels stay unused. At least 16 TileView children must already be attached.
	 */
	public void setBoardSize(int boardSize) {
		mBoardSize = boardSize;	
		mTileSize = mBoardSize/4;
		mTileHalfSize = mTileSize/2;

		for (int i=0; i<16; i++) {
			TileView tileView = (TileView) getChildAt(i);
			tileView.setSize(mTileSize);
		}
	
		mConnectorLineBitmapSize = mTileSize;

		BoardLayout.initializeDrawables(true);
		TileView.initializeDrawables(true);
	}
	
	 /**
	  * Redraws b unscaled into a new ARGB_4444 bitmap of the same size.
	  */
	 private static Bitmap convertToAlphaMask(Bitmap b) {
		 Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_4444);
	     Canvas c = new Canvas(a);
	     c.drawBitmap(b, 0, 0, null);
	     return a;
	 }

	// Rebuilds the scaled connector line frames when the size changed or they are missing
	static void initializeDrawables(boolean sizeChanged) {
		
		// Arrays are static and are rebuilt only on a size change or on first use. The static
		// _context is set by the constructor, so a BoardLayout must be constructed first.
		if (sizeChanged || (connectorLineOrthAnimationBitmaps == null) ) {
			connectorLineOrthAnimationBitmaps = new Bitmap[NUM_ANIMATION_FRAMES];
			
			for (int i = 0; i < NUM_ANIMATION_FRAMES; i++) {
				// Orthogonal frame drawables have consecutive resource ids
				Bitmap tmp = ((BitmapDrawable) _context.getResources().getDrawable(R.drawable.connector_orth_anim_00 + i)).getBitmap();
				Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, mConnectorLineBitmapSize, mConnectorLineBitmapSize, true);
			    connectorLineOrthAnimationBitmaps[i] = BoardLayout.convertToAlphaMask(tmp2);
			}
		}

		if (sizeChanged || (connectorLineDiagAnimationBitmaps == null)) {
			connectorLineDiagAnimationBitmaps = new Bitmap[NUM_ANIMATION_FRAMES];
			
			for (int i = 0; i < NUM_ANIMATION_FRAMES; i++) {
				// Diagonal frame drawables have consecutive resource ids
				Bitmap tmp = ((BitmapDrawable) _context.getResources().getDrawable(R.drawable.connector_diag_anim_00 + i)).getBitmap();
				Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, mConnectorLineBitmapSize, mConnectorLineBitmapSize, true);
			    connectorLineDiagAnimationBitmaps[i] = BoardLayout.convertToAlphaMask(tmp2);
			}
		}
	}
	
	
	public void setLocation(int left, int top) {
		mScreenLeft = left;
		mScreenTop = top;
	}
	
	
	/**
	 * Takes screen coordinates. Both edges are inclusive, so x = left + boardSize still counts as
	 * inside.
	 */
	public boolean isWithinBoard(int x, int y) {
		int xx = x-mScreenLeft;
		int yy = y-mScreenTop;
		if ((xx >= 0 ) && ( xx <= mBoardSize)
			&& ( yy >= 0 ) && ( yy <=  mBoardSize))
			return true;
		else
			return false;
	}
	
	
    /**
     * Stores each tile's centre in screen coordinates. For example, tile 6 is col 2, row 1, and
     * with tile 250 at origin (0,0) its centre is (625, 375). setLocation and setBoardSize must be
     * called first.
     */
    public void cacheTileLocations()  {

    	for (int i=0; i<16; i++) {
    		
    		int x = i%4;
    		int y = i/4;
    		
    		TileView tile = (TileView) getChildAt(i);
    		tile.screenX = mScreenLeft + mTileHalfSize + mTileSize*x;
    		tile.screenY = mScreenTop + mTileHalfSize + mTileSize*y;

    	}
    }
	 
	
    // The board's window is gone with its activity: the arc animator would keep both alive
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	electricArcEffectAnimator.cancel();
    }

    // The swiped path that onDraw connects
    public void setWordPath(List<Integer> wordPath) {
    	// The elements are copied, so later changes to the caller's list do not alter what is
    	// drawn.
    	mWordPath.clear();
    	mWordPath.addAll(wordPath);
    	invalidate();
    }

    // Make sure TileView with parameter index drawn last
    public void makeTileLastThingDrawn(int tileIndex) {
    	
    	// The tile's position is looked up first because remove(int) removes by position, not by
    	// value. The tile is then re-added at the end so it draws on top. tileIndex must be 0..15,
    	// or indexOf returns -1 and remove throws.
    	int listIndex = tileDrawingOrder.indexOf(tileIndex);
    	tileDrawingOrder.remove(listIndex);
    	tileDrawingOrder.add(tileIndex);
    	
    }

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
        // i is the drawing step, and the result is the child index drawn at that step.
        return tileDrawingOrder.get(i);
    }
	
	
	/**
	 * The left and top arguments are ignored. Children are placed at the setLocation origin plus
	 * grid offset; for example, i = 7 goes to col 3, row 1.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
        final int count = getChildCount();

        final int parentLeft = mScreenLeft;
        final int parentTop = mScreenTop;
        
		mPaddingLeft = parentLeft;
		mPaddingTop = parentTop;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            
            int posX = i%4; int posY = i/4;
            int childLeft = parentLeft + posX * mTileSize;
            int childTop = parentTop + posY * mTileSize;
            
            child.layout(childLeft, childTop, childLeft + mTileSize, childTop + mTileSize);
        }
    }
    
    
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Square board sized to the smaller available dimension
	    if (widthSpecMode == MeasureSpec.AT_MOST) {
	        setBoardSize(Math.min(widthSpecSize, heightSpecSize));
	        setMeasuredDimension(mBoardSize, mBoardSize);
	    } else {
	        setMeasuredDimension(widthSpecSize, heightSpecSize);
	    }
    }
	
	
	@Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        
		// -1 marks "no previous tile", so a path of n tiles draws n-1 connectors.
		int prevTileIndex = -1;
		 
		for (Integer currTileIndex: mWordPath) { 
	        
			if (prevTileIndex != -1) {
				
				TileView prevTile = ((TileView) getChildAt(prevTileIndex));
				TileView currTile = ((TileView) getChildAt(currTileIndex));
				int direction = -1;
        	
				// On a 4-wide grid, prev minus curr gives the step direction: -5 down-right, -4
				// down, -3 down-left, -1 right, 1 left, 3 up-right, 4 up, 5 up-left. For example,
				// 5 to 10 gives -5 and direction 0. Any other difference leaves -1, and nothing is
				// drawn.
				switch(prevTileIndex-currTileIndex) {
					case -5: {	direction=0; break; }
					case -4: {  direction=1; break; }
					case -3: {	direction=2; break; }
					case -1: {	direction=3; break; }
					case 1:  {	direction=4; break; }
					case 3: {	direction=7; break; }
					case 4: {	direction=6; break; }
					case 5: {	direction=5; break; }
				}
		
				// Top-left corner that centres the connector bitmap on the midpoint of the two
				// tile centres. With centres (125,125) and (375,375) and size 250, this gives
				// (125,125).
				float x = ((currTile.screenX + prevTile.screenX)/2.0f - (float) mConnectorLineBitmapSize/2);
				float y = ((currTile.screenY + prevTile.screenY)/2.0f - (float) mConnectorLineBitmapSize/2);
				Matrix bmMatrix = new Matrix ();

    			connectorPaint.setAlpha(255);

        		connectorPaint.setColor(BoardLayout.tronColorGradient(0f));
				
				switch(direction) {	
					case 0: 	
					case 5: {
					// A 90° rotation about the origin moves the bitmap to x in [-size, 0], so
					// translating by size + x brings its left edge back to x. Directions 0 and 5
					// use the turned diagonal frame, and 2 and 7 use it unturned.
					bmMatrix.postRotate(90f);
					bmMatrix.postTranslate(mConnectorLineBitmapSize+x, y);

					c.drawBitmap(connectorLineDiagAnimationBitmaps[flourescentAnimation.imageId], bmMatrix, connectorPaint);
					
					break;
					}
	
					case 1: 	
					case 6: {
					// Up and down links use the orthogonal frame as is, and left and right links
					// use it turned 90°.
					bmMatrix.postTranslate(x, y);

					// Every link uses the same imageId, so the whole path pulses in step.
					c.drawBitmap(connectorLineOrthAnimationBitmaps[flourescentAnimation.imageId], bmMatrix, connectorPaint);
					
					break;
					}
						
					case 2:  
					case 7: {
						bmMatrix.postTranslate(x, y);
						c.drawBitmap(connectorLineDiagAnimationBitmaps[flourescentAnimation.imageId], bmMatrix, connectorPaint);
						break;  
					}
					
					case 3: 
					case 4: {
						bmMatrix.postRotate(90f);
						bmMatrix.postTranslate(mConnectorLineBitmapSize+x, y);
						c.drawBitmap(connectorLineOrthAnimationBitmaps[flourescentAnimation.imageId], bmMatrix, connectorPaint);
						break;
					}
				} // end of switch for each link 
			} // end of if we have previous tiles to create line with
			
			prevTileIndex = currTileIndex;

		} // end of for tile in path 
		
	} // end of onDraw
    

    /**
     * Maps animator time to a frame index that follows a triangle wave. Each 38-step cycle counts
     * frames 0..15 up, then 15..0 down, then holds frame 0 for 6 steps, and one cycle lasts
     * pulseDuration.
     */
    class FlourescentAnimation {
    	public int frameIndexLast = -1;
    	public int frameIndex;
    	private float startTime;
    	public int imageId = 0;
    	private static final int framesPerCycle = NUM_ANIMATION_FRAMES;
    	private static final int delayFrames = 6;
    	// Frames rising, frames falling, then a pause
    	private static final int framesOfCycleIncludingDelay = 2*framesPerCycle + delayFrames;
    	
    	public FlourescentAnimation(float startTime) {
    		this.startTime = startTime;
		}
    	
		public void update(float animationTime) {
    		float elapsedTime = (animationTime - startTime);
    		float elapsedCycles = elapsedTime/pulseDuration;
    		// For example, at 0.5 s: 0.5 cycles × 38 = 19.0, so frameIndex is 19.
    		float scaledTime = elapsedCycles * framesOfCycleIncludingDelay;

    		frameIndex = (int)scaledTime;
    		// The frame is recomputed only when the integer step changes, because animator updates
    		// can arrive faster than 38 per second.
    		if (frameIndex != frameIndexLast) {
				frameIndexLast = frameIndex;
				imageId = frameFor(frameIndex);
    		}
    	}
		
	    private int frameFor(int fIndex) {
	        // Worked values: 20 gives 31 - 20 = 11, 33 falls in the pause and gives 0, and 45
	        // wraps to 7 and gives 7.
	        fIndex = fIndex%framesOfCycleIncludingDelay;
	        
	        if (fIndex >= 2*framesPerCycle)
	        	return 0;
	        else if (fIndex >= framesPerCycle)
	        	return (2*framesPerCycle-1)-(fIndex);
	        
	        return fIndex;
	    }
    	
    	/**
    	 * Replaces the start time, which shifts the phase of the pulse.
    	 */
    	public void setDelay(float delay) {
    		startTime = delay;
    	}
    }    

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {

		// The animated value is a boxed Float equal to seconds since start.
		float animationTime = (Float) animation.getAnimatedValue();
		
		if (flourescentAnimation != null)
			flourescentAnimation.update(animationTime);

		// The view is invalidated on every update, so onDraw runs every animator frame even when
		// the path is empty.
		this.invalidate();
	}

    
    /** WORD PATH & DRAWING CONNECTOR LINES ######################################################### */

	public static Bitmap connectorLineDiagAnimationBitmaps[]; 
	public static Bitmap connectorLineOrthAnimationBitmaps[]; 
	
	private ColorFilter connectorPaintCf;

	private Paint connectorPaint;

}
