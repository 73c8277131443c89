/*
 * Lists tracked vehicles from TrackingData rows and lets the user filter them by plate or imei.
 * Each bound row shows the number, plate, date, speed and license. It hides the battery icon when
 * the power status is "1", and takes its state icon from BindImgState. Rows with a data date open
 * TrackingMap2Activity when tapped. They also offer a popup menu that opens the map, or swaps the
 * main frame for the picture, engine-cut or history screen of that imei. trackingDataList holds
 * all rows and trackingDataList_filter the rows shown; both start as the same list.
 */
package com.quaririo.thaistartaxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrackingAdapter extends RecyclerView.Adapter<TrackingAdapter.MyViewHolder> implements Filterable {
    /**
     * trackingDataList is the full set the filter searches; trackingDataList_filter is what
     * getItemCount and onBindViewHolder show. They are the same object until a non-empty search,
     * after which clear and addAll change both separately.
     */
    private List<TrackingData> trackingDataList, trackingDataList_filter;
    /**
     * Sent to the map screen as text when set; while it is null, the map intent carries no
     * "jsonStr" extra.
     */
    private JSONObject mJsondata;
    /**
     * Must be an AppCompatActivity, because the popup menu's screen changes cast it to one to
     * reach its fragment manager.
     */
    Context mContext;
    private View.OnClickListener onClickListener;
    private OnClickListener onRowClickListener;
    private View mvw;
    private final OnItemClickListener listener;
    private List<TrackingData> items;

    public interface OnItemClickListener {
        void onItemClick(TrackingData item);
    }

    public interface OnClickListener {
        void onClick(int position, TrackingData item);
    }

    /**
     * Both list fields take the caller's list itself, not a copy, so changes the caller makes show
     * after a notify call.
     */
    public TrackingAdapter(Context mContext, List<TrackingData> trackingDataList, OnItemClickListener listener) {
        this.mContext=mContext;
        this.trackingDataList=trackingDataList;
        this.trackingDataList_filter=trackingDataList;
        this.items = trackingDataList;
        this.listener = listener;
    }

    /**
     * The map screen receives whatever object is stored at the moment a row is tapped, not at bind
     * time.
     */
    public void setmJsondata(JSONObject jsondata){
        mJsondata = jsondata;
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.onClickListener=listener;
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_no, tv_plate_no, tv_data_date, tv_speed, tv_license;
        public ImageView img_state, img_battery;
        public TextView buttonViewOption;

        public MyViewHolder(View view){
            super(view);

            tv_no = view.findViewById(R.id.tv_no);
            tv_plate_no = view.findViewById(R.id.tv_plate_no);
            tv_data_date = view.findViewById(R.id.tv_data_date);
            tv_speed = view.findViewById(R.id.tv_speed);
            tv_license = view.findViewById(R.id.tv_license);
            img_state = view.findViewById(R.id.img_state);
            img_battery = view.findViewById(R.id.img_battery);
            buttonViewOption = itemView.findViewById(R.id.textViewOptions);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            Log.d("TrackAdapter", "position:" + position);
            Toast.makeText(mContext, position, Toast.LENGTH_SHORT).show();
        }

        public void bind(TrackingData item, AdapterView.OnItemClickListener listener) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracking_list_row, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the shown list, so the position refers to the filtered rows, not the full set.
        TrackingData data = trackingDataList_filter.get(position);

        holder.tv_no.setText(String.valueOf(data.getNo()));
        holder.tv_plate_no.setText(data.getPlate_no());
        holder.tv_data_date.setText(data.getData_date());
        holder.tv_speed.setText(String.valueOf(data.getSpeed()));
        holder.tv_license.setText(data.getLicense());

        // Any value other than "1", including an empty string, shows the battery icon.
        if (data.getPower_status().equals("1")) {
            holder.img_battery.setVisibility(View.GONE);
        } else {
            holder.img_battery.setVisibility(View.VISIBLE);
        }


        int id = BindImgState(data.getIconPath(), data.getState(), data.getSpeed(), data.getHeading(), data.getGps_status(), data.getDiff_minute());

        // The two status icons get a 60 by 60 pixel box and vehicle icons 150 by 140. Both
        // branches set the size, so a recycled row never keeps the other size.
        if (id == R.drawable.gpsv || id == R.drawable.loss) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(60, 60);
            holder.img_state.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.img_state.setLayoutParams(params1);
        } else {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(150, 140);
            holder.img_state.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.img_state.setLayoutParams(params1);
        }

        holder.img_state.setImageResource(id);

        // Rows with an empty data date get no click handler (a recycled row's old one is removed),
        // and their options button is hidden.
        if (!"".equals(data.getData_date())){
            holder.buttonViewOption.setVisibility(View.VISIBLE);
            // A new listener is set on each bind because it holds this row's data. The latitude
            // and longitude strings must parse as doubles, or the tap throws
            // NumberFormatException.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Track-imei", "select imei:" + data.getImei() + "|" + data.getPlate_no());
                    Log.d("Track-imei", "lat,lng: " + data.getLat() + "," + data.getLng());
                    OpenMap(mJsondata, data.getImei(), data.getPlate_no(), Double.parseDouble(data.getLat()), Double.parseDouble(data.getLng()), -1);
                }
            });

            holder.buttonViewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is built again on each tap, anchored to the options button.
                    PopupMenu popupMenu = new PopupMenu(mContext, holder.buttonViewOption);
                    popupMenu.inflate(R.menu.options_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.menu1:
                                    OpenMap(mJsondata, data.getImei(), data.getPlate_no(), Double.parseDouble(data.getLat()), Double.parseDouble(data.getLng()), -1);
                                    break;
                                case R.id.menu2:
                                    openPicture(data.getImei());
                                    break;
                                case R.id.menu3:
                                    openEngineCut(data.getImei(),data.getPlate_no());
                                    break;
                                case R.id.menu4:
                                    openHistory(data.getImei());
                                    break;
                            }

                            return false;
                        }
                    });
                    popupMenu.show();

                }

                // Swaps the main frame for PictureFragment with this imei as its argument, so it
                // fetches only this vehicle's pictures. addToBackStack lets Back return to this
                // list.
                private void openPicture(String imei) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", imei);

                    AppCompatActivity activity = (AppCompatActivity) mContext;

                    Fragment fragment_picture = new PictureFragment();
                    fragment_picture.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame,
                            fragment_picture).addToBackStack(null).commit();
                }

                // Same pattern as the picture screen, with HistoryFragment given the imei.
                private void openHistory(String imei) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", imei);

                    AppCompatActivity activity = (AppCompatActivity) mContext;

                    Fragment fragment_history = new HistoryFragment();
                    fragment_history.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame,
                            fragment_history).addToBackStack(null).commit();
                }

                // Same pattern again; the engine-cut screen gets the plate number as well as the
                // imei.
                private void openEngineCut(String imei, String plate_no) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", imei);
                    bundle.putString("plate_no", plate_no);

                    AppCompatActivity activity = (AppCompatActivity) mContext;

                    Fragment fragment_engine_cut = new EngineCutFragment();
                    fragment_engine_cut.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame,
                            fragment_engine_cut).addToBackStack(null).commit();
                }
            });
        }else{
            holder.itemView.setOnClickListener(null);
            // INVISIBLE, unlike GONE, keeps the button's space, so the row keeps its layout.
            holder.buttonViewOption.setVisibility(View.INVISIBLE);
        }

    }



    @Override
    public int getItemCount() {
        // Counts the shown rows; after a search this can be fewer than the full set.
        return trackingDataList_filter.size();
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onRowClickListener = onClickListener;
    }
    /**
     * Both fields take the given list, so it becomes the full set too, and later searches run only
     * within it.
     */
    public void filterList(ArrayList<TrackingData> filteredList) {
        this.trackingDataList = filteredList;
        this.trackingDataList_filter = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Empties the list objects in place. While both fields are the same object, the second clear
     * finds nothing left. A caller's list shared with the adapter is emptied as well.
     */
    public void clear() {
        trackingDataList.clear();
        trackingDataList_filter.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<TrackingData> list) {
        trackingDataList.addAll(list);
        // The two fields are often the same list, which takes the items once
        if (trackingDataList_filter != trackingDataList) {
            trackingDataList_filter.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Its filter(text) runs performFiltering off the
        // main thread, then publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on the filter's thread, so the shown list is only swapped in publishResults.
                List<TrackingData> shown;
                // Empty text shows the full list itself, which makes both fields the same object
                // again.
                if (charString.isEmpty()) {
                    shown = trackingDataList;
                } else {
                    List<TrackingData> filteredList = new ArrayList<>();
                    for (TrackingData data : trackingDataList) {
                        //if plate number found , or imei found add to filteredList
                        if(data.getPlate_no().toLowerCase().contains(charString.toLowerCase()) || data.getImei().contains(charString)){
                            filteredList.add(data);
                        }
                    }
                    //update result
                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The result is the list performFiltering worked out.
                trackingDataList_filter = (ArrayList<TrackingData>) results.values;

                // Logs the full and shown counts, for example 20 and 3 after a search that matches
                // three of twenty rows.
                notifyDataSetChanged();
                Log.println(Log.DEBUG, "TrackAdapter", "Total record=" + trackingDataList.size());
                Log.println(Log.DEBUG, "TrackAdapter", "Total record=" + trackingDataList_filter.size());
            }
        };
    }

    /**
     * Starts the map screen with the imei, plate, position and group id as extras. If a map
     * activity is already in the task, CLEAR_TOP closes the activities above it and delivers the
     * intent to it instead of stacking another.
     */
    private void OpenMap(JSONObject jsonObject, String _selected_imei, String _selected_plate_no, double _latitude, double _longtitude, int _groupId) {

        Intent intent = new Intent(mContext, TrackingMap2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("imei", _selected_imei);
        intent.putExtra("plate_no", _selected_plate_no);
        intent.putExtra("lat", _latitude);
        intent.putExtra("lng", _longtitude);
        intent.putExtra("groupId", _groupId);
        if (jsonObject!=null) {
            intent.putExtra("jsonStr", jsonObject.toString());
        }

        mContext.startActivity(intent);
    }



    /**
     * Checks run in this order: data older than 30 minutes shows the lost icon, then status "V"
     * shows the no-fix icon, then an icon named by group, state and speed. An empty group uses
     * "sedan". For example, group "bus", state "1", speed 40 and heading 90 give
     * "drawable/bus_run_e".
     */
    private int BindImgState(String vehicle_info_branch_group, String state, int speed, int bearing, String fromGPRMC, int diff_minute) {
        // Only a value above 30 shows the lost icon; exactly 30 goes on to the other checks.
        if (diff_minute>30) {
            return R.drawable.loss;
        } else {
            if  (fromGPRMC.equals("V")) {
                return R.drawable.gpsv;
            } else {
                String fileName = "";
                if (vehicle_info_branch_group.length() == 0) {
                    if (state.equals("1")) {
                        // Only state "1" with a positive speed adds a heading. State "1" at speed
                        // 0 gives "_start", and any other state gives "_stop", for example group
                        // "" and state "0" give "drawable/sedan_stop".
                        if (speed > 0) {
                            fileName = "drawable/sedan_run_" + IconHeading(bearing);
                        } else {
                            fileName = "drawable/sedan_start";
                        }
                    } else {
                        fileName = "drawable/sedan_stop";
                    }
                } else {
                    if (state.equals("1")) {
                        if (speed > 0) {
                            fileName = "drawable/" + vehicle_info_branch_group + "_run_" + IconHeading(bearing);
                        } else {
                            fileName = "drawable/" + vehicle_info_branch_group + "_start";
                        }
                    } else {
                        fileName = "drawable/" + vehicle_info_branch_group + "_stop";
                    }
                }

                // With a null type, getIdentifier takes the type from the "drawable/" prefix in
                // the name; a name with no matching drawable returns 0.
                return mContext.getResources().getIdentifier(fileName, null, mContext.getPackageName());
            }
        }

    }

    /**
     * Maps a bearing in degrees to one of eight 45-degree sectors centred on the compass points.
     * For example, 100 lies in 67.6 to 112.5 and gives "e", and 350 gives "n". The only caller
     * passes an int, so the tenth-degree steps between ranges are never reached. A bearing below 0
     * or above 360 gives an empty suffix.
     */
    private String IconHeading(double myBearing) {
        String Output = "";

        if ((myBearing >= 22.6) & (myBearing <= 67.5)) {
            Output = "en";
        } else if ((myBearing >= 67.6) & (myBearing <= 112.5)) {
            Output = "e";
        } else if ((myBearing >= 112.6) & (myBearing <= 157.5)) {
            Output = "es";
        } else if ((myBearing >= 157.6) & (myBearing <= 202.5)) {
            Output = "s";
        } else if ((myBearing >= 202.6) & (myBearing <= 247.5)) {
            Output = "ws";
        } else if ((myBearing >= 247.6) & (myBearing <= 292.5)) {
            Output = "w";
        } else if ((myBearing >= 292.6) & (myBearing <= 337.5)) {
            Output = "wn";
        } else if (((myBearing >= 337.6) & (myBearing <= 360)) || ((myBearing >= 0) & (myBearing <= 22.5))) {
            Output = "n";
        }

        return Output;
    }
}
