/*
 * Turns a strategy type name into a FilterStrategy; only CONTENT_IN_LIST yields one, while NONE
 * and unknown names give null, the latter after printing the IllegalArgumentException from
 * valueOf.
 */
package app.sheet.filter;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;

/**
 * For a given column definition
 * defines a strategy that implements
 * one or more stateful data selection methods
 */

public class StrategyFactory
{
  enum StrategyType
  {
    NONE,
    CONTENT_IN_LIST
  }

  public static FilterStrategy create(String asString)
  {
    try
    {
      StrategyType type = StrategyType.valueOf(asString);
      switch (type)
      {
        case CONTENT_IN_LIST:
          return new ContentListStrategy();
      }
    } catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private static class ContentListStrategy implements FilterStrategy
  {
    /**
     * Null until restore succeeds; holds the exact texts a cell must equal, compared
     * case-sensitively.
     */
    HashSet<String> allowed;
    @Override
    public boolean restore(Bundle bundle)
    {
      String[] allowed = bundle.getStringArray(BundleKeys.selContentsKey);
      // A missing or empty list returns false and keeps any earlier set.
      if (allowed == null || allowed.length == 0)
        return false;
      this.allowed = new HashSet<>(Arrays.asList(allowed));
      return true;
    }

    @Override
    public boolean accepts(String contents)
    {
      return this.allowed.contains(contents);
    }
  }
}
