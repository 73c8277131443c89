/*
 * Shows a swipe-refreshable, searchable list of the latest vehicle positions for the session user.
 * onCreateView builds the list and starts a first TrackingTask when a username is stored.
 * TrackingTask fetches current locations off the main thread, and its onPostExecute hands the
 * response to parseResult, which rebuilds the trackingDataList that the adapter displays. Search
 * text goes to the adapter's filter, and each notifyDataSetChanged rewrites the vehicle total
 * through a data observer. While the fragment is resumed, a Handler reruns TrackingTask every
 * refresh_interval seconds; onPause and onDestroy remove it.
 */
package com.quaririo.thaistartaxi;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaririo.thaistartaxi.dummy.DummyContent;
import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting context must implement OnListFragmentInteractionListener, or onAttach throws.
 */
public class TrackingFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Key of the response array that parseResult walks; the other TAG_ constants are per-location
     * keys, and each is read only when the location has it.
     */
    private static final String TAG_LIVETRACKING = "locations";
    private static final String TAG_IMEI = "imei";
    private static final String TAG_PLATE_NO = "plate_no";
    private static final String TAG_DATA_DATE = "data_date";
    private static final String TAG_ICON = "icon_path";
    private static final String TAG_STATE = "state";
    private static final String TAG_SPEED = "speed";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_GPS_STATUS = "gps_status";
    private static final String TAG_POWER_STATUS = "power_status";
    private static final String TAG_DIFF_MINUTE = "diff_minute";
    private static final String TAG_FUEL_LEFT = "fuel_left";
    private static final String TAG_TEMP = "temperature";
    private static final String TAG_IN1 = "input1";
    private static final String TAG_IN2 = "input2";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LNG = "lng";
    private static final String TAG_LICENSE = "track3";
    /**
     * Seconds between automatic reloads, static and so shared by every instance; a negative value
     * turns polling off in setAsyncState, and 60 gives a delay of 60 * 1000 = 60000 ms.
     */
    private static int refresh_interval = 60;

    private MySession mMySession;
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;

    private TrackingAdapter mAdapter;
    private RecyclerView recyclerView;
    private JSONObject mJsonData = null;
    /**
     * Rebuilt in place by parseResult; the same list object is given to the adapter's constructor
     * and the field is not reassigned.
     */
    private List<TrackingData> trackingDataList = new ArrayList<>();

    private TextView tv_total;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private EditText et_search;
    /**
     * Sent as kw with each request; search text goes to the adapter's filter, not into this
     * keyword.
     */
    private String mKeyword = "";
    /**
     * Created anew by each setAsyncState(true) call; mRunnable reposts itself on it, so both are
     * kept to remove the callback later.
     */
    Handler mHandler;
    Runnable mRunnable;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TrackingFragment() {
    }

    /**
     * Returns a fragment with an empty arguments bundle.
     */
    public static TrackingFragment newInstance() {
        TrackingFragment fragment = new TrackingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is read in onCreateView and at every TrackingTask launch, so it must exist
        // before the view is built.
        mMySession = new MySession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_list, container, false);

		mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		// Pull-to-refresh starts a new request through refreshItems.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        tv_total = view.findViewById(R.id.tv_total);

        // Set the adapter
        recyclerView = view.findViewById(R.id.recyclerView);

        mAdapter = new TrackingAdapter(getContext(), trackingDataList, new TrackingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TrackingData item) {
                Log.d("TrackingAdapter", item.getImei() + "|" + item.getPlate_no());
            }
        });
        // notifyDataSetChanged fires onChanged, which rewrites the total as the tracking_total
        // string, the item count such as 12, and the tracking_vehicle_num string.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                if (tv_total != null) {
                    tv_total.setText(getResources().getString(R.string.tracking_total) + " " + mAdapter.getItemCount() + " " + getResources().getString(R.string.tracking_vehicle_num));
                }
            }
        });

        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }

        et_search = view.findViewById(R.id.editTextversion);
        et_search.addTextChangedListener(filterTextWatcher);

        // A first load runs only when a username is stored; with an empty one the list stays empty
        // until a refresh or the polling runnable starts a task.
        if (!mMySession.getUsername().equals("")) {
            new TrackingTask(mMySession.getUsername(), mMySession.getPassword(), mKeyword).execute();
            mAdapter.notifyDataSetChanged();
        }
        return view;
    }


    /**
     * Each keystroke filters the adapter with the whole current text; android.widget.Filter does
     * the filtering on a worker thread and reports the result count to the listener afterwards.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (mAdapter != null)
                mAdapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        Log.d("log", "result count:" + count);
                    }
                });
            else {
                Log.d("filter", "no filter availible");
            }

        }
    };

    /**
     * Starts a request and stops the spinner at once, before the task returns; the notify here
     * shows the list as it stands, and onPostExecute notifies again with the new data.
     */
    void refreshItems() {
        // Load items
        new TrackingTask(mMySession.getUsername(), mMySession.getPassword(), mKeyword).execute();
        // Load complete
        mAdapter.notifyDataSetChanged();
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds trackingDataList from a response whose "locations" array holds one object per
     * vehicle. It is called from TrackingTask.onPostExecute, on the main thread that the adapter
     * reads the list on. It returns without touching the list once the fragment is no longer added.
     */
    private void parseResult(JSONObject json) throws JSONException {

        if (!isAdded()) {
            return;
        }

        // Cleared before the array is read, so a missing locations key throws with the list
        // already empty.
        trackingDataList.clear();
        if (json != null) {
            // getJSONArray throws JSONException when the key is absent or not an array;
            // onPostExecute catches it.
            JSONArray jsonArray = json.getJSONArray(TAG_LIVETRACKING);
            // looping through all locations
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tc = jsonArray.getJSONObject(i);

                TrackingData trackingData = new TrackingData();
                // Row numbers are 1-based in response order: the third location gets 3.
                trackingData.setNo(i + 1);
                if (tc.has(TAG_IMEI)) {
                    trackingData.setImei(tc.getString(TAG_IMEI));
                }
                if (tc.has(TAG_PLATE_NO)) {
                    trackingData.setPlate_no(tc.getString(TAG_PLATE_NO));
                }
                // Remaining fields are read only when the location has a data date
                if (tc.has(TAG_DATA_DATE) && !tc.get(TAG_DATA_DATE).equals(null)) {
                    // In org.json a JSON null is held as JSONObject.NULL, whose equals(null) is
                    // true, so a null data_date fails the test above just like a missing one.
                    trackingData.setData_date(tc.getString(TAG_DATA_DATE));
                    if (tc.has(TAG_ICON)) {
                        trackingData.setIconPath(tc.getString(TAG_ICON));
                    }
                    if (tc.has(TAG_STATE)) {
                        trackingData.setState(tc.getString(TAG_STATE));
                    }
                    if (tc.has(TAG_SPEED)) {
                        // optInt gives 0 instead of throwing when the value cannot be read as a
                        // number; heading and diff_minute below work the same way.
                        trackingData.setSpeed(tc.optInt(TAG_SPEED));
                    }
                    if (tc.has(TAG_HEADING)) {
                        trackingData.setHeading(tc.optInt(TAG_HEADING));
                    }
                    if (tc.has(TAG_GPS_STATUS)) {
                        trackingData.setGps_status(tc.getString(TAG_GPS_STATUS));
                    }
                    if (tc.has(TAG_POWER_STATUS)) {
                        trackingData.setPower_status(tc.getString(TAG_POWER_STATUS));
                    }
                    if (tc.has(TAG_DIFF_MINUTE)) {
                        trackingData.setDiff_minute(tc.optInt(TAG_DIFF_MINUTE));
                    }
                    if (tc.has(TAG_FUEL_LEFT)) {
                        trackingData.setFuel_left(tc.getString(TAG_FUEL_LEFT));
                    }
                    if (tc.has(TAG_TEMP)) {
                        trackingData.setTemp(tc.getString(TAG_TEMP));
                    }
                    if (tc.has(TAG_IN1)) {
                        trackingData.setIn1(tc.getString(TAG_IN1));
                    }
                    if (tc.has(TAG_IN2)) {
                        trackingData.setIn2(tc.getString(TAG_IN2));
                    }
                    if (tc.has(TAG_ADDRESS)) {
                        trackingData.setAddress(tc.getString(TAG_ADDRESS));
                    }
                    if (tc.has(TAG_LAT)) {
                        trackingData.setLat(tc.getString(TAG_LAT));
                    }
                    if (tc.has(TAG_LNG)) {
                        trackingData.setLng(tc.getString(TAG_LNG));
                    }
                    if (tc.has(TAG_LICENSE)) {
                        trackingData.setLicense(tc.getString(TAG_LICENSE));
                    }
                    trackingDataList.add(trackingData);
                } else {
                    // Locations without a data date are still listed, carrying only their number,
                    // imei and plate.
                    trackingDataList.add(trackingData);
                }
            }
        }
    }

    /**
     * true starts polling when refresh_interval is not negative, with the first reload one full
     * interval after the call; false removes the pending runnable.
     */
    private void setAsyncState(boolean state) {
        if (state) {
            if (refresh_interval > -1) {
                mHandler = new Handler();
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new TrackingTask(mMySession.getUsername(), mMySession.getPassword(), mKeyword).execute();
                        // Reposting from inside run keeps the loop going; removeCallbacks drops
                        // only the next pending post, so a task already started still completes.
                        mHandler.postDelayed(this, refresh_interval * 1000);
                    }
                };
                mHandler.postDelayed(mRunnable, refresh_interval * 1000);
            } else if (mHandler != null) {
                // With polling off, a runnable left from an earlier call is removed.
                mHandler.removeCallbacks(mRunnable);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes attaching fail at once.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the removal done in onPause; removeCallbacks with nothing pending does nothing.
        setAsyncState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_tracking);
        // Paired with onPause, which removes this runnable before the next resume replaces
        // mHandler and mRunnable.
        setAsyncState(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setAsyncState(false);
    }

    /**
     * Inner non-static class: it reads the fragment's resources in its constructor and its views
     * and list in onPostExecute, so it must be built while the fragment is attached.
     */
    public class TrackingTask extends AsyncTask<Void, Void, Integer> {
        private final String mUsername;
        private final String mPassword;
        private final String mURL;
        /**
         * Shadows the fragment's mKeyword; the two-argument constructor leaves it empty.
         */
        private String mKeyword = "";
        private JSONObject mResult = null;

        TrackingTask(String username, String password) {
            // The endpoint is api_domain followed directly by mobile/current, so the domain string
            // needs its trailing separator.
            mURL = getResources().getString(R.string.api_domain) + "mobile/current";
            mUsername = username;
            mPassword = password;
        }

        TrackingTask(String username, String password, String keyword) {
            mURL = getResources().getString(R.string.api_domain) + "mobile/current";
            mUsername = username;
            mPassword = password;
            mKeyword = keyword;
        }

        @Override
        protected Integer doInBackground(Void... param) {
            int count = 0;
            ContentValues parms = new ContentValues();

            try {
                parms.put("login", mUsername);
                parms.put("kw", mKeyword);
                // Sends login and kw as parameters along with the credentials, on the worker
                // thread.
                JSONObject obj = RestClient2.get(mURL, mUsername, mPassword, parms);
                mJsonData = obj;
                Log.d("TrackingTask", obj.toString());

                // Holds the worker 300 ms before the response is examined; an interrupt ends the
                // task with a count of 0.
                Thread.sleep(300);

                // A code of 0 takes the failure path: only msg is logged, mResult stays null and
                // the count stays 0.
                if (obj.getInt("code") == 0) {
                    Log.d("doInBackground", obj.has("msg") ? obj.getString("msg") : "");
                }
                //  Success.
                else {
                    mJsonData = obj;
                    // Parsed in onPostExecute: the adapter reads the list on the main thread
                    mResult = obj;
                    // locations_count only drives the log in onPostExecute; the list length comes
                    // from the array itself.
                    count = obj.getInt("locations_count");
                }
            } catch (InterruptedException e) {
                count = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return count;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Runs on the main thread, so views and the list can be touched here.
            mSwipeRefreshLayout.setRefreshing(false);
            try {
                // mResult is set only after a nonzero code; when it stays null the list keeps its
                // previous contents.
                if (mResult != null) parseResult(mResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is refreshed whatever the count: zero locations or a failed parse may
            // have cleared the list.
            if (isAdded()) mAdapter.notifyDataSetChanged();
            // Only a positive count is logged as success, so a response reporting 0 locations
            // takes the failed line.
            if (result > 0) {
                Log.println(Log.DEBUG, "Tracking", "Rest success: " + result);
            } else {
                Log.println(Log.DEBUG, "Tracking", "Rest failed");
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
