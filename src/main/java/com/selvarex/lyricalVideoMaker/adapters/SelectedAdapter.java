/*
 * Binds each path to a square ImageView whose size comes from the screen height. The list is kept
 * by reference, so the caller's later changes show once the adapter is notified.
 */
package com.selvarex.lyricalVideoMaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvarex.lyricalVideoMaker.R;

import java.util.ArrayList;

/**
 * Horizontal strip of thumbnails, one per selected photo, in selection order.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> paths;
    int width, height;

    public SelectedAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        // Screen sizes are read once, when the adapter is built.
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.selected_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // The strip is 340/1920 of the screen height with 42 of top padding, so a 278 square
        // with 10-px side margins fits (on a 1080x1920 screen).
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((height * 278) / 1920, (height * 278) / 1920);
        // The side margins scale with the screen width and are truncated by the integer divide: a
        // 720-px-wide screen gives 10*720/1080 = 6 px.
        layoutParams.setMargins((width * 10) / 1080, 0, (width * 10) / 1080, 0);
        myViewHolder.iv.setLayoutParams(layoutParams);
        // Glide loads the image asynchronously into the recycled view, taking the place of any
        // earlier load for that view.
        Glide.with(context).load(paths.get(position)).into(myViewHolder.iv);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public MyViewHolder(View view) {
            super(view);
            iv = view.findViewById(R.id.ivselected);
        }
    }
}
