/*
 * Holds one event record as a plain bean of string fields plus an int avatar, and also carries the
 * SQLite-style schema for storing such records: a table name, a drop statement, one column-name
 * constant per stored field, and the column-definition fragment. The constructor takes the 22
 * stored values in the same order as the columns appear in CREATE_TABLE, with avatar appended
 * last. Getters and setters read and write the fields directly without checks, so any string field
 * may hold null or any text. The title field serves both the title accessors and the sender
 * accessors.
 */
package ru.lormera.sos112ru.wrtc.text_object;

public class ObjectModelEvent {

    /**
     * Kept as a String even though its column is declared INTEGER PRIMARY KEY AUTOINCREMENT; this
     * class never converts it.
     */
    private String id;
    /**
     * Backs both getTitle/setTitle and getSender/setSender, so a title and a sender can never
     * differ on one object.
     */
    private String title;
    private String anons;
    private String address;
    /**
     * Latitude and longitude stay as text, matching their TEXT columns; nothing here parses them
     * or checks their range.
     */
    private String lat;
    private String lon;
    /**
     * Stored under the column named data_time (COLUMN_DATA_TIME), not under a column called dtime.
     */
    private String dtime;
    private String phone;
    private String message;
    /**
     * The only non-string field, and the only field with no column in CREATE_TABLE.
     */
    private int avatar;
    private String id_call;
    private String id_support_db;
    private String new_message;
    private String staff;
    private String status;
    private String num_doclad;
    private String subtitle;
    private String reg_no;
    private String phone_object;
    private String type;
    private String num_event;


    private String user_friend;
    private String text;

    /**
     * Parameters follow the column order of CREATE_TABLE (id, title, anons, data_time, staff, …
     * text), then avatar. Because all 22 stored values are Strings, swapping two arguments still
     * compiles, for example phone_object and phone. A maintainer should match this order, not the
     * order of the assignments below.
     */
    public ObjectModelEvent(String id,
                            String title,
                            String anons,
                            String dtime,
                            String staff,
                            String status,
                            String num_doclad,
                            String id_call,
                            String lat,
                            String lon,
                            String phone_object,
                            String id_support_db,
                            String new_message,
                            String type,
                            String address,
                            String reg_no,
                            String subtitle,
                            String message,
                            String num_event,
                            String phone,
                            String user_friend,
                            String text,
                            int avatar) {


        // Each assignment is independent, so their order differs from the parameter order without
        // effect.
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

    public String getPhone_object() {
        return phone_object;
    }

    public String getTitle() {
        return title;
    }

    public String getAnons() {
        return anons;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getDtime() {
        return dtime;
    }

    // The sender is stored in the title field
    public String getSender() {
        return title;
    }




    /**
     * Writes the same field as setTitle, so when both are called only the later value remains.
     */
    public void setSender(String sender) {
        this.title = sender;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {

        return address;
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

    /**
     * Avatar is set only through the constructor or this setter; the column constants have no
     * entry for it.
     */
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

    public void setId_support_db (String id_support_db) {
        this.id_support_db = id_support_db;
    }

    public String getId_support_db() {
        return id_support_db;
    }

    public String getNew_message() {
        return new_message;
    }

    public void setNew_message(String new_message) {
        this.new_message = new_message;
    }


    public void setReg_no(String reg_no) {
        this.reg_no = reg_no;
    }

    public String getReg_no() {

        return reg_no;
    }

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



    /**
     * The same name is used by DROP_TABLE below.
     */
    public static final String TABLE_NAME_EVENT = "DataBase";


    /**
     * Built once when the class loads, from TABLE_NAME_EVENT. It targets only that name, so it
     * pairs with a table made from CREATE_TABLE only when the caller used TABLE_NAME_EVENT as the
     * name. IF EXISTS makes it run without error when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_EVENT;

    /**
     * Each constant names the column for the field of similar name, except COLUMN_DATA_TIME, which
     * holds dtime. Renaming a constant changes the schema that CREATE_TABLE produces.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ANONS = "anons";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lon";
    public static final String COLUMN_DATA_TIME = "data_time";
    public static final String COLUMN_PHONE_OBJECT = "phone_object";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_NEW_MESSAGE = "new_message";
    public static final String COLUMN_NUM_EVENT = "num_event";
    public static final String COLUMN_ID_CALL = "id_call";
    public static final String COLUMN_ID_SUPPORT_DB = "id_support_db";
    public static final String COLUMN_REG_NO = "reg_no";
    public static final String COLUMN_STAFF = "staff";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NUM_DOCLAD = "num_doclad";
    public static final String COLUMN_SUB_TITLE = "subtitle";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_USER_FRIEND = "user_friend";
    /**
     * COLUMN_TEXT closes CREATE_TABLE and is the only entry without a trailing comma. A column
     * added after it needs a comma inserted before it. Prepending "CREATE TABLE DataBase" to the
     * leading space gives "CREATE TABLE DataBase (id INTEGER PRIMARY KEY AUTOINCREMENT,title
     * TEXT,…,text TEXT)".
     */
    public static final String COLUMN_TEXT = "text";

    // Column definitions only; the caller prepends "CREATE TABLE <name>"
    public static final String CREATE_TABLE =
            " (" +
                    COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_TITLE+" TEXT," +
                    COLUMN_ANONS+" TEXT," +
                    COLUMN_DATA_TIME+" TEXT," +
                    COLUMN_STAFF+" TEXT," +
                    COLUMN_STATUS+" TEXT," +
                    COLUMN_NUM_DOCLAD+" TEXT," +
                    COLUMN_ID_CALL+" TEXT," +
                    COLUMN_LAT+" TEXT," +
                    COLUMN_LON+" TEXT," +
                    COLUMN_PHONE_OBJECT+" TEXT," +
                    COLUMN_ID_SUPPORT_DB+" TEXT," +
                    COLUMN_NEW_MESSAGE+" TEXT," +
                    COLUMN_TYPE+" TEXT," +
                    COLUMN_ADDRESS+" TEXT," +
                    COLUMN_REG_NO+" TEXT," +
                    COLUMN_SUB_TITLE+" TEXT," +
                    COLUMN_MESSAGE+" TEXT," +
                    COLUMN_NUM_EVENT+" TEXT," +

                    COLUMN_PHONE+" TEXT," +
                    COLUMN_USER_FRIEND+" TEXT," +
                    COLUMN_TEXT+" TEXT" +

                    ")";

}
