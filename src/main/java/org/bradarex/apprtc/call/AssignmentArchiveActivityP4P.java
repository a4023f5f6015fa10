/*
 * Shows the archived chat of one call as a one-column list, reading it from a local SQLite table
 * named after the stored call id and filling that table from the server when it is empty. onCreate
 * enlarges the font and loads the password, phone, server address and call id from the shared
 * preferences. It then calls getChat, which reads the table. When the table has no rows, getChat
 * starts getMessage, which posts the call id to the server, replaces the table contents with the
 * returned messages and calls getChat again to show them. Closing the screen resets two preference
 * values and removes the task.
 */
package org.bradarex.apprtc.call;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.chat.ChatModelEvent;
import ru.lormera.sos112ru.wrtc.chat.CustomChatMessageEventAdapter;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessages;

public class AssignmentArchiveActivityP4P extends AppCompatActivity {
    private static final String TAG = "AssignmentArchiveActivityP4P";
    private SQLiteDatabase db;
    private Toast logToast;
    /**
     * Call id read in onCreate; it names the local table (ChatWith plus this id) and is sent as
     * the id_call request parameter.
     */
    private String id_call;
    public static final String LIBRARY_PACKAGE_NAME = "com.cometchat.pro";
    RecyclerView recyclerView;
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static String pictureImagePath;
    /**
     * Never assigned in the shown code, so the user parameter of the request is always an empty
     * string.
     */
    private String user_friend="";
    private ProgressBar mProgressBar;
    private DatabaseAdapterMessages helper;
    HttpURLConnection conn ;
    /**
     * Set to ERROR when the request throws an IOException; otherwise it stays empty.
     */
    String URL_RESPONSE = "";
    URL pushUrl = null;
    private String password;
    private String lastName;
    private String numberPhone;
    private String num_doclad;
    private String regId;
    public static Uri outputFileUri;
    public static Uri uri;
    /**
     * Backs the adapter; cleared at the start of getChat and before a server refill so that rows
     * are not listed twice.
     */
    ArrayList<ChatModelEvent> messagesList = new ArrayList<ChatModelEvent>();
    private String type;
    private String dtime;
    private String counter = "1";
    /**
     * Holds the username of the last row read or parsed, which getChat uses as the action bar
     * title.
     */
    private String username = "";
    private String imageIn;
    /**
     * Sent as the type parameter of the archive request.
     */
    private String show = "show";
    /**
     * Set when getMessage has been started, so an empty table after the fetch does not fetch again.
     */
    private boolean fetched = false;
    /**
     * Static and loaded from the preferences on every onCreate; the server address comes from the
     * support_additinfo key.
     */
    private static String URL_GET_NOTIFICATION = "";
    private static String URL_GET_MESSAGE = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Получаем конфигурацию из текущего контекста
        Configuration conf = getResources().getConfiguration();

        // Изменяем масштаб шрифта в конфигурации
        conf.fontScale = (float) 1.15;

        // Создаём DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();

        // Заполняем DisplayMetrics данными дисплея
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Text size in pixels follows scaledDensity, so 1.15 times density enlarges text: with
        // density 2.0 it becomes 2.3.
        metrics.scaledDensity = conf.fontScale * metrics.density;
        // densityDpi is taken from the screen's horizontal dpi, truncated to an int.
        conf.densityDpi = (int)getResources().getDisplayMetrics().xdpi;

        // Применяем обновлённые данные в контекст приложения
        getBaseContext().getResources().updateConfiguration(conf,metrics);

        // Inflated after updateConfiguration, so the layout uses the enlarged font scale.
        setContentView(R.layout.activity_call_chat_archive);

