/*
 * Posts Runnables to the main thread's Handler once init has run. A small state machine guards
 * this: init moves any state to STATE_INIT, and posting in any other state fails a precondition
 * check. init also tries to build a frame-callback queue that swaps two lists each frame.
 */
package com.welnetra.base.component;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

import com.welnetra.base.debug.Preconditions;

import java.util.ArrayList;

public class MainThreadDispatcher {
    static Handler handler;

    /**
     * Starts in STATE_UNINITIALIZED, whose value is 3.
     */
    static int state = 3;

    static final int STATE_EXIT = 2;
    static final int STATE_INIT = 1;
    static final int STATE_UNINITIALIZED = 3;

    static Runnable pending;

    public static void init() {
        switch (state) {
            case STATE_UNINITIALIZED:
                // The handler is bound to the main Looper, so posted runnables run on the main
                // thread whichever thread calls post.
                handler = new Handler(Looper.getMainLooper());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Choreographer.getInstance throws on a thread without a Looper, and any such
                    // failure is swallowed so init still completes.
                    try {
                        new FrameTaskQueue();
                    } catch (Throwable ignore) {

                    }
                }
                state = STATE_INIT;
                break;
            case STATE_EXIT:
                // When coming back from STATE_EXIT, the leftover pending runnable is removed from
                // the handler before posting resumes.
                handler.removeCallbacks(pending);
                pending = null;
                state = STATE_INIT;
                break;
            case STATE_INIT:
            default:
                state = STATE_INIT;
                break;
        }
    }

    public static void post(Runnable runnable) {
        postMessage(false, null, runnable);
    }

    public static void postMessage(boolean front, Object nameTag, Runnable runnable) {
        switch (state) {
            case STATE_INIT:
                handler.sendMessage(obtainMessage(front, nameTag, runnable));
                break;
            default:
                Preconditions.check(false);
                break;
        }
    }

    private static Message obtainMessage(boolean front, Object nameTag, Runnable runnable) {
        // Setting the runnable as the message callback makes the handler run it directly. The what
        // field records the front flag as 1 or 0, and obj carries the tag.
        Message message = Message.obtain(handler, runnable);
        message.what = front ? 1 : 0;
        message.obj = nameTag;
        return message;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class FrameTaskQueue implements Choreographer.FrameCallback {

        private ArrayList<Object> frontQueue;
        private ArrayList<Object> backQueue;

        private FrameTaskQueue() {
            Choreographer.getInstance();
            frontQueue = new ArrayList<>();
            backQueue = new ArrayList<>();
        }

        /**
         * Swapping the lists first sends entries added while this frame runs into the other list,
         * which waits for a later frame.
         */
        public void doFrame(long frameTimeNanos) {
            ArrayList<Object> front = frontQueue;
            frontQueue = backQueue;
            backQueue = front;

            // runs the entries at odd indices, which hold the runnables
            int size = front.size();
            // Entries at odd indices must be Runnables, e.g. a list of size 4 runs indices 1 and 3
            // and skips 0 and 2.
            for (int i = 1; i < size; i += 2) {
                ((Runnable) front.get(i)).run();
            }

            // The list just run becomes the back list, so it is cleared for reuse.
            front.clear();
        }
    }
}
