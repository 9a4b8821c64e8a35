package com.tencent.tbs.ug.component.service.wrapper.base;

/**
 * Base of the service wrappers: holds the object that every call is handed on to.
 */
public class ServiceProxy<T> {
  private final T delegate;

  public ServiceProxy(T delegate) {
    this.delegate = delegate;
  }

  public T getDelegate() {
    return delegate;
  }

  /** The name that TbsWupService and UgOpener use for getDelegate. */
  public T getTarget() {
    // Returns the same object as getDelegate; both names are in use.
    return delegate;
  }
}
