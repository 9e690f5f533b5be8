package com.michaelflisar.cosy.networks.fb;

public class FacebookContactData {

    public String name;
    public String id;
    public String pictureUrl;
    public boolean selected;

    public boolean isError = false;
    public String errorMessage = null;
    public String url;

    public FacebookContactData(String id, String name, String pictureUrl) {
        this.name = name;
        this.id = id;
        this.pictureUrl = pictureUrl;
        this.selected = false;
    }

    /**
     * Error entry: id, name and pictureUrl stay null, so callers should check isError before
     * reading them.
     */
    public FacebookContactData(String errorMessage, String url) {
        isError = true;
        this.errorMessage = errorMessage;
        this.url = url;
        this.selected = false;
    }
}
