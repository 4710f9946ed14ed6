package com.talvevex.model;

public class LocationModel {

    String id, location_name;

    public String getId() {
        return id;
    }

    public String getLocation_name() {
        return location_name;
    }

    /**
     * ArrayAdapter shows this text in the location list.
     */
    @Override
    public String toString() {
        return location_name;
    }
}
