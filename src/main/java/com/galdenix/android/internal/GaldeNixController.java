/*
 * Singleton that runs SDK initialization as a chain of messages: init starts an InitThread and
 * posts the prepare step, and each step then posts the next through the handler on that thread:
 * config fetch, module attach, module start, the content provider update, then completion.
 * Registered ActionCallbacks are all notified on the main thread when a run ends in success or
 * error, and the init thread is then stopped. A later init starts over after an error. Other calls
 * use the data manager directly or send values through ContentResolver updates on ProviderUris
 * URIs.
 */
package com.galdenix.android.internal;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welnetra.base.TDLog;
import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.component.MainThreadDispatcher;
import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.BaseUtils;
import com.welnetra.base.util.JsonUtils;
import com.welnetra.base.util.Preconditions;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.SdkBootstrap;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.internal.data.ConfigManager;
import com.galdenix.android.internal.data.DataManager;
import com.galdenix.android.internal.data.RemoteConfig;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.model.StaticResourceResponse;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.statistic.ErrorStatistics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Keep
public class GaldeNixController implements SdkController {

    public static GaldeNixController instance() {
        return InstanceHolder.instance;
    }


    private GaldeNixController() {
    }

    public boolean isSdkInitialized() {
        return mCurrentState == STATE_SUCCESS;
    }

    /**
     * Synchronized so concurrent callers see one state change; the callback is stored before the
     * state checks, so a caller arriving mid-run is notified when the running attempt ends.
     */
    public synchronized void init(Context context, String appKey, ActionCallback callback) {
        if (callback != null) {
            mObservers.add(callback);
        }

        // 已初始化完成，分发回调
        if (mCurrentState == STATE_SUCCESS) {
            // Once the init thread has ended, this goes to the main handler and runs
            // handleInitializeSuccess again, which notifies only the observers waiting now.
            dispatchMsg(MSG_HANDLE_COMPLETE);
            return;
        }

        // 初始化正在进行
        if (mCurrentState == STATE_RUNNING) {
            return;
        }

        mContext = context;
        mAppKey = appKey;

        // These run before the null checks below, so they receive the context exactly as passed.
        AppContextHolder.setContext(context);
        MainThreadDispatcher.init();

        SdkBootstrap.attachContext(mContext);

        // 初始化参数检查
        try {
            Preconditions.checkNotNull(context, "applicationContext");
            Preconditions.checkNotNull(appKey, "applicationKey");
        } catch (Exception e) {
            // With no live init thread, the error is handled on the main handler and every waiting
            // observer gets onFailed.
            dispatchMsg(MSG_HANDLE_ERROR, e);
            return;
        }

        // web进程不执行SDK初始化
        if (AppUtils.getProcessName().endsWith(HYBRID_PROCESS_NAME)) {
            return;
        }

        // Set before the thread starts, so any init call during this run returns early at the
        // running check.
        mCurrentState = STATE_RUNNING;

        // SDK初始化
        mInitThread = new InitThread(String.format("GaldeNixController[%s]", hashCode()));
        mInitThread.start();

        // SDK初始化准备工作
        dispatchMsg(MSG_SDK_PREPARE);
    }

    /**
     * A missing request or empty pid fails at once; otherwise the request waits for
     * initialization, and LoadCreativeCallback then fetches through the data manager.
     */
    public void loadCreative(CreativeRequest request, @NonNull DataActionCallback<PlacementResponse> callback) {
        Preconditions.checkNotNull(callback, "DataActionCallback");

        // 推荐位id检查
        if (request == null || TextUtils.isEmpty(request.pid())) {
            callback.onFailed(new GaldeNixException(new Throwable("placementId is empty!")));
            return;
        }

        registerInitializeCallback(new LoadCreativeCallback(this, request, callback));
    }

    /**
     * When already initialized the callback runs at once on the caller's thread; otherwise it goes
     * through init with the stored context and key, which stay null if init was never called, and
     * is notified later on the main thread.
     */
    public void registerInitializeCallback(@NonNull ActionCallback callback) {
        if (callback == null) {
            return;
        }

        if (isSdkInitialized()) {
            callback.onSucceed();
        } else {
            init(mContext, mAppKey, callback);
        }
    }

    public void showDefaultWeb(Context context) {
        internalShowWeb(context, null);
    }

    public void showWeb(Context context, String url) {
        internalShowWeb(context, url);
    }

