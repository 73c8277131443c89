/*
 * Feeds a list of MeterData records into a RecyclerView, one meter_list_row per record. The
 * adapter keeps the list it is given rather than a copy, so clear and addAll change the caller's
 * list and then request a full redraw. Row taps go through bind to the OnItemClickListener passed
 * in, which receives the record itself rather than its position.
 */
package com.quaririo.thaistartaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MeterAdapter extends RecyclerView.Adapter<MeterAdapter.MyViewHolder> {

    /**
     * Shared with the caller; binding and getItemCount read it directly, so changes made elsewhere
     * show only after a notify call.
     */
    private List<MeterData> meterDataList;
    private final OnItemClickListener listener;
    Context mContext;

    public interface OnItemClickListener {
        void onItemClick(MeterData mdata);
    }

    public MeterAdapter(Context context, List<MeterData> mdata, OnItemClickListener listener) {
        mContext = context;
        this.meterDataList = mdata;
        this.listener = listener;
    }

    @Override
    public MeterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meter_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MeterData mdata = meterDataList.get(position);
        holder.tv_no.setText(String.valueOf(mdata.getNo()));
        holder.tv_plate_no.setText(mdata.get_plate_no());
        // Load and set the start time
        holder.tv_start_time.setText(mdata.get_start_time());
        // load and set the stop time
        holder.tv_stop_time.setText(mdata.get_stop_time());
        // load and set the duration
        if (mdata.get_duration()!=null){
            holder.tv_duration.setText(String.valueOf(mdata.get_duration()));
        } else {
            // Blanking matters because rows are recycled: without it a row would keep the value
            // from the record it showed before.
            holder.tv_duration.setText("");
        }
        // load and set the distance
        if (mdata.get_distance()!=null){
            holder.tv_distance.setText(String.valueOf(mdata.get_distance()));
        } else {
            holder.tv_distance.setText("");
        }
        // load and set the fare
        if (mdata.get_fare()!=null){
            holder.tv_fare.setText(String.valueOf(mdata.get_fare()));
        } else {
            holder.tv_fare.setText("");
        }
        // Binding again replaces the row's click listener, so a recycled row reports its current
        // record and not the one it held earlier.
        holder.bind(meterDataList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return meterDataList.size();
    }

    public void clear() {
        meterDataList.clear();
        notifyDataSetChanged();
    }

    // Add a list of items
    public void addAll(List<MeterData> list) {
        // Appends after the existing rows; notifyDataSetChanged redraws every row rather than only
        // the added range.
        meterDataList.addAll(list);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tv_no, tv_plate_no, tv_start_location, tv_stop_location, tv_start_time, tv_stop_time,
                tv_duration, tv_distance, tv_fare;

        /**
         * Looks up the row's views once, so onBindViewHolder only sets their text.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_no = view.findViewById(R.id.tv_no);
            tv_plate_no = view.findViewById(R.id.tv_plate_no);
            tv_start_time = view.findViewById(R.id.tv_start_time);
            tv_stop_time = view.findViewById(R.id.tv_stop_time);
            tv_duration = view.findViewById(R.id.tv_duration);
            tv_distance = view.findViewById(R.id.tv_distance);
            tv_fare = view.findViewById(R.id.tv_fare);

        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            Toast.makeText(mContext, String.valueOf(position), Toast.LENGTH_SHORT).show();
        }

        public void bind(final MeterData item, final OnItemClickListener listener) {

            itemView.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
}
