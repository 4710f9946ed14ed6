/*
 * Holds a chapter's id and name, filled through setters and read by the chapter list for its row
 * text.
 */
package com.talvevex.model;

public class BookChapterModel {

    String id, chapter_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }
}
