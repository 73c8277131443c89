/*
 * Draws a vehicle's recorded GPS track from a JSON string passed in the launching intent. Each
 * entry of its "locations" array becomes a marker whose icon depends on state, speed, heading and
 * GPS status, and all points are joined by one blue polyline. onCreate reads the extras and asks
 * for the map; onMapReady stores the map, wires the zoom and location controls, then calls
 * load_marker. Tapping a marker, or loading the point whose gpsdata_id matches the extra, starts a
 * reverse-geocoding task that writes the address into a MyinfoWindow adapter and reopens that
 * marker's window. Separate buttons switch the map type and pan to the device location through the
 * fused provider.
 */
package com.quaririo.thaistartaxi;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.quaririo.thaistartaxi.share.MySession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMap2Activity extends FragmentActivity implements OnMapReadyCallback {

    private static final int CONNECTION_RESOLUTION_REQUEST = 2;
    private static final int FINE_LOCATION_PERMISSION_REQUEST = 1;
    private static final String TAG_LOCATIONS = "locations";
    private static final String TAG_TRACK3 = "track3";
    private static final int REQ_LOCATION = 1001;
    /**
     * Parsed form of mJsondataStr, set in onCreate; it stays null when the string is not valid
     * JSON.
     */
    JSONObject json_data = null;
    JSONArray locationsArray = null;
    String mJsondataStr = null;
    private static final String TAG_GPSDATA_ID = "gpsdata_id";
    private static final String TAG_PLATE_NO = "plate_no";
    private static final String TAG_DATA_DATE = "data_date";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_STATE = "state";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_SPEED_LIMITED = "speed_limited";
    private static final String TAG_EXT_POWER_STATUS = "ext_power_status";
    private static final String TAG_CAR_STATUS = "car_status";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_GPS_STATUS = "gps_status";
    private static final String TAG_IMEI = "imei";
    private static final String TAG_FUEL_LEFT = "fuel_left";
    static String mReverseAddress = "";
    MapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Order must match both the switch in showMapTypeSelectorDialog and the index found by
     * subtracting one from GoogleMap's type constant.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};
    /**
     * Adapter for the most recently tapped or preselected marker; each tap replaces it.
     */
    MyinfoWindow infoW;

    /**
     * Links each drawn marker to the JSON record it came from, so the click listener and info
     * window can read that point's fields. load_marker rebuilds it after clearing the map.
     */
    HashMap<Marker, JSONObject> markers;
    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    /**
     * Kept in step with the camera by updateZoomButtonsState, truncated to a whole level.
     */
    private static int zoomLevel = 15;// zoom default
    /**
     * Id of the track point whose info window opens on load; it is 0 when the extra is absent,
     * since getInt defaults to 0.
     */
    int mGpsdata_id = 0;
    double mLat, mLng;
    MySession mSession;
    String _plate_no, _activity;
    private Location mLastLocation;

    private ImageButton btnMyLocation;
    private com.google.android.gms.location.FusedLocationProviderClient fused;

    private boolean hasLocationPermission() {
        // True when either fine or coarse access is held, so a coarse-only grant is enough for the
        // location layer and the fused lookups.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        // Asks only for fine location, under REQ_LOCATION; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQ_LOCATION
        );
    }

    private void enableMyLocationLayer() {
        // setMyLocationEnabled needs a ready map and throws SecurityException without a location
        // grant, so both are checked first and the call is skipped quietly otherwise.
        if (mMap == null) return;
        if (!hasLocationPermission()) return;

        // แสดงจุดสีน้ำเงินของ “ตำแหน่งปัจจุบัน”
        mMap.setMyLocationEnabled(true);
    }

    private void goToMyLocation() {
        // Without a grant this only raises the prompt; a later grant enables the blue dot, but the
        // user must tap the button again to pan.
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }
        // 1) พยายามเอา lastLocation ก่อน (เร็ว)
        fused.getLastLocation().addOnSuccessListener(loc -> {
            if (loc != null) {
                animateTo(loc);
            } else {
                // 2) ถ้ายัง null ให้ใช้ getCurrentLocation
                getCurrentLocationOnce();
            }
        }).addOnFailureListener(e -> {
            // A failed last-location lookup takes the same fallback as an empty one.
            getCurrentLocationOnce();
        });
    }

    private void getCurrentLocationOnce() {
        if (!hasLocationPermission()) return;

        // getCurrentLocation requires a cancellation token; this source is local and is not
        // cancelled here.
        CancellationTokenSource cts = new CancellationTokenSource();
        fused.getCurrentLocation(
                Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                cts.getToken()
        ).addOnSuccessListener(loc -> {
            if (loc != null) animateTo(loc);
            else {
                // กรณียกเลิกบนเครื่อง/ปิด Location ตอนนั้น
                Toast.makeText(this, "เปิด Location แล้วลองอีกครั้ง", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(e -> {
            // Failure shows a short toast instead of moving the camera.
            Toast.makeText(this, "ดึงตำแหน่งไม่สำเร็จ", Toast.LENGTH_SHORT).show();
        });
    }

    private void animateTo(Location loc) {
        LatLng target = new LatLng(loc.getLatitude(), loc.getLongitude());
        // Always zooms to 16 regardless of the stored zoomLevel.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map2);

        // The map lives in a framework MapFragment, so it is found through getFragmentManager, not
        // the support manager; onMapReady runs once the map is ready.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Button btnMapType = findViewById(R.id.bt_maptype);
        btnMapType.setOnClickListener(v -> showMapTypeSelectorDialog());



        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnMyLocation = findViewById(R.id.btnMyLocation);

        // init client
        fused = LocationServices.getFusedLocationProviderClient(this);

        btnMyLocation.setOnClickListener(v -> goToMyLocation());

        Bundle b = getIntent().getExtras();
        // Extras: gpsdata_id picks the point to preselect, lat/lng set the camera centre in
        // load_marker, and jsonStr must be an object holding the "locations" array.
        mGpsdata_id = b.getInt("gpsdata_id");
        mLat = b.getDouble("lat");
        mLng = b.getDouble("lng");
        mJsondataStr = b.getString("jsonStr");
        try {
            json_data = new JSONObject(mJsondataStr);
        } catch (JSONException e) {
            // A parse failure is only logged, leaving json_data null.
            e.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // No requestCode check is needed because enableMyLocationLayer rechecks the grant itself,
        // so a result under REQ_LOCATION or code 10 is handled the same way.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant at the prompt turns the my-location layer on at once
        enableMyLocationLayer();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;

        // ขอ permission ให้พร้อม (ถ้ายังไม่ให้)
        checkPermission();
        // The built-in my-location button is hidden in favour of btnMyLocation, which calls
        // goToMyLocation.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // ปุ่ม zoom
        btnZoomIn.setOnClickListener(v -> mMap.animateCamera(CameraUpdateFactory.zoomIn()));
        btnZoomOut.setOnClickListener(v -> mMap.animateCamera(CameraUpdateFactory.zoomOut()));

        // Refreshing on camera idle covers zoom from gestures and animations too, and the direct
        // call sets the buttons right for the starting camera.
        mMap.setOnCameraIdleListener(this::updateZoomButtonsState);
        updateZoomButtonsState();

        // เปิดจุด My Location ถ้าได้สิทธิ์แล้ว
        if (hasLocationPermission()) {
            enableMyLocationLayer();
        } else {
            requestLocationPermission();
        }

        // Markers are loaded only here, because load_marker needs mMap.
        load_marker();
    }

    private void updateZoomButtonsState() {
        if (mMap == null) return;
        // For example, at zoom 15.7 with a maximum of 21 both buttons stay enabled and zoomLevel
        // becomes 15; at the maximum the zoom-in button is disabled.
        float z = mMap.getCameraPosition().zoom;
        btnZoomIn.setEnabled(z < mMap.getMaxZoomLevel());
        btnZoomOut.setEnabled(z > mMap.getMinZoomLevel());
        zoomLevel = (int) z;
    }

    public void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, missing either fine or coarse access requests both together
            // under request code 10; older versions grant them at install.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            }

        }
    }



    private void showMapTypeSelectorDialog() {
        if (mMap == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Map Type");

        int currentType = mMap.getMapType() - 1; // ลบ 1 เพราะ index เริ่มที่ 0, ค่าเริ่มของ GoogleMaps เริ่มที่ 1

        // The current map type checks its row, e.g. MAP_TYPE_SATELLITE (2) gives index 1,
        // "Satellite"; picking a row sets the type and closes the dialog.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, currentType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 2:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 3:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



    // Loads markers
    protected void load_marker() {
        try {
            // Clearing the map removes old markers and the polyline, so the marker lookup is
            // rebuilt alongside it.
            mMap.clear();
            markers = new HashMap<>();
            locationsArray = json_data.getJSONArray(TAG_LOCATIONS);

            List<LatLng> latLngList = new ArrayList<>();
            PolylineOptions opt = new PolylineOptions();

            // Each entry must hold gpsdata_id, speed, state, heading, gps_status, lat and lng; one
            // missing field throws, ending the loop, so markers already drawn stay but no polyline
            // is added and the camera does not move.
            for (int i = 0; i < locationsArray.length(); i++) {

                JSONObject c = locationsArray.getJSONObject(i);
                int gpsdata_id = c.getInt(TAG_GPSDATA_ID);
                int speed = c.getInt(TAG_SPEED);
                String state = c.getString(TAG_STATE);
                int heading = c.getInt(TAG_HEADING);
                String gps_status = c.getString(TAG_GPS_STATUS);
                double lat = c.getDouble(TAG_LAT);
                double lng = c.getDouble(TAG_LNG);


                int imageDrawableResource = BindImgState(state, speed, heading, gps_status);
                LatLng latLng = new LatLng(lat, lng);
                // Icons are rescaled to 40 by 40 pixels without filtering so every state draws at
                // the same size.
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(imageDrawableResource)).getBitmap();
                bitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, false);


                Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title("Your title").icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                markers.put(marker, c);
                latLngList.add(latLng);

                // Returning false keeps the map's default tap behaviour, which centres the marker
                // and opens its window with the current adapter; the geocoding task later reopens
                // it with the address filled in.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        JSONObject jsObj = markers.get(marker);
                        if (jsObj != null) {
                            infoW = new MyinfoWindow(marker, jsObj);
                            // The default window opens with the tapped marker's own data
                            mMap.setInfoWindowAdapter(infoW);

                            try {
                                LatLng latLng = new LatLng(jsObj.getDouble(TAG_LAT), jsObj.getDouble(TAG_LNG));
                                new ReverseGeocodingTask(getApplicationContext(), infoW, marker).execute(latLng);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        return false;
                    }
                });

                // The matching point gets its own adapter and geocoding task; the adapter is set
                // on the map, and the window shown, only when the task finishes.
                if (gpsdata_id == mGpsdata_id) {
                    JSONObject jsObj = markers.get(marker);
                    if (jsObj != null) {
                        infoW = new MyinfoWindow(marker, jsObj);

                        try {
                            LatLng markerLatLng = new LatLng(jsObj.getDouble(TAG_LAT), jsObj.getDouble(TAG_LNG));
                            new ReverseGeocodingTask(getApplicationContext(), infoW, marker).execute(markerLatLng);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Points join in array order, so the line follows the JSON's sequence, drawn 10 pixels
            // wide in blue above default-z shapes.
            opt.addAll(latLngList);
            opt.width(10);
            opt.zIndex(5);
            opt.color(Color.rgb(0, 0, 250));
            mMap.addPolyline(opt);
            // newLatLng recentres on the passed coordinates and keeps the current zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLat, mLng)));


        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("onPostExecute", e.getMessage());
        }

    }

    // BindImgState
    private int BindImgState(String status, int speed, int heading, String gps_status) {
        int imageDrawableResource = 0;

        // Status "V" overrides everything else and uses the gpsv icon.
        if (gps_status.equals("V")) {
            return R.drawable.gpsv;
        }

        // State "1" picks green when moving and yellow when stopped, plus a heading suffix; e.g.
        // speed 40 and heading 90 resolve "drawable/green_e". Any other state uses red_park.
        // getIdentifier returns 0 when no drawable has that name.
        if (status.equals("1")) {
            if (speed > 0) {
                String icon = IconHeading(heading);
                imageDrawableResource = getResources().getIdentifier("drawable/" + "green_" + icon, null, getPackageName());
            } else {
                String icon = IconHeading(heading);
                imageDrawableResource = getResources().getIdentifier("drawable/" + "yellow_" + icon, null, getPackageName());
            }
        } else {
            imageDrawableResource = getResources().getIdentifier("drawable/" + "red_park", null, getPackageName());
        }

        return imageDrawableResource;
    }

    // Maps a heading in degrees to the compass suffix of the icon name
    private String IconHeading(int heading) {
        // Headings are ints, so the .5/.6 bounds never leave a gap: 67 gives "en", 68 gives "e".
        // The last test accepts any non-negative value, so anything unmatched, including 0 to 22
        // and 338 to 360, gives "n", and negatives keep the default "n".
        String icon = "n";

        if (heading >= 22.6 && heading <= 67.5) {
            icon = "en";
        } else if (heading >= 67.6 && heading <= 112.5) {
            icon = "e";
        } else if (heading >= 112.6 && heading <= 157.5) {
            icon = "es";
        } else if (heading >= 157.6 && heading <= 202.5) {
            icon = "s";
        } else if (heading >= 202.6 && heading <= 247.5) {
            icon = "ws";
        } else if (heading >= 247.6 && heading <= 292.5) {
            icon = "w";
        } else if (heading >= 292.6 && heading <= 337.5) {
            icon = "wn";
        } else if ((heading >= 337.6 && heading <= 360) || (heading >= 0)) {
            icon = "n";
        }

        return icon;

    }

    /**
     * Supplies the contents of the default info window from one track point's JSON record plus an
     * address filled in later.
     */
    class MyinfoWindow implements GoogleMap.InfoWindowAdapter {
        JSONObject _jsObj;
        Marker _marker;
        View _infoWindow;
        String mAddress = "";

        public MyinfoWindow(Marker marker, JSONObject jsObj) {
            _jsObj = jsObj;
            _marker = marker;
            // Getting view from the layout file history_infowindow
            _infoWindow = getLayoutInflater().inflate(R.layout.history_infowindow, null);

        }

        public String getmAddress() {
            return mAddress;
        }

        public void setmAddress(String mAddress) {
            this.mAddress = mAddress;
        }

        @Override
        public View getInfoWindow(final Marker marker) {

            // Returning null keeps the map's standard frame and makes it call getInfoContents for
            // the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map renders the returned view as a snapshot, so the address shown is whatever
            // mAddress holds at the time of the call, empty until geocoding finishes.
            try {
                TextView tv_plate_no = _infoWindow.findViewById(R.id.tv_plate_no);
                TextView tv_imei = _infoWindow.findViewById(R.id.tv_imei);
                TextView tv_time = _infoWindow.findViewById(R.id.tv_time);
                TextView tv_latlng = _infoWindow.findViewById(R.id.tv_latlng);
                TextView tv_speed = _infoWindow.findViewById(R.id.tv_speed);
                TextView tv_address = _infoWindow.findViewById(R.id.tv_address);
                TextView tv_license = _infoWindow.findViewById(R.id.tv_license);

                tv_imei.setText(": " + _jsObj.getString(TAG_IMEI));
                tv_plate_no.setText(": " + _jsObj.getString(TAG_PLATE_NO));
                tv_time.setText(": " + _jsObj.getString(TAG_DATA_DATE));
                // getString turns the numeric lat and lng into text without extra formatting.
                tv_latlng.setText(": " + _jsObj.getString(TAG_LAT) + ", " + _jsObj.getString(TAG_LNG));
                tv_speed.setText(": " + _jsObj.getString(TAG_SPEED));
                // optString gives an empty string when track3 is absent, unlike the required
                // fields above.
                tv_license.setText(": " + _jsObj.optString(TAG_TRACK3));
                tv_address.setText(mAddress);
            } catch (JSONException e1) {
                // A missing required field stops filling at that point, and the partly filled view
                // is still returned.
                Log.d("Exception", e1.getMessage());
            }

            return _infoWindow;
        }
    }

    /**
     * Looks up an address for one point off the main thread, then shows it in the given adapter
     * and marker.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        MyinfoWindow mMyinfoWindow;
        Marker mMarker;

        public ReverseGeocodingTask(Context context, MyinfoWindow infoW, Marker marker) {
            super();
            mContext = context;
            mMyinfoWindow = infoW;
            mMarker = marker;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {

            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            List<Address> addresses = null;
            String addressText = "";

            try {
                // Asks for at most one result; an IOException is logged and leaves the address
                // empty.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                // Each non-null part is prefixed with a space, so a non-empty result starts with a
                // space; a result with a feature name of 12 and first line Main Rd, and no other
                // parts, gives " 12 Main Rd".
                addressText = (address.getFeatureName() != null ? " " + address.getFeatureName() : "")
                        + (address.getAddressLine(0) != null ? " " + address.getAddressLine(0) : "")
                        + (address.getAddressLine(1) != null ? " " + address.getAddressLine(1) : "")
                        + (address.getSubLocality() != null ? " " + address.getSubLocality() : "")
                        + (address.getAdminArea() != null ? " " + address.getAdminArea() : "");
            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String result) {
            // Show the address in the marker's info window
            Log.d("onPostExecute", result);
            // Runs on the main thread, so the map can be touched here.
            mMyinfoWindow.setmAddress(result);
            // The adapter is map-wide, so the task that finishes last decides which record any
            // window shows.
            mMap.setInfoWindowAdapter(mMyinfoWindow);
            // Reopening forces getInfoContents to render again, now with the address.
            mMarker.showInfoWindow();
        }
    }
}