        mProgressBar = findViewById(R.id.progressbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Every value below comes from the same ah_firebase preferences file; a missing key gives
        // an empty string, except regId, which gives null.
        SharedPreferences mPassword = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        password = mPassword.getString("SmsResult","");
        Log.d(TAG,"password loaded: "+(password != null && !password.isEmpty()));

        SharedPreferences mNum_doclad = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        num_doclad = mNum_doclad.getString("num_doclad","");
        Log.d(TAG,"num_doclad: "+num_doclad);

        SharedPreferences mNumberPhone = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        numberPhone = mNumberPhone.getString("phone","");
        Log.d(TAG,"user_phone: "+numberPhone);

        SharedPreferences mLastName = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        lastName = mLastName.getString("name", "");
        Log.d(TAG,"user_name: "+lastName);

        SharedPreferences mRegId = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        regId = mRegId.getString("regId",null);
        Log.e(TAG,"Android reg id: " + regId);

        SharedPreferences mURL_GET_NOTIFICATION = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        URL_GET_NOTIFICATION = mURL_GET_NOTIFICATION.getString("getLastPush","");
        Log.d(TAG,"URL_GET_NOTIFICATION: "+URL_GET_NOTIFICATION);

        SharedPreferences mURL_GET_MESSAGE = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        URL_GET_MESSAGE = mURL_GET_MESSAGE.getString("support_additinfo","");
        Log.d(TAG,"URL_GET_MESSAGE: "+URL_GET_MESSAGE);

        SharedPreferences mId_call = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        id_call = mId_call.getString("id_call","");
        Log.d(TAG,"id_call: "+id_call);

        // получаем элемент RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A grid with one span lays the messages out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));


        // Must run after id_call is loaded, since the table name and the request both depend on
        // it.
        getChat();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    protected void onDestroy() {
        // Resetting the preferences here means they are reset whenever the activity is destroyed,
        // not only on hang-up.
        disconnect();
        super.onDestroy();
    }

    public void onCallHangUp() {
        disconnect();
    }

    /**
     * Writes counter as 1 and new_event_update as an empty string to the preferences, then
     * finishes the activity and removes its task from recents.
     */
    private void disconnect() {
        counter = "1";
        storeCounter(counter);
        String new_event_update = "";
        storeNew_event_update(new_event_update);
        finishAndRemoveTask();
    }
    /**
     * Cancels any toast still showing so that a new message replaces the old one instead of
     * queuing behind it; the toast is centered on screen.
     */
    private void logAndToast(String msg) {
        Log.d(TAG, msg);
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        logToast.setGravity( Gravity.CENTER,0,0);
        logToast.show();
    }

    /**
     * Rebuilds the list from the call's table; if the table is empty it starts a server fetch,
     * whose completion calls this method again.
     */
    @SuppressLint("Range")
    public void getChat() {

        // Cleared first so that a second call, such as the one after a fetch, does not append
        // duplicates.
        messagesList.clear();

        helper = new DatabaseAdapterMessages(this);
        db = helper.getWritableDatabase();

        //создаем таблицу чата если ее нет
        helper.createDb(db,id_call);

        //имя таблицы чата вызова
        String ChatWithCallID = "ChatWith"+id_call;

        //запрос содержимого связанного с вызовом
        String selectQuery = "SELECT  * FROM " + ChatWithCallID;


        // Columns are read by position in this order: id, message, username, messageType, file
        // path, type, dtime, fileName, imageIn.
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            if (c.moveToFirst()) {
                do {
                    String id = c.getString(0);
                    Log.d(TAG, "Сообщение из базы Id: " + id);
                    String message = c.getString(1);
                    Log.d(TAG, "Сообщение из базы message: " + message);
                    username = c.getString(2);
                    Log.d(TAG, "Сообщение из базы username: " + username);
                    // Column 3 holds the type as text; onPostExecute stores 2 for the user's own
                    // messages and 1 for the others.
                    int messageType = Integer.parseInt(c.getString(3));
                    Log.d(TAG, "Сообщение из базы messageType: " + messageType);
                    String puthPdf = c.getString(4);
                    Log.d(TAG, "Сообщение из базы puthPdf: " + puthPdf);
                    String type = c.getString(5);
                    Log.d(TAG, "Сообщение из базы type: " + type);
                    String dtime = c.getString(6);
                    Log.d(TAG, "Сообщение из базы dtime: " + dtime);
                    String fileName = c.getString(7);
                    Log.d(TAG, "Сообщение из базы fileName: " + fileName);
                    String imageIn = c.getString(8);
                    Log.d(TAG, "Сообщение из базы imageIn: " + imageIn);
                    // Only message, username, messageType, type, dtime and imageIn reach the
                    // model; the id, path and fileName are only logged, and the last two arguments
                    // are empty strings.
                    messagesList.add(new ChatModelEvent(message, username, messageType,type,dtime,imageIn,"",""));

                } while (c.moveToNext());
            }else if (!fetched){
                // The empty adapter below is still attached; getMessage replaces it when it
                // finishes and calls getChat. It is fetched once, so an empty reply ends here.
                fetched = true;
                new getMessage().execute();
            }

            // A new adapter is built on each call rather than notifying the old one.
            CustomChatMessageEventAdapter mAdapter = new CustomChatMessageEventAdapter(this, messagesList);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            int newMsgPosition;
            // Index of the last message: with 5 messages it is 4, with none it is -1.
            newMsgPosition = messagesList.size() - 1;
            Log.d(TAG, "Размер списка: " + newMsgPosition);
            recyclerView.scrollToPosition(newMsgPosition);
            // The title is the username of the last row read, or a value left from an earlier pass
            // when no row was read.
            if (username != null) {
                getSupportActionBar().setTitle(username);
            }else{
                getSupportActionBar().setTitle("");
            }
        }
        catch (Exception e){
            // Any exception, for example a non-numeric type column, is printed and ends the method
            // early, leaving the list without a new adapter.
            e.printStackTrace();
        }
        finally {
            c.close();
        }

    }


