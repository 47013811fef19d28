package com.welnetra.analytics;

import android.os.Handler;
import android.os.Looper;

import com.welnetra.analytics.impl.ActionEvent;
import com.welnetra.analytics.impl.UploadDelegate;
import com.welnetra.analytics.model.EventDataModel;
import com.welnetra.base.MessageObserver;
import com.welnetra.base.ObserverModule;
import com.welnetra.base.collection.ParamMap;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.JsonUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Writes events into their models and uploads what the models roll. Models are created on first
 * use, all on one controller; work happens on the main thread, uploads on the controller's workers.
 */
public final class StatisticManager implements MessageObserver {
    private static final String TAG = "StatisticManager";
    private static final int MSG_ID_LOAD_COMPLETE = 5001;
    private static final int MSG_ID_ROLL_COMPLETE = 5002;
    private static final int MSG_ID_WRITE_COMPLETE = 5003;
    private static final int PARAM_CACHE = 2001;

    private static final StatisticManager INSTANCE = new StatisticManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, EventDataModel> models = new HashMap<>();
    /**
     * Lines waiting for a model that is loading or writing; a model is busy while it has an entry.
     */
    private final Map<EventDataModel, List<String>> pending = new HashMap<>();
    private ObserverModule controller;

    private volatile String uploadUrl;
    private volatile String appKey;
    private volatile String countryCode;

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    private StatisticManager() {
    }

    public void setUploadConfig(String uploadUrl, String appKey, String countryCode) {
        this.uploadUrl = uploadUrl;
        this.appKey = appKey;
        this.countryCode = countryCode;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Writes the event into the model of that class name. Never throws: a model that can't be made
     * drops the event with a log line.
     */
    public void peg(final String modelClassName, final ActionEvent event) {
        final String line = JsonUtils.toJson(event) + "\n";
        if (AppUtils.isMainThread()) {
            write(modelClassName, line);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    write(modelClassName, line);
                }
            });
        }
    }

    private void write(String modelClassName, String line) {
        try {
            EventDataModel model = models.get(modelClassName);
            if (model == null) {
                model = create(modelClassName);
                models.put(modelClassName, model);
                pending.put(model, new ArrayList<String>());
                model.load();
            }
            List<String> waiting = pending.get(model);
            if (waiting != null) {
                waiting.add(line);
            } else {
                pending.put(model, new ArrayList<String>());
                model.write(line);
            }
        } catch (Throwable e) {
            Logger.error(TAG, "peg failed: " + e);
        }
    }

    private EventDataModel create(String modelClassName) throws Exception {
        Constructor<?> constructor = Class.forName(modelClassName).getDeclaredConstructor();
        constructor.setAccessible(true);
        EventDataModel model = (EventDataModel) constructor.newInstance();
        if (controller == null) {
            controller = new ObserverModule();
            controller.subscribe(this);
        }
        model.bindServiceController(controller);
        return model;
    }

    /**
     * A model that finished loading or writing takes the lines that waited, in one write, so that
     * its writes never overlap. Returns true for its own messages, so no observer runs after a
     * model it just subscribed.
     */
    @Override
    public boolean handleMessage(int what, ParamMap params, ParamMap resultHolder) {
        if (what != MSG_ID_LOAD_COMPLETE && what != MSG_ID_ROLL_COMPLETE && what != MSG_ID_WRITE_COMPLETE) {
            return false;
        }
        final EventDataModel model = params.get(PARAM_CACHE);
        List<String> waiting = pending.remove(model);
        if (waiting != null && !waiting.isEmpty()) {
            StringBuilder lines = new StringBuilder();
            for (String line : waiting) {
                lines.append(line);
            }
            pending.put(model, new ArrayList<String>());
            model.write(lines.toString());
        }
        if (what == MSG_ID_ROLL_COMPLETE) {
            controller.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upload(model);
                }
            }, "upload", model.getUploadDelay(), TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /**
     * Uploads each stashed file and deletes the ones accepted; the rest wait for the next roll.
     */
    private void upload(EventDataModel model) {
        synchronized (model) {
            try {
                List<File> files = model.listStashedFiles();
                if (files == null || files.isEmpty()) {
                    return;
                }
                UploadDelegate delegate = model.getUploadDelegateClass().newInstance();
                for (File file : files) {
                    if (delegate.upload(file)) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "upload failed: " + e);
            }
        }
    }
}
