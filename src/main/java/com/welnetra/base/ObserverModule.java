/*
 * Fans out each message that reaches this module's loop to its subscribed observers, in
 * subscription order, until one returns true. Subscription changes are serialized by the instance
 * lock, while delivery reads the copy-on-write list without locking. Each observer gets its own
 * fresh, empty result holder that is dropped once the observer returns. The sender argument is not
 * passed to observers; it only reaches the error handler. The no-argument constructor makes a root
 * module on the UI loop type.
 */
package com.welnetra.base;

import com.welnetra.base.collection.ParamMap;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.task.loop.MessageLoop;
import com.welnetra.base.task.metrics.TaskMetrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverModule extends TaskModule {

    private static final String TAG = "ObserverModule";
    /**
     * Delivery walks a snapshot, so an observer may subscribe or unsubscribe during a message.
     */
    private List<MessageObserver> mObserverList = new CopyOnWriteArrayList<>();

    public ObserverModule() {
        this(null);
    }

    public ObserverModule(TaskModule parent) {
        this(MessageLoop.LoopType.TYPE_UI, parent);
    }

    public ObserverModule(MessageLoop.LoopType loopType, TaskModule parent) {
        // Every instance uses the module name "ObserverModule". Two instances under one parent
        // therefore replace each other in the parent's childMap. The metrics callback discards all
        // events.
        super(loopType, TAG,
                new TaskMetrics() {
                    @Override
                    public void onEvent(String module, String event, int count, int duration) {
                    }

                    @Override
                    public void onEvent(String module, String event, long id) {
                    }

                    @Override
                    public void onError(String module, Throwable throwable) {
                    }
                }, parent);
    }

    /**
     * A null subscriber is ignored, and so is one already present, so an observer is called at
     * most once per message. Holding the lock makes the check and the add one step against other
     * subscribe and unsubscribe calls.
     */
    public synchronized void subscribe(MessageObserver subscriber) {
        if (subscriber == null) {
            return;
        }

        if (mObserverList.contains(subscriber)) {
            return;
        }
        mObserverList.add(subscriber);
    }

    public synchronized void unsubscribe(MessageObserver subscriber) {
        if (subscriber == null || !mObserverList.contains(subscriber)) {
            return;
        }

        mObserverList.remove(subscriber);
    }

    /**
     * Null is never added, so a null argument yields false.
     */
    public synchronized boolean isRegistered(MessageObserver subscriber) {
        return mObserverList.contains(subscriber);
    }

    @Override
    public void handleMessage(int what, ParamMap params, Object from) {
        // An exception from any observer ends delivery: later observers miss this message, and the
        // error goes to handleError.
        try {
            // stops at the first observer that reports the message as handled
            for (MessageObserver subscriber : mObserverList) {
                // Anything an observer writes into the result holder is lost, because the holder
                // is not kept after the call.
                if (subscriber.handleMessage(what, params, ParamMap.create())) {
                    break;
                }
            }
        } catch (Exception e) {
            handleError(what, params, from, e);
        }
    }


    @Override
    public void handleError(int what, ParamMap params, Object from, Throwable throwable) {
        // Only the message code and the throwable's toString are logged; the params, the sender
        // and the stack trace are not.
        Logger.error(TAG, String.format("handle message error, event[%d], msg[%s]", what, throwable.toString()));
    }
}
