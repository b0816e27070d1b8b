/*
 * Holds position and size counters for one device file, identified by file_id: offset, length,
 * psn, total file_size and the file_received count. Values are stored exactly as given, with no
 * check that offset plus length or file_received stays within file_size.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

public class DeviceFileInfo extends BaseInfo {
    private int file_id;
    /**
     * The three byte-count fields are long, so sizes above the int range fit; file_id and psn are
     * int.
     */
    private long offset;
    private long length;
    private int psn;

    private long file_size;
    private long file_received;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return length;
    }


    public void setLength(long length) {
        this.length = length;
    }

    public int getPsn() {
        return psn;
    }

    public void setPsn(int psn) {
        this.psn = psn;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public long getFile_received() {
        return file_received;
    }

    public void setFile_received(long file_received) {
        this.file_received = file_received;
    }

    /**
     * Prints each field on its own line inside square brackets, for use in log output.
     */
    @Override
    public String toString() {


        return "[\n"+
                "file_id = " + file_id+"\n"+
                " offset = " + offset +"\n"+
                " length = " + length+"\n"+
                " psn = " + psn+"\n"+
                " file_size = " + file_size+"\n"+
                " file_received = " + file_received +"\n"+
                "]";
    }
}
