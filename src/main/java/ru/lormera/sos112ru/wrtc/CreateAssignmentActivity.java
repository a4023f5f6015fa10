/*
 * Lets the user write an assignment for another subscriber, pick its date and post it to a server.
 * onCreate forces a larger font scale and reads the sender's phone, name, token and the target URL
 * from shared preferences. The subscriber's phone comes from the starting intent's "phone" extra.
 * The date arrives through onDateSet and fills selectedDate. The send button validates theme, text
 * and date, then sendMessage posts them with Volley using the Authorization value from the setting
 * string resource. Success opens MainActivity and closes this screen; failure re-enables the
 * button so the user can retry.
 */
package ru.lormera.sos112ru.wrtc;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

public class CreateAssignmentActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "CreateAssignmentActivity";

    private TextInputLayout inputTheme, inputAssignment;
    private EditText etTheme, etAssignment;
    private TextView des2;

    private String theme, assignment, setting;
    private ProgressBar progressBar;
    private Button createDateBtn, createUserBtn;
    /**
     * These are filled in onCreate and read later inside the request's getParams, so sendMessage
     * must only run after onCreate.
     */
    private String token = "", phone = "", name = "", user_friend = "";

    /**
     * Static, so every instance shares it; onCreate overwrites it each time from the
     * "support_additinfo" preference, defaulting to an empty string.
     */
    private static String URL_GET_MESSAGE = "";

    /**
     * Stays empty until onDateSet runs; the send handler refuses to post while it is empty.
     */
    private String selectedDate ="";

    private RequestQueue requestQueue;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed font scale regardless of system settings
        Configuration configuration = getResources().getConfiguration();
        // The font scale is fixed at 1.15, so the user's system font-size setting is ignored.
        configuration.fontScale = (float) 1.15; //0.85 small size, 1 normal size, 1,15 big etc

        //create a new display metrics object
        DisplayMetrics metrics = new DisplayMetrics();
        // scaledDensity is derived from this: with density 2.0 it becomes 1.15 × 2.0 = 2.3.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //set the scaled density attribute of the new object
        metrics.scaledDensity = configuration.fontScale * metrics.density;

        //set new display metrics to the application context resources
        configuration.densityDpi= (int) (getResources().getDisplayMetrics().xdpi);
        // densityDpi is taken from the truncated horizontal dpi (401.7 becomes 401) before the
        // configuration and metrics are pushed to the base context's resources; this happens
        // before setContentView so the layout inflates with them.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);


        setContentView(R.layout.activity_create_assignment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        setting = getResources().getString(R.string.setting);

        //установка Android ID в качестве токена
        token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // This ANDROID_ID value is only logged; token is reassigned from the "regId" preference
        // below before any request uses it.
        Log.d(TAG, "Мой ANDROID_ID телефона: " + token);

        // получение телефона абонента
        user_friend = getIntent().getStringExtra("phone");
        Log.d(TAG, "Телефон абонента: " + user_friend);

        // sharedPreference
        phone = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).getString("phone", ""); //получение номера телефона
        Log.d(TAG, "Мой номер телефона: " + phone);

        // token
        token = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).getString("regId", ""); //Используйте ключ, по которому в SharedPreferences вы сохранили токен устройства
        Log.e(TAG, "Android token: " + token);

        name = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).getString("name", ""); //получение имени
        Log.d(TAG, "Имя абонента: " + name);

        // URL_GET_MESSAGE
        URL_GET_MESSAGE = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE).getString("support_additinfo", "");
        // Every request in sendMessage goes to this address, so what is stored under
        // "support_additinfo" decides where assignments are posted.
        Log.d(TAG, "URL_GET_MESSAGE: " + URL_GET_MESSAGE);

        // Связываем переменные с полями из activity_create_assignment.xml
        inputTheme = (TextInputLayout) findViewById(R.id.inputTheme);
        inputAssignment = (TextInputLayout) findViewById(R.id.inputAssignment);
        des2 = (TextView) findViewById(R.id.tvDes2);
        etTheme = (EditText) findViewById(R.id.etTheme);
        etAssignment = (EditText) findViewById(R.id.etAssignment);
        progressBar = (ProgressBar) findViewById(R.id.createUser_pb);
        createDateBtn = (Button) findViewById(R.id.create_date_btn);
        createDateBtn.setTextColor(getResources().getColor(R.color.textColorWhite));
        createUserBtn = (Button) findViewById(R.id.create_user_btn);
        createUserBtn.setTextColor(getResources().getColor(R.color.textColorWhite));

        // Only shows the picker fragment; the chosen date reaches this activity through onDateSet.
        createDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calling custom dialog fragment
                DatePicker mDatePickerDialogFragment;
                mDatePickerDialogFragment = new DatePicker();
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "DATE PICK");
            }
        });

        // Each field is checked on its own, so one tap can show several toasts: an empty theme and
        // no date give two. A non-empty theme or text is saved to preferences even if another
        // field fails.
        createUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // получаем название темы поручения
                theme = etTheme.getText().toString().trim();
                if (theme.isEmpty()) {
                    Toast.makeText(CreateAssignmentActivity.this, "Введите название темы поручения", Toast.LENGTH_LONG).show();
                } else {
                    storeTheme(theme);
                }

                // получаем содержание поручения
                assignment = etAssignment.getText().toString().trim();
                if (assignment.isEmpty()) {
                    Toast.makeText(CreateAssignmentActivity.this, "Введите содержание поручения", Toast.LENGTH_LONG).show();
                } else {
                    storeAssignment(assignment);
                }

                if (selectedDate.isEmpty()) {
                    Toast.makeText(CreateAssignmentActivity.this, "Выберите дату поручения", Toast.LENGTH_LONG).show();
                }

                // The request is sent only when all three values are present; the earlier checks
                // only warn.
                if (!theme.isEmpty() && !assignment.isEmpty() && !selectedDate.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Blocks repeat taps while the request is in flight; only the error listener
                    // makes the button clickable again, and success finishes the activity.
                    createUserBtn.setClickable(false);
                    sendMessage();
                }
            }
        });

        checkDarkMode();
    }

    /**
     * Applies the text, hint, box-stroke and spinner colors from color resources at runtime, so
     * these views take whatever values those resources resolve to.
     */
    private void checkDarkMode() {
        des2.setTextColor(getResources().getColor(R.color.primaryTextColor));
        etTheme.setTextColor(getResources().getColor(R.color.primaryTextColor));

        inputTheme.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.secondaryTextColor)));
        inputTheme.setBoxStrokeColor(getResources().getColor(R.color.primaryTextColor));

        inputAssignment.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.secondaryTextColor)));
        inputAssignment.setBoxStrokeColor(getResources().getColor(R.color.primaryTextColor));

        etAssignment.setTextColor(getResources().getColor(R.color.primaryTextColor));

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.primaryTextColor)));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Оброботка нажатий кнопок в меню в верху
        switch (item.getItemId()) {
            // The action-bar Up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts from the current time and replaces only year, month and day. The month is zero-based
     * as in Calendar, so 0 means January.
     */
    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The FULL style formats the date with the device locale, including the weekday name. This
        // localized text is both shown on the button and sent as date_assignment.
        selectedDate = DateFormat.getDateInstance(DateFormat.FULL).format(mCalendar.getTime());
        createDateBtn.setText(selectedDate);
    }

    /**
     * Posts the assignment as form fields. Volley calls the listeners on the main thread, so they
     * can touch views directly.
     */
    public void sendMessage() {

        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_MESSAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The spinner is hidden before the screen is replaced, and the button stays
                // unclickable.
                progressBar.setVisibility(View.INVISIBLE);

                Log.d(TAG, "Ответ от сервера: " + response);
                Toast.makeText(CreateAssignmentActivity.this, "Поручение отправлено", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(CreateAssignmentActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, new Response.ErrorListener() {

            // The user is told that sending failed. Hiding the spinner and restoring the
            // button is the only recovery.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Ошибка отправки: " + error);
                Toast.makeText(CreateAssignmentActivity.this, "Не удалось отправить поручение", Toast.LENGTH_LONG).show();
                // позволяем повторить отправку
                progressBar.setVisibility(View.INVISIBLE);
                createUserBtn.setClickable(true);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The Authorization header carries the setting string resource read in onCreate.
                // Only the header names are logged.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Authorization", setting);
                Log.d(TAG, "Запрашиваемые параметры: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Values are read when Volley builds the body, not when sendMessage is called, so
                // they reflect the fields at that moment.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("user_phone", phone);
                params.put("user_name", name);
                params.put("user_token", token);
                params.put("user_friend", user_friend);
                params.put("theme", theme);
                // The server field for the assignment text is named "anons".
                params.put("anons", assignment);
                params.put("date_assignment", selectedDate);
                // These two constants tell the server to add a row to its assignment table.
                params.put("type", "add");
                params.put("table", "assignment");

                Log.d(TAG, "Запрашиваемые параметры: " + params);

                return params;
            }
        };
        // Adding request to request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    // Функция сохранения темы поручения в файл sharedPref
    private void storeTheme(String theme) {
        // Тема поручения sharedPreference "theme"
        SharedPreferences mTheme = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // The theme is stored under the "theme" key in the shared file. apply writes
        // asynchronously, so a later read in this process already sees it.
        SharedPreferences.Editor editor = mTheme.edit();
        editor.putString("theme", theme);
        Log.e(TAG, "theme: " + theme);
        editor.apply();
    }

    // Функция сохранения содержания поручения в файл sharedPref
    private void storeAssignment(String assignment) {
        // Содержание поручения sharedPreference "assignment"
        SharedPreferences mAssignment = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // Stored under the "assignment" key in the same file as the theme. Each new valid tap
        // overwrites the previous value.
        SharedPreferences.Editor editor = mAssignment.edit();
        editor.putString("assignment", assignment);
        Log.e(TAG, "assignment: " + assignment);
        editor.apply();
    }
}
