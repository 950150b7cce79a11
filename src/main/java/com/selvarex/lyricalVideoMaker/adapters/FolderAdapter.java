/*
 * RecyclerView adapter that shows one tile per Bucket, with the bucket's path loaded by Glide and
 * its name below. The tile at GalleryActivity.fitem gets the selected background, so a change of
 * fitem shows only after the tiles are bound again. Tile sizes scale from a 1080-pixel-wide
 * layout, using screen sizes read once in the constructor. getFirstImage is a standalone helper
 * that no binding step calls.
 */
package com.selvarex.lyricalVideoMaker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvarex.lyricalVideoMaker.GalleryActivity;
import com.selvarex.lyricalVideoMaker.R;
import com.selvarex.lyricalVideoMaker.util.Bucket;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {
  Context context;
  ArrayList<Bucket> buckets;
  public FolderAdapter(Context context, ArrayList<Bucket> buckets) {
    this.context = context;
    this.buckets = buckets;
    width = context.getResources().getDisplayMetrics().widthPixels;
    height = context.getResources().getDisplayMetrics().heightPixels;
  }

  int width, height;

  public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
    // Both branches set the background, so a recycled holder never keeps the highlight of the item
    // it showed before.
    if (GalleryActivity.fitem == position)
      myViewHolder.rel.setBackgroundResource(R.drawable.folder_selected);
    else
      myViewHolder.rel.setBackgroundColor(Color.TRANSPARENT);
    // On a 720-pixel-wide screen the tile is 720*278/1080 = 185 by 720*304/1080 = 202 pixels.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((width * 278) / 1080, (width * 304) / 1080);
    layoutParams.setMargins((width * 20) / 1080, (width * 18) / 1080, (width * 6) / 1080, (width * 5) / 1080);
    myViewHolder.rel.setLayoutParams(layoutParams);
    // The inner box is a square of width*262/1080, centered horizontally. Its top margin and
    // padding scale from a 1920-pixel height instead of the width.
    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams((width * 262) / 1080, (width * 262) / 1080);
    itemParams.setMargins(0, (height * 8) / 1920, 0, 0);
    itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    myViewHolder.litem.setLayoutParams(itemParams);
    myViewHolder.litem.setPadding((height * 16) / 1920, (height * 16) / 1920, (height * 16) / 1920, (height * 16) / 1920);
    Glide.with(context).load(buckets.get(position).getPath()).into(myViewHolder.iv);
    myViewHolder.tv.setText(buckets.get(position).getName());
  }

  /**
   * Returns the first .jpg, .jpeg or .png file in folder folderPath, or the folder itself when none
   * matches or it cannot be listed. The folder is created if absent. Only lower-case extensions
   * match, and "first" is whatever listFiles returns first.
   */
  public File getFirstImage(String folderPath) {
    File folder = new File(folderPath);
    folder.mkdirs();
    File[] images = folder.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
      }
    });
    if (images != null && images.length != 0) {
      return images[0];
    }
    return folder;
  }

  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new MyViewHolder(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.folder_item, parent, false));
  }

  public int getItemCount() {
    return buckets.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout rel;
    LinearLayout litem;
    ImageView iv;
    TextView tv;
    public MyViewHolder(View view) {
      super(view);
      rel = view.findViewById(R.id.relfitem);
      litem = view.findViewById(R.id.linear_fitem);
      iv =  view.findViewById(R.id.ivfolder);
      tv =  view.findViewById(R.id.tvfname);
    }
  }
}