    /**
     * Sends the list as JSON through a content provider update only when a data manager exists and
     * holds a valid placement cache; any exception is reported, not thrown.
     */
    public void preLoadCreativeRes(List<StaticResourceResponse> resourceList) {
        try {
            if (mTDDataManager != null && mTDDataManager.hasValidPlacementCache()) {
                Uri uri = ProviderUris.getStaticResourceUri(mContext);
                ContentValues values = new ContentValues();
                values.put("key_static_resource_data", JsonUtils.toJson(resourceList));
                mContext.getContentResolver().update(uri, values, null, null);
            }
        } catch (Exception e) {
            ErrorStatistics.report(e);
        }
    }

    /**
     * Relies on handlePrepare having set mTDDataManager.
     */
    public void requestImageStream(String url, DataActionCallback<InputStream> callback) {
        mTDDataManager.fetchStream(url, callback);
    }

    public void handleAppForeground(Context context) {
        if (context == null) {
            return;
        }

        // Refreshes config only after a successful init and only when the data manager reports the
        // config as expired.
        if (isSdkInitialized() && mTDDataManager != null && mTDDataManager.isConfigExpired()) {
            ConfigManager.getInstance().refreshAsync(true);
        }
    }

    private void dispatchMsg(int message) {
        dispatchMsg(message, null);
    }

    /**
     * The handler is chosen per call, so messages sent after the init thread ends run on the main
     * thread; MSG_HANDLE_ERROR carries its exception in msg.obj.
     */
    private void dispatchMsg(int message, @Nullable Exception exception) {
        Message msg = getDefaultHandler().obtainMessage(message);
        if (exception != null) {
            msg.obj = exception;
        }
        getDefaultHandler().sendMessage(msg);
    }

    // 初始化准备工作
    private void handlePrepare() {
        // Runs on the init thread. DataManager and ConfigManager are set up before the modules are
        // built, and the modules are attached and started in the order they are added here.
        DataManager.init(mContext, mAppKey);
        mTDDataManager = DataManager.getInstance();
        ConfigManager.init(mContext);

        mStartupList.add(new CrashReporterModule(mAppKey));
        mStartupList.add(new StatisticComponent(mAppKey));
        mStartupList.add(new AlchemyInitializer(mAppKey));

        // 尝试获取最新的配置
        ConfigManager.getInstance().fetchConfig(false, new DataActionCallback<RemoteConfig>() {
            @Override
            public void onSucceed(RemoteConfig config) {
                dispatchMsg(MSG_STARTUP_INIT);
            }

            @Override
            public void onFailed(Exception error) {
                dispatchMsg(MSG_HANDLE_ERROR, error);
            }
        });
    }

    // sdk模块初始化
    private void handleStartupInit() {
        // A module that throws is logged and skipped, and the remaining modules still attach.
        for (StartupModule item : mStartupList) {
            try {
                item.attachContext(mContext);
            } catch (Exception e) {
                TDLog.e(e.toString());
            }
        }

        dispatchMsg(MSG_STARTUP_START);
    }

    // sdk模块启动
    private void handleStartupStart() {
        for (StartupModule item : mStartupList) {
            try {
                item.start();
            } catch (Exception e) {
                TDLog.e(e.toString());
            }
        }

        dispatchMsg(MSG_START_API);
    }

