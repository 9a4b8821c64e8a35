package com.tencent.tbs.ug.component.service.wrapper.base;

/**
 * Makes the engine-side callback that passes events on to a caller's callback.
 */
public interface CallbackFactory<S, T> {
  /**
   * Called only by wrap, never with null, and at most once while the source's target stays
   * reachable.
   */
  T create(S source);
}
