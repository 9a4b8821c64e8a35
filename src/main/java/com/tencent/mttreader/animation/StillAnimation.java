/*
 * Shows the current page without any transition: draw paints its bitmap and overlay for one frame
 * and then stops, while scrolling calls do nothing.
 */
package com.tencent.mttreader.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AnimationUtils;

import com.tencent.mttreader.LoadState;

public class StillAnimation
  extends AnimationBase
{
  long startTime;
  Paint framePaint = new Paint();
  
  public StillAnimation(LoadState readerContext)
  {
    super(readerContext);
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    if (isStopped()) {
      return;
    }
    // The state is set to stopped before drawing, so the next draw returns early and only this one
    // frame is painted.
    setState(AnimationBase.AnimationState.Stoped);
    canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, null);
    this.mReaderContext.overlay.draw(canvas, this.mCurrentPage);
  }
  
  @Override
  public void scrollTo(int x, int y) {}
  
  @Override
  public void startAnimation()
  {
    setState(AnimationBase.AnimationState.Animating);
    if (isStopped()) {
      terminate();
    }
    this.startTime = AnimationUtils.currentAnimationTimeMillis();
  }
  
  @Override
  public void startScrolling(int x, int y) {}
  
  public void stopAnimation(int x, int y)
  {
    setState(AnimationBase.AnimationState.Stoped);
  }
}
