/*
 * Mutable result holder whose fields are filled by setters and read back unchanged. Each field
 * keeps its Java default (0 or null) until it is set.
 */
package com.zensatix.utilslibrary.net.http;

import java.util.HashMap;

/**
 * Result of HttpSendSyn or FileUploaderSyn: HTTP status (or -1), body, headers, saved file path,
 * error text and exception.
 */
public class HttpRespose {

    /**
     * 0 until set; the class comment gives -1 when there is no HTTP status.
     */
    private int erroCode;
    private String json;
    private String msg;
    private String path;
    private HashMap<String, String> resposeMap;
    private Exception e;

    public int getErroCode() {
        return erroCode;
    }

    public void setErroCode(int erroCode) {
        this.erroCode = erroCode;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public HashMap<String, String> getResposeMap() {
        return resposeMap;
    }

    /**
     * Stores the given map itself, without copying it.
     */
    public void setResposeMap(HashMap<String, String> resposeMap) {
        this.resposeMap = resposeMap;
    }

    public Exception getE() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }
}
