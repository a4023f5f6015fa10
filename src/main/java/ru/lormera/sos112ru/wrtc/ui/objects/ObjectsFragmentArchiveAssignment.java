/*
 * Shows an archive of assignments as a list loaded from a server. onCreateView enlarges the font,
 * reads the phone number and endpoint from the "ah_firebase" preferences and the search and
 * id_call extras from the host activity's intent, then builds the RecyclerView. On each onResume
 * with a connected network, getEvent posts phone, type and id_call with an Authorization header
 * through the shared Volley queue. The response handler turns the "assignment" array into
 * ObjectModel rows, installs an ObjectAdapter or shows placeholder text, and puts the row count in
 * the action bar title. Tapping a row writes its fields into the same preferences and opens
 * MainTextAssignmentArchive with the row's message.
 */
package ru.lormera.sos112ru.wrtc.ui.objects;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lormera.sos112ru.wrtc.R;
import ru.lormera.sos112ru.wrtc.notifications.NotificationUtils;
import ru.lormera.sos112ru.wrtc.text_object.MainTextAssignmentArchive;
import ru.lormera.sos112ru.wrtc.text_object.ObjectAdapter;
import ru.lormera.sos112ru.wrtc.text_object.ObjectModel;
import ru.lormera.sos112ru.wrtc.SharedRequestQueue;

/**
 * onCreateView must run before getEvent, because getEvent uses the progress bar, list and text
 * view found there, and the URL, phone, search, id_call and setting values read there.
 */
public class ObjectsFragmentArchiveAssignment extends Fragment {

    private static final String TAG = ObjectsFragmentArchiveAssignment.class.getSimpleName();

    // Ссылка для загрузки объектов в виде JSON массива
    private static String URL_GET_ASSIGNMENT = "";
    // Экстра идентификатор сообщения для перехода к просмотру сообщения
    public static final String EXTRA_MESSAGE_EVENT = "ru.lormera.sos112.MESSAGE_EVENT";
    // Список объектов используемых в Листе
    private ArrayList<ObjectModel> objectModelArrayList;
    private RecyclerView recyclerView;
    private ObjectAdapter adapter;
    private TextView textView;
    private ProgressBar mProgressBar;
    /**
     * Scratch fields filled while parsing. Each holds the current row's value, and after a load
     * the last assignment row's value. numberPhone is the exception: it comes from preferences and
     * is sent as the "phone" request parameter.
     */
    private String numberPhone = "", anons="", reg_no ="",  title ="", subtitle="", type = "",
            id_support_db ="", lat ="", lon ="", message = "", num_event = "", num_doclad = "",
            id_call = "", phone = "", dtime = "", staff = "",
            status = "", phone_object=  "", address= "", new_message = "", user_friend = "";
    private String last_message = "";
    /**
     * Updated only when a row is added, so after a load with rows it equals the list size. With no
     * rows it keeps its earlier value, which is 0 on a fresh instance.
     */
    private Integer chatSize =0;
    /**
     * Comes from the intent's "search" extra and is sent as the "type" parameter. onDestroy resets
     * it to an empty string.
     */
    private String search = "";
    /**
     * Read from a string resource in onCreateView and sent unchanged as the Authorization header
     * on every request.
     */
    private String setting  = "";
    // Корневая View фрагмента
    private View objectFragmentView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Увеличиваем шрифт
        Configuration config = getResources().getConfiguration();
        // Worked example: on a screen with density 2.0, the next lines set scaledDensity to 1.15 ×
        // 2.0 = 2.3. Text sized in sp is therefore drawn 15% larger than at scale 1.
        config.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = config.fontScale * metrics.density;
        // densityDpi is taken from the horizontal physical dpi of the display, truncated to an
        // int.
        config.densityDpi = (int) getResources().getDisplayMetrics().xdpi;
        // This runs before the layout is inflated below, so the changed configuration is already
        // in place when the view tree is built.
        requireActivity().getBaseContext().getResources().updateConfiguration(config, metrics);

        // Приходим к активити, используем attachToRoot = false чтоб XML разметка возвращалась,
        objectFragmentView = inflater.inflate(R.layout.fragment_notifications_archive, container, false);

