/*
 * Shows the pictures from the server's last-picture endpoint in a list or a grid. onCreate reads
 * the server host from the session, and the column count and optional imei from the arguments.
 * onCreateView builds the adapter over the shared pictureDataList. Each onResume with a stored
 * username starts a GetPictureTask, which fetches JSON in the background. Its onPostExecute then
 * rebuilds pictureDataList through parseResult and notifies the adapter. The host activity must
 * implement OnListFragmentInteractionListener, or attaching fails.
 */
package com.quaririo.thaistartaxi;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaririo.thaistartaxi.dummy.DummyContent;
import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureFragment extends Fragment {

    /**
     * Keys read by parseResult: the reply's "rows" array, and the fields of each row in it.
     */
    private static final String TAG_ROWS = "rows";
    private static final String TAG_ID = "id";
    private static final String TAG_CAPTURE_TIME = "capture_time";
    private static final String TAG_FILEPATH = "filepath";
    private static final String TAG_FROM_EVENT = "from_event";

    private static final String TAG_IMEI = "imei";

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Host prefix for picture paths. onCreate reads it from the session before onCreateView passes
     * it to the adapter.
     */
    private String _myServerIP = "";

    /**
     * A value of 1 or less gives a vertical list; anything larger gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    private String _imei = "";
    private JSONObject mJsonData = null;

    private OnListFragmentInteractionListener mListener;
    private MyPictureRecyclerViewAdapter mAdapter;
    private MySession mMySession;
    /**
     * The only list the adapter shows. parseResult clears and refills it in place so the adapter's
     * reference stays valid; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<PictureData> pictureDataList = new ArrayList<PictureData>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PictureFragment() {
    }

    @SuppressWarnings("unused")
    public static PictureFragment newInstance(int columnCount) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session and host read here are used later by onCreateView and onResume, which always
        // run after onCreate.
        mMySession= new MySession(getContext());

        _myServerIP =mMySession.getServerIP();

        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, and onCreateView treats 0 like 1.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            // "imei" comes from the tracking list when it opens this screen. newInstance only sets
            // the column count, and the imei then stays empty: all the account's pictures.
            _imei = getArguments().getString("imei", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_list, container, false);

        // A new adapter is made each time the view is created, but always over the same list. Rows
        // already fetched therefore show again when the view is rebuilt.
        mAdapter = new MyPictureRecyclerViewAdapter(pictureDataList, _myServerIP, mListener);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // For example, a count of 3 gives a three-column grid, while 0 or 1 gives a single
            // vertical list.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(mAdapter);
        }

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is stored here, before onCreateView runs, so each adapter built afterwards
        // receives it.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach this field no longer points at the activity; an adapter built earlier keeps
        // its own reference.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_picture);

        // An empty stored username skips the fetch and leaves the previous rows on screen.
        // Otherwise a new task runs on every resume, so coming back to this screen refreshes the
        // list.
        if (!mMySession.getUsername().equals("")){
            GetPictureTask getPictureTask =  new GetPictureTask(mMySession.getUsername(), mMySession.getPassword(), _imei);
            getPictureTask.execute();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }


    /**
     * Fetches the pictures off the main thread. doInBackground makes the network call and reads
     * the reply code and row count; onPostExecute, on the main thread, parses the rows and
     * redraws. As an inner class, it uses the fragment's resources, adapter and list.
     */
    public class GetPictureTask extends AsyncTask<Void, Void, Integer> {
        private final String mUsername;
        private final String mPassword;
        private String mImei;
        private final String mURL;
        private JSONObject mResult = null;

        /**
         * Same as the three-argument form with an empty imei, so no imei parameter is sent.
         */
        GetPictureTask(String username, String password) {
            // getResources needs the fragment to be attached, so the task must be built while it
            // is, as onResume does.
            mURL= getResources().getString(R.string.api_domain) + "mobile/lastpic";
            mUsername = username;
            mPassword = password;
            mImei = "";
        }

        GetPictureTask(String username, String password, String imei){
            mURL= getResources().getString(R.string.api_domain) + "mobile/lastpic";
            mUsername = username;
            mPassword = password;
            mImei = imei;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int rowCount = 0;

            try {
                ContentValues values = new ContentValues();
                values.put("login", mUsername);
                // An imei is sent only when it is non-empty; otherwise only the login goes out.
                if (mImei.length()>0) {
                    values.put("imei", mImei);
                }

                // The reply must contain an integer "code"; if that key is missing, JSONException
                // ends the task with 0.
                JSONObject jsonReturn = RestClient2.get(mURL, mUsername, mPassword, values);

                // Waits half a second before reading the reply; an interrupt during the wait ends
                // the task with 0.
                Thread.sleep(500);

                int code=jsonReturn.getInt("code");
                // Code 0 is the error reply. Its "msg" is logged and mResult stays null, so
                // onPostExecute keeps the old list and only notifies the adapter.
                if (code==0){
                    //error
                    Log.d("doInBackground", jsonReturn.getString("msg"));
                    return 0;
                }

                mJsonData = jsonReturn;
                // Parsed in onPostExecute, on the main thread that the adapter reads the same
                // list on.
                mResult = jsonReturn;
                // The count comes from "rows_count", not from the number of rows parsed.
                rowCount = jsonReturn.getInt("rows_count");

            } catch (InterruptedException e) {
                // Nothing has been stored yet at this point, so the list is left unchanged.
                return 0;
            } catch (JSONException e1) {
                e1.printStackTrace();
                // A missing "code" or "rows_count" gives 0. If "rows_count" is the missing one,
                // mResult is already set, so onPostExecute still parses the rows.
                return 0;
            }

            return rowCount;
        }

        @Override
        protected void onPostExecute(final Integer rowCount) {
            try {
                // A JSONException from parseResult is only logged; rows added before the bad one
                // stay in the list.
                if (mResult != null) parseResult(mResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is notified whatever the count: zero rows or a failed parse may have
            // emptied the list.
            mAdapter.notifyDataSetChanged();
            // rowCount only decides which log message is written; the list itself comes from
            // mResult.
            if (rowCount>0) {
                Log.println(Log.DEBUG, "Get picture", "Rest success: " + rowCount);
            } else {
                Log.println(Log.DEBUG, "Get Picture", "no picture");
            }
        }

    }


    /**
     * Rebuilds pictureDataList from the reply's "rows" array. The list is cleared first, then one
     * PictureData is added per row, in array order.
     */
    private void parseResult(JSONObject jsonObj) throws JSONException {
        // If the fragment is no longer added, for example when the user left while the request
        // ran, the list is left as it was.
        if(!isAdded()){
            return;
        }

        pictureDataList.clear();


        if (jsonObj != null) {
            // Getting JSON Array node
            JSONArray rows  = jsonObj.getJSONArray(TAG_ROWS);

            // looping through all rows
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);

                PictureData data = new PictureData();
                // The id is read as text and then parsed, so both "7" and 7 in the JSON give 7. A
                // non-numeric id throws NumberFormatException, which is not a JSONException.
                data.set_id(Integer.parseInt(row.getString(TAG_ID)));
                // The fields are read in a chain: each is set only if present and not JSON null
                // (JSONObject.NULL equals null). The first missing field stops the chain, so a row
                // without capture_time keeps a null filepath and from_event even if the server
                // sent them. Every row is added, whatever is missing.
                if (row.has(TAG_CAPTURE_TIME) && !row.get(TAG_CAPTURE_TIME).equals(null)){
                    data.set_capture_time(row.getString(TAG_CAPTURE_TIME));
                    if (row.has(TAG_FILEPATH) && !row.get(TAG_FILEPATH).equals(null)){
                        data.set_filepath(row.getString(TAG_FILEPATH));
                        if (row.has(TAG_FROM_EVENT) && !row.get(TAG_FROM_EVENT).equals(null)){
                            data.set_from_event(row.getString(TAG_FROM_EVENT));
                            pictureDataList.add(data);
                        }else{
                            pictureDataList.add(data);
                        }

                    }else {
                        pictureDataList.add(data);
                    }
                }else {
                    pictureDataList.add(data);
                }

            }
        }

    }
}
