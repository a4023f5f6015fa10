/*
 * Loads the user's archived events from a server and lists them. onCreateView reads the phone
 * number, the request URL and the filter values from the "ah_firebase" preferences and from the
 * host activity's intent, then sets up the list views. onResume reopens the local archive database
 * and, when a network is connected, calls getEvent. getEvent posts the filter values, empties the
 * eventArchive table and turns each "support" or "alarm" item of the reply's "notifications" array
 * into an ObjectModel, or shows a placeholder text when none match. Tapping an item writes its
 * fields back into the same preferences file and opens MainTextObjectArchive with the item's
 * message.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseAdapterMessages;
import ru.lormera.sos112ru.wrtc.datadase.DatabaseHelperEventArchive;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.text_object.MainTextObjectArchive;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

public class ObjectsFragmentArchiveEvent extends Fragment {

    private static final String TAG = ObjectsFragmentArchiveEvent.class.getSimpleName();

    private View objectFragmentView;

    private ProgressBar mProgressBar;
    ProgressDialog pdDialog;

    private Toast logToast;

    /**
     * These fields hold the values of the item most recently parsed in getEvent, so after a reply
     * they describe the last matching item. The loop shadows id_call and id_support_db with
     * locals, so those two fields keep the values read in onCreateView. type is assigned for every
     * item, including those that are skipped.
     */
    private String numberPhone = "", regId = "", anons = "", reg_no = "", title = "",  subtitle = "",  type = "", id_support_db = "",
            lat = "", lon = "", message = "", num_event = "", num_doclad = "", id_call = "", phone = "", dtime = "", staff = "", status = "",
            phone_object = "", address = "", new_message = "", user_friend = "", last_message = "";
    /**
     * Set inside the parse loop to the list's size after each added item, so after a reply that
     * adds items it equals their count; it is appended to the action bar title.
     */
    private Integer chatSize = 0;

    private RecyclerView recyclerView;
    private TextView textView;
    private ArrayList<ObjectModel> objectModelArrayList;
    private ObjectAdapter adapter;

    /**
     * Both URLs are static, so every instance of this fragment shares them; they are reassigned
     * from preferences on each onCreateView. URL_POST_MESSAGE is the target of getEvent's POST.
     */
    private static String URL_POST_MESSAGE = "";
    private static String URL_GET_MESSAGE = "";
    private DatabaseAdapterMessages helper;
    private SQLiteDatabase db3;

    private ProgressDialog progressDialog;

    String URL_RESPONSE = "";

    URL url = null;

    HttpURLConnection conn;

    /**
     * Opened in onResume and closed in onDestroy; db must be open before a reply arrives, because
     * onResponse deletes rows through it.
     */
    DatabaseHelperEventArchive sqlHelper;

    SQLiteDatabase db;

    private String password;

    private String numberPush = "";

    /**
     * search comes from the intent and is sent as the "type" request parameter; setting is a
     * string resource that getEvent sends as the Authorization header.
     */
    private String service = "", obj = "", search = "", setting = "";

    long userId = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // изменение масштаба шрифта
        Configuration configuration = getResources().getConfiguration();
        // The font scale is forced to 1.15 and scaledDensity is derived from it: for example, a
        // density of 2.0 gives 1.15 × 2.0 = 2.3. densityDpi is set to the horizontal dpi,
        // truncated to int. updateConfiguration applies both to the activity's base context
        // resources, so sp-sized text in views inflated after this call is enlarged.
        configuration.fontScale = (float) 1.15;
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        configuration.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        requireActivity().getBaseContext().getResources().updateConfiguration(configuration, metrics);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        objectFragmentView = inflater.inflate(R.layout.fragment_notifications_archive, container, false);
        setHasOptionsMenu(true);

        Resources resources = getResources();
        // Read once per view creation; getHeaders reads this field each time a request is sent.
        setting = resources.getString(R.string.setting);

        // получение телефона конкретного пользователя
        SharedPreferences mPhone = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // All of these reads use the same "ah_firebase" file, and a missing key yields the default
        // "".
        this.numberPhone = (mPhone.getString("phone", ""));
        Log.d(TAG, "Телефон абонента: " + this.numberPhone);

        // получение номера уведомления push
        SharedPreferences mNumberPush = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        this.numberPush = (mNumberPush.getString("numberPush", ""));
        Log.d(TAG, "Номер уведомления: " + numberPush);

        // получение password
        SharedPreferences mPassword = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        this.password = (mPassword.getString("SmsResult", ""));
        Log.d(TAG, "password loaded");

        // получение service
        SharedPreferences mService = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        this.service = (mService.getString("service", ""));
        Log.d(TAG, "service: "+ service);

        // получение obj
        SharedPreferences mObj = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        this.obj = (mObj.getString("obj", ""));
        Log.d(TAG, "obj: "+ obj);

        // получение id_support_db
        SharedPreferences mid_support_db = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        this.id_support_db = (mid_support_db.getString("id_support_db", ""));
        Log.d(TAG, "id_support_db: "+ id_support_db);

        // получение url
        SharedPreferences Mtab_events = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // The value stored under "tab_events" becomes the POST target of getEvent.
        URL_POST_MESSAGE = (Mtab_events.getString("tab_events", ""));
        Log.d(TAG, "URL_POST_MESSAGE: "+ URL_POST_MESSAGE);

        // получение url
        SharedPreferences Msupport_additinfo = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        URL_GET_MESSAGE = (Msupport_additinfo.getString("support_additinfo", ""));
        Log.d(TAG, "URL_GET_MESSAGE: "+ URL_GET_MESSAGE);

        // получение search
        Intent intent = requireActivity().getIntent();
        // getStringExtra returns null when the launching intent has no such extra. The value is
        // sent as the request's "type" parameter.
        search = intent.getStringExtra("search");
        Log.d(TAG, "search: "+ search);

        // получение id_call
        Intent intent3 = requireActivity().getIntent();
        // This field is sent as the "id_call" parameter. Parsing does not change it, because the
        // loop in getEvent declares its own local id_call.
        id_call = intent3.getStringExtra("id_call");
        Log.d(TAG, "id_call: "+ id_call);

        textView = objectFragmentView.findViewById(R.id.text);
        textView.setText("Здесь список архивных событий " +
                "на которые вы подписаны.");
        // Kept hidden until a reply produces no listed item.
        textView.setVisibility(View.INVISIBLE);

        recyclerView = objectFragmentView.findViewById(R.id.list);
        // Rows are stacked vertically, with a divider drawn between each pair of rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // главный progressbar
        this.mProgressBar = objectFragmentView.findViewById(R.id.progressbar);

        return objectFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");

        // The helper and the writable database are opened again on every resume, closing the
        // previous helper first. The response handler depends on db being set before getEvent runs.
        if (sqlHelper != null) {
            sqlHelper.close();
        }
        sqlHelper = new DatabaseHelperEventArchive(requireActivity());
        db = sqlHelper.getWritableDatabase();

        // onResume already runs on the main thread, and runOnUiThread runs the action at once when
        // called from that thread. Without a connection no request is sent, so the progress bar
        // stays hidden and the list keeps whatever it showed before.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NetworkManager.isNetworkAvailable(requireActivity())) {
                    getEvent();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // The search filter is reset both in this field and under the "search" preference key. The
        // fragment is still attached at this point, because onDetach comes after onDestroy.
        search = "";
        storeSearch(search);
        if (sqlHelper != null) {
            sqlHelper.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,"onDetach");
    }

    /**
     * Preconditions are that the view exists, for mProgressBar, textView and recyclerView, and
     * that onResume has opened db. The progress bar is shown here and hidden only by a successful
     * reply.
     */
    public void getEvent() {

        mProgressBar.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, so they update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_POST_MESSAGE, new  Response.Listener<String> () {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Ответ от сервера: "+ response);
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) {
                    return;
                }

                mProgressBar.setVisibility(View.INVISIBLE);

                // A new list is made for each reply, so items from an earlier reply are never
                // mixed in; a new adapter is built over it below.
                objectModelArrayList = new ArrayList<>();
                objectModelArrayList.clear();

                // A null where-clause deletes every row and returns the count. The table is
                // emptied on every successful reply, before the body is parsed, and this method
                // inserts nothing back.
                int clearCount = db.delete("eventArchive", null, null);
                Log.d(TAG, "deleted rows count = " + clearCount);

                try {
                    // A malformed body or a missing key throws JSONException, which ends parsing.
                    // The items added so far are then not shown, because the adapter is set only
                    // after the loop. The table has already been emptied by then.
                    JSONObject object2 = new JSONObject(response);

                    JSONArray array = object2.getJSONArray("notifications");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);

                        // getString throws when "type" is absent, so every element needs this key,
                        // even those that are skipped.
                        type =  object.getString("type");
                        Log.d(TAG, "Сообщение из базы type: " + type);

                        // Only these two types are listed. For example, items typed support, chat
                        // and alarm produce two rows, and each listed item must carry every key
                        // read below.
                        if (type.equals("support") || type.equals("alarm")) {

                            num_event =  object.getString("num_event");
                            Log.d(TAG, "Сообщение из базы num_event: " + num_event);

                            num_doclad =  object.getString("num_doclad");
                            Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);

                            // This local, like id_support_db below, shadows its field, so the
                            // request's parameters are not overwritten by server data. The other
                            // fields below are overwritten on every item.
                            String id_call =  object.getString("id_call");
                            Log.d(TAG, "Сообщение из базы id_call: " + id_call);

                            phone =  object.getString("phone");
                            Log.d(TAG, "Сообщение из базы phone: " + phone);

                            user_friend =  object.getString("user_friend");
                            Log.d(TAG, "Сообщение из базы user_friend: " + user_friend);

                            phone_object =  object.getString("phone_object");
                            Log.d(TAG, "Сообщение из базы phone_object: " + phone_object);

                            address =  object.getString("address");
                            Log.d(TAG, "Сообщение из базы address: " + address);

                            title =  object.getString("title");
                            Log.d(TAG, "Сообщение из базы title: " + title);

                            subtitle =  object.getString("subtitle");
                            Log.d(TAG, "Сообщение из базы subtitle: " + subtitle);

                            anons =  object.getString("anons");
                            Log.d(TAG, "Сообщение из базы anons: " + anons);

                            message =  object.getString("message");
                            Log.d(TAG, "Сообщение из базы message: " + message);

                            lat =  object.getString("lat");
                            Log.d(TAG, "Сообщение из базы lat: " + lat);

                            lon =  object.getString("lon");
                            Log.d(TAG, "Сообщение из базы lon: " + lon);

                            String id_support_db =  object.getString("id_support_db");
                            Log.d(TAG, "Сообщение из базы id_support_db: " + id_support_db);

                            dtime =  object.getString("dtime");
                            Log.d(TAG, "Сообщение из базы dtime: " + dtime);

                            new_message =  object.getString("new");
                            Log.d(TAG, "Сообщение из базы new_message: " + new_message);

                            reg_no =  object.getString("reg_no");
                            Log.d(TAG, "Сообщение из базы reg_no: " + reg_no);

                            staff =  object.getString("staff");
                            Log.d(TAG, "Сообщение из базы staff: " + staff);

                            status =  object.getString("status");
                            Log.d(TAG, "Сообщение из базы status: " + status);

                            last_message =  object.getString("last_message");
                            Log.d(TAG, "Сообщение из базы last_message: " + last_message);

                            // text exists only as a local and goes straight into the model.
                            String text =  object.getString("text");
                            Log.d(TAG, "Сообщение из базы text: " + text);

                            // Arguments are positional, so their order must follow the ObjectModel
                            // constructor. The first argument is an empty string, and the last is
                            // the icon resource drawn for every row.
                            objectModelArrayList.add(new ObjectModel(
                                    "",
                                    title,
                                    anons,
                                    dtime,
                                    staff,
                                    status,
                                    num_doclad,
                                    id_call,
                                    lat,
                                    lon,
                                    phone_object,
                                    id_support_db,
                                    new_message,
                                    type,
                                    address,
                                    reg_no,
                                    subtitle,
                                    message,
                                    num_event,
                                    phone,
                                    user_friend,
                                    text,
                                    R.mipmap.ic_object_event
                            ));

                            chatSize = objectModelArrayList.size();

                            Log.d(TAG, "Количество записей в базе: " + String.valueOf(chatSize));
                        }
                    }

                    // обработка клика
                    ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {

                        // The listener receives the tapped row's model. Notifications are cleared
                        // first, before any preferences are written.
                        NotificationUtils.clearNotifications(requireActivity());

                        // передача данных в другой класс загруженных с сервера
                        String num_doclads = state.getNum_doclad();
                        // Values are taken from the tapped model rather than from the fragment's
                        // fields, because those fields hold only the last parsed item.
                        String new_message = state.getNew_message();
                        String id_call = state.getId_call();
                        String num_doclad = state.getNum_doclad();
                        String type = state.getType();
                        String message = state.getMessage();
                        state.getLat();
                        state.getLon();
                        String address = state.getAddress();
                        String phone_object = state.getPhone_object();
                        String id_support_db = state.getId_support_db();
                        String reg_no = state.getReg_no();

                        // Each store method writes one key of "ah_firebase" with apply, which
                        // updates the in-memory preferences at once. The activity started below
                        // can therefore read these values from the same file.
                        storeNew_message(new_message);
                        storeType(type);
                        storeIdCall(id_call);
                        storeNumDoclad(num_doclad);
                        storeAddress(address);
                        // This call and storeNumDoclad write the same "num_doclad" key with the
                        // same value, so their order does not matter.
                        storeNotificationNumDoclad(num_doclads);
                        storePhoneObject(phone_object);
                        storeId_support_db(id_support_db);
                        storeReg_no(reg_no);
                        // The stored push number is cleared by saving an empty string.
                        String numberPush = "";
                        storeNotificationNumberPush(numberPush);

                        // Only these two types open MainTextObjectArchive, and the message travels
                        // in the "message_event" extra.
                        if (type.equals("support") ||type.equals("alarm")) {

                            Intent messageIntent = new Intent(requireActivity(), MainTextObjectArchive.class);
                            messageIntent.putExtra("message_event", message);

                            startActivity(messageIntent);
                        }
                    };

                    // When this reply added no item, the placeholder text is shown instead of a
                    // list.
                    if (!objectModelArrayList.isEmpty()) {
                        // The adapter is built over this reply's list and bound to the
                        // RecyclerView, which renders one row per model.
                        adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
                        recyclerView.setAdapter(adapter);
                        // With 3 items the title becomes "Архив событий 3"; the empty branch below
                        // puts two spaces before the count.
                        adapter.notifyDataSetChanged();

                        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Архив событий " + chatSize);

                    } else {

                        // The placeholder appears only for a reply that lists nothing.
                        textView.setVisibility(View.VISIBLE);

                        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Архив событий  " + chatSize);
                    }

                } catch (JSONException e) {
                    // The exception is only printed; the progress bar has already been hidden and
                    // the title is not updated.
                    e.printStackTrace();
                }
            }
        },  new  Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the progress bar stays visible, because it is hidden only in
                // onResponse. An error that comes after the user left the screen shows no toast.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map < String, String> getHeaders() {
                // Hashtable rejects null keys and values. The only header sent is Authorization,
                // carrying the setting string.
                Map <String, String> params = new Hashtable <String, String> ();
                params.put("Authorization", setting);
                return params;
            }

            @Override
            protected Map <String, String> getParams() {
                // Volley sends these as a form-encoded POST body. The map is built at send time,
                // so it uses the field values current at that moment.
                Map <String, String> params = new Hashtable <String, String> ();
                params.put("phone", numberPhone);
                params.put("type", search);
                params.put("id_call", id_call);
                params.put("id_support_db", id_support_db);

                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };
        // One RequestQueue, bound to the application context, is created once and shared by
        // every call to getEvent.
        SharedRequestQueue.get(requireActivity()).add(stringRequest);
    }

    // сохранить num_doclad уведомления
    private void storeNotificationNumDoclad(String num_doclad) {
        // This writes the same "num_doclad" key as storeNumDoclad, so whichever runs later sets
        // the stored value.
        SharedPreferences mNumDoclad = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumDoclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "Сохранили num_doclad: " + num_doclad);
        editor.apply();
    }

    // сохранить phone_object
    private void storePhoneObject(String phone_object) {
        // Stored for other screens that read the "phone_object" key from this file.
        SharedPreferences mphone_object = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mphone_object.edit();
        editor.putString("phone_object", phone_object);
        Log.e(TAG, "phone_object: " + phone_object);
        editor.apply();
    }

    // сохранить new_message
    private void storeNew_message(String new_message) {
        // requireActivity throws IllegalStateException if the fragment is detached; the click
        // listener calls this only while the list is shown.
        SharedPreferences mNew_message = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNew_message.edit();
        editor.putString("new_message", new_message);
        Log.e(TAG, "new_message: " + new_message);
        editor.apply();
    }

    // сохранить  address
    private void storeAddress(String address) {
        // apply writes to disk in the background, so a process killed right after this may lose
        // the value.
        SharedPreferences CityAddress = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = CityAddress.edit();
        editor.putString("address", address);
        Log.e(TAG, "address: " + address);
        editor.apply();
    }

    // сохранить  id_support_db
    private void storeId_support_db(String id_support_db) {
        // This overwrites the "id_support_db" key that onCreateView reads, so the next view
        // creation sends the tapped item's value in its request.
        SharedPreferences mid_support_db = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mid_support_db.edit();
        editor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        editor.apply();
    }

    // сохранить  reg_no
    private void storeReg_no(String reg_no) {
        // Stored as the plain string taken from the tapped model.
        SharedPreferences mReg_no = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mReg_no.edit();
        editor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        editor.apply();
    }

    // сохранить номер  id_call
    private void storeIdCall(String id_call) {
        // This overwrites the "id_call" preference, not the intent extra that onCreateView reads
        // into the field.
        SharedPreferences mId_call = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mId_call.edit();
        editor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        editor.apply();
    }

    // сохранить type
    private void storeType(String type) {
        // The stored type is "support" or "alarm" for items built by getEvent.
        SharedPreferences mType = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mType.edit();
        editor.putString("type", type);
        Log.e(TAG, "type: " + type);
        editor.apply();
    }

    // сохранить номер  num_doclad
    private void storeNumDoclad(String num_doclad) {
        // Shares its key with storeNotificationNumDoclad, as noted there.
        SharedPreferences mNum_doclad = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNum_doclad.edit();
        editor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        editor.apply();
    }

    // сохранить номер для пуша
    private void storeNotificationNumberPush(String numberPush) {
        // The application context gives the same named preferences file as the activity context
        // used by the other store methods.
        SharedPreferences mNumberPush = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mNumberPush.edit();
        editor.putString("numberPush", numberPush);
        Log.e(TAG, "numberPush: " + numberPush);
        editor.apply();
    }

    // обнулить поиск
    private void storeSearch(String search) {
        // Called from onDestroy with "", so the stored search filter is cleared when the fragment
        // is destroyed.
        SharedPreferences mSearch = requireActivity().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSearch.edit();
        editor.putString("search", search);
        Log.e(TAG, "search: " + search);
        editor.apply();
    }

    /**
     * Static nested helper with no state; onResume uses it to decide whether to call getEvent.
     */
    public static class NetworkManager {

        // получаем состояние подключения
        public static boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, and that case
            // yields false.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // есть ли активное подключение
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Looks up the contacts display name for a phone number, and returns "?" when the cursor is
     * null or empty. Querying contacts needs the READ_CONTACTS permission, and without it the
     * provider throws SecurityException. The Range lint warning is suppressed because
     * getColumnIndex may return -1 for an absent column.
     */
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String number) {
        // The number is URL-encoded and appended to the PhoneLookup filter URI, so the provider
        // does its own number matching.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = requireActivity().getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // Only the first matching row is read, even when several contacts share the
                // number.
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                // Closing in finally releases the cursor even when reading the column throws.
                contactLookup.close();
            }
        }
        return name;
    }
}
