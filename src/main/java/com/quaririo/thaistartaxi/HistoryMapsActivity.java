/*
 * Shows a vehicle's recorded GPS track on a Google Map. onCreate reads a JSON string, a selected
 * point id and a camera position from the launching intent. Once the map is ready, load_marker
 * draws one state- and heading-dependent marker per location record and a blue polyline joining
 * them in array order. Each marker is paired with its JSON record in the markers map, which the
 * click listener uses to build a MyinfoWindow and start a ReverseGeocodingTask. That task looks up
 * an address off the main thread, stores it in the window, installs the window as the map's
 * adapter and opens it; the record matching the intent's gpsdata_id gets this treatment without a
 * tap.
 */
package com.quaririo.thaistartaxi;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaririo.thaistartaxi.share.MySession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; showMapTypeSelectorDialog returns early while it is null, and
     * load_marker runs only after it is set.
     */
    private GoogleMap mMap;
    static String mReverseAddress = "";
    private static final String TAG_GPSDATA_ID = "gpsdata_id", TAG_SPEED = "speed", TAG_STATE = "state",
            TAG_IMEI = "imei", TAG_DATA_DATE = "data_date", TAG_PLATE_NO = "plate_no",
            TAG_HEADING = "heading", TAG_SPEED_LIMITED = "speed_limited", TAG_FUEL_LEFT = "fuel_left",
            TAG_TRACK3 = "track3", TAG_EXT_POWER_STATUS = "ext_power_status", TAG_CAR_STATUS = "car_status",
            TAG_GPS_STATUS = "gps_status", TAG_LAT = "lat", TAG_LNG = "lng", TAG_LOCATIONS = "locations";
    /**
     * Parsed from the intent's jsonStr in onCreate; load_marker reads its locations array.
     */
    JSONObject json_data = null;
    JSONArray locationsArray = null;
    MyinfoWindow infoW;
    /**
     * Id of the record whose info window opens on load; compared with each record's gpsdata_id in
     * load_marker.
     */
    int mGpsdata_id = 0;
    /**
     * Links each drawn marker to its source record so a click can find the data to show; rebuilt
     * on every load_marker call, after mMap.clear() has removed the old markers.
     */
    HashMap<Marker, JSONObject> markers;
    String _activity, _plate_no, mJsondataStr = null;
    MySession mSession;
    MapFragment mapFragment;
    /**
     * Camera target taken from the intent; load_marker moves to it after drawing, whatever
     * positions the track itself covers.
     */
    double mLat, mLng;

    /**
     * Item order matches the dialog index 0 to 3 and, offset by one, the GoogleMap MAP_TYPE
     * constants from NORMAL to HYBRID.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_maps);
        // Get the SupportMapFragment and request notification
        // when the map is ready to be used
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        Button bt_mapType = findViewById(R.id.bt_maptype);
        bt_mapType.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showMapTypeSelectorDialog();
            }

        });
        // Load Intent
        Bundle bundle = getIntent().getExtras();
        // Extras are read without a null check, so the launching intent must carry them; a missing
        // numeric key reads as 0.
        mGpsdata_id = bundle.getInt("gpsdata_id");
        mLat = bundle.getDouble("lat");
        mLng = bundle.getDouble("lng");
        mJsondataStr = bundle.getString("jsonStr");
        // If the string does not parse, the stack trace is printed and json_data keeps its
        // previous value.
        try {
            json_data = new JSONObject(mJsondataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Drawing waits for this callback because load_marker clears the map and adds markers to
        // it.
        load_marker();

    }

    private void showMapTypeSelectorDialog() {

        if (mMap == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Map Type");
        // getMapType() returns 1 for NORMAL through 4 for HYBRID, so subtracting one gives the
        // matching list index; a satellite map (2), for example, pre-checks item 1.
        final int checkItem = mMap.getMapType() - 1;
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, checkItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Each choice applies at once and closes the dialog; an index outside 0 to
                        // 3 falls back to the road map.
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
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected  void load_marker(){

        try {
            // Clearing first means a repeated call redraws the track instead of stacking a second
            // set of markers and line.
            mMap.clear();
            markers = new HashMap<Marker, JSONObject>();
            // Getting JSON Array node
            locationsArray = json_data.getJSONArray(TAG_LOCATIONS);
            ArrayList<LatLng> list =  new ArrayList<>();
            PolylineOptions rectOptions  =  new PolylineOptions();

            // A JSONException from any record ends the loop: markers already added stay on the
            // map, but the polyline and the camera move below are skipped.
            for(int i = 0; i < locationsArray.length(); i++){
                JSONObject loc = locationsArray.getJSONObject(i);
                final int gpsdata_id = loc.getInt(TAG_GPSDATA_ID);
                int speed = loc.getInt(TAG_SPEED);
                String state = loc.getString(TAG_STATE);

                int _heading = loc.getInt(TAG_HEADING);
                String gps_status = loc.getString(TAG_GPS_STATUS);
                double lat = loc.getDouble(TAG_LAT);
                double lng = loc.getDouble(TAG_LNG);
                int iconId = BindImgState(state, speed, _heading, gps_status);
                LatLng CurrLatlng = new LatLng(lat, lng);
                // The drawable is fetched by the id from BindImgState and scaled to a 40 by 40
                // pixel bitmap before it becomes the marker icon.
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(iconId)).getBitmap();
                Bitmap bhalfsize = Bitmap.createScaledBitmap(b, 40, 40, false);

                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(CurrLatlng)
                        .title("Your title")
                        .icon(BitmapDescriptorFactory.fromBitmap(bhalfsize)));
                markers.put(marker, loc);
                // add latlong arrays
                list.add(CurrLatlng);

                // The listener is set again on every pass, each call replacing the last; since it
                // only looks up the shared markers map, the one that remains serves every marker.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        JSONObject jsonObj = markers.get(marker);
                        if (jsonObj != null) {
                            infoW = new MyinfoWindow(marker, jsonObj);
                            // The default window opens with the tapped marker's own data
                            mMap.setInfoWindowAdapter(infoW);
                            try {
                                double latitude = jsonObj.getDouble("lat");
                                double longitude = jsonObj.getDouble("lng");

                                LatLng markerLatLng = new LatLng(latitude, longitude);

                                ReverseGeocodingTask t = new ReverseGeocodingTask(getApplicationContext(), infoW, marker);
                                t.execute(markerLatLng);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false keeps the map's default click behaviour, which opens the
                        // marker's info window through the adapter just set and centres the camera
                        // on the marker; the geocoding task reopens the window once the address
                        // arrives.
                        return false;
                    }
                });
                // The record chosen by the caller gets the same info window and geocoding as a
                // tap, so its window opens with an address when the lookup finishes.
                if(gpsdata_id==mGpsdata_id) {
                    JSONObject jsonObj = markers.get(marker);
                    if (jsonObj != null) {
                        infoW = new MyinfoWindow(marker, jsonObj);
                        try {
                            double latitude = jsonObj.getDouble("lat");
                            double longitude = jsonObj.getDouble("lng");

                            LatLng markerLatLng = new LatLng(latitude, longitude);

                            ReverseGeocodingTask t = new ReverseGeocodingTask(getApplicationContext(), infoW, marker);
                            t.execute(markerLatLng);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Points are joined in array order, so the line traces the records in the order
            // received.
            rectOptions.addAll(list);
            rectOptions.width(10);
            rectOptions.zIndex(5);
            rectOptions.color(Color.rgb(0, 0, 250));
            mMap.addPolyline(rectOptions);
            // newLatLng keeps the current zoom and only moves the centre to the intent's position.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLat,mLng)));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("onPostExecute", e.getMessage() );
        }
    }

    // Icon status
    private int BindImgState(String state, int speed,  int _heading, String gps_status) {

        String icon_heading;
        int imgId;
        // A "V" gps_status picks the gpsv icon regardless of the other inputs. Otherwise state "1"
        // picks green when speed is above 0 and yellow when it is 0 or less, each suffixed by
        // IconHeading, and any other state picks red_park. For example, state "1", speed 30 and
        // heading 100 give drawable/green_e.
        if (gps_status.equals("V")) {
            imgId = R.drawable.gpsv;
        } else {
            if (state.equals("1")) {
                icon_heading = IconHeading(_heading);
                if (speed > 0) {
                    String imgUri = "drawable/green_" + icon_heading;
                    // getIdentifier returns 0 when no drawable has the built name, so every
                    // heading suffix needs matching green_ and yellow_ resources.
                    imgId = getResources().getIdentifier(imgUri, null, getPackageName());
                } else {
                    String imgUri = "drawable/yellow_" + icon_heading;
                    imgId = getResources().getIdentifier(imgUri, null, getPackageName());
                }
            } else {
                imgId = getResources().getIdentifier("drawable/red_park", null, getPackageName());
            }
        }
        return imgId;
    }

    /**
     * Maps a heading in degrees to one of eight compass suffixes, each covering roughly 45 degrees
     * centred on its direction: 45 gives en, 200 gives s and 350 gives n. Because the heading is
     * an int, the fractional bounds leave no gaps, and values below 0 or above 360 fall through to
     * n.
     */
    private String IconHeading(int _heading) {
        String _icon_heading;
        // heading icon
        if (_heading >= 22.6 && _heading <= 67.5) {
            _icon_heading = "en";
        } else if (_heading >= 67.6 && _heading <= 112.5) {
            _icon_heading = "e";
        } else if (_heading >= 112.6 && _heading <= 157.5) {
            _icon_heading = "es";
        } else if (_heading >= 157.6 && _heading <= 202.5) {
            _icon_heading = "s";
        } else if (_heading >= 202.6 && _heading <= 247.5) {
            _icon_heading = "ws";
        } else if (_heading >= 247.6 && _heading <= 292.5) {
            _icon_heading = "w";
        } else if (_heading >= 292.6 && _heading <= 337.5) {
            _icon_heading = "wn";
        } else if ((_heading >= 337.6 && _heading <= 360) || (_heading >= 0 && _heading < 22.5)) {
            _icon_heading = "n";
        } else {
            _icon_heading = "n";
        }
        // End heading icon
        return _icon_heading;

    }



    // MyinfoWindow
    class MyinfoWindow implements GoogleMap.InfoWindowAdapter{
        Marker _marker;
        /**
         * One view is inflated per instance and refilled on each getInfoContents call, so
         * reopening the window reuses the same view.
         */
        View _infoWindow;
        JSONObject _jsObj;
        /**
         * Empty until ReverseGeocodingTask sets it, so a window opened before the lookup ends
         * shows no address.
         */
        String mAddress="";

        public MyinfoWindow(Marker marker, JSONObject jsonObj) {
            this._jsObj = jsonObj;
            this._marker = marker;
            LayoutInflater inflater = getLayoutInflater();
            _infoWindow = inflater.inflate(R.layout.history_infowindow, null);
        }

        public String getmAddress() {
            return mAddress;
        }

        public void setmAddress(String mAddress) {
            this.mAddress = mAddress;
        }

        @Override
        public View getInfoContents(final Marker marker) {

            // Each getString throws when its key is missing, which skips the setText calls after
            // it; track3 uses optString and shows an empty value instead.
            try {

                final TextView tv_plate_no = _infoWindow.findViewById(R.id.tv_plate_no);
                final TextView tv_imei = _infoWindow.findViewById(R.id.tv_imei);
                final TextView tv_time = _infoWindow.findViewById(R.id.tv_time);
                final TextView tv_latlng = _infoWindow.findViewById(R.id.tv_latlng);
                final TextView tv_speed = _infoWindow.findViewById(R.id.tv_speed);
                final TextView tv_address = _infoWindow.findViewById(R.id.tv_address);
                final TextView tv_license = _infoWindow.findViewById(R.id.tv_license);
                // Setting the infowindow contents
                tv_imei.setText(": "+_jsObj.getString("imei"));
                tv_plate_no.setText(": "+_jsObj.getString("plate_no"));
                tv_time.setText(": "+_jsObj.getString("data_date"));
                tv_latlng.setText(": "+_jsObj.getString("lat")+ ", "+_jsObj.getString("lng"));
                tv_speed.setText(": "+_jsObj.getString("speed"));
                tv_license.setText(": "+_jsObj.optString("track3"));
                tv_address.setText(mAddress);

            } catch (JSONException e) {
                Log.d("Exception", e.getMessage() );
            }

            return _infoWindow;
        }

        /**
         * Returning null makes the map draw its default window frame around the view from
         * getInfoContents.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

    /**
     * Looks up an address for one position without blocking the UI thread, then hands the text to
     * the given info window and reopens it on the given marker; only the first LatLng passed to
     * execute is used.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String>{
        Context mContext;
        Marker mMarker;
        MyinfoWindow mMyinfoWindow;

        public ReverseGeocodingTask(Context context, MyinfoWindow infoWindow, Marker marker){
            super();
            mContext = context;
            mMyinfoWindow = infoWindow;
            mMarker = marker;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText="";

            try {
                // Asks for at most one result; the call may also return null or an empty list,
                // which the check below treats as no address.
                addresses = geocoder.getFromLocation(latitude, longitude,1);

                // Each non-null part is appended with a leading space, so a found address starts
                // with a space, and the text stays empty when nothing is found or an IOException
                // occurs.
                if (addresses != null && addresses.size() > 0 ) {
                    Address address = addresses.get(0);
                    if (null!= address.getFeatureName()){
                        addressText += " "+address.getFeatureName();
                    }
                    if (null!= address.getAddressLine(0)){
                        addressText += " "+address.getAddressLine(0);
                    }
                    if (null!= address.getAddressLine(1)){
                        addressText += " "+address.getAddressLine(1);
                    }
                    if (null!= address.getSubLocality()){
                        addressText += " "+address.getSubLocality();
                    }
                    if (null!=address.getAdminArea()){
                        addressText += " "+address.getAdminArea();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Runs on the UI thread after doInBackground; re-setting the adapter and calling
            // showInfoWindow makes the map call getInfoContents again, so the window redraws with
            // the address.
            Log.d("onPostExecute", addressText );

            // prepare marker Info
            mMyinfoWindow.setmAddress(addressText);
            // Setting a custom info window adapter for the google map
            mMap.setInfoWindowAdapter(mMyinfoWindow);
            mMarker.showInfoWindow();
        }
    }

}
