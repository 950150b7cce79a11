/*
 * List adapter whose rows show a name, with underscores turned into spaces and the first letter
 * capitalized, plus a button that previews the sound at the same position in Constant.audioId. All
 * rows share one MediaPlayer, and play holds the position it belongs to. Each tap changes playback
 * and then calls notifyDataSetChanged, so every row redraws its play or pause icon from play and
 * mp.isPlaying(). alname and Constant.audioId are indexed by the same position, so they must line
 * up.
 */
package com.selvarex.lyricalVideoMaker.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvarex.lyricalVideoMaker.R;
import com.selvarex.lyricalVideoMaker.util.Constant;
import com.selvarex.lyricalVideoMaker.util.Helper;

import java.util.ArrayList;

public class AudioRawAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> alname;
    int width, height;
    MediaPlayer mp;
    /**
     * Position whose sound mp holds. -1 means none yet, so the first tap on any row loads a new
     * sound.
     */
    int play = -1;

    public AudioRawAdapter(Context context, ArrayList<String> alname) {
        this.context = context;
        this.alname = alname;
        // An initial player exists so the click handler can query and release it before any sound
        // is chosen.
        mp = new MediaPlayer();
        width = this.context.getResources().getDisplayMetrics().widthPixels;
        height = this.context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getCount() {
        return alname.size();
    }

    @Override
    public Object getItem(int i) {
        return alname.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }



    /**
     * Gives each position its own view type, so the view passed to getView is only ever a row
     * built earlier for that same position. With no items it falls back to the default count.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final MyViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_raw_item, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        // Example: " happy_birthday " becomes "happy birthday" and is shown as "Happy birthday".
        // An empty name would make substring(0, 1) throw.
        String name = alname.get(pos).trim().replace("_", " ");
        holder.tv.setText(name.substring(0, 1).toUpperCase().concat(name.substring(1)));

        if (pos % 2 == 0) {
            holder.iv.setImageResource(R.drawable.odd_icon);

        } else {
            holder.iv.setImageResource(R.drawable.odd_icon);
        }


        // Only the selected row can show pause, and only while mp is playing. Every other row
        // shows play.
        if(play != pos){
            holder.ivplay.setImageResource(R.drawable.play);
        }else{
            if(mp.isPlaying()){
                holder.ivplay.setImageResource(R.drawable.pause);
            }else{
                holder.ivplay.setImageResource(R.drawable.play);
            }
        }

        holder.ivplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four cases: playing on the same row pauses; playing on another row switches to
                // that row's sound; stopped on the same row resumes; stopped on another row loads
                // that row's sound.
                if(mp.isPlaying()) {
                    Helper.showLog("Playing");
                    if (play == pos) {
                        holder.ivplay.setImageResource(R.drawable.play);
                        Helper.showLog("Pause same position");
                        mp.pause();
                    } else {
                        Helper.showLog("start Diff song selected");
                        mp.pause();
                        play = pos;
                        holder.ivplay.setImageResource(R.drawable.pause);
                        audioPlayer(holder.ivplay, Constant.audioId[pos]);
                    }
                }else{
                    Helper.showLog("Not Playing");
                    if(play == pos){
                        Helper.showLog("start same position");
                        mp.start();
                        holder.ivplay.setImageResource(R.drawable.pause);
                    }else{
                        Helper.showLog("start new position");
                        mp.pause();
                        play = pos;
                        holder.ivplay.setImageResource(R.drawable.pause);
                        audioPlayer(holder.ivplay, Constant.audioId[pos]);
                    }
                }
                // Redraws every row, so the previously selected row's icon goes back to play.
                notifyDataSetChanged();
            }
        });

        return view;
    }

    class MyViewHolder {
        LinearLayout lmain;
        ImageView iv, ivplay;
        TextView tv;

        MyViewHolder(View view) {
            lmain = view.findViewById(R.id.linearmain);
            iv = view.findViewById(R.id.ivlist);
            ivplay = view.findViewById(R.id.ivgo);
            tv = view.findViewById(R.id.tvlist);
        }
    }

    /**
     * Releases the old player and starts the raw resource soundId on a new one. When playback
     * finishes, the given button goes back to the play icon.
     */
    public void audioPlayer(ImageView iv, int soundId){

        try{
            mp.release();
            mp = MediaPlayer.create(context, soundId);
            mp.start();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the icon is reset, so play keeps its position, and a later tap on that
                    // row calls start on the completed player.
                    iv.setImageResource(R.drawable.play);
                }
            });

        }catch (Exception e){

            Helper.showLog(e.toString());
        }
    }

    /**
     * Stops the current sound and leaves play unchanged.
     */
    public void stopPlaying(){
        mp.stop();
    }

}
