/*
 * Builds offer events that add offer-specific fields to the same ActionEvent that StatisticEvent
 * reports. Each setter adds one field and returns this, so calls can be chained before report().
 */
package com.galdenix.android.statistic.model;

public class OfferEvent extends StatisticEvent {

    public OfferEvent(String eventLevel, String category, String action) {
        super(eventLevel, category, action);
    }

    public static OfferEvent create(String eventLevel, String category, String action) {
        return new OfferEvent(eventLevel, category, action);
    }

    /**
     * The three setters return OfferEvent rather than StatisticEvent, so offer fields can follow
     * one another in a chain; setCode and the other inherited setters return StatisticEvent.
     */
    public OfferEvent setPid(String pid) {
        params.addField("pid", pid);
        return this;
    }

    public OfferEvent setOfferId(String offerId) {
        params.addField("offerId", offerId);
        return this;
    }

    public OfferEvent setTid(String tid) {
        params.addField("tid", tid);
        return this;
    }
}
