/*
 * Appends queued strings to a work file on a serial background executor and moves that file into a
 * stash directory when a roll is requested or the subclass signals one. load(), write() and roll()
 * subscribe to the service controller and start a state machine in doLoop. Each handler sets
 * mNextState and returns a code: 0 continues, 1 means work was handed to the executor, 2 means a
 * roll happened after a write, and -1 means nothing was done or a file couldn't be opened.
 * Background runnables resume the loop through postLooperEvent, and STATE_COMPLETE unsubscribes.
 * load() must finish before write() accepts data.
 */
package com.welnetra.base.data;

import android.support.annotation.NonNull;

import com.welnetra.base.MessageObserver;
import com.welnetra.base.ObserverModule;
import com.welnetra.base.collection.ParamMap;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.debug.Preconditions;
import com.welnetra.base.events.LoopEvent;
import com.welnetra.base.thread.SerialExecutor;
import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import okio.BufferedSink;
import okio.Okio;

public abstract class RollingFileCache extends ServiceControllerHolder implements MessageObserver {
    protected final static SerialExecutor SERIAL_EXECUTOR = SerialExecutor.DEFAULT;
    private final static int MSG_ID_LOAD_COMPLETE = 5001;
    private final static int MSG_ID_ROLL_COMPLETE = 5002;
    private final static int MSG_ID_WRITE_COMPLETE = 5003;
    private final static int MSG_ID_CHANGE_STATE = 5004;
    private final int STATE_NONE = 0;
    private final int STATE_LOAD_PREPARE = 1;
    private final int STATE_DO_LOAD = 2;
    private final int STATE_LOAD_COMPLETE = 3;
    private final int STATE_WRITE_PREPARE = 4;
    private final int STATE_DO_WRITE = 5;
    private final int STATE_ROLL_AFTER_WRITE = 6;
    private final int STATE_WRITE_COMPLETE = 7;
    private final int STATE_ROLL_PREPARE = 8;
    private final int STATE_DO_ROLL = 9;
    private final int STATE_ROLL_COMPLETE = 10;
    private final int STATE_COMPLETE = 11;
    private final String mWorkPath;
    private final String mStashPath;
    private final String mFileNamePrefix;
    /**
     * Filled by write() on the caller's thread and drained by the write runnable on the executor,
     * hence a concurrent queue.
     */
    private final ConcurrentLinkedQueue<String> mPendingWriteData;
    private final static String TAG = RollingFileCache.class.getSimpleName();
    private File mWorkFile;
    private BufferedSink mWorkSink;
    /**
     * A sticky roll request. It is set by write(data, true), roll() and handleRollPrepare, and
     * cleared only in handleRollComplete, so a roll asked for during a write runs once the queue
     * is drained.
     */
    private volatile boolean mForceRoll;
    private boolean mLoaded;
    /**
     * doLoop resets this to STATE_NONE before each handler runs, so a handler that sets no next
     * state ends the loop.
     */
    private int mNextState;

    protected RollingFileCache(@NonNull String fileNamePrefix, @NonNull String workPath, @NonNull String stashPath) {
        mPendingWriteData = new ConcurrentLinkedQueue<>();
        mFileNamePrefix = fileNamePrefix;
        mWorkPath = workPath;
        mStashPath = stashPath;
    }