        // Получаем значение для заголовка авторизации
        setting  = getResources().getString(R.string.setting);

        // Извлекаем сохраненный номер телефона
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Falls back to an empty string when no phone was saved, and that empty string is then
        // posted as the "phone" parameter.
        numberPhone = sharedPreferences.getString("phone", "");
        Log.d(TAG, "Телефон абонента: " + numberPhone);

        // Извлекаем сохраненный адрес для отрисовки объектов
        SharedPreferences sharedPreferences_URL = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // With no saved "tab_assignment" key the request URL is empty.
        URL_GET_ASSIGNMENT = sharedPreferences_URL.getString("tab_assignment", "");
        Log.d(TAG, "URL_GET_ASSIGNMENT: " + URL_GET_ASSIGNMENT);

        // Получаем интент активити для извлечения значений по ключу
        Intent intent = requireActivity().getIntent();

        // Извлекаем данные для поиска по запросу type
        search = intent.getStringExtra("search");
        Log.d(TAG, "search: " +search);

        // Извлекаем id_call
        id_call = intent.getStringExtra("id_call");
        // getStringExtra returns null for an absent extra. Both search and id_call later go into a
        // Hashtable in getParams, and Hashtable throws NullPointerException on a null value, so
        // the host intent needs to carry both extras.
        Log.d(TAG, "id_call: " +id_call);

        // Получаем заголовок
        textView = objectFragmentView.findViewById(R.id.text);
        // The placeholder starts hidden. Only a response that yields no assignment rows makes it
        // visible.
        textView.setText("Здесь будет список архивных поручений.");
        textView.setVisibility(View.INVISIBLE);

        // The list's adapter is set in getEvent once a response has been parsed, not here.
        recyclerView = objectFragmentView.findViewById(R.id.list);

        // Используем компоновщик линейный
        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(requireActivity().getApplicationContext());

        // Vertical list with a divider between rows and default animations when items change.
        recyclerView.setLayoutManager(mLayoutManager);
        //Добавляем разделитель между строк
        DividerItemDecoration itemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        //Анимация при добавление новых данных
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Made visible at the start of getEvent and hidden when a server reply reaches the success
        // handler.
        mProgressBar = objectFragmentView.findViewById(R.id.progressbar);

        // Возвращаем созданный объект View из  onCreateView
        return objectFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // onResume already runs on the main thread, and runOnUiThread runs the runnable at once
        // when called from that thread. So the load starts right here, on every resume, including
        // on return from MainTextAssignmentArchive.
        requireActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // With no connected network nothing is requested, and the list keeps whatever the
                // previous load put there.
                if (NetworkManager.isNetworkAvailable(requireActivity())){
                    getEvent();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
//      Возвращаем в значения по дефолту
        search = "";
        // Writes an empty string under the "search" preference key when the fragment is destroyed.
        // requireActivity still works here because onDestroy comes before onDetach.
        storeSearch(search);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Stateless helper. It only queries the system connectivity service for the given context.
     */
    public static class NetworkManager {

        public static boolean isNetworkAvailable(Context context) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // unavailable. A network that exists but is not connected also yields false.
            return ni != null && ni.isConnected();
        }

    }

