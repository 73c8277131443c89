/*
 * Shows the current positions of tracked vehicles as markers on a Google map and opens the window
 * of the vehicle chosen in the launching intent. Vehicle records come either from a JSON string
 * passed in the intent or from a background request to the server's current-location endpoint.
 * That request is made when the map is ready and again on a repeating timer started in onResume.
 * createMarker turns each record into a marker whose icon BindImgState picks from state, speed,
 * heading, GPS status and age. It also keeps a marker-to-record map that the click listener reads.
 * Tapping a marker shows a window filled from its record, then a reverse geocoding task adds the
 * address and reopens the window.
 */
package com.quaririo.thaistartaxi;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    MapFragment mapFragment;
    MySession mSession;
    private GoogleMap mMap;
    MyinfoWindow mInfoWindow;
    /**
     * Filled by createMarker with each marker it adds and the JSON record it came from, for the
     * click listener to look up. Each call replaces it with a new map, so only markers of the
     * latest draw are found.
     */
    HashMap<Marker, JSONObject> mMarkers;
    static String mReverseAddress = "";
    /**
     * Extras from the launching intent: the imei decides which marker opens its window on each
     * draw, and a non-empty keyword is sent with every tracking request.
     */
    String mImei = "";
    String mPlate_no = "";
    String mKw = "";
    /**
     * Camera centre taken from the intent extras; createMarker moves the camera back here at zoom
     * 15 every time it runs.
     */
    double mLat;
    double mLng;
    /**
     * Set by createMarker to the position of the record whose imei matches mImei.
     */
    double _lat;
    double _lng;
    /**
     * Records handed over as a JSON string in the intent; when present, onMapReady draws them
     * instead of requesting data.
     */
    private JSONObject mJsondata;
    private JSONObject mJsonData = null;

    private List<TrackingData> trackingDataList = new ArrayList<>();

    // Map type
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};

    //TAGs for the json
    private static final String TAG_LOCATIONS = "locations";
    private static final String TAG_PLATE_NO = "plate_no";
    private static final String TAG_IMEI = "imei";
    private static final String TAG_DATA_DATE = "data_date";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_STATE = "state";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_GPS_STATUS = "gps_status";
    private static final String TAG_DIFF_MINUTE = "diff_minute";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_LICENSE = "track3";
    private static final String TAG_FUEL_LEFT = "fuel_left";
    private static final String TAG_TEMP = "temperature";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_IN1 = "input1";
    private static final String TAG_IN2 = "input2";
    private static final String TAG_POWER_STATUS = "power_status";
    private static final String TAG_ICON = "icon_path";

    // Refresh tracking's data every 60 seconds
    // <0 = No auto refresh
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * onResume multiplies this by 1000, so 60 posts a request every 60000 ms; a value of 0 would
     * repost with no delay at all.
     */
    private static int refresh_interval = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_maps);

        // The map loads asynchronously, so mMap stays null until onMapReady is called back.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mSession = new MySession(getApplicationContext());

        // Map Type
        Button mapTypeBtn = findViewById(R.id.bt_maptype);
        mapTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeSelectorDialog();
            }
        });

        Bundle b = getIntent().getExtras();
        mImei = b.getString(TAG_IMEI);
        mPlate_no = b.getString(TAG_PLATE_NO);
        // A missing kw becomes an empty string, which TrackingTask treats as no keyword.
        mKw = b.getString("kw", "");

        // Bundle returns 0.0 for a missing coordinate, which would centre the camera at 0,0.
        mLat = b.getDouble(TAG_LAT);
        mLng = b.getDouble(TAG_LNG);

        String jsonStr = b.getString("jsonStr");
        // Bad JSON only prints a stack trace and leaves mJsondata null, so onMapReady falls back
        // to requesting the data.
        if (jsonStr != null) {
            try {
                mJsondata = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("Track-imei-map", "select imei:" + mImei + "|" + mPlate_no);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Without records from the intent, fetch them now; the timer from onResume fires only
        // after its first full interval.
        if (mJsondata == null) {
            TrackingTask task = new TrackingTask(mSession.getUsername(), mSession.getPassword(), mKw);
            task.execute();
        }else{

            try {
                createMarker(mJsondata);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void showMapTypeSelectorDialog() {
        if (mMap == null) return;
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Select Map Type";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        int checkItem = mMap.getMapType() - 1;

        // Add an OnClickListener to the dialog, so that the selection will be handled.
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS,
                checkItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Perform an action depending on which item was selected.
                        switch (item) {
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
                        // The choice applies and the dialog closes at once, with no confirm
                        // button.
                        dialog.dismiss();
                    }
                }
        );

        // Build the dialog and show it.
        AlertDialog fMapTypeDialog = builder.create();
        fMapTypeDialog.setCanceledOnTouchOutside(true);
        fMapTypeDialog.show();
    }

    protected void createMarker(JSONObject jsObj) throws JSONException {
        try {
            // Clearing removes every marker of the previous draw, and the new HashMap drops their
            // records along with them.
            mMap.clear();
            mMarkers = new HashMap<Marker, JSONObject>();
            //getting the json array from the response
            JSONArray jsArr = jsObj.getJSONArray(TAG_LOCATIONS);

            //Adding remaining objects at plot markers
            for (int i = 0; i < jsArr.length(); i++) {
                // imei is read with getString, so a record without it throws to the catch below;
                // markers already drawn stay, but the click listener and camera move after the
                // loop are skipped.
                JSONObject j = jsArr.getJSONObject(i);
                String imei = j.getString(TAG_IMEI);
                String data_date = "";
                String plate_no = "";
                int speed = 0;
                String state = "";
                int heading = 0;
                String gps_status = "";
                int diff_time = 0;
                double lat = 0;
                double lng = 0;
                String fuel = "";
                String temp = "";
                String in1 = "";
                String in2 = "";
                String power_status = "";

                // Records without data_date, or with a JSON null there, get no marker.
                // JSONObject.NULL equals null, which is how the second test spots a null value.
                if (j.has(TAG_DATA_DATE) && !j.get(TAG_DATA_DATE).equals(null)) {
                    data_date = j.getString(TAG_DATA_DATE);
                    plate_no = j.optString(TAG_PLATE_NO);
                    // A JSON null speed counts as 0, which later selects the stopped icon.
                    speed = (j.has(TAG_SPEED) && !j.get(TAG_SPEED).equals(null)) ? j.getInt(TAG_SPEED) : 0;
                    state = (j.has(TAG_STATE)) ? j.getString(TAG_STATE) : "";
                    heading = j.optInt(TAG_HEADING);
                    gps_status = (j.has(TAG_GPS_STATUS)) ? j.getString(TAG_GPS_STATUS) : "";
                    diff_time = j.optInt(TAG_DIFF_MINUTE);
                    String icon_path = (j.has(TAG_ICON) && j.getString(TAG_ICON).length() > 0) ? j.getString(TAG_ICON) : "";
                    // Without both coordinates the marker is placed at 0,0.
                    if (j.has(TAG_LAT) && j.has(TAG_LNG)) {
                        lat = j.getDouble(TAG_LAT);
                        lng = j.getDouble(TAG_LNG);
                    }
                    if (imei.equals(mImei)) {
                        _lat = lat;
                        _lng = lng;
                    }

                    // Sensor
                    if (j.has(TAG_FUEL_LEFT))
                        fuel = j.getString(TAG_FUEL_LEFT);
                    if (j.has(TAG_TEMP))
                        temp = j.getString(TAG_TEMP);
                    if (j.has(TAG_IN1))
                        in1 = j.getString(TAG_IN1);
                    if (j.has(TAG_IN2))
                        in2 = j.getString(TAG_IN2);
                    if (j.has(TAG_POWER_STATUS))
                        power_status = j.getString(TAG_POWER_STATUS);

                    // Example: icon_path "taxi", state "1", speed 40, heading 90, status "A",
                    // diff_time 5 looks up the drawable taxi_run_e.
                    int icon_res = BindImgState(icon_path, state, speed, heading, gps_status, diff_time);
                    // No drawable of that name (an unknown icon_path, or a heading outside
                    // 0..360): the built-in icon of the same state
                    if (icon_res == 0) {
                        icon_res = BindImgState("", state, speed, IconHeading(heading).isEmpty() ? 0 : heading, gps_status, diff_time);
                    }

                    String track3 = "";
                    if (j.has(TAG_LICENSE))
                        track3 = j.getString(TAG_LICENSE);

                    LatLng location = new LatLng(lat, lng);
                    // styles
                    int width = 60;
                    int height = 60;
                    // The loss and invalid-GPS icons are drawn at 40 by 40 pixels, every other
                    // icon at 60 by 60.
                    if (icon_res == R.drawable.loss || icon_res == R.drawable.gpsv) {
                        width = 40;
                        height = 40;
                    }
                    BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(icon_res);
                    Bitmap b = bitmapdraw.getBitmap();
                    // The false flag scales without filtering.
                    Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);


                    Marker marker = mMap.addMarker(new MarkerOptions().position(location)
                            .title("ทะเบียน: " + plate_no)
                            .snippet("พิกัด: " + lat + "," + lng)
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                    mMarkers.put(marker, j);
                    // Only the selected vehicle opens its window on each draw; the adapter is
                    // pointed at its record first so the window shows that vehicle's data.
                    if (imei.equals(mImei)) {
                        MyinfoWindow infoWindow = new MyinfoWindow(marker, j);
                        mMap.setInfoWindowAdapter(infoWindow);
                        marker.showInfoWindow();
                    }
                }
            }

            //now marker click event
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    JSONObject jsonObject = mMarkers.get(marker);
                    if (jsonObject != null) {
                        MyinfoWindow customInfoWindow = new MyinfoWindow(marker, jsonObject);
                        // The default window opens with the tapped marker's own data
                        mMap.setInfoWindowAdapter(customInfoWindow);

                        LatLng latLng = marker.getPosition();
                        // The address lookup uses the marker's drawn position, which is 0,0 for
                        // records that had no coordinates.
                        new ReverseGeocodingTask(getApplicationContext(), customInfoWindow, marker).execute(latLng);
                    }

                    // Returning false keeps the default click behaviour of centering and showing
                    // the window. The geocoding task later sets the adapter again with the address
                    // and reopens the window.
                    return false;
                }
            });

            // This runs on every call, so each timed refresh recentres the view on the intent's
            // position.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 15));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("onPostExecute", e.getMessage());
        }
    }

    /**
     * Age is checked before GPS status, and status before state: a record over 30 minutes old gets
     * the loss icon even with a valid fix, while exactly 30 falls through. Status "V" gives gpsv.
     * Otherwise the drawable name is built and resolved by getIdentifier, which returns 0 when no
     * drawable has that name.
     */
    private int BindImgState(String icon_path, String state, int speed, int heading, String status, int diff_time) {
        String status_str = "";
        // TAG_GPS_STATUS
        if (diff_time > 30) {
            // loss - 30 minute
            return R.drawable.loss;
        } else {
            // GPS FIX
            if (status.equals("V")) {
                return R.drawable.gpsv;
            } else {
                int icon_res = 0;
                // Default marker
                if (icon_path.length() == 0) {
                    // Only the string "1" counts as on; any other value, including an empty one,
                    // picks the parked icon.
                    if (state.equals("1")) {
                        // ON STATE
                        if (speed > 0) {
                            // Green(ON][MOVE]
                            status_str = "drawable/green_" + IconHeading(heading);
                            icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                        } else {
                            // Yellow(ON][STOP]
                            status_str = "drawable/yellow_n";
                            icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                        }
                    } else {
                        // Red - OFF STATE
                        status_str = "drawable/red_park";
                        icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                    }
                } else {
                    if (state.equals("1")) {
                        // ON STATE
                        if (speed > 0) {
                            // Example: icon_path "taxi" with heading 200 gives
                            // drawable/taxi_run_s.
                            status_str = "drawable/" + icon_path + "_run_" + IconHeading(heading);
                            icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                        } else {
                            status_str = "drawable/" + icon_path + "_start";
                            icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                        }
                    } else {
                        status_str = "drawable/" + icon_path + "_stop";
                        icon_res = getResources().getIdentifier(status_str, null, getPackageName());
                    }
                }

                return icon_res;

            }
        }

    }

    // ทิศทาง
    private String IconHeading(int heading) {
        // heading is an int, so the .5 and .6 bounds split at whole degrees: 22 gives n and 23
        // gives en, 67 gives en and 68 gives e. Values below 0 or above 360 match nothing and give
        // an empty string.
        if (heading >= 22.6 && heading <= 67.5) {
            return "en";
        } else if (heading >= 67.6 && heading <= 112.5) {
            return "e";
        } else if (heading >= 112.6 && heading <= 157.5) {
            return "es";
        } else if (heading >= 157.6 && heading <= 202.5) {
            return "s";
        } else if (heading >= 202.6 && heading <= 247.5) {
            return "ws";
        } else if (heading >= 247.6 && heading <= 292.5) {
            return "w";
        } else if (heading >= 292.6 && heading <= 337.5) {
            return "wn";
        } else if ((heading >= 337.6 && heading <= 360) || (heading >= 0 && heading <= 22.5)) {
            return "n";
        } else {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Clear auto refresh
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (refresh_interval > -1) {
            // Stop the loop left over from an earlier resume
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            // Each resume starts a fresh loop whose first request comes one full interval later.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    TrackingTask task = new TrackingTask(mSession.getUsername(), mSession.getPassword(), mKw);
                    task.execute();
                    // The runnable reposts itself right after starting a request, so requests keep
                    // coming each interval whether or not the previous one has finished.
                    mHandler.postDelayed(this, refresh_interval * 1000);
                }
            };
            mHandler.postDelayed(mRunnable, refresh_interval * 1000);
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }

        super.onResume();
    }

    public class TrackingTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Built when the task is created, from the api_domain string resource followed by
         * mobile/current.
         */
        private final String mURL = getResources().getString(R.string.api_domain) + "mobile/current";

        private final String mUsername;
        private final String mPassword;
        private String mKeyword;

        TrackingTask(String username, String password, String keyword) {
            mUsername = username;
            mPassword = password;
            mKeyword = keyword;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("login", mUsername);
            // An empty keyword leaves kw out of the values passed on, so only login is sent.
            if (mKeyword.length() > 0)
                contentValues.put("kw", mKeyword);

            return RestClient2.get(mURL, mUsername, mPassword, contentValues);
        }

        /**
         * Runs on the main thread, so createMarker may change the map here. Only code 1 redraws;
         * any other code, a missing code or a null result leaves the markers already shown.
         */
        protected void onPostExecute(JSONObject result) {
            //Call back the parent function for further task
            if (result != null) {
                try {
                    int code = result.getInt("code");
                    if (code == 1) {
                        Log.println(Log.DEBUG, "TrackingMap", "Rest success: " + result.get("locations_count"));

                        createMarker(result);
                    } else {
                        Log.println(Log.DEBUG, "TrackingMap", "Rest failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.d("postExecute", "TrackingMap Rest Failed");
            }
        }
    }


    /**
     * Fills one inflated view from a single vehicle record plus the address stored through
     * setmAddress; the same view is refilled each time the map asks for contents.
     */
    class MyinfoWindow implements GoogleMap.InfoWindowAdapter {

        View _infoWindow;
        JSONObject _jsObj;
        String mAddress = "";
        Marker _marker;

        public String getmAddress() {
            return mAddress;
        }

        public void setmAddress(String mAddress) {
            this.mAddress = mAddress;
        }

        public MyinfoWindow(Marker marker, JSONObject obj) {
            _jsObj = obj;
            _marker = marker;
            // Inflated once per adapter with no parent; getInfoContents reuses this view on every
            // display.
            _infoWindow = getLayoutInflater().inflate(R.layout.history_infowindow, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes it ask getInfoContents
            // for the inside.
            return null;
        }


        @Override
        public View getInfoContents(Marker marker) {
            try {
                TextView tv_imei = _infoWindow.findViewById(R.id.tv_imei);
                TextView tv_plate = _infoWindow.findViewById(R.id.tv_plate_no);
                TextView tv_time = _infoWindow.findViewById(R.id.tv_time);
                TextView tv_latlng = _infoWindow.findViewById(R.id.tv_latlng);
                TextView tv_speed = _infoWindow.findViewById(R.id.tv_speed);
                TextView tv_address = _infoWindow.findViewById(R.id.tv_address);
                TextView tv_lic = _infoWindow.findViewById(R.id.tv_license);

                tv_imei.setText(": " + _jsObj.getString(TAG_IMEI));
                tv_plate.setText(": " + _jsObj.getString(TAG_PLATE_NO));
                tv_time.setText(": " + _jsObj.getString(TAG_DATA_DATE));
                // Each field but the licence is read with getString, so a record missing any of
                // these keys stops filling at that point. The fields already set stay filled.
                tv_latlng.setText(": " + _jsObj.getString(TAG_LAT) + ", " + _jsObj.getString(TAG_LNG));
                tv_speed.setText(": " + _jsObj.getString(TAG_SPEED));
                tv_lic.setText(": " + _jsObj.optString(TAG_LICENSE));

                // Empty until the geocoding task stores an address, so the first display after a
                // tap shows no address.
                tv_address.setText(mAddress);
            } catch (JSONException e) {
                Log.d("Exception", e.getMessage());
            }

            return _infoWindow;
        }
    }

    // An AsyncTask class for accessing the GeoCoding Web Service
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;
        MyinfoWindow mMyinfoWindow;
        Marker mMarker;

        public ReverseGeocodingTask(Context context, MyinfoWindow customInfoWindow, Marker marker) {
            super();
            mContext = context;
            mMyinfoWindow = customInfoWindow;
            mMarker = marker;
        }

        /**
         * Returns "N/A" when the geocoder fails with an IOException and an empty string when it
         * finds no match. Otherwise it joins the parts, each with a leading space, so a feature
         * name 99 and an admin area Krabi give " 99 Krabi".
         */
        @Override
        protected String doInBackground(LatLng... params) {
            String addressText = "";
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;

            try {
                // Call the synchronous getFromLocation() method by passing in the lat/long values.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ReverseGeocodingTask.doInBackground", e.getMessage());
                return "N/A";
            }


            // Only the first match is used; each non-null part is appended, so the feature name
            // and address lines may repeat the same text.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                addressText = "";
                if (address.getFeatureName() != null)
                    addressText += " " + address.getFeatureName();
                if (address.getAddressLine(0) != null)
                    addressText += " " + address.getAddressLine(0);
                if (address.getAddressLine(1) != null)
                    addressText += " " + address.getAddressLine(1);
                if (address.getSubLocality() != null)
                    addressText += " " + address.getSubLocality();
                if (address.getAdminArea() != null)
                    addressText += " " + address.getAdminArea();

            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            Log.d("onPostExecute", addressText);

            // Stores the address on the adapter made at click time, makes it the map's adapter
            // again and reopens the window so getInfoContents runs with the address. If another
            // marker was tapped meanwhile, this still reopens the earlier one.
            mMyinfoWindow.setmAddress(addressText);
            mMap.setInfoWindowAdapter(mMyinfoWindow);
            mMarker.showInfoWindow();
        }
    }
}
