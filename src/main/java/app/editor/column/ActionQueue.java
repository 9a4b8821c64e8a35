/*
 * Holds edit actions for a DocContext, newest at the head, and replays them onto that handler
 * later. Each add method wraps a LayoutNode with its views and request batches and stamps it with
 * the current generation; bumpGeneration starts a new group. processQueue drains ready actions
 * from the head, while processAndGetLast drains only the run that shares the head's generation.
 * Both attach nodes, write the captured view offsets into the handler's state and advance the
 * batches. Every list access locks on ActionQueue.class, so all instances share one lock.
 */
package app.editor.column;

import app.doc.shape.RequestBatch;
import app.docx.layout.DocContext;
import app.office.run.RenderItem;
import app.reader.Layouts;
import app.reader.Slots;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// queue of pending actions, newest first
public class ActionQueue {
    /**
     * Stamp copied into each new action; actions with equal stamps form one group for
     * processAndGetLast, peekMinOffset and findTarget.
     */
    private int generation = 0;
    /**
     * Created on the first push, so every reader treats null the same as empty.
     */
    private ArrayList<QueuedAction> pendingActions;
    private DocContext handler;

    public ActionQueue(DocContext target) {
        handler = target;
    }


    /**
     * Inserting at index 0 keeps the newest action at the head, so iteration always runs from
     * newest to oldest.
     */
    private void push(QueuedAction action) {
        if(pendingActions == null)
            pendingActions = new ArrayList<>();

        pendingActions.add(0, action);
    }

    /**
     * The node is stored as given rather than copied; a null node queues nothing.
     */
    public void addSyncTask(LayoutNode motionState, RenderItem view,
                            RequestBatch frame) {
        synchronized (ActionQueue.class) {
            QueuedAction action = null;
            if(motionState != null) {
                action = new QueuedAction(motionState, view, true, generation,
                        frame);
                push(action);
            }
        }
    }

    public DocContext getHandler() {
        return handler;
    }

    /**
     * Walks from the head, removing and replaying each action until it meets one whose ready flag
     * is false; that action and everything older stay queued. Returns the smallest line index
     * among the removed targets, or Integer.MAX_VALUE when none was removed.
     */
    public int processQueue() {
        synchronized (ActionQueue.class) {
            int maxValue = Integer.MAX_VALUE;

            if(pendingActions == null || pendingActions.size() <= 0)
                return maxValue;

            Iterator<QueuedAction> iter = pendingActions.iterator();
            while(iter.hasNext()) {
                QueuedAction queuedAction = iter.next();
                if(!queuedAction.ready)
                    return maxValue;

                iter.remove();
                LayoutNode motionState = queuedAction.target;
                if(motionState != null) {
                    // For example, targets with line indices 9 and then 4 (second index -1) bring
                    // the result from Integer.MAX_VALUE to 9 and then to 4.
                    maxValue = queuedAction.minWith(maxValue);
                    if (motionState.order != -1
                            && handler != null) {
                        handler.attach(motionState.getLatest());
                    }
                }

                // Each non-null offset triple overwrites the handler's index, count and offset, so
                // after the loop the state holds the last non-null entry of the list.
                queuedAction.collectOffsets();
                List<int[]> offsets = queuedAction.getOffsets();
                for(int jdx = 0; jdx < offsets.size(); ++jdx) {
                    int[] offset = offsets.get(jdx);
                    if(offset != null) {
                        handler.getState().setIndex(offset[Slots.INDEX]);
                        handler.getState().setCount((long) offset[Slots.COUNT]);
                        handler.getState().setOffset((long) offset[Slots.OFFSET]);
                    }
                }

                // Only the first queued item of the batch is submitted per action; later items
                // wait for later actions that share the same batch.
                if(queuedAction.frame != null) {
                    queuedAction.frame.setBusy(true);
                    if(queuedAction.frame.items.size() > 0) {
                        RenderItem frameView = queuedAction.frame.items.get(0);
                        queuedAction.frame.submit(frameView);
                        queuedAction.frame.items.remove(0);
                    }
                    queuedAction.notifyViews();
                }
                // The secondary batch's mode overrides the busy flag set just above, its scroller
                // is halted, and any callback from attachResult fires with code 0.
                if (queuedAction.secondaryFrame != null) {
                    if(queuedAction.frame != null)
                        queuedAction.frame.setBusy(queuedAction.secondaryFrame.config.mode);

                    AutoScroller scroller = queuedAction.secondaryFrame.getContext().getScroller();
                    if (scroller != null)
                        scroller.stop();
                    if (queuedAction.listener != null) {
                        queuedAction.listener.onResult(queuedAction.payload, 0);
                    }

                }

            }
            return maxValue;
        }
    }

