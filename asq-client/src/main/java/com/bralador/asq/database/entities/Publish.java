/*
 * Publication record pairing a name with a timestamp, plus the time of the last call, an update
 * counter and an update-available flag. Both timestamps pass through
 * TemporalUtils.safeCopyOfTimestamp in their getters and setters.
 */
package com.bralador.asq.database.entities;

import com.bralador.asq.utils.TemporalUtils;

import java.io.Serializable;
import java.sql.Timestamp;

public class Publish implements Serializable {

    private static final long serialVersionUID = 2188374469439465252L;

    private String name;
    private java.sql.Timestamp ts;
    private java.sql.Timestamp lastCall;
    private Integer numberUpdates;
    private Boolean updateAvailable;

    /**
     * Leaves every field null, including numberUpdates and updateAvailable.
     */
    public Publish() {
    }

    /**
     * Stamps lastCall with the current system time and starts with zero updates and no update
     * available; ts is stored as passed, without the helper that setTs uses.
     */
    public Publish(String name, Timestamp ts) {
        this.name = name;
        this.ts = ts;
        this.lastCall = new Timestamp(System.currentTimeMillis());
        this.numberUpdates = 0;
        this.updateAvailable = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getTs() {
        return TemporalUtils.safeCopyOfTimestamp(this.ts);
    }

    public void setTs(Timestamp ts) {
        this.ts = TemporalUtils.safeCopyOfTimestamp(ts);
    }

    @Override
    public String toString() {
        // Shows only name and ts; lastCall, the counter and the flag are left out.
        return "Publish [name=" + name + ", ts=" + ts + "]";
    }

    public Timestamp getLastCall() {
        return TemporalUtils.safeCopyOfTimestamp(this.lastCall);
    }

    public void setLastCall(Timestamp lastCall) {
        this.lastCall = TemporalUtils.safeCopyOfTimestamp(lastCall);
    }

    public Integer getNumberUpdates() {
        return numberUpdates;
    }

    public void setNumberUpdates(Integer numberUpdates) {
        this.numberUpdates = numberUpdates;
    }

    public Boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(Boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }
}
