/*
 * Runs a single low-priority render thread that takes RenderPage tasks from a bounded queue of 20,
 * renders the visible ones through FixedLayoutDocument and reports each outcome to RenderCallback.
 * Page state tracks the queue: INQUEUE when added, back to NONE when dropped, cancelled or no
 * longer visible. setCallback must come before start, since run calls the callback without a null
 * check. When the loop ends, the render thread itself closes the document and recycles the
 * registered PageCacheManager.
 */
package reader.render;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class PageRenderer implements Runnable
{
    private final String tag = PageRenderer.class.getName();
    private RenderCallback callback;
    /**
     * Checked once per task; stop also queues an end marker because take blocks and would not see
     * this flag change.
     */
    final AtomicBoolean running = new AtomicBoolean(true);
    final FixedLayoutDocument document;
    final ArrayBlockingQueue<RenderPage> taskQueue = new ArrayBlockingQueue<>(20);
    Thread thread;
    private PageCacheManager pageManager = null;

    public void setCallback(RenderCallback callback)
    {
        this.callback = callback;
    }

    PageRenderer(FixedLayoutDocument doc)
    {
        document = doc;
        thread = null;
    }

    void start()
    {
        running.set(true);
        thread = new Thread(this, "PPTRender");
        // Priority 1 is Thread.MIN_PRIORITY.
        thread.setPriority(1);
        thread.start();
    }

    /**
     * Pending pages return to NONE before the end marker is queued; thread is cleared while the
     * loop may still be finishing its current page.
     */
    void stop()
    {
        running.set(false);
        cancelPending();
        // A task with a negative index ends the render loop
        final RenderPage end = new RenderPage();
        end.setIndex(-1);
        taskQueue.offer(end);
        thread = null;
    }

    @Override
    public void run()
    {
        Thread thread = Thread.currentThread();
        // Appends the thread id to the name, e.g. PPTRender17.
        thread.setName(thread.getName() + thread.getId());
        try
        {
            while (running.get())
            {
                RenderPage task = taskQueue.take();
                int No = task.getIndex();
                if (No < 0)
                {
                    break;
                }
                // Tasks for pages no longer visible are dropped without a callback, and the page
                // goes back to NONE so it can be queued again.
                if (callback.isPageVisible(No))
                {
                    // A page already rendered with a valid bitmap is skipped with no callback.
                    if (task.getState() == Page.PageState.RENDERED && task.isBitmapValid())
                    {
                        continue;
                    }
                    // A page that cannot render triggers onPreload and then onPageFailed.
                    if(!task.canRender())
                    {
                        callback.onPreload();
                        callback.onPageFailed(task);
                        continue;
                    }
                    String s = "render page:" + No;
                    try
                    {
                        if (document.render(task, callback))
                        {
                            callback.onPageRendered(task);
                        }
                        else
                        {
                            callback.onPageFailed(task);
                        }
                    }
                    catch (OutOfMemoryError e)
                    {
                        // Out of memory frees this page's bitmap, asks for a collection and
                        // reports failure; the loop goes on with the next task.
                        task.freeBitmap();
                        System.gc();
                        callback.onPageFailed(task);
                    }
                }
                else
                {
                    task.setState(Page.PageState.NONE);
                }
            }
        }
        catch (Throwable th)
        {
            // Any other error ends the loop; the finally block still runs.
            thread = Thread.currentThread();
            String message = thread.getName() + ": Decoding service executor failed: " + th.getMessage();
        }
        finally
        {
            // Leftover tasks are cleared without resetting their state; the document is closed and
            // the pages recycled only after a 100 ms pause.
            taskQueue.clear();
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            try
            {
                document.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (pageManager != null)
            {
                pageManager.recycle(true);
            }
            callback = null;
        }
    }

    public void addTask(RenderPage task)
    {
        String s = "addTask mView:" + task;
        // The state is set before offer; a task dropped by a full queue goes back to NONE so the
        // cache manager can queue it again.
        task.setState(Page.PageState.INQUEUE);
        if (!taskQueue.offer(task))
        {
            task.setState(Page.PageState.NONE);
        }
    }

    /**
     * Drained pages return to NONE so the cache manager queues them again; a page already taken by
     * the loop is not affected.
     */
    public void cancelPending()
    {
        final ArrayList<RenderPage> tasks = new ArrayList<>();
        taskQueue.drainTo(tasks);
        for (Page task : tasks)
        {
            task.setState(Page.PageState.NONE);
        }
    }

    public void setPageManager(PageCacheManager manager)
    {
        pageManager = manager;
    }

    public interface RenderCallback
    {
        void onPageRendered(Page page);

        void onPreload();

        boolean isPageVisible(int no);

        void onPageFailed(Page page);
    }
}
