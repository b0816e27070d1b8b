package com.zensatix.common.business.entity;

/**
 * One firmware or resource package offered for the band. pkgtype names the part (appTP, appGPS,
 * appFont, ...); status 0 is still to download, 1 downloaded, 2 sent to the band.
 */
public class BandInfo {

    private String pkgtype;
    private String version;
    private String url;
    private String md5;
    private int status;

    public String getPkgtype() {
        return pkgtype;
    }

    public void setPkgtype(String pkgtype) {
        this.pkgtype = pkgtype;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BandInfo{" +
                "pkgtype='" + pkgtype + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", status=" + status +
                '}';
    }
}
