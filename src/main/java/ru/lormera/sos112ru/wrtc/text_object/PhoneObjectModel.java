/*
 * Holds one caption and phone pair that PhoneObjectAdapter shows as a row; its fields are public
 * and also exposed through plain getters and setters.
 */
package ru.lormera.sos112ru.wrtc.text_object;

public class PhoneObjectModel {
    public String phone;
    public String caption;
    public PhoneObjectModel(String caption, String phone){
        this.caption = caption;
        this.phone = phone;
    }
    public String getCaption(){return caption;}
    public String getPhone(){return phone;}
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
