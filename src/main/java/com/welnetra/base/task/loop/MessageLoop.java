/*
 * Declares a thread-bound loop that exposes its dispatcher, a thread check, and quit.
 */
package com.welnetra.base.task.loop;

import com.welnetra.base.task.TaskDispatcher;

public interface MessageLoop {
    enum LoopType {TYPE_UI, TYPE_DEFAULT}

    TaskDispatcher getDispatcher();

    boolean isLoopThread();

    void quit();
}
