/*
 * Holds one chat message together with the sender's user name, and defines the ChatWith SQLite
 * table that stores such messages. It mirrors ChatModel, adds username and a no-argument
 * constructor for filling the fields by setters, and declares table constants. The columns match
 * the fields one to one, except that id maps to _id.
 */
package ru.lormera.sos112ru.wrtc.chat;

public class ChatModelEvent {
    /**
     * Set only through setId; neither constructor touches it, so it stays 0 until then.
     */
    private int id;
    public String username;
    public String puthPdf;
    public String fileName;
    public String message;
    public int messageType;
    public String type;
    public String dTime;
    public String image;

    /**
     * Leaves every String null and messageType 0, so callers fill the fields through the setters.
     */
    public ChatModelEvent() {
    }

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPuthPdf() {
        return puthPdf;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPuthPdf(String puthPdf) {
        this.puthPdf = puthPdf;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * username follows message, and image comes before puthPdf and fileName; these are all
     * Strings, so a swapped argument still compiles.
     */
    public ChatModelEvent(String message, String username, int messageType, String type, String dTime, String image, String puthPdf, String fileName) {
        this.message = message;
        this.username = username;
        this.puthPdf = puthPdf;
        this.fileName = fileName;
        this.messageType = messageType;
        this.type = type;
        this.dTime = dTime;
        this.image = image;
    }

    public static final String TABLE_NAME = "ChatWith";
    public static final String UID = "_id";     //id диалога чата участника
    public static final String MSG_MESSAGE = "Message"; //сообщение
    public static final String MSG_USER_NAME = "UserName"; //Имя пользователя
    public static final String MSG_MESSAGE_TYPE = "MessageType"; //Тип сообщения
    /**
     * The stored column name is "PuhtPdf", which is spelled differently from the constant's name,
     * so queries must use this constant rather than a typed-out name.
     */
    public static final String MSG_PUTH_PDF = "PuhtPdf"; //Путь к файлу
    public static final String MSG_TYPE = "Type"; //Сообщение отправленое или полученое юзер пользователем
    public static final String MSG_DTIME = "Dtime"; //Отправленое/ принятое время
    public static final String MSG_FILE_NAME = "FileName"; //Название отправленого файла
    public static final String MSG_IMAGE = "Image"; //Выбраное изображение

    /**
     * As in ChatContactModel, this is only the column list and must be prefixed with "CREATE TABLE
     * " and TABLE_NAME. MessageType is declared TEXT even though the field is an int, so SQLite
     * stores the value as text under TEXT affinity.
     */
    public static final String CREATE_TABLE = " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MSG_MESSAGE + " TEXT ," + MSG_USER_NAME + " TEXT ," + MSG_MESSAGE_TYPE + " TEXT ," + MSG_PUTH_PDF + " TEXT ," + MSG_TYPE + " TEXT ," + MSG_DTIME + " TEXT ," + MSG_FILE_NAME + " TEXT ," + MSG_IMAGE + " TEXT)";
    /**
     * Built from TABLE_NAME, so create and drop refer to the same table only if callers also build
     * the CREATE statement from TABLE_NAME.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
