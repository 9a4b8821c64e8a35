/*
 * Base class for readers that are shared by reference count. It declares the lifecycle, document
 * and action hooks as abstract and gives the optional ones no-op or false defaults. addReference
 * and releaseReference keep an atomic count.
 */
package com.IxraNia;

import app.document.log.Log2;
import app.sheet.core.CellTouchInfo;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ReaderBaseImplementor {
    private final AtomicInteger referenceCount = new AtomicInteger(0);

    public abstract void attachView(FrameLayout frameLayout);

    public abstract void closeDocument();

    public abstract void dispatchAction(int i, Object obj, Object obj2);

    public abstract void onDestroy();

    public abstract void onRefresh();

    public abstract void onStart();

    public abstract void openBook(int i);

    public void showEditPanel(CellTouchInfo cellInfo, boolean activeEdit) {
    }

    public void onReset() {
    }

    public boolean canHandleBack() {
        return false;
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    public int addReference() {
        Log2.debug("ReaderBaseImplementor", "add reference ...");
        return this.referenceCount.incrementAndGet();
    }

    /**
     * Only the decrement that lands exactly on 0 triggers onDestroy: add, add, release leaves 1
     * and nothing happens; the next release reaches 0 and destroys. onDestroy runs directly on the
     * main thread, or is posted to the main looper when released from another thread.
     */
    public int releaseReference() {
        Log2.debug("ReaderBaseImplementor", "release reference ...");
        int count = this.referenceCount.decrementAndGet();
        if (count == 0) {
            Log2.debug("ReaderBaseImplementor", "release reference & call destory ...");
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDestroy();
            } else {
                Log2.error("ReaderBaseImplementor", "Error: none UI thread, release reference & call destory ...");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ReaderBaseImplementor.this.onDestroy();
                    }
                });
            }
        }
        return count;
    }
}
