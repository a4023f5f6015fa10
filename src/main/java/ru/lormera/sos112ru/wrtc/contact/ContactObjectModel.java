/*
 * An immutable holder whose three fields are set once by the constructor; each getter returns its
 * value as passed in, with no checks, so a null argument comes back as null.
 */
package ru.lormera.sos112ru.wrtc.contact;

/**
 * Строка списка ContactObjectAdapter: имя, телефон и токен устройства контакта.
 */
public class ContactObjectModel {
    private final String name;
    private final String phone;
    private final String token;

    public ContactObjectModel(String name, String phone, String token) {
        this.name = name;
        this.phone = phone;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
