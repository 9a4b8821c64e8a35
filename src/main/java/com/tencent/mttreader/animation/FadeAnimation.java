/*
 * Cross-fades from the current page to the next. startAnimation sets a pending flag, and the first
 * draw stamps the fade start time. Each draw computes alpha falling linearly from 255 to 0 over
 * 500 ms, draws the next page opaque, and draws the current page above it through a layer with
 * that alpha. Once alpha reaches 0 the state becomes Stoped, and later draws return early through
 * isStopped. The scroll methods are empty, so gestures do not affect the fade.
 */
package com.tencent.mttreader.animation;

import android.graphics.Canvas;
import android.view.animation.AnimationUtils;

import com.tencent.mttreader.LoadState;

public class FadeAnimation extends AnimationBase
{
  /**
   * Timing starts at the first frame rather than at startAnimation, so a delay before that frame
   * does not shorten the fade.
   */
  boolean pendingStart = false;
  long fadeStartTime;

  public FadeAnimation(LoadState readerContext)
  {
    super(readerContext);
  }

  @Override
  public void draw(Canvas canvas)
  {
    if (isStopped())
      return;
    if (this.pendingStart)
    {
      this.pendingStart = false;
      this.alpha = 255;
      this.fadeStartTime = AnimationUtils.currentAnimationTimeMillis();
    }
    // fade the current page out over 500 ms
    this.alpha = ((int)((1.0F - (float)(AnimationUtils.currentAnimationTimeMillis() - this.fadeStartTime) / 500.0F) * 255.0F));
    // Example: after 250 ms alpha is (1 - 0.5) * 255, truncated to 127. Past 500 ms the value goes
    // negative and is clamped here.
    if (this.alpha <= 0)
    {
      this.alpha = 0;
      // This frame is still drawn with alpha 0, which leaves only the next page visible.
      setState(AnimationState.Stoped);
    }
    // The next page is drawn fully opaque underneath, then the current page in a fading layer
    // on top.
    canvas.drawBitmap(this.mNextBitmap, 0.0F, 0.0F, null);
    if (this.mNextPage.getLayout() != null)
      this.mReaderContext.drawLayout(canvas, this.mNextPage.getLayout(), 0);
    this.mReaderContext.overlay.draw(canvas, this.mNextPage);
    // The layer is composited with the given alpha when restoreToCount runs.
    int saveCount = canvas.saveLayerAlpha(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), this.alpha, Canvas.ALL_SAVE_FLAG);
    canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, null);
    if (this.mCurrentPage.getLayout() != null)
      this.mReaderContext.drawLayout(canvas, this.mCurrentPage.getLayout(), 0);
    this.mReaderContext.overlay.draw(canvas, this.mCurrentPage);
    canvas.restoreToCount(saveCount);
  }

  public void onScroll(int x, int y)
  {
  }

  @Override
  public void scrollTo(int x, int y)
  {
  }

  @Override
  public void startAnimation()
  {
    // Unlike the base version, this neither resets mStartTime nor changes mScrollState.
    setState(com.tencent.mttreader.animation.AnimationBase.AnimationState.Animating);
    this.alpha = 255;
    if (isStopped())
      terminate();
    this.pendingStart = true;
  }

  @Override
  public void startScrolling(int x, int y)
  {
  }
}
