/*
 * Reads a login and a password, refuses empty fields on the spot and posts the pair to
 * mobile/login in LoginTask. On code 1 the task writes the credentials and the server details it
 * gets back into MySession, starts MainActivity and finishes. Any other code shows the server's
 * message below the form.
 */
package com.quaririo.thaistartaxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the login and password, checks them with the server and stores the answer in MySession
 * before opening the vehicle list.
 */
public class LoginActivity extends BaseActivity {

    private EditText et_login;
    private EditText et_password;
    private TextView tv_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_login, null);
        setContentView(view);

        et_login = view.findViewById(R.id.et_login);
        et_password = view.findViewById(R.id.et_password);
        tv_message = view.findViewById(R.id.tv_message);
        // Views are looked up on the inflated view that was just set as the content.
        view.findViewById(R.id.btn_login).setOnClickListener(v -> attemptLogin());
    }

    /**
     * An empty field gets an error on it and nothing is sent.
     */
    private void attemptLogin() {
        String login = et_login.getText().toString();
        String password = et_password.getText().toString();
        // Clears the previous server message before each attempt.
        tv_message.setText("");

        // The login is checked first, so when both fields are empty only the login field gets the
        // error.
        if (TextUtils.isEmpty(login)) {
            et_login.setError(getString(R.string.error_field_required));
        } else if (TextUtils.isEmpty(password)) {
            et_password.setError(getString(R.string.error_field_required));
        } else {
            new LoginTask(login, password).execute();
        }
    }

    public class LoginTask extends AsyncTask<Void, Void, JSONObject> {
        private final String mUsername;
        private final String mPassword;
        private final String mURL;

        LoginTask(String username, String password) {
            mURL = getResources().getString(R.string.api_domain) + "mobile/login";
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The credentials travel in a JSON body here, whereas the list requests pass them to
            // RestClient2.get.
            JSONObject body = new JSONObject();
            try {
                body.put("login", mUsername);
                body.put("password", mPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return RestClient2.post(mURL, body);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.d("LoginTask", result.toString());
            try {
                // Only code 1 counts as success; for any other code, optString shows "" when the
                // answer has no message.
                if (result.getInt("code") == 1) {
                    MySession session = new MySession(getApplicationContext());
                    session.setUsername(mUsername);
                    session.setPassword(mPassword);
                    // Username and password are stored before these reads; if customer_id, server
                    // or server_ip is missing, the JSONException skips the rest, and its text is
                    // shown while those two values remain stored.
                    session.setCustomerId(result.getInt("customer_id"));
                    session.setServer(result.getString("server"));
                    session.setServerIP(result.getString("server_ip"));

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // finish() takes the login screen off the back stack, so Back from the list
                    // does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    tv_message.setText(result.optString("message"));
                }
            } catch (JSONException e) {
                tv_message.setText(e.getMessage());
            }
        }
    }
}
