/*
 * Mutable holder for a request. The url and method are fixed by the constructor, and everything
 * else is set through setters before the request is handed to a sender. Getters return the stored
 * objects themselves.
 */
package com.zensatix.utilslibrary.net.http;

import java.io.File;
import java.util.Map;

/**
 * A request for HttpSendSyn (url, method, body text, optional download file) or FileUploaderSyn
 * (files and text fields of a multipart form).
 */
public class HttpRequest {

    private String url;
    /**
     * The constructor always assigns this field, so this initializer never takes effect.
     */
    private HttpMethod httpMethod = HttpMethod.GET;
    private String parems;
    /**
     * Sent as the body's type unless setContent_Type replaces it.
     */
    private String content_Type = "application/json";
    /**
     * Connect and read timeout in ms; -1 for the sender's default.
     */
    private int timeOut = -1;
    /**
     * False unless setUseCaches(true) is called.
     */
    private boolean useCaches;
    /**
     * Null means no file; per the class comment, it is the target for a download.
     */
    private File downloadFile;
    private Map<String, File> fileParems;
    private Map<String, String> fileStringParens;

    public HttpRequest(String url, HttpMethod httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getParems() {
        return parems;
    }

    public void setParems(String parems) {
        this.parems = parems;
    }

    public String getContent_Type() {
        return content_Type;
    }

    public void setContent_Type(String content_Type) {
        this.content_Type = content_Type;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public Map<String, File> getFileParems() {
        return fileParems;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getFileParems.
     */
    public void setFileParems(Map<String, File> fileParems) {
        this.fileParems = fileParems;
    }

    public Map<String, String> getFileStringParens() {
        return fileStringParens;
    }

    public void setFileStringParens(Map<String, String> fileStringParens) {
        this.fileStringParens = fileStringParens;
    }
}
