/*
 * Plain holder of one share request, filled by the caller and read by ShareManager.
 */
package com.pelraria.business.share;

import java.io.File;

/**
 * What to share: type 2 is an image file, type 3 a web page (URL, title, description, thumbnail).
 */
public class ShareParams {
    /**
     * ShareManager only tests for 2; any other value, including the default 0, leads to a web page
     * share.
     */
    private int type;
    /**
     * Read only for type 2, where its absolute path is handed to WeChat.
     */
    private File image;
    private String webpageUrl;
    private String title;
    private String description;
    /**
     * Raw thumbnail bytes, sent as the message thumbnail for both image and page shares.
     */
    private byte[] thumb;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }
}
