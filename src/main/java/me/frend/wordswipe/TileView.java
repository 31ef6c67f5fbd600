/*
 * Draws one square board tile: a border tinted a fixed cyan, plus a prerendered letter with its
 * point value. Size, border masks and context are static, so every tile shares them; setSize must
 * run before setLetter and initializeDrawables, which scale bitmaps to that size. Each tile runs
 * its own animator whose value counts elapsed seconds and feeds it to onAnimationUpdate. In the
 * default and invalid states that drives a fade of the border alpha, and in other states it steps
 * through the border frame cycle. onDraw then paints the chosen border frame and the letter
 * bitmap.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class TileView extends View implements ValueAnimator.AnimatorUpdateListener
{
  public static Drawable[] backgroundDrawables;
  public static Drawable[] borderAlphaAnimationDrawables;
  /**
   * Built together with the frame masks, so onDraw treats a non-null value as a sign that the
   * border bitmaps are ready.
   */
  public static Bitmap borderAlphaBitmapSimple;
  public static Drawable[] borderDrawables;
  
  /**
   * Frames are loaded from resource ids anim_00 onward, one per frame.
   */
  private static final int NumBorderAlphaAnimationBitmaps = 32;  
  public static Bitmap[] borderAlphaAnimationBitmaps;

  public static final int STATE_DEFAULT = 0;
  public static final int STATE_INVALID = 1;
  public static final int STATE_HOVER = 2;
  public static final int STATE_DUPLICATE = 3;
  public static final int STATE_VALID = 4;
  /**
   * The fade runs from 255 down to a floor of 64, since 64 + 191 = 255.
   */
  private static final int TILE_ALPHA_ACTIVE = 255;
  private static final int TILE_ALPHA_INACTIVE = 64;

  private static int drawCount = 0;

    private int state;

    private char bonus;

    public char letter;
  private int letterValue;
  
  /**
   * Static, so calling setSize on any tile changes the size for all of them; only bitmaps built
   * after the call use the new size.
   */
  private static int mSize;
  private static int mHalfSize;

  /**
   * Letter and value are drawn at this fixed size and then scaled to the tile size, so the text
   * keeps the same proportions at any tile size.
   */
  private static final int letterBitmapPrerenderSize = 109;

  private Paint borderPaint;
  private Paint letterPaint;
  private Paint valuePaint;
  private float letterHorizontalCenter;
  private float letterBottom;
  private float valueHorizontalCenter;
  private float valueBottom;

  private Bitmap letterBitmap;
  
  /**
   * Replaced by each new tile, and initializeDrawables loads its resources through it, so a tile
   * must be constructed before the drawables are built.
   */
  private static Context _context;

  private static Rect clip;
  private static Rect parentInvalidRegion;
  
  private int mTranslateX = 0;
  private int mTranslateY = 0;
  public boolean inHoverState = false;
  private ValueAnimator electricArcEffectAnimator;
  
  protected int fuck = 0;

  public FlourescentAnimation flourescentAnimation;
  public FadeOutAnimation fadeOutAnimation;

  public static View containerView;

	/**
	 * Durations are in seconds, the same unit as the animator's value.
	 */
	public static final float pulseDuration = 1.0f;
	public static final float fadeOutDuration = 0.3f;

	private static Random rng = new Random();

	  public int screenX;
	  public int screenY;

  /**
   * Also rebuilds the static clip and invalid-region rectangles to cover the new tile square.
   */
  public void setSize(int size) {
    mSize = size;
    mHalfSize = size / 2;

    TileView.clip = new Rect(0, 0, mSize, mSize);
    parentInvalidRegion = new Rect(0, 0, mSize, mSize);
  }

  static void initializeDrawables() {
    initializeDrawables(false);
  }

  /**
   * Drawing onto an ALPHA_8 bitmap keeps only the alpha channel, so onDraw can tint the mask with
   * any paint color.
   */
  private static Bitmap convertToAlphaMask(Bitmap b)
  {
    Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);

    Canvas c = new Canvas(a);

    c.drawBitmap(b, 0.0F, 0.0F, null);

    return a;
  }

  /**
   * A true flag rebuilds both bitmap sets, for example after a size change. With false, only a set
   * that is still missing gets built. Every source image is scaled to mSize by mSize before
   * masking.
   */
  static void initializeDrawables(boolean changed)
  {
    // Before any tile is sized there is nothing to scale; setSize's board builds them later.
    if (mSize == 0) {
      return;
    }
    if ((changed) || (borderAlphaBitmapSimple == null)) {
      Bitmap tmp = ((BitmapDrawable) _context.getResources().getDrawable(R.drawable.tile_border_alpha)).getBitmap();
      Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, mSize, mSize, true);
      borderAlphaBitmapSimple = convertToAlphaMask(tmp2);
    }

    if ((changed) || (borderAlphaAnimationBitmaps == null)) {
        borderAlphaAnimationBitmaps = new Bitmap[NumBorderAlphaAnimationBitmaps];

        // the animation frames are consecutive drawable resources
        for (int i = 0; i < NumBorderAlphaAnimationBitmaps; i++) {
            Bitmap tmp = ((BitmapDrawable) _context.getResources().getDrawable(R.drawable.anim_00 + i)).getBitmap();
            Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, mSize, mSize, true);
            borderAlphaAnimationBitmaps[i] = convertToAlphaMask(tmp2);
          }
    }
  }

  /**
   * Ignores the parent's measure specs and always reports the shared square size.
   */
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(mSize, mSize);
  }

  public TileView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    _context = context;

    this.flourescentAnimation = new FlourescentAnimation(0.0f);
    this.fadeOutAnimation = new FadeOutAnimation(0.0f);

    // The value goes from 0 to 600 over 600,000 ms on a linear curve, so it equals seconds since
    // start; for example 2.5 s in gives 2.5. No repeat is set, so updates end after ten minutes.
    this.electricArcEffectAnimator = ValueAnimator.ofFloat(0.0f, 600.0f);
    this.electricArcEffectAnimator.setDuration(600000L);
    this.electricArcEffectAnimator.addUpdateListener(this);
    this.electricArcEffectAnimator.setInterpolator(new LinearInterpolator());
    this.electricArcEffectAnimator.start();

    this.borderPaint = new Paint();

  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Cancelling stops the update callbacks, which would otherwise keep invalidating this view
    // after it leaves the window.
    this.electricArcEffectAnimator.cancel();
  }

  public int getState() {
      return state;
  }

  /**
   * Returns the same rgb(145, 233, 237) for any s.
   */
  private static int tronColorGradient(float s) {
	  
	  int r = 145;
	  int g = 233;
      int b = 237;
      
      return Color.rgb(r, g, b);
  }

  /**
   * Invalidates even when the state does not change; the next animator update reads the new state
   * to choose between fading and cycling.
   */
  public void setState(int state)
  {
    invalidate();

    if (state != this.state) {
      this.state = state;
    }
  }

    public void setBonus(char bonus) {
this.bonus = bonus;
    }

  /**
   * Rebuilds the paints and the letter bitmap on every call. mSize must already be set, since the
   * bitmap is scaled to it.
   */
  public void setLetter(char letterChar) {
      this.letter = letterChar;
  	this.letterValue = BoggleBoardModel.valueOfLetter(letterChar);
  	
    this.letterPaint = new Paint();
    this.letterPaint.setTextSize(60);
    this.letterPaint.setTypeface(Typeface.DEFAULT_BOLD);
    this.letterPaint.setTextAlign(Paint.Align.CENTER);
    this.letterPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    this.letterPaint.setColor(Color.GRAY);

    Rect letterBounds = new Rect();
    // The height of "A" is measured rather than that of the actual letter, so every letter shares
    // one baseline.
    this.letterPaint.getTextBounds("A", 0, 1, letterBounds);

    int letterHeight = letterBounds.bottom - letterBounds.top;

    this.letterHorizontalCenter = (letterBitmapPrerenderSize * 0.5f);
    // Centres the glyph box vertically on the 109 px canvas; if the letter height is 43, the
    // baseline is (109 + 43) / 2 = 76.
    this.letterBottom = ((letterBitmapPrerenderSize + letterHeight) * 0.5f);

    this.valuePaint = new Paint();
    this.valuePaint.setTextSize(14);
    this.valuePaint.setTextAlign(Paint.Align.RIGHT);
    this.valuePaint.setColor(Color.GRAY);

    // The value is right-aligned at about x = 92.65 with its baseline at about y = 87.2, near the
    // lower right corner.
    this.valueHorizontalCenter = (letterBitmapPrerenderSize * 0.85f);
    this.valueBottom = (letterBitmapPrerenderSize * 0.80f);

    Bitmap letterBitmapTemp = Bitmap.createBitmap(letterBitmapPrerenderSize, letterBitmapPrerenderSize, Bitmap.Config.ARGB_8888);
    Canvas letterCanvas = new Canvas(letterBitmapTemp);

    letterCanvas.drawText(String.valueOf(this.letter), this.letterHorizontalCenter, this.letterBottom, this.letterPaint);
    letterCanvas.drawText(String.valueOf(this.letterValue), this.valueHorizontalCenter, this.valueBottom, this.valuePaint);

    this.letterBitmap = Bitmap.createScaledBitmap(letterBitmapTemp, mSize, mSize, true);
    // createScaledBitmap may return the source itself when the size already matches, for example
    // an mSize of 109, so the temporary bitmap is recycled only when it is a separate object.
    if (letterBitmapTemp != this.letterBitmap)
      letterBitmapTemp.recycle();
  }

  /**
   * In the default and invalid states the frame index is not advanced, so the border holds its
   * last frame while the alpha fades. The letter is drawn with a null paint, so it is never faded.
   */
  public void onDraw(Canvas canvas)
  {

    if (TileView.borderAlphaBitmapSimple != null) {

      this.borderPaint.setColor(tronColorGradient(0.0f));

      if ((this.state == STATE_DEFAULT) || (this.state == STATE_INVALID))
      {
        this.borderPaint.setAlpha(this.fadeOutAnimation.alpha);
      }
      else {
        this.borderPaint.setAlpha(TILE_ALPHA_ACTIVE);
      }

      canvas.drawBitmap(TileView.borderAlphaAnimationBitmaps[this.flourescentAnimation.imageId], 0.0F, 0.0F, this.borderPaint);
      canvas.drawBitmap(this.letterBitmap, 0.0F, 0.0F, null);
    }
  }

  public void enterHoverState()
  {
    if (!this.inHoverState) {
      this.inHoverState = true;
    }
  }

  /**
   * Does nothing unless hovering. Otherwise it plays a 600 ms bounce from the stored offset back
   * to the origin, zeroes the offsets and clears the flag.
   */
  public void leaveHoverState()
  {
    if (this.inHoverState) {
      Animation rebound = new TranslateAnimation(this.mTranslateX, 0.0F, this.mTranslateY, 0.0F);

      rebound.setDuration(600L);
      rebound.setInterpolator(new BounceInterpolator());
      this.mTranslateX = 0;
      this.mTranslateY = 0;
      startAnimation(rebound);
      this.inHoverState = false;
    }
  }

  public void setTranslation(int x, int y) {
  }

  public void triggerAcceptedAnimation()
  {
	    
  }

  /**
   * In the default and invalid states, redraws stop once the alpha reaches its floor of 64. With a
   * start time of 0, t = 0.15 gives alpha 159, and any t of 0.3 or more gives 64 and no
   * invalidate. All other states redraw on every update.
   */
  public void onAnimationUpdate(ValueAnimator animation)
  {
    float t = ((Float)animation.getAnimatedValue());

    if ((this.state == STATE_DEFAULT) || (this.state == STATE_INVALID)) {
      this.fadeOutAnimation.update(t);

      if (this.fadeOutAnimation.alpha > TILE_ALPHA_INACTIVE)
        invalidate();
    }
    else {
      this.flourescentAnimation.update(t);
      
      invalidate();
 
    }
  }

    class FadeOutAnimation   {

      public int alpha;
      private boolean startOnNextUpdate;
      private float startTime;

      public FadeOutAnimation(float startTime) {
        this.startTime = startTime;
        this.startOnNextUpdate = false;
      }

      /**
       * A pending restart takes the current time as the new start, so the fade is measured from
       * that update instead of from the animator's start.
       */
      public void update(float currentTime) { if (this.startOnNextUpdate) {
          this.startTime = currentTime;
          this.startOnNextUpdate = false;
        }

        float t = currentTime - this.startTime;
        float interpolationValue = 1.0f - t / fadeOutDuration;
        if (interpolationValue < 0.0f) {
          interpolationValue = 0.0f;
        }

        // With a start of 0, t = 0.15 gives interpolation 0.5 and alpha (int)(64 + 95.5) = 159;
        // once the interpolation clamps to 0, alpha stays at 64.
        this.alpha = ((int)(64.0F + 191.0F * interpolationValue));
      }

      public void setStartOnNextUpdate()
      {
        this.startOnNextUpdate = true;
      }
    }

    /**
     * Maps elapsed seconds to a border frame. One pulse lasts 1 s and spans 38 steps: 32 image
     * frames followed by 6 steps held on frame 0.
     */
    class FlourescentAnimation
    {
      public int imageId = 0;
      private static final int framesOfCycleIncludingDelay = 38;
      private float startTime;
      public int frameIndex;
      /**
       * Starting at -1 ensures that the first update with frame index 0 still sets imageId.
       */
      public int frameIndexLast = -1;

      public FlourescentAnimation(float startTime) {
        this.startTime = startTime;
      }

      public void update(float currentTime) {
        float t = currentTime - this.startTime;
        // For example, t = 0.5 gives index 19 and frame 19; t = 0.9 gives 34, which is 32 or more,
        // so frame 0; t = 1.2 gives 45, and 45 % 38 = 7.
        float tScaledTime = framesOfCycleIncludingDelay * t / pulseDuration;
        this.frameIndex = ((int)tScaledTime);

        if (this.frameIndex != this.frameIndexLast) {
          this.frameIndexLast = this.frameIndex;
          this.imageId = frameFor(this.frameIndex);
        }
      }

      // frames past the last bitmap in the cycle act as a pause on frame 0
      private int frameFor(int frameIndex) {
        int normFI = frameIndex % framesOfCycleIncludingDelay;
        if (normFI >= NumBorderAlphaAnimationBitmaps)
          return 0;
        return normFI;
      }

      /**
       * Sets the start time directly, so tiles given different delays pulse out of step with one
       * another.
       */
      public void setDelay(float delay) {
        this.startTime = delay;
      }
    }
  }
