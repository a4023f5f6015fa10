/*
 * Holds one chat message for display: its text, an int messageType, a type string, a time string
 * and an optional image, file path and file name.
 */
package ru.lormera.sos112ru.wrtc.chat;

public class ChatModel {
    /**
     * The constructor does not set this, so it stays 0 until setId is called.
     */
    private int id;
    /**
     * These fields are public, so code may bypass the setters; setImageUrl and setPdf write image
     * and puthPdf, which getImage and getPdf read back.
     */
    public String image;
    public String puthPdf;
    public String fileName;
    public String message;
    public int messageType;
    public String type;
    public String dTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDTime(String dTime) {
        this.dTime = dTime;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getType() {
        return type;
    }

    public String getDTime() {
        return dTime;
    }

    public String getImage() {
        return image;
    }

    public void setImageUrl(String image) {
        this.image = image;
    }

    public String getPdf() {
        return puthPdf;
    }

    public void setPdf(String pdf) {
        this.puthPdf = pdf;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The argument order differs from the field order: image comes before puthPdf and fileName,
     * and all three are Strings, so a swapped argument still compiles.
     */
    public ChatModel(String message, int messageType, String type, String dTime, String image, String puthPdf, String fileName) {
        this.message = message;
        this.puthPdf = puthPdf;
        this.fileName = fileName;
        this.messageType = messageType;
        this.type = type;
        this.dTime = dTime;
        this.image = image;
    }
}
