/*
 * Mutable data holder for one list entry, with every field except avatar kept as a String.
 * ObjectAdapter reads its title, dtime, status, staff, new_message, subtitle and anons to fill a
 * row; the other fields are only stored and returned. Nothing is validated or converted: nulls and
 * any text are kept exactly as passed in. It does not override equals, so list lookups by object
 * match identity only.
 */
package ru.lormera.sos112ru.wrtc.text_object;

public class ObjectModel {

    private String id;
    private String phone;
    private String phone_object;
    private String title;
    private String anons;
    private String new_message;
    private String lon;
    private String message;
    private String num_event;
    private String lat;
    private String dtime;
    /**
     * The only numeric field; it is stored and returned without interpretation.
     */
    private int avatar;
    private String id_support_db;
    private String id_call;

    private String type;
    private String num_doclad;

    private String address;
    private String reg_no;
    private String staff;
    private String subtitle;
    private String status;

    private String user_friend;
    private String text;

    /**
     * Parameters come in a different order from the field declarations: id, title, anons, dtime,
     * staff, status, num_doclad, id_call, lat, lon, phone_object, id_support_db, new_message,
     * type, address, reg_no, subtitle, message, num_event, phone, user_friend, text, avatar. With
     * 22 String parameters, swapping two of them still compiles, so callers must follow this order
     * exactly.
     */
    public ObjectModel(String id, String title, String anons, String dtime, String staff, String status, String num_doclad, String id_call, String lat, String lon, String phone_object, String id_support_db, String new_message, String type, String address, String reg_no, String subtitle, String message, String num_event, String phone, String user_friend, String text, int avatar) {
        this.id = id;
        this.type = type;
        this.num_event = num_event;
        this.num_doclad = num_doclad;
        this.id_call = id_call;
        this.phone = phone;
        this.phone_object = phone_object;
        this.address = address;
        this.title = title;
        this.subtitle = subtitle;
        this.anons = anons;
        this.message = message;
        this.lat = lat;
        this.lon = lon;
        this.id_support_db = id_support_db;
        this.dtime = dtime;
        this.new_message = new_message;
        this.reg_no = reg_no;
        this.staff = staff;
        this.status = status;
        this.user_friend = user_friend;
        this.text = text;
        this.avatar = avatar;

    }
    public String getId() {
        return id;
    }
    public String getPhone() {
        return phone;
    }

    public String getPhone_object() {return phone_object;}
    public String getTitle() {
        return title;
    }
    /**
     * ObjectAdapter parses this value as HTML and shows it only when subtitle is empty.
     */
    public String getAnons() {
        return anons;
    }
    /**
     * Coordinates stay strings; no numeric parsing or range check happens here.
     */
    public String getLat() {
        return lat;
    }
    public String getLon() {
        return lon;
    }

    public String getDtime() {
        return dtime;
    }


    /**
     * Alias for title: getSender and getTitle return the same field, and setSender overwrites the
     * title.
     */
    public String getSender() {
        return this.title;
    }

    public void setSender(String sender) {
        this.title = sender;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return this.address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_object(String phone_object) {
        this.phone_object = phone_object;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnons(String anons) {
        this.anons = anons;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setDtime(String dtime) {
        this.dtime = dtime;
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public String getNum_event() {
        return num_event;
    }

    public void setNum_event(String num_event) {
        this.num_event = num_event;
    }
    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
    public String getId_call() {
        return id_call;
    }

    public void setId_call(String id_call) {
        this.id_call = id_call;
    }

    public void setId_support_db(String id_support_db) {
        this.id_support_db = id_support_db;
    }
    public String getId_support_db() {
        return id_support_db;
    }
    /**
     * ObjectAdapter shows this in the new-message view; clearing that view on tap leaves this
     * field unchanged.
     */
    public String getNew_message() {
        return new_message;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }
    public void setReg_no(String reg_no){
        this.reg_no = reg_no;
    }
    public String getReg_no(){
        return this.reg_no;
    }
    /**
     * The adapter puts staff into the view it calls senderView and status into reciverView.
     */
    public String getStaff() {
        return staff;
    }
    public String getStatus() {
        return status;
    }
    public void setStaff(String staff) {
        this.staff = staff;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getNum_doclad() {
        return num_doclad;
    }

    /**
     * ObjectAdapter calls isEmpty on this value, so rows expect it non-null; "" selects the anons
     * text instead.
     */
    public String getSubtitle() {
        return subtitle;
    }
    public void setNum_doclad(String num_doclad) {
        this.num_doclad = num_doclad;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_friend() {
        return user_friend;
    }

    public void setUser_friend(String user_friend) {
        this.user_friend = user_friend;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
