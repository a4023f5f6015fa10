/*
 * Holds one chat contact row, both for display in ChatContactAdapter and for storage in the SQLite
 * table described by the static constants below. The constructor fills every field, and the
 * getters and setters only read and replace them. The column names map one to one onto the fields,
 * except avatar, which has no column.
 */
package ru.lormera.sos112ru.wrtc.chat;

public class ChatContactModel {
    /**
     * The adapter passes this to ImageView.setImageResource, so it must be a drawable resource id.
     */
    private int avatar;
    /**
     * Kept as a String even though the column is declared INTEGER PRIMARY KEY AUTOINCREMENT, so
     * callers must convert when reading or writing rows.
     */
    private String id;
    private String dds;
    private String tokenFriend;
    private String name;
    private String user_friend;
    private String newMsg;
    private String lastMsg;
    private String sender;
    private String tdate;

    public ChatContactModel(String id, String dds, String tokenFriend, String name, String user_friend, String newMsg, String lastMsg, String sender, String tdate, int avatar) {
        this.id = id;
        this.dds = dds;
        this.tokenFriend = tokenFriend;
        this.name = name;
        this.user_friend = user_friend;
        this.newMsg = newMsg;
        this.lastMsg = lastMsg;
        this.sender = sender;
        this.tdate = tdate;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getTokenFriend() {
        return tokenFriend;
    }

    public void setTokenFriend(String tokenFriend) {
        this.tokenFriend = tokenFriend;
    }

    public String getDds() {
        return dds;
    }

    public void setDds(String dds) {
        this.dds = dds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_friend() {
        return user_friend;
    }

    public void setUser_friend(String user_friend) {
        this.user_friend = user_friend;
    }

    public String getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(String newMsg) {
        this.newMsg = newMsg;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    /**
     * DROP_TABLE repeats this table name as a literal, so the two must change together.
     */
    public static final String TABLE_NAME_CHAT = "DataBase";
    public static final String COLUMN_ID = "id";     //id диалога чата
    public static final String COLUMN_DDS = "dds";  //Номер диспетчерского пункта
    public static final String COLUMN_TOKEN_FRIEND = "token_friend";  //Токен друга
    public static final String COLUMN_NAME = "name"; //Имя профиля сервиса
    public static final String COLUMN_USER_FRIEND = "user_friend"; //Код друга отправителя сообщения
    public static final String COLUMN_NEW_MSG = "newMsg";//Добавленное новое сообщение для последнего прочтения
    public static final String COLUMN_LAST_MSG = "lastMsg";//Последнее сообщение чата
    public static final String COLUMN_SENDER = "sender"; //Отправитель
    public static final String COLUMN_TDATE = "tdate"; //Время создания чата
    /**
     * Holds only the parenthesised column list. The caller prepends the CREATE TABLE keywords and
     * a table name, for example "CREATE TABLE " + TABLE_NAME_CHAT + CREATE_TABLE, and the leading
     * space keeps the name apart from the parenthesis. id is an auto-incremented integer key, and
     * every other column is TEXT.
     */
    public static final String CREATE_TABLE = " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_DDS + " TEXT," +
            COLUMN_TOKEN_FRIEND + " TEXT," +
            COLUMN_NAME + " TEXT," +
            COLUMN_USER_FRIEND + " TEXT," +
            COLUMN_NEW_MSG + " TEXT," +
            COLUMN_LAST_MSG + " TEXT," +
            COLUMN_SENDER + " TEXT," +
            COLUMN_TDATE + " TEXT)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + "DataBase";
}
