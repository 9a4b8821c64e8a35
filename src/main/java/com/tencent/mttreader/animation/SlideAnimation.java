/*
 * Slides the current page over the stationary next page, which is drawn whole at the origin
 * beneath it, with a shadow strip along the moving page's right edge. Release handling in
 * resetStartTime and the per-frame advance and clamping in draw follow the same rules as
 * MoveAnimation, with the shift measured from mLastScrollX to mScrollX. The pages and bitmaps come
 * from the base fields, so they must be set before drawing.
 */
package com.tencent.mttreader.animation;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.tencent.mttreader.LoadState;

public class SlideAnimation
  extends AnimationBase
{
  private static final String TAG = "AnimationSlide";
  private Matrix matrix;
  private LinearGradient gradient;
  private Paint slidePaint;
  private Path path;
  private float ratio = 1.0F;
  private Rect srcRect;
  private Rect dstRect;
  
  public SlideAnimation(LoadState readerContext)
  {
    super(readerContext);
    this.srcRect = new Rect();
    this.dstRect = new Rect();
    this.path = new Path();
    this.matrix = new Matrix();
    this.slidePaint = new Paint();
    this.slidePaint.setAntiAlias(false);
    this.slidePaint.setDither(false);
    this.slidePaint.setFilterBitmap(false);
    // The gradient runs horizontally over 7 dp, and it is moved to the page edge on every frame.
    this.gradient = new LinearGradient(0.0F, 0.0F, readerContext.dpToPx(7), 0.0F, 805306368, 0, Shader.TileMode.CLAMP);
  }
  
  @Override
  public void draw(Canvas canvas)
  {
    if (isStopped()) {
      return;
    }
    if (!this.mFixedStart) {
      this.mFixedStart = true;
    }
    int m = this.mNextBitmap.getWidth();
    int i1 = this.mNextBitmap.getHeight();
    int i;
    if (this.mIsAutoAnimation)
    {
      updateOffset();
      this.mScrollX += (int)this.mOffset;
      // As in MoveAnimation, bounds are checked only on frames that moved: forward stops at one
      // page width m and backward at mLastScrollX, each clamped exactly before terminating.
      if (this.mOffset != 0.0F)
      {
        if (this.mScrollState == AnimationBase.ScrollState.AnimatedScrollingForward)
        {
          if ((this.mDirection == AnimationBase.Direction.LTOR) && (this.mScrollX - this.mLastScrollX >= m))
          {
            this.mScrollX = (this.mLastScrollX + m);
            terminate();
          }
          if ((this.mDirection == AnimationBase.Direction.RTOL) && (this.mScrollX - this.mLastScrollX <= -m))
          {
            this.mScrollX = (this.mLastScrollX - m);
            terminate();
          }
        }
        else
        {
          if ((this.mDirection == AnimationBase.Direction.LTOR) && (this.mScrollX - this.mLastScrollX <= 0))
          {
            this.mScrollX = this.mLastScrollX;
            terminate();
          }
          if ((this.mDirection == AnimationBase.Direction.RTOL) && (this.mScrollX - this.mLastScrollX >= 0))
          {
            this.mScrollX = this.mLastScrollX;
            terminate();
          }
        }
      }
      i = this.mScrollX - this.mLastScrollX;
    }
    else
    {
      // A manual drag shifts by the finger distance times ratio, which is 1.0 here.
      i = (int)(this.ratio * (this.mScrollX - this.mLastScrollX));
    }
    if (this.mDirection == AnimationBase.Direction.LTOR) {
      // For LTOR the current page enters from the left: width 1080 and shift 300 give -780,
      // putting its right edge at 300. For RTOL a shift of -300 is used as it is, leaving the edge
      // at 780.
      i = -(m - i);
    }
    // The next page is drawn first and untranslated, so the current page covers it.
    canvas.drawBitmap(this.mNextBitmap, 0.0F, 0.0F, this.slidePaint);
    this.mReaderContext.drawLayout(canvas, this.mNextPage.getLayout(), 0);
    this.mReaderContext.overlay.draw(canvas, this.mNextPage);
    canvas.save();
    canvas.translate(i, 0.0F);
    canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, this.slidePaint);
    this.mReaderContext.drawLayout(canvas, this.mCurrentPage.getLayout(), 0);
    this.mReaderContext.overlay.draw(canvas, this.mCurrentPage);
    canvas.restore();
    if (this.slidePaint != null)
    {
      // shadow strip along the right edge of the sliding page
      Path shadowPath = this.path;
      shadowPath.rewind();
      // The strip is 15 dp wide, starts at the current page's right edge i + m, and is one pixel
      // taller than the page.
      shadowPath.moveTo(i + m, 0.0F);
      shadowPath.lineTo(this.mReaderContext.dpToPx(15) + (i + m), 0.0F);
      shadowPath.lineTo(this.mReaderContext.dpToPx(15) + (i + m), i1 + 1);
      shadowPath.lineTo(i + m, i1 + 1);
      shadowPath.close();
      this.matrix.reset();
      this.matrix.postTranslate(i + m, 0.0F);
      this.gradient.setLocalMatrix(this.matrix);
      // The gradient is attached to the paint only here, after both bitmaps are drawn.
      this.slidePaint.setShader(this.gradient);
      canvas.drawPath(shadowPath, this.slidePaint);
    }
  }
  
  @Override
  public void resetStartTime(int x, int y, int velocity)
  {
    log("AnimationSlide", "scrollRelease x:" + x + ", y:" + y);
    super.resetStartTime(x, y, velocity);
    if (isStopped())
    {
      terminate();
      return;
    }
    // The release starts at the finger position, with f being the drag distance from mLastScrollX.
    float f = this.ratio * (x - this.mLastScrollX);
    this.mScrollX = (int)(this.mLastScrollX + f);
    this.mScrollY = y;
    boolean forward;
    if (!this.mIsAutoAnimation)
    {
      // a drag over a fifth of the page turns it, unless the fling velocity points the other way
      forward = Math.abs((int)f) > this.mCurrentBitmap.getWidth() / 5;
      // Velocity overrides distance: for LTOR a negative velocity springs back and a positive one
      // turns, and RTOL is mirrored. At zero velocity, a drag over width / 5 turns the page, which
      // is 216 px for width 1080.
      if (((this.mDirection == AnimationBase.Direction.RTOL) && (velocity > 0)) || ((this.mDirection == AnimationBase.Direction.LTOR) && (velocity < 0))) {
        forward = false;
      }
      if (((this.mDirection == AnimationBase.Direction.RTOL) && (velocity < 0)) || ((this.mDirection == AnimationBase.Direction.LTOR) && (velocity > 0))) {
        forward = true;
      }
      this.mScrollState = forward ? AnimationBase.ScrollState.AnimatedScrollingForward : AnimationBase.ScrollState.AnimatedScrollingBackward;
    }
    else
    {
      forward = true;
    }
    log("AnimationSlide", "ScrollRelease,x:" + x + ",y:" + y);
    if (this.mDirection == AnimationBase.Direction.RTOL) {
      // scale follows the sign of the motion: forward is -1 for RTOL and +1 for LTOR.
      this.scale = forward ? -1 : 1;
    } else if (this.mDirection == AnimationBase.Direction.LTOR) {
      this.scale = forward ? 1 : -1;
    }
    if (this.nWidth == 0)
    {
      // When unset, nWidth is the distance left: 780 forward or 300 back after a 300 px drag on a
      // 1080 px page.
      if (forward) {
        this.nWidth = (this.mNextBitmap.getWidth() - Math.abs(x - this.mLastScrollX));
      } else {
        this.nWidth = Math.abs(x - this.mLastScrollX);
      }
    }
  }
}
