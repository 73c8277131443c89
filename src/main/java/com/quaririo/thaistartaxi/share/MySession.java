/*
 * Keeps the login details, server settings and customer id in the app's default shared preferences
 * so they survive restarts. Every setter writes through one shared editor and commits at once, and
 * logout clears every key in that same preferences file. getUsername also opens the login screen
 * when no username is stored.
 */
package com.quaririo.thaistartaxi.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaririo.thaistartaxi.LoginActivity;

public class MySession {
    private Context mContext;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    public MySession(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The editor is created once and reused by every setter. commit writes synchronously, so a
        // value is stored by the time its setter returns.
        mEditor = mPrefs.edit();
    }

    public void setUsername(String value) {
        mEditor.putString("username", value);
        mEditor.commit();
    }

    public String getUsername() {
        String value = mPrefs.getString("username", "");
        // A missing or empty name starts LoginActivity, yet "" is still returned, so callers must
        // handle the empty value themselves.
        if (value.equals("")) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // NEW_TASK lets the start work from a non-Activity context; CLEAR_TOP removes
            // activities above an existing LoginActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return value;
    }

    public void setPassword(String value) {
        mEditor.putString("password", value);
        mEditor.commit();
    }

    public String getPassword() {
        return mPrefs.getString("password", "");
    }

    public void setServer(String value) {
        mEditor.putString("server", value);
        mEditor.commit();
    }

    public String getServer() {
        return mPrefs.getString("server", "");
    }


    public void setServerIP(String value) {
        mEditor.putString("serverIP", value);
        mEditor.commit();
    }

    public String getServerIP() {
        return mPrefs.getString("serverIP", "");
    }

    public void setCustomerId(int value) {
        mEditor.putInt("customer_id", value);
        mEditor.commit();
    }

    public Integer getCustomerId() {
        // -1 means no id is stored; the boxed result is never null.
        return mPrefs.getInt("customer_id", -1);
    }

    public void logout() {
        // clear removes every key in the default preferences, not only the ones this class writes.
        mEditor.clear();
        mEditor.commit();
    }
}
