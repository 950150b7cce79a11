/*
 * Static fields that carry one video project between screens. EditVideoActivity reads the frame
 * size and allyrics from here, and AudioMovieMaker reads videoName. Values persist until
 * overwritten.
 */
package com.selvarex.lyricalVideoMaker.util;

import android.graphics.Bitmap;

import com.selvarex.lyricalVideoMaker.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * State shared between the screens of one video project.
 */
public class Constant {

    /**
     * The frame size is 0 until it is set; drawFrame needs it above zero.
     */
    public static int VIDEO_WIDTH;
    public static int VIDEO_HEIGHT;
    public static int allowedImages = 6;
    public static ArrayList<String> alswap = new ArrayList<>();
    public static ArrayList<String> aldata = new ArrayList<>();
    public static ArrayList<String> allyrics = new ArrayList<>();
    // In the order of R.raw.class.getFields(), the order AudioListActivity lists the songs in.
    public static int[] audioId = rawIds();
    public static String audioPath;
    public static String fontname;
    public static int fps;
    public static Bitmap frame;
    public static int from;
    public static int selectedAudio;
    /**
     * AudioMovieMaker reads <getPath>/<videoName>.mp4 as its silent input.
     */
    public static String videoName = "video";

    /**
     * Reads every static field of R.raw by reflection. A field that can't be read leaves 0 at its
     * index.
     */
    private static int[] rawIds() {
        Field[] fields = R.raw.class.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                ids[i] = fields[i].getInt(null);
            } catch (IllegalAccessException e) {
                Helper.showLog(e.toString());
            }
        }
        return ids;
    }
}
