package com.tencent.tbs.ug.component.service.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * What opens an Intent for UgOpener; the program that loads the component hands one in. The
 * listener may be null.
 */
public interface UgOpenTarget {
  /**
   * arg is passed on as given; its keys belong to the target.
   */
  void open(Context context, Intent intent, OpenListener listener, Bundle arg);
}
