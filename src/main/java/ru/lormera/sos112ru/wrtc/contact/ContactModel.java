package ru.lormera.sos112ru.wrtc.contact;

/**
 * Имя и номер контакта, пока они читаются из телефонной книги.
 */
public class ContactModel {
    private String name;
    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
