/*
 * Lets the user pick a contact and starts MainActivity with that contact's first phone number and
 * a room ID drawn once in onCreate. onClick opens the system contact picker under RQS_PHONE. Its
 * reply reaches onActivityResult, which queries the picked contact row for _ID and
 * HAS_PHONE_NUMBER, then queries the phone-data rows filtered by that _ID. The extras sent on use
 * the public EXTRA_* keys, so a receiver must read them through these same constants. The activity
 * finishes itself after the launch, so each instance places at most one call.
 */
package ru.lormera.sos112ru.wrtc.call_112;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;

import ru.lormera.sos112ru.wrtc.MainActivity;
import ru.lormera.sos112ru.wrtc.R;

/*  Класс вызывается при помощи Адресной книги, выбирается номер абонента, с которым планируется
 * вызов, после выбора происходит вызов функции onActivityResult, в которой извлекается
 * номер телефона контакта. Номер вместе со случайным идентификатором комнаты передаётся
 * в MainActivity, где инициализируется звонок
 */

public class ActivityP3PCall extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code sent with the picker; onActivityResult handles only replies that carry it, and
     * any other code falls through the switch with no effect.
     */
    private static final int RQS_PHONE = 200;
    /**
     * EXTRA_MESSAGE carries the picked phone number, EXTRA_MESSAGE2 is always sent as an empty
     * string, EXTRA_ROOMID carries randomRoomID and EXTRA_DDS carries dds.
     */
    public static final String EXTRA_MESSAGE = "ru.lormera.sos112.MESSAGE";
    public static final String EXTRA_MESSAGE2 = "ru.lormera.sos112.MESSAGE2";
    public static final String EXTRA_ROOMID = "ru.lormera.sos112.ROOMID";
    public static final String EXTRA_DDS = "ru.lormera.sos112.DDS";
    /**
     * Fixed value sent under EXTRA_DDS; nothing in this class changes it.
     */
    private String dds = "1";
    private static final String TAG = "Contact";

    //Переменная содержащая набор символов сообщения
    private String smsMessage;
    /**
     * Decimal text of a SecureRandom int in 0..99999999, so one to eight digits with no leading
     * zeros; for example 4821 gives "4821".
     */
    private String randomRoomID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_call_friend_call);
        //Формирование уникального кода комнаты между телефонами
        randomRoomID = Integer.toString(new SecureRandom().nextInt(100000000));
    }

    public void onClick(View view){
            // ACTION_PICK on Contacts.CONTENT_URI returns the URI of one contact row in the
            // result's data, not a number, so the number has to be looked up afterwards.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent,RQS_PHONE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Cancelling the picker gives a result other than RESULT_OK, and the reply is ignored.
        if (resultCode == RESULT_OK) {

            switch (reqCode) {
                case (RQS_PHONE):
                    Uri contactUri = data.getData();
                    // Использование метода query() для извлечения поля с id контакта
                    Log.v(TAG, "Что содержится в Uri: " + contactUri.toString());
                    // Null projection, selection and sort order return every column of the single
                    // picked contact row.
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);

                    // On a fresh cursor moveToNext moves to the first row; false means the URI
                    // matched no row, and only a warning is logged.
                    if (cursor.moveToNext()) {

                        int columnIndex_ID = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                        // Извлечение значения поля _ID
                        String contactID = cursor.getString(columnIndex_ID);
                        // Проверяем, имеет ли контакт хотя бы один номер телефона
                        int columnIndex_HASPHONENUMBER = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                        // Извлечение значения в поле HAS_PHONE_NUMBER
                        String hasPhone = cursor.getString(columnIndex_HASPHONENUMBER);

                        // The flag is read as text; only "1" leads to the phone lookup, and any
                        // other value shows the toast.
                        if (hasPhone.equalsIgnoreCase("1")) {

                            // Создаём инструмент извлечения номеров телефона контакта
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactID}, null);

                            // contactID is bound to the "?" placeholder. Only the first phone row
                            // is used, so a contact with several numbers is called on whichever
                            // row the provider returns first. With no rows nothing is launched.
                            if (phones.moveToNext()) {
                                // Извлекаем значение поля из курсора
                                int columnIndex_number = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                                // Извлекаем значение, содержащее номер телефона
                                String stringNumber = phones.getString(columnIndex_number);
                                smsMessage = stringNumber;

                                Intent chatIntent = new Intent(this, MainActivity.class);
                                //Добавление параметров в Intent
                                chatIntent.putExtra(EXTRA_MESSAGE, smsMessage);
                                chatIntent.putExtra(EXTRA_MESSAGE2, "");
                                chatIntent.putExtra(EXTRA_ROOMID, randomRoomID);
                                chatIntent.putExtra(EXTRA_DDS, dds);
                                startActivity(chatIntent);
                                // The picker screen is finished after the launch, so going back
                                // from MainActivity does not return to it.
                                finish();

                            }
                            phones.close();
                        } else {
                            Toast.makeText(getApplicationContext(), "Нет данных номера", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Log.w(TAG, "Внимание: Activity не вернула значений для обработки");

                    }
                    cursor.close();
            }
        }
    }
}