    // Загружаем список архивных поручений с сервера
    public void getEvent() {

        // Просим показать progressBar
        mProgressBar.setVisibility(View.VISIBLE);

        // Volley delivers both the success and the error callbacks on the main thread, so they can
        // touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_ASSIGNMENT,
                response -> {
                    Log.d(TAG, "Ответ от сервера: " + response);
                    // A reply that comes after the user left the screen is dropped.
                    if (!isAdded()) {
                        // Besides dropping the reply, returning here keeps the requireActivity
                        // calls below from throwing IllegalStateException on a detached fragment.
                        return;
                    }

                    // скрываем progressBar
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Создаем список поручений
                    objectModelArrayList = new ArrayList<>();
                    objectModelArrayList.clear();

                    try {
                        // The reply must be a JSON object with an "assignment" array, otherwise a
                        // JSONException jumps to the catch below.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("assignment");

                        // Указываем позицию через цикл, после получения заполняем через ObjectModel
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Every element needs a "type" key. Elements whose type is not
                            // "assignment" are skipped and not counted.
                            type = object.getString("type");
                            Log.d(TAG, "Сообщение из базы type: " + type);

                            if (type.equals("assignment")) {

                                // getString throws JSONException for any missing key. That leaves
                                // the loop for the catch, so rows parsed so far are neither shown
                                // nor counted in the title, and the placeholder stays hidden.
                                num_event = object.getString("num_event");
                                Log.d(TAG, "Сообщение из базы num_event: " + num_event);

                                num_doclad = object.getString("num_doclad");
                                Log.d(TAG, "Сообщение из базы num_doclad: " + num_doclad);

                                // This local shadows the field, so the field keeps the intent's
                                // id_call and later requests keep sending that value.
                                String id_call = object.getString("id_call");
                                Log.d(TAG, "Сообщение из базы id_call: " + id_call);

                                phone = object.getString("phone");
                                Log.d(TAG, "Сообщение из базы phone: " + phone);

                                user_friend = object.getString("user_friend");
                                Log.d(TAG, "Сообщение из базы user_friend: " + user_friend);

                                phone_object = object.getString("phone_object");
                                Log.d(TAG, "Сообщение из базы phone_object: " + phone_object);

                                address = object.getString("address");
                                Log.d(TAG, "Сообщение из базы address: " + address);

                                title = object.getString("title");
                                Log.d(TAG, "Сообщение из базы title: " + title);

                                subtitle = object.getString("subtitle");
                                Log.d(TAG, "Сообщение из базы subtitle: " + subtitle);

                                anons = object.getString("anons");
                                Log.d(TAG, "Сообщение из базы anons: " + anons);

                                message = object.getString("message");
                                Log.d(TAG, "Сообщение из базы message: " + message);

                                lat = object.getString("lat");
                                Log.d(TAG, "Сообщение из базы lat: " + lat);

                                lon = object.getString("lon");
                                Log.d(TAG, "Сообщение из базы lon: " + lon);

                                id_support_db = object.getString("id_support_db");
                                Log.d(TAG, "Сообщение из базы id_support_db: " + id_support_db);

                                dtime = object.getString("dtime");
                                Log.d(TAG, "Сообщение из базы dtime: " + dtime);

                                // The server's "new" key is stored as new_message.
                                new_message = object.getString("new");
                                Log.d(TAG, "Сообщение из базы new_message: " + new_message);

                                reg_no = object.getString("reg_no");
                                Log.d(TAG, "Сообщение из базы reg_no: " + reg_no);

                                staff = object.getString("staff");
                                Log.d(TAG, "Сообщение из базы staff: " + staff);

                                status = object.getString("status");
                                Log.d(TAG, "Сообщение из базы status: " + status);

                                last_message = object.getString("last_message");
                                Log.d(TAG, "Сообщение из базы last_message: " + last_message);

                                String text = object.getString("text");
                                Log.d(TAG, "Сообщение из базы text: " + text);

                                // Если позиция type = assignment то добавляем ее
                                if (type.equals("assignment")) {

                                    // Arguments are passed positionally in the constructor's
                                    // order; the first is an empty string and the last is a mipmap
                                    // resource id.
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
                                            R.mipmap.ic_assignment));

                                    // Количество записей
                                    chatSize = objectModelArrayList.size();
                                    // Worked example: a reply with five elements, three of type
                                    // "assignment", ends with chatSize 3 and the title "Архив
                                    // Поручений  3".
                                    Log.d(TAG, "Количество записей в базе: " + chatSize);
                                }
                            }
                        }

