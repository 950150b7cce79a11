/*
 * Fills a GridView with one cell per video path: a square-ish thumbnail loaded by Glide and the
 * file name below it. Cells are recycled through a ViewHolder kept in each view's tag, so child
 * lookups happen only when a view is inflated. The path list is kept by reference, not copied.
 */
package com.selvarex.lyricalVideoMaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvarex.lyricalVideoMaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells for the saved videos: a frame of the video and its file name.
 */
public class VideoAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> paths;
    int width;

    public VideoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the list order, not the file.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when there is none to recycle. Its holder caches the two
        // child lookups for later reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
            holder = new ViewHolder();
            holder.iv = view.findViewById(R.id.ivvideo);
            holder.tv = view.findViewById(R.id.tvvideo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Square thumbnail as wide as the grid's column; half the screen until the grid has
        // measured its columns.
        int size = ((GridView) parent).getColumnWidth();
        // getColumnWidth can be 0 or less before the grid has measured its columns.
        if (size <= 0) {
            size = width / 2;
        }
        // The thumbnail fills the cell's width and takes the column width as its height.
        holder.iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        String path = paths.get(position);
        Glide.with(context).load(path).into(holder.iv);
        // Only the last path segment is shown: "/x/My Video.mp4" shows "My Video.mp4".
        holder.tv.setText(new File(path).getName());
        return view;
    }

    static class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