    /**
     * Removes and replays the run of actions at the head that share the head's generation,
     * stopping at an action of another generation or a null entry. Returns the latest state of the
     * last target replayed, which is the oldest of the run. If no action in the run has a node, it
     * returns the head's raw target, and it returns null for an empty queue.
     */
    public LayoutNode processAndGetLast() {
        synchronized (ActionQueue.class) {
            LayoutNode last = null;
            if(pendingActions == null || pendingActions.size() <= 0)
                return last;

            QueuedAction fst = pendingActions.get(0);
            if(fst == null)
                return last;
            // Example: generations 6, 6, 5 counted from the head remove the first two actions and
            // keep the third.
            int iOne = fst.generation;
            last = fst.target;
            Iterator<QueuedAction> iter = pendingActions.iterator();
            while(iter.hasNext()) {
                QueuedAction queuedAction = iter.next();
                if(queuedAction == null)
                    return last;
                if(queuedAction.generation == iOne) {
                    iter.remove();
                    LayoutNode motionState = queuedAction.target;
                    if (motionState != null)
                        last = motionState.getLatest();
                    if (motionState != null && motionState.order != -1) {
                        if (handler != null)
                            handler.attach(motionState.getLatest());
                    }

                    queuedAction.collectOffsets();
                    List<int[]> offsets = queuedAction.getOffsets();
                    for(int jdx = 0; jdx < offsets.size(); ++jdx) {
                        int[] offset = offsets.get(jdx);
                        if(offset != null) {
                            handler.getState().setIndex(offset[Slots.INDEX]);
                            handler.getState().setCount((long) offset[Slots.COUNT]);
                            handler.getState().setOffset((long) offset[Slots.OFFSET]);
                        }
                    }

                    if(queuedAction.frame != null) {
                        queuedAction.frame.setBusy(true);
                        // Unlike processQueue, a batch item is submitted only when the action
                        // carries no views of its own.
                        if (queuedAction.frame.items.size() > 0 && queuedAction.views == null) {
                            RenderItem frameView = queuedAction.frame.items.get(0);
                            queuedAction.frame.submit(frameView);
                            queuedAction.frame.items.remove(0);
                        }
                        queuedAction.notifyViews();
                    }
                    if (queuedAction.secondaryFrame != null) {
                        if(queuedAction.frame != null)
                            queuedAction.frame.setBusy(queuedAction.secondaryFrame.config.mode);

                        AutoScroller scroller = queuedAction.secondaryFrame.getContext().getScroller();
                        if (scroller != null)
                            scroller.stop();
                        if (queuedAction.listener != null) {
                            queuedAction.listener.onResult(queuedAction.payload, 0);
                        }

                        // The secondary batch's layout offsets reach the handler with their signs
                        // flipped; for example index 3, count 12 and offset 40 are written as -3,
                        // -12 and -40.
                        int[] raw = Layouts.offsetsOf(queuedAction.secondaryFrame.getLayoutInfo());
                        // negate the stored offsets to undo them
                        for (int idx = 0; idx < Slots.LENGTH; ++idx)
                            raw[idx] = -raw[idx];

                        handler.getState().setIndex(raw[Slots.INDEX]);
                        handler.getState().setCount((long) raw[Slots.COUNT]);
                        handler.getState().setOffset((long) raw[Slots.OFFSET]);
                    }
                } else {
                    return last;
                }
            }


            return last;
        }
    }

    /**
     * Later adds get the new stamp, so actions queued before and after this call are drained or
     * inspected as separate groups.
     */
    public void bumpGeneration() {
        generation++;
    }