                        // Создаем OnStateClickListener для нажатий на строки списка
                        ObjectAdapter.OnStateClickListener stateClickListener = (state, position) -> {

                            // Очищаем все уведомления при входе в любой чат
                            NotificationUtils.clearNotifications(requireActivity());

                            // Получаем данные события в строке
                            String numEvent = state.getNum_doclad();
                            // state is the ObjectModel of the tapped row, so these values come
                            // from that row, not from the scratch fields.
                            String messNew = state.getNew_message();
                            String id_call = state.getId_call();
                            String num_doclad = state.getNum_doclad();
                            String type = state.getType();
                            String message = state.getMessage();
                            String lat = state.getLat();
                            String lon = state.getLon();
                            String address = state.getAddress();
                            String phone_obj= state.getPhone_object();
                            String id_db = state.getId_support_db();
                            String reg_no = state.getReg_no();

                            // Each helper uses apply. apply updates the in-memory preferences at
                            // once and writes to disk later, so the values are readable from
                            // "ah_firebase" in this process before the next activity starts.
                            storeNew_message(messNew);
                            storeType(type);
                            storeIdCall(id_call);
                            storeNumDoclad(num_doclad);
                            storeAddress(address);
                            // storeNumDoclad above and this call both write the "num_doclad" key.
                            // Both receive the row's num_doclad, so the stored value is the same.
                            storeNotificationNumDoclad(numEvent);
                            storePhoneObject(phone_obj);
                            storeId_support_db(id_db);
                            storeReg_no(reg_no);
                            // Every tap resets "numberPush" to an empty string.
                            storeNotificationNumberPush("");

                            // The parser only adds rows of type "assignment", so every row in this
                            // list passes this check and opens the archive screen.
                            if (type.equals("assignment")) {
                                // Запускаем активити по зхатию на строку списка
                                Intent intent1 = new Intent(requireActivity(), MainTextAssignmentArchive.class);
                                // передаем данные из одного активити в другое
                                intent1.putExtra(EXTRA_MESSAGE_EVENT, message);
                                // The row's message travels as the EXTRA_MESSAGE_EVENT extra, and
                                // the other row fields travel through the preferences written
                                // above.
                                startActivity(intent1);
                            }
                        };

                        // A response without rows shows the placeholder text instead of the
                        // list. The title with the row count is set on both branches.
                        if (!objectModelArrayList.isEmpty()) {
                            // устанавливаем пользовательский адаптер
                            adapter = new ObjectAdapter(requireActivity(), objectModelArrayList, stateClickListener);
                            // A new adapter replaces the previous one on each load. The title
                            // lines below cast the host to AppCompatActivity and need an action
                            // bar, because getSupportActionBar returns null without one.
                            recyclerView.setAdapter(adapter);
                            // Оповещаем адаптер об изменении массива
                            adapter.notifyDataSetChanged();
                            // Записываем общее количество записей
                            ((AppCompatActivity) requireActivity()).getSupportActionBar().
                                    setTitle("Архив Поручений  " + String.valueOf(chatSize));
                        } else {
                            // In this branch chatSize has not been updated by this load, so the
                            // title shows its earlier value.
                            textView.setVisibility(View.VISIBLE);
                            // Записываем общее количество записей
                            ((AppCompatActivity) requireActivity()).getSupportActionBar().
                                    setTitle("Архив Поручений  " + String.valueOf(chatSize));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged: no toast is shown, and the progress
                        // bar was already hidden above.
                        e.printStackTrace();
                    }
                }, error -> {
                    // An error that comes after the user left the screen shows no toast.
                    if (isAdded()) {
                        // This branch covers network failures, timeouts and error HTTP statuses;
                        // the progress bar is not changed here.
                        Toast.makeText(getActivity(), "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show();
                    }
                })

        {
            // Загрузка заголовков данных
            @Override
            public Map<String, String> getHeaders() {
                // Volley adds these headers to the POST, carrying the setting value read in
                // onCreateView.
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", setting);
                return params;
            }

            // Загрузка параметров данных
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it encodes the form body, so the field values are
                // read at send time, not when the request object is built. Hashtable rejects null
                // keys and values.
                Map<String, String> params = new Hashtable<>();
                // Добавляем параметры телефона чтоб выбрать все его сообщения
                params.put("phone", numberPhone);
                // Добавляем параметр type для поиска тип сообщения
                params.put("type", search);
                // Добавляем параметр id_call
                params.put("id_call", id_call);

                // The whole parameter map, including the phone number, goes to the debug log.
                Log.d(TAG, "Запрашиваемые параметры: " + params);
                return params;
            }
        };

        // Добавляем полученные строки запроса в очередь
        SharedRequestQueue.get(requireActivity()).add(stringRequest);
    }

