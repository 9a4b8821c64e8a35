/*
 * Keeps a selection handle's anchor character position and draws the handle at a given point,
 * either as an opaque red 40x80 rectangle (colour -65536 is 0xFFFF0000) or as a bitmap centred on
 * x. Each draw records the hit area in bounds, which hitTest then checks against touches.
 */
package com.tencent.mttreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SelectionHandle
{
  public CharPosition anchor = new CharPosition();
  public Rect bounds;
  public Paint paint;
  private LoadState reader = null;
  public static int yOffset = -50;

  public SelectionHandle(LoadState reader)
  {
    this.paint = new Paint();
    this.paint.setColor(-65536);
    this.bounds = new Rect();
    this.reader = reader;
  }

  public void draw(Canvas canvas, int x, int y, Bitmap bitmap, boolean isLeft)
  {
    if (bitmap == null)
    {
      this.bounds.set(x - 20, y, x + 20, y + 80);
      canvas.drawRect(this.bounds, this.paint);
      return;
    }
    int width = bitmap.getWidth();
    Rect rect;
    // The hit area matches the bitmap unless singleBuffer is set. In that case the left handle's
    // area ends at x and the right handle's area reaches a full width past x. With width 40 at
    // x=100, these are 80–100 and 80–140.
    if (!this.reader.bridge.singleBuffer)
    {
      rect = this.bounds;
      int halfWidth = width / 2;
      rect.set(x - halfWidth, y, x + halfWidth, y + bitmap.getHeight());
      canvas.drawBitmap(bitmap, x - width / 2, y, this.paint);
    }
    else if (isLeft)
    {
      rect = this.bounds;
      rect.set(x - width / 2, y, x, y + bitmap.getHeight());
      canvas.drawBitmap(bitmap, x - width / 2, y, this.paint);
    }
    else
    {
      rect = this.bounds;
      rect.set(x - width / 2, y, x + width, y + bitmap.getHeight());
      canvas.drawBitmap(bitmap, x - width / 2, y, this.paint);
    }
  }

  public boolean hitTest(int x, int y)
  {
    return this.bounds.contains(x, y);
  }

  /**
   * True when the anchor lies in the half-open range [start, end), using TextPosition's ordering.
   */
  public boolean isWithin(TextPosition start, TextPosition end)
  {
    return ((start.equals(this.anchor)) || (start.isBefore(this.anchor))) && this.anchor.isBefore(end);
  }

  public void updateAnchor(CharPosition position)
  {
    this.anchor.copyFrom(position);
  }
}
