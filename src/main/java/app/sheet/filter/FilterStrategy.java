package app.sheet.filter;

import android.os.Bundle;

/**
 * Strategies restore their selection from a Bundle and then test cell contents against it.
 */
public interface FilterStrategy
{
  // should return false if config not found.
  boolean restore(Bundle bundle);
  /**
   * Tests one formatted cell text against the restored selection.
   */
  boolean accepts(String contents);
}
