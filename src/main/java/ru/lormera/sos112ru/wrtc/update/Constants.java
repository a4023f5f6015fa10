/*
 * Holds the JSON field names read from the update files and the two delivery type codes passed to
 * the check tasks.
 */
package ru.lormera.sos112ru.wrtc.update;

class Constants {

    static final String UPDATE_URL_32 = "https://updates.example/developer/update32.json";
    static final String UPDATE_URL_64 = "https://updates.example/developer/update64.json";


    static final String APK_DOWNLOAD_URL = "url";
    static final String APK_UPDATE_CONTENT = "updateMessage";
    static final String APK_VERSION_CODE = "versionCode";


    static final String TAG = "UpdateChecker";
    /**
     * The tasks show nothing for any type value other than these two.
     */
    static final int TYPE_NOTIFICATION = 0x002;
    static final int TYPE_DIALOG = 0x001;
}
