package com.tencent.tbs.ug.component.service.engine;

/**
 * Told when an UgOpenTarget starts and has finished opening an Intent.
 */
public interface OpenListener {
  void onOpenStart();

  /**
   * onOpenSuccess is the only outcome event; there is no failure method.
   */
  void onOpenSuccess();
}
