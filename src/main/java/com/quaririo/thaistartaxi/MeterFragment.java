/*
 * Loads the meter trips of the logged-in account from mobile/meter and lists them, numbered. Each
 * onResume with a stored username starts MeterTask, which does the request off the main thread and
 * keeps the answer in mResult. onPostExecute then refills meterDataList, the list the adapter also
 * holds, and notifies the adapter. No arguments are read, and a tap on a row only writes the
 * trip's id and plate to the log.
 */
package com.quaririo.thaistartaxi;

import android.content.ContentValues;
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
 * Lists the taxi-meter trips of the logged-in account's vehicles.
 */
public class MeterFragment extends Fragment {

    /**
     * JSON keys: TAG_ROWS names the array, the rest name the fields of each trip.
     */
    private static final String TAG_ROWS = "rows";
    private static final String TAG_ID = "id";
    private static final String TAG_PLATE_NO = "plate_no";
    private static final String TAG_START_TIME = "start_time";
    private static final String TAG_STOP_TIME = "stop_time";
    private static final String TAG_DURATION = "duration";
    private static final String TAG_DISTANCE = "distance";
    private static final String TAG_FARE = "fare";

    private MeterAdapter mAdapter;
    private MySession mMySession;
    /**
     * Shared with the adapter and refilled in place by parseResult, so it must stay this one
     * instance.
     */
    private List<MeterData> meterDataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMySession = new MySession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_meter_list, container, false);
        // The click handler only logs id and plate joined by "|"; no screen is opened.
        mAdapter = new MeterAdapter(getContext(), meterDataList, mdata -> Log.d("MeterAdapter", mdata.get_id() + "|" + mdata.get_plate_no()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_meter);
        // An empty username skips the request; otherwise every resume fetches the trips again.
        if (!mMySession.getUsername().equals("")) {
            new MeterTask(mMySession.getUsername(), mMySession.getPassword()).execute();
        }
    }

    public class MeterTask extends AsyncTask<Void, Void, Integer> {
        private final String mUsername;
        private final String mPassword;
        private final String mURL;
        private JSONObject mResult = null;

        MeterTask(String username, String password) {
            mURL = getResources().getString(R.string.api_domain) + "mobile/meter";
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put("login", mUsername);
            // Only login goes as a query value; there is no imei filter, unlike the history
            // request.
            JSONObject jsonReturn = RestClient2.get(mURL, mUsername, mPassword, values);
            try {
                // Code 0 is a refusal: mResult stays null, and the list is left as it is.
                if (jsonReturn.getInt("code") == 0) {
                    Log.d("doInBackground", jsonReturn.optString("msg"));
                    return 0;
                }
                // Parsed in onPostExecute, on the main thread that the adapter reads the list on
                mResult = jsonReturn;
                // The logged count comes from the rows_count field, not from the array; if that
                // field is missing, 0 is returned, but mResult is already set, so the rows are
                // still parsed and shown.
                return jsonReturn.getInt("rows_count");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(final Integer rowCount) {
            try {
                if (mResult != null) parseResult(mResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when nothing was parsed, so the adapter always matches the list.
            mAdapter.notifyDataSetChanged();
            Log.println(Log.DEBUG, "Meter", "rows: " + rowCount);
        }
    }

    private void parseResult(JSONObject jsonObj) throws JSONException {
        // A fragment removed before the answer keeps its list unchanged.
        if (!isAdded()) {
            return;
        }
        meterDataList.clear();
        JSONArray rows = jsonObj.getJSONArray(TAG_ROWS);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);

            MeterData data = new MeterData();
            // No is the 1-based position in the array: the first trip gets 1.
            data.setNo(i + 1);
            // id is required: getInt throws on a missing id, which stops the loop with the trips
            // added so far; the other fields fall back to "".
            data.set_id(row.getInt(TAG_ID));
            data.set_plate_no(row.optString(TAG_PLATE_NO));
            data.set_start_time(row.optString(TAG_START_TIME));
            data.set_stop_time(row.optString(TAG_STOP_TIME));
            data.set_duration(row.optString(TAG_DURATION));
            data.set_distance(row.optString(TAG_DISTANCE));
            data.set_fare(row.optString(TAG_FARE));
            meterDataList.add(data);
        }
    }
}
