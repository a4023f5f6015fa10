/*
 * Registers a user from two text fields. Once both are non-empty, the name, phone and device
 * ANDROID_ID go as a form POST with an Authorization header. Only a response that Volley reports
 * as success stores name and phone and moves on to the code screen. The Volley queue is created on
 * first use, reused for later presses and stopped when the screen is destroyed.
 */
package ru.lormera.sos112ru.wrtc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Hashtable;
import java.util.Map;

/**
 * Registration screen of a new user: name and phone are sent to R.string.point7, which sends the
 * confirmation code to the device; both are stored in "ah_firebase" and CreateCodeSmsActivity waits
 * for the code.
 */
public class CreateUserActivity extends AppCompatActivity {

    private static final String TAG = "CreateUserActivity";

    private TextInputEditText etName;
    private TextInputEditText etPhone;
    /**
     * Filled by createUser just before the request is queued and read later by getParams and the
     * success callback, so they hold the values of the latest press.
     */
    private String name = "";
    private String phone = "";
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        TextInputLayout inputPhone = findViewById(R.id.inputPhone);

        // Returns true for every editor action, so the keyboard's own handling is always consumed;
        // only Done submits, and the end icon of the phone field submits the same way.
        etPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createUser();
            }
            return true;
        });
        inputPhone.setEndIconOnClickListener(view -> createUser());
    }

    private void createUser() {
        name = etName.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        // The name is checked before the phone, so with both empty only the name prompt shows;
        // either empty value returns before anything is sent.
        if (name.isEmpty()) {
            Toast.makeText(this, "Введите ваше имя", Toast.LENGTH_LONG).show();
            return;
        }
        if (phone.isEmpty()) {
            Toast.makeText(this, "Введите номер телефона", Toast.LENGTH_LONG).show();
            return;
        }
        String token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.point7),
                response -> {
                    // The body is only logged; any reply Volley delivers as success counts as
                    // accepted.
                    Log.d(TAG, "Ответ от сервера: " + response);
                    SharedPreferences.Editor editor = getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                    editor.putString("name", name);
                    editor.putString("phone", phone);
                    editor.apply();
                    startActivity(new Intent(CreateUserActivity.this, CreateCodeSmsActivity.class));
                    // finishAffinity closes this screen and the activities below it in the task,
                    // so Back from the code screen does not return here.
                    finishAffinity();
                },
                error -> Toast.makeText(CreateUserActivity.this, "СЕРВИС НЕ ДОСТУПЕН", Toast.LENGTH_LONG).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new Hashtable<>();
                params.put("Authorization", getString(R.string.setting));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("name", name);
                params.put("phone", phone);
                params.put("token", token);
                params.put("platform", "android");
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
