/*
 * Runs a phone-registration flow as an Activity built from dialogs, all reading and writing the
 * "ah_firebase" shared preferences. onCreate loads the stored settings, builds an MQTT client and
 * opens the name dialog, whose buttons lead on to MainActivity. registerToken posts the phone and
 * token to the registration URL, and a response other than "false" is kept in trim_result as the
 * code the SMS dialog expects. On a match, registerTokenSms subscribes to the token topic, posts
 * again with the code, and stores the reply as "SmsResult", which onCreate reads back as the
 * Authorization password.
 */
package ru.lormera.sos112ru.wrtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.somsakelect.android.mqtt.MqttAndroidClient;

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

import org.eclipse.paho.client.mqttv3.MqttException;

public class CustomDialogFragment extends Activity {
	private static final String TAG = "CustomDialogFragment";
	private View promptsView;
	private String URL_REGISTER_DEVICE = "";
	ProgressDialog pdDialog;
	HttpURLConnection conn;
	private Toast logToast;
	private String password;
	private String region;
	private MqttAndroidClient client;
	private PahoMqttClient pahoMqttClient;
	private String MQTT_BROKER_URL = "";
	final Context context = this;
	/**
	 * Holds the last server reply; alertPhoneSms compares the user's code against it, so it must
	 * be set by registerToken before that dialog opens.
	 */
	private String trim_result;
	private String phoneClient = "";
	private String nameClient = "";
	private String codeSms = "";
	private String phone = "";
	private String name = "";
	private String sms = "";
	String URL_RESPONSE = "";
	URL url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		promptsView = LayoutInflater.from(context).inflate(R.layout.prompt, null);

		// Each setting below comes from the same "ah_firebase" file, with "" as the fallback
		// except regId, whose fallback is null.
		MQTT_BROKER_URL = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("mqtt", "");
		Log.d(TAG, "MQTT_BROKER_URL: " + MQTT_BROKER_URL);

		phone = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("phone","");
		Log.d(TAG, "Номер телефона: " + phone);

		name = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("name","");
		Log.d(TAG, "Имя абонента: " + name);

		sms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("sms","");
		Log.d(TAG, "Код SMS: " + sms);

		password = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("SmsResult","");
		Log.d(TAG, "password set: " + (password != null && !password.isEmpty()));

		String token = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
		Log.e(TAG, "Firebase reg id: " + token);

		URL_REGISTER_DEVICE = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("RegisterDevice","");
		Log.d(TAG, "URL_REGISTER_DEVICE: " + URL_REGISTER_DEVICE);

		region = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("region","");
		Log.d(TAG, "region: " + region);

		// The client is built with the broker URL and the token, and kept so registerTokenSms can
		// later subscribe through it.
		pahoMqttClient = new PahoMqttClient();
		client = pahoMqttClient.getMqttClient(getApplicationContext(), MQTT_BROKER_URL, token);

