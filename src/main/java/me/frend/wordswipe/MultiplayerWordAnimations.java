/*
 * A FrameLayout that animates every child added after the first one. Each later child slides up
 * 100 pixels while fading to transparent over one second, and is then removed. The first child
 * added is left in place, and the ignoreOne flag tracks whether that first add has happened.
 */
package me.frend.wordswipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class MultiplayerWordAnimations extends FrameLayout
{
    private static final String TAG = "MultiplayerWordAnimations";

    /**
     * True until the first addView call, so that first child is kept static and never removed by
     * this class.
     */
    protected boolean ignoreOne = true;
    
    public MultiplayerWordAnimations(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void addView(final View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        
        if (ignoreOne)
        {
            ignoreOne = false;
        }
        else
        {
            // Deltas are in pixels: no horizontal move and 100 pixels upward.
            Animation slide = new TranslateAnimation(0, 0, 0, -100);
            slide.setInterpolator(new DecelerateInterpolator());
            Animation fade = new AlphaAnimation(1f, 0f);
            fade.setInterpolator(new DecelerateInterpolator());
            // Passing true makes the set apply one interpolator to both parts. Fill-after keeps
            // the faded, shifted end state until removal, so the view does not jump back.
            AnimationSet a = new AnimationSet(true);
            a.addAnimation(slide);
            a.addAnimation(fade);
            a.setFillAfter(true);
            a.setDuration(1000);
            a.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                }
                public void onAnimationEnd(Animation animation)
                {
                    // Removal is posted to run later rather than done inside the animation-end
                    // callback, which runs while the view tree is being drawn.
                    child.post(new Runnable()
                    {
                        public void run()
                        {
                            removeView(child);
                        }
                    });
                }
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            child.startAnimation(a);
        }
    }
}
