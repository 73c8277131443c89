package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AddressAtPoint.class)
public class MapTest {

    private TrackingMap2Activity map;
    private GoogleMap googleMap;

    /**
     * Logs in and taps the list's first vehicle, ทก 1234.
     */
    private void openMapOfFirstVehicle() throws Exception {
        MainActivity main = Flows.loggedIn("somchai", "1234");
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        map = Host.launchNext();
        GoogleMap[] ready = new GoogleMap[1];
        map.mapFragment.getMapAsync(m -> ready[0] = m);
        // Waiting on mMarkers and a non-empty plate text as well keeps the assertions from running
        // before the screen has shown its first vehicle.
        Host.waitFor(() -> ready[0] != null && map.mMarkers != null && text(R.id.tv_plate_no).length() > 0);
        googleMap = ready[0];
    }

    /**
     * The map of one vehicle, opened with the vehicles' data handed in, as the list can do.
     */
    private static Intent mapOf(JSONObject... vehicles) throws Exception {
        // jsonStr wraps every given vehicle in a locations array, while imei names only the first
        // one, so at least one vehicle is needed or vehicles[0] throws.
        return new Intent(RuntimeEnvironment.getApplication(), TrackingMap2Activity.class)
                .putExtra("imei", vehicles[0].getString("imei")).putExtra("lat", 13.75).putExtra("lng", 100.5)
                .putExtra("jsonStr", new JSONObject().put("locations", new JSONArray(vehicles)).toString());
    }

    private static JSONObject vehicle(String imei, String icon, Object heading) throws Exception {
        return new JSONObject().put("imei", imei).put("plate_no", "ทจ " + imei).put("data_date", "2026-12-18 09:00:00")
                .put("icon_path", icon).put("state", "1").put("speed", 30).put("heading", heading)
                .put("gps_status", "A").put("lat", "13.75").put("lng", "100.5").put("track3", "");
    }

    private String text(int id) {
        TextView view = map.findViewById(id);
        // A missing view reads as an empty string, so a wait can poll before the panel exists.
        return view == null ? "" : view.getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            map.findViewById(id).performClick();
        }
    }

    @Test
    public void vehicleRowOpensTheMapWithTheVehiclesAndItsWindow() throws Exception {
        openMapOfFirstVehicle();

        // the vehicle without a data date gets no marker
        assertEquals(3, map.mMarkers.size());
        assertEquals(": ทก 1234", text(R.id.tv_plate_no));
        assertEquals(": 860000000000001", text(R.id.tv_imei));
        assertEquals(": 13.7563, 100.5018", text(R.id.tv_latlng));
        assertEquals(": 3100100123456", text(R.id.tv_license));
    }

    @Test
    public void tappedMarkerShowsItsOwnDataAndAddress() throws Exception {
        openMapOfFirstVehicle();
        click(R.id.btnZoomIn, 10);
        Marker other = null;
        for (Marker marker : map.mMarkers.keySet()) {
            if (marker.getTitle().contains("ทข 5678")) {
                other = marker;
            }
        }

        Point p = googleMap.getProjection().toScreenLocation(other.getPosition());
        View mapView = map.mapFragment.getView();
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        Host.waitFor(() -> text(R.id.tv_address).length() > 0);

        assertEquals(": ทข 5678", text(R.id.tv_plate_no));
        assertEquals(" จุด 13.746,100.534", text(R.id.tv_address));
    }

    @Test
    public void zoomButtonsStopAtTheMapsLimits() throws Exception {
        openMapOfFirstVehicle();
        View zoomIn = map.findViewById(R.id.btnZoomIn);
        View zoomOut = map.findViewById(R.id.btnZoomOut);
        float min = googleMap.getMinZoomLevel();
        float max = googleMap.getMaxZoomLevel();

        assertEquals(min, googleMap.getCameraPosition().zoom, 0);
        assertFalse(zoomOut.isEnabled());
        click(R.id.btnZoomIn, (int) (max - min));
        assertEquals(max, googleMap.getCameraPosition().zoom, 0);
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
    }

    @Test
    public void myLocationMovesTheCameraOrSaysThereIsNoFix() throws Exception {
        openMapOfFirstVehicle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        click(R.id.btnMyLocation, 1);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("เปิด Location แล้วลองอีกครั้ง", ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.70);
        here.setLongitude(100.60);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
        click(R.id.btnMyLocation, 1);
        Host.waitFor(() -> googleMap.getCameraPosition().target.latitude == 13.70);
        assertEquals(100.60, googleMap.getCameraPosition().target.longitude, 0);
        assertEquals(16, googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void vehiclesWithNoHeadingOrAnIconTheAppLacksStillGetMarkers() throws Exception {
        map = Host.launch(mapOf(vehicle("1", "", JSONObject.NULL), vehicle("2", "bus", 90), vehicle("3", "", 400)));
        Host.waitFor(() -> map.mMarkers != null);

        assertEquals(3, map.mMarkers.size());
    }

    @Test
    public void noReloadIsLeftPendingOnceTheMapIsClosed() throws Exception {
        ActivityController<TrackingMap2Activity> screen = Robolectric.buildActivity(TrackingMap2Activity.class,
                mapOf(vehicle("1", "", 90))).setup();
        screen.pause().resume().pause().resume().pause().stop().destroy();
        // Idling five seconds runs whatever falls due in that time, so a reload that keeps
        // rescheduling itself would still be queued afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Duration.ZERO means no task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
