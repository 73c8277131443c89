/*
 * Shows a list of PictureData rows. Each bound row puts the capture time and event text into two
 * text views. It then loads the picture into an image view through Picasso, from an address made
 * of the server host given at construction and the row's path. The adapter keeps the caller's list
 * object itself, so the owner can refill that list and call notifyDataSetChanged to redraw.
 */
package com.quaririo.thaistartaxi;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PictureData}.
 */
public class MyPictureRecyclerViewAdapter extends RecyclerView.Adapter<MyPictureRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the same list object the owning fragment refills. getItemCount and onBindViewHolder
     * read it directly, so it should only change on the main thread, followed by a notify call.
     */
    private final List<PictureData> mValues;
    private final PictureFragment.OnListFragmentInteractionListener mListener;
    String mServerIP;

    public MyPictureRecyclerViewAdapter(List<PictureData> items, String serverIP, PictureFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mServerIP= serverIP;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_picture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.mCaptureTimeView.setText(mValues.get(position).get_capture_time());
        holder.mFromEventView.setText(mValues.get(position).get_from_event());

        String filepath=mValues.get(position).get_filepath();
        // The path is appended as is, so it needs its own leading slash; a null path becomes the
        // text "null" in the address.
        filepath="https://"+ mServerIP + filepath;
        Log.d("filepath", filepath);
        // The launcher icon shows while the image loads. A recycled image view gets a new request,
        // and Picasso replaces that view's earlier pending one.
        Picasso.get().load(filepath).placeholder(R.mipmap.ic_launcher).into(holder.mlastPicImageView);
        Log.d("Picasso", "55 done");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // item clicks are not forwarded
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mCaptureTimeView;
        public final TextView mFromEventView;
        public final ImageView mlastPicImageView;
        /**
         * Row last bound to this holder, set at the start of onBindViewHolder.
         */
        public PictureData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCaptureTimeView= view.findViewById(R.id.picture_capture_time);
            mFromEventView = view.findViewById(R.id.picture_type);
            mlastPicImageView= view.findViewById(R.id.imglastPic);

        }

    }
}
