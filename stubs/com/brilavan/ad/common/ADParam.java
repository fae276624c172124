/*
 * Host replacement: the host framework's ad position parameters. It keeps the position's settings
 * and the status, results and events that the agents report, for ADManager, AutoTestParam and
 * tests to read.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.core.kinetic.autotest.AutoTestParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ADParam implements Serializable {

    public enum EVENTStatus {SHOW, CLOSE, CLICKED, LOADFAIL}

    public enum Status {IDLE, LOADED, LOADFAIL, OPENED, CLOSED}

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final List<String> SPLASH_TRACKS = Collections.synchronizedList(new ArrayList<>());

    private final HashMap<String, String> values;
    private final int id;
    private Status status = Status.IDLE;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Settings by key: "id" (a number, else one is given), "name", "type", "openType", "code", ... */
    public ADParam(HashMap<String, String> values) {
        this.values = new HashMap<>(values);
        String givenId = this.values.get("id");
        id = TextUtils.isEmpty(givenId) ? NEXT_ID.getAndIncrement() : Integer.parseInt(givenId);
        ADManager.getInstance().addADParam(this);
    }

    /** Records a splash event that has no param of its own to report to. */
    public static void splashTrack(String platform, EVENTStatus status, String code) {
        SPLASH_TRACKS.add(platform + ":" + status + ":" + code);
    }

    public static List<String> getSplashTracks() {
        return SPLASH_TRACKS;
    }

    public int getId() {
        return id;
    }

    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public String getCode() {
        return getValue("code");
    }

    public String getType() {
        return getValue("type");
    }

    public String getOpenType() {
        return getValue("openType");
    }

    public int getSubstyle() {
        String substyle = getValue("substyle");
        return substyle.isEmpty() ? 0 : Integer.parseInt(substyle);
    }

    public Status getStatus() {
        return status;
    }

    /** Every report in order, e.g. "loadSuccess", "openFail:10001:no fill", "tj:1:1". */
    public List<String> getEvents() {
        return events;
    }

    void event(String event) {
        events.add(event);
    }

    public void setStatusLoadSuccess() {
        status = Status.LOADED;
        event("loadSuccess");
    }

    public void setStatusLoadFail() {
        setStatusLoadFail("", "");
    }

    public void setStatusLoadFail(String code, String msg) {
        status = Status.LOADFAIL;
        event("loadFail:" + code + ":" + msg);
    }

    public void setStatusOpened() {
        status = Status.OPENED;
        event("opened");
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
        event("closed");
    }

    public void openSuccess() {
        event("openSuccess");
        AutoTestParam.onOpenResult(this, true);
    }

    public void openFail() {
        openFail("", "");
    }

    public void openFail(String code, String msg) {
        event("openFail:" + code + ":" + msg);
        AutoTestParam.onOpenResult(this, false);
    }

    public void onADShow() {
        event("show");
    }

    public void onClicked() {
        event("clicked");
    }

    public void onDataLoaded() {
        event("dataLoaded");
    }

    /** The position's settings, as the autotest endpoint reports them. */
    public HashMap<String, String> getValues() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return "ADParam" + values;
    }
}