//      Сохраняем num_doclad уведомления
    private void storeNotificationNumDoclad(String message) {

        // Each store helper opens the "ah_firebase" file, writes one key and applies it. They call
        // requireActivity, so they only work while the fragment is attached, as it is when a row
        // is tapped.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("num_doclad", message);
        Log.e(TAG, "Сохранили num_doclad: " + message);
        prefsEditor.apply();
    }

    //      Сохраняем phone_object
    private void storePhoneObject(String message) {

        // Stores the tapped row's phone_object value.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("phone_object", message);
        Log.e(TAG, "phone_object: " + message);
        prefsEditor.apply();
    }

    private void storeNew_message(String messageNew) {

        // Stores the row's "new" flag under the "new_message" key.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("new_message", messageNew);
        Log.e(TAG, "new_message: " + messageNew);
        prefsEditor.apply();
    }


//    Записываем адрес из удаленной базы
    private void storeAddress(String messageAddress) {

        // Stores the row's address under the "address" key.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("address", messageAddress);
        Log.e(TAG, "address: " + messageAddress);
        prefsEditor.apply();
    }

//      Записываем id_support_db из удаленной базы
    private void storeId_support_db(String id_support_db) {

        // Stores the row's id_support_db value under a key of the same name.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("id_support_db", id_support_db);
        Log.e(TAG, "id_support_db: " + id_support_db);
        prefsEditor.apply();
    }

//      Записываем reg_no из удаленной базы
    private void storeReg_no(String reg_no) {

        // Stores the row's reg_no value under the "reg_no" key.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("reg_no", reg_no);
        Log.e(TAG, "reg_no: " + reg_no);
        prefsEditor.apply();
    }

    //      Записываем id_call из удаленной базы

    private void storeIdCall(String id_call) {

        // Overwrites the saved "id_call" with the tapped row's id_call. The fragment's own id_call
        // field, which getParams sends, is not changed.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("id_call", id_call);
        Log.e(TAG, "id_call: " + id_call);
        prefsEditor.apply();
    }

    //    Сохраняем type
    private void storeType(String type) {

        // Stores the row's type; in this list it is always "assignment".
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("type", type);
        Log.e(TAG, "type: " + type);
        prefsEditor.apply();
    }

    //    Сохраняем num_doclad
    private void storeNumDoclad(String num_doclad) {

        // Writes the same "num_doclad" key as storeNotificationNumDoclad.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("num_doclad", num_doclad);
        Log.e(TAG, "num_doclad: " + num_doclad);
        prefsEditor.apply();

    }

//      Сохраняем numberPush
    private void storeNotificationNumberPush(String message) {

        // Uses the application context. SharedPreferences with the same name are shared across the
        // process, so this is the same "ah_firebase" file the other helpers use.
        SharedPreferences myPrefs = requireActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        Log.e(TAG, "numberPush: " + message);
        prefsEditor.putString("numberPush", message).apply();
    }


//      Метод сохранения значения строки поиска
    private void storeSearch(String message) {

        // Called only from onDestroy in this class, with an empty string.
        SharedPreferences myPrefs = requireActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        Log.e(TAG, "search: " + message);
        prefsEditor.putString("search", message);
        prefsEditor.apply();
    }

//      Метод для поиска контакта в телефонной книжке через номер телефона
    @SuppressLint("Range")
    public String getContactDisplayNameByNumber(String numberPhone) {
        // Returned unchanged when the query yields no cursor or no matching contact.
        String name = "?";
        // Формируем URI поиска контакта по номеру телефона
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberPhone));
        // Получить доступ к контактам через класс ContentResolver
        ContentResolver contentResolver = requireActivity().getContentResolver();
        // PhoneLookup matches the number in any stored format. Querying contacts needs the
        // READ_CONTACTS permission, and without it the query throws SecurityException.
        Cursor contactLookup = contentResolver.query(contactUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                // The cursor starts before the first row, so one moveToNext lands on the first
                // match, and only that contact's name is used.
                contactLookup.moveToNext();
                // The projection asks for PhoneLookup.DISPLAY_NAME, which has the same column name
                // as Data.DISPLAY_NAME used here, so the index is found. The suppressed "Range"
                // warning concerns a possible -1 index.
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                // The finally block closes the cursor even when reading the name throws.
                contactLookup.close();
            }
        }
        return name;
    }
}