		alertPhoneName();
	}

	/**
	 * Shows a non-cancelable dialog prefilled with the stored name; both buttons end by starting
	 * MainActivity and removing this task.
	 */
	private void alertPhoneName() {

		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences nameClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

		View promptsView = LayoutInflater.from(context).inflate(R.layout.prompt, null);
		android.app.AlertDialog.Builder mDialogBuilder = new android.app.AlertDialog.Builder(
				context);
		mDialogBuilder.setView(promptsView);
		final EditText userInput2 = (EditText) promptsView
				.findViewById(R.id.input_text2);

		userInput2.setText(nameClient.getString("name",""));

		mDialogBuilder.setMessage(
				"Здесь Вы можете внести изменения в ФИО.");
		mDialogBuilder.setCancelable(false);
		mDialogBuilder.setPositiveButton("ИЗМЕНИТЬ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Trimming means an input of only spaces counts as empty and is not
						// stored.
						name = userInput2.getText().toString().trim();
						Log.d(TAG, name);
						if (name.equals("") ) {
							Log.d(TAG, "Введите ваше имя");
						} else {
							storeName(name);
						}
						// An empty name reopens this same dialog, so the user cannot confirm until
						// something is typed; "НЕТ" is the only other way out.
						if (!name.isEmpty()) {
							dialog.cancel();
							Intent intent = new Intent(CustomDialogFragment.this, MainActivity.class);
							startActivity(intent);
							finishAndRemoveTask();
						} else {
							alertPhoneName();
						}
					}
				});
		// Leaves without saving; the stored name stays as it was.
		mDialogBuilder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent intent = new Intent(CustomDialogFragment.this, MainActivity.class);
				startActivity(intent);
				finishAndRemoveTask();
			}
		});

		android.app.AlertDialog alertDialog = mDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Asks for the SMS code and checks it locally against trim_result before anything is sent to
	 * the server.
	 */
	private void alertPhoneSms() {

		View promptsView = LayoutInflater.from(context).inflate(R.layout.prompt_dialog, null);
		android.app.AlertDialog.Builder mDialogBuilder = new android.app.AlertDialog.Builder(
				context);
		mDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.input_text);
		mDialogBuilder.setMessage(
				"Внимание!\nДля проверки Вашего номера телефона, введите код полученный по SMS.");
		mDialogBuilder.setCancelable(false);
		mDialogBuilder.setPositiveButton("ПОДТВЕРДИТЬ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sms = userInput.getText().toString().trim();
						Log.d(TAG, sms);
						// Example: if registerToken got " 1234 " back, trim_result is "1234", so
						// typing "1234" (spaces are trimmed here too) passes.
						if (sms.equals(trim_result)) {
							dialog.cancel();
							// The code is stored first because registerTokenSms reads "sms" from
							// preferences when it is constructed; apply() updates the in-memory
							// preferences at once, so the new value is seen.
							storeCodeSms(sms);
							new registerTokenSms().execute();
							Intent intent = new Intent(CustomDialogFragment.this, MainActivity.class);
							startActivity(intent);
							finishAndRemoveTask();
						} else {
							Toast.makeText(CustomDialogFragment.this, "Введите правильно полученный код по SMS.",
									Toast.LENGTH_LONG).show();
							Log.d(TAG, "Введите код SMS");
							// A wrong code clears both the field and the stored "sms" value before
							// the dialog is shown again.
							sms = "";
							storeCodeSms(sms);
							alertPhoneSms();
						}
					}
				});
		mDialogBuilder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent intent = new Intent(CustomDialogFragment.this, MainActivity.class);
				startActivity(intent);
				finishAndRemoveTask();
			}
		});

		android.app.AlertDialog alertDialog = mDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * First registration step: sends phone, token, region and an empty sms field, then routes the
	 * user to the SMS or name dialog depending on the reply.
	 */
	public class registerToken extends AsyncTask<Void, Void, String> {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences codeSms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences phoneClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

		/**
		 * These values are read when the task object is created, so preference changes made after
		 * construction are not picked up by this run.
		 */
		final String token = pref.getString("regId", "");
		final String sms = "";
		final String phone = phoneClient.getString("phone","");
		final String platform = "android";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog = new ProgressDialog(CustomDialogFragment.this);
			pdDialog.setMessage("Регистрация в системе, подождите..");
			pdDialog.setCancelable(true);
			pdDialog.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				URL url = new URL(URL_REGISTER_DEVICE);

				// conn is a field of the Activity, shared with registerTokenSms; the finally block
				// below disconnects whichever connection it holds.
				conn = (HttpURLConnection) url.openConnection();
				// Reads wait up to 15 seconds and connecting up to 10 seconds before an
				// IOException ends the request.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("POST");
				// The stored "SmsResult" value is sent as the Authorization header; on a first
				// registration it is the "" fallback.
				conn.setRequestProperty("Authorization", password);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// Parameters are sent as a form-style body; for example, phone "+7 900" is encoded
				// as phone=%2B7%20900 by Uri.Builder.
				Uri.Builder builder = new Uri.Builder().appendQueryParameter("phone", phone)
						.appendQueryParameter("token", token)
						.appendQueryParameter("platform", "android")
						.appendQueryParameter("sms", "")
						.appendQueryParameter("region", region)
						.appendQueryParameter("newreg", "1");

				String query = builder.build().getEncodedQuery();
				Log.d(TAG, "Регистрация абонента: " + query);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer;


				writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				conn.connect();

				int responseCode = conn.getResponseCode();

				// Any status other than 200 gives the literal string "unsuccessful", which
				// onPostExecute treats like a normal reply and so opens the SMS dialog.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					InputStream input = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(input));

					StringBuilder response = new StringBuilder();

					// readLine drops line breaks, so a reply split over several lines is joined
					// into one string.
					while ((line = br.readLine()) != null) {
						response.append(line);
					}
					return response.toString();
				} else {
					return "unsuccessful";
				}

			} catch (IOException e) {
				Log.d("BLOOD", "IOE response " + e.toString());
				URL_RESPONSE = "ERROR";
				// null marks a network failure, distinct from "unsuccessful", and onPostExecute
				// checks for it first.
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pdDialog.isShowing()) {
				pdDialog.dismiss();
			}

			// On a connection error the user is sent back to the name dialog to try again.
			if (result == null) {
				logAndToast("Ошибка соединения с сервером. Повторите попытку.");
				alertPhoneName();
				return;
			}
			// The trimmed reply becomes the expected SMS code for alertPhoneSms.
			trim_result = result.trim();
			Log.d(TAG, "Ответ от сервера: " + trim_result);

			// "false" means the phone was rejected: the stored phone is cleared and the name
			// dialog reopens.
			if (trim_result.equals("false")) {
				Toast.makeText(CustomDialogFragment.this, "Введите правильно номер телефона. ",
						Toast.LENGTH_LONG).show();
				String phone = "";
				storePhone(phone);
				alertPhoneName();
			} else {
				alertPhoneSms();
			}
		}
	}

	/**
	 * Second registration step: subscribes to the token as an MQTT topic, then resends the
	 * registration with the confirmed SMS code.
	 */
	public class registerTokenSms extends AsyncTask<Void, Void, String> {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences codeSms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences phoneClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

		final String token = pref.getString("regId", "");
		/**
		 * Reads the code that alertPhoneSms stored just before constructing this task.
		 */
		final String sms = codeSms.getString("sms","");
		final String phone = phoneClient.getString("phone","");
		final String platform = "android";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog = new ProgressDialog(CustomDialogFragment.this);
			pdDialog.setMessage("Регистрация в системе, подождите..");
			pdDialog.setCancelable(true);
			pdDialog.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The token doubles as the topic name; with an empty token no subscription is
				// attempted.
				String topic = token;
				if (!topic.isEmpty()) {
					try {
						// Subscribes with QoS 1; an MqttException is only printed, and the HTTP
						// request still goes ahead.
						pahoMqttClient.subscribe(client, topic, 1);
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}

				URL url = new URL(URL_REGISTER_DEVICE);

				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Authorization", password);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// Same request as registerToken except that sms carries the confirmed code.
				Uri.Builder builder = new Uri.Builder().appendQueryParameter("phone", phone)
						.appendQueryParameter("token", token)
						.appendQueryParameter("platform", "android")
						.appendQueryParameter("sms", sms)
						.appendQueryParameter("region", region)
						.appendQueryParameter("newreg", "1");

				String query = builder.build().getEncodedQuery();
				Log.d(TAG, "Регистрация абонента: " + query);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer;


				writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				conn.connect();

				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					InputStream input = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(input));

					StringBuilder response = new StringBuilder();

					while ((line = br.readLine()) != null) {
						response.append(line);
					}
					return response.toString();
				} else {
					return "unsuccessful";
				}
			} catch (IOException e) {
				Log.d("BLOOD", "IOE response " + e.toString());
				URL_RESPONSE = "ERROR";
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pdDialog.isShowing()) {
				pdDialog.dismiss();
			}

			// A network failure only shows a message here; no dialog is reopened.
			if (result == null) {
				logAndToast("Внимание! \nРегистрация не прошла. Проверьте соединение с сетью.");
				return;
			}
			// Unlike registerToken, the reply is compared without trimming, so surrounding
			// whitespace makes "false" or "false_token" fall through to the success branch.
			trim_result = result;
			Log.d(TAG, "Ответ от сервера: " + trim_result);

			if (trim_result.equals("false")) {
				Toast.makeText(CustomDialogFragment.this, "Введите правильно номер телефона - +79999999999. ",
						Toast.LENGTH_LONG).show();
			} else if (trim_result.equals("false_token")) {
				logAndToast("Внимание! \nРегистрация не прошла. Переустановите приложение!.");
			} else {
				// Any reply other than the two error strings is stored as "SmsResult", and
				// onCreate reads it next time as the password for the Authorization header.
				storeCodeSmsResult(trim_result);

				logAndToast("Регистрация прошла успешно.\nЕсли Вы не получили Уведомление, " +
						"зайдите в Настройки приложения и дайте разрешения");
			}
		}
	}

	/**
	 * Writes the phone to preferences; apply() saves to disk in the background and reports no
	 * error.
	 */
	private void storePhone(String phone)
	{
		SharedPreferences phoneClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = phoneClient.edit();
		editor.putString("phone", phone);
		Log.e(TAG, "phone: " + phone);
		editor.apply();
	}

	/**
	 * Writes the name; alertPhoneName calls this only with a non-empty value.
	 */
	private void storeName(String name)
	{
		SharedPreferences nameClient = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = nameClient.edit();
		editor.putString("name", name);
		Log.e(TAG, "name: " + name);
		editor.apply();
	}

	/**
	 * Writes the SMS code; it is set to "" after a wrong entry so a stale code is not kept.
	 */
	private void storeCodeSms(String sms)
	{
		SharedPreferences codeSms = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = codeSms.edit();
		editor.putString("sms", sms);
		Log.e(TAG, "sms: " + sms);
		editor.apply();
	}

	/**
	 * Stores the reply from registerTokenSms under the key that onCreate loads into password.
	 */
	private void storeCodeSmsResult(String SmsResult)
	{
		SharedPreferences codeSmsResult = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = codeSmsResult.edit();
		editor.putString("SmsResult", SmsResult);
		Log.e(TAG, "password stored");
		editor.apply();
	}

	/**
	 * Logs the message and shows it as a long, centered toast.
	 */
	private void logAndToast(String msg) {
		Log.d(TAG, msg);
		// Cancelling the previous toast means messages from consecutive calls replace each other
		// instead of queueing.
		if(logToast != null) {
			logToast.cancel();
		}
		logToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		logToast.setGravity(Gravity.CENTER, 0, 0);
		logToast.show();
	}
}
