package ru.lormera.sos112ru.wrtc.services;

/**
 * One duty or special service of the DDS lists: its caption (HTML), code (the number the contact
 * screens dial or send) and token.
 */
public class ServicesModel {

    private String caption;
    private String code;
    private String token;

    public ServicesModel(String caption, String code, String token) {
        this.caption = caption;
        this.code = code;
        this.token = token;
    }

    public String getCaption() {
        return caption;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
