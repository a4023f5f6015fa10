/*
 * Stands in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric does not have: the contact screens read the phone book from it (Contacts,
 * CommonDataKinds.Phone) and name chat partners through PhoneLookup. Tests and the start driver
 * put contacts in with add(name, numbers...) after install().
 */
package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends ContentProvider {
    private static final List<String[]> CONTACTS = new ArrayList<>(); // {id, name, number, number...}

    /** Registers the provider in the running Robolectric application; call once per test. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    public static synchronized void clear() {
        CONTACTS.clear();
    }

    public static synchronized void add(String name, String... numbers) {
        String[] row = new String[numbers.length + 2];
        row[0] = String.valueOf(CONTACTS.size() + 1);
        row[1] = name;
        System.arraycopy(numbers, 0, row, 2, numbers.length);
        CONTACTS.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] contact : CONTACTS) {
                c.addRow(new Object[]{contact[0], contact[1], contact.length > 2 ? "1" : "0"});
            }
            return c;
        }
        // Every path other than contacts, phone_lookup included, gets these four columns whatever
        // projection, selection or sort is passed, and only args[0] is read, as a contact id; the
        // real provider applies all of them.
        String[] columns = {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor c = new MatrixCursor(columns);
        String lookup = path.get(0).equals("phone_lookup") ? path.get(1) : null;
        for (String[] contact : CONTACTS) {
            for (int i = 2; i < contact.length; i++) {
                boolean wanted = lookup != null ? PhoneNumberUtils.compare(lookup, contact[i])
                        : args == null || args[0].equals(contact[0]); // Phone rows: "contact_id = ?"
                if (wanted) {
                    c.addRow(new Object[]{contact[0], contact[0], contact[1], contact[i]});
                }
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI, unlike the real contacts provider, which
        // returns one.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub refuses all writes, while the real contacts provider accepts inserts, updates
        // and deletes.
        throw new UnsupportedOperationException("read-only phone book");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only phone book");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only phone book");
    }
}
