/*
 * Robolectric tests of the meter list reached from the main menu, of the meter adapter's row
 * binding, and of a logout followed by another user's login. The first and last tests depend on
 * the test server's data for two accounts, so the expected plates, times and fares come from that
 * data; the middle test builds the adapter directly, with no server.
 */
package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaririo.thaistartaxi.share.MySession;

import java.util.Arrays;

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
public class MeterLogoutTest {

    @Test
    public void meterMenuListsTheLoginsTrips() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        shadowOf(main).clickMenuItem(R.id.menu_meter);
        Host.waitFor(() -> main.findViewById(R.id.list) != null);
        RecyclerView list = main.findViewById(R.id.list);
        // The row count wait also waits for the trips to load; row 1 is the second trip.
        Host.waitFor(() -> list.getChildCount() == 3);

        assertEquals("ทข 5678", Flows.text(list, 1, R.id.tv_plate_no));
        assertEquals("2026-12-18 07:45:00", Flows.text(list, 1, R.id.tv_start_time));
        assertEquals("2026-12-18 08:05:00", Flows.text(list, 1, R.id.tv_stop_time));
        assertEquals("20 นาที", Flows.text(list, 1, R.id.tv_duration));
        assertEquals("6.1 กม.", Flows.text(list, 1, R.id.tv_distance));
        assertEquals("89.50", Flows.text(list, 1, R.id.tv_fare));
    }

    @Test
    public void aRecycledRowShowsNoValueTheNextTripLacks() {
        MeterData full = new MeterData();
        full.set_duration("20 นาที");
        full.set_distance("6.1 กม.");
        full.set_fare("89.50");
        // A full trip and an empty MeterData share one row holder, the way RecyclerView reuses a
        // row; the click callback does nothing because no row is clicked.
        MeterAdapter adapter = new MeterAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(full, new MeterData()), trip -> { });
        MeterAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the empty trip second checks that the bind clears the text views rather than
        // keeping the first trip's values.
        adapter.onBindViewHolder(row, 1);

        assertEquals("", row.tv_duration.getText().toString());
        assertEquals("", row.tv_distance.getText().toString());
        assertEquals("", row.tv_fare.getText().toString());
    }

    @Test
    public void logoutBringsBackTheLoginAndTheNextUserSeesOwnVehicles() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        shadowOf(main).clickMenuItem(R.id.menu_logout);

        assertTrue(main.isFinishing());
        assertEquals(-1, (int) new MySession(main).getCustomerId());
        LoginActivity login = Host.launchNext();
        Flows.type(login, R.id.et_login, "malee");
        Flows.type(login, R.id.et_password, "abcd");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor(login::isFinishing);
        MainActivity next = Host.launchNext();
        RecyclerView list = next.findViewById(R.id.recyclerView);
        // Two rows with the second user's plates show that the list was loaded for the new login
        // and does not still hold the first user's vehicles.
        Host.waitFor(() -> list.getChildCount() == 2);

        assertEquals("มก 1111", Flows.text(list, 0, R.id.tv_plate_no));
        assertEquals("มข 2222", Flows.text(list, 1, R.id.tv_plate_no));
    }
}
