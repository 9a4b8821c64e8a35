/*
 * Exposes a UgOpenTarget as the reader's IUgOpener. startOpen turns the caller's IUgOpenCallback
 * into an OpenListener and passes it, with the Context, Intent and Bundle unchanged, to the
 * target's open.
 */
package com.tencent.tbs.ug.component.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tbs.reader.ug.IUgOpenCallback;
import com.tencent.tbs.reader.ug.IUgOpener;
import com.tencent.tbs.ug.component.service.engine.OpenListener;
import com.tencent.tbs.ug.component.service.engine.UgOpenTarget;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackAdapter;
import com.tencent.tbs.ug.component.service.wrapper.base.CallbackFactory;
import com.tencent.tbs.ug.component.service.wrapper.base.ServiceProxy;

public class UgOpener extends ServiceProxy<UgOpenTarget> implements IUgOpener {

    public UgOpener(UgOpenTarget target) {
        super(target);
    }

    @Override
    public void startOpen(Context context, Intent intent, IUgOpenCallback cb, Bundle arg) {
        // The factory forwards onOpenStart and onOpenSuccess to the same-named methods of the
        // callback it is given.
        CallbackFactory<IUgOpenCallback, OpenListener> factory = new CallbackFactory<IUgOpenCallback, OpenListener>() {
            @Override
            public OpenListener create(final IUgOpenCallback callback) {
                return new OpenListener() {
                    @Override
                    public void onOpenStart() {
                        callback.onOpenStart();
                    }

                    @Override
                    public void onOpenSuccess() {
                        callback.onOpenSuccess();
                    }
                };
            }
        };
        // CallbackAdapter.wrap builds the listener from cb through this factory before the target
        // is asked to open.
        final OpenListener listener = CallbackAdapter.wrap(cb, factory);
        getTarget().open(context, intent, listener, arg);
    }
}
