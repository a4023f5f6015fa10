/*
 * Holds the string keys shared across the app: the names of notification flags and the name of the
 * shared preferences file. The assignment screen opens that file in private mode to read the
 * user's phone, name, token and server address, and to store drafts.
 */
package ru.lormera.sos112ru.wrtc;

public class Config {
    // флаг для shared preferences
    public static final String POINT_NOTIFICATION = "pointNotification";
    public static final String LOCATION_NOTIFICATION = "locationNotification";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String PUSH_NOTIFICATION_CHAT = "pushNotificationChat";
    public static final String PUSH_NOTIFICATION_ASSIGNMENT = "pushNotificationAssignment";
    public static final String PUSH_NOTIFICATION_SMS = "pushNotificationSms";
    public static final String PUSH_NOTIFICATION_CHAT_GROUP = "pushNotificationChatGroup";
    public static final String PUSH_NOTIFICATION_CHAT_DDS = "pushNotificationChatDds";

    // переменная, обеспечивающая доступ к данным sharedPreference
    public static final String SHARED_PREF = "ah_firebase";
}
