package com.tencent.mttreader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mttreader.LoadState;
import com.tencent.mttreader.PageSurface;

/**
 * Page-turn animation in which both pages move together, the outgoing page pushed off one edge
 * while the incoming one follows it in.
 */
public class MoveAnimation
  extends AnimationBase
{
  private float ratio = 1.0F;
  
  public MoveAnimation(LoadState paramLoadState)
  {
    super(paramLoadState);
  }
  
  /**
   * Both surfaces must already hold bitmaps. For auto scroll the whole page width is the distance
   * left to travel.
   */
  public void setPages(PageSurface paramPageSurface1, PageSurface paramPageSurface2, Bitmap paramBitmap, AnimationBase.Direction paramDirection, boolean paramBoolean)
  {
    this.currentBitmap = paramPageSurface1.getBitmap();
    this.nextBitmap = paramPageSurface2.getBitmap();
    this.currentPage = paramPageSurface1;
    this.nextPage = paramPageSurface2;
    this.direction = paramDirection;
    this.autoScroll = paramBoolean;
    if (this.autoScroll) {
      this.bitmapWidth = this.nextBitmap.getWidth();
    }
    // right-to-left paging draws the two bitmaps the other way round
    if (paramDirection == AnimationBase.Direction.RTOL)
    {
      Bitmap localBitmap = this.currentBitmap;
      this.currentBitmap = this.nextBitmap;
      this.nextBitmap = localBitmap;
    }
  }
  
  @Override
  public void draw(Canvas paramCanvas)
  {
    if (isStopped()) {
      return;
    }
    if (!this.manualScroll) {
      this.manualScroll = true;
    }
    int i = this.nextBitmap.getWidth();
    this.nextBitmap.getHeight();
    int j;
    if (this.autoScroll)
    {
      // Each frame adds the animated step to startX. Once the page has moved a full width, or come
      // back to 0, startX is clamped there and the animation ends, so it never overshoots.
      computeOffset();
      this.startX += (int)this.animatedOffset;
      if (this.animatedOffset != 0.0F)
      {
        if (this.scrollState == AnimationBase.ScrollState.AnimatedScrollingForward)
        {
          if ((this.direction == AnimationBase.Direction.LTOR) && (this.startX - this.scrollX >= i))
          {
            this.startX = (this.scrollX + i);
            terminate();
          }
          if ((this.direction == AnimationBase.Direction.RTOL) && (this.startX - this.scrollX <= -i))
          {
            this.startX = (this.scrollX - i);
            terminate();
          }
        }
        else
        {
          if ((this.direction == AnimationBase.Direction.LTOR) && (this.startX - this.scrollX <= 0))
          {
            this.startX = this.scrollX;
            terminate();
          }
          if ((this.direction == AnimationBase.Direction.RTOL) && (this.startX - this.scrollX >= 0))
          {
            this.startX = this.scrollX;
            terminate();
          }
        }
      }
      i = this.nextBitmap.getWidth();
      j = this.startX - this.scrollX;
    }
    else
    {
      // For a manual drag the offset is the finger travel scaled by ratio.
      j = (int)(this.ratio * (this.startX - this.scrollX));
    }
    log("AnimationMove", "DrawCanvas myEndX:" + this.startX + ", dX:" + j);
    if (this.direction == AnimationBase.Direction.LTOR)
    {
      paramCanvas.save();
      // The first page sits one page width to the side of the second. For example, with i=1080 and
      // j=300 it is drawn at -780 and the other at 300. With j=-300 it is drawn at 780.
      paramCanvas.translate(j > 0 ? j - i : i + j, 0.0F);
      paramCanvas.drawBitmap(this.currentBitmap, 0.0F, 0.0F, this.paint);
      this.reader.drawLayout(paramCanvas, this.currentPage.getLayout(), 0);
      this.reader.overlay.draw(paramCanvas, this.currentPage);
      paramCanvas.restore();
      paramCanvas.save();
      paramCanvas.translate(j, 0.0F);
      paramCanvas.drawBitmap(this.nextBitmap, 0.0F, 0.0F, this.paint);
      this.reader.drawLayout(paramCanvas, this.nextPage.getLayout(), 0);
      this.reader.overlay.draw(paramCanvas, this.nextPage);
      paramCanvas.restore();
    }
    else if (this.direction == AnimationBase.Direction.RTOL)
    {
      paramCanvas.save();
      paramCanvas.translate(j > 0 ? j - i : i + j, 0.0F);
      paramCanvas.drawBitmap(this.nextBitmap, 0.0F, 0.0F, this.paint);
      this.reader.drawLayout(paramCanvas, this.nextPage.getLayout(), 0);
      this.reader.overlay.draw(paramCanvas, this.nextPage);
      paramCanvas.restore();
      paramCanvas.save();
      paramCanvas.translate(j, 0.0F);
      paramCanvas.drawBitmap(this.currentBitmap, 0.0F, 0.0F, this.paint);
      this.reader.drawLayout(paramCanvas, this.currentPage.getLayout(), 0);
      this.reader.overlay.draw(paramCanvas, this.currentPage);
      paramCanvas.restore();
    }
  }
  
  @Override
  public void recordStartTime(int paramInt1, int paramInt2, int paramInt3)
  {
    // This runs when the finger is released. It fixes the start point, the direction to finish in
    // and the distance still to cover.
    super.recordStartTime(paramInt1, paramInt2, paramInt3);
    if (isStopped())
    {
      terminate();
      return;
    }
    float f = this.ratio * (paramInt1 - this.scrollX);
    this.startX = (int)(this.scrollX + f);
    this.startY = paramInt2;
    boolean forward;
    if (!this.autoScroll)
    {
      // a drag over a fifth of the page turns it, unless the fling velocity points the other way
      forward = Math.abs((int)f) > this.currentBitmap.getWidth() / 5;
      if (((this.direction == AnimationBase.Direction.RTOL) && (paramInt3 > 0)) || ((this.direction == AnimationBase.Direction.LTOR) && (paramInt3 < 0))) {
        forward = false;
      }
      if (((this.direction == AnimationBase.Direction.RTOL) && (paramInt3 < 0)) || ((this.direction == AnimationBase.Direction.LTOR) && (paramInt3 > 0))) {
        forward = true;
      }
      this.scrollState = forward ? AnimationBase.ScrollState.AnimatedScrollingForward : AnimationBase.ScrollState.AnimatedScrollingBackward;
    }
    else
    {
      forward = true;
    }
    if (this.direction == AnimationBase.Direction.RTOL) {
      // The sign of scale gives the direction of the animated step: positive moves startX right,
      // negative moves it left.
      this.scale = forward ? -1 : 1;
    } else if (this.direction == AnimationBase.Direction.LTOR) {
      this.scale = forward ? 1 : -1;
    }
    // The distance left is set only if nothing set it before, as auto scroll does. For example, a
    // 300 px drag on a 1080 px page leaves 780 px going forward, or 300 px going back.
    if (this.bitmapWidth == 0)
    {
      if (forward) {
        this.bitmapWidth = (this.nextBitmap.getWidth() - Math.abs(paramInt1 - this.scrollX));
      } else {
        this.bitmapWidth = Math.abs(paramInt1 - this.scrollX);
      }
    }
  }
}
