/*
 * Creates MessageLoops backed by an Android Handler. TYPE_UI uses the main looper; any other type
 * starts its own named HandlerThread. The loop is its own TaskDispatcher and wraps each queued
 * message in a Runnable that calls the sink. Throwables go to handleError and metrics, and quit
 * stops only loops that own their thread.
 */
package com.welnetra.base.task.loop;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.welnetra.base.collection.ParamMap;
import com.welnetra.base.task.MessageSink;
import com.welnetra.base.task.TaskDispatcher;
import com.welnetra.base.task.metrics.TaskMetrics;

import java.util.concurrent.TimeUnit;

/**
 * Builds message loops: TYPE_UI on the main looper, TYPE_DEFAULT on a HandlerThread of its own.
 */
public final class LoopFactory {

    public static MessageLoop create(MessageLoop.LoopType type, String name, MessageSink sink, TaskMetrics metrics) {
        Looper looper;
        if (type == MessageLoop.LoopType.TYPE_UI) {
            looper = Looper.getMainLooper();
        } else {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            // getLooper waits until the new thread has prepared its looper, so the Handler always
            // receives a live looper.
            looper = thread.getLooper();
        }
        return new HandlerLoop(looper, name, sink, metrics);
    }

    private static final class HandlerLoop extends Handler implements MessageLoop, TaskDispatcher {
        private final String name;
        private final MessageSink sink;
        private final TaskMetrics metrics;

        HandlerLoop(Looper looper, String name, MessageSink sink, TaskMetrics metrics) {
            super(looper);
            this.name = name;
            this.sink = sink;
            this.metrics = metrics;
        }

        /**
         * Each message runs as its own callback, carrying its params; what and the name tag stay on
         * the Message so that removeMessages finds it.
         */
        private Message obtain(final int what, final ParamMap params, final Object nameTag) {
            // A Message with a callback runs that Runnable on dispatch, so Handler.handleMessage
            // is never used here.
            Message message = Message.obtain(this, new Runnable() {
                @Override
                public void run() {
                    try {
                        sink.handleMessage(what, params, nameTag);
                    } catch (Throwable e) {
                        sink.handleError(what, params, nameTag, e);
                        if (metrics != null) {
                            metrics.onError(name, e);
                        }
                    }
                }
            });
            // Set only so that removeMessages can match the message; dispatch runs the callback
            // instead.
            message.what = what;
            message.obj = nameTag;
            return message;
        }

        @Override
        public TaskDispatcher getDispatcher() {
            return this;
        }

        @Override
        public boolean isLoopThread() {
            return Looper.myLooper() == getLooper();
        }

        @Override
        public void quit() {
            // The main looper is never quit, so quit on a TYPE_UI loop does nothing.
            if (getLooper() != Looper.getMainLooper()) {
                // quitSafely runs the messages already due and drops the ones scheduled later.
                getLooper().quitSafely();
            }
        }

        @Override
        public boolean put(int what, ParamMap params) {
            return sendMessage(obtain(what, params, null));
        }

        @Override
        public boolean putDelayed(int what, ParamMap params, Object nameTag, long delay, TimeUnit unit) {
            // Scheduled on uptime, so deep sleep does not count: a delay of 2 SECONDS runs after
            // about 2000 ms of uptime.
            return sendMessageAtTime(obtain(what, params, nameTag),
                    SystemClock.uptimeMillis() + unit.toMillis(delay));
        }

        @Override
        public void remove(int what) {
            removeMessages(what);
        }

        @Override
        public void remove(int what, Object nameTag) {
            // Handler compares the tag by identity, so pass the same object that was given to
            // putDelayed.
            removeMessages(what, nameTag);
        }
    }
}
