/*
 * Stand-in for Adobe's ADMS_Measurement (app measurement): sends nothing; it records each hit
 * (track() or trackLink()) with the variables set since the last clearVars, readable through
 * getHits(). A hit is a map: "type" ("track" or "link"), "reportSuiteIDs", the link's "linkURL",
 * "linkType" and "linkName", and the variables as "events", "appState", "channel", "propN",
 * "eVarN" and "hierN". Setting a variable to null unsets it.
 */
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ADMS_Measurement {

    private static ADMS_Measurement sSharedInstance;

    private final Map<String, String> mVars = new LinkedHashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mReportSuiteIDs;
    private String mTrackingServer;
    private boolean mSSL;
    private boolean mDebugLogging;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new ADMS_Measurement();
        }
        return sSharedInstance;
    }

    public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        mReportSuiteIDs = reportSuiteIDs;
        mTrackingServer = trackingServer;
    }

    public synchronized void setReportSuiteIDs(String reportSuiteIDs) {
        mReportSuiteIDs = reportSuiteIDs;
    }

    public synchronized void setSSL(boolean ssl) {
        mSSL = ssl;
    }

    public synchronized void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    /**
     * Nothing is sent in the background, so there is nothing to stop.
     */
    public void stopActivity() {
    }

    public synchronized void clearVars() {
        mVars.clear();
    }

    public void setAppState(String appState) {
        setVar("appState", appState);
    }

    public void setChannel(String channel) {
        setVar("channel", channel);
    }

    public void setHier(int index, String hier) {
        setVar("hier" + index, hier);
    }

    public void setEvents(String events) {
        setVar("events", events);
    }

    public void setProp(int index, String prop) {
        setVar("prop" + index, prop);
    }

    public void setEvar(int index, String evar) {
        setVar("eVar" + index, evar);
    }

    public synchronized void track() {
        Map<String, String> hit = newHit("track");
        hit.putAll(mVars);
        mHits.add(hit);
    }

    /**
     * The entries of the two tables, when given, are recorded with the hit after the variables.
     */
    public synchronized void trackLink(String linkURL, String linkType, String linkName,
            Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        Map<String, String> hit = newHit("link");
        hit.put("linkURL", linkURL);
        hit.put("linkType", linkType);
        hit.put("linkName", linkName);
        hit.putAll(mVars);
        putAll(hit, contextData);
        putAll(hit, variables);
        mHits.add(hit);
    }

    /**
     * Test only: every hit recorded so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }

    private synchronized void setVar(String name, String value) {
        if (value == null) {
            mVars.remove(name);
        } else {
            mVars.put(name, value);
        }
    }

    private static void putAll(Map<String, String> hit, Hashtable<String, Object> table) {
        if (table != null) {
            for (Map.Entry<String, Object> entry : table.entrySet()) {
                hit.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    private Map<String, String> newHit(String type) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("type", type);
        hit.put("reportSuiteIDs", mReportSuiteIDs);
        return hit;
    }
}
