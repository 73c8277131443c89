/*
 * Loads the history points of one vehicle and shows them as a numbered list. A tap on a row opens
 * HistoryMap2Activity for that point. Each onResume with a stored username starts HistoryTask,
 * which fetches mobile/history off the main thread and keeps the whole answer in mJsonData. It
 * returns the point count only for the log. onPostExecute then refills historyDataList, the list
 * the adapter also holds, and notifies the adapter. openMap passes that whole answer on, so the
 * map can draw every point and not only the tapped one.
 */
package com.quaririo.thaistartaxi;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the history points of the vehicle whose imei comes in the arguments; a tap on a point
 * shows the whole track on the map with that point's window open.
 */
public class HistoryFragment extends Fragment {

    /**
     * JSON keys of the answer: TAG_LOCATIONS names the array of points, the rest name the fields
     * read from each point.
     */
    private static final String TAG_LOCATIONS = "locations";
    private static final String TAG_GPSDATA_ID = "gpsdata_id";
    private static final String TAG_DATA_DATE = "data_date";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_STATE = "state";
    private static final String TAG_GPS_STATUS = "gps_status";
    private static final String TAG_EXT_POWER_STATUS = "ext_power_status";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_TRACK3 = "track3";
    private static final String TAG_FUEL_LEFT = "fuel_left";

    /**
     * Stays "" when the fragment has no arguments, and that "" is then sent as the imei value.
     */
    private String _imei = "";
    /**
     * The last answer whose code was not 0, kept whole for openMap; it is written on the
     * background thread in doInBackground.
     */
    private JSONObject mJsonData = null;
    private HistoryAdapter mAdapter;
    private MySession mMySession;
    /**
     * The same instance is given to the adapter, so parseResult clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<HistoryData> historyDataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMySession = new MySession(getContext());
        if (getArguments() != null) {
            _imei = getArguments().getString("imei");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_history_list, container, false);
        mAdapter = new HistoryAdapter(getContext(), historyDataList, history -> openMap(history));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_history);
        // An empty username means nobody is logged in and no request is made; otherwise every
        // resume fetches again and rebuilds the list.
        if (!mMySession.getUsername().equals("")) {
            new HistoryTask(mMySession.getUsername(), mMySession.getPassword(), _imei).execute();
        }
    }

    private void openMap(HistoryData history) {
        Intent intent = new Intent(getContext(), HistoryMap2Activity.class);
        intent.putExtra("gpsdata_id", history.getGpsdata_id());
        // The point's lat and lng are held as text and go into the intent as doubles, next to the
        // point's id and the full answer.
        intent.putExtra("lat", Double.parseDouble(history.getLat()));
        intent.putExtra("lng", Double.parseDouble(history.getLng()));
        intent.putExtra("jsonStr", mJsonData.toString());
        startActivity(intent);
    }

    public class HistoryTask extends AsyncTask<Void, Void, Integer> {
        private final String mUsername;
        private final String mPassword;
        private final String mImei;
        private final String mURL;
        private JSONObject mResult = null;

        HistoryTask(String username, String password, String imei) {
            // Reads resources while the fragment is attached, which holds here because onResume
            // creates the task.
            mURL = getResources().getString(R.string.api_domain) + "mobile/history";
            mUsername = username;
            mPassword = password;
            mImei = imei;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put("login", mUsername);
            values.put("imei", mImei);
            // The credentials go to RestClient2 separately from the query values login and imei.
            JSONObject jsonReturn = RestClient2.get(mURL, mUsername, mPassword, values);
            try {
                // Code 0 is a refusal: mResult stays null, so onPostExecute leaves the list as it
                // is and only notifies the adapter.
                if (jsonReturn.getInt("code") == 0) {
                    Log.d("doInBackground", jsonReturn.optString("msg"));
                    return 0;
                }
                mJsonData = jsonReturn;
                // Parsed in onPostExecute, on the main thread that the adapter reads the list on
                mResult = jsonReturn;
                return jsonReturn.getJSONArray(TAG_LOCATIONS).length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(final Integer rowCount) {
            try {
                // The list is rebuilt here, on the main thread, before the adapter is told about
                // it.
                if (mResult != null) parseResult(mResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAdapter.notifyDataSetChanged();
            Log.println(Log.DEBUG, "History", "rows: " + rowCount);
        }
    }

    private void parseResult(JSONObject jsonObj) throws JSONException {
        // If the answer comes after the fragment was removed, the list is left unchanged.
        if (!isAdded()) {
            return;
        }
        historyDataList.clear();
        JSONArray rows = jsonObj.getJSONArray(TAG_LOCATIONS);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);

            HistoryData data = new HistoryData();
            // No is the 1-based position, so the third point gets 3.
            data.setNo(i + 1);
            // gpsdata_id is required: getInt throws if it is missing, which ends the loop with the
            // rows added so far, and onPostExecute catches it; the other fields use opt and fall
            // back to "" or 0.
            data.setGpsdata_id(row.getInt(TAG_GPSDATA_ID));
            data.setData_date(row.optString(TAG_DATA_DATE));
            data.setLat(row.optString(TAG_LAT));
            data.setLng(row.optString(TAG_LNG));
            data.setState(row.optString(TAG_STATE));
            data.setGps_status(row.optString(TAG_GPS_STATUS));
            data.setExt_power_status(row.optString(TAG_EXT_POWER_STATUS));
            data.setSpeed(row.optInt(TAG_SPEED));
            data.setHeading(row.optInt(TAG_HEADING));
            data.setTrack3(row.optString(TAG_TRACK3));
            data.setFuel_left(row.optString(TAG_FUEL_LEFT));
            historyDataList.add(data);
        }
    }
}
