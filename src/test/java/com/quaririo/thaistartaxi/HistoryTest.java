/*
 * Robolectric tests that log in through the app's own screens, open the history of the first
 * vehicle from its row popup, and check the history list and the map it leads to. The @Config pins
 * the screen size and installs AddressAtPoint as the geocoder, so the address text depends only on
 * the point's coordinates. Host supplies the answers and starts each next activity.
 */
package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AddressAtPoint.class)
public class HistoryTest {

    /**
     * Waits through Host.waitFor until the history list shows exactly expectedRows children.
     */
    private static RecyclerView historyOf(MainActivity main, int expectedRows) throws Exception {
        RecyclerView list = main.findViewById(R.id.list);
        Host.waitFor(() -> list.getChildCount() == expectedRows);
        return list;
    }

    @Test
    public void historyRowTapShowsTheTrackWithThatPointsWindow() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        // menu4 in the first vehicle's popup is the item these tests use to reach its history.
        Flows.pickFromRowPopup(main, 0, R.id.menu4);
        RecyclerView list = historyOf(main, 5);
        assertEquals("2026-12-18 09:00:00", ((TextView) list.getChildAt(2).findViewById(R.id.tv_data_date)).getText().toString());

        // Row 2 is the third point; its gpsdata_id is expected to be 5003 in the started intent.
        list.getChildAt(2).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals(5003, started.getIntExtra("gpsdata_id", 0));
        HistoryMap2Activity map = Host.launchNext();
        GoogleMap[] ready = new GoogleMap[1];
        // The map comes back asynchronously, so the wait covers both the ready map and the address
        // that the geocoder fills in.
        map.mapFragment.getMapAsync(m -> ready[0] = m);
        Host.waitFor(() -> ready[0] != null && map.findViewById(R.id.tv_address) != null
                && ((TextView) map.findViewById(R.id.tv_address)).getText().length() > 0);

        // Five markers, as many as the history rows, because the whole answer was passed along and
        // not just the tapped point.
        assertEquals(5, map.markers.size());
        assertEquals(": 2026-12-18 09:00:00", ((TextView) map.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(": ทก 1234", ((TextView) map.findViewById(R.id.tv_plate_no)).getText().toString());
        // AddressAtPoint builds the feature name from the coordinates it receives, so this text
        // shows that the tapped point's lat and lng, 13.751 and 100.4985, were looked up.
        assertEquals(" จุด 13.751,100.4985", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        // The camera is centred on the tapped point's latitude.
        assertEquals(13.751, ready[0].getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void historyRowsShowStateBatteryAndLicenceIcons() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        Flows.pickFromRowPopup(main, 0, R.id.menu4);
        RecyclerView list = historyOf(main, 5);

        // engine off, no licence swiped
        assertIcon(list, 0, R.drawable.red_park);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_no_license).getVisibility());
        // on and standing, then moving north-east
        assertIcon(list, 1, R.drawable.yellow_n);
        assertIcon(list, 2, R.drawable.green_en);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.img_battery).getVisibility());
        // on its backup battery
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.img_battery).getVisibility());
        // no GPS fix wins over moving
        assertIcon(list, 4, R.drawable.gpsv);
    }

    /**
     * Compares the resource id the row's status drawable was created from, not the image.
     */
    private static void assertIcon(RecyclerView list, int row, int drawable) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.img_status);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
