/*
 * Detects whether a spoken-feedback accessibility service whose settings activity name contains
 * the TalkBack preferences name is on; if so, it marks the view as important for accessibility and
 * sets a flag. announcePage builds a text for a changed page on a background thread, then posts
 * setting it as the view's content description to the main looper. announcePage does not read the
 * flag, so it runs whether or not the check found the service.
 */
package app.reader.access;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import app.docx.layout.DocContext;

import java.util.Iterator;

/**
 * 检测 TalkBack 是否开启，并在页码变化时更新视图的无障碍描述
 */
public class TalkBackAnnouncer {
    private static final String talkBackActivityName = "talkback.TalkBackPreferencesActivity";
    private Context context;
    private View view;
    private int pageIndex;
    private DocContext docContext;
    private Handler handler;
    private boolean accessibilityEnabled = false;

    public TalkBackAnnouncer(Context context, View view, DocContext docContext) {
        this.context = context;
        this.view = view;
        this.docContext = docContext;
        // -1 is below any page index, so the first announcePage, even for page 0, counts as a
        // change.
        this.pageIndex = -1;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void checkTalkBackEnabled() {
        boolean on = false;
        // Any exception from the accessibility manager is caught and printed, and on stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                AccessibilityManager ai = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                Iterator<AccessibilityServiceInfo> iterator = ai
                        .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next().getSettingsActivityName();
                    if (!TextUtils.isEmpty(name) && name.contains(talkBackActivityName)) {
                        on = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both the API level and a match are needed. The view's importance is only ever set to YES
        // here and never set back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && on) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            accessibilityEnabled = true;
        } else {
            accessibilityEnabled = false;
        }
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

    public void announcePage(int pageIndex) {
        // Repeated calls with the same index start no thread.
        boolean update = (this.pageIndex != pageIndex);
        this.pageIndex = pageIndex;
        if (update) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    // The thread reads the field, not the argument, so a newer call made before it
                    // runs changes which page is described. The index is shown plus one, so index
                    // 0 reads as 1, followed by docContext's description.
                    builder.append("\u7b2c").append(TalkBackAnnouncer.this.pageIndex + 1).append("\u9875").append("\u3002").append(
                            docContext.getPageDescription(TalkBackAnnouncer.this.pageIndex));
                    final String description = builder.toString();
                    // The description is built off the main thread but set on it, through the
                    // handler bound to the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.setContentDescription(description);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, "getPageDescription").start();
        }
    }
}
