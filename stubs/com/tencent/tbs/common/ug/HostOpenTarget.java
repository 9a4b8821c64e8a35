// Stand-in for the host program's open target, which the host hands to the component's UgOpener:
// it starts the Activity that the Intent names.
package com.tencent.tbs.common.ug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tbs.ug.component.service.engine.OpenListener;
import com.tencent.tbs.ug.component.service.engine.UgOpenTarget;

public class HostOpenTarget implements UgOpenTarget {
    @Override
    public void open(Context context, Intent intent, OpenListener listener, Bundle arg) {
        if (listener != null) {
            listener.onOpenStart();
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("HostOpenTarget", "nothing opens " + intent, e);
            return;
        }
        if (listener != null) {
            listener.onOpenSuccess();
        }
    }
}