    // 调用SDK启动接口
    private void handleStartupApi() {
        // A failure here is only printed and does not stop the refresh or completion that follow.
        try {
            Uri uri = ProviderUris.getConfigUri(mContext);
            ContentValues values = new ContentValues();
            values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
            values.put("key_ga_id", BaseUtils.getGaid());
            values.put("key_app_id", mAppKey);
            mContext.getContentResolver().update(uri, values, "", new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConfigManager.getInstance().refreshAsync(true);

        dispatchMsg(MSG_HANDLE_COMPLETE);
    }

    /**
     * Runs on whichever handler received the error, or directly on the dying init thread when
     * called from InitThread.run.
     */
    private void handleInitializeError(Exception exception) {
        mCurrentState = STATE_ERROR;
        mLastException = exception;
        onInitializeCompleted();
    }

    private void handleInitializeSuccess() {
        mCurrentState = STATE_SUCCESS;
        mLastException = null;
        onInitializeCompleted();
    }

    private void onInitializeCompleted() {
        mStartupList.clear();
        // Cleared so the next run builds its work handler on its own thread's looper.
        mWorkHandler = null;
        // An observer may start a new init from its callback; only this run's thread is stopped.
        final HandlerThread initThread = mInitThread;

        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyObserver(mLastException);
                mMainHandler = null;

                if (initThread != null) {
                    // quitSafely, available from API 18, still delivers messages already due;
                    // older versions use quit, which drops pending messages.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        initThread.quitSafely();
                    } else {
                        initThread.quit();
                    }
                }
            }
        });
    }

    /**
     * Uses the init thread's looper while that thread is alive and the main looper otherwise; the
     * work handler is created once per run, when first needed.
     */
    private Handler getDefaultHandler() {

        if (mInitThread != null && mInitThread.isAlive()) {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(mInitThread.getLooper(), mMsgCallback);
            }
            return mWorkHandler;
        }
        return getMainHandler();
    }

    private Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper(), mMsgCallback);
        }
        return mMainHandler;
    }

    @MainThread
    private synchronized void notifyObserver(Exception exception) {
        for (ActionCallback item : mObservers) {
            // Removed before its call, so a callback that registers again waits for the next run.
            mObservers.remove(item);
            if (exception == null) {
                item.onSucceed();
            } else {
                item.onFailed(exception);
            }
        }
    }

    private void internalShowWeb(Context context, String url) {
        try {
            boolean pageLoadByBrowser = ConfigManager.getInstance().isOpenWithSystemBrowser();
            Uri uri = ProviderUris.getWebUri(context);
            ContentValues values = new ContentValues();
            values.put("key_url", url);
            values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
            values.put("key_is_open_url_with_browser", pageLoadByBrowser);
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            ErrorStatistics.report(e);
        }
    }

    /**
     * Every step handler posts the next message itself; the return value only tells the Handler
     * whether the message was consumed.
     */
    private Handler.Callback mMsgCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            TDLog.d("state:" + msg.what);
            switch (msg.what) {
                case MSG_SDK_PREPARE:
                    handlePrepare();
                    return true;

                case MSG_STARTUP_INIT:
                    handleStartupInit();
                    return true;

                case MSG_STARTUP_START:
                    handleStartupStart();
                    return true;

                case MSG_START_API:
                    handleStartupApi();
                    break;

                case MSG_HANDLE_COMPLETE:
                    handleInitializeSuccess();
                    return true;

                case MSG_HANDLE_ERROR:
                    handleInitializeError((Exception) msg.obj);
                    return true;

                default:
                    TDLog.e("UNKNOWN MSG :" + msg.what);
                    break;
            }
            return false;
        }
    };

    /**
     * The instance is created on the first call to instance(), and class initialization makes sure
     * it is created once.
     */
    private static class InstanceHolder {
        private static final GaldeNixController instance = new GaldeNixController();
    }

    /**
     * Catches exceptions escaping a message handler so they are logged and reported. The thread's
     * loop still ends, and the initialization ends in error.
     */
    private class InitThread extends HandlerThread {
        public InitThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
                TDLog.e(e.toString());
                ErrorStatistics.report(e);
                handleInitializeError(e);
            }
        }
    }

    /**
     * Init stops in any process whose name ends with this suffix.
     */
    private static final String HYBRID_PROCESS_NAME = ":tdWeb";

    private static final int STATE_IDLE = 0;

    private static final int STATE_RUNNING = 1;

    private static final int STATE_SUCCESS = 2;

    private static final int STATE_ERROR = -1;

    private static final int MSG_HANDLE_ERROR = -1;

    private static final int MSG_SDK_PREPARE = 0;

    private static final int MSG_START_API = 1;

    private static final int MSG_STARTUP_INIT = 2;

    private static final int MSG_STARTUP_START = 3;

    private static final int MSG_HANDLE_COMPLETE = 4;

    private final List<StartupModule> mStartupList = new ArrayList<StartupModule>();

    /**
     * Callbacks are deduplicated by equals, and notifyObserver may remove entries while iterating.
     */
    private final Set<ActionCallback> mObservers = new CopyOnWriteArraySet<>();

    private Handler mWorkHandler;

    private Handler mMainHandler;

    private Context mContext;

    private String mAppKey;

    private Exception mLastException;

    /**
     * Volatile because isSdkInitialized reads it from any thread without taking the lock.
     */
    private volatile int mCurrentState = STATE_IDLE;

    private HandlerThread mInitThread;

    /**
     * Package-private so LoadCreativeCallback can reach it; set in handlePrepare.
     */
    DataManager mTDDataManager;

}
