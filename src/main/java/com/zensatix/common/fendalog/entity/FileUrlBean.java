package com.zensatix.common.fendalog.entity;

/**
 * A log file the resource host has taken: its name, its URL there, the time and the trace id
 * read from the name.
 */
public class FileUrlBean {
    private String fileName;
    private String url;
    private String time;
    private String traceid;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }
}
