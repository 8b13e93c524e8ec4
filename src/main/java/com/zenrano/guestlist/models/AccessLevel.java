/*
 * Plain Serializable holder for an access-level label, its events text with their index positions,
 * and protocol and escort-count strings; it has no logic beyond getters and setters, so callers
 * decide what each value means.
 */
package com.zenrano.guestlist.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field type here (String, StringBuilder, ArrayList, Integer) is itself Serializable, so
 * Java serialization can write the whole object; a new field of a non-serializable type would make
 * writing it fail.
 */
public class AccessLevel implements Serializable {

    private String accessLevels;
    private StringBuilder accessEvents;
    private ArrayList<Integer> accessEventsIndices;
    private Integer accessLevelsIndices;

    private String protocol;
    private String numberOfEscorts;

    public AccessLevel() {
    }

    public AccessLevel(String accessLevels) {
        this.accessLevels = accessLevels;
    }

    public String getAccessLevels() {
        return accessLevels;
    }

    public void setAccessLevels(String accessLevels) {
        this.accessLevels = accessLevels;
    }

    /**
     * Hands out the stored builder itself, so appending to the returned value changes this
     * object's state.
     */
    public StringBuilder getAccessEvents() {
        return accessEvents;
    }

    public void setAccessEvents(StringBuilder accessEvents) {
        this.accessEvents = accessEvents;
    }

    public Integer getAccessLevelsIndices() {
        return accessLevelsIndices;
    }

    public void setAccessEventsIndices(ArrayList<Integer> accessEventsIndices) {
        this.accessEventsIndices = accessEventsIndices;
    }

    public ArrayList<Integer> getAccessEventsIndices() {
        return accessEventsIndices;
    }

    public void setAccessLevelsIndices(Integer accessLevelsIndices) {
        this.accessLevelsIndices = accessLevelsIndices;
    }

    public void setNumberOfEscorts(String numberOfEscorts) {
        this.numberOfEscorts = numberOfEscorts;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getNumberOfEscorts() {
        return numberOfEscorts;
    }

    public String getProtocol() {
        return protocol;
    }
}
