package com.lansanix.tools.screcord.Model;

import org.litepal.crud.LitePalSupport;

/**
 * One saved recording: date is "yyyy-MM-dd-HH-mm-ss" and duration is in seconds.
 */
public class History extends LitePalSupport {

    /**
     * There is no setter; LitePal fills the id when the row is saved, so an unsaved record has 0.
     */
    private long id;

    private String name;

    private String path;

    /**
     * This fixed-width, zero-padded form sorts as text in time order.
     */
    private String date;

    private int duration;

    private String thumbnail;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