    public void setHeadReady(boolean ready) {
        synchronized (ActionQueue.class) {
            if(pendingActions != null && pendingActions.size() > 0) {
                QueuedAction fst = pendingActions.get(0);
                fst.ready = ready;
            }
        }
    }

    /**
     * Same as addSyncTask except that the action holds new LayoutNode(motionState), so later
     * assignments to the caller's node fields do not reach the queued node.
     */
    public void addAsyncTask(LayoutNode motionState, RenderItem view,
                             RequestBatch frame) {
        synchronized (ActionQueue.class) {
            QueuedAction action = null;
            if(motionState != null) {
                action = new QueuedAction(motionState, view, false, generation,
                        frame);
                push(action);
            }
        }
    }

    /**
     * Finds the smallest line index over the head's generation run, or over the whole queue when
     * fullCount is true, without removing anything. The first action of another generation is
     * still folded in before returning, and a not-ready action in the run ends the scan with the
     * minimum found so far. Example: generations 7, 7, 6 with line indices 10, 8, 3 give 3.
     */
    public int peekMinOffset(boolean fullCount) {
        int maxValue = Integer.MAX_VALUE;
        synchronized (ActionQueue.class) {
            if(pendingActions != null && pendingActions.size() > 0) {
                QueuedAction fst = pendingActions.get(0);
                int iOne = fst.generation;
                for (QueuedAction action : pendingActions) {
                    if(fullCount || action.generation == iOne) {
                        if (!action.ready)
                            return maxValue;
                        maxValue = action.minWith(maxValue);
                    } else {
                        maxValue = action.minWith(maxValue);
                        return maxValue;

                    }
                }
            }
        }

        return maxValue;
    }

    public void addFramedTask(LayoutNode motionState, ArrayList<RenderItem> view,
                              RequestBatch frame) {
        addFramedTaskWithSecondary(motionState, view, frame, null);
    }

    /**
     * When the batch already has items and views are given, two actions are pushed: first one
     * without views on the original batch, then one holding the views on a new RequestBatch built
     * from the same target and config. Because push prepends, the view action sits ahead and is
     * drained first. Otherwise a single action holds both the views and the batch.
     */
    public void addFramedTaskWithSecondary(LayoutNode motionState, ArrayList<RenderItem> view,
                              RequestBatch frame, RequestBatch secondary) {
        synchronized (ActionQueue.class) {
            QueuedAction action = null;
            if(motionState != null) {
                if(frame != null && frame.items.size() > 0 && view != null && view.size() > 0) {
                    action = new QueuedAction(motionState, (ArrayList<RenderItem>)
                            null, true, generation, frame);
                    action.secondaryFrame = secondary;
                    push(action);
                    RequestBatch frameClone = new RequestBatch(frame.getTarget(), frame.config, true);
                    action = new QueuedAction(motionState, view, true, generation,
                            frameClone);
                    action.secondaryFrame = secondary;
                    push(action);
                } else {
                    action = new QueuedAction(motionState, view, true, generation, frame);
                    action.secondaryFrame = secondary;
                    push(action);
                }
            }
        }
    }

    /**
     * Drops every pending action whatever its readiness or generation; callbacks set by
     * attachResult are not invoked.
     */
    public void clearQueue() {
        synchronized (ActionQueue.class) {
            if(pendingActions != null && pendingActions.size() > 0) {
                pendingActions.clear();
            }
        }
    }

    /**
     * Sets the callback and payload on the head action only if it has a secondary batch and no
     * payload yet, so the first payload attached is kept. motionState only gates the call and is
     * not compared with the head's target.
     */
    public void attachResult(LayoutNode motionState, ResultCallback listener,
                             Object payloadObject) {
        synchronized (ActionQueue.class) {
            QueuedAction action;
            if(motionState != null) {
                if (pendingActions != null && pendingActions.size() > 0) {
                    action = pendingActions.get(0);
                    if(action.secondaryFrame != null
                            && action.payload == null) {
                        action.payload = payloadObject;
                        action.listener = listener;
                    }
                }
            }
        }
    }

