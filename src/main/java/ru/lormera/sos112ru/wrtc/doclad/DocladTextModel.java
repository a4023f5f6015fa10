package ru.lormera.sos112ru.wrtc.doclad;

/**
 * An immutable holder for one title string. A null title is stored and returned unchanged.
 */
public class DocladTextModel {

    private String title;

    public DocladTextModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
