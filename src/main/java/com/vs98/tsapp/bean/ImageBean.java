package com.vs98.tsapp.bean;

/**
 * A picture in the local media grid.
 */
public class ImageBean {
    public String str_imagePath;
    public boolean isSelect;
    public int type;

    public ImageBean(String str_imagePath, boolean isSelect, int type) {
        this.str_imagePath = str_imagePath;
        this.isSelect = isSelect;
        this.type = type;
    }
}
