/*
 * Robolectric tests of the login and the vehicle list, run against the answers that Host serves.
 * They cover what the session stores after a login, the rows and the total label, search by plate
 * or by imei, a direct RestClient2 call with a multi-word kw, TrackingAdapter.addAll, and logins
 * that are refused.
 */
package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    @Test
    public void loginStoresTheSessionAndOpensTheVehicleList() throws Exception {
        LoginActivity screen = Flows.login("somchai", "1234");
        Host.waitFor(screen::isFinishing);

        MySession session = new MySession(RuntimeEnvironment.getApplication());
        assertEquals("1234", session.getPassword());
        // customer_id and server_ip from the login answer are read back from MySession.
        assertEquals(101, (int) session.getCustomerId());
        assertEquals("localhost:18443", session.getServerIP());
        // The login screen is expected to start MainActivity next.
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsTheLoginsVehiclesAndTheSearchNarrowsIt() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // The total label counts the listed vehicles: four here and one after a search narrows the
        // list.
        assertEquals("ทั้งหมด 4 คัน", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("ทก 1234", Flows.text(list, 0, R.id.tv_plate_no));
        assertEquals("ทง 3456", Flows.text(list, 3, R.id.tv_plate_no));

        // Part of a plate is enough to narrow the list to one row.
        Flows.type(main, R.id.editTextversion, "ทค");
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("ทค 9012", Flows.text(list, 0, R.id.tv_plate_no));

        // An imei also works as a search word; the wait checks both the count and which plate
        // remains.
        Flows.type(main, R.id.editTextversion, "860000000000002");
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && Flows.text(list, 0, R.id.tv_plate_no).equals("ทข 5678"));
        assertEquals("ทั้งหมด 1 คัน", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());

        // the vehicle with no data yet takes over a row that had one: tapping it opens no map
        Flows.type(main, R.id.editTextversion, "ทง");
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && Flows.text(list, 0, R.id.tv_plate_no).equals("ทง 3456"));
        // No activity started is the check that a vehicle without data opens no map.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void searchWordsGoToTheServerWhole() throws Exception {
        Host.boot();
        ContentValues values = new ContentValues();
        values.put("login", "somchai");
        values.put("kw", "ทข 5678");
        // Calls RestClient2 directly with a kw that contains a space, and expects one location
        // back, so the words arrive as one phrase.
        JSONObject answer = RestClient2.get(RuntimeEnvironment.getApplication().getString(R.string.api_domain) + "mobile/current",
                "somchai", "1234", values);
        assertEquals(1, answer.getInt("locations_count"));
    }

    @Test
    public void addedVehiclesAreListedOnce() {
        // Two default TrackingData, alike in every field, still give two items.
        TrackingAdapter adapter = new TrackingAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), item -> { });
        adapter.addAll(Arrays.asList(new TrackingData(), new TrackingData()));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        // An empty login puts an error on the field, and no request is sent.
        LoginActivity screen = Flows.login("", "1234");
        assertNotNull(((EditText) screen.findViewById(R.id.et_login)).getError());

        Flows.type(screen, R.id.et_login, "somchai");
        Flows.type(screen, R.id.et_password, "");
        screen.findViewById(R.id.btn_login).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.et_password)).getError());

        // The wrong password gets the server's message, the screen stays open and nothing is
        // started.
        Flows.type(screen, R.id.et_password, "4321");
        screen.findViewById(R.id.btn_login).performClick();
        TextView message = screen.findViewById(R.id.tv_message);
        Host.waitFor(() -> message.getText().length() > 0);
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", message.getText().toString());
        assertTrue(!screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No username was written to the app's default shared preferences, named from the package
        // name plus "_preferences".
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).getString("username", ""));
    }
}
