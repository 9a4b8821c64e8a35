/*
 * Declares a list of image elements and a static default size of ten, with no methods acting on
 * either.
 */
package com.tencent.mttreader;

import com.tencent.mttreader.c0.ImageElement;

import java.util.ArrayList;

public class AnimationManager
{
  private static int defaultSize = 10;
  private ArrayList<ImageElement> animations = new ArrayList<>();
}