    /**
     * Returns the latest state of the last target in the head's generation run, or in the whole
     * queue when ignoreGeneration is true. If no scanned action has a node, it falls back to the
     * head's raw target.
     */
    public LayoutNode findTarget(boolean ignoreGeneration) {
        synchronized (ActionQueue.class) {
            LayoutNode hit = null;
            if(pendingActions != null && pendingActions.size() > 0) {
                QueuedAction fst = pendingActions.get(0);
                if(fst == null)
                    return hit;

                hit = fst.target;
                int iOne = fst.generation;
                for (QueuedAction action : pendingActions) {
                    if(ignoreGeneration || action.generation == iOne) {
                        if (action.target != null) {
                            hit = action.target.getLatest();
                        }
                    } else {
                        return hit;
                    }
                }
            }

            return hit;

        }

    }

    /**
     * False for an empty queue; otherwise the head's flag, which starts out true.
     */
    public boolean isHeadReady() {
        synchronized (ActionQueue.class) {
            if(pendingActions != null && pendingActions.size() > 0) {
                QueuedAction fst = pendingActions.get(0);
                return fst.ready;

            }
        }

        return false;
    }

    /**
     * One pending edit: the node to attach, the views whose offsets are captured, and the batches
     * advanced when it is drained.
     */
    public static class QueuedAction {
        public LayoutNode target;
        /**
         * Starts true for every action, async ones included; only setHeadReady changes it.
         */
        public boolean  ready = true;
        public int generation = 0;
        public List<RenderItem> views;
        private List<int[]> offsets = new ArrayList<>();
        public RequestBatch frame;
        public RequestBatch secondaryFrame;
        public ResultCallback listener;
        public Object payload;

        /**
         * Resubmits each non-null view whose state reports loaded to the primary batch; it does
         * nothing without both views and a batch.
         */
        public void notifyViews() {
            if (views != null) {
                for (RenderItem view : views) {
                    if (frame != null && view != null) {
                        if(view.getState().isLoaded())
                            frame.submitItem(view, true);
                    }
                }
            }
        }
        /**
         * Clears each view's state before capturing it and puts each capture at the front, so this
         * call's entries end up in reverse view order. Entries from earlier calls stay in the list
         * behind them.
         */
        public void collectOffsets() {
            if (views != null) {
                for (RenderItem view : views) {
                    if (view != null) {
                        view.getState().clear();
                        int[] vals = view.getState().captureOffsets();
                        offsets.add(0, vals);
                    }
                }
            }
        }

        public List<int[]> getOffsets() {
            return offsets;
        }

        /**
         * The ready argument only chooses between sharing the node and copying it; it does not set
         * the ready field.
         */
        private QueuedAction(LayoutNode motionState,
                             boolean ready, int generation,
                             RequestBatch frame) {
            if(ready)
                target = motionState;
            else
                target = new LayoutNode(motionState);

            this.generation = generation;
            this.frame = frame;

        }

        /**
         * Example: input 20 with lineIndex 12 and secondLineIndex 5 gives 5; with secondLineIndex
         * -1 it gives 12. A null target returns the input unchanged.
         */
        private int minWith(int value) {
            int minValue = value;
            if(target == null)
                return minValue;

            minValue = Math.min(minValue, target.lineIndex);
            if(target.secondLineIndex >= 0)
                minValue = Math.min(minValue, target.secondLineIndex);

            return minValue;
        }
        private QueuedAction(LayoutNode motionState, RenderItem view,
                             boolean ready, int generation,
                             RequestBatch frame) {

            this(motionState, ready, generation, frame);

            views = new ArrayList<>();
            views.add(view);
        }

        /**
         * A null or empty list leaves views null, which lets processAndGetLast submit a batch item
         * for this action.
         */
        private QueuedAction(LayoutNode motionState, ArrayList<RenderItem> view,
                             boolean ready, int generation,
                             RequestBatch frame) {
            this(motionState, ready, generation, frame);

            if(view != null && view.size() > 0) {
                views = new ArrayList<>();
                views.addAll(view);
            }

        }
    }


}
