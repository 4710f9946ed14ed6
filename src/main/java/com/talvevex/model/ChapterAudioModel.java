/*
 * Holds one chapter audio item: an id, a title, audio and pdf file values and a video id, each set
 * field by field. ChapterAudioAdapter reads the title for its rows.
 */
package com.talvevex.model;

public class ChapterAudioModel {

    String id, title, video_id;
    // "" rather than null: ChapterAudioActivity logs pdf_file and tests its length.
    String audio_file = "", pdf_file = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudio_file() {
        return audio_file;
    }

    /**
     * Passing null here replaces the "" default that readers of the getter depend on.
     */
    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public String getPdf_file() {
        return pdf_file;
    }

    /**
     * Same rule as setAudio_file: a null argument replaces the "" default.
     */
    public void setPdf_file(String pdf_file) {
        this.pdf_file = pdf_file;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
