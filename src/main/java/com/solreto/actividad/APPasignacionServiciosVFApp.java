package com.solreto.actividad;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solreto.Servicios.R;

import java.util.HashMap;

/**
 * Aplicación para asignación de servicios.
 */
public class APPasignacionServiciosVFApp extends Application {

    /**
     * Trackers de Google Analytics disponibles en la app.
     */
    public enum TrackerName {
        /**
         * The tracker IDs are map keys; each one gets at most one Tracker per application
         * instance.
         */
        APP_TRACKER, // El seguimiento del tracker realizado en la app
        GLOBAL_TRACKER, // El seguimiento del tracker a través de todas las apps de Google.
        ECOMMERCE_TRACKER, // Tracker usado para realizar pruebas de comercio electrónico
    }

    // Trackers ya creados, uno por cada TrackerName solicitado
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads asking for the same ID cannot both create a Tracker and
     * overwrite each other in the map.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.GLOBAL_TRACKER) {
                // Only GLOBAL_TRACKER uses the global config; APP_TRACKER and ECOMMERCE_TRACKER
                // both get the ecommerce config, each as its own Tracker.
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
