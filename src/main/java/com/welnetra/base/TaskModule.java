/*
 * Base for named modules that each own a message loop for integer-coded messages and a worker pool
 * for Runnables. The put, putDelayed and remove(int...) calls go to the loop's dispatcher, and the
 * module itself is given to the loop as the sink that handles those messages. The post,
 * postDelayed and remove(Runnable) calls go to the executor. Modules form a tree: each constructor
 * adds the new module to its parent's childMap under its name, and shutdown takes it out again. A
 * child can reach its parent's loop through notifyParent.
 */
package com.welnetra.base;

import com.welnetra.base.collection.ParamMap;
import com.welnetra.base.task.MessageSink;
import com.welnetra.base.task.RunnableExecutor;
import com.welnetra.base.task.TaskDispatcher;
import com.welnetra.base.task.loop.LoopFactory;
import com.welnetra.base.task.loop.MessageLoop;
import com.welnetra.base.task.metrics.TaskMetrics;
import com.welnetra.base.task.pool.ThreadPoolRunner;
import com.welnetra.base.thread.HandlerThreadFactory;
import com.welnetra.base.util.StringUtils;
import com.welnetra.base.debug.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class TaskModule implements TaskDispatcher, MessageSink, RunnableExecutor {
    private static final String TAG = "TaskModule";
    /**
     * Worker count used by every constructor that does not take one.
     */
    private static final int DEFAULT_WORKER_THREAD_SIZE = 20;

    /**
     * Keyed by module name, so a child with a repeated name replaces the earlier one. The HashMap
     * has no synchronization of its own.
     */
    protected final Map<String, TaskModule> childMap = new HashMap<>();
    private final String name;

    private final TaskModule parent;
    private final MessageLoop mLoop;
    private final RunnableExecutor mTaskRunner;

    protected TaskModule(String moduleName, TaskMetrics callback, TaskModule parent) {
        this(MessageLoop.LoopType.TYPE_DEFAULT, moduleName, callback, parent, DEFAULT_WORKER_THREAD_SIZE);
    }

    protected TaskModule(MessageLoop.LoopType loopType, String moduleName, TaskMetrics callback, TaskModule parent) {
        this(loopType, moduleName, callback, parent, DEFAULT_WORKER_THREAD_SIZE);
    }

    protected TaskModule(MessageLoop.LoopType loopType, String moduleName, TaskMetrics callback, TaskModule parent, int workThreadCount) {
        this(loopType, moduleName, callback, parent, workThreadCount, null, null);
    }

    /**
     * When a loop or an executor is passed in, it is used as given. loopType and callback then go
     * unused, because they only reach LoopFactory, and workThreadCount only reaches
     * ThreadPoolRunner.
     */
    TaskModule(MessageLoop.LoopType loopType, String moduleName, TaskMetrics callback, TaskModule parent, int workThreadCount, MessageLoop messageLoop, RunnableExecutor runnableExecutor) {
        if (StringUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName should not be null");
        }

        name = moduleName;
        this.parent = parent;
        // Registration with the parent happens first, so the parent holds this module before mLoop
        // and mTaskRunner are assigned.
        if (this.parent != null) {
            this.parent.addChild(this);
        }

        if (messageLoop != null) {
            mLoop = messageLoop;
        } else {
            mLoop = LoopFactory.create(loopType, moduleName, this, callback);
        }

        if (runnableExecutor != null) {
            mTaskRunner = runnableExecutor;
        } else {
            // Worker threads take their name from the module, e.g. module "sync" gives
            // "sync-worker".
            mTaskRunner = new ThreadPoolRunner(workThreadCount, HandlerThreadFactory.create(moduleName + "-worker", false));
        }
    }

    private void addChild(TaskModule child) {
        childMap.put(child.getName(), child);
    }

    /**
     * Needs a parent: on a root module, parent is null and this call throws NullPointerException.
     */
    protected final void notifyParent(int what, ParamMap params) {
        parent.put(what, params);
    }

    /**
     * Works only on this module's own loop thread. Called from any other thread, it only logs an
     * error, and the loop keeps running while the module stays in its parent's childMap.
     */
    protected final void shutdown() {
        if (!mLoop.isLoopThread()) {
            Logger.error(TAG, "Check fail due to Should run in Controller loop");
            return;
        }
        mLoop.quit();
        if (parent != null) {
            // Removal is by name, so it removes whatever child is currently stored under this
            // module's name.
            parent.childMap.remove(this.name);
        }
    }

    public final String getName() {
        return name;
    }

    @Override
    public final boolean put(int what, ParamMap params) {
        return mLoop.getDispatcher().put(what, params);
    }

    public boolean put(int what) {
        return put(what, null);
    }

    public boolean putDelayed(int what, long delay, TimeUnit unit) {
        // These overloads tag the delayed message with this module, so remove(what, this) cancels
        // them.
        return putDelayed(what, null, this, delay, unit);
    }

    public boolean putDelayed(int what, ParamMap params, long delay, TimeUnit unit) {
        return putDelayed(what, params, this, delay, unit);
    }

    public boolean postDelayed(Runnable runnable, long delay, TimeUnit unit) {
        // Posts with no name.
        return postDelayed(runnable, null, delay, unit);
    }

    @Override
    public final boolean putDelayed(int what, ParamMap params, Object nameTag, long delay, TimeUnit unit) {
        return mLoop.getDispatcher().putDelayed(what, params, nameTag, delay, unit);
    }

    @Override
    public void remove(int what) {
        mLoop.getDispatcher().remove(what);
    }

    @Override
    public final void remove(int what, Object nameTag) {
        mLoop.getDispatcher().remove(what, nameTag);
    }

    @Override
    public boolean post(Runnable runnable) {
        return mTaskRunner.post(runnable);
    }

    @Override
    public boolean post(Runnable runnable, String name) {
        return mTaskRunner.post(runnable, name);
    }

    @Override
    public boolean postDelayed(Runnable runnable, String name, long delay, TimeUnit unit) {
        return mTaskRunner.postDelayed(runnable, name, delay, unit);
    }

    @Override
    public void remove(Runnable runnable) {
        mTaskRunner.remove(runnable);
    }

}
