package com.quaririo.thaistartaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.Host;

/**
 * The steps a user takes that several tests share, through the app's own screens.
 */
final class Flows {
    private Flows() {
    }

    /**
     * From the launcher: MainActivity hands over to the login screen, where the credentials are
     * typed and sent.
     */
    static LoginActivity login(String login, String password) throws Exception {
        Host.boot();
        Host.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        LoginActivity screen = Host.launchNext();
        type(screen, R.id.et_login, login);
        type(screen, R.id.et_password, password);
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /**
     * Logs in and returns the vehicle list the login screen opens, once its rows are shown.
     */
    static MainActivity loggedIn(String login, String password) throws Exception {
        LoginActivity screen = login(login, password);
        Host.waitFor(screen::isFinishing);
        MainActivity main = Host.launchNext();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Host.waitFor(() -> list.getChildCount() > 0);
        return main;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the options popup of a vehicle row and picks one of its items.
     */
    static void pickFromRowPopup(MainActivity main, int row, int itemId) throws Exception {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.getChildAt(row).findViewById(R.id.textViewOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Host.waitFor(() -> true);
    }
}
