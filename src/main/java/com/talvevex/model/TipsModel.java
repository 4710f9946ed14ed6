/*
 * Holds one tip as an id and its message text, both null until their setters run.
 */
package com.talvevex.model;

public class TipsModel {

    String id, message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
