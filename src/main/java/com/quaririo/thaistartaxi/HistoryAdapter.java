/*
 * Shows a list of HistoryData records in a RecyclerView, one row each, with index, time, speed,
 * fuel and status icons. onBindViewHolder reads the record at a position, picks the state icon
 * through BindImgState and IconHeading, toggles the battery and no-license icons, and wires the
 * row click to the caller's OnItemClickListener with that record. The adapter keeps a reference to
 * the caller's list rather than a copy, so clear and addAll change that list and then redraw every
 * row.
 */
package com.quaririo.thaistartaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * Receives the HistoryData of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(HistoryData history);
    }
    
    Context mContext;
    private final OnItemClickListener listener;
    private List<HistoryData> historyDataList;

    public HistoryAdapter(Context context, List<HistoryData> historyDataList, OnItemClickListener listener) {
        this.mContext = context;
        this.historyDataList = historyDataList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_no;
        public TextView tv_data_date;
        public TextView tv_speed;
        public TextView tv_fuel;
        public ImageView img_state;
        public ImageView img_battery;
        public ImageView img_no_license;


        public MyViewHolder(View view) {
            super(view);

            tv_no = view.findViewById(R.id.tv_no);
            tv_data_date = view.findViewById(R.id.tv_data_date);
            tv_speed = view.findViewById(R.id.tv_speed);
            tv_fuel = view.findViewById(R.id.tv_fuel);
            img_state = view.findViewById(R.id.img_status);
            img_battery = view.findViewById(R.id.img_battery);
            img_no_license = view.findViewById(R.id.img_no_license);

        }

        @Override
        public void onClick(View view) {
            int pos = getLayoutPosition();
            Toast.makeText(mContext, pos, Toast.LENGTH_SHORT).show();

        }

        /**
         * Sets a new click listener on each bind, so a recycled row reports the record it now
         * shows rather than the one it showed earlier.
         */
        public void bind(final HistoryData history, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(history);
                }
            });
        }

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HistoryData history = historyDataList.get(position);

        holder.tv_no.setText(String.valueOf(history.getNo()));
        holder.tv_data_date.setText(history.getData_date());

        //Acc
        int iconid = BindImgState(history.getState(), history.getSpeed(), history.getHeading(), history.getGps_status());
        holder.img_state.setImageResource(iconid);
        //Battery
        if (history.getExt_power_status().equals("0")) {
            holder.img_battery.setVisibility(View.VISIBLE);
        } else {
            holder.img_battery.setVisibility(View.GONE);
        }

        // An empty track3 shows the no-license icon; any other value hides it.
        if (history.getTrack3().equals("")) {
            holder.img_no_license.setVisibility(View.VISIBLE);
        } else {
            holder.img_no_license.setVisibility(View.GONE);
        }

        holder.tv_speed.setText(String.valueOf(history.getSpeed()));
        holder.tv_fuel.setText(history.getFuel_left());

        holder.bind(historyDataList.get(position), listener);

    }

    @Override
    public int getItemCount() {
        return historyDataList.size();
    }

    /**
     * Both mutators call notifyDataSetChanged, which redraws all rows because no per-item change
     * events are sent.
     */
    public void clear() {
        historyDataList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<HistoryData> data) {
        historyDataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A gps_status of V gives the gpsv icon whatever the state. Otherwise, state 1 with speed
     * above zero gives a green arrow for the heading, state 1 at zero speed gives yellow_n, and
     * any other state gives red_park. Names are resolved at run time with getIdentifier, which
     * returns 0 when no such drawable exists.
     */
    private int BindImgState(String state, int speed, int heading, String gps_status) {
        int icon_id = 0;

        if (gps_status.equals("V")) {
            icon_id = R.drawable.gpsv;
        } else {
            if (state.equals("1")) {
                if (speed > 0) {
                    // Example: heading 90 gives e, so the name looked up is drawable/green_e.
                    String ic_rotate = "drawable/green_" + IconHeading(heading);
                    icon_id = mContext.getResources().getIdentifier(ic_rotate, null, mContext.getPackageName());
                } else {
                    String ic_rotate = "drawable/yellow_n";
                    icon_id = mContext.getResources().getIdentifier(ic_rotate, null, mContext.getPackageName());
                }

            } else {
                String ic_rotate = "drawable/red_park";
                icon_id = mContext.getResources().getIdentifier(ic_rotate, null, mContext.getPackageName());
            }
        }
        return icon_id;
    }

    /**
     * Maps degrees to one of eight 45-degree sectors centred on the compass points. Because
     * heading is an int, the decimal bounds fall between whole numbers: 22 is n and 23 is en, 67
     * is en and 68 is e. Values below 0 or above 360 match no branch and return an empty string.
     */
    private String IconHeading(int heading) {
        String S_HEADING = "";
        if (heading >= 22.6 && heading <= 67.5) {
            S_HEADING = "en";
        } else if (heading >= 67.6 && heading <= 112.5) {
            S_HEADING = "e";
        } else if (heading >= 112.6 && heading <= 157.5) {
            S_HEADING = "es";
        } else if (heading >= 157.6 && heading <= 202.5) {
            S_HEADING = "s";
        } else if (heading >= 202.6 && heading <= 247.5) {
            S_HEADING = "ws";
        } else if (heading >= 247.6 && heading <= 292.5) {
            S_HEADING = "w";
        } else if (heading >= 292.6 && heading <= 337.5) {
            S_HEADING = "wn";
        } else if ((heading >= 337.6 && heading <= 360) || ((heading >= 0) && heading <= 22.5)) {
            S_HEADING = "n";
        }

        return S_HEADING;
    }


}