    /**
     * Runs the archive request off the main thread. doInBackground returns the response body, the
     * string unsuccessful for a non-200 status, or an empty string after an IOException, and
     * onPostExecute stores the result and reloads the list.
     */
    private class getMessage extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Создаем URL
            try {
                URL url = new URL(URL_GET_MESSAGE);
//              Создаем соединение
                conn = (HttpURLConnection) url.openConnection();
//				 Устанавливаем таймаут
                conn.setReadTimeout(10000);
                // Both timeouts are in milliseconds, so a connect or read stalls for at most 10
                // seconds.
                conn.setConnectTimeout(10000);
//				 Указываем метод запроса
                conn.setRequestMethod("POST");
//				 Передаём пароль для авторизации
                conn.setRequestProperty("Authorization", password);
                // Input and output are both enabled because the parameters go in the request body
                // and the reply is read back.
                conn.setDoInput(true);
//				 Включаем вывод
                conn.setDoOutput(true);

                // Builds a form-encoded body, for example
                // id_call=42&user=&type=show&table=assignment.
                Uri.Builder builder= new Uri.Builder()
                        .appendQueryParameter("id_call", id_call)
                        .appendQueryParameter("user", user_friend)
                        .appendQueryParameter("type", show)
                        .appendQueryParameter("table","assignment");
                Log.d(TAG,"Запрос в базу " + builder);
                // Формируем строку с парметрами
                String query = builder.build().getEncodedQuery();
                // Создаем поток вывода к запросу
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                // Закидываем параметры
                writer.write(query);
                // Flushed before closing so that the whole query reaches the connection's stream.
                writer.flush();
                writer.close();
                os.close();

                //Установка соединения
                conn.connect();
                // Проверяем успешно ли выполнился запрос
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
//					 Получаем результаты запроса
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops the line breaks, so the lines are joined without separators,
                    // which does not affect JSON parsing.
                    try {
                        while ((line = bufferedReader.readLine()) != null) {
                            result.append(line);
                        }
                    } finally {
                        bufferedReader.close();
                        conn.disconnect();
                    }
                    return result.toString();
                }else{
                    return "unsuccessful";
                }
            } catch (IOException e) {
                // The failure is reported as an empty string, which onPostExecute cannot parse.
                Log.d("BLOOD", "IOE response "+String.valueOf(e.toString()));
                URL_RESPONSE = "ERROR";
                return "";

            }
        }



        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the progress bar can be hidden here.
            mProgressBar.setVisibility(View.INVISIBLE);
            messagesList.clear();
            helper = new DatabaseAdapterMessages(AssignmentArchiveActivityP4P.this);
            db = helper.getWritableDatabase();

            //создаем таблицу чата если ее нет
            helper.createDb(db,id_call);

            // All rows are deleted before parsing, so an unparsable result such as unsuccessful or
            // an empty string leaves the table empty.
            int clearCount = db.delete("ChatWith" + id_call,null,null);
            Log.d(TAG,"deleted rows count = "+clearCount);

            try {
                // Expects an object with an info array; each entry must have message, username,
                // user, dtime, type and image, otherwise getString throws, the remaining entries
                // are skipped and the rows already inserted stay.
                JSONObject obj = new JSONObject(result);
                JSONArray jArray = obj.getJSONArray("info");
                for (int i=0; i < jArray.length(); i++) {

                    JSONObject jJsonObject = jArray.getJSONObject(i);
                    Log.d(TAG,"Сообщение из базы: "+ jJsonObject);
                    String message = jJsonObject.getString("message");
                    Log.d(TAG,"message: "+ message);
                    username = jJsonObject.getString("username");
                    Log.d(TAG,"username: "+ username);
                    String user_me = jJsonObject.getString("user");
                    Log.d(TAG,"user_me: "+ user_me);
                    dtime = jJsonObject.getString("dtime");
                    Log.d(TAG,"dtime: "+ dtime);
                    type = jJsonObject.getString("type");
                    Log.d(TAG,"type: "+ type);
                    imageIn = jJsonObject.getString("image");
                    // The file name is taken from the same message key as the text.
                    String fileName = jJsonObject.getString("message");
                    Log.d(TAG,"Фото из базы: "+ imageIn);

                    // The stored type is 2 when the sender matches the phone from the preferences
                    // and 1 otherwise, which tells the adapter whose message it is.
                    if (numberPhone.equals(user_me)){
                        helper.insertMessage(message,username,id_call,2,type,dtime,imageIn,"",fileName);
                        Log.d(TAG,"Запись в БД чата: "+ id_call);
                    } else{
                        helper.insertMessage(message,username,id_call,1,type,dtime,imageIn,"",fileName);
                        Log.d(TAG,"Запись в БД чата: "+ id_call);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reloads the list from the freshly written table.
            getChat();
        }
    }

    /**
     * Looks the number up in the device contacts through PhoneLookup and returns the display name
     * of the first match, or ? when there is no match or the query returns null; the cursor is
     * always closed in finally.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }
    /**
     * Writes with apply, so the value is saved asynchronously and the method returns at once.
     */
    private void storeCounter(String counter) {
        SharedPreferences mCounter = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorc = mCounter.edit();
        editorc.putString("counter",counter);
        Log.e(TAG,"counter: " +counter);
        editorc.apply();
    }

    /**
     * Stores new_event_update in the same ah_firebase file; disconnect uses it to clear the value.
     */
    private void storeNew_event_update(String new_event_update) {
        SharedPreferences mNew_evfnt_update = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorne = mNew_evfnt_update.edit();
        editorne.putString("new_event_update",new_event_update);
        Log.e(TAG,"new_event_update: " +new_event_update);
        editorne.apply();
    }

    /**
     * Stores send_msg in the ah_firebase preferences, written asynchronously with apply.
     */
    private void storeSendMsg(String send_msg) {
        SharedPreferences mSendMsg = getApplicationContext().getSharedPreferences("ah_firebase",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorm = mSendMsg.edit();
        editorm.putString("send_msg",send_msg);
        Log.e(TAG,"send_msg: " +send_msg);
        editorm.apply();
    }
}
