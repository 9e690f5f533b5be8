package com.michaelflisar.cosy.networks.fb;

public class FacebookContactData {

    public String name;
    public String id;
    public String phone;
    public boolean selected;

    public boolean isLinkOnly = false;
    public String link = null;
    public String label;

    public FacebookContactData(String id, String name, String phone) {
        this.name = name;
        this.id = id;
        this.phone = phone;
        this.selected = false;
    }

    /**
     * Link-only entry: id, name and phone stay null, so callers should check isLinkOnly before
     * reading them.
     */
    public FacebookContactData(String link, String label) {
        isLinkOnly = true;
        this.link = link;
        this.label = label;
        this.selected = false;
    }
}
