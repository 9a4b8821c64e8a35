package com.tencent.tbs.ug.component.service.wrapper.base;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers which engine callback was made for which caller callback, so that a wrapper can
 * unregister the same object later. The pairs are held weakly: a pair goes once neither side is
 * registered anywhere.
 */
public final class CallbackAdapter {
  /**
   * Keys are weak and values are WeakReferences, so this map keeps neither side alive. If the
   * engine drops a target, lookup returns null and wrap makes a new one.
   */
  private static final Map<Object, WeakReference<Object>> WRAPPED = new WeakHashMap<>();

  private CallbackAdapter() {
  }

  /** Null for a null source; the same engine callback each time for the same source. */
  @SuppressWarnings("unchecked")
  public static synchronized <S, T> T wrap(S source, CallbackFactory<S, T> factory) {
    if (source == null) {
      return null;
    }
    T target = (T) lookup(source);
    if (target == null) {
      target = factory.create(source);
      // Keyed by the source's equals and hashCode, so two equal sources share one target.
      WRAPPED.put(source, new WeakReference<Object>(target));
    }
    return target;
  }

  /** The engine callback made for source, or null if it was never wrapped. */
  public static synchronized Object lookup(Object source) {
    if (source == null) {
      return null;
    }
    WeakReference<Object> ref = WRAPPED.get(source);
    return ref == null ? null : ref.get();
  }
}
