/*
 * Sends an engine-cut or engine-cut-cancel command for one vehicle and shows the server's reply.
 * The vehicle's IMEI and plate number come from the fragment arguments in onCreate, and the stored
 * session supplies the username and password. Each button click clears the reply text and starts a
 * new EngineCutTask. That task posts the IMEI to the matching endpoint off the main thread, then
 * writes the message into tv_resp, blue on success and red otherwise.
 */
package com.quaririo.thaistartaxi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaririo.thaistartaxi.share.MySession;
import com.quaririo.thaistartaxi.utility.RestClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineCutFragment extends Fragment {

    /**
     * A caller must put the IMEI and plate number under these keys for onCreate to find them.
     */
    private static final String ARG_IMEI = "imei";
    private static final String ARG_PLATE_NO = "plate_no";

    private String mImei;
    private String mPlateNo;
    private View mLoginFormView;
    private ProgressBar mProgressView;
    TextView tv_resp;
    private MySession mMySession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mImei and mPlateNo stay null.
        if (getArguments() != null) {
            mImei = getArguments().getString(ARG_IMEI);
            mPlateNo = getArguments().getString(ARG_PLATE_NO);
        }
        mMySession = new MySession(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_engine_cut, container, false);
        mProgressView = view.findViewById(R.id.progressBar);
        
        TextView tv_plate_no = view.findViewById(R.id.tv_plate_no);
        tv_plate_no.setText(mPlateNo);
        
        Button btn_eng_cut0 = view.findViewById(R.id.btn_engine_cut0);
        Button btn_eng_cut1 = view.findViewById(R.id.btn_engine_cut1);
        tv_resp = view.findViewById(R.id.tv_resp);

        btn_eng_cut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_resp.setText("");
                // Credentials are read from the session at click time. A new task is built for
                // every click because an AsyncTask instance can run only once.
                EngineCutTask mEngineCutTask = new EngineCutTask(mMySession.getUsername(), mMySession.getPassword(), "engine-cut", mImei);
                mEngineCutTask.execute();
            }
        });

        btn_eng_cut0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_resp.setText("");
                // btn_engine_cut0 sends the cancel command; the task routes any command type other
                // than engine-cut to the cancel endpoint.
                EngineCutTask mEngineCutTask = new EngineCutTask(mMySession.getUsername(), mMySession.getPassword(), "engine-cut-cancel", mImei);
                mEngineCutTask.execute();
            }
        });
        return view;
    }

    /**
     * Fades the progress bar in or out over the platform's short animation time, setting
     * visibility both before the fade and again when it ends.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class EngineCutTask extends AsyncTask<String, String, JSONObject> {

        private final String mUsername;
        private final String mPassword;
        private final String mCmdType;
        private final String mIMEI;

        EngineCutTask(String username, String password, String cmdtype, String imei) {
            mUsername = username;
            mPassword = password;
            mCmdType = cmdtype;
            mIMEI = imei;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The endpoint is api_domain plus mobile/engine-cut when mCmdType is exactly
            // engine-cut, and plus mobile/engine-cut-cancel for any other value. The domain string
            // therefore has to end with the path separator.
            String urlstr = getResources().getString(R.string.api_domain);
            if (mCmdType.equals("engine-cut")) {
                urlstr = getResources().getString(R.string.api_domain) + "mobile/engine-cut";
            } else {
                urlstr = getResources().getString(R.string.api_domain) + "mobile/engine-cut-cancel";
            }

            JSONObject body = new JSONObject();
            // Starts as an empty object so a JSONException before the post still returns non-null;
            // onPostExecute then finds no "code" and shows that error in red.
            JSONObject jobjres = new JSONObject();
            try {
                // The body is {"imei": <IMEI>}; the credentials are passed to RestClient2.post
                // separately.
                body.put("imei", mIMEI);
                jobjres = RestClient2.post(urlstr, mUsername, mPassword, body);
                // Waits a further 200 ms after the reply before returning.
                Thread.sleep(200);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return jobjres;
        }

        @Override
        protected void onPostExecute(final JSONObject jobj) {
            try {
                // A missing code, or one that can't be read as an int, throws JSONException and
                // lands in the catch below.
                int result = jobj.getInt("code");
                // Only code 1 counts as success, and then a fixed confirmation naming the command
                // is appended to the message. Any other code shows the server's message alone in
                // red.
                if (result == 1) {
                    String resp = ".";
                    if (mCmdType.equals("engine-cut")) {
                        resp =  jobj.getString("message") + " ส่งคำสั่ง (ดับเครื่อง) ไปยังรถของท่านแล้ว กรุณารอระบบดำเนินการ"; 
                    } else {
                        resp =  jobj.getString("message") + " ส่งคำสั่ง (ยกเลิกดับเครื่อง) ไปยังรถของท่านแล้ว กรุณารอระบบดำเนินการ";
                    }

                    tv_resp.setText(resp);
                    tv_resp.setTextColor(Color.BLUE);

                } else {
                    String resp =  jobj.getString("message"); 
                    tv_resp.setText(resp);
                    tv_resp.setTextColor(Color.RED);                                     
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text, such as the missing-key message from getInt, replaces the
                // reply in red.
                tv_resp.setText(e.getMessage());
                tv_resp.setTextColor(Color.RED);
            }

        }
    }

}
