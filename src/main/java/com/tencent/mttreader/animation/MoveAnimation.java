/*
 * Slides the current and next page side by side across the canvas by the horizontal shift from
 * mLastScrollX to mScrollX. setPages must run first, since draw and resetStartTime read the
 * bitmaps it stores. On release, resetStartTime places mScrollX at the finger and decides from the
 * drag and fling whether the turn completes or springs back. Then draw advances mScrollX on each
 * frame of an automatic animation, clamps it at one page width or at the start, and terminates
 * there.
 */
package com.tencent.mttreader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.PageSurface;

public class MoveAnimation
  extends AnimationBase
{
  private float ratio = 1.0F;
  
  public MoveAnimation(LoadState readerContext)
  {
    super(readerContext);
  }
  
  public void setPages(PageSurface currentPage, PageSurface nextPage, Bitmap bitmap, AnimationBase.Direction direction, boolean autoAnimation)
  {
    this.mCurrentBitmap = currentPage.getBitmap();
    this.mNextBitmap = nextPage.getBitmap();
    this.mCurrentPage = currentPage;
    this.mNextPage = nextPage;
    this.mDirection = direction;
    this.mIsAutoAnimation = autoAnimation;
    if (this.mIsAutoAnimation) {
      // An automatic turn covers a whole page width, so nWidth is filled in here, and
      // resetStartTime, which computes nWidth only when it is 0, keeps it.
      this.nWidth = this.mNextBitmap.getWidth();
    }
    // right-to-left paging draws the two bitmaps the other way round
    if (direction == AnimationBase.Direction.RTOL)
    {
      Bitmap swap = this.mCurrentBitmap;
      this.mCurrentBitmap = this.mNextBitmap;
      this.mNextBitmap = swap;
    }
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
    int i = this.mNextBitmap.getWidth();
    this.mNextBitmap.getHeight();
    int j;
    if (this.mIsAutoAnimation)
    {
      updateOffset();
      this.mScrollX += (int)this.mOffset;
      // Bounds are checked only on frames that actually moved; a zero offset leaves mScrollX where
      // it is.
      if (this.mOffset != 0.0F)
      {
        if (this.mScrollState == AnimationBase.ScrollState.AnimatedScrollingForward)
        {
          // Forward ends once the travel reaches a full page width: with mLastScrollX 0 and width
          // 1080, mScrollX 1100 is clamped to 1080 before terminating.
          if ((this.mDirection == AnimationBase.Direction.LTOR) && (this.mScrollX - this.mLastScrollX >= i))
          {
            this.mScrollX = (this.mLastScrollX + i);
            terminate();
          }
          if ((this.mDirection == AnimationBase.Direction.RTOL) && (this.mScrollX - this.mLastScrollX <= -i))
          {
            this.mScrollX = (this.mLastScrollX - i);
            terminate();
          }
        }
        else
        {
          // Backward ends once the travel returns to or overshoots mLastScrollX, snapping back to
          // exactly the start.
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
      i = this.mNextBitmap.getWidth();
      j = this.mScrollX - this.mLastScrollX;
    }
    else
    {
      // During a manual drag the shift follows the finger, scaled by ratio, which stays 1.0 here.
      j = (int)(this.ratio * (this.mScrollX - this.mLastScrollX));
    }
    log("AnimationMove", "DrawCanvas myEndX:" + this.mScrollX + ", dX:" + j);
    if (this.mDirection == AnimationBase.Direction.LTOR)
    {
      canvas.save();
      // The first page sits one width away on the side opposite the shift, so its edge meets the
      // second page. Width 1080 and j 300 put it at -780 and the second at 300; j -300 puts it at
      // 780 and the second at -300.
      canvas.translate(j > 0 ? j - i : i + j, 0.0F);
      canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, this.paint);
      this.mReaderContext.drawLayout(canvas, this.mCurrentPage.getLayout(), 0);
      this.mReaderContext.overlay.draw(canvas, this.mCurrentPage);
      canvas.restore();
      canvas.save();
      canvas.translate(j, 0.0F);
      canvas.drawBitmap(this.mNextBitmap, 0.0F, 0.0F, this.paint);
      this.mReaderContext.drawLayout(canvas, this.mNextPage.getLayout(), 0);
      this.mReaderContext.overlay.draw(canvas, this.mNextPage);
      canvas.restore();
    }
    else if (this.mDirection == AnimationBase.Direction.RTOL)
    {
      canvas.save();
      canvas.translate(j > 0 ? j - i : i + j, 0.0F);
      canvas.drawBitmap(this.mNextBitmap, 0.0F, 0.0F, this.paint);
      this.mReaderContext.drawLayout(canvas, this.mNextPage.getLayout(), 0);
      this.mReaderContext.overlay.draw(canvas, this.mNextPage);
      canvas.restore();
      canvas.save();
      canvas.translate(j, 0.0F);
      canvas.drawBitmap(this.mCurrentBitmap, 0.0F, 0.0F, this.paint);
      this.mReaderContext.drawLayout(canvas, this.mCurrentPage.getLayout(), 0);
      this.mReaderContext.overlay.draw(canvas, this.mCurrentPage);
      canvas.restore();
    }
  }
  
  @Override
  public void resetStartTime(int x, int y, int velocity)
  {
    super.resetStartTime(x, y, velocity);
    if (isStopped())
    {
      terminate();
      return;
    }
    // f is the drag distance from mLastScrollX, and the release starts from exactly that point.
    float f = this.ratio * (x - this.mLastScrollX);
    this.mScrollX = (int)(this.mLastScrollX + f);
    this.mScrollY = y;
    boolean forward;
    if (!this.mIsAutoAnimation)
    {
      // a drag over a fifth of the page turns it, unless the fling velocity points the other way
      forward = Math.abs((int)f) > this.mCurrentBitmap.getWidth() / 5;
      // Velocity decides before distance: for LTOR a negative velocity springs back and a positive
      // one turns, and RTOL is mirrored. Only a zero velocity leaves the distance rule, so with
      // width 1080 a 250 px drag turns and a 200 px one does not.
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
    if (this.mDirection == AnimationBase.Direction.RTOL) {
      // scale takes the sign of the motion: forward is -1 for RTOL and +1 for LTOR, and backward
      // is the opposite.
      this.scale = forward ? -1 : 1;
    } else if (this.mDirection == AnimationBase.Direction.LTOR) {
      this.scale = forward ? 1 : -1;
    }
    if (this.nWidth == 0)
    {
      // nWidth is the distance still to travel: with width 1080 and a 300 px drag it is 780
      // forward or 300 back.
      if (forward) {
        this.nWidth = (this.mNextBitmap.getWidth() - Math.abs(x - this.mLastScrollX));
      } else {
        this.nWidth = Math.abs(x - this.mLastScrollX);
      }
    }
  }
}
