package com.zensatix.fd170.main.adapter.entity;

/**
 * One product card of the device shop list: title, short description and picture (drawable id).
 */
public class ShopList {

    private String title;
    private String abrie;
    private int img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbrie() {
        return abrie;
    }

    public void setAbrie(String abrie) {
        this.abrie = abrie;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
