/*
 * RecyclerView adapter that shows one square thumbnail per path, loaded by Glide, with the
 * relselected overlay when the path is in GalleryActivity.alselected. No selection state is kept
 * here, so a tile's overlay changes only when it is bound again after alselected changes.
 */
package com.selvarex.lyricalVideoMaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvarex.lyricalVideoMaker.GalleryActivity;
import com.selvarex.lyricalVideoMaker.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

  Context context;
  ArrayList<String> paths;
  int width, height;

  public ImageAdapter(Context context, ArrayList<String> paths) {
    this.context = context;
    this.paths = paths;
    width = context.getResources().getDisplayMetrics().widthPixels;
    height = context.getResources().getDisplayMetrics().heightPixels;
  }

  public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
    // The tile side is width*315/1080, for example 420 pixels on a 1440-pixel-wide screen.
    myViewHolder.frame.setLayoutParams(new LinearLayout.LayoutParams((width * 315) / 1080, (width * 315) / 1080));
    // The check mark is a centered square of width*102/1080, 136 pixels at 1440 wide.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width * 102) / 1080, (width * 102) / 1080);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    myViewHolder.ivdone.setLayoutParams(layoutParams);
    String path = paths.get(position);
    Glide.with(context).load(path).into(myViewHolder.iv);
    // contains compares strings by equality, so the path must match the stored selection exactly.
    // The else branch clears an overlay left on a recycled holder.
    if (GalleryActivity.alselected.contains(path)) {
      myViewHolder.relselected.setVisibility(View.VISIBLE);
    } else {
      myViewHolder.relselected.setVisibility(View.GONE);
    }
  }

  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new MyViewHolder(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_item, parent, false));
  }

  public int getItemCount() {
    return paths.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    FrameLayout frame;
    CardView card;
    ImageView iv, ivdone;
    RelativeLayout relselected;

    public MyViewHolder(View view) {
      super(view);
      frame = view.findViewById(R.id.frame_pitem);
      card = view.findViewById(R.id.card_pitem);
      iv =  view.findViewById(R.id.ivpic);
      ivdone =  view.findViewById(R.id.ivseldone);
      relselected =  view.findViewById(R.id.relselected);
    }
  }
}
