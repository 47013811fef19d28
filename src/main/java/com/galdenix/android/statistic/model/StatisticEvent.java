/*
 * Builds one analytics event and hands it to StatisticManager. The constructor stores a level
 * string and starts an ActionEvent from the category and action. The setters add fields to that
 * event, and report() uses the level to pick the model class that receives it.
 */
package com.galdenix.android.statistic.model;

import com.welnetra.analytics.StatisticManager;
import com.welnetra.analytics.impl.ActionEvent;
import com.galdenix.android.statistic.ErrorStatistics;

import java.util.Map;

public class StatisticEvent {

    private String eventLevel;

    /**
     * This field is public, so callers and subclasses can add fields directly as well as through
     * the setters.
     */
    public ActionEvent params;

    public StatisticEvent(String eventLevel, String category, String action) {
        this.eventLevel = eventLevel;
        params = new ActionEvent(category, action);
    }

    public static StatisticEvent create(String eventLevel, String category, String action) {
        return new StatisticEvent(eventLevel, category, action);
    }

    public StatisticEvent setCode(String code) {
        params.addField("code", code);
        return this;
    }

    public StatisticEvent setMsg(String msg) {
        params.addField("msg", msg);
        return this;
    }

    public StatisticEvent setExtras(Map<String, String> map) {
        params.addFields(map);
        return this;
    }

    public StatisticEvent report() {
        String type;

       // With no level, nothing is sent and the builder comes back unchanged.
       if (eventLevel == null) {
            return this;
        }

        // For example, "EVENT_LEVEL_BUSINESS" sends to EVBusinessData. "EVENT_LEVEL_COMMON" and
        // any unknown level both send to EVProductData.
        switch (eventLevel){
            case "EVENT_LEVEL_CORE":
                type = CommonEvent.class.getName();
                break;
            case "EVENT_LEVEL_BUSINESS":
                // Only business events are marked as sent before they are pegged.
                params.setSent(true);
                type = EVBusinessData.class.getName();
                break;
            case "EVENT_LEVEL_COMMON":
                type = EVProductData.class.getName();
                break;
            default:
                type = EVProductData.class.getName();
        }

        // Any exception from pegging goes to ErrorStatistics instead of reaching the caller, so
        // report() always returns this.
        try {
            StatisticManager.getInstance().peg(type, params);
        } catch (Exception e) {
            ErrorStatistics.report(e);
        }
        return this;
    }
}