    private static BufferedSink createSink(File file) {
        if (file == null) return null;
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(new FileOutputStream(file, true)));
        } catch (FileNotFoundException e) {
        }
        return sink;
    }

    /**
     * Runs handlers back to back until one returns 1 or none sets a next state. The *_COMPLETE
     * handlers take the previous result as input, and the others require it to be 0. For example,
     * in a write pass WRITE_PREPARE returns 0 and DO_WRITE returns 1, which stops the loop; the
     * runnable later resumes it at ROLL_AFTER_WRITE or WRITE_COMPLETE.
     */
    private int doLoop(int result) {
        do {
            int state = mNextState;
            mNextState = STATE_NONE;
            switch (state) {
                case STATE_LOAD_PREPARE:
                    Preconditions.checkState(result == 0);
                    result = handleLoadPrepare();
                    break;
                case STATE_DO_LOAD:
                    Preconditions.checkState(result == 0);
                    result = handleDoLoad();
                    break;
                case STATE_LOAD_COMPLETE:
                    result = handleLoadComplete(result);
                    break;
                case STATE_WRITE_PREPARE:
                    Preconditions.checkState(result == 0);
                    result = handleWritePrepare();
                    break;
                case STATE_DO_WRITE:
                    Preconditions.checkState(result == 0);
                    result = handleDoWrite();
                    break;
                case STATE_ROLL_AFTER_WRITE:
                    Preconditions.checkState(result == 0);
                    result = handleRollAfterWrite();
                    break;
                case STATE_WRITE_COMPLETE:
                    result = handleWriteComplete(result);
                    break;
                case STATE_ROLL_PREPARE:
                    Preconditions.checkState(result == 0);
                    result = handleRollPrepare();
                    break;
                case STATE_DO_ROLL:
                    Preconditions.checkState(result == 0);
                    result = handleDoRoll();
                    break;
                case STATE_ROLL_COMPLETE:
                    result = handleRollComplete(result);
                    break;
                case STATE_COMPLETE:
                    result = handleComplete(result);
                    break;
                default:
                    Preconditions.checkState(false);
                    break;
            }
        } while (result != 1 && mNextState != STATE_NONE);
        return result;
    }

    private int handleLoadPrepare() {
        mWorkSink = null;
        mWorkFile = null;
        mNextState = STATE_DO_LOAD;
        return 0;
    }

    private int handleDoLoad() {
        SERIAL_EXECUTOR.execute(mDoLoadRunnable);
        return 1;
    }

    /**
     * Runs on the executor. It creates both directories, lists files in the work path that match
     * the prefix, lets the subclass pick the work file (null is allowed) and opens that file for
     * appending.
     */
    private final Runnable mDoLoadRunnable = new Runnable() {
        @Override
        public void run() {
            FileUtils.ensureDirectory(mWorkPath);
            FileUtils.ensureDirectory(mStashPath);
            FilenameFilter filter = new PrefixFilenameFilter(mFileNamePrefix);
            File[] files = new File(mWorkPath).listFiles(filter);
            mWorkFile = onWorkFilesLoaded(files);
            mWorkSink = createSink(mWorkFile);
            // A file that can't be opened is not kept, so the first write creates a new one.
            if (mWorkSink == null) mWorkFile = null;
            postLooperEvent(new LoopEvent(RollingFileCache.this, STATE_LOAD_COMPLETE, 0));
        }
    };

    private int handleLoadComplete(int result) {
        mLoaded = true;
        postDataEvent(MSG_ID_LOAD_COMPLETE);
        mNextState = STATE_COMPLETE;
        return result;
    }

    private int handleWritePrepare() {
        // An empty queue goes straight to WRITE_COMPLETE with -1, which ends the pass without
        // touching any file.
        boolean data = !mPendingWriteData.isEmpty();
        mNextState = data ? STATE_DO_WRITE : STATE_WRITE_COMPLETE;
        return data ? 0 : -1;
    }

    private int handleDoWrite() {
        SERIAL_EXECUTOR.execute(mDoWriteRunnable);
        return 1;
    }

    private final Runnable mDoWriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWorkSink == null) {
                Preconditions.checkState(mWorkFile == null);
                // A new work file is named prefix, instance tag and current time in milliseconds,
                // joined by hyphens, so it matches the prefix filter used at load.
                mWorkFile = new File(mWorkPath, mFileNamePrefix + "-"
                  + AppUtils.instanceTag() + "-" + System.currentTimeMillis());
                mWorkSink = createSink(mWorkFile);
                if (mWorkSink == null) mWorkFile = null;
            }
            boolean result = mWorkSink != null;
            if (result) {
                // Each item is removed from the queue before it is written, so an item that fails
                // to write is not retried.
                while (!mPendingWriteData.isEmpty()) {
                    try {
                        mWorkSink.writeUtf8(mPendingWriteData.poll());
                    } catch (Exception e) {
                    }
                }
                try {
                    mWorkSink.flush();
                } catch (Exception e) {
                }
                // The size counts the bytes on disk plus anything still buffered. If flush failed
                // with 100 bytes left in a 4096-byte file, the subclass sees 4196.
                long total = mWorkFile.length();
                total += mWorkSink.buffer().size();
                // A true return makes the loop treat the work file as rolled and forget it,
                // without closing or stashing it here.
                result = onWorkFileWrote(total);
            }
            // A work file that can't be opened ends the pass with -1, which drops the queued data.
            postLooperEvent(new LoopEvent(RollingFileCache.this,
                    result ? STATE_ROLL_AFTER_WRITE : STATE_WRITE_COMPLETE, mWorkSink != null ? 0 : -1));
        }
    };

    /**
     * Returns 2 so handleWriteComplete knows MSG_ID_ROLL_COMPLETE has already gone out and skips
     * MSG_ID_WRITE_COMPLETE.
     */
    private int handleRollAfterWrite() {
        onDataRolled();
        mNextState = STATE_WRITE_COMPLETE;
        return 2;
    }

    private int handleWriteComplete(int result) {
        int nextState;
        if (result == 0 || result == 2) {
            if (!mPendingWriteData.isEmpty()) {
                nextState = STATE_WRITE_PREPARE;
            } else if (mForceRoll) {
                nextState = STATE_ROLL_PREPARE;
                // ROLL_PREPARE requires 0, so a 2 left over from a roll after a write is reset
                // before moving on.
                result = 0;
            } else {
                nextState = STATE_COMPLETE;
                if (result == 0) {
                    postDataEvent(MSG_ID_WRITE_COMPLETE);
                }
            }
        } else {
            // A -1 reaches here from an empty queue or a work file that couldn't be opened.
            // Anything still queued is discarded, and a pending roll request stays set for a later
            // pass.
            mPendingWriteData.clear();
            nextState = STATE_COMPLETE;
        }
        mNextState = nextState;
        return result;
    }

    private int handleRollPrepare() {
        mForceRoll = true;
        // With no work file there is nothing to move, so ROLL_COMPLETE receives -1 and skips
        // onDataRolled.
        boolean data = mWorkFile != null;
        mNextState = data ? STATE_DO_ROLL : STATE_ROLL_COMPLETE;
        return data ? 0 : -1;
    }

    private int handleDoRoll() {
        SERIAL_EXECUTOR.execute(mDoRollRunnable);
        return 1;
    }

    /**
     * Lets the subclass act first, then closes the sink and moves the work file to the stash
     * directory.
     */
    private final Runnable mDoRollRunnable = new Runnable() {
        @Override
        public void run() {
            onWorkFileRoll();
            stash();
            postLooperEvent(new LoopEvent(RollingFileCache.this, STATE_ROLL_COMPLETE, 0));
        }
    };

    private int handleRollComplete(int result) {
        // The request is cleared whether or not a file was moved, and writing resumes if data
        // arrived during the roll.
        mForceRoll = false;
        if (result == 0) {
            onDataRolled();
        }
        mNextState = !mPendingWriteData.isEmpty() ? STATE_WRITE_PREPARE : STATE_COMPLETE;
        return result;
    }

    /**
     * Sets no next state, so the loop stops here after unsubscribing.
     */
    private int handleComplete(int result) {
        serviceController().unsubscribe(this);
        return result;
    }

    /**
     * Drops the references without closing the sink, so the next write creates a fresh work file.
     */
    private void onDataRolled() {
        mWorkFile = null;
        mWorkSink = null;
        postDataEvent(MSG_ID_ROLL_COMPLETE);
    }

    private void postDataEvent(int what) {
        ObserverModule controller = mServiceController;
        if (controller != null) {
            // Sends this cache under key 2001. Nothing is sent when no controller is bound.
            controller.put(what, ParamMap.createWith(2001, this));
        }
    }

    private void prepareLoop(int state, int data) {
        mNextState = state;
        doLoop(data);
    }

    /**
     * The LoopEvent decides whether to resume inline on the current thread or to go through the
     * controller as MSG_ID_CHANGE_STATE under key 1001. With no controller bound, the event is
     * dropped and the loop stays stopped.
     */
    private void postLooperEvent(LoopEvent event) {
        if (!event.shouldPost()) {
            prepareLoop(event.state(), event.result());
        } else {
            ObserverModule controller = mServiceController;
            if (controller != null) {
                controller.put(MSG_ID_CHANGE_STATE, ParamMap.createWith(1001, event));
            }
        }
    }

    public boolean loaded() { return mLoaded; }

    public void load() {
        // Subscribing comes first so that posted resume events reach handleMessage.
        serviceController().subscribe(this);
        postLooperEvent(new LoopEvent(this, STATE_LOAD_PREPARE, 0));
    }

    /*
     *
     *  return the "work file" or "current file" or "active file", a.k.a
     *  where the incoming data going to, if this file has data then it will be rolled later. It's
     *  a null at first load or all data were rolled or dropped.
     *
     * */
    protected abstract File onWorkFilesLoaded(File[] files);

    /**
     * Moves the file by renaming it into the stash directory under the same name. A failed rename
     * is only logged and leaves the file in the work directory.
     */
    protected void stash(@NonNull File file) {
        Preconditions.checkState(!AppUtils.isMainThread());
        File target = new File(mStashPath, file.getName());
        if (!file.renameTo(target)) {
            Logger.logFormat(TAG, "Cannot move file[%s] to stash[%s]", file.getName(), mStashPath);
        }
    }

    /**
     * Closes the sink and moves the current work file, but leaves mWorkFile and mWorkSink pointing
     * at it; handleRollComplete clears them afterwards.
     */
    protected void stash() {
        Preconditions.checkState(!AppUtils.isMainThread());
        if (mWorkSink != null) IoUtils.closeQuietly(mWorkSink);
        if (mWorkFile != null) {
            stash(mWorkFile);
        }
    }

    protected void drop(@NonNull File file) {
        Preconditions.checkState(!AppUtils.isMainThread());
        if (!file.delete()) {
            Logger.logFormat(TAG, "Cannot delete file[%s]", file.getName());
        }
    }

    /**
     * Closes the sink and deletes the current work file. A null work file fails the precondition,
     * and the references are not cleared here.
     */
    protected void drop() {
        Preconditions.checkState(!AppUtils.isMainThread());
        if (mWorkSink != null) IoUtils.closeQuietly(mWorkSink);
        Preconditions.checkState(mWorkFile != null);
        if (mWorkFile != null) {
            drop(mWorkFile);
        }
    }

    /**
     * Called on the executor after each write pass with the work file's size in bytes.
     */
    protected abstract boolean onWorkFileWrote(long bytes);

    public boolean write(String data) { return write(data, false); }

    public boolean write(String data, boolean forceRoll) {
        // Until load has completed, this returns false and queues nothing. forceRoll can only
        // switch the roll request on, never off.
        if (!mLoaded) return false;
        mPendingWriteData.add(data);
        if (!mForceRoll) mForceRoll = forceRoll;
        serviceController().subscribe(this);
        postLooperEvent(new LoopEvent(this, STATE_WRITE_PREPARE, 0));
        return true;
    }

    public List<File> listStashedFiles() {
        Preconditions.checkState(!AppUtils.isMainThread(), "should not invoke on ui thread");
        File[] files = new File(mStashPath).listFiles(new PrefixFilenameFilter(mFileNamePrefix));
        // Returns null when the stash directory can't be listed. Arrays.asList gives a fixed-size
        // list backed by the array.
        return files != null ? Arrays.asList(files) : null;
    }

    /**
     * Called on the executor just before stash() closes and moves the work file.
     */
    protected abstract void onWorkFileRoll();

    /**
     * Even with no work file, this runs a pass that only clears the request.
     */
    public void roll() {
        mForceRoll = true;
        serviceController().subscribe(this);
        postLooperEvent(new LoopEvent(this, STATE_ROLL_PREPARE, 0));
    }

    @Override
    public boolean handleMessage(int messageId, ParamMap data, ParamMap extras) {
        switch (messageId) {
            case MSG_ID_CHANGE_STATE:
                LoopEvent event = data.getOrDefault(1001, null);
                if (event == null) return false;
                // Events owned by another cache are left unhandled and reported as false.
                if (!event.isOwnedBy(this)) return false;
                prepareLoop(event.state(), event.result());
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Null before load finishes, after a roll, or when no file could be opened.
     */
    protected File workFile() { return mWorkFile; }

    /**
     * Matches on name prefix only, and is used for both the work directory and the stash
     * directory.
     */
    private static class PrefixFilenameFilter implements FilenameFilter {
        private final String prefix;
        public PrefixFilenameFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, @NonNull String filename) {
            return filename.startsWith(prefix);
        }
    }

}
