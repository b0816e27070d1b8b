/*
 * Bundles two File handles with two URL strings as a mutable bean that performs no checks. Each
 * field starts as null and is changed only through its setter.
 */
package com.zensatix.common.fendalog.entity;

import java.io.File;

public class BandFileUrlBean {

    private File file;
    private File binfile;
    private String fileurl;
    private String binfileurl;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getBinfile() {
        return binfile;
    }

    public void setBinfile(File binfile) {
        this.binfile = binfile;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getBinfileurl() {
        return binfileurl;
    }

    public void setBinfileurl(String binfileurl) {
        this.binfileurl = binfileurl;
    }
}
