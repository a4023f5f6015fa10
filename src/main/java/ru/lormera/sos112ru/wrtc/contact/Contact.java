package ru.lormera.sos112ru.wrtc.contact;

/**
 * Контакт телефонной книги: имя и номер, как их показывает ContactsAdapter.
 */
public class Contact {
    private final String contact_name;
    private final String contact_number;

    public Contact(String contact_name, String contact_number) {
        this.contact_name = contact_name;
        this.contact_number = contact_number;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_number() {
        return contact_number;
    }
}
