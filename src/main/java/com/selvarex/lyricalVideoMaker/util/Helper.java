/*
 * Static helpers shared by the screens. They cover the private work folder and the public output
 * folder, mp4 length from the movie header, media store image queries grouped by folder,
 * aspect-preserving resizing, sharing, toasts and logs, recursive deletion and file copying. The
 * folder helpers create their folder on each call and return its absolute path.
 */
package com.selvarex.lyricalVideoMaker.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.selvarex.lyricalVideoMaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Folders, files, media store queries and small UI helpers.
 */
public class Helper {

    private static final String TAG = "Helper";

    /**
     * The private working folder of the current project, created if absent.
     */
    public static String getPath(Context context) {
        // The app's private files folder holds the working files. The result of mkdirs is not
        // checked.
        File folder = new File(context.getFilesDir(), "work");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The public folder the finished videos are saved in, created if absent.
     */
    public static String getOutputPath(Context context) {
        // A subfolder named after the app, inside the shared Movies folder.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File folder = new File(movies, context.getString(R.string.app_name));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The length of an mp4 in milliseconds, from its movie header.
     */
    public static long getDuration(Context context, String path) {
        try (IsoFile isoFile = new IsoFile(path)) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            // The header duration is in timescale units. Multiplying by 1000 before dividing keeps
            // millisecond precision: 90000 units at a timescale of 600 gives 150000 ms.
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (Exception e) {
            showLog(TAG, e.toString());
            // Any failure in opening or parsing gives 0.
            return 0;
        }
    }

    /**
     * One Bucket per image folder of the media store.
     */
    public static ArrayList<Bucket> getImageBuckets(Context context) {
        ArrayList<Bucket> buckets = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // With no selection and no sort order, every image row is returned in the provider's
        // order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return buckets;
        }
        HashSet<String> ids = new HashSet<>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            // add returns false for a bucket id already seen, so each folder gets one Bucket,
            // built from its first row.
            if (ids.add(id)) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                buckets.add(new Bucket(id, name, path));
            }
        }
        cursor.close();
        return buckets;
    }

    /**
     * The paths of the images in one bucket.
     */
    public static ArrayList<String> getImagesByBucket(Context context, String bucketId) {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // The bucket id is bound as a selection argument, not joined into the SQL.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId}, null);
        if (cursor == null) {
            return paths;
        }
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        cursor.close();
        return paths;
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the image fit both limits. For example, 4000x3000 into 720x1280
        // gives min(0.18, 0.427) = 0.18, so the result is 720x540.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Clamped to at least 1 px, since createScaledBitmap rejects zero sizes.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static void shareVideo(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A chooser lists every app that accepts a video send.
        context.startActivity(Intent.createChooser(intent, "Share Video"));
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        Log.d(TAG, message);
    }

    public static void showLog(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Deletes a file or a folder with everything in it. A missing file is ignored.
     */
    public static void deleteFolder(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        // The delete result is ignored, so a missing file passes silently.
        file.delete();
    }

    public static void copyFile(File source, File dest) throws IOException {
        // try-with-resources closes both channels, and with them their streams, even if the copy
        // throws.
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            in.transferTo(0, in.size(), out);
        }
    }
}
