package com.selvarex.lyricalVideoMaker.dynamicGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvarex.lyricalVideoMaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One square photo cell per path for DynamicGridView. Holds its own copy of the list, so moving
 * an item here leaves the caller's list alone.
 */
public class CheeseDynamicAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> items;
    int columnCount;
    int width;

    public CheeseDynamicAdapter(Context context, List<String> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.columnCount = columnCount;
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Moves the item at originalPosition to newPosition (remove, then insert) and redraws.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        String item = items.remove(originalPosition);
        items.add(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dynamic_grid_item, parent, false);
        }
        // Square cells as wide as the grid's column; an equal share of the screen until the grid
        // has measured its columns.
        int size = ((GridView) parent).getColumnWidth();
        if (size <= 0) {
            size = width / columnCount;
        }
        view.getLayoutParams().height = size;
        ImageView iv = view.findViewById(R.id.ivdynamic);
        Glide.with(context).load(items.get(position)).into(iv);
        return view;
    }
}
