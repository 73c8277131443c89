/*
 * Displays vehicle positions from a tracking service as markers on a Google map, centred on
 * coordinates passed in the launching intent. onCreate reads the intent extras and requests the
 * map; onMapReady stores the map, wires the zoom and location buttons, then draws markers either
 * from a JSON string passed in the extras or from a TrackingTask fetch whose result also goes to
 * createMarker. createMarker clears and rebuilds the markers, picks each icon through BindImgState
 * and IconHeading, and keeps a marker-to-row map. The marker click listener uses that map to build
 * a MyinfoWindow and start a ReverseGeocodingTask that fills in the address. While resumed, a
 * Handler loop re-runs TrackingTask every refresh_interval seconds, and most methods touch mMap,
 * so they rely on onMapReady having run first.
 */
package com.quaririo.thaistartaxi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.android.gms.tasks.CancellationTokenSource;
import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingMap2Activity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code passed by requestLocationPermission; onRequestPermissionsResult does not
     * compare it, so it only tells this request apart from the ones using 10 and 1.
     */
    private static final int REQ_LOCATION = 1001;

    MapFragment mapFragment;
    MyinfoWindow mInfoWindow;
    MySession mSession;
    /**
     * Parsed from the "jsonStr" extra. It stays null when that extra is absent or is not valid
     * JSON, and a null value makes onMapReady fetch from the server instead of drawing from it.
     */
    private JSONObject mJsonData = null;
    private List<TrackingData> trackingDataList = new ArrayList<>();
    /**
     * The selected vehicle: the row whose imei equals this value has its coordinates copied to
     * _lat/_lng, and its info window opened when the markers are drawn.
     */
    String mImei = "";
    String mPlate_no = "";
    /**
     * Search keyword sent to the server as "kw"; it defaults to "" so TrackingTask can call
     * length() on it without a null check.
     */
    String mKw = "";
    private Location mLastLocation;
    private FusedLocationProviderClient fused;
    private static final int FINE_LOCATION_PERMISSION_REQUEST = 1;
    private static final int CONNECTION_RESOLUTION_REQUEST = 2;
    private ImageButton btnZoomIn, btnZoomOut, btnMyLocation;

    /**
     * Camera centre taken from the extras and reused after every createMarker, so each refresh
     * moves the view back here; Bundle.getDouble gives 0.0 for a missing key.
     */
    double mLat, mLng;
    /**
     * Coordinates of the row matching mImei from the most recent createMarker; they keep their old
     * values when no row matches.
     */
    double _lat, _lng;
    /**
     * Refresh period in seconds, converted to milliseconds when posted (60 becomes 60000 ms). A
     * negative value makes onResume stop the loop instead of starting it. Being static, it is
     * shared by every instance of this activity.
     */
    private static int refresh_interval = 60;
    /**
     * Last camera zoom truncated to an int by updateZoomButtonsState (15.7 becomes 15), used by
     * createMarker so a refresh keeps the user's zoom rather than resetting it.
     */
    private static int zoomLevel = 15;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Each marker drawn by the latest createMarker mapped to its JSON row; it is replaced on every
     * rebuild because mMap.clear() removes the markers the old keys refer to.
     */
    HashMap<Marker, JSONObject> mMarkers;

    static String mReverseAddress = "";

    private static final String TAG_LOCATIONS = "locations";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_IMEI = "imei";
    private static final String TAG_PLATE_NO = "plate_no";
    private static final String TAG_DATA_DATE = "data_date";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_STATE = "state";
    private static final String TAG_FUEL_LEFT = "fuel_left";
    private static final String TAG_ICON = "icon_path";

    private static final String TAG_IN1 = "input1";
    private static final String TAG_IN2 = "input2";
    private static final String TAG_TEMP = "temperature";
    private static final String TAG_POWER_STATUS = "power_status";
    private static final String TAG_GPS_STATUS = "gps_status";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_DIFF_MINUTE = "diff_minute";
    private static final String TAG_LICENSE = "track3";

    //// google maps part
    private GoogleMap mMap;
    /**
     * Order matches the GoogleMap constants NORMAL=1, SATELLITE=2, TERRAIN=3 and HYBRID=4, so a
     * list index equals the map type minus one.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS = {"Road Map", "Satellite",
            "Terrain", "Hybrid"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map2);

        // Uses the framework fragment manager, not the support one, so the layout must hold a
        // MapFragment; onMapReady arrives later, and until then mMap is null.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        Button mapTypeBtn = findViewById(R.id.bt_maptype);

        mapTypeBtn.setOnClickListener(v -> showMapTypeSelectorDialog());

        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnMyLocation = findViewById(R.id.btnMyLocation);

        // Fused location client used only by goToMyLocation and getCurrentLocationOnce.
        fused = LocationServices.getFusedLocationProviderClient(this);

        btnMyLocation.setOnClickListener(v -> goToMyLocation());

        mSession = new MySession(getApplicationContext());
        // The extras are read without a null check, so the caller must start this activity with a
        // Bundle that holds at least imei and plate_no.
        Bundle b = getIntent().getExtras();

        mImei = b.getString("imei");
        mPlate_no = b.getString("plate_no");
        mKw = b.getString("kw", "");
        mLat = b.getDouble("lat");
        mLng = b.getDouble("lng");

        String sResult = b.getString("jsonStr");

        // A parse failure only logs the stack trace and leaves mJsonData null, which makes
        // onMapReady fall back to a server fetch.
        if (sResult != null) {

            try {
                mJsonData = new JSONObject(sResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("Debug: onCreate", "select imei:" + mImei + "|" + mPlate_no);


    }

    /**
     * Either fine or coarse permission is enough for the location layer and the fused requests
     * below.
     */
    private boolean hasLocationPermission() {
        boolean fine = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return fine || coarse;
    }

    /**
     * Asks only for fine location; the result lands in onRequestPermissionsResult, which tries to
     * turn the location layer on.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, REQ_LOCATION);
    }

    //************ google maps api methods *****************/
    private void enableMyLocationLayer() {
        // Also reached from onRequestPermissionsResult, which can run before the map is ready,
        // hence the null guard.
        if (mMap == null) return;

        // กันเคส runtime permission ยังไม่ผ่าน หรือ user ถอนสิทธิ์ระหว่างใช้งาน
        if (!hasLocationPermission()) return;

        mMap.setMyLocationEnabled(true); // จะเปิด layer "Blue dot"
    }

    @SuppressLint("MissingPermission")
    private void goToMyLocation() {
        // Without permission this only prompts and returns; the user has to tap again after
        // granting, because the grant only turns on the location layer.
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }

        // ลอง lastLocation ก่อน (เร็ว)
        fused.getLastLocation().addOnSuccessListener(loc -> {
            if (loc != null) animateTo(loc);
            else getCurrentLocationOnce(); // ถ้า null → ยิงสดหนึ่งครั้ง
        }).addOnFailureListener(e -> {
            getCurrentLocationOnce();
        });
    }

    @SuppressLint("MissingPermission")
    private void getCurrentLocationOnce() {
        if (!hasLocationPermission()) return;

        // The token source allows the request to be cancelled; here its token is only passed
        // through.
        CancellationTokenSource cts = new CancellationTokenSource();
        fused.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cts.getToken())
                .addOnSuccessListener(loc -> {
                    // A null fix shows one short toast and a failed request shows a different one;
                    // neither retries.
                    if (loc != null) animateTo(loc);
                    else
                        Toast.makeText(this, "เปิด Location แล้วลองอีกครั้ง", Toast.LENGTH_SHORT).show();
                })
                .addOnFailureListener(e ->
                        Toast.makeText(this, "ดึงตำแหน่งไม่สำเร็จ", Toast.LENGTH_SHORT).show());
    }

    private void animateTo(Location loc) {
        LatLng here = new LatLng(loc.getLatitude(), loc.getLongitude());
        // The fixed zoom of 16 reaches zoomLevel only when the camera goes idle and the idle
        // listener runs.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(here, 16f)); // ปรับระดับซูมตามต้อง
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before anything else so the listeners and helpers called below can use it.
        mMap = googleMap;

        // Prompts for both permissions with code 10 when either is missing; the later branch may
        // prompt again with REQ_LOCATION.
        checkPermission();
        // The built-in button is hidden because btnMyLocation does the same job through
        // goToMyLocation.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        btnZoomIn.setOnClickListener(v -> mMap.animateCamera(CameraUpdateFactory.zoomIn()));
        btnZoomOut.setOnClickListener(v -> mMap.animateCamera(CameraUpdateFactory.zoomOut()));

        // Fires after every camera move, including pinches and animations, keeping the zoom
        // buttons and zoomLevel in step; the direct call sets them for the starting camera.
        mMap.setOnCameraIdleListener(this::updateZoomButtonsState);
        updateZoomButtonsState();

        if (hasLocationPermission()) {
            enableMyLocationLayer();
        } else {
            requestLocationPermission();
        }

        // Google Maps Service
        if (mJsonData == null) {
            // With no JSON passed in, the first markers come from an immediate fetch; otherwise
            // they come from the passed data, and later refreshes come only from the onResume
            // timer.
            new TrackingTask(mSession.getUsername(), mSession.getPassword(), mKw).execute();
        } else {
            try {
                createMarker(mJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateZoomButtonsState() {
        if (mMap == null) return;
        float z = mMap.getCameraPosition().zoom;
        // A button is disabled once the camera sits at the map's limit in its direction.
        btnZoomIn.setEnabled(z < mMap.getMaxZoomLevel());
        btnZoomOut.setEnabled(z > mMap.getMinZoomLevel());

        // The cast truncates, so a zoom of 15.9 is stored as 15 and the next rebuild zooms
        // slightly out.
        zoomLevel = (int) z;
    }

    private void findLocation() {
        // Prompts for fine location with request code 1 only when it is not granted; when granted
        // it does nothing.
        if (ContextCompat.checkSelfPermission(TrackingMap2Activity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Request code 10 is separate from REQ_LOCATION (1001) and from
     * FINE_LOCATION_PERMISSION_REQUEST (1), used in findLocation.
     */
    public void checkPermission() {
        // Before Android M, permissions are granted at install, so no prompt is needed; from M on,
        // a missing fine or coarse grant asks for both together.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION
                                , android.Manifest.permission.ACCESS_FINE_LOCATION},
                        10);
            }

        }
    }

    /**
     * Shows the different map types in a dialog
     */
    private void showMapTypeSelectorDialog() {
        // The dialog reads and sets the map type, so it does nothing until the map is ready.
        if (mMap == null) return;
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Select Map Type";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The pre-checked item is the current type minus one, for example SATELLITE (2) checks
        // "Satellite" at index 1; MAP_TYPE_NONE (0) gives -1, which checks nothing.
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the
        // current state.
        int checkItem = mMap.getMapType() - 1;

        // Add an OnClickListener to the dialog, so that the selection will be
        // set.
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        // Indexes 0 to 3 follow MAP_TYPE_ITEMS; any other index falls back to the
                        // road map.
                        switch (item) {
                            case 0:
                                // Road Map
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;

                            case 1:
                                // Satellite
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;

                            case 2:
                                // Terrain
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;

                            case 3:
                                // Hybrid
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;

                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        // Dismissing right after the choice lets a single tap both apply the type
                        // and close the dialog.
                        dialog.dismiss();
                    }
                });

        // Build the dialog and show it.
        AlertDialog fMapTypeDialog = builder.create();
        // Touching outside cancels the dialog and leaves the map type as it was.
        fMapTypeDialog.setCanceledOnTouchOutside(true);
        fMapTypeDialog.show();
    }

    /**
     * Rebuilds all markers from a response holding a "locations" array. A row missing imei, or
     * with a non-numeric lat/lng, throws, and that ends the whole loop with the markers drawn so
     * far left on the map.
     */
    protected void createMarker(JSONObject jsonObj) throws JSONException {

        try {

            // Removes every marker and info window before the rebuild. If "locations" is missing,
            // getJSONArray throws after this, so the map is left empty, and the catch at the end
            // only logs.
            mMap.clear();
            // Create HashMap to keep the marker info
            mMarkers = new HashMap<Marker, JSONObject>();

            // Getting array of locations
            JSONArray jsArr = jsonObj.getJSONArray(TAG_LOCATIONS);

            // looping through all locations
            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject jsRow = jsArr.getJSONObject(i);

                String imeiStr = jsRow.getString(TAG_IMEI);

                // Rows with no data_date, or a JSON null there, get no marker at all;
                // JSONObject.NULL.equals(null) is true, which is how the null value is detected.
                if (!jsRow.has(TAG_DATA_DATE) || jsRow.get(TAG_DATA_DATE).equals(null)) {
                    continue;
                }

                // The has() check here is always true, because rows without data_date were skipped
                // above.
                String dataDate = jsRow.has(TAG_DATA_DATE) ? jsRow.getString(TAG_DATA_DATE) : "";
                String plate_no = jsRow.optString(TAG_PLATE_NO);
                // A missing or null speed counts as 0, which later picks a parked icon; getInt
                // also accepts numeric strings such as "45".
                int speed = jsRow.has(TAG_SPEED) && !jsRow.get(TAG_SPEED).equals(null) ? jsRow.getInt(TAG_SPEED) : 0;
                String state = jsRow.has(TAG_STATE) ? jsRow.getString(TAG_STATE) : "";
                // A missing heading reads as 0, which IconHeading maps to "n".
                int heading = jsRow.optInt(TAG_HEADING);
                String gpsStatus = jsRow.has(TAG_GPS_STATUS) ? jsRow.getString(TAG_GPS_STATUS) : "";
                // A missing diff_minute reads as 0, so the row counts as fresh and never gets the
                // loss icon.
                int diffMinute = jsRow.optInt(TAG_DIFF_MINUTE);
                // An absent or empty icon_path both become "", which makes BindImgState use the
                // built-in green, yellow and red icons.
                String icon_path = jsRow.has(TAG_ICON) ? (jsRow.getString(TAG_ICON).length() > 0 ? jsRow.getString(TAG_ICON) : "") : "";

                String input2 = "0";

                double lat = 0;
                double lng = 0;

                // Both keys must exist; if either is missing the marker is placed at 0,0.
                if (jsRow.has(TAG_LAT) && jsRow.has(TAG_LNG)) {
                    lat = jsRow.getDouble(TAG_LAT);
                    lng = jsRow.getDouble(TAG_LNG);
                }

                // Remember the selected vehicle's position
                if (imeiStr.equals(mImei)) {
                    _lat = lat;
                    _lng = lng;
                }

                String fuel_left = jsRow.has(TAG_FUEL_LEFT) ? jsRow.getString(TAG_FUEL_LEFT) : "";
                String temperature = jsRow.has(TAG_TEMP) ? jsRow.getString(TAG_TEMP) : "";
                String input1 = jsRow.has(TAG_IN1) ? jsRow.getString(TAG_IN1) : "";
                input2 = jsRow.has(TAG_IN2) ? jsRow.getString(TAG_IN2) : "0";
                String power_status = jsRow.has(TAG_POWER_STATUS) ? jsRow.getString(TAG_POWER_STATUS) : "0";

                // BindImgState returns 0 when getIdentifier finds no drawable of the built name.
                int img_id = BindImgState(icon_path, state, speed, heading, gpsStatus, diffMinute);
                // No drawable of that name (an unknown icon_path, or a heading outside 0..360):
                // the built-in icon of the same state
                if (img_id == 0) {
                    // Example: icon_path "van", state "1", speed 30 and heading 400 give
                    // "van_run_" with no direction, which resolves to 0; the retry uses "" and
                    // heading 0 and yields green_n. With heading 90 the retry keeps 90 and yields
                    // green_e.
                    img_id = BindImgState("", state, speed, IconHeading(heading).isEmpty() ? 0 : heading, gpsStatus, diffMinute);
                }

                // Only the exact text "1" counts as on; "0", "" and any other value count as off.
                boolean in1 = (input1.equals("1")) ? true : false;
                boolean in2 = (input2.equals("1")) ? true : false;

                String license = jsRow.has(TAG_LICENSE) ? jsRow.getString(TAG_LICENSE) : "";

                LatLng carpnt = new LatLng(lat, lng);

                // Icons are scaled to 60x60 pixels, while the loss and no-fix icons use 40x40 so
                // they stand out less.
                int ww = 60;
                int hh = 60;

                if (img_id == R.drawable.loss || img_id == R.drawable.gpsv) {
                    ww = 40;
                    hh = 40;
                }

                // The chosen drawable has to be a bitmap resource for this cast to succeed.
                BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(img_id);
                // The last argument turns off filtering while scaling.
                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), ww, hh, false);

                // The title holds a Thai label followed by the plate number, and the snippet the
                // raw coordinates.
                Marker carMarker = mMap.addMarker(new MarkerOptions().position(carpnt).title("ทะเบียน: " + plate_no)
                        .snippet("พิกัด: " + lat + "," + lng)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                // Keyed by the marker object so the click listener can get back the row for
                // whichever marker was tapped.
                mMarkers.put(carMarker, jsRow);
                // Attach Infowindow
                if (imeiStr.equals(mImei)) {
                    // The adapter applies to the whole map, so it is set before showInfoWindow,
                    // which opens the selected vehicle's window as soon as markers are drawn.
                    MyinfoWindow infoWindow = new MyinfoWindow(carMarker, jsRow);
                    mMap.setInfoWindowAdapter(infoWindow);
                    carMarker.showInfoWindow();
                }

                // attach marker click listener
                mMap.setOnMarkerClickListener(marker -> {

                    JSONObject _jsObj = mMarkers.get(marker);

                    if (_jsObj != null) {

                        MyinfoWindow customInfoWindow = new MyinfoWindow(marker, _jsObj);
                        // The default window opens with the tapped marker's own data
                        mMap.setInfoWindowAdapter(customInfoWindow);

                        // The address lookup runs in the background; the window first opens with
                        // an empty address and is reopened with the text when the task finishes.
                        LatLng pos2 = marker.getPosition();

                        // The address is looked up at the tapped marker's own position.
                        new ReverseGeocodingTask(getApplicationContext(), customInfoWindow, marker).execute(pos2);
                    }
                    return false;
                });

            }

            // Every rebuild, timer refreshes included, moves the camera back to the intent's
            // coordinates at the last stored zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), zoomLevel));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("Debug", e.getMessage());
        }
    }

    /**
     * Picks a marker icon in priority order: data older than 30 minutes gives loss, then a
     * gps_status of "V" gives gpsv, and only after that do state, speed and icon_path matter.
     * Example: diffMinute 31 gives loss whatever the state; diffMinute 30, state "1" and speed 0
     * give yellow_n. With icon_path "bus", state "1", speed 20 and heading 180 the name is
     * bus_run_s; speed 0 gives bus_start, and any state but "1" gives bus_stop. The return is 0
     * when no drawable has the built name.
     */
    private int BindImgState(String icon_path, String state, int speed, int heading, String gpsStatus, int diffMinute) {

        int returnValue = 0;

        // Check gps status
        if (diffMinute > 30) {

            returnValue = R.drawable.loss;
        } else {
            if (gpsStatus.equals("V")) {

                returnValue = R.drawable.gpsv;
            } else {
                if (icon_path.length() == 0) {
                    if (state.equals("1")) {
                        if (speed > 0) {

                            // Green
                            String icon = "drawable/green_" + IconHeading(heading);
                            // A heading outside 0..360 yields "green_" with no direction, which
                            // resolves to 0 and is handled by the caller's retry.
                            returnValue = (getResources().getIdentifier(icon, null, getPackageName()));

                        } else {

                            // Yellow
                            returnValue = (getResources().getIdentifier("drawable/yellow_n", null, getPackageName()));
                        }

                    } else {

                        // Red
                        returnValue = (getResources().getIdentifier("drawable/red_park", null, getPackageName()));
                    }

                } else {

                    if (state.equals("1")) {
                        if (speed > 0) {
                            // Custom Run
                            String icon = "drawable/" + icon_path + "_run_" + IconHeading(heading);
                            returnValue = (getResources().getIdentifier(icon, null, getPackageName()));
                        } else {
                            // Custom Park
                            String icon = "drawable/" + icon_path + "_start";
                            returnValue = (getResources().getIdentifier(icon, null, getPackageName()));
                        }
                    } else {
                        // Custom Engine Off
                        String icon = "drawable/" + icon_path + "_stop";
                        returnValue = (getResources().getIdentifier(icon, null, getPackageName()));
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Info window adapter for one marker: getInfoWindow returning null keeps the default frame,
     * and getInfoContents fills one view inflated once in the constructor and reused on each call.
     * The content comes from the stored row and address, not from the marker argument.
     */
    class MyinfoWindow implements GoogleMap.InfoWindowAdapter {

        View _infoWindow;
        Marker _marker;
        JSONObject _jsObj;

        public MyinfoWindow(Marker marker, JSONObject jsObj) {
            _jsObj = jsObj;
            _marker = marker;
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the map renders the returned view itself.
            _infoWindow = inflater.inflate(R.layout.history_infowindow, null);
        }

        /**
         * Starts empty and is set by ReverseGeocodingTask once the lookup ends.
         */
        String mAddress = "";

        public String getmAddress() {
            return mAddress;
        }

        public void setmAddress(String mAddress) {
            this.mAddress = mAddress;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Null tells the map to draw its default frame and call getInfoContents for the
            // inside.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getString throws when a key is missing, such as a row without speed; the catch then
            // stops filling, so the fields set before it keep their new text and the rest keep
            // their old text.
            try {
                TextView tv_imei = _infoWindow.findViewById(R.id.tv_imei);
                TextView tv_plate_no = _infoWindow.findViewById(R.id.tv_plate_no);
                TextView tv_time = _infoWindow.findViewById(R.id.tv_time);
                TextView tv_latlng = _infoWindow.findViewById(R.id.tv_latlng);
                TextView tv_speed = _infoWindow.findViewById(R.id.tv_speed);
                TextView tv_address = _infoWindow.findViewById(R.id.tv_address);
                TextView tv_license = _infoWindow.findViewById(R.id.tv_license);

                tv_imei.setText(": " + _jsObj.getString(TAG_IMEI));
                tv_plate_no.setText(": " + _jsObj.getString(TAG_PLATE_NO));
                tv_time.setText(": " + _jsObj.getString(TAG_DATA_DATE));
                // Coordinates are shown as the JSON text, not as the parsed doubles.
                tv_latlng.setText(": " + _jsObj.getString(TAG_LAT) + ", " + _jsObj.getString(TAG_LNG));
                tv_speed.setText(": " + _jsObj.getString(TAG_SPEED));
                tv_license.setText(": " + _jsObj.optString(TAG_LICENSE));
                // Set outside the JSON keys, so it shows even for a row with no address data.
                tv_address.setText(mAddress);

            } catch (JSONException e) {
                Log.d("Debug", e.getMessage());
            }

            return _infoWindow;
        }

    }

    /**
     * Maps a compass heading in degrees to a direction suffix for icon names. Since heading is an
     * int, the decimal bounds leave no gaps: 23..67 gives en, 68..112 e, 113..157 es, 158..202 s,
     * 203..247 ws, 248..292 w, 293..337 wn, and 338..360 or 0..22 n. For example, 90 gives "e" and
     * 225 gives "ws"; any value below 0 or above 360 returns "".
     */
    private String IconHeading(int heading) {

        String head = "";

        if (heading >= 22.6 && heading <= 67.5) {

            head = "en";

        } else if (heading >= 67.6 && heading <= 112.5) {

            head = "e";

        } else if (heading >= 112.6 && heading <= 157.5) {

            head = "es";

        } else if (heading >= 157.6 && heading <= 202.5) {

            head = "s";

        } else if (heading >= 202.6 && heading <= 247.5) {

            head = "ws";

        } else if (heading >= 247.6 && heading <= 292.5) {

            head = "w";

        } else if (heading >= 292.6 && heading <= 337.5) {

            head = "wn";

        } else if (heading >= 337.6 && heading <= 360 || heading >= 0 && heading <= 22.5) {

            head = "n";
        }

        return head;
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop so no TrackingTask is started after the activity is gone.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs for any request code and whether or not the user granted; enableMyLocationLayer
        // checks the permission itself, so a denial leaves the layer off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant at the prompt turns the my-location layer on at once
        enableMyLocationLayer();
    }

    @Override
    protected void onResume() {
        // Each resume posts a new runnable on a new handler, once the one left from an earlier
        // resume is removed. The first fetch comes one interval after resuming, not straight away.
        if (refresh_interval > -1) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Google Maps Service

                    new TrackingTask(mSession.getUsername(), mSession.getPassword(), mKw).execute();
                    // Reposting itself from inside run keeps the loop going. Each tick starts a
                    // new TrackingTask whether or not the previous one has finished.
                    mHandler.postDelayed(this, refresh_interval * 1000);

                }
            };
            // The first run waits a full interval, for example 60 × 1000 = 60000 ms.
            mHandler.postDelayed(mRunnable, refresh_interval * 1000);
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }
        super.onResume();
    }

    //************* Google Maps Service Task *****************/

    public class TrackingTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Credentials and keyword are captured when the task is created, so later session changes
         * do not affect a task already started.
         */
        private final String mUsername;
        private final String mPassword;
        private String mKeyword;

        /**
         * Built when the task object is created: the api_domain string resource followed by
         * "mobile/current".
         */
        private final String mURL = getResources().getString(R.string.api_domain) + "mobile/current";

        TrackingTask(String username, String password, String keyword) {
            mUsername = username;
            mPassword = password;
            mKeyword = keyword;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // "login" is always sent and "kw" only when the keyword is not empty; the credentials
            // are passed separately to RestClient2.get.
            ContentValues dataToSend = new ContentValues();
            dataToSend.put("login", mUsername);
            if (mKeyword.length() > 0) {
                dataToSend.put("kw", mKeyword);
            }
            return RestClient2.get(mURL, mUsername, mPassword, dataToSend);

        }

        @Override
        protected void onPostExecute(JSONObject success) {

            // A null result is logged as a failure and leaves the current markers on the map.
            if (success != null) {

                try {

                    // Markers are redrawn only when "code" is 1. The response must also hold
                    // "locations_count", which is read for the log; if either key is missing, the
                    // exception is caught before createMarker runs.
                    int status = success.getInt("code");
                    if (status == 1) {

                        Log.println(Log.DEBUG, "Debug", "Rest success: " + success.get("locations_count"));
                        // Runs on the main thread, where createMarker can change the map.
                        createMarker(success);

                    } else {

                        Log.println(Log.DEBUG, "Debug", "Rest failed");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Log.d("Debug", "TrackingMap Rest Failed");
            }

        }

    }

    //***************Reverse Geocoding Function ****************/
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        /**
         * The info window to update and the marker whose window is reopened when the address
         * arrives.
         */
        Context mContext;
        MyinfoWindow mMyinfoWindow;
        Marker mMarker;

        public ReverseGeocodingTask(Context context, MyinfoWindow myinfoWindow, Marker marker) {
            super();
            mContext = context;
            mMyinfoWindow = myinfoWindow;
            mMarker = marker;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            // getFromLocation is a blocking lookup, which is why it runs in doInBackground; it
            // asks for at most one result.
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<android.location.Address> addresses = null;
            String addressText = "";

            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    android.location.Address address = addresses.get(0);

                    // Each non-null part is added with a leading space, so the text starts with a
                    // space, and the same text may appear twice when the feature name repeats in
                    // an address line. No result leaves "", and an IOException gives "N/A".
                    addressText += (address.getFeatureName() != null) ? " " + address.getFeatureName() : "";
                    addressText += (address.getAddressLine(0) != null) ? " " + address.getAddressLine(0) : "";
                    addressText += (address.getAddressLine(1) != null) ? " " + address.getAddressLine(1) : "";
                    addressText += (address.getSubLocality() != null) ? " " + address.getSubLocality() : "";
                    addressText += (address.getAdminArea() != null) ? " " + address.getAdminArea() : "";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Debug.doInBackground", e.getMessage());
                addressText = "N/A";
            }
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Show the address in the marker's info window
            Log.d("Debug", addressText);

            // The adapter is set again because another tap may have replaced it while the lookup
            // ran; calling showInfoWindow again redraws the window with the address filled in.
            mMyinfoWindow.setmAddress(addressText);
            mMap.setInfoWindowAdapter(mMyinfoWindow);

            mMarker.showInfoWindow();
        }
    }


}
